/*
 * Fragment page that shows a document's totals, payment details, fiscal regime and an
 * exchange-rate conversion, and turns what the user enters into a JSON parameter object.
 * newInstance packs the inputs into arguments, and onCreate unwraps them into fields. onCreateView
 * binds the widgets, and onViewCreated builds the totals box and arms a one-shot fill that onStart
 * consumes, where it also wires the rate and regime listeners. The converted amount is always the
 * amount to pay times the rate, shown in the selected currency. Due-date and regime changes go out
 * through DocumentApeListener, and buildParameters reads the widgets directly.
 */
package com.evvetro.fragments.pages;

import android.os.Bundle;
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
import android.widget.Switch;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.adapters.AutocompleteStringAdapter;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFTotals;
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

/**
 * Implements DateEditTextListener so the due-date field can report picked dates back through
 * onChangeDateEditText.
 */
public class DocumentApeFragment extends MFBasePageFragment implements DateEditText.DateEditTextListener {
    private final static String                 TAG                = DocumentApeFragment.class.getCanonicalName();
    /**
     * Argument keys shared by newInstance and onCreate; the operation type is stored under the
     * literal key "operation", which has no constant here.
     */
    public  final static String                 ARG_TOTALS         = "totals";
    public  final static String                 ARG_PAYMENT        = "payment";
    public  final static String                 ARG_EXCHANGE_CURRENCY        = "exchange_currency";
    public  final static String                 ARG_EXCHANGE_RATE        = "exchange_rate";

    private FiscalRegimeSpinner mSpinnerRegime;
    private DateEditText        mTextFieldPaymentExp;
    private CurrencySpinner     mTextFieldExchangeCurrency;
    private TextView       mTextFieldExchangeAmount;
    private AutoCompleteTextView mTextFieldPaymentMode;
    private EditText            mTextFieldPaymentRef;
    private EditText            mTextFieldExchangeRate;
    private Switch              mSwitchPaid;
    private LinearLayout        mAmountRowsContainer;
    private DocumentApeListener mListener;
    private MFTotals            mTotals;
    private MFPaymentsData      mPaymentsData;
    private MFCurrency          mExchangeCurrency;
    /**
     * Multiplier applied to the amount to pay; Bundle.getDouble yields 0.0 when the argument is
     * absent, and the rate field's listeners overwrite it with each successful parse.
     */
    private double              mExchangeRate;
    /**
     * One-shot flag: set in onViewCreated and cleared by the first onStart that fills widgets, so
     * a later onStart on the same view (e.g. back from background) does not overwrite the user's
     * edits, while a recreated view is filled again.
     */
    private boolean             mFillPaymentsData;

    /**
     * Handed to the base class through getMainContainer; null until onCreateView has run.
     */
    private ViewGroup           mMainContainer;

    /**
     * Model objects are wrapped with Parceler to fit in the Bundle, and the rate is stored as a
     * primitive double; the fragment must then be given a listener with setListener to receive
     * callbacks.
     */
    public static DocumentApeFragment newInstance(MFOperationType operationType,
                                                  MFTotals totals, MFPaymentsData paymentsData, MFCurrency exchangeCurrency, double exchangeRate) {
        DocumentApeFragment fragment = new DocumentApeFragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_TOTALS, Parcels.wrap(totals));
        args.putParcelable(ARG_PAYMENT, Parcels.wrap(paymentsData));
        args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(exchangeCurrency));
        args.putDouble(ARG_EXCHANGE_RATE, exchangeRate);
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentApeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments these fields stay null and the rate 0, and every later step that
            // needs totals or payment data checks for null and skips itself.
            mTotals          = Parcels.unwrap(getArguments().getParcelable(ARG_TOTALS));
            mPaymentsData    = Parcels.unwrap(getArguments().getParcelable(ARG_PAYMENT));
            mExchangeCurrency= Parcels.unwrap(getArguments().getParcelable(ARG_EXCHANGE_CURRENCY));
            mExchangeRate    = getArguments().getDouble(ARG_EXCHANGE_RATE);
        }
    }

    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_document_ape, container, false);
        mMainContainer = (ViewGroup) rootView.findViewById(R.id.mainContainer);

        mAmountRowsContainer = (LinearLayout) rootView.findViewById(R.id.amountRowsContainer);
        mSwitchPaid = (Switch) rootView.findViewById(R.id.switchPaid);
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));
        mSpinnerRegime = (FiscalRegimeSpinner) rootView.findViewById(R.id.spinnerFiscalRegime);
        mTextFieldPaymentRef = (EditText) rootView.findViewById(R.id.editTextPaymentRef);
        mTextFieldPaymentMode = (AutoCompleteTextView) rootView.findViewById(R.id.editTextPaymentMode);
        // Suggestions come from an AutocompleteStringAdapter keyed by "payment_terms"; the field
        // remains free text.
        mTextFieldPaymentMode.setAdapter(new AutocompleteStringAdapter(getActivity(), "payment_terms"));
        mTextFieldPaymentMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Writes the chosen suggestion into the field explicitly.
                mTextFieldPaymentMode.setText(item);
            }
        });

        mTextFieldPaymentExp = (DateEditText) rootView.findViewById(R.id.editTextPaymentExp);
        // Dates picked in this field come back through onChangeDateEditText, which forwards them
        // to the listener.
        mTextFieldPaymentExp.setListener(this);

        mTextFieldExchangeCurrency = (CurrencySpinner) rootView.findViewById(R.id.spinnerExchangeCurrency);
        // The callback reads mTextFieldExchangeRate, which is assigned further down; this works
        // because the field is read only when a selection event is delivered, after this method
        // has finished, so keep that assignment in onCreateView.
        mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Parses with the default locale's number format, e.g. "1,25" reads as 1.25 in
                    // a comma-decimal locale; empty or non-numeric text throws ParseException,
                    // which leaves both the rate and the shown amount unchanged.
                    NumberFormat currencyFormatter = NumberFormat.getNumberInstance();
                    Number exchageRate = currencyFormatter.parse(mTextFieldExchangeRate.getText().toString());
                    mExchangeRate = exchageRate.doubleValue();
                    // The rate is stored even without totals; only the displayed conversion is
                    // skipped.
                    if ( mTotals == null) {
                        return;
                    }
                    // Worked example: amount to pay 100 and rate 1.25 give 125.0, narrowed to
                    // float and formatted with the currently selected currency code.
                    float exchangeValue = (float ) (mTotals.getAmountToPay() * mExchangeRate);
                    String exchange = CommonHelper.getInstance().formatPrice(exchangeValue, mTextFieldExchangeCurrency.getCurrencyCode());
                    mTextFieldExchangeAmount.setText(exchange);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mTextFieldExchangeRate = (EditText) rootView.findViewById(R.id.editTextExchangeRate);
        mTextFieldExchangeAmount = (TextView) rootView.findViewById(R.id.editTextExchangeAmount);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAmountRowsContainer != null && mTotals != null) {
            buildTotalBox(mTotals);
        }
        // Arms the fill that onStart performs once for this view.
        mFillPaymentsData = true;
        enableDisable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the payment widgets only on the first start after view creation and only when
        // payment data was supplied.
        if (mPaymentsData != null && mFillPaymentsData) {
            mFillPaymentsData = false;

            // These widgets are filled from mPaymentsData on the first start after each view
            // creation. Edits are never written back into mPaymentsData.
            mSwitchPaid.setChecked(mPaymentsData.getPaid());
            mTextFieldPaymentRef.setText(mPaymentsData.getPostalInvoiceCode());
            mTextFieldPaymentMode.setText(mPaymentsData.getTerms());
            if (mPaymentsData.getDueDate() != null) {
                // Formats the due date with the default locale's short date-and-time style.
                DateFormat df = DateFormat.getInstance();
                String dateExp = df.format(mPaymentsData.getDueDate());
                mTextFieldPaymentExp.setText(dateExp);
            }
        }
        // Exchange widgets are primed only when both a currency and totals were supplied;
        // otherwise they keep their layout defaults.
        if (mExchangeCurrency != null && mTotals != null) {
            // Changing the spinner selection can also fire the currency listener above, which
            // recomputes the amount from the rate field.
            mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
            // String.valueOf always uses '.', so it is swapped for the locale's decimal separator
            // to let the NumberFormat parse in the listeners read the text back, e.g. 1.25 becomes
            // "1,25" in a comma-decimal locale.
            mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            String exchange =  CommonHelper.getInstance().formatPrice((float) (mTotals.getAmountToPay() * mExchangeRate), mTextFieldExchangeCurrency.getCurrencyCode());
            if ( mTotals != null) {
                mTextFieldExchangeAmount.setText(exchange);
            }
        }
        // Listeners are attached on every start; each setter keeps a single listener, so a later
        // start replaces the previous one rather than adding another.
        if (mTextFieldExchangeRate != null) {
            mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Recomputes on a hardware Enter key (event is non-null then) or on the IME
                    // Done or Next action.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        // Change the exchange rate
                        try {
                            NumberFormat currencyFormatter = NumberFormat.getNumberInstance();
                            Number exchangeRate = currencyFormatter.parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = exchangeRate.doubleValue();
                            if ( mTotals == null) {
                                return false;
                            }
                            float exchangeValue = (float ) (mTotals.getAmountToPay() * mExchangeRate);
                            String exchange = CommonHelper.getInstance().formatPrice(exchangeValue, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(exchange);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false lets the default editor handling, such as moving focus on
                    // Next, still take place.
                    return false;
                }
            });
            mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus applies the same parse-and-recompute as the editor action, so
                    // the rate takes effect even if the user taps away without confirming.
                    if (!hasFocus) {
                        // Change the exchange rate
                        try {
                            NumberFormat currencyFormatter = NumberFormat.getNumberInstance();
                            Number exchangeRate = currencyFormatter.parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = exchangeRate.doubleValue();
                            if ( mTotals == null) {
                                return;
                            }
                            float exchangeValue = (float ) (mTotals.getAmountToPay() * mExchangeRate);
                            String exchange = CommonHelper.getInstance().formatPrice(exchangeValue, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(exchange);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // FISCAL REGIME
        if (mSpinnerRegime != null) {
            mSpinnerRegime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Regime changes are reported only while a listener is set.
                    if (mListener != null) {
                        // The spinner position is used as an index into the current user's fiscal
                        // regime list, so the spinner's items must be in the same order as that
                        // list.
                        MFFiscalRegime fiscalRegime = UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().get(position);
                        if (fiscalRegime != null) {
                            if (mListener != null) {
                                mListener.onChangeFiscalRegime(fiscalRegime);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void onChangeDateEditText(DateEditText textDate, Date newDate) {
        // The identity check passes on only events from this fragment's due-date field.
        if (mListener != null && textDate == mTextFieldPaymentExp) {
            mListener.onChangeDateExpire(newDate);
        }
    }

    /**
     * May be called at any time; passing null stops all callbacks, since each call site checks for
     * null.
     */
    public void setListener(DocumentApeListener listener) {
        mListener = listener;
    }

    public interface DocumentApeListener {
        void onChangeDateExpire(Date newDate);
        void onChangeFiscalRegime(MFFiscalRegime fiscalRegime);
    }

    /**
     * Returns the code of the regime selected in the spinner; valid only after onCreateView has
     * bound the spinner.
     */
    public int getFiscalRegime() {
        return mSpinnerRegime.getFiscalRegimeCode();
    }

    @Override
    public boolean validateValues() {
        // Accepts every input; nothing on this page blocks submission.
        return true;
    }

    @Override
    public JSONObject buildParameters() {
        JSONObject jRes = new JSONObject();
        try {
            // Exchange currency and rate are sent only when the rate field has text, and the rate
            // is the field's text as typed, not the parsed mExchangeRate.
            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {

                jRes.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                jRes.put("ExchangeRate", mTextFieldExchangeRate.getText());
            }
            // The regime code is always sent, even when nothing else was filled in.
            jRes.put("FiscalAccountRegimeID", mSpinnerRegime.getFiscalRegimeCode());
            JSONObject jPaymentDatas = new JSONObject();
            jPaymentDatas.put("Terms", mTextFieldPaymentMode.getText());
            // DueDate is omitted when the date field holds no date, while Terms, Paid and the
            // postal code are always sent.
            if (mTextFieldPaymentExp.getDate() != null) {
                jPaymentDatas.put("DueDate", mTextFieldPaymentExp.getDate());
            }
            jPaymentDatas.put("Paid",mSwitchPaid.isChecked());
            jPaymentDatas.put("PostaInvoiceCode", mTextFieldPaymentRef.getText());
            jRes.put("PaymentsData", jPaymentDatas);
        }
        catch (JSONException e) {
            Log.e(TAG, "Error creating apeb params: " + e.getLocalizedMessage());
            e.printStackTrace();

        }
        return jRes;
    }

    /**
     * Stores the totals, then rebuilds the box from scratch as two columns, placing entries in a
     * fixed order (expenses, non-taxable, social insurance fund, VAT, withholding, taxable) and
     * alternating sides. Example: with only expenses and VAT present, expenses goes left and VAT
     * right, and the amount row is then added on the right.
     */
    public void buildTotalBox(MFTotals totals) {
        setTotals(totals);
        if (mAmountRowsContainer != null) {
            // Entries alternate between the left (sx) and right (dx) columns
            boolean sx = true;
            // Clearing first lets the method be called again with new totals without duplicating
            // rows.
            mAmountRowsContainer.removeAllViews();
            LinearLayout sxContainer = new LinearLayout(getActivity());
            sxContainer.setOrientation(LinearLayout.VERTICAL);
            // Both columns get weight 1 and a 10-pixel gap toward each other, so they share the
            // width equally.
            LinearLayout.LayoutParams sxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sxLayoutParams.weight = 1;
            sxLayoutParams.setMargins(0,0,10,0);
            sxContainer.setLayoutParams(sxLayoutParams);
            mAmountRowsContainer.addView(sxContainer);
            LinearLayout dxContainer = new LinearLayout(getActivity());
            dxContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams dxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dxLayoutParams.weight = 1;
            dxLayoutParams.setMargins(10,0,0,0);
            dxContainer.setLayoutParams(dxLayoutParams);
            mAmountRowsContainer.addView(dxContainer);
            if (totals.getEntries() != null) {
                MFTotals.Entries entries = totals.getEntries();
                if (entries.getExpenses() != null) {
                    sxContainer.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                    // Expenses, when present, always opens the left column, so the next entry
                    // starts on the right.
                    sx = false;
                }
                if (entries.getNonTaxable() != null) {
                    if (sx) {
                        sxContainer.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    } else {
                        dxContainer.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    }
                    sx = !sx;
                }
                if (entries.getSocialInsuranceFund() != null) {
                    if (sx) {
                        sxContainer.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    } else {
                        dxContainer.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    }
                    sx = !sx;
                }
                if (entries.getVat() != null) {
                    if (sx) {
                        sxContainer.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    } else {
                        dxContainer.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    }
                    sx = !sx;
                }
                if (entries.getWithholding() != null) {
                    if (sx) {
                        sxContainer.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    } else {
                        dxContainer.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    }
                    sx = !sx;
                }
                // Taxable is the last optional entry, so the side flag is not toggled after it.
                if (entries.getTaxable() != null) {
                    if (sx) {
                        sxContainer.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    } else {
                        dxContainer.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    }
                }
            }
            // The amount-to-pay row is always appended to the right column, whichever side is next
            // and even when there are no entries.
            dxContainer.addView(buildTotalBoxItem(getString(R.string.lbl_amount), totals.getAmountToPay()));
        }
    }

    /**
     * Builds one row with a label and an amount, each weighted 1 against a weight sum of 2, so
     * they split the row in half. The amount is shown with String.valueOf rather than currency
     * formatting, e.g. 1234.5f shows as "1234.5".
     */
    public LinearLayout buildTotalBoxItem(String description, float amount) {
        LinearLayout outerContainer = new LinearLayout(getActivity());
        outerContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        outerContainer.setWeightSum(2f);
        outerContainer.setLayoutParams(ly);
        TextView labelText = new TextView(getActivity());
        labelText.setText(description);
        // Applies the text style through the application context, not the fragment's activity.
        labelText.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(),R.style.Evvetro_TextView_Style);
        LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.weight = 1.0f;
        labelLayout.setMargins(5,5,5,5);
        labelText.setLayoutParams(labelLayout);

        TextView amountText = new TextView(getActivity());
        amountText.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(),R.style.Evvetro_TextView_StyleBlack);
        amountText.setText(String.valueOf(amount));
        amountText.setGravity(Gravity.RIGHT);
        // The label and amount share one LayoutParams object, so changing it would affect both
        // views.
        amountText.setLayoutParams(labelLayout);

        outerContainer.addView(labelText);
        outerContainer.addView(amountText);
        return outerContainer;
    }

    /**
     * Only stores the totals; it neither rebuilds the box nor updates the shown exchange amount.
     * buildTotalBox calls it before drawing.
     */
    public void setTotals(MFTotals totals) {
        mTotals = totals;
    }

}
