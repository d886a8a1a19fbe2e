/*
 * Shows one received invoice on a phone screen: a header with the invoice code, the buyer, the
 * amount to pay, the issue date and a colored payment-state strip, followed by an expandable list
 * of five groups. newInstance stores the invoice in the argument bundle through Parceler, onCreate
 * unwraps it into mCurrentReceivedInvoice, and every later step reads that field. onCreateView
 * only inflates the layout and binds the views; onViewCreated fills them, then calls
 * prepareListData to build the group labels and their children before handing both to
 * DocumentPhoneAdapter. Money values are formatted by CommonHelper.formatPrice with the invoice
 * currency code.
 */
package com.evvetro.fragments.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.adapters.DocumentPhoneAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.ItemValue;
import com.evvetro.models.app.ItemValueAmounts;
import com.evvetro.models.app.ItemValueBank;
import com.evvetro.models.app.ItemValueExchange;
import com.evvetro.models.app.ItemValueFiscalParams;
import com.evvetro.models.app.ItemValueIntForn;
import com.evvetro.models.app.ItemValuePayment;
import com.evvetro.models.app.ItemValueProd;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceivedInvoice;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class ReceivedInvoicePhoneFragment extends Fragment {
    private ExpandableListView mExpandibleListView;
    /**
     * Group labels in display order; prepareListData fills them, and their positions 0 to 4 must
     * match the keys it uses when putting children into listDataChild.
     */
    private List<String> listDataHeader;
    private TextView tv11, tv12, tv42, tvIssueDate, tvAccountingDate;
    private View paid;
    /**
     * Maps each group label string to that group's children, so two groups whose labels resolve to
     * the same string would share one key and the later put would replace the earlier list.
     */
    private HashMap<String, List<ItemValue>> listDataChild;
    private static final String TAG="com.evvetro.fragments.phone.ReceivedInvoicePhoneFragment";
    /**
     * Set only in onCreate from the arguments; onViewCreated and prepareListData dereference it
     * without a null check, so the fragment must be built through newInstance.
     */
    private MFReceivedInvoice mCurrentReceivedInvoice;
    private static final String ARG_INVOICE="invoice";
    private DocumentPhoneAdapter mAdapter;
    private CountryPicker picker;

    /**
     * The invoice travels through the argument bundle rather than a field, so it survives the
     * fragment being recreated by the framework, which calls the empty constructor and then
     * restores the arguments.
     */
    public static ReceivedInvoicePhoneFragment newInstance(MFReceivedInvoice v) {
        ReceivedInvoicePhoneFragment fragment = new ReceivedInvoicePhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(v));
        fragment.setArguments(args);
        return fragment;
    }
    public ReceivedInvoicePhoneFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        if (getArguments()!=null) {
            // Reverses the Parcels.wrap done in newInstance under the same ARG_INVOICE key.
            mCurrentReceivedInvoice = Parcels.unwrap(getArguments().getParcelable(ARG_INVOICE));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




        // Passing false keeps the inflated view detached; the fragment manager attaches the
        // returned view to the container itself.
        View view=inflater.inflate(R.layout.fragment_phone_received_invoice,container,false);
        mExpandibleListView = (ExpandableListView)view.findViewById(R.id.lvExpInvoice);

        tv11=(TextView)view.findViewById(R.id.textViewFirstColumnFirstRow);

        tv12=(TextView)view.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42=(TextView)view.findViewById(R.id.textViewFourthColumnSecondRow);
        tvIssueDate=(TextView)view.findViewById(R.id.textViewIssueDate);
        // Colored strip whose visibility and background encode the payment state set in
        // onViewCreated.
        paid=view.findViewById(R.id.verticalViewDefault);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String code=mCurrentReceivedInvoice.getCode();
        tv11.setText(code);

        // Builds a styled string from the addressee label and the buyer's company name; the header
        // shows the buyer, while the provider group built in prepareListData shows the seller.
        SpannableStringBuilder sb=CommonHelper.getInstance().getColoredString(getActivity(),getString(R.string.lbl_addressee),mCurrentReceivedInvoice.getBuyer().getCompanyName());
        tv12.setText(sb);
        // Without payment data the strip is hidden. Otherwise the color follows the first matching
        // case: green when paid; yellow when unpaid and the due date is missing or later than now;
        // red when unpaid and the due date is now or already past. For example, an unpaid invoice
        // due yesterday fails after(new Date()) and so turns red.
        if (mCurrentReceivedInvoice.getPaymentsData()!=null) {
            paid.setVisibility(View.VISIBLE);
            if (mCurrentReceivedInvoice.getPaymentsData().getPaid()) {
                paid.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else if (mCurrentReceivedInvoice.getPaymentsData().getDueDate()==null || mCurrentReceivedInvoice.getPaymentsData().getDueDate().after(new Date())){
                paid.setBackgroundColor(getResources().getColor(R.color.yellow));
            }
            else if (mCurrentReceivedInvoice.getPaymentsData().getDueDate()!=null)
                paid.setBackgroundColor(getResources().getColor(R.color.red));
        }
        else
            paid.setVisibility(View.GONE);

        // The amount to pay is formatted with the invoice currency code; when totals are absent
        // the lbl_nd text is shown instead.
        if (mCurrentReceivedInvoice.getTotals()!=null)
            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getAmountToPay(),mCurrentReceivedInvoice.getCurrency().getCode()));
        else
            tv42.setText(getString(R.string.lbl_nd));

        // Uses the default locale's date style, the same formatter used for the due date in the
        // payment child.
        if (mCurrentReceivedInvoice.getIssueDate()!=null)
            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentReceivedInvoice.getIssueDate()));
        else
            tvIssueDate.setText(getString(R.string.lbl_nd));

        //Create list datas
        prepareListData();
        mAdapter=new DocumentPhoneAdapter(getActivity(),listDataHeader,listDataChild);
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
     * Produces five groups: provider, fiscal parameters, products, totals and notes. Except for
     * products, which gets one child per invoice item, each group always has at least one child
     * object, even when the matching invoice data is null; in that case the child is added with
     * its fields left unset.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();




        // The order of these adds fixes both the display order and the indexes used by the puts at
        // the end of this method.
        listDataHeader.add(getString(R.string.lbl_provider_heading));
        listDataHeader.add(getString(R.string.lbl_fiscal_params));
        listDataHeader.add(getString(R.string.lbl_invoice_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_invoice_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        List<ItemValue> listProvider=new ArrayList<>();
        // Filled from the seller, not the buyer; when the seller is null an empty item is still
        // added so the provider group is never empty.
        ItemValueIntForn cliente=new ItemValueIntForn();
        if (mCurrentReceivedInvoice.getSeller()!=null) {
            cliente.setCustomer(mCurrentReceivedInvoice.getSeller().getCompanyName());
            cliente.setAddress(mCurrentReceivedInvoice.getSeller().getLegalAddress().getStreet());
            cliente.setCap(mCurrentReceivedInvoice.getSeller().getLegalAddress().getZipCode());
            cliente.setMunicipality(mCurrentReceivedInvoice.getSeller().getLegalAddress().getCity());
            cliente.setState(mCurrentReceivedInvoice.getSeller().getLegalAddress().getState());
            cliente.setCountry(mCurrentReceivedInvoice.getSeller().getLegalAddress().getCountry());
            cliente.setPiva(mCurrentReceivedInvoice.getSeller().getVatNumber());
            cliente.setCf(mCurrentReceivedInvoice.getSeller().getFiscalCode());
            cliente.setEfattura(mCurrentReceivedInvoice.getSeller().geteFatturaCode());
        }

        listProvider.add(cliente);

        List<ItemValue> listFiscal=new ArrayList<>();
        ItemValueFiscalParams fiscal=new ItemValueFiscalParams();
        if (mCurrentReceivedInvoice.getFiscalParameters()!=null) {
            // Each rate is turned into text with Double.toString, so 22.0 is shown as "22.0", with
            // no percent sign or rounding.
            fiscal.setRowSocialInsuranceFundRate(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getSocialInsuranceFundRate()));
            fiscal.setRowSocialInsuranceWithholdingRate(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getSocialInsuranceWithholdingRate()));
            fiscal.setRowSocialSecurityRate(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getSocialSecurityRate()));
            fiscal.setRowVatRateForExpenses(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getVatRateForExpenses()));
            fiscal.setRowWithholdingTaxMaxTaxableAmountRate(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getWithholdingTaxMaxTaxableAmountRate()));
            fiscal.setRowWithholdingTaxRate(Double.toString(mCurrentReceivedInvoice.getFiscalParameters().getWithholdingTaxRate()));
        }
        listFiscal.add(fiscal);

        List<ItemValue> listProducts=new ArrayList<>();
        // One product child per invoice item, in the item order returned by getItems.
        for (MFProduct child : mCurrentReceivedInvoice.getItems()) {

            ItemValueProd prodotto = new ItemValueProd();
            prodotto.setCode(child.getCode());
            prodotto.setDesc(child.getDescription());
            prodotto.setPrice(CommonHelper.getInstance().formatPrice(child.getPricePerUnit(),mCurrentReceivedInvoice.getCurrency().getCode()));
            prodotto.setQta(String.valueOf(child.getQuantity()));
            prodotto.setUnity(child.getUnits());
            // The discount keeps the raw double text and appends " %", so a rate of 10.0 becomes
            // "10.0 %".
            prodotto.setRebate(String.valueOf(child.getDiscountRate()) + " %");
            prodotto.setAmount(CommonHelper.getInstance().formatPrice(child.getAmount(), mCurrentReceivedInvoice.getCurrency().getCode()));
            // The VAT code is resolved against the current user's rates; if the code is null or no
            // rate matches, the VAT field stays unset and only the remaining columns are filled.
            if (child.getVatRateCode()!=null) {
                MFVatRate vatRate= UserHelper.getInstance().getCurrentUser().findVatRate(child.getVatRateCode());
                if (vatRate!=null)
                    prodotto.setVat(String.valueOf(vatRate.getRate()));
            }
            listProducts.add(prodotto);
        }

        List<ItemValue> listTotal=new ArrayList<>();
        ItemValueAmounts importi=new ItemValueAmounts();
        // Each total row (expenses, non-taxable, VAT, social insurance fund, withholding, taxable)
        // is filled only when its entry exists, taking the entry's own description as the row
        // title and its formatted amount as the value.
        if (mCurrentReceivedInvoice.getTotals()!=null) {
            if (mCurrentReceivedInvoice.getTotals().getEntries()!=null) {
                if (mCurrentReceivedInvoice.getTotals().getEntries().getExpenses()!=null) {
                    String rowExpAmount=CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getExpenses().getAmount(), mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowExpAmountTitle(mCurrentReceivedInvoice.getTotals().getEntries().getExpenses().getDescription());
                    importi.setRowExpAmountValue(rowExpAmount);
                }
                if (mCurrentReceivedInvoice.getTotals().getEntries().getNonTaxable()!=null) {
                    String rowNonTaxAmount = CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getNonTaxable().getAmount(), mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowNonTaxAmountTitle(mCurrentReceivedInvoice.getTotals().getEntries().getNonTaxable().getDescription());
                    importi.setRowNonTaxAmountValue(rowNonTaxAmount);
                }
                if (mCurrentReceivedInvoice.getTotals().getEntries().getVat()!=null) {
                    String rowVatAmount=CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getVat().getAmount(),mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowVatAmountTitle(mCurrentReceivedInvoice.getTotals().getEntries().getVat().getDescription());
                    importi.setRowVatAmountValue(rowVatAmount);
                }

                if (mCurrentReceivedInvoice.getTotals().getEntries().getSocialInsuranceFund()!=null) {
                    String rowPrevSoc=CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getSocialInsuranceFund().getAmount(),mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowPrevSocTitle(mCurrentReceivedInvoice.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    importi.setRowPrevSocValue(rowPrevSoc);
                }
                if (mCurrentReceivedInvoice.getTotals().getEntries().getWithholding()!=null) {
                    String rowWithholdingTaxAmount=CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getWithholding().getAmount(),mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowWhitholdTaxTitle(mCurrentReceivedInvoice.getTotals().getEntries().getWithholding().getDescription());
                    importi.setRowWhitholdTaxValue(rowWithholdingTaxAmount);
                }

                if (mCurrentReceivedInvoice.getTotals().getEntries().getTaxable()!=null) {
                    String rowAmount=CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getEntries().getTaxable().getAmount(),mCurrentReceivedInvoice.getCurrency().getCode());
                    importi.setRowTaxAmountTitle(mCurrentReceivedInvoice.getTotals().getEntries().getTaxable().getDescription());
                    importi.setRowTaxAmountValue(rowAmount);

                }
            }
            // The amount to pay is set whenever totals exist, even if the entries object is null.
            String rowAmount = CommonHelper.getInstance().formatPrice(mCurrentReceivedInvoice.getTotals().getAmountToPay(), mCurrentReceivedInvoice.getCurrency().getCode());
            importi.setRowAmountValue(rowAmount);
        }

        listTotal.add(importi);

        // The totals group holds four children in a fixed order: amounts, payment, exchange and
        // bank.
        ItemValuePayment paymant = new ItemValuePayment();
        if (mCurrentReceivedInvoice.getPaymentsData()!=null) {
            // Stores the localized yes or no label, not the boolean, since the child fields are
            // text.
            paymant.setPaid(getString(mCurrentReceivedInvoice.getPaymentsData().getPaid()?R.string.lbl_yes:R.string.lbl_no));
            paymant.setPaymentRef(mCurrentReceivedInvoice.getPaymentsData().getPostalInvoiceCode());
            paymant.setMode(mCurrentReceivedInvoice.getPaymentsData().getTerms());
            // The expiry is left unset when there is no due date, while the other payment fields
            // are still filled.
            if (mCurrentReceivedInvoice.getPaymentsData().getDueDate()!=null)
                paymant.setExp(DateFormat.getDateInstance().format(mCurrentReceivedInvoice.getPaymentsData().getDueDate()));
        }

        listTotal.add(paymant);

        //cambio
        ItemValueExchange exchg = new ItemValueExchange();
        // Needs both an exchange currency and totals, because the converted amount is computed
        // from the amount to pay.
        if (mCurrentReceivedInvoice.getExchangeCurrency()!=null && mCurrentReceivedInvoice.getTotals()!=null) {
            exchg.setCurrency(mCurrentReceivedInvoice.getExchangeCurrency().getCode());
            exchg.setRate(String.valueOf(mCurrentReceivedInvoice.getExchangeRate()));
            double amountToPay=mCurrentReceivedInvoice.getTotals().getAmountToPay();
            double rate=mCurrentReceivedInvoice.getExchangeRate();
            // Converted amount is amountToPay times exchangeRate, for example 100.0 at rate 1.1
            // gives 110.0; the product is narrowed to float before it is formatted with the
            // exchange currency code.
            float amount = (float)(amountToPay*rate);
            exchg.setAmount(CommonHelper.getInstance().formatPrice(amount, mCurrentReceivedInvoice.getExchangeCurrency().getCode()));
        }
        listTotal.add(exchg);

        ItemValueBank bank = new ItemValueBank();
        // Bank details come from the seller; the address fields are copied only when the bank has
        // an address, and the bank child is added in every case.
        if (mCurrentReceivedInvoice.getSeller()!=null && mCurrentReceivedInvoice.getSeller().getBank()!=null) {
            bank.setName(mCurrentReceivedInvoice.getSeller().getBank().getName());
            bank.setAgengy(mCurrentReceivedInvoice.getSeller().getBank().getAgency());
            bank.setIban(mCurrentReceivedInvoice.getSeller().getBank().getIban());
            bank.setSwift(mCurrentReceivedInvoice.getSeller().getBank().getSwift());
            if (mCurrentReceivedInvoice.getSeller().getBank().getAddress()!=null) {
                bank.setAddress(mCurrentReceivedInvoice.getSeller().getBank().getAddress().getStreet());
                bank.setCap(mCurrentReceivedInvoice.getSeller().getBank().getAddress().getZipCode());
                bank.setMunicipality(mCurrentReceivedInvoice.getSeller().getBank().getAddress().getCity());
                bank.setState(mCurrentReceivedInvoice.getSeller().getBank().getAddress().getState());
                bank.setCountry(mCurrentReceivedInvoice.getSeller().getBank().getAddress().getCountry());
            }
        }
        listTotal.add(bank);

        List<ItemValue> listNote=new ArrayList<>();
        // A single note child pairs a fixed label with the invoice notes text.
        listNote.add(new ItemValue(getString(R.string.lbl_note_int_desc),mCurrentReceivedInvoice.getNotes()));
        // Adding child data
        listDataChild.put(listDataHeader.get(0), listProvider); // Header, Child data
        listDataChild.put(listDataHeader.get(1),listFiscal);
        listDataChild.put(listDataHeader.get(2), listProducts);
        listDataChild.put(listDataHeader.get(3), listTotal);
        // Keys are taken from listDataHeader by index, so these five puts must stay aligned with
        // the header order set above.
        listDataChild.put(listDataHeader.get(4), listNote);
    }
}
