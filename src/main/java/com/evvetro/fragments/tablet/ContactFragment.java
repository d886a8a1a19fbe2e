/*
 * Shows one contact record as a form on a tablet detail screen and creates, updates or deletes it
 * through the remote contacts service. Fields are looked up in onCreateView, filled once from the
 * parcelled contact in onStart, and read back by validateValues and buildParameters when an action
 * runs. The options menu shows cancel and create in New mode and delete and update otherwise, and
 * onOptionsItemSelected routes each item to its handler. Creating runs a chain of asynchronous
 * steps: fiscal code check, then VAT check, then the create request, each skipped when its field
 * is empty. After a successful create, update or delete, the contacts list fragment is reloaded
 * when it can be found by its tag.
 */
package com.evvetro.fragments.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.ContactsFragment;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFContact;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiValidationServices;
import com.evvetro.widgets.CountryEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Detail fragment whose mode comes from the inherited mOperationType. It shares the progress
 * display and the create, update and delete hooks with its base class.
 */
public class ContactFragment extends MFBaseDetailFragment {

    /**
     * Bundle key for the contact, which is wrapped with Parceler by newInstance and unwrapped in
     * onCreate.
     */
    public static final String ARG_CONTACT = "contact";

    private static final String TAG = ContactFragment.class.getName();

    /**
     * Root layout found in onCreateView and returned by getMainContainer. It is null until the
     * view exists.
     */
    private ViewGroup mMainContainer;

    /**
     * Contact shown on screen. It stays null when no arguments were given, and onStart then fills
     * defaults instead of contact data.
     */
    private MFContact mCurrentContact;
    /**
     * Set by onStart after the first fill so that later onStart calls keep what the user typed.
     * Reset in onCreateView so that a rebuilt, empty view is filled again.
     */
    private boolean mFieldsFilled;

    private TextView mTextViewContactName;

    /**
     * Tax identity fields. Fiscal code and VAT number also take part in the create-time validation
     * chain.
     */
    private EditText mTextFieldPiva;
    private EditText mTextFieldCf;
    private EditText mTextFieldPec;
    private EditText mTextFieldCodUniv;
    //
    private EditText mTextFieldCliente;
    /**
     * Legal address fields. The country field gives the country code sent with fiscal code and VAT
     * checks.
     */
    private EditText mTextFieldIndirizzo;
    private EditText mTextFieldCap;
    private EditText mTextFieldComune;
    private EditText mTextFieldProvincia;
    private CountryEditText mTextFieldNazione;
    //
    private EditText mTextFieldClienteDest;
    /**
     * Delivery or work address fields, mapped to WorkCompanyName and WorkAddress on the contact.
     */
    private EditText mTextFieldIndirizzoDest;
    private EditText mTextFieldCapDest;
    private EditText mTextFieldComuneDest;
    private EditText mTextFieldProvinciaDest;
    private CountryEditText mTextFieldNazioneDest;
    //
    private EditText mTextFieldNomeBanca;
    /**
     * Bank fields, sent as one Bank object with a nested Address.
     */
    private EditText mTextFieldIndirizzoBanca;
    private EditText mTextFieldCapBanca;
    private EditText mTextFieldComuneBanca;
    private EditText mTextFieldProvinciaBanca;
    private CountryEditText mTextFieldNazioneBanca;
    private EditText mTextFieldAgenziaBanca;
    private EditText mTextFieldIbanBanca;
    private EditText mTextFieldSwiftBanca;
    //
    private EditText mTextFieldTelefonoAz;
    /**
     * Company-level phone, mobile, fax and email, mapped to the Legal* properties.
     */
    private EditText mTextFieldCellulareAz;
    private EditText mTextFieldFaxAz;
    private EditText mTextFieldEmailAz;
    //
    private EditText mTextFieldNomeRef;
    /**
     * Reference person fields, mapped to the contact's own Name, Lastname and contact numbers.
     */
    private EditText mTextFieldCognomeRef;
    private EditText mTextFieldTelefonoRef;
    private EditText mTextFieldCellulareRef;
    private EditText mTextFieldFaxRef;
    private EditText mTextFieldEmailRef;
    //
    private EditText mTextFieldNote;


    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment. Use
     * newInstance to pass data in.
     */
    public ContactFragment() {
    }

    /**
     * Puts the wrapped contact under ARG_CONTACT and the operation type under the key "operation"
     * into the arguments bundle. A null contact gives the empty-form path in onStart.
     */
    public static ContactFragment newInstance(MFContact contactToView, MFOperationType _operationType) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTACT, Parcels.wrap(contactToView));
        args.putSerializable("operation", _operationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment. Without it,
     * no create, update or delete actions would appear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments, mCurrentContact is left null, and onStart then only sets the default
        // legal country.
        if (getArguments() != null) {
            // Loading parameters
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
        }
    }

    /**
     * Caches every form view so that later methods can read and write fields without further
     * lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        // A new view has empty fields, so the flag is cleared here to let the next onStart fill
        // them again.
        mFieldsFilled = false;
        // The cast needs the mainContainer view in the layout to be a RelativeLayout, or a
        // ClassCastException is thrown.
        mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);
        mTextViewContactName = (TextView) rootView.findViewById(R.id.textViewViewTitle);
        //
        mTextFieldPiva = (EditText) rootView.findViewById(R.id.editTextPiva);
        mTextFieldCf = (EditText) rootView.findViewById(R.id.editTextCf);
        mTextFieldCliente = (EditText) rootView.findViewById(R.id.editTextIndAmmNome);
        mTextFieldIndirizzo = (EditText) rootView.findViewById(R.id.editTextIndAmmAddress);
        mTextFieldCap = (EditText) rootView.findViewById(R.id.editTextIndAmmCap);
        mTextFieldComune = (EditText) rootView.findViewById(R.id.editTextIndAmmMun);
        mTextFieldProvincia = (EditText) rootView.findViewById(R.id.editTextIndAmmProv);
        mTextFieldNazione = (CountryEditText) rootView.findViewById(R.id.editTextIndAmmCou);
        mTextFieldPec = (EditText) rootView.findViewById(R.id.editTextPecAmmProv);
        mTextFieldCodUniv = (EditText) rootView.findViewById(R.id.editTextCodUnivAmmProv);
        //
        mTextFieldClienteDest = (EditText) rootView.findViewById(R.id.editTextIndDestNome);
        mTextFieldIndirizzoDest = (EditText) rootView.findViewById(R.id.editTextIndDestAddress);
        mTextFieldCapDest = (EditText) rootView.findViewById(R.id.editTextIndDestCap);
        mTextFieldComuneDest = (EditText) rootView.findViewById(R.id.editTextIndDestMun);
        mTextFieldProvinciaDest = (EditText) rootView.findViewById(R.id.editTextIndDestProv);
        mTextFieldNazioneDest = (CountryEditText) rootView.findViewById(R.id.editTextIndDestCou);
        //
        mTextFieldNomeBanca = (EditText) rootView.findViewById(R.id.editTextBankName);
        mTextFieldIndirizzoBanca = (EditText) rootView.findViewById(R.id.editTextBankAddress);
        mTextFieldCapBanca = (EditText) rootView.findViewById(R.id.editTextBankCap);
        mTextFieldComuneBanca = (EditText) rootView.findViewById(R.id.editTextBankMun);
        mTextFieldProvinciaBanca = (EditText) rootView.findViewById(R.id.editTextBankProv);
        mTextFieldNazioneBanca = (CountryEditText) rootView.findViewById(R.id.editTextBankCou);
        mTextFieldAgenziaBanca = (EditText) rootView.findViewById(R.id.editTextBankAgency);
        mTextFieldIbanBanca = (EditText) rootView.findViewById(R.id.editTextBankIban);
        mTextFieldSwiftBanca = (EditText) rootView.findViewById(R.id.editTextBankSwift);
        //
        mTextFieldTelefonoAz = (EditText) rootView.findViewById(R.id.editTextAzPhone);
        mTextFieldCellulareAz = (EditText) rootView.findViewById(R.id.editTextAzMobile);
        mTextFieldFaxAz = (EditText) rootView.findViewById(R.id.editTextAzFax);
        mTextFieldEmailAz = (EditText) rootView.findViewById(R.id.editTextAzEmail);
        //
        mTextFieldNomeRef = (EditText) rootView.findViewById(R.id.editTextRefName);
        mTextFieldCognomeRef = (EditText) rootView.findViewById(R.id.editTextRefSurname);
        mTextFieldTelefonoRef = (EditText) rootView.findViewById(R.id.editTextRefPhone);
        mTextFieldCellulareRef = (EditText) rootView.findViewById(R.id.editTextRefMobile);
        mTextFieldFaxRef = (EditText) rootView.findViewById(R.id.editTextRefFax);
        mTextFieldEmailRef = (EditText) rootView.findViewById(R.id.editTextRefEmail);
        //
        mTextFieldNote = (EditText) rootView.findViewById(R.id.editTextNote);
        //
        return rootView;
    }

    /**
     * Fills the form once per created view, choosing the title by mode and the field values by
     * whether a contact is present.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the screen comes back to the foreground. Returning here keeps
        // unsaved edits from being overwritten by the stored contact.
        if (mFieldsFilled) {
            return;
        }
        mFieldsFilled = true;
        // Operation
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // Only MFOperationTypeNew gets the new-contact title. View mode and any other mode
            // share the view title.
            mTextViewContactName.setText(R.string.lbl_contact_new);
        }
        else {
            mTextViewContactName.setText(R.string.lbl_contact_view);
        }

        // In case of visualization
        if (mCurrentContact != null) {
            // Values are copied straight from the contact. Nested objects are checked for null
            // before use, so a contact with no legal address, work address or bank leaves those
            // fields empty.
            mTextFieldPiva.setText(mCurrentContact.getVatNumber());
            mTextFieldCf.setText(mCurrentContact.getFiscalCode());
            mTextFieldPec.setText(mCurrentContact.getPec());
            mTextFieldCodUniv.setText(mCurrentContact.getFatturaPABureauCode());
            //
            mTextFieldCliente.setText(mCurrentContact.getCompanyName());
            // The legal country goes through setCountryCodeAndFill, which takes the stored country
            // code rather than display text.
            if (mCurrentContact.getLegalAddress() != null) {
                mTextFieldIndirizzo.setText(mCurrentContact.getLegalAddress().getStreet());
                mTextFieldCap.setText(mCurrentContact.getLegalAddress().getZipCode());
                mTextFieldComune.setText(mCurrentContact.getLegalAddress().getCity());
                mTextFieldProvincia.setText(mCurrentContact.getLegalAddress().getState());
                mTextFieldNazione.setCountryCodeAndFill(mCurrentContact.getLegalAddress().getCountry());
            }
            mTextFieldClienteDest.setText(mCurrentContact.getWorkCompanyName());
            if (mCurrentContact.getWorkAddress() != null) {
                mTextFieldIndirizzoDest.setText(mCurrentContact.getWorkAddress().getStreet());
                mTextFieldCapDest.setText(mCurrentContact.getWorkAddress().getZipCode());
                mTextFieldComuneDest.setText(mCurrentContact.getWorkAddress().getCity());
                mTextFieldProvinciaDest.setText(mCurrentContact.getWorkAddress().getState());
                mTextFieldNazioneDest.setCountryCodeAndFill(mCurrentContact.getWorkAddress().getCountry());
            }
            //
            if (mCurrentContact.getBank() != null) {
                mTextFieldNomeBanca.setText(mCurrentContact.getBank().getName());
                mTextFieldAgenziaBanca.setText(mCurrentContact.getBank().getAgency());
                mTextFieldIbanBanca.setText(mCurrentContact.getBank().getIban());
                mTextFieldSwiftBanca.setText(mCurrentContact.getBank().getSwift());
                // The bank address is nested inside the bank, so it is read only when both the
                // bank and its address are present.
                if (mCurrentContact.getBank().getAddress() != null) {
                    mTextFieldIndirizzoBanca.setText(mCurrentContact.getBank().getAddress().getStreet());
                    mTextFieldCapBanca.setText(mCurrentContact.getBank().getAddress().getZipCode());
                    mTextFieldComuneBanca.setText(mCurrentContact.getBank().getAddress().getCity());
                    mTextFieldProvinciaBanca.setText(mCurrentContact.getBank().getAddress().getState());
                    mTextFieldNazioneBanca.setCountryCodeAndFill(mCurrentContact.getBank().getAddress().getCountry());
                }
            }
            //
            mTextFieldTelefonoAz.setText(mCurrentContact.getLegalPhone());
            mTextFieldCellulareAz.setText(mCurrentContact.getLegalMobile());
            mTextFieldFaxAz.setText(mCurrentContact.getLegalFax());
            mTextFieldEmailAz.setText(mCurrentContact.getLegalEmail());
            //
            mTextFieldNomeRef.setText(mCurrentContact.getName());
            mTextFieldCognomeRef.setText(mCurrentContact.getLastname());
            mTextFieldTelefonoRef.setText(mCurrentContact.getPhone());
            mTextFieldCellulareRef.setText(mCurrentContact.getMobile());
            mTextFieldFaxRef.setText(mCurrentContact.getFax());
            mTextFieldEmailRef.setText(mCurrentContact.getEmail());
            //
            mTextFieldNote.setText(mCurrentContact.getNotes());
        }
        else {
            // With no contact, the legal country defaults to the device locale's country code, for
            // example "IT" for an it_IT locale. The other fields stay empty.
            mTextFieldNazione.setCountryCodeAndFill(getResources().getConfiguration().locale.getCountry());
        }
    }

    /**
     * Pass-through overrides that add no behavior to the base lifecycle and menu handling.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the contact menu and then hides the items that do not apply to the mode. All four
     * item ids must exist in the menu resource, or setVisible fails on a null item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating menu
        inflater.inflate(R.menu.operations_tablet_contact, menu);
        // Bypassing options that should not appear
        MenuItem actionCancel = menu.findItem(R.id.action_cancel);
        MenuItem actionDelete = menu.findItem(R.id.action_delete);
        MenuItem actionCreate = menu.findItem(R.id.action_create);
        MenuItem actionUpdate = menu.findItem(R.id.action_update);
        // Checking the operation type to show the correct actions
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // New mode offers only cancel and create. Every other mode, including view mode after
            // a successful update, offers delete and update.
            actionCancel.setVisible(true);
            actionDelete.setVisible(false);
            actionCreate.setVisible(true);
            actionUpdate.setVisible(false);
        }
        else {
            actionCancel.setVisible(false);
            actionDelete.setVisible(true);
            actionCreate.setVisible(false);
            actionUpdate.setVisible(true);
        }
        //
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true marks the item as handled. Unknown ids fall through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            clickOnActionCancelContact();
            return true;
        }
        else if (item.getItemId() == R.id.action_create) {
            clickOnActionCreate();
            return true;
        }
        else if (item.getItemId() == R.id.action_delete) {
            clickOnActionDelete();
            return true;
        }
        else if (item.getItemId() == R.id.action_update) {
            clickOnActionUpdate();
            return true;
        }

        // Items not matched above, such as base-class actions, are left to MFBaseDetailFragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the cancel button is clicked
     */
    public void clickOnActionCancelContact() {
        // Removes the new item fragment in the UI stack
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper so the back stack pop runs after the current menu
                // callback returns. popBackStack with a null name and flags 0 pops only the top
                // entry.
                getFragmentManager().popBackStack(null, 0);
            }
        });
    }

    /**
     * Runs the delete request for the current contact. Its name suggests it runs after a
     * confirmation step handled by the base class. It relies on mCurrentContact being set, since
     * its id is read here.
     */
    @Override
    protected void clickOnConfirmActionDelete() {
        Log.e(TAG, "clickOnConfirmActionDelete");

        // The progress shown here is hidden in both callbacks, with a success or an error message.
        showProgress();

        ApiContactsServices.getInstance().deleteContact(mCurrentContact.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment has left its activity. Returning
                // early avoids getResources and getFragmentManager calls that would then fail.
                if (getActivity() == null) return;
                // Hide the progress dialog
                hideProgress(getResources().getString(R.string.delete_success));

                // The list fragment is found by the tag equal to its class name. When present, it
                // is reloaded so the deleted contact disappears before this screen is popped.
                ContactsFragment contactsFragment = (ContactsFragment)getFragmentManager().findFragmentByTag(ContactsFragment.class.getName());
                if (contactsFragment != null) contactsFragment.reloadData();
                // Removes the item fragment in the UI stack
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                // Hide the progress dialog
                hideProgress(getResources().getString(R.string.delete_error));
            }
        });
    }

    /**
     * Validates the form, then sends an update built from the current fields. Unlike create, no
     * fiscal code or VAT check is made.
     */
    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();

        Log.e(TAG, "clickOnActionUpdate");

        // When validation fails, validateValues has already shown a toast, and no progress is
        // started.
        if (validateValues()) {
            showProgress();

            try {
                // Built before the request, so a JSONException is caught below and the progress
                // shown just above is hidden without a message.
                JSONObject parameters = buildParameters();

                // The screen stays open on success, unlike create and delete.
                ApiContactsServices.getInstance().updateContact(mCurrentContact.getId(), parameters, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Guards against a detached fragment, as in the delete callbacks.
                        if (getActivity() == null) return;
                        // Hide the progress dialog
                        hideProgress(getResources().getString(R.string.update_success));

                        // Obtain last reference to Contact Fragment if present
                        ContactsFragment contactsFragment = (ContactsFragment)getFragmentManager().findFragmentByTag(ContactsFragment.class.getName());
                        // After the list reloads, the mode switches to view, and
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again. That keeps
                        // delete and update visible, because the mode is no longer New.
                        if (contactsFragment != null) {
                            Log.d(TAG, "Fragment found for reload");
                            // Reload data from Contacts Fragment
                            contactsFragment.reloadData();
                        }

                        // Entering in View mode
                        setOperationType(MFOperationType.MFOperationTypeView);
                        // Refreshing action bar buttons
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        // Hide the progress dialog
                        hideProgress(getResources().getString(R.string.update_error));
                    }
                });
            } catch (JSONException e1) {
                // The request was never sent, so only the progress is cleared here.
                Log.e(TAG, "Error on building JSONObject: " + e1.getLocalizedMessage());
                e1.printStackTrace();
                // Hide the progress dialog
                hideProgress();
            }
        }
    }

    /**
     * Adds nothing to the base modify behavior.
     */
    @Override
    protected void clickOnActionModify() {
        super.clickOnActionModify();
    }

    /**
     * First step of the create chain: validates the trimmed fiscal code against the legal address
     * country code. It assumes progress is already shown by clickOnActionCreate.
     */
    private void checkCF() {
        ApiValidationServices.getInstance().validateFiscalCode(mTextFieldCf.getText().toString().trim(), mTextFieldNazione.getCountryCode(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                // Valid only when ResultData is an object and its Valid flag is true. A missing
                // ResultData or a missing Valid key reads as false and is treated as invalid.
                if (response.optJSONObject("ResultData") != null && response.optJSONObject("ResultData").optBoolean("Valid")) {
                    // A valid fiscal code moves on to the VAT check when a VAT number was typed,
                    // and otherwise straight to createContact.
                    if (!mTextFieldPiva.getText().toString().isEmpty()) {
                        checkPI();
                    }
                    else {
                        createContact();
                    }
                }
                else {
                    // Hide the progress dialog
                    hideProgress();
                    // Show alert
                    Toast.makeText(getActivity(), "Fiscal Code not valid", Toast.LENGTH_LONG).show();
                }
            }

            // A network or server error is reported with the same message as an invalid code, and
            // the chain stops.
            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                // Hide the progress dialog
                hideProgress();
                // Show alert
                Toast.makeText(getActivity(), "Fiscal Code not valid", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Second step of the create chain: validates the trimmed VAT number with the legal country
     * code. On success it calls createContact. On failure or error it hides the progress and shows
     * a toast.
     */
    private void checkPI() {
        ApiValidationServices.getInstance().validateVAT(mTextFieldPiva.getText().toString().trim(), mTextFieldNazione.getCountryCode(), true, new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                // Same ResultData.Valid test as in checkCF.
                if (response.optJSONObject("ResultData") != null && response.optJSONObject("ResultData").optBoolean("Valid")) {
                    createContact();
                }
                else {
                    // Hide the progress dialog
                    hideProgress();
                    // Show alert
                    Toast.makeText(getActivity(), "VAT Code not valid", Toast.LENGTH_LONG).show();
                }
            }

            // As in checkCF, an error ends the chain with the same message as an invalid value.
            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                // Hide the progress dialog
                hideProgress();

                // Show alert
                Toast.makeText(getActivity(), "VAT Code not valid", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Final step of the create chain. It builds the request body from the form and posts it, and
     * each outcome hides the progress started in clickOnActionCreate.
     */
    private void createContact() {
        try {
            JSONObject parameters = buildParameters();

            // On success the list fragment is reloaded if found, and this screen is popped from
            // the back stack.
            ApiContactsServices.getInstance().createContact(parameters, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (getActivity() == null) return;
                    // Hide the progress dialog
                    hideProgress(getResources().getString(R.string.create_success));

                    // Obtain last reference to Contact Fragment if present
                    ContactsFragment contactsFragment = (ContactsFragment)getFragmentManager().findFragmentByTag(ContactsFragment.class.getName());
                    // The list is reloaded before the pop, so the new contact is already requested
                    // when the list shows again.
                    if (contactsFragment != null) {
                        Log.d(TAG, "Fragment found for reload");
                        // Reload data from Contacts Fragment
                        contactsFragment.reloadData();
                    }
                    // Removes the item fragment in the UI stack
                    getFragmentManager().popBackStack(null, 0);
                }

                @Override
                public void onError(VolleyError error) {
                    if (getActivity() == null) return;
                    // Hide the progress dialog
                    hideProgress(getResources().getString(R.string.create_error));
                }
            });
        } catch (JSONException e1) {
            Log.e(TAG, "Error on building JSONObject: " + e1.getLocalizedMessage());
            e1.printStackTrace();
            // Hide the progress dialog
            hideProgress();
        }
    }

    /**
     * Starts creation after local validation. Remote checks run only for the fields that have
     * text.
     */
    @Override
    protected void clickOnActionCreate() {
        super.clickOnActionCreate();

        Log.e(TAG, "clickOnActionCreate");

        // Progress is shown once here and stays up across the asynchronous steps until one of them
        // ends the chain.
        if (validateValues()) {

            showProgress();
            // Check the fiscal code if present
            if (!mTextFieldCf.getText().toString().isEmpty()) {
                // With a fiscal code present, checkCF decides whether the VAT check also runs. For
                // example, a fiscal code plus an empty VAT goes checkCF and then createContact.
                checkCF();
            }
            else {
                // Check vat number if present
                if (!mTextFieldPiva.getText().toString().isEmpty()) {
                    // No fiscal code but a VAT number, for example "123", goes checkPI and then
                    // createContact. With both empty, the contact is created with no remote check.
                    checkPI();
                }
                else {
                    // Create customer
                    createContact();
                }
            }
        }
    }

    /**
     * Validates the values contained in the text fields
     * @return true if the item is valid, false otherwise
     */
    @Override
    protected boolean validateValues() {
        // Computed before the checks below. Its field list includes province, city, street and ZIP
        // code, but not the delivery company name or the delivery country.
        boolean hasIndirizzoDest = hasValueInFields(mTextFieldProvinciaDest.getText(), mTextFieldComuneDest.getText(), mTextFieldIndirizzoDest.getText(), mTextFieldCapDest.getText());

        // Rules run in order, and the first one that fails shows its toast and returns false, so
        // the user sees one message at a time. A company name is required first.
        if (TextUtils.isEmpty(mTextFieldCliente.getText())) {
            Toast.makeText(getActivity(), R.string.validate_missing_customer_name, Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(mTextFieldNazione.getText())) {
            Toast.makeText(getActivity(), R.string.validate_missing_customer_country, Toast.LENGTH_LONG).show();
            return false;
        }

        // A delivery country is required only when the delivery check above returned true. The
        // legal country is required in every case.
        if (hasIndirizzoDest && TextUtils.isEmpty(mTextFieldNazioneDest.getText())) {
            Toast.makeText(getActivity(), R.string.validate_missing_customer_coultry_delivery, Toast.LENGTH_LONG).show();
            return false;
        }

        // Reached only when every rule passed.
        return true;
    }

    /**
     * Maps form fields to the service's JSON property names, for use by both create and update.
     */
    @Override
    protected JSONObject buildParameters() throws JSONException {
        JSONObject parameters = new JSONObject();

        // Every scalar key is always written, with the field's current Editable as the value, so
        // an empty field is still sent under its key.
        parameters.put("CompanyName", mTextFieldCliente.getText());
        parameters.put("WorkCompanyName", mTextFieldClienteDest.getText());
        // Title has no field on this form and is always sent as an empty string.
        parameters.put("Title", "");
        parameters.put("Name", mTextFieldNomeRef.getText());
        parameters.put("Lastname", mTextFieldCognomeRef.getText());
        parameters.put("Mobile", mTextFieldCellulareRef.getText());
        parameters.put("Phone", mTextFieldTelefonoRef.getText());
        parameters.put("Fax", mTextFieldFaxRef.getText());
        parameters.put("Email", mTextFieldEmailRef.getText());
        parameters.put("LegalMobile", mTextFieldCellulareAz.getText());
        parameters.put("LegalPhone", mTextFieldTelefonoAz.getText());
        parameters.put("LegalFax", mTextFieldFaxAz.getText());
        parameters.put("LegalEmail", mTextFieldEmailAz.getText());
        parameters.put("VatNumber", mTextFieldPiva.getText());
        parameters.put("FiscalCode", mTextFieldCf.getText());
        parameters.put("Notes", mTextFieldNote.getText());
        parameters.put("PEC", mTextFieldPec.getText());
        parameters.put("FatturaPABureauCode", mTextFieldCodUniv.getText());

        // Build addresses
        if (hasValueInFields(mTextFieldNazione.getText(), mTextFieldProvincia.getText(), mTextFieldComune.getText(), mTextFieldIndirizzo.getText(), mTextFieldCap.getText())) {
            // LegalAddress is added only when hasValueInFields returns true for its five fields.
            // Otherwise the key is left out of the body.
            final JSONObject legalAddress = new JSONObject();
            // The country is sent as the code from CountryEditText, not the text shown in the
            // field.
            legalAddress.put("Country", mTextFieldNazione.getCountryCode());
            legalAddress.put("State", mTextFieldProvincia.getText());
            legalAddress.put("City", mTextFieldComune.getText());
            legalAddress.put("Street", mTextFieldIndirizzo.getText());
            legalAddress.put("ZipCode", mTextFieldCap.getText());

            parameters.put("LegalAddress", legalAddress);
        }
        // WorkAddress follows the same rule, using the delivery fields and the delivery country
        // code.
        if (hasValueInFields(mTextFieldNazioneDest.getText(), mTextFieldProvinciaDest.getText(), mTextFieldComuneDest.getText(), mTextFieldIndirizzoDest.getText(), mTextFieldCapDest.getText())) {
            final JSONObject workAddress = new JSONObject();
            workAddress.put("Country", mTextFieldNazioneDest.getCountryCode());
            workAddress.put("State", mTextFieldProvinciaDest.getText());
            workAddress.put("City", mTextFieldComuneDest.getText());
            workAddress.put("Street", mTextFieldIndirizzoDest.getText());
            workAddress.put("ZipCode", mTextFieldCapDest.getText());

            parameters.put("WorkAddress", workAddress);
        }
        // The bank country is not among the fields tested here, so a country alone does not cause
        // a Bank object to be sent.
        if (hasValueInFields(mTextFieldNomeBanca.getText(), mTextFieldIndirizzoBanca.getText(), mTextFieldCapBanca.getText(), mTextFieldComuneBanca.getText(), mTextFieldProvinciaBanca.getText(), mTextFieldAgenziaBanca.getText(), mTextFieldIbanBanca.getText(), mTextFieldSwiftBanca.getText())) {
            final JSONObject bank = new JSONObject();
            bank.put("Name", mTextFieldNomeBanca.getText());
            bank.put("Agency", mTextFieldAgenziaBanca.getText());
            bank.put("IBAN", mTextFieldIbanBanca.getText());
            bank.put("Swift", mTextFieldSwiftBanca.getText());
            // When the bank is sent, it always carries a nested Address built from the bank
            // address fields, even if they are empty.
            final JSONObject bankAddress = new JSONObject();
            bankAddress.put("Country", mTextFieldNazioneBanca.getCountryCode());
            bankAddress.put("Street",mTextFieldIndirizzoBanca.getText());
            bankAddress.put("ZipCode", mTextFieldCapBanca.getText());
            bankAddress.put("City", mTextFieldComuneBanca.getText());
            bankAddress.put("State", mTextFieldProvinciaBanca.getText());
            bank.put("Address",bankAddress);

            parameters.put("Bank", bank);
        }

        // The returned object is passed unchanged to createContact or updateContact by the callers
        // above.
        return parameters;
    }

    /**
     * Gives the base class the root layout cached in onCreateView.
     */
    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    /**
     * Returns the title associated with the fragment
     * @return String
     */
    @Override
    public String getTitle() {
        // Reads the title from resources, so it needs the fragment to be attached.
        return getResources().getString(R.string.customer_provider);
    }
}
