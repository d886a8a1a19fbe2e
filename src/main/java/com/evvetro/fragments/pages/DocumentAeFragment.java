/*
 * Shows a page that lists a document's total entries in two columns and lets the user pick a
 * fiscal regime, an exchange currency and an exchange rate, then shows the amount to pay converted
 * at that rate. newInstance packs the totals, currency and rate into the arguments, and onCreate
 * unpacks them into the shared fields mTotals, mExchangeCurrency and mExchangeRate. After that,
 * onCreateView binds the views, onViewCreated draws the totals box, and onStart fills the exchange
 * fields and attaches the listeners. Three listeners recompute the converted amount the same way:
 * parse the rate text with the default-locale NumberFormat, store it in mExchangeRate, multiply by
 * the amount to pay, and format with the selected currency code. buildParameters turns the current
 * field values into JSON, and regime selections are forwarded to the DocumentAeListener set
 * through setListener.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.FiscalRegimeSpinner;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentAeFragment extends MFBasePageFragment {
    private static final String TAG = DocumentAeFragment.class.getName();

    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must keep using
     * these same constants.
     */
    public static final String ARG_TOTALS = "totals";
    public static final String ARG_EXCHANGE_RATE = "exchange_rate";
    public static final String ARG_EXCHANGE_CURRENCY = "exchange_currency";
    /**
     * May be null; every recalculation of the converted amount returns early without touching the
     * amount field while it is null.
     */
    private MFTotals mTotals;
    private MFCurrency mExchangeCurrency;
    /**
     * Starts as the argument value, or 0.0 when there are no arguments, and is overwritten by
     * every successful parse of the rate field.
     */
    private double mExchangeRate;
    private ViewGroup mMainContainer;
    private LinearLayout mAmountRowsContainer;
    private FiscalRegimeSpinner mSpinnerRegime;
    private CurrencySpinner mTextFieldExchangeCurrency;
    private EditText mTextFieldExchangeRate;
    private TextView mTextFieldExchangeAmount;

    public DocumentAeFragment() {
    }


    /**
     * Null until setListener is called; regime selections made before then are ignored rather than
     * queued.
     */
    private DocumentAeListener mListener;

    public interface DocumentAeListener {
        void onChangeFiscalRegime(MFFiscalRegime fiscalRegime);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type
     * @param totals
     * @return A new instance of fragment DocumentAEFragment.
     */
    public static DocumentAeFragment newInstance(MFOperationType type, MFTotals totals, MFCurrency exchangeCurrency,
                                                 double exchangeRate) {
        // Parceler wraps the model objects so they can travel in a Bundle, and the framework keeps
        // the arguments across recreation, so onCreate can rebuild the fields each time.
        DocumentAeFragment fragment = new DocumentAeFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("operation", type);
        bundle.putParcelable(ARG_TOTALS, Parcels.wrap(totals));
        bundle.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(exchangeCurrency));
        bundle.putDouble(ARG_EXCHANGE_RATE, exchangeRate);

        // Set the bundle's contents as the arguments for the fragment
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Parcels.unwrap reverses the wrap done in newInstance; without arguments the fields
            // keep their defaults of null and 0.0.
            mTotals = Parcels.unwrap(getArguments().getParcelable(ARG_TOTALS));
            mExchangeCurrency = Parcels.unwrap(getArguments().getParcelable(ARG_EXCHANGE_CURRENCY));
            mExchangeRate = getArguments().getDouble(ARG_EXCHANGE_RATE);
        }
    }

    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_document_ae, container, false);
        // Kept so getMainContainer can hand it to the base class; it is null until this method has
        // run.
        mMainContainer = (ViewGroup) rootView.findViewById(R.id.mainContainer);
        mAmountRowsContainer = (LinearLayout) rootView.findViewById(R.id.amountRowsContainer);
        mSpinnerRegime = (FiscalRegimeSpinner) rootView.findViewById(R.id.spinnerFiscalRegime);
        mTextFieldExchangeCurrency = (CurrencySpinner) rootView.findViewById(R.id.spinnerExchangeCurrency);
        // The callback reads mTextFieldExchangeRate, which is assigned a few lines below; spinner
        // selection callbacks are delivered after layout, by which time the field is set.
        mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // get the number value using the NumberFormat
                    Number n = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                    mExchangeRate = n.doubleValue();
                    if (mTotals == null)
                        return;
                    // For example, an amount to pay of 100 and a rate of 1.25 give 125.0, which
                    // formatPrice renders for the currently selected currency.
                    float exchangeTotal = (float) (mTotals.getAmountToPay() * mExchangeRate);
                    String nr = CommonHelper.getInstance().formatPrice(exchangeTotal, mTextFieldExchangeCurrency.getCurrencyCode());
                    mTextFieldExchangeAmount.setText(nr);

                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        mTextFieldExchangeRate = (EditText) rootView.findViewById(R.id.editTextExchangeRate);
        mTextFieldExchangeAmount = (TextView) rootView.findViewById(R.id.editTextExchangeAmount);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The box is drawn only when both the container and the totals exist; otherwise it stays
        // empty until buildTotalBox is called.
        if (mAmountRowsContainer != null && mTotals != null)
            buildTotalBox(mTotals);
        enableDisable();
    }

    public void onStart() {
        super.onStart();

        // The exchange fields are prefilled only when both a currency and totals were passed in.
        if (mExchangeCurrency != null && mTotals != null) {
            mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
            // The dot is swapped for the locale's decimal separator so the default-locale parser
            // in the listeners reads the same value back, for example 1.25 shown as "1,25" where
            // the separator is a comma.
            mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            float exchangeTotal = (float) (mTotals.getAmountToPay() * mExchangeRate);
            String nr = CommonHelper.getInstance().formatPrice(exchangeTotal, mTextFieldExchangeCurrency.getCurrencyCode());
            if (mTotals != null)
                mTextFieldExchangeAmount.setText(nr);
        }


        // The listeners are attached on every start, but each setter replaces the previous
        // listener, so they do not stack.
        if (mTextFieldExchangeRate != null) {
            mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Enter from a hardware key or the IME's Done or Next action triggers the same
                    // recalculation as losing focus.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            ) {

                        try {
                            // get the number value using the NumberFormat
                            Number n = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = n.doubleValue();
                            if (mTotals == null)
                                return handled;
                            float exchangeTotal = (float) (mTotals.getAmountToPay() * mExchangeRate);
                            String nr = CommonHelper.getInstance().formatPrice(exchangeTotal, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(nr);

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                    // Returning false lets the editor's default handling still run, so for example
                    // Next still moves focus.
                    return handled;
                }
            });

            mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Recalculating on focus loss applies a typed rate even when the user never
                    // presses Done.
                    if (!hasFocus)
                        try {
                            // get the number value using the NumberFormat
                            Number n = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = n.doubleValue();
                            if (mTotals == null)
                                return;
                            float exchangeTotal = (float) (mTotals.getAmountToPay() * mExchangeRate);
                            String nr = CommonHelper.getInstance().formatPrice(exchangeTotal, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(nr);

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                }
            });
        }


        if (mSpinnerRegime != null) {
            mSpinnerRegime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (mListener == null)
                        return;
                    // The spinner position is used directly as an index into the current user's
                    // fiscal regime list, so the spinner entries must be in the same order as that
                    // list.
                    MFFiscalRegime fr = UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().get(position);

                    if (fr != null) {
                        if (mListener != null)
                            mListener.onChangeFiscalRegime(fr);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        }
    }


    public void setListener(DocumentAeListener listener) {
        mListener = listener;
    }


    /**
     * Reads the code straight from the spinner, so it needs the view to have been created.
     */
    public int getFiscalRegime() {
        return mSpinnerRegime.getFiscalRegimeCode();
    }


    /**
     * Produces for example {"ExchangeCurrency": <code>, "ExchangeRate": <text>,
     * "FiscalAccountRegimeID": <code>}; a JSONException is logged and the partly filled object is
     * still returned.
     */
    @Override
    public JSONObject buildParameters() {

        JSONObject params = new JSONObject();

        try {
            // Currency and rate are added only when the rate field has text, and the rate goes in
            // as typed, in locale format, not as mExchangeRate; the regime code is always added.
            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
                params.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                params.put("ExchangeRate", mTextFieldExchangeRate.getText());
            }
            params.put("FiscalAccountRegimeID", mSpinnerRegime.getFiscalRegimeCode());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating apeb params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Performs no checks and accepts every state of the page.
     */
    public boolean validateValues() {
        return true;
    }


    /**
     * Stores the totals first, so later exchange recalculations use them, then clears the
     * container so repeated calls rebuild the rows instead of adding duplicates.
     */
    public void buildTotalBox(MFTotals totals) {
        setTotals(totals);
        if (mAmountRowsContainer != null) {
            mAmountRowsContainer.removeAllViews();
            // Two columns of equal weight share the row, with a 10-pixel margin on the inner side
            // of each: right for the first column, left for the second.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.weight = 1.0f;
            params.setMargins(0, 0, 10, 0);
            LinearLayout col1 = new LinearLayout(getActivity());
            col1.setOrientation(LinearLayout.VERTICAL);
            col1.setLayoutParams(params);
            mAmountRowsContainer.addView(col1);

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.setMargins(10, 0, 0, 0);
            LinearLayout col2 = new LinearLayout(getActivity());
            col2.setOrientation(LinearLayout.VERTICAL);
            col2.setLayoutParams(params);
            mAmountRowsContainer.addView(col2);


            if (totals.getEntries() != null) {
                // entries alternate between the left and right column
                boolean placeLeft = true;
                MFTotals.Entries entries = totals.getEntries();

                // Entries are placed in a fixed order, expenses, non-taxable, social insurance
                // fund, VAT, withholding, taxable, and each present entry flips the side. With
                // only expenses, VAT and taxable present, they land left, right, left; if expenses
                // is absent, the next present entry starts on the left.
                if (entries.getExpenses() != null) {
                    col1.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                    placeLeft = false;
                }
                if (entries.getNonTaxable() != null) {
                    if (placeLeft)
                        col1.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    else
                        col2.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    placeLeft = !placeLeft;
                }
                if (entries.getSocialInsuranceFund() != null) {
                    if (placeLeft)
                        col1.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    else
                        col2.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    placeLeft = !placeLeft;
                }
                if (entries.getVat() != null) {
                    if (placeLeft)
                        col1.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    else
                        col2.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    placeLeft = !placeLeft;
                }
                if (entries.getWithholding() != null) {
                    if (placeLeft)
                        col1.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    else
                        col2.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    placeLeft = !placeLeft;
                }
                if (entries.getTaxable() != null) {
                    if (placeLeft)
                        col1.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    else
                        col2.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                }
            }

            // The amount to pay is always the last row of the right column, whether or not any
            // entries were shown.
            col2.addView(buildTotalBoxItem(getString(R.string.lbl_amount), totals.getAmountToPay()));
        }
    }

    /**
     * Builds one row with a label and a value, each given weight 1 out of a weight sum of 2 so
     * they split the row in halves. The amount is shown with String.valueOf rather than currency
     * formatting, so 12.5f appears as "12.5".
     */
    public LinearLayout buildTotalBoxItem(String label, float amount) {
        LinearLayout rowContainer = new LinearLayout(getActivity());
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        rowContainer.setWeightSum(2.0f);
        rowContainer.setLayoutParams(params);

        TextView lblTotal = new TextView(getActivity());
        lblTotal.setText(label);
        lblTotal.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_Style);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.setMargins(5, 5, 5, 5);
        lblTotal.setLayoutParams(params);

        TextView txtTotal = new TextView(getActivity());
        txtTotal.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_StyleBlack);

        txtTotal.setText(String.valueOf(amount));
        txtTotal.setGravity(Gravity.RIGHT);

        // The same layout params object, with its weight and 5-pixel margins, is shared by the
        // label and the value.
        txtTotal.setLayoutParams(params);
        rowContainer.addView(lblTotal);
        rowContainer.addView(txtTotal);
        return rowContainer;
    }


    /**
     * Only stores the totals without redrawing; buildTotalBox calls this before rebuilding the
     * rows.
     */
    public void setTotals(MFTotals totals) {
        mTotals = totals;
    }


}
