/*
 * Shows one bank record in an editable form and sends creates, updates and deletes through
 * ApiBanksServices. newInstance packs the bank into the arguments, onCreate unwraps it,
 * onCreateView binds the widgets, and onStart copies the bank into them once per created view. The
 * options menu offers Cancel and Create in new mode, and Delete and Update in any other mode.
 * Create and update validate the form and build a JSON body with buildParameters; all three send a
 * request with progress shown. On success they ask the BanksFragment, found by its class-name tag,
 * to reload. Each network callback returns early once the fragment no longer has an activity.
 */
package com.evvetro.fragments.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.BanksFragment;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFBank;
import com.evvetro.services.ApiBanksServices;
import com.evvetro.widgets.CountryEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Detail screen for one MFBank. mOperationType, showProgress, hideProgress, setOperationType and
 * hasValueInFields are used here without being declared, so they come from MFBaseDetailFragment.
 */
public class BankFragment extends MFBaseDetailFragment {

    private static final String TAG = BankFragment.class.getName();

    /**
     * Key under which newInstance stores the Parcels-wrapped bank and onCreate reads it back; the
     * operation type goes under the literal key "operation", which this class never reads itself.
     */
    private static final String ARG_BANK = "bank";

    /**
     * Bank shown by the form, or null when the fragment has no arguments; in that case onStart
     * sets only the title and leaves every field as inflated.
     */
    private MFBank mCurrentBank;
    /**
     * Set to false by each onCreateView and to true by the first onStart that follows.
     */
    private boolean mFieldsFilled;

    /**
     * Root layout handed to the base class through getMainContainer.
     */
    private ViewGroup mMainContainer;


    private TextView mTextViewBankTitle;
    private EditText mTextFieldNomeBanca;
    private EditText mTextFieldIndirizzoBanca;
    private EditText mTextFieldCapBanca;
    private EditText mTextFieldComuneBanca;
    private EditText mTextFieldProvinciaBanca;
    private CountryEditText mTextFieldNazioneBanca;
    private EditText mTextFieldAgenziaBanca;
    private EditText mTextFieldIbanBanca;
    private EditText mTextFieldSwiftBanca;
    private Switch mSwitchDefaultBank;
    private EditText mTextFieldNomeRef;
    private EditText mTextFieldCognomeRef;
    private EditText mTextFieldTelefonoRef;
    private EditText mTextFieldCellulareRef;
    private EditText mTextFieldFaxRef;
    private EditText mTextFieldEmailRef;
    private EditText mTextFieldNote;


    /**
     * The bank is wrapped with Parcels.wrap because the argument Bundle only takes Parcelable
     * values; the enum operation type is stored as a Serializable.
     */
    public static BankFragment newInstance(MFBank bank, MFOperationType pOperationType) {
        BankFragment fragment = new BankFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BANK, Parcels.wrap(bank));
        args.putSerializable("operation", pOperationType);
        fragment.setArguments(args);
        return fragment;
    }

    public BankFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment manager never calls onCreateOptionsMenu, so none of the
        // action items would appear.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Reverses the Parcels.wrap done in newInstance, yielding the MFBank instance held by
            // mCurrentBank.
            mCurrentBank = Parcels.unwrap(getArguments().getParcelable(ARG_BANK));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_bank, container, false);
        // Reset so the next onStart fills the freshly inflated widgets from mCurrentBank.
        mFieldsFilled = false;

        mMainContainer = (RelativeLayout)rootView.findViewById(R.id.mainContainer);
        mTextViewBankTitle = (TextView)rootView.findViewById(R.id.textViewViewTitle);
        mTextFieldNomeBanca = (EditText)rootView.findViewById(R.id.editTextBankName);
        mTextFieldIndirizzoBanca = (EditText)rootView.findViewById(R.id.editTextBankAddress);
        mTextFieldCapBanca = (EditText)rootView.findViewById(R.id.editTextBankCap);
        mTextFieldComuneBanca = (EditText)rootView.findViewById(R.id.editTextBankMun);
        mTextFieldProvinciaBanca = (EditText)rootView.findViewById(R.id.editTextBankProv);
        // The country widget is written with setCountryCodeAndFill and read back with
        // getCountryCode, not with setText and getText like the other fields.
        mTextFieldNazioneBanca = (CountryEditText)rootView.findViewById(R.id.editTextBankCou);
        mTextFieldAgenziaBanca = (EditText)rootView.findViewById(R.id.editTextBankAgency);
        mTextFieldIbanBanca = (EditText)rootView.findViewById(R.id.editTextBankIban);
        mTextFieldSwiftBanca = (EditText)rootView.findViewById(R.id.editTextBankSwift);
        mSwitchDefaultBank = (Switch)rootView.findViewById(R.id.switchDefaultBank);
        mTextFieldNomeRef = (EditText)rootView.findViewById(R.id.editTextRefName);
        mTextFieldCognomeRef = (EditText)rootView.findViewById(R.id.editTextRefSurname);
        mTextFieldTelefonoRef = (EditText)rootView.findViewById(R.id.editTextRefPhone);
        mTextFieldCellulareRef = (EditText)rootView.findViewById(R.id.editTextRefMobile);
        mTextFieldFaxRef = (EditText)rootView.findViewById(R.id.editTextRefFax);
        mTextFieldEmailRef = (EditText)rootView.findViewById(R.id.editTextRefEmail);
        mTextFieldNote = (EditText)rootView.findViewById(R.id.editTextNote);

        return rootView;
    }

    /**
     * Fields are filled from mCurrentBank on the first start after each view creation only, so
     * later starts keep what the EditTexts hold.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mFieldsFilled) {
            return;
        }
        mFieldsFilled = true;

        // Only MFOperationTypeNew gets the "new" title; every other operation type gets the "view"
        // title.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            mTextViewBankTitle.setText(R.string.lbl_bank_new);
        } else {
            mTextViewBankTitle.setText(R.string.lbl_bank_view);
        }


        if(mCurrentBank != null) {
            mTextFieldNomeBanca.setText(mCurrentBank.getName());
            mTextFieldAgenziaBanca.setText(mCurrentBank.getAgency());
            mTextFieldIbanBanca.setText(mCurrentBank.getIban());
            mTextFieldSwiftBanca.setText(mCurrentBank.getSwift());

            // The address is a nested object that may be null; if it is, the five address widgets
            // keep whatever the layout gave them.
            if (mCurrentBank.getAddress() != null) {
                mTextFieldIndirizzoBanca.setText(mCurrentBank.getAddress().getStreet());
                mTextFieldCapBanca.setText(mCurrentBank.getAddress().getZipCode());
                mTextFieldComuneBanca.setText(mCurrentBank.getAddress().getCity());
                mTextFieldProvinciaBanca.setText(mCurrentBank.getAddress().getState());
                mTextFieldNazioneBanca.setCountryCodeAndFill(mCurrentBank.getAddress().getCountry());
            }

            // Both branches set the switch explicitly, so its state always matches the bank's
            // default flag.
            if (mCurrentBank.getBankIsDefault()) {
                mSwitchDefaultBank.setChecked(true);
            } else {
                mSwitchDefaultBank.setChecked(false);
            }

            if (mCurrentBank.getContact() != null) {
                mTextFieldNomeRef.setText(mCurrentBank.getContact().getName());
                mTextFieldCognomeRef.setText(mCurrentBank.getContact().getLastname());

                // The phone and email object is checked separately, so a contact without it fills
                // only the name and surname fields.
                if (mCurrentBank.getContact().getTelephoneAndEmail() != null) {
                    mTextFieldTelefonoRef.setText(mCurrentBank.getContact().getTelephoneAndEmail().getPhone());
                    mTextFieldCellulareRef.setText(mCurrentBank.getContact().getTelephoneAndEmail().getMobile());
                    mTextFieldFaxRef.setText(mCurrentBank.getContact().getTelephoneAndEmail().getFax());
                    mTextFieldEmailRef.setText(mCurrentBank.getContact().getTelephoneAndEmail().getEmail());
                }
            }

            mTextFieldNote.setText(mCurrentBank.getNotes());
        }

    }

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //region - Menu

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.operations_tablet_contact, menu);

        MenuItem itemCancel = menu.findItem(R.id.action_cancel);
        MenuItem itemDelete = menu.findItem(R.id.action_delete);
        MenuItem itemCreate = menu.findItem(R.id.action_create);
        MenuItem itemUpdate = menu.findItem(R.id.action_update);

        // For example, with MFOperationTypeNew the menu shows Cancel and Create; with
        // MFOperationTypeView it shows Delete and Update.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            itemCancel.setVisible(true);
            itemDelete.setVisible(false);
            itemCreate.setVisible(true);
            itemUpdate.setVisible(false);
        } else {
            itemCancel.setVisible(false);
            itemDelete.setVisible(true);
            itemCreate.setVisible(false);
            itemUpdate.setVisible(true);
        }
        // Called after the visibility changes, so the base class sees the menu as configured here.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Each of the four handled ids returns true to consume the click; any other id goes to the
        // superclass.
        if (item.getItemId() == R.id.action_cancel) {
            clickOnActionCancel();
            return true;
        } else if (item.getItemId() == R.id.action_create) {
            clickOnActionCreate();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            clickOnConfirmActionDelete();
            return true;
        } else if (item.getItemId() == R.id.action_update) {
            clickOnActionUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region - Click events

    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
        // popBackStack(null, 0) pops only the topmost back-stack entry, returning to the previous
        // screen.
        getFragmentManager().popBackStack(null, 0);
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        Log.e(TAG, "clickOnConfirmActionDelete");

        // Progress stays visible until one of the callbacks below calls hideProgress.
        showProgress();

        // Deletes by the id of mCurrentBank; Delete is only visible when the operation type is not
        // New.
        ApiBanksServices.getInstance().deleteBank(mCurrentBank.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment is detached. getResources would then
                // throw IllegalStateException, so the callback returns before touching it.
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                // The list is looked up by a tag equal to BanksFragment's class name; if no
                // fragment has that tag, the list is not reloaded and only the pop follows.
                BanksFragment frg = (BanksFragment) getFragmentManager().findFragmentByTag(BanksFragment.class.getName());
                if (frg != null) frg.reloadData();
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                // On failure the screen stays open with the error message, so the user can retry.
                hideProgress(getResources().getString(R.string.delete_error));
            }
        });
    }

    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();
        Log.e(TAG, "clickOnActionUpdate");
        // When validation fails, validateValues has already shown a toast and nothing is sent.
        if (validateValues()) {
            showProgress();

            try {

                // If building the body throws JSONException, the catch below hides the progress
                // without a message and no request is sent.
                JSONObject params = buildParameters();


                // Updates the record with mCurrentBank's id; the body comes from the current
                // widget contents, not from mCurrentBank.
                ApiBanksServices.getInstance().updateBank(mCurrentBank.getId(), params, new VolleyJSONObjectResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));

                        // Refresh list
                        BanksFragment frg = (BanksFragment) getFragmentManager().findFragmentByTag(BanksFragment.class.getName());
                        if (frg != null) {
                            Log.d(TAG, "Fragment found for reload");
                            frg.reloadData();
                        }

                        // se ok vado in sola lettura
                        setOperationType(MFOperationType.MFOperationTypeView);

                        // invalidateOptionsMenu triggers onCreateOptionsMenu again, so item
                        // visibility is recomputed from the operation type set just above.
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_error));
                    }
                });

            } catch (JSONException e) {
                Log.e(TAG, "Error on building JSONObject: " + e.getLocalizedMessage());
                e.printStackTrace();
                // The catch hides the progress indicator shown before the try block.
                hideProgress();
            }
        }
    }

    @Override
    protected void clickOnActionModify() {
        super.clickOnActionModify();

    }

    @Override
    protected void clickOnActionCreate() {
        super.clickOnActionCreate();
        Log.e(TAG, "clickOnActionCreate");

        if (validateValues()) {
            showProgress();

            try {

                JSONObject params = buildParameters();

                // Create sends no id. On success the screen is popped back to the list instead of
                // staying open as update does.
                ApiBanksServices.getInstance().create(params, new VolleyJSONObjectResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.create_success));

                        // Refresh list
                        BanksFragment frg = (BanksFragment)getFragmentManager().findFragmentByTag(BanksFragment.class.getName());
                        if (frg != null) {
                            Log.d(TAG, "Fragment found for reload");
                            frg.reloadData();
                        }

                        // torno alla lista
                        getFragmentManager().popBackStack(null, 0);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.create_error));
                    }
                });

            } catch (JSONException e) {
                Log.e(TAG, "Error on building JSONObject: " + e.getLocalizedMessage());
                e.printStackTrace();
                hideProgress();
            }
        }
    }

    //endregion

    //region - Internals

    @Override
    protected boolean validateValues() {

        // Name
        if(TextUtils.isEmpty(mTextFieldNomeBanca.getText())) {
            // Checks stop at the first failure. With both name and IBAN empty, only this name
            // toast is shown and false is returned.
            Toast.makeText(getActivity(), R.string.validate_missing_bank_name, Toast.LENGTH_LONG).show();
            return false;
        }

        // IBAN
        if(TextUtils.isEmpty(mTextFieldIbanBanca.getText())) {
            Toast.makeText(getActivity(), R.string.validate_missing_bank_iban, Toast.LENGTH_LONG).show();
            return false;
        }

        // Only name and IBAN are required; Swift, agency, address and contact fields may all be
        // empty.
        return true;
    }

    //endregion

    //region - Override Methods

    @Override
    protected JSONObject buildParameters() throws JSONException {
        JSONObject params = new JSONObject();
        // Values are EditText contents passed straight to JSONObject.put as the widgets' getText
        // results.
        params.put("Name", mTextFieldNomeBanca.getText());
        params.put("Agency", mTextFieldAgenziaBanca.getText());
        params.put("IBAN", mTextFieldIbanBanca.getText());
        params.put("Swift", mTextFieldSwiftBanca.getText());
        params.put("Notes", mTextFieldNote.getText());
        // IsDefault is always present in the body as a boolean taken from the switch.
        if(mSwitchDefaultBank.isChecked()) {
            params.put("IsDefault", true);
        } else {
            params.put("IsDefault", false);
        }

        // The Address object is always added, even when all its fields are empty; Country holds
        // the widget's country code rather than displayed text.
        JSONObject address = new JSONObject();
        address.put("Country", mTextFieldNazioneBanca.getCountryCode());
        address.put("Street", mTextFieldIndirizzoBanca.getText());
        address.put("ZipCode", mTextFieldCapBanca.getText());
        address.put("City", mTextFieldComuneBanca.getText());
        address.put("State", mTextFieldProvinciaBanca.getText());
        params.put("Address", address);

        // The Contact key is only added when hasValueInFields accepts the six reference fields;
        // otherwise the body has no Contact entry at all.
        if(hasValueInFields(
                mTextFieldNomeRef.getText(),
                mTextFieldCognomeRef.getText(),
                mTextFieldTelefonoRef.getText(),
                mTextFieldCellulareRef.getText(),
                mTextFieldFaxRef.getText(),
                mTextFieldEmailRef.getText())) {

            JSONObject contact = new JSONObject();
            // Title has no form field, so it is always sent as an empty string.
            contact.put("Title", "");
            contact.put("Name", mTextFieldNomeRef.getText());
            contact.put("Lastname", mTextFieldCognomeRef.getText());

            // This nesting mirrors the getTelephoneAndEmail structure that onStart reads, with
            // Mobile, Phone, Fax and Email keys.
            JSONObject contactDetails = new JSONObject();
            contactDetails.put("Mobile", mTextFieldCellulareRef.getText());
            contactDetails.put("Phone", mTextFieldTelefonoRef.getText());
            contactDetails.put("Fax", mTextFieldFaxRef.getText());
            contactDetails.put("Email", mTextFieldEmailRef.getText());
            contact.put("TelephoneAndEmail", contactDetails);

            params.put("Contact", contact);
        }


        return params;
    }

    @Override
    protected ViewGroup getMainContainer() {
        // Returns the RelativeLayout bound in onCreateView; it is null before onCreateView has
        // run.
        return mMainContainer;
    }

    @Override
    public String getTitle() {
        // Uses getResources, so it must only be called while the fragment is attached.
        return getResources().getString(R.string.bank);
    }

    //endregion

}
