/*
 * Shows a phone-sized detail screen for one estimate that is passed in through the fragment
 * arguments. newInstance wraps the estimate with Parcels, onCreate unwraps it into
 * mCurrentEstimate, and onViewCreated, prepareListData and showPdf all read that field.
 * onCreateView only inflates the layout and caches its views. onViewCreated fills the header text,
 * a payment-status color bar, the total and two dates, then builds four grouped lists through
 * prepareListData and hands them to an expandable list adapter. showPdf opens the estimate's PDF
 * through the hosting activity when one is set.
 */
package com.evvetro.fragments.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.adapters.DocumentPhoneAdapter;
import com.evvetro.basecomponents.MFBaseDetailPhoneFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.ItemValue;
import com.evvetro.models.app.ItemValueAmounts;
import com.evvetro.models.app.ItemValueBank;
import com.evvetro.models.app.ItemValueExchange;
import com.evvetro.models.app.ItemValueIndAmm;
import com.evvetro.models.app.ItemValueIndDest;
import com.evvetro.models.app.ItemValuePayment;
import com.evvetro.models.app.ItemValueProd;
import com.evvetro.models.platform.MFEstimate;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EstimatePhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EstimatePhoneFragment extends
        MFBaseDetailPhoneFragment {

    private static final String TAG = EstimatePhoneFragment.class
            .getCanonicalName();
    /**
     * Bundle key under which newInstance stores the wrapped estimate and onCreate reads it back,
     * so both sides must use this same constant.
     */
    private static final String ARG_ESTIMATE = "estimate";

    /**
     * Set in onCreate from the arguments and left null when there are none; onViewCreated reads it
     * without a null check, so creating the fragment through newInstance is a precondition.
     */
    private MFEstimate mCurrentEstimate;

    private CountryPicker picker;
    private DocumentPhoneAdapter mAdapter;
    private ExpandableListView mExpandibleListView;
    /**
     * Header views cached by onCreateView and filled by onViewCreated with the code, the
     * addressee, the amount to pay, the accounting date and the issue date.
     */
    private TextView tv11,tv12,tv42,tvAccountingDate,tvIssueDate;
    /**
     * Vertical bar whose visibility and color encode the payment state, set in onViewCreated.
     */
    private View paid;
    /**
     * Group titles in display order, paired with listDataChild, whose child rows are keyed by
     * those same title strings. Both are rebuilt by prepareListData on each onViewCreated. Because
     * the map is keyed by text, two groups with identical localized titles would share one entry,
     * and the later put would replace the earlier list.
     */
    private List<String> listDataHeader;
    private HashMap<String, List<ItemValue>> listDataChild;

    /**
     * Parcels.wrap makes the model Parcelable so the argument Bundle can carry it, and the
     * framework restores those arguments when it recreates the fragment.
     */
    public static EstimatePhoneFragment newInstance(MFEstimate estimate) {
        EstimatePhoneFragment fragment = new EstimatePhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(estimate));
        fragment.setArguments(args);
        return fragment;
    }

    public EstimatePhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is built here because it needs the activity context and a localized title
        // string.
        picker = CountryPicker.newInstance(getActivity(),
                getActivity().getString(R.string.lbl_select_country));
        // Without arguments nothing is unwrapped, and mCurrentEstimate keeps its null default.
        if (getArguments() != null) {
            mCurrentEstimate = (MFEstimate) Parcels
                    .unwrap(getArguments().getParcelable(ARG_ESTIMATE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; passing true would attach it twice.
        View rootView = inflater.inflate(R.layout.fragment_phone_estimate,
                container, false);
        mExpandibleListView = (ExpandableListView) rootView
                .findViewById(R.id.lvExpInvoice);
        tv11 = (TextView)rootView.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView)rootView.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView)rootView.findViewById(R.id.textViewFourthColumnSecondRow);
        tvAccountingDate = (TextView)rootView.findViewById(R.id.textViewAccountingDate);
        tvIssueDate = (TextView)rootView.findViewById(R.id.textViewIssueDate);
        paid = rootView.findViewById(R.id.verticalViewDefault);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so every cached view field is already assigned.
        String code = mCurrentEstimate.getCode();
        tv11.setText(code);
        // CommonHelper combines the addressee label and the buyer's company name into one styled
        // text; getBuyer is dereferenced directly, so a buyer must be present.
        SpannableStringBuilder str = CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentEstimate.getBuyer().getCompanyName());
        tv12.setText(str);

        //        paid condition
        if(mCurrentEstimate.getPaymentsData()!=null){
            // The bar is shown only when payment data exists. It is green when paid. When unpaid,
            // it is yellow if the due date lies in the future or is missing, and red otherwise.
            // For example, a due date of yesterday makes after(now) false, so the bar turns red.
            paid.setVisibility(View.VISIBLE);
            if(mCurrentEstimate.getPaymentsData().getPaid()){
                //    paid
                paid.setBackgroundColor(getResources().getColor(R.color.green));
            }else{
                //    due out or over
                if(mCurrentEstimate.getPaymentsData().getDueDate()!=null) {
                    if (mCurrentEstimate.getPaymentsData().getDueDate().after(new Date())) {
                        paid.setBackgroundColor(getResources().getColor(R.color.yellow));
                    } else {
                        if(mCurrentEstimate.getPaymentsData().getDueDate()!=null) {
                            paid.setBackgroundColor(getResources().getColor(R.color.red));
                        }
                    }
                }else{
                    paid.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            }
        } else{
            // GONE rather than INVISIBLE, so the bar also gives up its layout space.
            paid.setVisibility(View.GONE);
        }
        // The amount to pay is formatted with the estimate's currency code; when there are no
        // totals, the lbl_nd placeholder text is shown instead.
        if(mCurrentEstimate.getTotals()!=null){
            tv42.setText(CommonHelper.getInstance().formatPrice(
                    mCurrentEstimate.getTotals().getAmountToPay(), mCurrentEstimate
                            .getCurrency().getCode()));
        }else{
            tv42.setText(getString(R.string.lbl_nd));
        }
        if(mCurrentEstimate.getAccountingDate()!=null){
            // getDateInstance uses the default locale's medium date style, so only the date part
            // is shown and the time of day is dropped.
            tvAccountingDate.setText(DateFormat.getDateInstance().format(mCurrentEstimate.getAccountingDate()));
        }else{
            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }
        if(mCurrentEstimate.getIssueDate()!=null){
            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentEstimate.getIssueDate()));
        }else{
            tvIssueDate.setText(getString(R.string.lbl_nd));
        }

        // The lists must be built first because the adapter receives them at construction and does
        // not rebuild them itself.
        prepareListData();
        mAdapter = new DocumentPhoneAdapter(getActivity(),listDataHeader,listDataChild);
        mExpandibleListView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the four groups the expandable list shows: addresses, products, amounts and notes.
     * Each group's children are a list of ItemValue objects, mixing several subclasses within one
     * group.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // The order of these adds fixes the group order, and the puts at the end of the method
        // reach each header by index 0 to 3.
        listDataHeader.add(getString(R.string.lbl_estimate_pager_2_p));
        listDataHeader.add(getString(R.string.lbl_estimate_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_estimate_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));
        // Ind
        List<ItemValue> indAmm = new ArrayList<ItemValue>();
        // The first address row is filled from the buyer's legal address plus the tax identifiers;
        // the buyer and its legal address are read without null checks.
        ItemValueIndAmm indA = new ItemValueIndAmm();

        indA.setCustomer(mCurrentEstimate.getBuyer().getCompanyName());
        indA.setAddress(mCurrentEstimate.getBuyer().getLegalAddress().getStreet());
        indA.setCap(mCurrentEstimate.getBuyer().getLegalAddress().getZipCode());
        indA.setMunicipality(mCurrentEstimate.getBuyer().getLegalAddress().getCity());
        indA.setState(mCurrentEstimate.getBuyer().getLegalAddress().getState());
        indA.setCountry(mCurrentEstimate.getBuyer().getLegalAddress().getCountry());
        indA.setPiva(mCurrentEstimate.getBuyer().getVatNumber());
        indA.setCf(mCurrentEstimate.getBuyer().getFiscalCode());
        indA.setEfattura(mCurrentEstimate.getBuyer().geteFatturaCode());

        indAmm.add(indA);
        // Ind
        ItemValueIndDest indD = new ItemValueIndDest();

        // The second address row uses the buyer's work company name and work address, plus the
        // buyer notes; getWorkAddress must also be non-null.
        indD.setCustomer(mCurrentEstimate.getBuyer().getWorkCompanyName());
        indD.setAddress(mCurrentEstimate.getBuyer().getWorkAddress().getStreet());
        indD.setCap(mCurrentEstimate.getBuyer().getWorkAddress().getZipCode());
        indD.setMunicipality(mCurrentEstimate.getBuyer().getWorkAddress().getCity());
        indD.setState(mCurrentEstimate.getBuyer().getWorkAddress().getState());
        indD.setCountry(mCurrentEstimate.getBuyer().getWorkAddress().getCountry());
        indD.setNote(mCurrentEstimate.getBuyer().getNotes());

        indAmm.add(indD);
        // Prod
        List<ItemValue> prod = new ArrayList<ItemValue>();
        // Produces one row per product, in the estimate's item order; an empty item list leaves
        // the product group with no children. Price and amount use the estimate's currency.
        for (MFProduct product : mCurrentEstimate.getItems()) {
            ItemValueProd prodVal = new ItemValueProd();

            prodVal.setCode(product.getCode());
            prodVal.setDesc(product.getDescription());
            prodVal.setPrice(CommonHelper.getInstance().formatPrice(product.getPricePerUnit(), mCurrentEstimate
                    .getCurrency().getCode()));
            prodVal.setQta(String.valueOf(product.getQuantity()));
            prodVal.setUnity(product.getUnits());
            // The discount is shown as the raw rate text followed by " %".
            prodVal.setRebate(String.valueOf(product.getDiscountRate()) + " %");
            prodVal.setAmount(CommonHelper.getInstance().formatPrice(product.getAmount(), mCurrentEstimate
                    .getCurrency().getCode()));
            // The VAT rate is looked up by its code in the current user's rate list; when no rate
            // matches, the VAT field is simply left unset on that row.
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser()
                    .findVatRate(product.getVatRateCode());
            if (vatRate != null) {
                prodVal.setVat(String.valueOf(vatRate.getRate()));
            }
            prod.add(prodVal);
        }
        // Amounts
        List<ItemValue> amounts = new ArrayList<ItemValue>();
        // A single amounts object collects every totals entry. Each entry is optional, and a
        // missing one leaves its title and value unset. The amount-to-pay row is filled only when
        // totals exist.
        ItemValueAmounts itemsAmount = new ItemValueAmounts();
        if(mCurrentEstimate.getTotals()!=null){
            if(mCurrentEstimate.getTotals().getEntries() != null) {
                if (mCurrentEstimate.getTotals().getEntries().getExpenses() != null) {
                    String amount = CommonHelper.getInstance().formatPrice(
                            mCurrentEstimate.getTotals().getEntries()
                                    .getExpenses().getAmount(), mCurrentEstimate
                                    .getCurrency().getCode());
                    itemsAmount.setRowExpAmountTitle(mCurrentEstimate.getTotals().getEntries()
                            .getExpenses().getDescription());
                    itemsAmount.setRowExpAmountValue(amount);
                }
                if (mCurrentEstimate.getTotals().getEntries().getNonTaxable() != null) {
                    String amount = CommonHelper.getInstance().formatPrice(
                            mCurrentEstimate.getTotals().getEntries()
                                    .getNonTaxable().getAmount(),
                            mCurrentEstimate.getCurrency().getCode());
                    itemsAmount.setRowNonTaxAmountTitle(mCurrentEstimate.getTotals().getEntries()
                            .getNonTaxable().getDescription());
                    itemsAmount.setRowNonTaxAmountValue(amount);
                }
                if (mCurrentEstimate.getTotals().getEntries().getVat() != null) {
                    String amount = CommonHelper.getInstance()
                            .formatPrice(
                                    mCurrentEstimate.getTotals().getEntries()
                                            .getVat().getAmount(),
                                    mCurrentEstimate.getCurrency().getCode());
                    itemsAmount.setRowVatAmountTitle(mCurrentEstimate.getTotals().getEntries()
                            .getVat().getDescription());
                    itemsAmount.setRowVatAmountValue(amount);
                }
                if (mCurrentEstimate.getTotals().getEntries()
                        .getSocialInsuranceFund() != null) {
                    String amount = CommonHelper
                            .getInstance()
                            .formatPrice(
                                    mCurrentEstimate
                                            .getTotals()
                                            .getEntries()
                                            .getSocialInsuranceFund()
                                            .getAmount(),
                                    mCurrentEstimate.getCurrency().getCode());
                    itemsAmount.setRowPrevSocTitle(mCurrentEstimate.getTotals().getEntries()
                            .getSocialInsuranceFund().getDescription());
                    itemsAmount.setRowPrevSocValue(amount);
                }
                if (mCurrentEstimate.getTotals().getEntries()
                        .getWithholding() != null) {
                    String amount = CommonHelper
                            .getInstance()
                            .formatPrice(
                                    mCurrentEstimate.getTotals().getEntries()
                                            .getWithholding().getAmount(),
                                    mCurrentEstimate.getCurrency().getCode());
                    itemsAmount.setRowWhitholdTaxTitle(mCurrentEstimate.getTotals().getEntries()
                            .getWithholding().getDescription());
                    itemsAmount.setRowWhitholdTaxValue(amount);
                }
                if (mCurrentEstimate.getTotals().getEntries().getTaxable() != null) {
                    String amount = CommonHelper.getInstance()
                            .formatPrice(
                                    mCurrentEstimate.getTotals().getEntries()
                                            .getTaxable().getAmount(),
                                    mCurrentEstimate.getCurrency().getCode());
                    itemsAmount.setRowTaxAmountTitle(mCurrentEstimate.getTotals().getEntries()
                            .getTaxable().getDescription());
                    itemsAmount.setRowTaxAmountValue(amount);
                }
            }
            itemsAmount.setRowAmountValue(CommonHelper
                    .getInstance()
                    .formatPrice(
                            mCurrentEstimate.getTotals().getAmountToPay(),
                            mCurrentEstimate.getCurrency().getCode()));

        }
        // The amounts group always receives four children in this order: totals, payment, exchange
        // and bank. Each is added even when its data is missing, so it then shows an empty item.
        amounts.add(itemsAmount);
//        Payment
        ItemValuePayment payment = new ItemValuePayment();
        if(mCurrentEstimate.getPaymentsData()!=null){
            // The paid flag is rendered as the localized yes or no string; the due date is
            // formatted only when present.
            payment.setPaid((mCurrentEstimate.getPaymentsData().getPaid()) ? getString(R.string.lbl_yes) : getString(R.string.lbl_no));
            payment.setPaymentRef(mCurrentEstimate.getPaymentsData().getPostalInvoiceCode());
            payment.setMode(mCurrentEstimate.getPaymentsData().getTerms());
            if(mCurrentEstimate.getPaymentsData().getDueDate()!=null) {
                payment.setExp(DateFormat.getDateInstance().format(mCurrentEstimate.getPaymentsData().getDueDate()));
            }
        }
        amounts.add(payment);
//        Exchange
        ItemValueExchange exchange = new ItemValueExchange();
        // Conversion needs both an exchange currency and totals. The amount to pay is multiplied
        // by the rate in double precision, then cast to float for formatting. For example, 100
        // times 1.1 gives 110.00000000000001 as a double, which becomes 110.0 after the cast.
        if(mCurrentEstimate.getExchangeCurrency()!=null && mCurrentEstimate.getTotals()!=null) {
            exchange.setCurrency(mCurrentEstimate.getExchangeCurrency().getCode());
            exchange.setRate(String.valueOf(mCurrentEstimate.getExchangeRate()));
            double amountToPay = mCurrentEstimate.getTotals().getAmountToPay();
            double exchangeRate = mCurrentEstimate.getExchangeRate();
            double convertedAmount = amountToPay * exchangeRate;
            exchange.setAmount(CommonHelper.getInstance().formatPrice((float)convertedAmount, mCurrentEstimate.getExchangeCurrency().getCode()));
        }
        amounts.add(exchange);
//        Bank
        ItemValueBank bank = new ItemValueBank();
        // The seller itself is required here. The bank and its address are each optional, and a
        // missing one leaves its fields unset.
        if(mCurrentEstimate.getSeller().getBank() != null){
            bank.setName(mCurrentEstimate.getSeller().getBank().getName());
            bank.setAgengy(mCurrentEstimate.getSeller().getBank().getAgency());
            bank.setIban(mCurrentEstimate.getSeller().getBank().getIban());
            bank.setSwift(mCurrentEstimate.getSeller().getBank().getSwift());
            if(mCurrentEstimate.getSeller().getBank().getAddress()!=null) {
                bank.setAddress(mCurrentEstimate.getSeller().getBank().getAddress().getStreet());
                bank.setCap(mCurrentEstimate.getSeller().getBank().getAddress().getZipCode());
                bank.setMunicipality(mCurrentEstimate.getSeller().getBank().getAddress().getCity());
                bank.setState(mCurrentEstimate.getSeller().getBank().getAddress().getState());
                bank.setCountry(mCurrentEstimate.getSeller().getBank().getAddress().getCountry());
            }
        }
        amounts.add(bank);
//        Notes
        List<ItemValue> notes = new ArrayList<ItemValue>();
        // The notes group has two rows, pairing labels with the document notes and the internal
        // notes.
        notes.add(new ItemValue(getString(R.string.lbl_note_doc),mCurrentEstimate.getDocumentNotes()));
        notes.add(new ItemValue(getString(R.string.lbl_note_int),mCurrentEstimate.getNotes()));

        // Children are attached under the header texts by index, matching the order in which the
        // headers were added above.
        listDataChild.put(listDataHeader.get(0), indAmm);
        listDataChild.put(listDataHeader.get(1), prod);
        listDataChild.put(listDataHeader.get(2), amounts);
        listDataChild.put(listDataHeader.get(3), notes);
    }


    @Override
    protected void showPdf() {
        // Does nothing when the estimate has no PDF. Otherwise it casts the host to MainActivity,
        // so this fragment must be hosted by that activity.
        if(mCurrentEstimate.getPdf()!=null){
            ((MainActivity)getActivity()).openFile(mCurrentEstimate.getPdf());
        }
    }
}
