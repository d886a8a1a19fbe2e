/*
 * Shows a document page with its totals laid out in two balanced columns, a currency picker that
 * converts the amount to pay at a fetched or typed rate, five fiscal percentage fields and an
 * internal note. Input arrives through the newInstance arguments and is unwrapped in onCreate;
 * onCreateView binds the views; onViewCreated builds the totals box; onStart attaches every
 * listener and restores the passed values once per view. mExchangeRate and mTotals are shared by
 * the rate API callback, the rate field's editor and focus listeners, and computeExchangeAmount,
 * and each of them recomputes amountToPay times rate. buildParameters collects the page into JSON,
 * while the fiscal fields push their values to the listener as each one loses focus.
 */
package com.evvetro.fragments.pages;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFCurrency;
import com.evvetro.models.platform.MFFiscalParameters;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiCurrencyServices;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.DateEditText;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Fulfils the page contract of MFBasePageFragment through getMainContainer, buildParameters and
 * validateValues, and implements the date callback with an empty body.
 */
public class DocumentApebIncomingV2Fragment extends MFBasePageFragment
        implements DateEditText.DateEditTextListener {

    /**
     * Argument keys shared by both newInstance overloads and onCreate; the operation type is
     * stored under the literal key "operation" instead of a constant.
     */
    public static final String ARG_TOTALS = "totals";
    public static final String ARG_PAYMENT = "payment";
    public static final String ARG_EXCHANGE_CURRENCY = "exchange_currency";
    public static final String ARG_EXCHANGE_RATE = "exchange_rate";
    public static final String ARG_FISCAL_PARAMS = "fiscal_params";

    /**
     * Current conversion rate. It comes from the arguments, where getDouble yields 0 when absent,
     * and is replaced by the API response, by the rate field's editor action or by that field
     * losing focus. computeExchangeAmount treats 0 as "no rate".
     */
    private double mExchangeRate;

    /**
     * Totals to display and convert; getAmountToPay is multiplied by mExchangeRate. Every
     * conversion path returns early or skips while this is null.
     */
    private MFTotals mTotals;

    /**
     * Only read by the one-time restore in onStart, to preselect the spinner.
     */
    private MFCurrency mExchangeCurrency;

    /**
     * Initial values for the five fiscal fields, applied once per view in onStart.
     */
    private MFFiscalParameters mFiscalParams;

    /**
     * Reset to false in onCreateView and set to true at the end of onStart, so the passed values
     * fill the fields on the first start of each view only. A later onStart, such as after
     * returning to the screen, does not overwrite what the user typed.
     */
    private boolean mValuesRestored;

    private static final String TAG = DocumentApebIncomingV2Fragment.class.getCanonicalName();

    /**
     * Receives fiscal parameter changes. It stays null until setListener is called, and the fiscal
     * focus listeners call it without a check, so it must be set before any of those fields can
     * lose focus.
     */
    private DocumentApebListener mListener;

    private Handler mainHandler;

    private static final int BANK_CODE = 1;


    /**
     * Shows the formatted converted amount; cleared together with the rate whenever the home
     * currency or the placeholder is selected.
     */
    private TextView mTextFieldExchangeAmount; //Cambio euro controvalore
    private EditText mTextFieldExchangeRate; //Cambio euro tasso di cambio


    //Fiscali
    private EditText mTextFieldContPrev; //Cont. Previd. %
    private EditText mTextFieldCassPrev; //Cass. Previd. %
    private EditText mTextFieldRitAcc; //Rit. Imp. Acc. %
    private EditText mTextFieldRitPrev; //Rit. Prev. %
    private EditText mTextFieldPercImp; //Perc. Imp. %

    //liva
    private ViewGroup mMainContainer;
    /**
     * Host for the two columns created by buildTotalBox, emptied on every rebuild.
     */
    private LinearLayout mAmountRowsContainer;

    //cambio
    private Button mButtonAddCurrency;
    /**
     * Its getCurrencyCode is compared against the user's home currency and the placeholder label
     * to decide whether conversion applies.
     */
    private CurrencySpinner mTextFieldExchangeCurrency;

    //note
    private EditText mEditTextNotesInternal;

    //RelativeLayout
    private RelativeLayout rlAmount;
    /**
     * Visibility of rlRate also acts as a flag, because the rate response is dropped unless this
     * row is visible.
     */
    private RelativeLayout rlRate;

    /**
     * Variant that also wraps the payment data under ARG_PAYMENT. A rate of 0 stands for no rate,
     * since computeExchangeAmount skips on 0.
     */
    public static DocumentApebIncomingV2Fragment newInstance(MFOperationType operation,
                                                             MFTotals mTotals,
                                                             MFPaymentsData payment,
                                                             MFCurrency mExchangeCurrency,
                                                             double mExchangeRate,
                                                             MFFiscalParameters mFiscalParams) {
        DocumentApebIncomingV2Fragment fragment = new DocumentApebIncomingV2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", operation);
        args.putParcelable(ARG_TOTALS, Parcels.wrap(mTotals));
        args.putParcelable(ARG_PAYMENT, Parcels.wrap(payment));
        args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(mExchangeCurrency));
        args.putParcelable(ARG_FISCAL_PARAMS, Parcels.wrap(mFiscalParams));
        args.putDouble(ARG_EXCHANGE_RATE, mExchangeRate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the overload above but without payment data, so ARG_PAYMENT is left out of the
     * bundle.
     */
    public static DocumentApebIncomingV2Fragment newInstance(MFOperationType operation,
                                                             MFTotals mTotals,
                                                             MFCurrency mExchangeCurrency,
                                                             double mExchangeRate,
                                                             MFFiscalParameters mFiscalParams) {
        DocumentApebIncomingV2Fragment fragment = new DocumentApebIncomingV2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", operation);
        args.putParcelable(ARG_TOTALS, Parcels.wrap(mTotals));
        args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(mExchangeCurrency));
        args.putParcelable(ARG_FISCAL_PARAMS, Parcels.wrap(mFiscalParams));
        args.putDouble(ARG_EXCHANGE_RATE, mExchangeRate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every object field stays null and mExchangeRate stays 0, so the
        // totals box, the restore steps and the conversions are all skipped.
        if (getArguments() != null) {
            mTotals = Parcels.unwrap(getArguments().getParcelable(ARG_TOTALS));
            mExchangeCurrency = Parcels.unwrap(getArguments().getParcelable(ARG_EXCHANGE_CURRENCY));
            mExchangeRate = getArguments().getDouble(ARG_EXCHANGE_RATE);
            mFiscalParams = Parcels.unwrap(getArguments().getParcelable(ARG_FISCAL_PARAMS));

        }

    }

    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_document_apeb_incoming_v2, container, false);
        // A newly inflated view starts empty, so the passed values must be restored again in the
        // next onStart.
        mValuesRestored = false;
        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);//principale
        mAmountRowsContainer = (LinearLayout) view.findViewById(R.id.amountRowsContainer);//box liva


        rlRate = (RelativeLayout) view.findViewById(R.id.rlRate);
        rlAmount = (RelativeLayout) view.findViewById(R.id.rlAmount);


        mEditTextNotesInternal = (EditText) view.findViewById(R.id.editTextNoteInt);

        mButtonAddCurrency = (Button) view.findViewById(R.id.buttonCurrency);
        mTextFieldExchangeCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerExchangeCurrency);

        mTextFieldExchangeRate = (EditText) view.findViewById(R.id.editTextExchangeRate);
        mTextFieldExchangeAmount = (TextView) view.findViewById(R.id.editTextExchangeAmount);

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

        // The totals box is built only when the layout has the container and totals were passed;
        // buildTotalBox also stores the totals and tries to compute the converted amount.
        if (mAmountRowsContainer != null)
            if (mTotals != null) {
                buildTotalBox(mTotals);
            }
        enableDisable();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set again on every onStart, replacing the previous ones rather than adding
        // to them.
        mButtonAddCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only opens the spinner's dropdown; the choice itself is handled by
                // the item-selected listener below.
                mTextFieldExchangeCurrency.performClick();
            }
        });

        mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The rate and amount rows are shown only for a real foreign currency: a code that
                // is not the user's home currency, not the placeholder label and not empty.
                // Otherwise both fields are cleared and hidden with INVISIBLE, which keeps their
                // layout space.
                if (
                        !mTextFieldExchangeCurrency.getCurrencyCode().equals(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency())
                                && !mTextFieldExchangeCurrency.getCurrencyCode().equals(getResources().getString(R.string.lbl_select_currency))
                                && !mTextFieldExchangeCurrency.getCurrencyCode().isEmpty()
                ) {
                    rlRate.setVisibility(View.VISIBLE);
                    rlAmount.setVisibility(View.VISIBLE);
                } else {
                    mTextFieldExchangeRate.setText("");
                    mTextFieldExchangeAmount.setText("");

                    rlRate.setVisibility(View.INVISIBLE);
                    rlAmount.setVisibility(View.INVISIBLE);
                }

                // A rate is requested for every selection except the placeholder, including the
                // home currency; in that case the response is dropped at the visibility check
                // below.
                try {


                    //Set API parameters.
                    JSONObject mMap = new JSONObject();
                    // Request body pairs the user's home currency with the selected code.
                    mMap.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                    mMap.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                    if (!(mTextFieldExchangeCurrency.getCurrencyCode().compareToIgnoreCase(getResources().getString(R.string.lbl_select_currency)) == 0)) {

                        ApiCurrencyServices.getInstance().getExchangeRate(mMap, new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // Drops a late response if the rows were hidden in the
                                    // meantime, for example after switching back to the home
                                    // currency, so the hidden fields are not filled again.
                                    if (rlRate.getVisibility() != View.VISIBLE)
                                        return;
                                    // Expects the rate at ResultData.Rate. A missing key throws
                                    // JSONException, which is caught below and leaves the previous
                                    // rate and fields unchanged.
                                    mExchangeRate = response.getJSONObject("ResultData").getDouble("Rate");
                                    mTextFieldExchangeRate.setText(Double.toString(mExchangeRate));

                                    if (mTotals == null)
                                        return;
                                    // With amountToPay 100 and a rate of 1.1, the product is
                                    // 110.0, which is narrowed to float and then formatted in the
                                    // selected currency.
                                    float amount = (float) (mTotals.getAmountToPay() * mExchangeRate);

                                    String formattedAmount = CommonHelper.getInstance().formatPrice(amount, mTextFieldExchangeCurrency.getCurrencyCode());
                                    mTextFieldExchangeAmount.setText(formattedAmount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed request changes nothing, so the rate field keeps its
                            // earlier value and the user can type one.
                            @Override
                            public void onError(VolleyError error) {
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The saved currency, rate and converted amount are restored once per view, only when both
        // currency and totals were passed. The listeners above are attached before these values are set.
        if (!mValuesRestored && (mExchangeCurrency != null) && (mTotals != null)) {
            mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
            // String.valueOf renders the double as is, so a fragment created without a rate shows
            // "0.0" here.
            mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate));
            float amount = (float) (mTotals.getAmountToPay() * mExchangeRate);
            String formattedAmount = CommonHelper.getInstance().formatPrice(amount, mTextFieldExchangeCurrency.getCurrencyCode());
            if (mTotals != null) mTextFieldExchangeAmount.setText(formattedAmount);
        }
        // Both rate listeners parse the typed text into mExchangeRate and refresh the converted
        // amount.
        if (mTextFieldExchangeRate != null) {
            mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Reacts to a hardware Enter key as well as the IME Done and Next actions.
                    // Returning false lets the system still perform its default action, such as
                    // moving focus or closing the keyboard.
                    if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT) {
                        try {
                            // Text that cannot be parsed throws ParseException, which is caught
                            // below and keeps the previous rate.
                            mExchangeRate = parseRate(mTextFieldExchangeRate.getText().toString());

                            if (mTotals == null)
                                return false;
                            float amount = (float) (mTotals.getAmountToPay() * mExchangeRate);
                            String formattedAmount = CommonHelper.getInstance().formatPrice(amount, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(formattedAmount);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    try {
                        // Recomputes only when focus leaves a non-empty field; clearing the field
                        // keeps the last rate in mExchangeRate.
                        if (!b) {//cioè quando passa ad un altro elemento
                            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
                                mExchangeRate = parseRate(mTextFieldExchangeRate.getText().toString());

                                if (mTotals == null)
                                    return;
                                float amount = (float) (mTotals.getAmountToPay() * mExchangeRate);
                                String formattedAmount = CommonHelper.getInstance().formatPrice(amount, mTextFieldExchangeCurrency.getCurrencyCode());
                                mTextFieldExchangeAmount.setText(formattedAmount);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
            });

        }

        // Each of the five fiscal fields, on losing focus, sends all five current values through
        // buildFiscalParameters, not just its own, so the listener always gets a complete set.
        mTextFieldContPrev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) mListener.onChangeFiscalParam(buildFiscalParameters());
            }
        });

        mTextFieldCassPrev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) mListener.onChangeFiscalParam(buildFiscalParameters());
            }
        });

        mTextFieldRitAcc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) mListener.onChangeFiscalParam(buildFiscalParameters());
            }
        });

        mTextFieldRitPrev.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) mListener.onChangeFiscalParam(buildFiscalParameters());
            }
        });

        mTextFieldPercImp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) mListener.onChangeFiscalParam(buildFiscalParameters());
            }
        });

        //imposta params
        if (!mValuesRestored && mFiscalParams != null) {
            mTextFieldContPrev.setText(String.valueOf(mFiscalParams.getSocialSecurityRate()));
            mTextFieldCassPrev.setText(String.valueOf(mFiscalParams.getSocialInsuranceFundRate()));
            mTextFieldRitAcc.setText(String.valueOf(mFiscalParams.getWithholdingTaxRate()));
            mTextFieldRitPrev.setText(String.valueOf(mFiscalParams.getSocialInsuranceWithholdingRate()));
            mTextFieldPercImp.setText(String.valueOf(mFiscalParams.getWithholdingTaxMaxTaxableAmountRate()));
        }
        // Set after both restore blocks, so the next onStart for this same view leaves user edits
        // in place.
        mValuesRestored = true;



    }


    /**
     * Adds no handling of its own and only passes the result to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date newDate) {
    }


    /**
     * Must be called before the fiscal fields can lose focus, because their listeners call
     * mListener directly.
     */
    public void setListener(DocumentApebListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Currency and rate are sent only when the rate field has text, and the rate sent is the
     * field's content rather than the parsed mExchangeRate. Notes are always included, even when
     * empty, and the fiscal block comes from buildFiscalParameters.
     */
    @Override
    public JSONObject buildParameters() {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
                params.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                params.put("ExchangeRate", mTextFieldExchangeRate.getText());
            }

            params.put("Notes", mEditTextNotesInternal.getText());

            JSONObject fiscalParams = buildFiscalParameters();
            params.put("FiscalParameters", fiscalParams);

        } catch (JSONException e) {
            Log.e(TAG, "Error creating apeb params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Sends the five rates as the raw text of their fields, without parsing, so an empty field
     * becomes "". Putting null for VatRateForExpenses makes org.json remove that key, so it does
     * not appear in the result.
     */
    public JSONObject buildFiscalParameters() {
        JSONObject fiscalParams = new JSONObject();
        try {

            fiscalParams.put("SocialInsuranceFundRate", mTextFieldCassPrev.getText().toString());
            fiscalParams.put("SocialInsuranceWithholdingRate", mTextFieldRitPrev.getText().toString());
            fiscalParams.put("SocialSecurityRate", mTextFieldContPrev.getText().toString());
            fiscalParams.put("VatRateForExpenses", null);
            fiscalParams.put("WithholdingTaxMaxTaxableAmountRate", mTextFieldPercImp.getText().toString());
            fiscalParams.put("WithholdingTaxRate", mTextFieldRitAcc.getText().toString());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating fiscal params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return fiscalParams;
    }


    /**
     * No checks are made here, so this page never blocks submission.
     */
    @Override
    public boolean validateValues() {
        return true;
    }


    /**
     * Stores the totals and refreshes the converted amount before any layout, even when the
     * container is missing. It then rebuilds two equal-width columns and sends each present entry
     * to the column with fewer rows, with ties going left. For example, with taxable, VAT and
     * expenses, taxable goes left (1–0), VAT goes right because 1 > 0, and expenses goes left on
     * the 1–1 tie. totals must not be null.
     */
    public void buildTotalBox(MFTotals totals) {
        setTotals(totals);
        computeExchangeAmount();
        if (mAmountRowsContainer == null)
            return;
        mAmountRowsContainer.removeAllViews();
        // Without an attached activity no views can be created, so the container is left empty
        // after clearing.
        if (getActivity() == null)
            return;
        LinearLayout columnLeft = new LinearLayout(getActivity());
        columnLeft.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams columnLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both columns get weight 1 with MATCH_PARENT, so they split the width equally, with a
        // 10px gap on their inner sides.
        columnLeftParams.weight = 1;
        columnLeftParams.setMargins(0, 0, 10, 0);
        columnLeft.setLayoutParams(columnLeftParams);
        mAmountRowsContainer.addView(columnLeft);

        LinearLayout columnRight = new LinearLayout(getActivity());
        columnRight.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams columnRightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        columnRightParams.weight = 1;
        columnRightParams.setMargins(10, 0, 0, 0);
        columnRight.setLayoutParams(columnRightParams);
        mAmountRowsContainer.addView(columnRight);


        // Without entries, only the two empty columns remain.
        if (totals.getEntries() != null) {
            MFTotals.Entries entries = totals.getEntries();

            if (entries.getTaxable() != null) {
                // Taxable is placed left without comparing counts, because both columns are empty
                // at this point.
                columnLeft.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
            }
            if (entries.getVat() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                }
            }
            if (entries.getNonTaxable() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                }
            }
            if (entries.getExpenses() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                }
            }
            if (entries.getWithholding() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                }
            }
            if (entries.getSocialInsuranceFund() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                }
            }
            if (entries.getSocialInsuranceWithholding() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getSocialInsuranceWithholding().getDescription(), entries.getSocialInsuranceWithholding().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getSocialInsuranceWithholding().getDescription(), entries.getSocialInsuranceWithholding().getAmount()));
                }
            }
            if (entries.getSocialSecurityFund() != null) {
                if (columnLeft.getChildCount() <= columnRight.getChildCount()) {
                    columnLeft.addView(buildTotalBoxItem(entries.getSocialSecurityFund().getDescription(), entries.getSocialSecurityFund().getAmount()));
                } else {
                    columnRight.addView(buildTotalBoxItem(entries.getSocialSecurityFund().getDescription(), entries.getSocialSecurityFund().getAmount()));
                }
            }
        }
    }

    /**
     * Builds one row of label and amount with a weight sum of 2, giving each TextView weight 1 so
     * each takes half. The amount is shown with String.valueOf and is not currency-formatted, so
     * 1234.5f appears as "1234.5". It relies on getActivity being non-null, which buildTotalBox
     * checks first.
     */
    public LinearLayout buildTotalBoxItem(String label, float value) {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowLayout.setWeightSum(2);
        rowLayout.setLayoutParams(rowParams);
        TextView textViewLabel = new TextView(getActivity());
        textViewLabel.setText(label + ":");
        // Style is applied through the application context instead of the fragment's activity.
        textViewLabel.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_Style);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.weight = 1;
        labelParams.setMargins(5, 5, 5, 5);
        textViewLabel.setLayoutParams(labelParams);
        TextView textViewAmount = new TextView(getActivity());

        textViewAmount.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_StyleBlack);
        textViewAmount.setText(String.valueOf(value));
        textViewAmount.setGravity(Gravity.RIGHT);
        // The label and amount share one LayoutParams object, so both get the same weight and 5px
        // margins.
        textViewAmount.setLayoutParams(labelParams);
        rowLayout.addView(textViewLabel);
        rowLayout.addView(textViewAmount);
        return rowLayout;
    }

    /**
     * Only stores the totals; it does not redraw the box or recompute the converted amount, which
     * buildTotalBox does.
     */
    public void setTotals(MFTotals mTotals) {
        this.mTotals = mTotals;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Handler bound to the activity's main looper
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Tries Double.parseDouble first, so "1.25" works in any locale. On failure it falls back to
     * the default-locale NumberFormat, so with an Italian locale "1,25" also yields 1.25. Text
     * with no leading number, such as "abc", throws ParseException.
     */
    private static double parseRate(String text) throws ParseException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return NumberFormat.getNumberInstance().parse(text).doubleValue();
        }
    }

    /**
     * Writes the converted amount only when the rate is non-zero, totals exist, and the spinner
     * holds a non-empty code that is not the placeholder (case-insensitive). Otherwise the amount
     * field keeps its text. Unlike the selection listener, it does not exclude the home currency.
     */
    public void computeExchangeAmount() {
        if (mExchangeRate != 0
                && mTotals != null
                && !(mTextFieldExchangeCurrency.getCurrencyCode().compareToIgnoreCase(getResources().getString(R.string.lbl_select_currency)) == 0)
                && !(mTextFieldExchangeCurrency.getCurrencyCode().isEmpty())
        ) {
            float amount = (float) (mTotals.getAmountToPay() * mExchangeRate);
            String formattedAmount = CommonHelper.getInstance().formatPrice(amount, mTextFieldExchangeCurrency.getCurrencyCode());
            mTextFieldExchangeAmount.setText(formattedAmount);
        }
    }

    /**
     * onChangeFiscalParam receives the full JSON from buildFiscalParameters each time a fiscal
     * field loses focus.
     */
    public interface DocumentApebListener {
        void onChangeDateExpire(Date newDate);

        void onChangeFiscalParam(JSONObject fiscalParameters);
    }
}
