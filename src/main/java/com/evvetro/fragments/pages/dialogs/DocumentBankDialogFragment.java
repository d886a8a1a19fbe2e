/*
 * Shows a dialog for choosing or editing one bank's name, agency, IBAN, SWIFT and address, and
 * hands the result back to a target fragment. The current bank lives in mBank. It comes from the
 * arguments, from a pick in either autocomplete list, or from setBank, and each of these copies it
 * into the views through fillFields. The initialized flag records that onCreateDialog has bound
 * the views, so buildParameters, setBank and isValid read the views only after that and fall back
 * to mBank before it. The OK button sends the bank, name and IBAN to the target fragment's
 * onActivityResult.
 */
package com.evvetro.fragments.pages.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.adapters.AutocompleteModelAdapter;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.models.platform.MFBank;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.CountryEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentBankDialogFragment extends DialogFragment {
    public static final String CAN_EDIT = "can_edit";
    public static final String BANK = "bank";
    public static final String BANK_NAME = "bank_name";
    public static final String BANK_IBAN = "bank_iban";
    private static final String TAG = DocumentBankDialogFragment.class.getCanonicalName();
    boolean can_edit = false;
    private AutoCompleteLoading mBankName;
    private AutoCompleteLoading mBankAgency;
    private EditText mBankIban;
    private EditText mBankSwift;
    private EditText mBankCap;
    private EditText mBankMun;
    private EditText mBankAddr;
    private EditText mBankProv;
    private CountryEditText mBankCou;
    /**
     * Becomes true at the end of onCreateDialog and nothing here sets it back to false; until then
     * every view field is null.
     */
    private boolean initialized = false;
    /**
     * The selected bank; it stays null when no bank was passed in and none has been picked or set.
     */
    private MFBank mBank;
    private ProgressBar mProgressBankName;
    private ProgressBar mProgressBankAcency;

    public static DocumentBankDialogFragment newInstance(MFBank mfBank, boolean canEdit) {
        DocumentBankDialogFragment fragment = new DocumentBankDialogFragment();
        Bundle args = new Bundle();

        args.putParcelable("bank", Parcels.wrap(mfBank));
        args.putBoolean("can_edit", canEdit);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mBank == null test keeps a bank passed to setBank before onCreate from being
        // replaced by the one in the arguments. The !initialized test keeps the arguments from
        // being reapplied once the dialog has been built.
        if (getArguments() != null && !initialized && mBank == null) {
            mBank = Parcels.unwrap(getArguments().getParcelable("bank"));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_document_dialog_bank, null);

        mBankName = (AutoCompleteLoading) view.findViewById(R.id.editTextBankName);
        mBankAgency = (AutoCompleteLoading) view.findViewById(R.id.editTextBankAgency);
        mBankIban = (EditText) view.findViewById(R.id.editTextBankIban);
        mBankSwift = (EditText) view.findViewById(R.id.editTextBankSwift);

        mBankCap = (EditText) view.findViewById(R.id.editTextBankCap);
        mBankMun = (EditText) view.findViewById(R.id.editTextBankMun);
        mBankAddr = (EditText) view.findViewById(R.id.editTextBankAddress);
        mBankProv = (EditText) view.findViewById(R.id.editTextBankProv);
        mBankCou = (CountryEditText) view.findViewById(R.id.editTextBankCou);

        // The progress bars are bound here but are only handed to the autocomplete fields in
        // onStart.
        mProgressBankName = (ProgressBar) view.findViewById(R.id.progressBarCliente);
        mProgressBankAcency = (ProgressBar) view.findViewById(R.id.progressBarAgency);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the target fragment
                        Intent i = new Intent();
                        i.putExtra(BANK, Parcels.wrap(mBank));
                        // The typed name wins over mBank's name, and with empty text and no bank
                        // the BANK_NAME extra is left out. For example, typing "Alfa" while mBank
                        // is named "Beta" sends "Alfa". The IBAN below follows the same rule.
                        if (!mBankName.getText().toString().isEmpty())
                            i.putExtra(BANK_NAME, mBankName.getText().toString());
                        else {
                            if (mBank != null) {
                                i.putExtra(BANK_NAME, mBank.getName());
                            }
                        }
                        if (!mBankIban.getText().toString().isEmpty())
                            i.putExtra(BANK_IBAN, mBankIban.getText().toString());
                        else {
                            if (mBank != null) {
                                i.putExtra(BANK_IBAN, mBank.getIban());
                            }
                        }
                        // A target fragment must have been set before the dialog is shown,
                        // otherwise this throws a NullPointerException. The result code is always
                        // 0, so receivers tell dialogs apart by the request code.
                        getTargetFragment().onActivityResult(DocumentBankDialogFragment.this.getTargetRequestCode(), 0, i);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // The fields are filled from mBank once, when the dialog is built.
        if (mBank != null) {
            fillFields(mBank);
        }

        initialized = true;

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so each restart attaches fresh adapters and listeners to the
        // views built in onCreateDialog.
        mBankName.setAdapter(new AutocompleteModelAdapter(getActivity(), "banks"));

        mBankName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Only MFBank items replace mBank, and fillFields then overwrites every field,
                // including text the user typed. The cast to MainActivity throws if the dialog
                // sits on another activity.
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);

                if (model instanceof MFBank) {
                    mBank = (MFBank) model;
                    fillFields(mBank);
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        });

        mBankName.setLoadingIndicator(mProgressBankName);

        // The agency list takes the same path as the name list: a picked bank replaces mBank and
        // refills all fields.
        mBankAgency.setAdapter(new AutocompleteModelAdapter(getActivity(), "banks_agencies"));

        mBankAgency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);

                if (model instanceof MFBank) {
                    mBank = (MFBank) model;
                    fillFields(mBank);
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        });

        mBankAgency.setLoadingIndicator(mProgressBankAcency);
    }

    /**
     * Needs the views bound in onCreateDialog. When the bank has no address, the five address
     * fields are cleared.
     */
    public void fillFields(MFBank bank) {
        mBankName.setText(bank.getName());
        mBankAgency.setText(bank.getAgency());
        mBankIban.setText(bank.getIban());
        mBankSwift.setText(bank.getSwift());
        if (bank.getAddress() != null) {
            mBankCap.setText(bank.getAddress().getZipCode());
            mBankMun.setText(bank.getAddress().getCity());
            mBankAddr.setText(bank.getAddress().getStreet());
            mBankProv.setText(bank.getAddress().getState());
            mBankCou.setCountryCodeAndFill(bank.getAddress().getCountry());
        } else {
            mBankCap.setText("");
            mBankMun.setText("");
            mBankAddr.setText("");
            mBankProv.setText("");
            mBankCou.setText("");
        }
    }

    /**
     * Empties the same nine fields that fillFields writes. setBank uses it for a null bank, and
     * like fillFields it needs the views from onCreateDialog.
     */
    public void clearFields() {
        mBankName.setText("");
        mBankAgency.setText("");
        mBankIban.setText("");
        mBankSwift.setText("");
        mBankCap.setText("");
        mBankMun.setText("");
        mBankAddr.setText("");
        mBankProv.setText("");
        mBankCou.setText("");
    }

    /**
     * Once the dialog is built, the JSON comes from the views, so typed edits count even without a
     * picked bank. Before that it comes from mBank, and with neither it is an empty object. A
     * JSONException is logged and the keys put so far are still returned.
     */
    public JSONObject buildParameters() {
        JSONObject params = new JSONObject();

        try {
            if (initialized) {
                params.put("Name", mBankName.getText().toString());
                params.put("IBAN", mBankIban.getText().toString());
                params.put("Swift", mBankSwift.getText().toString());
                params.put("Agency", mBankAgency.getText().toString());
                // Address is added only when the helper finds a value in province, city, street or
                // zip; the country alone does not add it.
                if (CommonHelper.getInstance().hasValueInFields(mBankProv.getText(), mBankMun.getText(),
                        mBankAddr.getText(), mBankCap.getText())) {
                    JSONObject address = new JSONObject();
                        address.put("Country", mBankCou.getCountryCode());
                        address.put("State", mBankProv.getText());
                        address.put("City", mBankMun.getText());
                        address.put("Street", mBankAddr.getText());
                        address.put("ZipCode", mBankCap.getText());

                    params.put("Address", address);
                }
            } else if (mBank != null) {
                params.put("Name", mBank.getName());
                params.put("IBAN", mBank.getIban());
                params.put("Swift", mBank.getSwift());
                params.put("Agency", mBank.getAgency());

                if (mBank.getAddress() != null) {
                    JSONObject address = new JSONObject();
                        address.put("Country", mBank.getAddress().getCountry());
                        address.put("State", mBank.getAddress().getState());
                        address.put("City", mBank.getAddress().getCity());
                        address.put("Street", mBank.getAddress().getStreet());
                        address.put("ZipCode", mBank.getAddress().getZipCode());

                    params.put("Address", address);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error creating document heading params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return params;
    }

    public MFBank getBank() {
        return mBank;
    }

    /**
     * Before the dialog is built this only stores the bank. onCreate then leaves a non-null bank
     * alone and onCreateDialog shows it. Afterwards this refreshes the views at once, clearing
     * them for null.
     */
    public void setBank(MFBank mBank) {
        this.mBank = mBank;

        if (initialized) {
            if (mBank != null) {
                fillFields(mBank);
            } else {
                clearFields();
            }
        }
    }

    /**
     * Fails only when the dialog is built, the name is filled and the IBAN is empty. A name of
     * "Alfa" with an empty IBAN shows the toast and returns false, while an empty name passes with
     * any IBAN. Before the dialog is built it always returns true.
     */
    public boolean isValid() {
        if (initialized && TextUtils.isEmpty(mBankIban.getText()) && !TextUtils.isEmpty(mBankName.getText())) {
            Toast toast = Toast.makeText(EvvetroApplication.getInstance(), "E' necessario impostare l'IBAN", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }
}
