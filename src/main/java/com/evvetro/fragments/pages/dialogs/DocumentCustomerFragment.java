/*
 * Shows a dialog for entering or choosing the customer contact of a document: company name, VAT
 * number, fiscal code and legal address. The contact lives in mContact. It is filled from the
 * arguments in onCreate, replaced by a pick in any of three autocomplete lists, and copied into
 * the views in onStart, while the can_edit argument enables or disables every input. The OK button
 * writes the typed values back into mContact and sends it to the target fragment. buildParameters
 * and buildParametersReceivedDocuments pair the user's own company data with the entered contact,
 * reading the views once initialized is true and mContact before that.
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
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFAddress;
import com.evvetro.models.platform.MFContact;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.CountryEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentCustomerFragment extends DialogFragment {
    public static final String CONTACT = "contact";
    public static final String CAN_EDIT = "can_edit";
    public static final String CONTACT_NAME = "contact_name";
    private static final String TAG = DocumentCustomerFragment.class.getCanonicalName();
    /**
     * Read from the arguments in onCreate and applied to all eight inputs when the dialog is
     * built.
     */
    private boolean can_edit = false;
    private AutoCompleteLoading mTextFieldCliente;
    private EditText mTextFieldIndirizzo;
    private EditText mTextFieldCap;
    private EditText mTextFieldComune;
    private EditText mTextFieldProvincia;
    private CountryEditText mTextFieldNazione;
    private AutoCompleteLoading mTextFieldPiva;
    private AutoCompleteLoading mTextFieldCf;
    private MFContact mContact;
    /**
     * Set at the end of onCreateDialog and never cleared here; before it, every view field is
     * null.
     */
    private boolean initialized = false;
    private ProgressBar mProgressCliente;
    private ProgressBar mProgressPiva;
    private ProgressBar mProgressCf;
    private String mDocumentType;

    public static DocumentCustomerFragment newInstance(MFContact contact, boolean canEdit) {
        DocumentCustomerFragment fragment = new DocumentCustomerFragment();
        Bundle args = new Bundle();

        args.putParcelable("contact", Parcels.wrap(contact));
        args.putBoolean("can_edit", canEdit);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check on mContact here, so a contact given to setContact before
        // onCreate is replaced by the one in the arguments.
        if (getArguments() != null && !initialized) {
            mContact = Parcels.unwrap(getArguments().getParcelable("contact"));
            can_edit = getArguments().getBoolean("can_edit");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_document_dialog_customer, null);

        mProgressCliente = (ProgressBar) view.findViewById(R.id.progressBarCliente);
        mTextFieldCliente = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmNome);
        mTextFieldIndirizzo = (EditText) view.findViewById(R.id.editTextIndAmmAddress);
        mTextFieldCap = (EditText) view.findViewById(R.id.editTextIndAmmCap);

        mTextFieldComune = (EditText) view.findViewById(R.id.editTextIndAmmMun);
        mTextFieldProvincia = (EditText) view.findViewById(R.id.editTextIndAmmProv);
        mTextFieldNazione = (CountryEditText) view.findViewById(R.id.editTextIndAmmCou);

        mProgressPiva = (ProgressBar) view.findViewById(R.id.progressBarPiva);
        mTextFieldPiva = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmPiva);

        mProgressCf = (ProgressBar) view.findViewById(R.id.progressBarCf);
        mTextFieldCf = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmCf);

        // The enabled state is applied once, when the dialog is built; with can_edit false, none
        // of the eight inputs accepts typing.
        mTextFieldCliente.setEnabled(can_edit);
        mTextFieldIndirizzo.setEnabled(can_edit);
        mTextFieldCap.setEnabled(can_edit);
        mTextFieldComune.setEnabled(can_edit);
        mTextFieldProvincia.setEnabled(can_edit);
        mTextFieldNazione.setEnabled(can_edit);

        mTextFieldPiva.setEnabled(can_edit);
        mTextFieldCf.setEnabled(can_edit);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the target fragment
                        Intent i = new Intent();
                        // A blank contact is created so the result always carries a contact.
                        // Fields are copied only when the company name is not empty; with an empty
                        // name the contact is sent as it was.
                        if (mContact == null) {
                            mContact = new MFContact();
                        }

                        // The edit is made on mContact itself, which may be the object picked from
                        // an autocomplete list or unwrapped from the arguments.
                        if (!mTextFieldCliente.getText().toString().isEmpty()) {
                            mContact.setCompanyName(mTextFieldCliente.getText().toString());
                            mContact.setVatNumber(mTextFieldPiva.getText().toString());
                            mContact.setFiscalCode(mTextFieldCf.getText().toString());

                            // The legal address is replaced only when the helper finds a value in
                            // province, city, street or zip. If all four are empty, the contact
                            // keeps its earlier legal address, so clearing those fields does not
                            // remove it.
                            if (CommonHelper.getInstance().hasValueInFields(mTextFieldProvincia.getText(), mTextFieldComune.getText(),
                                    mTextFieldIndirizzo.getText(), mTextFieldCap.getText())) {
                                MFAddress address = new MFAddress();
                                address.setCountry(mTextFieldNazione.getCountryCode());
                                address.setState(mTextFieldProvincia.getText().toString());
                                address.setCity(mTextFieldComune.getText().toString());
                                address.setStreet(mTextFieldIndirizzo.getText().toString());
                                address.setZipCode(mTextFieldCap.getText().toString());
                                mContact.setLegalAddress(address);
                            }
                        }

                        i.putExtra(CONTACT, Parcels.wrap(mContact));

                        // A target fragment must be set before the dialog is shown, otherwise this
                        // throws a NullPointerException; the result code is always 0.
                        getTargetFragment().onActivityResult(DocumentCustomerFragment.this.getTargetRequestCode(), 0, i);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        initialized = true;

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the fields are rewritten from mContact each time the dialog
        // starts again, replacing any text typed since the last pick.
        if (mContact != null) {
            fillLegalAddress(mContact);
        }

        // Each of the three lists (VAT, fiscal code, name) replaces mContact with the picked
        // contact and refills the fields, and items that are not MFContact are ignored. The cast
        // to MainActivity throws if the dialog sits on another activity.
        mTextFieldPiva.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_vat"));
        mTextFieldPiva.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);

                if (model instanceof MFContact) {
                    mContact = (MFContact) model;
                    fillLegalAddress(mContact);
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        });

        mTextFieldPiva.setLoadingIndicator(mProgressPiva);

        mTextFieldCf.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_fiscalcode"));
        mTextFieldCf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);

                if (model instanceof MFContact) {
                    mContact = (MFContact) model;
                    fillLegalAddress(mContact);
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        });

        mTextFieldCf.setLoadingIndicator(mProgressCf);

        mTextFieldCliente.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts"));

        mTextFieldCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);

                if (model instanceof MFContact) {
                    mContact = (MFContact) model;
                    fillLegalAddress(mContact);
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        });

        mTextFieldCliente.setLoadingIndicator(mProgressCliente);
    }

    /**
     * Writes name, VAT and fiscal code. When the contact has no legal address, the five address
     * fields keep their current text instead of being cleared. Needs the views from
     * onCreateDialog.
     */
    public void fillLegalAddress(MFContact contact) {
        mTextFieldCliente.setText(contact.getCompanyName());
        mTextFieldPiva.setText(contact.getVatNumber());
        mTextFieldCf.setText(contact.getFiscalCode());
        if (contact.getLegalAddress() != null) {
            mTextFieldIndirizzo.setText(contact.getLegalAddress().getStreet());
            mTextFieldCap.setText(contact.getLegalAddress().getZipCode());
            mTextFieldComune.setText(contact.getLegalAddress().getCity());
            mTextFieldProvincia.setText(contact.getLegalAddress().getState());
            mTextFieldNazione.setCountryCodeAndFill(contact.getLegalAddress().getCountry());
        }
    }

    /**
     * Seller is the user's stored company data and Buyer the entered contact;
     * buildParametersReceivedDocuments below builds the same two objects with the roles swapped. A
     * JSONException is logged and the partly built object is returned.
     */
    public JSONObject buildParameters() {
        JSONObject params = new JSONObject();

        try {
            params.put("Seller", buildUserProfile());
            params.put("Buyer", buildInputedProfile());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating document heading params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return params;
    }

    public JSONObject buildParametersReceivedDocuments() {
        JSONObject params = new JSONObject();

        try {
            params.put("Buyer", buildUserProfile());
            params.put("Seller", buildInputedProfile());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating document heading params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return params;
    }

    private JSONObject buildUserProfile() {
        return UserHelper.getInstance().getRawCompanyData();
    }

    /**
     * ID and type come from mContact whenever it exists, even when the dialog is built and the
     * text fields hold other values, so edited text is sent with the picked contact's ID. Name,
     * VAT, fiscal code and address come from the views once the dialog is built, otherwise from
     * mContact; with neither, the object is empty.
     */
    private JSONObject buildInputedProfile() {
        JSONObject buyer = new JSONObject();

        try {
            if (mContact != null) {
                buyer.put("ReferencedContactID", mContact.getId());
                buyer.put("ContactType", mContact.getType());
            }
            if (initialized) {
                buyer.put("CompanyName", mTextFieldCliente.getText());
                buyer.put("VatNumber", mTextFieldPiva.getText());
                buyer.put("FiscalCode", mTextFieldCf.getText());
                // As in the OK handler, LegalAddress is added only when province, city, street or
                // zip has a value; the country alone does not add it.
                if (CommonHelper.getInstance().hasValueInFields(mTextFieldProvincia.getText(), mTextFieldComune.getText(),
                        mTextFieldIndirizzo.getText(), mTextFieldCap.getText())) {
                    JSONObject mLegalAddress = new JSONObject();
                    mLegalAddress.put("Country", mTextFieldNazione.getCountryCode());
                    mLegalAddress.put("State", mTextFieldProvincia.getText());
                    mLegalAddress.put("City", mTextFieldComune.getText());
                    mLegalAddress.put("Street", mTextFieldIndirizzo.getText());
                    mLegalAddress.put("ZipCode", mTextFieldCap.getText());

                    buyer.put("LegalAddress", mLegalAddress);
                }
            } else if (mContact != null) {
                buyer.put("CompanyName", mContact.getCompanyName());
                buyer.put("VatNumber", mContact.getVatNumber());
                buyer.put("FiscalCode", mContact.getFiscalCode());

                if (mContact.getLegalAddress() != null) {
                    JSONObject mLegalAddress = new JSONObject();
                    mLegalAddress.put("Country", mContact.getLegalAddress().getCountry());
                    mLegalAddress.put("State", mContact.getLegalAddress().getState());
                    mLegalAddress.put("City", mContact.getLegalAddress().getCity());
                    mLegalAddress.put("Street", mContact.getLegalAddress().getStreet());
                    mLegalAddress.put("ZipCode", mContact.getLegalAddress().getZipCode());

                    buyer.put("LegalAddress", mLegalAddress);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error creating buyer params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return buyer;
    }

    /**
     * Once the dialog is built, an empty name field fails; before that, only a missing mContact
     * fails. For example, a contact passed in the arguments but never shown passes, while a shown
     * dialog with an empty name shows the toast and returns false.
     */
    public boolean isValid() {
        if (initialized && TextUtils.isEmpty(mTextFieldCliente.getText())) {
            Toast toast = Toast.makeText(EvvetroApplication.getInstance(), "E' necessario impostare il nome di un cliente", Toast.LENGTH_LONG);
            toast.show();
            return false;
        } else if (!initialized && mContact == null) {
            Toast toast = Toast.makeText(EvvetroApplication.getInstance(), "E' necessario impostare il nome di un cliente", Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    public MFContact getContact() {
        return mContact;
    }

    /**
     * Only stores the contact and leaves the views alone; they show it at the next onStart. If
     * this is called before onCreate, the contact from the arguments replaces it.
     */
    public void setContact(MFContact mContact) {
        this.mContact = mContact;
    }

    public void setDocumentType(String documentType) {
        this.mDocumentType = documentType;
    }
}
