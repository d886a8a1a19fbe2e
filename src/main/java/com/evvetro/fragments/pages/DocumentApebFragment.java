/*
 * Shows and collects the payment, currency-exchange and bank details of a document page, along
 * with a box of its totals. newInstance packs the totals, payment data, exchange currency, rate
 * and bank into the fragment arguments, and onCreate unwraps them into fields. onCreateView binds
 * the widgets, onViewCreated builds the totals box, and onStart copies the stored models into the
 * widgets and attaches most listeners. Edits to the exchange rate are parsed with the locale
 * number format and turn the amount to pay into a converted amount. Due-date and fiscal-regime
 * changes go to the listener given to setListener, and buildParameters turns the current field
 * values into JSON.
 */
package com.evvetro.fragments.pages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.adapters.AutocompleteModelAdapter;
import com.evvetro.adapters.AutocompleteStringAdapter;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFBank;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.CountryEditText;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.DateEditText;
import com.evvetro.widgets.FiscalRegimeSpinner;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentApebFragment extends MFBasePageFragment implements DateEditText.DateEditTextListener {

    /**
     * Argument keys written by newInstance and read back in onCreate. The operation type is stored
     * under the literal key "operation", which this class does not read back.
     */
    public static final String ARG_TOTALS = "totals";
    public static final String ARG_PAYMENT = "payment";
    public static final String ARG_EXCHANGE_CURRENCY = "exchange_currency";
    public static final String ARG_EXCHANGE_RATE = "exchange_rate";
    public static final String ARG_BANK = "bank";

    /**
     * Log tag, used only when building the JSON parameters fails.
     */
    private static final String TAG = DocumentApebFragment.class.getName();

    /**
     * Returned by getMainContainer for the base page class; it stays null until onCreateView has
     * run.
     */
    private ViewGroup mMainContainer;
    /* pagamenti */
    private FiscalRegimeSpinner mSpinnerRegime;
    private EditText mTextFieldPaymentRef;
    private AutoCompleteTextView mTextFieldPaymentMode;
    private DateEditText mTextFieldPaymentExp;
    private Switch mSwitchPaid;
    /* cambio valuta */
    private CurrencySpinner mTextFieldExchangeCurrency;
    private EditText mTextFieldExchangeRate;
    private TextView mTextFieldExchangeAmount;

    /* banca */
    private AutoCompleteLoading mTextFieldNomeBanca;
    private AutoCompleteLoading mTextFieldAgenziaBanca;
    private EditText mTextFieldIndirizzoBanca;
    private EditText mTextFieldCapBanca;
    private EditText mTextFieldComuneBanca;
    private EditText mTextFieldProvinciaBanca;
    private CountryEditText mTextFieldNazioneBanca;
    private EditText mTextFieldIbanBanca;
    private EditText mTextFieldSwiftBanca;

    /* dati */
    private MFTotals mTotals;
    /**
     * Models unwrapped from the arguments in onCreate. A field stays null, and the rate stays 0,
     * when no arguments were set.
     */
    private MFPaymentsData mPaymentsData;
    private MFCurrency mExchangeCurrency;
    /**
     * Starts as the argument rate. Each successful parse in the rate and currency listeners
     * overwrites it, so it holds the last parsed rate.
     */
    private double mExchangeRate;
    private MFBank mBank;

    /* listener evento */
    private DocumentApebListener mListener;

    /* barre di avanzamento */
    private ProgressBar mProgressBankName;
    private ProgressBar mProgressBankAgency;

    /**
     * Created in onAttach on the activity's main looper. It only runs the delayed keyboard hide
     * after a bank pick, and onDetach clears it.
     */
    private Handler mainHandler;

    /**
     * Holds the two columns of total rows; buildTotalBox clears and refills it.
     */
    private LinearLayout mAmountRowsContainer;

    /**
     * Each model is wrapped with Parceler so it can go into the Bundle, while the rate is stored
     * as a plain double. The operation type is stored as a Serializable.
     */
    public static DocumentApebFragment newInstance(MFOperationType operationType, MFTotals mTotals, MFPaymentsData payment, MFCurrency exchangeCurrency, double exchangeRate, MFBank bank) {
        DocumentApebFragment fragment = new DocumentApebFragment();
        Bundle args = new Bundle();

        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_TOTALS, Parcels.wrap(mTotals));
        args.putParcelable(ARG_PAYMENT, Parcels.wrap(payment));
        args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(exchangeCurrency));
        args.putParcelable(ARG_BANK, Parcels.wrap(bank));
        args.putDouble(ARG_EXCHANGE_RATE, exchangeRate);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; all state comes back
     * through the arguments.
     */
    public DocumentApebFragment() {}

    /**
     * Listener contenitore
     *
     */
    public interface DocumentApebListener {
        /**
         * Called from onChangeDateEditText, and only for events raised by the due-date field.
         */
        void onChangeDateExpire(Date dateExpire);
        /**
         * Called when the regime spinner selects a position, with the matching entry from the
         * current user's regime list.
         */
        void onChangeFiscalRegime(MFFiscalRegime fiscalRegime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every model field stays null, and later steps skip their null-guarded
        // sections.
        Bundle args = getArguments();
        if (args != null) {
            mTotals = Parcels.unwrap(args.getParcelable(ARG_TOTALS));
            mPaymentsData = Parcels.unwrap(args.getParcelable(ARG_PAYMENT));
            mExchangeCurrency = Parcels.unwrap(args.getParcelable(ARG_EXCHANGE_CURRENCY));
            mExchangeRate = args.getDouble(ARG_EXCHANGE_RATE);
            mBank = Parcels.unwrap(args.getParcelable(ARG_BANK));
        }
    }

    @Override
    public ViewGroup getMainContainer(){
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View vCurrent = inflater.inflate(R.layout.fragment_document_apeb, container, false);

        /* main container */
        mMainContainer = (ViewGroup) vCurrent.findViewById(R.id.mainContainer);
        /* container totali */
        mAmountRowsContainer = (LinearLayout) vCurrent.findViewById(R.id.amountRowsContainer);
        /* sezione pagamenti */
        mSwitchPaid = (Switch) vCurrent.findViewById(R.id.switchPaid);
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));
        /* sezione PA */
        mSpinnerRegime = (FiscalRegimeSpinner) vCurrent.findViewById(R.id.spinnerFiscalRegime);

        mTextFieldPaymentRef = (EditText) vCurrent.findViewById(R.id.editTextPaymentRef);
        mTextFieldPaymentMode = (AutoCompleteTextView) vCurrent.findViewById(R.id.editTextPaymentMode);

        mTextFieldPaymentExp = (DateEditText) vCurrent.findViewById(R.id.editTextPaymentExp);
        // Registering this fragment routes date changes from the widget into onChangeDateEditText.
        mTextFieldPaymentExp.setListener(this);

        mTextFieldExchangeCurrency = (CurrencySpinner) vCurrent.findViewById(R.id.spinnerExchangeCurrency);
        // Reselecting the currency recomputes the converted amount so it is formatted with the new
        // currency code. The rate field is looked up further down, so the callback depends on it
        // being bound before selection events arrive.
        mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // An empty rate leaves the previous converted text in place.
                    if (TextUtils.isEmpty(mTextFieldExchangeRate.getText())) return ;
                    // Parsing uses the default-locale number format, matching how onStart writes
                    // the rate. For example, "1,25" in a comma locale parses to 1.25.
                    Number num = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                    mExchangeRate = num.doubleValue();
                    if (mTotals == null) return;
                    // Worked example: an amount to pay of 100 at a rate of 1.25 gives 125.0. The
                    // product is computed in double and then narrowed to float for formatPrice.
                    float convertedAmount = (float)(mTotals.getAmountToPay() * mExchangeRate);
                    String convertedText = CommonHelper.getInstance().formatPrice(convertedAmount, mTextFieldExchangeCurrency.getCurrencyCode());
                    mTextFieldExchangeAmount.setText(convertedText);
                } catch(ParseException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        mTextFieldExchangeRate = (EditText) vCurrent.findViewById(R.id.editTextExchangeRate);
        mTextFieldExchangeAmount = (TextView) vCurrent.findViewById(R.id.editTextExchangeAmount);

        /* banca */
        mProgressBankName = (ProgressBar) vCurrent.findViewById(R.id.progressBarBankName);
        mTextFieldNomeBanca = (AutoCompleteLoading) vCurrent.findViewById(R.id.editTextBankName);
        mProgressBankAgency = (ProgressBar) vCurrent.findViewById(R.id.progressBarBankAgency);
        mTextFieldAgenziaBanca = (AutoCompleteLoading) vCurrent.findViewById(R.id.editTextBankAgency);
        mTextFieldIndirizzoBanca = (EditText) vCurrent.findViewById(R.id.editTextBankAddress);
        mTextFieldCapBanca = (EditText) vCurrent.findViewById(R.id.editTextBankCap);
        mTextFieldComuneBanca = (EditText) vCurrent.findViewById(R.id.editTextBankMun);
        mTextFieldProvinciaBanca = (EditText) vCurrent.findViewById(R.id.editTextBankProv);
        mTextFieldNazioneBanca = (CountryEditText) vCurrent.findViewById(R.id.editTextBankCou);
        mTextFieldIbanBanca = (EditText) vCurrent.findViewById(R.id.editTextBankIban);
        mTextFieldSwiftBanca = (EditText) vCurrent.findViewById(R.id.editTextBankSwift);

        return vCurrent;
    }

    /**
     * Name, agency, IBAN and SWIFT are always written. The address fields are written only when
     * the bank has an address, so with a null address the earlier address text stays. The country
     * goes through setCountryCodeAndFill, which takes the code rather than display text.
     */
    private void fillBank(MFBank bank) {
        mTextFieldNomeBanca.setText(bank.getName());
        mTextFieldAgenziaBanca.setText(bank.getAgency());
        mTextFieldIbanBanca.setText(bank.getIban());
        mTextFieldSwiftBanca.setText(bank.getSwift());
        if (bank.getAddress() != null) {
            mTextFieldIndirizzoBanca.setText(bank.getAddress().getStreet());
            mTextFieldCapBanca.setText(bank.getAddress().getZipCode());
            mTextFieldComuneBanca.setText(bank.getAddress().getCity());
            mTextFieldProvinciaBanca.setText(bank.getAddress().getState());
            mTextFieldNazioneBanca.setCountryCodeAndFill(bank.getAddress().getCountry());
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The totals box needs both the container from onCreateView and the totals from the
        // arguments; otherwise the area stays empty until buildTotalBox is called.
        if (mAmountRowsContainer != null && mTotals != null) {
            buildTotalBox(mTotals);
        }
        enableDisable();
    }

    /**
     * Runs on every start, so the fields are refilled from the stored models and every listener
     * below is attached again each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mBank != null) {
            fillBank(mBank);
        }

        if (mPaymentsData != null) {
            mSwitchPaid.setChecked(mPaymentsData.getPaid());
            mTextFieldPaymentRef.setText(mPaymentsData.getPostalInvoiceCode());
            mTextFieldPaymentMode.setText(mPaymentsData.getTerms());
            if (mPaymentsData.getDueDate() != null) {
                // DateFormat.getInstance() formats with the default locale's short date and time
                // style.
                mTextFieldPaymentExp.setText(DateFormat.getInstance().format(mPaymentsData.getDueDate()));
            }
        }

        // Both values are required because the converted amount is the amount to pay multiplied by
        // the rate.
        if (mExchangeCurrency != null && mTotals != null) {
            mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
            // The rate is written with the locale's decimal separator, which the listeners parse
            // with.
            mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            // Same conversion as in the listeners. For example, an amount of 200 at rate 0.5 shows
            // 100 in the selected currency.
            float convertedAmount = (float)(mTotals.getAmountToPay() * mExchangeRate);
            String convertedText = CommonHelper.getInstance().formatPrice(convertedAmount, mTextFieldExchangeCurrency.getCurrencyCode());
            if (mTotals != null) {
                mTextFieldExchangeAmount.setText(convertedText);
            }
        }

        if (mTextFieldExchangeRate != null) {
            // Recomputes the conversion when the user confirms the rate from the keyboard.
            mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Accepts a hardware Enter key event, or the IME Done and Next actions. Every
                    // other action falls through untouched.
                    if ( (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT ) {
                        try {
                            Number num = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = num.doubleValue();
                            // Returning false on this path, and at the end, leaves the event
                            // unconsumed, so the keyboard's default action, such as moving to the
                            // next field, still happens.
                            if (mTotals == null) return false;
                            float convertedAmount = (float)(mTotals.getAmountToPay() * mExchangeRate);
                            String convertedText = CommonHelper.getInstance().formatPrice(convertedAmount, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(convertedText);
                        } catch(ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Also recomputes when the rate field loses focus, covering the case where the user
            // leaves the field without pressing a confirm key.
            mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    try {
                        // b is true when focus is gained; only losing focus with a non-empty rate
                        // goes on to parse.
                        if (b || TextUtils.isEmpty(mTextFieldExchangeRate.getText())) return ;
                        Number num = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                        mExchangeRate = num.doubleValue();
                        if (mTotals == null) return;
                        float convertedAmount = (float)(mTotals.getAmountToPay() * mExchangeRate);
                        String convertedText = CommonHelper.getInstance().formatPrice(convertedAmount, mTextFieldExchangeCurrency.getCurrencyCode());
                        mTextFieldExchangeAmount.setText(convertedText);
                    } catch(ParseException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (mSpinnerRegime != null) {
            // The spinner position is used directly as an index into the current user's fiscal
            // regime list, so the spinner items must stay in the same order as that list.
            mSpinnerRegime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (mListener != null) {
                        MFFiscalRegime r = UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().get(i);
                        if (r != null && mListener != null) {
                            mListener.onChangeFiscalRegime(r);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }

        // Suggestions come from the adapter under the "payment_terms" key. Clicking one writes the
        // chosen string into the field.
        mTextFieldPaymentMode.setAdapter(new AutocompleteStringAdapter(getActivity(), "payment_terms"));
        mTextFieldPaymentMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = (String) parent.getItemAtPosition(position);
                mTextFieldPaymentMode.setText(s);
            }
        });

        // Agency suggestions are bank models. Picking one fills every bank field through fillBank,
        // not only the agency.
        mTextFieldAgenziaBanca.setAdapter(new AutocompleteModelAdapter(getActivity(), "banks_agencies"));
        mTextFieldAgenziaBanca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel s = (MFBaseModel) parent.getItemAtPosition(position);
                if (s instanceof MFBank) {
                    MFBank bank = (MFBank) s;
                    fillBank(bank);
                    // The 250 ms delay runs the keyboard hide after the selection settles. The
                    // cast requires the host activity to be a MainActivity.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)getActivity()).hideKeyboard();
                        }
                    }, 250L);
                }
            }
        });
        // The progress bar is handed to the widget as its loading indicator.
        mTextFieldAgenziaBanca.setLoadingIndicator(mProgressBankAgency);

        // Bank name lookups follow the same flow as agencies, using the "banks" source and their
        // own progress bar.
        mTextFieldNomeBanca.setAdapter(new AutocompleteModelAdapter(getActivity(), "banks"));
        mTextFieldNomeBanca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel s = (MFBaseModel) parent.getItemAtPosition(position);
                if (s instanceof MFBank) {
                    MFBank bank = (MFBank) s;
                    fillBank(bank);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)getActivity()).hideKeyboard();
                        }
                    }, 250L);
                }
            }
        });
        mTextFieldNomeBanca.setLoadingIndicator(mProgressBankName);
    }

    /**
     * Both checks are needed: there may be no listener yet, and only the due-date field is
     * forwarded.
     */
    @Override
    public void onChangeDateEditText(DateEditText vCurrent, Date date) {
        if (mListener != null) {
            if (vCurrent == mTextFieldPaymentExp) {
                mListener.onChangeDateExpire(date);
            }
        }
    }

    public void setListener(DocumentApebListener listener) {
        mListener = listener;
    }

    /**
     * Performs no checks, so this page never blocks saving.
     */
    @Override
    public boolean validateValues() {
        return true;
    }

    /**
     * Returns -1 when the spinner has not been bound, which happens before onCreateView.
     */
    public int getFiscalRegime() {
        return mSpinnerRegime != null ? mSpinnerRegime.getFiscalRegimeCode() : -1;
    }

    /**
     * Builds the request body from the widgets, not from the stored models. The exchange keys are
     * added only when the rate field has text.
     */
    @Override
    public JSONObject buildParameters() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
                json.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                // The raw field text is stored as typed, in the locale's format, rather than the
                // parsed mExchangeRate.
                json.put("ExchangeRate", mTextFieldExchangeRate.getText());
            }
            json.put("FiscalAccountRegimeID", mSpinnerRegime.getFiscalRegimeCode());
            JSONObject paymentsdata = new JSONObject();
            paymentsdata.put("Terms", mTextFieldPaymentMode.getText());
            // DueDate is omitted when the date widget has no date, and is put as a Date object
            // otherwise.
            if (mTextFieldPaymentExp.getDate() != null) {
                paymentsdata.put("DueDate", mTextFieldPaymentExp.getDate());
            }
            paymentsdata.put("Paid", mSwitchPaid.isChecked());
            paymentsdata.put("PostaInvoiceCode", mTextFieldPaymentRef.getText());
            json.put("PaymentsData", paymentsdata);
        }
        catch(JSONException ex) {
            Log.e(TAG, "Error creating apeb params: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Stores the totals, then rebuilds two equal-weight vertical columns with a 10-pixel gap
     * between them. Entries are added in a fixed order, alternating columns, starting on the left.
     * exchangeSection being true means the next entry goes in the left column. Example: with only
     * VAT and taxable present, VAT goes left, taxable goes right, and the amount to pay is then
     * appended on the right.
     */
    public void buildTotalBox(MFTotals t) {
        setTotals(t);
        if (mAmountRowsContainer != null) {
            mAmountRowsContainer.removeAllViews();
            // Without an activity no views can be created, so the container is left empty; the
            // totals are still stored.
            if (getActivity() == null) return;
            LinearLayout container1 = new LinearLayout(getActivity());
            container1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.setMargins(0, 0, 10, 0);
            container1.setLayoutParams(params);
            mAmountRowsContainer.addView(container1);
            LinearLayout container2 = new LinearLayout(getActivity());
            container2.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.weight = 1;
            params2.setMargins(10, 0, 0, 0);
            container2.setLayoutParams(params2);
            mAmountRowsContainer.addView(container2);
            if ( t.getEntries() != null ) {
                boolean exchangeSection = true;
                MFTotals.Entries entries = t.getEntries();
                if (entries.getExpenses() != null) {
                    // Expenses always go on the left when present, and the next entry then goes to
                    // the right.
                    container1.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                    exchangeSection = false;
                }
                if (entries.getNonTaxable() != null) {
                    if (exchangeSection) {
                        container1.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    }
                    else {
                        container2.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    }
                    exchangeSection = !exchangeSection;
                }
                if (entries.getSocialInsuranceFund() != null) {
                    if (exchangeSection) {
                        container1.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    }
                    else {
                        container2.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    }
                    exchangeSection = !exchangeSection;
                }
                if (entries.getVat() != null) {
                    if (exchangeSection) {
                        container1.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    }
                    else {
                        container2.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    }
                    exchangeSection = !exchangeSection;
                }
                if (entries.getWithholding() != null) {
                    if (exchangeSection) {
                        container1.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    }
                    else {
                        container2.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    }
                    exchangeSection = !exchangeSection;
                }
                if (entries.getTaxable() != null) {
                    if (exchangeSection) {
                        container1.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    }
                    else {
                        container2.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    }
                }
            }
            // The amount-to-pay row is always appended last on the right, even when the totals
            // have no entries.
            container2.addView(buildTotalBoxItem(getString(R.string.lbl_amount), t.getAmountToPay()));
        }
    }


    /**
     * Builds one row with weightSum 2, giving the label and the right-aligned value one weight
     * each. Both views share the same layout params object, with 5-pixel margins.
     */
    public LinearLayout buildTotalBoxItem(String label, float value) {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setWeightSum(2);
        container.setLayoutParams(p);
        TextView textLabel = new TextView(getActivity());
        textLabel.setText(label);
        textLabel.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_Style);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.weight = 1;
        param1.setMargins(5, 5, 5, 5);
        textLabel.setLayoutParams(param1);
        TextView textValue = new TextView(getActivity());
        textValue.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_StyleBlack);
        // The value is shown as plain String.valueOf, without currency formatting. For example,
        // 125.5f is shown as "125.5".
        textValue.setText(String.valueOf(value));
        textValue.setGravity(Gravity.RIGHT);
        textValue.setLayoutParams(param1);
        container.addView(textLabel);
        container.addView(textValue);
        return container;
    }

    /**
     * Only stores the totals. The box and the converted amount refresh only when buildTotalBox or
     * a rate or currency event runs.
     */
    public void setTotals(MFTotals t) {
        mTotals = t;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Handler used for the delayed keyboard hide; it is tied to the attached activity's main
        // looper.
        mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onDetach() {
        // A null token removes every pending callback, so the delayed keyboard hide cannot run
        // after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

}
