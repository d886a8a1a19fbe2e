/*
 * Fragment for a document's heading form: its code, currency, issue and accounting dates, and the
 * buyer's legal and delivery address blocks. newInstance packs the starting values into the
 * argument bundle, onCreate unpacks them into fields, and onStart copies them into the views once
 * per created view, then attaches lookups on VAT, fiscal code and name that refill the address
 * fields from a picked contact. Date and currency changes are reported to an optional
 * DocumentHeadingListener. buildParameters reads the current view contents back into a JSON
 * object, with the seller taken from UserHelper and the buyer built from the form.
 */
package com.evvetro.fragments.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.adapters.AutocompleteModelAdapter;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.CountryEditText;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.DateEditText;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements DateEditText.DateEditTextListener so that both date fields report into
 * onChangeDateEditText, which tells them apart by reference.
 */
public class DocumentHeadingFragment extends MFBasePageFragment implements DateEditText.DateEditTextListener {

    /**
     * Used as the log tag when building the JSON parameters throws.
     */
    private static final String TAG = DocumentHeadingFragment.class.getCanonicalName();

    /**
     * Starting values read from the arguments in onCreate, used only as the initial content of the
     * views.
     */
    private String mDocumentCode;
    private MFCurrency mDocumentCurrency;
    /**
     * Starts as the contact passed in, is replaced whenever a suggestion is picked in any lookup
     * field, and supplies the ID and type in buildBuyer.
     */
    private MFContact mDocumentContact;
    private Date mDateIssue;
    private Date mDateAccount;
    /**
     * May be null, so every callback checks it first.
     */
    private DocumentHeadingFragment.DocumentHeadingListener mListener;
    /**
     * Reset to false in onCreateView and set to true at the end of onStart, so stored values are
     * copied into a view only once, and a newly created view is filled again.
     */
    private boolean mFieldsFilled;

    /**
     * Bundle keys shared by newInstance and onCreate; the operation type uses the literal key
     * "operation" instead.
     */
    public static final String ARG_DATE_ISSUE = "date_issue";
    public static final String ARG_DATE_ACCOUNT = "date_account";
    public static final String ARG_CURRENCY = "currency";
    public static final String ARG_DOCUMENT_CONTACT = "document_contact";
    public static final String ARG_CODE = "code";

    /**
     * Root container of the form, handed to the base page class through getMainContainer.
     */
    private ViewGroup mMainContainer;
    private EditText mTextFieldCode;
    private EditText mTextFieldIndirizzo;
    private DateEditText mTextFieldIssue;
    private DateEditText mTextFieldAccount;
    private EditText mTextFieldCap;
    private EditText mTextFieldCapDest;
    private AutoCompleteLoading mTextFieldCliente;
    private AutoCompleteLoading mTextFieldCf;
    private EditText mTextFieldClienteDest;
    private EditText mTextFieldComune;
    private EditText mTextFieldComuneDest;
    private CountryEditText mTextFieldNazione;
    private CountryEditText mTextFieldNazioneDest;
    private EditText mTextFieldProvincia;
    private EditText mTextFieldProvinciaDest;

    private EditText mTextFieldIndirizzoDest;

    private AutoCompleteLoading mTextFieldPiva;
    private CurrencySpinner mSpinnerCurrency;
    private ProgressBar mProgressPiva;
    private ProgressBar mProgressCf;
    private ProgressBar mProgressCliente;
    private ProgressBar mProgressClienteDest;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DocumentHeadingFragment.
     */
    public static DocumentHeadingFragment newInstance(MFOperationType type, String code, MFCurrency currency, Date dateIssue, Date dateAccount, MFContact contact) {
        // Dates go in as Serializable, while the currency and contact models are wrapped with
        // Parceler so they can travel as Parcelables.
        DocumentHeadingFragment fragment = new DocumentHeadingFragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", type);
        args.putString(ARG_CODE, code);
        args.putSerializable(ARG_DATE_ISSUE, dateIssue);
        args.putSerializable(ARG_DATE_ACCOUNT, dateAccount);
        args.putParcelable(ARG_CURRENCY, Parcels.wrap(currency));
        args.putParcelable(ARG_DOCUMENT_CONTACT, Parcels.wrap(contact));
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentHeadingFragment() {
        // Required empty public constructor
    }

    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every stored value stays null, so onStart fills only the default dates
        // for a new document.
        if (getArguments() != null) {
            mDocumentCode = getArguments().getString(ARG_CODE);
            mDateAccount = (Date) getArguments().getSerializable(ARG_DATE_ACCOUNT);
            mDateIssue = (Date) getArguments().getSerializable(ARG_DATE_ISSUE);
            mDocumentCurrency = Parcels.unwrap(getArguments().getParcelable(ARG_CURRENCY));
            mDocumentContact = Parcels.unwrap(getArguments().getParcelable(ARG_DOCUMENT_CONTACT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_document_heading, container, false);
        // A recreated view starts empty, so the stored values must be copied in again on the next
        // onStart.
        mFieldsFilled = false;

        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);

        // Document Heading
        mTextFieldCode = (EditText) view.findViewById(R.id.editTextCode);
        mSpinnerCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        mTextFieldIssue = (DateEditText) view.findViewById(R.id.editTextIssue);
        mTextFieldAccount = (DateEditText) view.findViewById(R.id.editTextAccount);
        // Both date fields share this fragment as their listener, and onChangeDateEditText tells
        // them apart by reference.
        mTextFieldIssue.setListener(this);
        mTextFieldAccount.setListener(this);

        // Indirizzario Amministrativo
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

        // Indirizzario Destinazione Merce
        mProgressClienteDest = (ProgressBar) view.findViewById(R.id.progressBarClienteDest);
        mTextFieldClienteDest = (EditText) view.findViewById(R.id.editTextIndDestNome);
        mTextFieldIndirizzoDest = (EditText) view.findViewById(R.id.editTextIndDestAddress);
        mTextFieldCapDest = (EditText) view.findViewById(R.id.editTextIndDestCap);
        mTextFieldComuneDest = (EditText) view.findViewById(R.id.editTextIndDestMun);
        mTextFieldProvinciaDest = (EditText) view.findViewById(R.id.editTextIndDestProv);
        mTextFieldNazioneDest = (CountryEditText) view.findViewById(R.id.editTextIndDestCou);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableDisable();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the fragment becomes visible again, but these fields are
        // filled from the stored values only once per view, so later edits are kept. A contact
        // picked from a suggestion list is kept in mDocumentContact.
        if (!mFieldsFilled && mDocumentCode != null) {
            mTextFieldCode.setText(mDocumentCode);
        }

        // The currency is not guarded by mFieldsFilled, so it is set again from the stored value
        // each time the fragment starts.
        if (mDocumentCurrency != null) {
            mSpinnerCurrency.setCurrencyCode(mDocumentCurrency.getCode());
        }

        // The field keeps both the Date object, which buildParameters reads, and the
        // locale-formatted text, which validateValues checks.
        if (!mFieldsFilled && mDateIssue != null) {
            mTextFieldIssue.setDate(mDateIssue);
            mTextFieldIssue.setText(DateFormat.getDateInstance().format(mDateIssue));
        }

        if (!mFieldsFilled && mDateAccount != null) {
            mTextFieldAccount.setDate(mDateAccount);
            mTextFieldAccount.setText(DateFormat.getDateInstance().format(mDateAccount));

        }
        // For a new document today's date replaces any passed dates in both fields and is pushed
        // to the listener through onChangeDateEditText. For example, a new document created with a
        // given issue date still shows today in both fields, while an existing document only shows
        // its stored dates and sends no callback.
        if (!mFieldsFilled && mOperationType == MFOperationType.MFOperationTypeNew) {
            Date now = new Date();
            mTextFieldIssue.setDate(now);
            mTextFieldIssue.setText(DateFormat.getDateInstance().format(now));
            mTextFieldAccount.setDate(now);
            mTextFieldAccount.setText(DateFormat.getDateInstance().format(now));
            onChangeDateEditText(mTextFieldIssue, now);
            onChangeDateEditText(mTextFieldAccount, now);
        }

        // Both address blocks come from the stored contact, unlike the VAT and fiscal-code lookups
        // below, which fill only the legal block.
        if (!mFieldsFilled && mDocumentContact != null) {
            fillLegalAddress(mDocumentContact);
            fillWorkAddress(mDocumentContact);

        }
        // Set after all first-time filling, so a later onStart leaves the user's edits in place.
        mFieldsFilled = true;

        // Control over customer by VAT
        mTextFieldPiva.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_vat"));
        mTextFieldPiva.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);
                if (model instanceof MFContact) {
                    MFContact contact = (MFContact) model;
                    mDocumentContact = contact;
                    fillLegalAddress(mDocumentContact);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.hideKeyboard();
                }
            }
        });
        // The widget drives this progress bar while the VAT lookup is running.
        mTextFieldPiva.setLoadingIndicator(mProgressPiva);

        // Control over customer by Fiscal Code
        mTextFieldCf.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_fiscalcode"));
        mTextFieldCf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);
                if (model instanceof MFContact) {
                    MFContact contact = (MFContact) model;
                    mDocumentContact = contact;
                    fillLegalAddress(mDocumentContact);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.hideKeyboard();
                }
            }
        });
        mTextFieldCf.setLoadingIndicator(mProgressCf);

        // Control on the name of the customer
        mTextFieldCliente.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts"));
        mTextFieldCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel model = (MFBaseModel) parent.getItemAtPosition(position);
                if (model instanceof MFContact) {
                    MFContact contact = (MFContact) model;
                    mDocumentContact = contact;
                    fillLegalAddress(mDocumentContact);
                    if (contact.getWorkAddress() != null) {
                        fillWorkAddress(mDocumentContact);
                    }
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.hideKeyboard();
                }
            }
        });
        mTextFieldCliente.setLoadingIndicator(mProgressCliente);

        // Each selection forwards the spinner's current code to the listener, if one is set.
        mSpinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onChangeCurrencyCode(mSpinnerCurrency.getCurrencyCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Name, VAT number and fiscal code are always overwritten, even with empty values, while the
     * five address fields change only when the contact has a legal address. For example, a contact
     * with no legal address clears nothing in the street, zip, city, state or country fields.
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
            // The country goes through the widget's own code-based setter, which buildBuyer later
            // reads back with getCountryCode.
            mTextFieldNazione.setCountryCodeAndFill(contact.getLegalAddress().getCountry());
        }
    }

    /**
     * The delivery company name is always overwritten, and the address fields only when a work
     * address exists, matching fillLegalAddress.
     */
    public void fillWorkAddress(MFContact contact) {
        mTextFieldClienteDest.setText(contact.getWorkCompanyName());
        if (contact.getWorkAddress() != null) {
            mTextFieldIndirizzoDest.setText(contact.getWorkAddress().getStreet());
            mTextFieldCapDest.setText(contact.getWorkAddress().getZipCode());
            mTextFieldComuneDest.setText(contact.getWorkAddress().getCity());
            mTextFieldProvinciaDest.setText(contact.getWorkAddress().getState());
            mTextFieldNazioneDest.setCountryCodeAndFill(contact.getWorkAddress().getCountry());
        }
    }

    /**
     * Only the two date texts and the customer name are required. Code, currency, tax identifiers
     * and both address blocks may be empty, and the first empty required field ends the check with
     * false.
     */
    @Override
    public boolean validateValues() {
        if (TextUtils.isEmpty(mTextFieldIssue.getText()))
            return false;
        if (TextUtils.isEmpty(mTextFieldAccount.getText()))
            return false;
        if (TextUtils.isEmpty(mTextFieldCliente.getText()))
            return false;

        return true;
    }

    /**
     * Does nothing before onCreateView has bound the field. It also leaves mDocumentCode
     * unchanged, so a recreated view shows the code from the arguments again.
     */
    public void setDocumentCode(String documentCode) {
        if (mTextFieldCode != null) {
            mTextFieldCode.setText(documentCode);
        }
    }

    public void setListener(DocumentHeadingFragment.DocumentHeadingListener listener) {
        mListener = listener;
    }

    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date date) {
        if (mListener != null) {
            if (dateEditText == mTextFieldAccount) {
                mListener.onChangeDateAccount(date);
            } else if (dateEditText == mTextFieldIssue) {
                mListener.onChangeDateIssue(date);
            }
        }
    }

    /**
     * Reads the spinner directly, so it needs the view to exist.
     */
    public String getCurrencyCode() {
        return mSpinnerCurrency.getCurrencyCode();
    }

    /**
     * Every value is read from the views rather than from the stored fields, so user edits and
     * lookup picks are included. If a put throws, the error is logged and the partly filled object
     * is still returned.
     */
    @Override
    public JSONObject buildParameters() {
        JSONObject retParams = new JSONObject();
        try {
            retParams.put("Code", mTextFieldCode.getText());
            retParams.put("Currency", mSpinnerCurrency.getCurrencyCode());
            // Both dates come from each field's stored Date, not its text, and are formatted by
            // CommonHelper as ISO 8601.
            retParams.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(mTextFieldIssue.getDate()));
            retParams.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextFieldAccount.getDate()));

            retParams.put("Seller", buildSeller());
            retParams.put("Buyer", buildBuyer());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating document heading params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return retParams;
    }

    /**
     * The seller is always the current user's company data from UserHelper, not a value from this
     * form.
     */
    private JSONObject buildSeller() {
        return UserHelper.getInstance().getRawCompanyData();
    }

    /**
     * ReferencedContactID and ContactType are included only when a contact was passed in or picked
     * from a suggestion. A name typed without picking one sends the text fields but no contact
     * reference.
     */
    private JSONObject buildBuyer() {
        JSONObject ret = new JSONObject();
        try {
            if (mDocumentContact != null) {
                ret.put("ReferencedContactID", mDocumentContact.getId());
                ret.put("ContactType", mDocumentContact.getType());
            }

            // Indirizzario Amministrativo
            ret.put("CompanyName", mTextFieldCliente.getText());
            ret.put("VatNumber", mTextFieldPiva.getText());
            ret.put("FiscalCode", mTextFieldCf.getText());
            ret.put("CompanyName", mTextFieldCliente.getText());
            // The legal address object is added only when CommonHelper finds a value among state,
            // city, street and zip. Country alone does not count, so a form with only a country
            // sends no LegalAddress.
            if (CommonHelper.getInstance().hasValueInFields(mTextFieldProvincia.getText(), mTextFieldComune.getText(), mTextFieldIndirizzo.getText(), mTextFieldCap.getText())) {
                JSONObject legalAddress = new JSONObject();
                legalAddress.put("Country", mTextFieldNazione.getCountryCode());
                legalAddress.put("State", mTextFieldProvincia.getText());
                legalAddress.put("City", mTextFieldComune.getText());
                legalAddress.put("Street", mTextFieldIndirizzo.getText());
                legalAddress.put("ZipCode", mTextFieldCap.getText());
                ret.put("LegalAddress", legalAddress);
            }

            // Indirizzario Destinazione Merce
            ret.put("WorkCompanyName", mTextFieldClienteDest.getText());
            // Same rule as the legal address: the country is sent only as part of the object and
            // never triggers it on its own.
            if (CommonHelper.getInstance().hasValueInFields(mTextFieldProvinciaDest.getText(), mTextFieldComuneDest.getText(), mTextFieldIndirizzoDest.getText(), mTextFieldCapDest.getText())) {
                JSONObject workAddress = new JSONObject();
                workAddress.put("Country", mTextFieldNazioneDest.getCountryCode());
                workAddress.put("State", mTextFieldProvinciaDest.getText());
                workAddress.put("City", mTextFieldComuneDest.getText());
                workAddress.put("Street", mTextFieldIndirizzoDest.getText());
                workAddress.put("ZipCode", mTextFieldCapDest.getText());
                ret.put("WorkAddress", workAddress);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error creating buyer params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Implemented by the host, which gets new dates from onChangeDateEditText and the spinner's
     * currency code from each selection.
     */
    public interface DocumentHeadingListener {
        void onChangeDateIssue(Date date);

        void onChangeDateAccount(Date date);

        void onChangeCurrencyCode(String currencyIsoCode);
    }
}
