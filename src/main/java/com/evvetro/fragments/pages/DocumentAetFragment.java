/*
 * A form page for a document that shows its totals, converts the amount to pay into a chosen
 * exchange currency, and collects transport details. newInstance packs the totals, currency, rate
 * and transport values into the argument Bundle, and onCreate unpacks them into fields.
 * onCreateView looks up the widgets, onViewCreated fills them and draws the totals box, and
 * onStart sets the currency and rate and attaches the listeners that recompute the converted
 * amount. The host reads the result through validateValues, buildParameters and getFiscalRegime,
 * and it is told of fiscal regime changes through DocumentAetListener.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evvetro.R;
import com.evvetro.adapters.AutocompleteStringAdapter;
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

public class DocumentAetFragment extends MFBasePageFragment
{
    /**
     * Tag used by Log.e when building the JSON parameters fails.
     */
    private static final String TAG = "com.evvetro.fragments.pages.DocumentAetFragment";
    /**
     * Bundle keys shared by newInstance, which writes each value, and onCreate, which reads it
     * back under the same key.
     */
    public static final String ARG_TOTALS = "totals";
    public static final String ARG_EXCHANGE_CURRENCY = "exchange_currency";
    public static final String ARG_EXCHANGE_RATE = "exchange_rate";
    public static final String ARG_TRANSPORT_DELIVERY_METHOD = "delivery_method";
    public static final String ARG_TRANSPORT_MOTIVE_OF_TRANSPORT = "motive_of_transport";
    public static final String ARG_TRANSPORT_CARRIER = "carrier";
    public static final String ARG_TRANSPORT_GOODS_EXTERIOR_APPEARENCE = "goods_exterior_appearence";
    public static final String ARG_TRANSPORT_NUMBER_OF_PARCELS = "number_of_parcels";
    public static final String ARG_TRANSPORT_EXTERNAL_DDT_REFERENCE = "external_ddt_reference";

    private ViewGroup mMainContainer;
    private MFTotals mTotals;
    private LinearLayout mAmountRowsContainer;
    private TextView mTextFieldExchangeAmount;
    /**
     * Starts as the rate passed in the arguments and is overwritten each time the rate text is
     * parsed successfully by one of the listeners.
     */
    private double mExchangeRate;
    private FiscalRegimeSpinner mSpinnerRegime;
    private MFCurrency mExchangeCurrency;
    private CurrencySpinner mTextFieldExchangeCurrency;
    private EditText mTextFieldExchangeRate;
    private AutoCompleteTextView mTextFieldDeliveryMethod;
    /**
     * Prefill values taken from the arguments; buildParameters reads the widgets instead, so later
     * edits never flow back into these fields.
     */
    private String deliveryMethod;
    private AutoCompleteTextView mTextFieldCarrier;
    private String carrier;
    private EditText mTextFieldExternalDDTReference;
    private String externalDDTReference;
    private EditText mTextFieldGoodsExteriorAppearance;
    private String goodsExteriorAppearance;
    private EditText mTextFieldMotiveOfTransport;
    private String motiveOfTransport;
    private EditText mTextFieldNumberOfParcels;
    /**
     * Defaults to 0 when the argument is absent, which validateValues then rejects once it is
     * shown in the field.
     */
    private int numberOfParcels;

    private DocumentAetListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DocumentAetFragment.
     */
    public static DocumentAetFragment newInstance(MFOperationType operation,
                                                  MFTotals totals,
                                                  MFCurrency currency,
                                                  double exchangeRate,
                                                  String deliveryMethod,
                                                  String motiveOfTransport,
                                                  String carrier,
                                                  String goodsExteriorAppearence,
                                                  int numberOfParcels,
                                                  String externalDDTReference)
    {
        DocumentAetFragment fragment = new DocumentAetFragment();
        Bundle args = new Bundle();
        // The operation is stored under a literal key rather than an ARG_ constant, and onCreate
        // does not read it.
        args.putSerializable("operation", operation);
        // Parcels.wrap lets model objects travel in the Bundle as Parcelables, and onCreate
        // reverses it with Parcels.unwrap.
        args.putParcelable(ARG_TOTALS, Parcels.wrap(totals));
        args.putParcelable(ARG_EXCHANGE_CURRENCY, Parcels.wrap(currency));
        args.putDouble(ARG_EXCHANGE_RATE, exchangeRate);
        args.putString(ARG_TRANSPORT_DELIVERY_METHOD, deliveryMethod);
        args.putString(ARG_TRANSPORT_MOTIVE_OF_TRANSPORT, motiveOfTransport);
        args.putString(ARG_TRANSPORT_CARRIER, carrier);
        args.putString(ARG_TRANSPORT_GOODS_EXTERIOR_APPEARENCE, goodsExteriorAppearence);
        args.putInt(ARG_TRANSPORT_NUMBER_OF_PARCELS, numberOfParcels);
        args.putString(ARG_TRANSPORT_EXTERNAL_DDT_REFERENCE, externalDDTReference);
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentAetFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when only the public constructor was used, every field
        // keeps its Java default: null references, 0 rate and 0 parcels.
        if (getArguments() != null) {
            this.mTotals = Parcels.unwrap(getArguments().getParcelable(ARG_TOTALS));
            this.mExchangeCurrency  = Parcels.unwrap(getArguments().getParcelable(ARG_EXCHANGE_CURRENCY));
            this.mExchangeRate = getArguments().getDouble(ARG_EXCHANGE_RATE);
            this.deliveryMethod = getArguments().getString(ARG_TRANSPORT_DELIVERY_METHOD);
            this.motiveOfTransport = getArguments().getString(ARG_TRANSPORT_MOTIVE_OF_TRANSPORT);
            this.carrier = getArguments().getString(ARG_TRANSPORT_CARRIER);
            this.goodsExteriorAppearance = getArguments().getString(ARG_TRANSPORT_GOODS_EXTERIOR_APPEARENCE);
            this.numberOfParcels = getArguments().getInt(ARG_TRANSPORT_NUMBER_OF_PARCELS);
            this.externalDDTReference = getArguments().getString(ARG_TRANSPORT_EXTERNAL_DDT_REFERENCE);
        }
    }

    /**
     * Returns the container found in onCreateView, so it is null until the view has been created.
     */
    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_document_aet, container, false);

        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mAmountRowsContainer = (LinearLayout) view.findViewById(R.id.amountRowsContainer);

        // Setup UI widgets
        mSpinnerRegime = (FiscalRegimeSpinner) view.findViewById(R.id.spinnerFiscalRegime);
        mTextFieldExchangeCurrency = (CurrencySpinner) view.findViewById(R.id.spinnerExchangeCurrency);
        // Changing the currency re-reads the rate text and recomputes the converted amount. The
        // callback uses mTextFieldExchangeRate, which is looked up further down, so that lookup
        // must stay inside onCreateView before any selection is handled.
        mTextFieldExchangeCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id)
            {
                try
                {
                    // The text is parsed with the default locale's NumberFormat. On a
                    // ParseException, such as empty text, mExchangeRate and the shown amount stay
                    // unchanged.
                    Number exchangeRate = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                    mExchangeRate = exchangeRate.doubleValue();

                    if (mTotals == null) {
                        return;
                    }

                    // Worked example: with an amount to pay of 100 and a rate of 1.2 the value is
                    // 120. It is narrowed to float and formatted with the spinner's current
                    // currency code.
                    double value = mTotals.getAmountToPay() * mExchangeRate;
                    String valueString = CommonHelper.getInstance().formatPrice((float) value, mTextFieldExchangeCurrency.getCurrencyCode());
                    mTextFieldExchangeAmount.setText(valueString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        mTextFieldExchangeRate = (EditText) view.findViewById(R.id.editTextExchangeRate);
        mTextFieldExchangeAmount = (TextView) view.findViewById(R.id.editTextExchangeAmount);
        mTextFieldDeliveryMethod = (AutoCompleteTextView) view.findViewById(R.id.editTextMode);
        // Each autocomplete field gets an AutocompleteStringAdapter built from the activity and a
        // string key, here "delivery_methods".
        mTextFieldDeliveryMethod.setAdapter(new AutocompleteStringAdapter(getActivity(), "delivery_methods"));
        mTextFieldDeliveryMethod.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Writes the chosen suggestion into the field explicitly, so the text is exactly
                // the adapter's item string.
                String selection = (String) parent.getItemAtPosition(position);

                mTextFieldDeliveryMethod.setText(selection);

            }
        });


        mTextFieldCarrier = (AutoCompleteTextView) view.findViewById(R.id.editTextTransporter);
        // Same autocomplete setup as the delivery method field, using the "carriers" key.
        mTextFieldCarrier.setAdapter(new AutocompleteStringAdapter(getActivity(), "carriers"));
        mTextFieldCarrier.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String selection = (String) parent.getItemAtPosition(position);

                mTextFieldCarrier.setText(selection);
            }
        });
        mTextFieldMotiveOfTransport = (EditText) view.findViewById(R.id.editTextCause);
        mTextFieldGoodsExteriorAppearance = (EditText) view.findViewById(R.id.editTextAspect);
        mTextFieldNumberOfParcels = (EditText) view.findViewById(R.id.editTextNumItems);
        mTextFieldExternalDDTReference = (EditText) view.findViewById(R.id.editTextReference);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The totals box is drawn only when totals arrived in the arguments and the layout holds
        // the rows container.
        if (mAmountRowsContainer != null && mTotals != null) {
            buildTotalBox(mTotals);
        }

        mTextFieldDeliveryMethod.setText(deliveryMethod);
        mTextFieldMotiveOfTransport.setText(motiveOfTransport);
        mTextFieldCarrier.setText(carrier);
        mTextFieldGoodsExteriorAppearance.setText(goodsExteriorAppearance);
        // The parcel count is always shown as text, so a missing argument appears as "0".
        mTextFieldNumberOfParcels.setText(String.valueOf(numberOfParcels));
        mTextFieldExternalDDTReference.setText(externalDDTReference);

        enableDisable();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Currency, rate and converted amount are prefilled only when both the currency and the
        // totals are known; otherwise these widgets keep their layout defaults.
        if (mExchangeCurrency != null && mTotals != null) {
            mTextFieldExchangeCurrency.setCurrencyCode(mExchangeCurrency.getCode());
            // The rate is written with the locale's decimal separator so the listeners'
            // NumberFormat parse can read it back. For example, 1.25 becomes "1,25" under a comma
            // locale and parses again to 1.25.
            mTextFieldExchangeRate.setText(String.valueOf(mExchangeRate).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator()));
            double value = mTotals.getAmountToPay() * mExchangeRate;
            String valueString = CommonHelper.getInstance().formatPrice((float) value, mTextFieldExchangeCurrency.getCurrencyCode());

            if (mTotals != null) {
                mTextFieldExchangeAmount.setText(valueString);
            }
        }

        if (mTextFieldExchangeRate != null) {

            mTextFieldExchangeRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Recomputes on the Enter key or on the Done or Next IME actions. It returns
                    // false so the editor's default handling of the action still runs.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        try {
                            Number exchangeRate = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = exchangeRate.doubleValue();

                            if (mTotals == null) {
                                return false;
                            }

                            double value = mTotals.getAmountToPay() * mExchangeRate;
                            String valueString = CommonHelper.getInstance().formatPrice((float) value, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(valueString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Losing focus triggers the same recompute, so leaving the field by tapping elsewhere
            // also updates the converted amount.
            mTextFieldExchangeRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            Number exchangeRate = NumberFormat.getNumberInstance().parse(mTextFieldExchangeRate.getText().toString());
                            mExchangeRate = exchangeRate.doubleValue();

                            if (mTotals == null) {
                                return;
                            }

                            double value = mTotals.getAmountToPay() * mExchangeRate;
                            String valueString = CommonHelper.getInstance().formatPrice((float) value, mTextFieldExchangeCurrency.getCurrencyCode());
                            mTextFieldExchangeAmount.setText(valueString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // The regime listener is attached in onStart, so each start replaces the previous listener
        // instance.
        if (mSpinnerRegime != null) {
            mSpinnerRegime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (mListener != null)
                    {
                        // Look up the selected regime among the current user's regimes
                        MFFiscalRegime fiscalRegime = UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().get(position);

                        if (fiscalRegime != null)
                        {
                            if (mListener != null) {
                                mListener.onChangeFiscalRegime(fiscalRegime);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
    }

    /**
     * Nothing is reported on regime selection until a listener is set; a null listener is ignored
     * by the selection handler.
     */
    public void setListener(DocumentAetListener listener)
    {
        mListener = listener;
    }

    /**
     * Callback through which the host learns which MFFiscalRegime the user picked in the spinner.
     */
    public interface DocumentAetListener
    {
        void onChangeFiscalRegime(MFFiscalRegime fiscalRegime);
    }

    @Override
    public boolean validateValues()
    {
        // Passes when the parcel text is non-empty and is not exactly "0". Empty text or "0" shows
        // the missing-parcels toast and returns false.
        if (!TextUtils.isEmpty(mTextFieldNumberOfParcels.getText()) && !mTextFieldNumberOfParcels.getText().toString().equals("0")) {
            return true;
        } else {
            Toast.makeText(getActivity(), getString(R.string.validate_missing_parcels_number), Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Returns the same spinner code that buildParameters sends as FiscalAccountRegimeID.
     */
    public int getFiscalRegime() {
        return mSpinnerRegime.getFiscalRegimeCode();
    }

    /**
     * Builds the request object from the widgets' current contents. The exchange keys are included
     * only when the rate field has text, so an empty rate omits ExchangeCurrency and ExchangeRate
     * together.
     */
    @Override
    public JSONObject buildParameters() {
        JSONObject documentAet = new JSONObject();

        try {

            if (!TextUtils.isEmpty(mTextFieldExchangeRate.getText())) {
                documentAet.put("ExchangeCurrency", mTextFieldExchangeCurrency.getCurrencyCode());
                // The rate is put as the field's text, as typed with the locale's separator, not
                // as the parsed mExchangeRate.
                documentAet.put("ExchangeRate", mTextFieldExchangeRate.getText());
            }

            documentAet.put("FiscalAccountRegimeID", mSpinnerRegime.getFiscalRegimeCode());

            documentAet.put("Carrier", mTextFieldCarrier.getText());

            documentAet.put("DeliveryMethod", mTextFieldDeliveryMethod.getText());

            documentAet.put("ExternalDDTReference", mTextFieldExternalDDTReference.getText());

            documentAet.put("GoodsExteriorAppearance", mTextFieldGoodsExteriorAppearance.getText());

            documentAet.put("MotiveOfTransport", mTextFieldMotiveOfTransport.getText());

            // NumberOfParcels is the only value converted, and it is sent as an int parsed from
            // the field's text.
            documentAet.put("NumberOfParcels", Integer.parseInt(mTextFieldNumberOfParcels.getText().toString()));

        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding only the keys added before
            // the failure.
            Log.e(TAG, "Error creating aet params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return documentAet;

    }

    /**
     * Stores the totals, then rebuilds the box from scratch: two equal-weight vertical columns
     * with 10 pixels between them, filled with the optional entries in turn.
     */
    public void buildTotalBox(MFTotals mTotals) {

        setTotals(mTotals);

        // Removes all childs
        if (mAmountRowsContainer != null) {
            mAmountRowsContainer.removeAllViews();

            // Each entry that is present goes to the column named by placeLeft, and the flag then
            // flips, so consecutive entries alternate between left and right.
            boolean placeLeft = true;


            LinearLayout leftContainer = new LinearLayout(getActivity());
            leftContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams1.weight = 1;
            llParams1.setMargins(0, 0, 10, 0);
            leftContainer.setLayoutParams(llParams1);
            mAmountRowsContainer.addView(leftContainer);

            LinearLayout rightContainer = new LinearLayout(getActivity());
            rightContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams2.weight = 1;
            llParams2.setMargins(10, 0, 0, 0);
            rightContainer.setLayoutParams(llParams2);
            mAmountRowsContainer.addView(rightContainer);

            // Worked example: with only expenses, VAT and taxable present, expenses go left and
            // the flag becomes false. VAT then goes right and the flag becomes true, and taxable
            // goes left.
            if (mTotals.getEntries() != null)
            {
                // Build totals box items
                MFTotals.Entries entries = mTotals.getEntries();

                if (entries.getExpenses() != null)
                {
                    leftContainer.addView(buildTotalBoxItem(entries.getExpenses().getDescription(), entries.getExpenses().getAmount()));
                    placeLeft = false;
                }

                if (entries.getNonTaxable() != null)
                {
                    if (placeLeft)
                    {
                        leftContainer.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    }
                    else
                    {
                        rightContainer.addView(buildTotalBoxItem(entries.getNonTaxable().getDescription(), entries.getNonTaxable().getAmount()));
                    }
                    placeLeft = !placeLeft;
                }

                if (entries.getSocialInsuranceFund() != null)
                {
                    if (placeLeft)
                    {
                        leftContainer.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    }
                    else
                    {
                        rightContainer.addView(buildTotalBoxItem(entries.getSocialInsuranceFund().getDescription(), entries.getSocialInsuranceFund().getAmount()));
                    }
                    placeLeft = !placeLeft;
                }

                if (entries.getVat() != null)
                {
                    if (placeLeft)
                    {
                        leftContainer.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    }
                    else
                    {
                        rightContainer.addView(buildTotalBoxItem(entries.getVat().getDescription(), entries.getVat().getAmount()));
                    }
                    placeLeft = !placeLeft;
                }

                if (entries.getWithholding() != null)
                {
                    if (placeLeft)
                    {
                        leftContainer.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    }
                    else
                    {
                        rightContainer.addView(buildTotalBoxItem(entries.getWithholding().getDescription(), entries.getWithholding().getAmount()));
                    }
                    placeLeft = !placeLeft;
                }

                // Taxable is the last optional entry, so the flag is not flipped after placing it.
                if (entries.getTaxable() != null)
                {
                    if (placeLeft)
                    {
                        leftContainer.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    }
                    else
                    {
                        rightContainer.addView(buildTotalBoxItem(entries.getTaxable().getDescription(), entries.getTaxable().getAmount()));
                    }
                }
            }

            // The amount to pay is always appended at the bottom of the right column, even when
            // there are no entries.
            rightContainer.addView(buildTotalBoxItem(getString(R.string.lbl_amount), mTotals.getAmountToPay()));
        }

    }

    /**
     * Builds one row with a weight sum of 2, holding a description and an amount; each is a
     * TextView of weight 1, so each takes half the width.
     */
    public LinearLayout buildTotalBoxItem(String description, float amount) {

        LinearLayout totalRow = new LinearLayout(getActivity());
        totalRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        totalRow.setWeightSum(2);
        totalRow.setLayoutParams(llParams);

        TextView descriptionTextView = new TextView(getActivity());
        descriptionTextView.setText(description);
        descriptionTextView.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_Style);
        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams2.weight = 1;
        llParams2.setMargins(5, 5, 5, 5);
        descriptionTextView.setLayoutParams(llParams2);

        TextView amountTextView = new TextView(getActivity());
        amountTextView.setTextAppearance(EvvetroApplication.getInstance().getApplicationContext(), R.style.Evvetro_TextView_StyleBlack);
        // The amount is shown through String.valueOf on the float, so 12.5 shows as "12.5" without
        // the currency formatting used for the converted amount.
        amountTextView.setText(String.valueOf(amount));
        amountTextView.setGravity(Gravity.RIGHT);
        // The amount view reuses the description's layout params object, so both views get the
        // same weight and 5-pixel margins.
        amountTextView.setLayoutParams(llParams2);

        totalRow.addView(descriptionTextView);
        totalRow.addView(amountTextView);

        return totalRow;
    }

    /**
     * Replaces the totals used by the exchange calculations; it does not redraw the box, which
     * buildTotalBox does after calling it.
     */
    public void setTotals(MFTotals mTotals) {
        this.mTotals = mTotals;
    }
}
