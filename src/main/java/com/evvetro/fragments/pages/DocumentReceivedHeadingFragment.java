/*
 * Edits the heading of a received document: protocol and document codes, currency, issue date, the
 * counterpart contact with its legal address, and five fiscal rates, then builds the request JSON
 * from them. Initial values travel through the fragment arguments, are unpacked into fields in
 * onCreate, and are written into the views once per view creation in onStart, guarded by
 * mFieldsFilled, which onCreateView resets. Picking a contact in any of the three autocomplete
 * fields replaces mDocumentContact and refills the whole contact block. Date and currency changes
 * are forwarded to an optional DocumentReceivedHeadingListener, and buildParameters and
 * getFiscalParameters read the views, so they need onCreateView to have run.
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
import com.evvetro.models.platform.MFDocumentContact;
import com.evvetro.models.platform.MFFiscalParameters;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.CountryEditText;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.DateEditText;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentReceivedHeadingFragment extends MFBasePageFragment implements DateEditText.DateEditTextListener {
    private static final String TAG = DocumentReceivedHeadingFragment.class.getName();

    public static final String ARG_CODE_PROTOCOL = "code_protocol";
    public static final String ARG_CODE = "code";
    public static final String ARG_CURRENCY = "currency";
    public static final String ARG_DATE_ISSUE = "date_issue";
    public static final String ARG_DOCUMENT_CONTACT = "document_contact";
    public static final String ARG_DOCUMENT_FISCAL_PARAMS = "document_fiscal_params";

    /**
     * Callback for the host, set with setListener, and skipped while none is set.
     * onChangeDateIssue fires only for the issue-date field; onChangeCurrencyCode fires on each
     * spinner selection.
     */
    public interface DocumentReceivedHeadingListener {
        void onChangeDateIssue(Date newDate);
        void onChangeCurrencyCode(String currencyCode);
    }

    private String mDocumentCodeProtocol;
    private String mDocumentCode;
    private MFCurrency mDocumentCurrency;
    private Date mDateIssue;
    private boolean mFieldsFilled;
    /**
     * Starts from the arguments and changes only when a suggestion is picked, so typing a name by
     * hand keeps the earlier contact and its ID.
     */
    private MFContact mDocumentContact;
    private MFFiscalParameters mDocumentFiscalParameters;

    private DocumentReceivedHeadingListener mListener;
    private ViewGroup mMainContainer;
    private EditText mTextFieldCodeProtocol;
    private EditText mTextFieldCode;
    private CurrencySpinner mSpinnerCurrency;
    private DateEditText mTextFieldIssue;
    private AutoCompleteLoading mTextFieldCliente;
    private ProgressBar mProgressCliente;
    private EditText mTextFieldIndirizzo;
    private EditText mTextFieldCap;
    private EditText mTextFieldComune;
    private EditText mTextFieldProvincia;
    private CountryEditText mTextFieldNazione;
    private AutoCompleteLoading mTextFieldPiva;
    private ProgressBar mProgressPiva;
    private AutoCompleteLoading mTextFieldCf;
    private ProgressBar mProgressCf;
    private EditText mTextFieldContPrev;
    private EditText mTextFieldCassPrev;
    private EditText mTextFieldRitAcc;
    private EditText mTextFieldRitPrev;
    private EditText mTextFieldPercImp;


    public static DocumentReceivedHeadingFragment newInstance(MFOperationType operation, String codeProtocol, String code, MFCurrency currency, Date dateIssue, MFDocumentContact documentContact, MFFiscalParameters fiscalParameters) {
        DocumentReceivedHeadingFragment fragment = new DocumentReceivedHeadingFragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", operation);
        args.putString(ARG_CODE_PROTOCOL, codeProtocol);
        args.putString(ARG_CODE, code);
        args.putSerializable(ARG_DATE_ISSUE, dateIssue);
        // Strings and the date go in as plain or serializable values, while the three model
        // objects are wrapped with Parceler; onCreate unwraps them under the same keys.
        args.putParcelable(ARG_CURRENCY, Parcels.wrap(currency));
        args.putParcelable(ARG_DOCUMENT_CONTACT, Parcels.wrap(documentContact));
        args.putParcelable(ARG_DOCUMENT_FISCAL_PARAMS, Parcels.wrap(fiscalParameters));

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without arguments every stored value stays null, and onStart skips those fills; a new
        // document still gets today's date.
        if (getArguments() != null) {
            mDocumentCode = getArguments().getString(ARG_CODE);
            mDocumentCodeProtocol = getArguments().getString(ARG_CODE_PROTOCOL);
            mDateIssue = (Date)getArguments().getSerializable(ARG_DATE_ISSUE);
            mDocumentCurrency = Parcels.unwrap(getArguments().getParcelable(ARG_CURRENCY));
            mDocumentContact = Parcels.unwrap(getArguments().getParcelable(ARG_DOCUMENT_CONTACT));
            mDocumentFiscalParameters = Parcels.unwrap(getArguments().getParcelable(ARG_DOCUMENT_FISCAL_PARAMS));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_received_heading, container, false);
        // Reset for each inflated hierarchy so onStart fills the new, empty views once.
        mFieldsFilled = false;

        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mTextFieldCodeProtocol = (EditText) view.findViewById(R.id.editTextCodeProtocol);
        mTextFieldCode = (EditText) view.findViewById(R.id.editTextCode);
        mSpinnerCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        // Reports the spinner's current code rather than the item at position, and does nothing
        // while no host listener is set.
        mSpinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (mListener != null) {
                    mListener.onChangeCurrencyCode(mSpinnerCurrency.getCurrencyCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mTextFieldIssue = (DateEditText) view.findViewById(R.id.editTextIssue);
        // Routes the date field's change callbacks to onChangeDateEditText.
        mTextFieldIssue.setListener(this);

        mProgressCliente = (ProgressBar) view.findViewById(R.id.progressBarCliente);
        mTextFieldCliente = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmNome);
        // Each of the three suggestion fields gets its own adapter, keyed "contacts",
        // "contacts_vat" or "contacts_fiscalcode", and its own progress bar through
        // setLoadingIndicator.
        mTextFieldCliente.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts"));
        mTextFieldCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel selected = (MFBaseModel) parent.getItemAtPosition(position);
                // Only MFContact items are handled; other models are ignored. The pick becomes
                // mDocumentContact and refills name, VAT number, fiscal code and address, so all
                // three search fields show the same contact. The cast requires a MainActivity
                // host.
                if (selected instanceof MFContact) {
                    MFContact contact = (MFContact) selected;
                    mDocumentContact = contact;
                    fillLegalAddress(contact);
                    // close keyboard
                    ((MainActivity)getActivity()).hideKeyboard();
                }
            }
        });
        mTextFieldCliente.setLoadingIndicator(mProgressCliente);

        mTextFieldIndirizzo = (EditText) view.findViewById(R.id.editTextIndAmmAddress);
        mTextFieldCap = (EditText) view.findViewById(R.id.editTextIndAmmCap);
        mTextFieldComune = (EditText) view.findViewById(R.id.editTextIndAmmMun);
        mTextFieldProvincia = (EditText) view.findViewById(R.id.editTextIndAmmProv);
        // Filled from a country code, which buildSeller reads back through getCountryCode instead
        // of the shown text.
        mTextFieldNazione = (CountryEditText) view.findViewById(R.id.editTextIndAmmCou);

        mProgressPiva = (ProgressBar) view.findViewById(R.id.progressBarPiva);
        mTextFieldPiva = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmPiva);
        mTextFieldPiva.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_vat"));
        mTextFieldPiva.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel selected = (MFBaseModel) parent.getItemAtPosition(position);
                // Same handling as the company-name field, for results searched by VAT number.
                if (selected instanceof MFContact) {
                    MFContact contact = (MFContact) selected;
                    mDocumentContact = contact;
                    fillLegalAddress(contact);
                    // close keyboard
                    ((MainActivity)getActivity()).hideKeyboard();
                }
            }
        });
        mTextFieldPiva.setLoadingIndicator(mProgressPiva);

        mProgressCf = (ProgressBar) view.findViewById(R.id.progressBarCf);
        mTextFieldCf = (AutoCompleteLoading) view.findViewById(R.id.editTextIndAmmCf);
        mTextFieldCf.setAdapter(new AutocompleteModelAdapter(getActivity(), "contacts_fiscalcode"));
        mTextFieldCf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel selected = (MFBaseModel) parent.getItemAtPosition(position);
                // Same handling again, for results searched by fiscal code.
                if (selected instanceof MFContact) {
                    MFContact contact = (MFContact) selected;
                    mDocumentContact = contact;
                    fillLegalAddress(contact);
                    // close keyboard
                    ((MainActivity)getActivity()).hideKeyboard();
                }
            }
        });
        mTextFieldCf.setLoadingIndicator(mProgressCf);

        // The five rate fields are filled in onStart from the fiscal parameters in the arguments
        // and read by both buildFiscalParameters and getFiscalParameters.
        mTextFieldContPrev = (EditText) view.findViewById(R.id.editTextContPrev);
        mTextFieldCassPrev = (EditText) view.findViewById(R.id.editTextCassaPrev);
        mTextFieldRitAcc = (EditText) view.findViewById(R.id.editTextRitAcc);
        mTextFieldRitPrev = (EditText) view.findViewById(R.id.editTextRitPrev);
        mTextFieldPercImp = (EditText) view.findViewById(R.id.editTextPercImp);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // enableDisable runs here, before onStart writes the stored values into the views.
        enableDisable();
    }


    /**
     * Fills the fields from their stored values on the first start after each view creation only,
     * so later starts keep typed edits to the code, protocol or fiscal rates.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mFieldsFilled) {
            return;
        }
        mFieldsFilled = true;

        // Each stored value is written only when non-null; otherwise the view keeps what it was
        // inflated with.
        if (mDocumentCode != null) {
            mTextFieldCode.setText(mDocumentCode);
        }

        if (mDocumentCodeProtocol != null) {
            mTextFieldCodeProtocol.setText(mDocumentCodeProtocol);
        }

        if (mDocumentCurrency != null) {
            mSpinnerCurrency.setCurrencyCode(mDocumentCurrency.getCode());
        }

        // The date is set both as a Date, which buildParameters sends, and as text in the default
        // locale's date format, which validateValues checks.
        if (mDateIssue != null) {
            mTextFieldIssue.setDate(mDateIssue);
            mTextFieldIssue.setText(DateFormat.getDateInstance().format(mDateIssue));
        }

        if (mDocumentContact != null) {
            fillLegalAddress(mDocumentContact);
        }

        // Set default date if we are creating a new document
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date date = new Date();
            mTextFieldIssue.setDate(date);
            mTextFieldIssue.setText(DateFormat.getDateInstance().format(date));

            // Tells the host about the default date through the same path as a user change; a date
            // taken from the arguments for other operations is set without this call.
            onChangeDateEditText(mTextFieldIssue, date);
        }

        if (mDocumentFiscalParameters != null) {
            // Rates are shown through String.valueOf; for a double rate of 4 the field reads
            // "4.0", which getFiscalParameters parses back.
            mTextFieldContPrev.setText((String.valueOf(mDocumentFiscalParameters.getSocialSecurityRate())));
            mTextFieldCassPrev.setText((String.valueOf(mDocumentFiscalParameters.getSocialInsuranceFundRate())));
            mTextFieldRitAcc.setText((String.valueOf(mDocumentFiscalParameters.getWithholdingTaxRate())));
            mTextFieldRitPrev.setText((String.valueOf(mDocumentFiscalParameters.getSocialInsuranceWithholdingRate())));
            mTextFieldPercImp.setText((String.valueOf(mDocumentFiscalParameters.getWithholdingTaxMaxTaxableAmountRate())));
        }
    }


    /**
     * Overwrites name, VAT number and fiscal code from the contact; the five address fields change
     * only when the contact has a legal address, otherwise earlier address text stays. Needs a
     * non-null contact and the views from onCreateView.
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


    @Override
    public boolean validateValues() {
        // Issue-date text, company name and protocol code must be non-empty, and the document code
        // field is not checked. The last condition passes the rate fields to
        // CommonHelper.hasValueInFields; any failed check returns false.
        if (TextUtils.isEmpty(mTextFieldIssue.getText())) return false;

        if (TextUtils.isEmpty(mTextFieldCliente.getText())) return false;

        if (TextUtils.isEmpty(mTextFieldCodeProtocol.getText())) return false;

        if (!CommonHelper.getInstance().hasValueInFields(mTextFieldRitPrev.getText(), mTextFieldCassPrev.getText(),
                mTextFieldContPrev.getText(), mTextFieldRitAcc.getText(), mTextFieldRitPrev.getText()))
            return false;

        return true;
    }


    /**
     * Does nothing before onCreateView. It also leaves mDocumentCode unchanged.
     */
    public void setDocumentCode(String code) {
        if (mTextFieldCode != null) {
            mTextFieldCode.setText(code);
        }
    }


    /**
     * Can be set or replaced at any time, because callbacks read mListener when they fire; null
     * turns them off.
     */
    public void setListener(DocumentReceivedHeadingListener listener) {
        mListener = listener;
    }


    @Override
    public void onChangeDateEditText(DateEditText editText, Date date) {
        if (mListener != null) {
            // Compares by identity so only the issue-date field reaches onChangeDateIssue.
            if (editText == mTextFieldIssue) {
                mListener.onChangeDateIssue(date);
            }
        }
    }


    /**
     * Reads the spinner, so it needs the view and reflects the current selection rather than the
     * currency from the arguments.
     */
    public String getCurrencyCode() {
        return mSpinnerCurrency.getCurrencyCode();
    }


    @Override
    public JSONObject buildParameters() {
        JSONObject jsonParams = new JSONObject();
        try {
            // The code field is sent as Code and the protocol field as DocumentCode.
            jsonParams.put("Code", mTextFieldCode.getText());
            jsonParams.put("DocumentCode", mTextFieldCodeProtocol.getText());
            jsonParams.put("Currency", mSpinnerCurrency.getCurrencyCode());
            // IssueDate comes from the Date the field holds, formatted by CommonHelper as an ISO
            // 8601 date, not from the visible text.
            jsonParams.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(mTextFieldIssue.getDate()));
            jsonParams.put("FiscalParameters", buildFiscalParameters());
            // Seller is the counterpart contact from this form; Buyer is the user's company data
            // from UserHelper.
            jsonParams.put("Seller", buildSeller());
            jsonParams.put("Buyer", buildBuyer());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating document heading params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return jsonParams;
    }


    private JSONObject buildFiscalParameters() {
        JSONObject jsonBuyer = new JSONObject();
        try {
            // Rates go out as raw, unparsed field text, so an empty field is sent as an empty
            // string; getFiscalParameters is the parsed counterpart.
            jsonBuyer.put("SocialInsuranceFundRate", mTextFieldCassPrev.getText().toString());
            jsonBuyer.put("SocialInsuranceWithholdingRate", mTextFieldRitPrev.getText().toString());
            jsonBuyer.put("SocialSecurityRate", mTextFieldContPrev.getText().toString());
            // In org.json, putting a null value removes the key, so VatRateForExpenses does not
            // appear in the result.
            jsonBuyer.put("VatRateForExpenses", null);
            jsonBuyer.put("WithholdingTaxMaxTaxableAmountRate", mTextFieldPercImp.getText().toString());
            jsonBuyer.put("WithholdingTaxRate", mTextFieldRitAcc.getText().toString());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating fiscal params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return jsonBuyer;
    }


    private JSONObject buildBuyer() {
        // Returns what UserHelper holds for the user's company; nothing from this form is added.
        return UserHelper.getInstance().getRawCompanyData();
    }


    private JSONObject buildSeller() {
        JSONObject jsonSeller = new JSONObject();
        try {
            // ID and contact type are added only when a contact came from the arguments or a pick;
            // the other fields come from the visible text, which may have been edited after the
            // pick.
            if (mDocumentContact != null) {
                jsonSeller.put("ReferencedContactID", mDocumentContact.getId());
                jsonSeller.put("ContactType", mDocumentContact.getType());
            }

            jsonSeller.put("CompanyName", mTextFieldCliente.getText());
            jsonSeller.put("VatNumber", mTextFieldPiva.getText());
            jsonSeller.put("FiscalCode", mTextFieldCf.getText());
            jsonSeller.put("CompanyName", mTextFieldCliente.getText());
            // LegalAddress is added only when CommonHelper.hasValueInFields accepts the five
            // address fields; Country holds the code from CountryEditText.
            if (CommonHelper.getInstance().hasValueInFields(mTextFieldNazione.getText(), mTextFieldProvincia.getText(),
                    mTextFieldComune.getText(), mTextFieldIndirizzo.getText(), mTextFieldCap.getText())) {
                JSONObject jsonAddress = new JSONObject();
                jsonAddress.put("Country", mTextFieldNazione.getCountryCode());
                jsonAddress.put("State", mTextFieldProvincia.getText());
                jsonAddress.put("City", mTextFieldComune.getText());
                jsonAddress.put("Street", mTextFieldIndirizzo.getText());
                jsonAddress.put("ZipCode", mTextFieldCap.getText());
                jsonSeller.put("LegalAddress", jsonAddress);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error creating buyer params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return jsonSeller;
    }


    /**
     * Parses each rate with Double.parseDouble and uses 0.0 for an empty field, so "4.5" gives 4.5
     * and "" gives 0.0. A value such as "4,5" throws NumberFormatException, which is logged; rates
     * after the failing one stay as the new MFFiscalParameters set them, and the object is still
     * returned.
     */
    public MFFiscalParameters getFiscalParameters() {
        MFFiscalParameters fiscalParameters = new MFFiscalParameters();

        try {
            if (!TextUtils.isEmpty(mTextFieldContPrev.getText()))
                fiscalParameters.setSocialSecurityRate(Double.parseDouble(mTextFieldContPrev.getText().toString()));
            else fiscalParameters.setSocialSecurityRate(0.0);

            if (!TextUtils.isEmpty(mTextFieldCassPrev.getText()))
                fiscalParameters.setSocialInsuranceFundRate(Double.parseDouble(mTextFieldCassPrev.getText().toString()));
            else fiscalParameters.setSocialInsuranceFundRate(0.0);

            if (!TextUtils.isEmpty(mTextFieldRitAcc.getText()))
                fiscalParameters.setWithholdingTaxRate(Double.parseDouble(mTextFieldRitAcc.getText().toString()));
            else fiscalParameters.setWithholdingTaxRate(0.0);

            if (!TextUtils.isEmpty(mTextFieldRitPrev.getText()))
                fiscalParameters.setSocialInsuranceWithholdingRate(Double.parseDouble(mTextFieldRitPrev.getText().toString()));
            else fiscalParameters.setSocialInsuranceWithholdingRate(0.0);

            if (!TextUtils.isEmpty(mTextFieldPercImp.getText()))
                fiscalParameters.setWithholdingTaxMaxTaxableAmountRate(Double.parseDouble(mTextFieldPercImp.getText().toString()));
            else fiscalParameters.setWithholdingTaxMaxTaxableAmountRate(0.0);
        }
        catch (NumberFormatException exception) {
            Log.e(TAG, "Error in fiscal parameter values: " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        return fiscalParameters;
    }


}
