/*
 * Shows one receipt on a phone screen: a header with code, addressee, amount to pay, accounting
 * and issue dates and a colored payment-status bar, above an expandable list with four groups
 * (addresses, products, totals, notes). newInstance wraps the receipt with Parceler into the
 * fragment arguments, onCreate unwraps it into mCurrentReceipt, onCreateView binds the header
 * views, and onViewCreated fills them. onViewCreated then calls prepareListData to build
 * listDataHeader and listDataChild before handing both to the adapter. The receipt must be
 * unwrapped and the views bound before onViewCreated runs, because it dereferences both without
 * checks. showPdf opens the receipt's PDF through the hosting MainActivity.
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
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceipt;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * Detail screen for a single MFReceipt; it fills the base fragment's showPdf hook and otherwise
 * only builds and shows views from the receipt passed to newInstance.
 */
public class ReceiptPhoneFragment extends MFBaseDetailPhoneFragment {

    /**
     * Bundle key shared by newInstance, which writes the wrapped receipt, and onCreate, which
     * reads it back; both sides must use this same string.
     */
    private static final String ARG_RECEIPT = "receipt";

    private static final String TAG = "com.evvetro.fragments.phone.ReceiptPhoneFragment";

    /**
     * Set in onCreate from the arguments and stays null when the fragment has no arguments; every
     * later method reads it without a null check, so the fragment has to be created through
     * newInstance.
     */
    private MFReceipt mCurrentReceipt;

    private DocumentPhoneAdapter mAdapter;

    private ExpandableListView mExpandibleListView;
    private CountryPicker picker;

    /**
     * Header cell that onViewCreated fills with the receipt label and code.
     */
    private TextView tv11;
    /**
     * Header cell for the colored addressee label followed by the buyer's company name.
     */
    private TextView tv12;
    /**
     * Header cell for the formatted amount to pay, or the not-available label when the receipt has
     * no totals.
     */
    private TextView tv42;
    private TextView tvAccountingDate;
    private TextView tvIssueDate;
    /**
     * Status bar whose background color encodes the payment state; it is hidden when the receipt
     * has no payment data.
     */
    private View paid;

    /**
     * Group titles of the expandable list, in display order; their positions 0 to 3 are the ones
     * used when prepareListData fills listDataChild.
     */
    private List<String> listDataHeader;
    /**
     * Children of each group, keyed by the group's title text, so two titles with identical text
     * would share one entry.
     */
    private HashMap<String, List<ItemValue>> listDataChild;

    public ReceiptPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReceiptPhoneFragment.
     */
    public static ReceiptPhoneFragment newInstance(MFReceipt currentReceipt) {
        ReceiptPhoneFragment fragment = new ReceiptPhoneFragment();
        Bundle args = new Bundle();
        // Parcels.wrap turns the model into a Parcelable so it can live in the argument Bundle and
        // be restored when the system recreates the fragment.
        args.putParcelable(ARG_RECEIPT, Parcels.wrap(currentReceipt));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the activity and a localized title; getActivity is usable here because
        // onCreate runs after the fragment is attached.
        picker = CountryPicker.newInstance(getActivity(),getActivity().getString(R.string.lbl_select_country));
        if (getArguments() != null) {
            mCurrentReceipt = Parcels.unwrap(getArguments().getParcelable(ARG_RECEIPT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View receiptView = inflater.inflate(R.layout.fragment_phone_receipt, container, false);

        mExpandibleListView = (ExpandableListView)receiptView.findViewById(R.id.lvExpReceipt);

        tv11 = (TextView)receiptView.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView)receiptView.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView)receiptView.findViewById(R.id.textViewFourthColumnSecondRow);
        tvAccountingDate = (TextView)receiptView.findViewById(R.id.textViewAccountingDate);
        tvIssueDate = (TextView)receiptView.findViewById(R.id.textViewIssueDate);
        paid = receiptView.findViewById(R.id.verticalViewDefault);


        return receiptView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For a receipt with code 42 this yields the receipt label followed by " n° 42".
        String code = getString(R.string.lbl_receipt) + " n° " +mCurrentReceipt.getCode();
        tv11.setText(code);

        // getBuyer is dereferenced directly, so every receipt shown here is expected to carry a
        // buyer.
        SpannableStringBuilder customerStyledString = CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentReceipt.getBuyer().getCompanyName());
        tv12.setText(customerStyledString);


        // Status colors: paid gives green; unpaid with no due date, or a due date later than now,
        // gives yellow; unpaid with a due date at or before now gives red.
        if(mCurrentReceipt.getPaymentsData() != null) {
            paid.setVisibility(View.VISIBLE);

            // if the receipt is paid
            if (mCurrentReceipt.getPaymentsData().getPaid()) {
                paid.setBackgroundColor(getResources().getColor(R.color.green));
            } else if (mCurrentReceipt.getPaymentsData().getDueDate() == null || mCurrentReceipt.getPaymentsData().getDueDate().after(new Date())) {
                // still pending while there is no due date or it lies after now; otherwise it is expired
                paid.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else if (mCurrentReceipt.getPaymentsData().getDueDate() != null) {
                paid.setBackgroundColor(getResources().getColor(R.color.red));
            }
        } else {
            paid.setVisibility(View.GONE);
        }

        // amount
        if(mCurrentReceipt.getTotals() != null) {
            // The currency code comes from getCurrency, which is read without a check whenever
            // totals are present.
            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getAmountToPay(), mCurrentReceipt.getCurrency().getCode()));
        } else {
            tv42.setText(getString(R.string.lbl_nd));
        }

        // dates
        if(mCurrentReceipt.getAccountingDate() != null) {
            // getDateInstance gives the default date style in the device's default locale, so the
            // same date reads differently on differently configured phones.
            java.text.DateFormat df = java.text.DateFormat.getDateInstance();
            String cDate = df.format(mCurrentReceipt.getAccountingDate());
            tvAccountingDate.setText(cDate);
        } else {
            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }

        if(mCurrentReceipt.getIssueDate() != null) {
            java.text.DateFormat df = java.text.DateFormat.getDateInstance();
            String cDate = df.format(mCurrentReceipt.getIssueDate());
            tvIssueDate.setText(cDate);
        } else {
            tvIssueDate.setText(getString(R.string.lbl_nd));
        }


        // preparing list data
        prepareListData();

        // The adapter gets the header list and child map themselves, so what it shows is exactly
        // what prepareListData left in them.
        mAdapter = new DocumentPhoneAdapter(this.getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        mExpandibleListView.setAdapter(mAdapter);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // Both collections are rebuilt on every call, so a recreated view does not append a second
        // copy of the groups.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_receipt_pager_2_p));
        listDataHeader.add(getString(R.string.lbl_receipt_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_receipt_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        // Adding child data
        // addresses
        List<ItemValue> amm = new ArrayList<>();
        // First child of the address group: the buyer's legal data; getLegalAddress is
        // dereferenced without a check, so a buyer without one cannot be shown.
        ItemValueIndAmm val0 = new ItemValueIndAmm();
        val0.setCustomer(mCurrentReceipt.getBuyer().getCompanyName());
        val0.setAddress(mCurrentReceipt.getBuyer().getLegalAddress().getStreet());
        val0.setCap(mCurrentReceipt.getBuyer().getLegalAddress().getZipCode());
        val0.setMunicipality(mCurrentReceipt.getBuyer().getLegalAddress().getCity());
        val0.setState(mCurrentReceipt.getBuyer().getLegalAddress().getState());
        val0.setCountry(mCurrentReceipt.getBuyer().getLegalAddress().getCountry());
        val0.setPiva(mCurrentReceipt.getBuyer().getVatNumber());
        val0.setCf(mCurrentReceipt.getBuyer().getFiscalCode());
        val0.setEfattura(mCurrentReceipt.getBuyer().geteFatturaCode());
        amm.add(val0);
        // Second child of the address group: the buyer's work address and notes, which likewise
        // must be present.
        ItemValueIndDest val1 = new ItemValueIndDest();
        val1.setCustomer(mCurrentReceipt.getBuyer().getWorkCompanyName());
        val1.setAddress(mCurrentReceipt.getBuyer().getWorkAddress().getStreet());
        val1.setCap(mCurrentReceipt.getBuyer().getWorkAddress().getZipCode());
        val1.setMunicipality(mCurrentReceipt.getBuyer().getWorkAddress().getCity());
        val1.setState(mCurrentReceipt.getBuyer().getWorkAddress().getState());
        val1.setCountry(mCurrentReceipt.getBuyer().getWorkAddress().getCountry());
        val1.setNote(mCurrentReceipt.getBuyer().getNotes());
        amm.add(val1);

        // prodotti
        List<ItemValue> products = new ArrayList<ItemValue>();
        // One product row per receipt item, in item order; an empty item list gives an empty
        // products group.
        for(MFProduct prod : mCurrentReceipt.getItems()) {
            ItemValueProd val = new ItemValueProd();
            val.setCode(prod.getCode());
            val.setDesc(prod.getDescription());
            val.setPrice(CommonHelper.getInstance().formatPrice(prod.getPricePerUnit(), mCurrentReceipt.getCurrency().getCode()));
            val.setQta(String.valueOf(prod.getQuantity()));
            val.setUnity(prod.getUnits());
            // A discount rate of 10.0 is shown as "10.0 %".
            val.setRebate(String.valueOf(prod.getDiscountRate()) + " %");
            val.setAmount(CommonHelper.getInstance().formatPrice(prod.getAmount(), mCurrentReceipt.getCurrency().getCode()));
            // The VAT rate is looked up by code in the current user's rate table; when no rate
            // matches, the row's VAT is left unset rather than shown as zero.
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(prod.getVatRateCode());
            if (vatRate != null) {
                val.setVat(String.valueOf(vatRate.getRate()));
            }
            products.add(val);
        }

        //riepilogo
        String amountString = "", vatAmountString = "", nonTaxAmountString = "", taxAmountString = "";
        List<ItemValue> totals = new ArrayList<>();
        // Single summary object for the totals group; each entry row is filled only when its entry
        // exists, and with no totals at all it is still added empty.
        ItemValueAmounts val2 = new ItemValueAmounts();
        if(mCurrentReceipt.getTotals() != null) {
            if(mCurrentReceipt.getTotals().getEntries() != null ) {
                if(mCurrentReceipt.getTotals().getEntries().getExpenses() != null ) {
                    vatAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getExpenses().getAmount(), mCurrentReceipt.getCurrency().getCode());
                    val2.setRowExpAmountTitle(mCurrentReceipt.getTotals().getEntries().getExpenses().getDescription());
                    val2.setRowExpAmountValue(vatAmountString);
                }
                if(mCurrentReceipt.getTotals().getEntries().getNonTaxable() != null ) {
                    nonTaxAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getNonTaxable().getAmount() , mCurrentReceipt.getCurrency().getCode());
                    val2.setRowNonTaxAmountTitle(mCurrentReceipt.getTotals().getEntries().getNonTaxable().getDescription());
                    val2.setRowNonTaxAmountValue(nonTaxAmountString);
                }
                if(mCurrentReceipt.getTotals().getEntries().getVat() != null ) {
                    // nonTaxAmountString is reused as scratch for this and the next two rows; each
                    // value is stored in val2 right after formatting, so overwriting it does not
                    // change earlier rows.
                    nonTaxAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getVat().getAmount() , mCurrentReceipt.getCurrency().getCode());
                    val2.setRowVatAmountTitle(mCurrentReceipt.getTotals().getEntries().getVat().getDescription());
                    val2.setRowVatAmountValue(nonTaxAmountString);
                }
                if(mCurrentReceipt.getTotals().getEntries().getSocialInsuranceFund() != null ) {
                    nonTaxAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getSocialInsuranceFund().getAmount() , mCurrentReceipt.getCurrency().getCode());
                    val2.setRowPrevSocTitle(mCurrentReceipt.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    val2.setRowPrevSocValue(nonTaxAmountString);
                }
                if(mCurrentReceipt.getTotals().getEntries().getWithholding() != null ) {
                    nonTaxAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getWithholding().getAmount() , mCurrentReceipt.getCurrency().getCode());
                    val2.setRowWhitholdTaxTitle(mCurrentReceipt.getTotals().getEntries().getWithholding().getDescription());
                    val2.setRowWhitholdTaxValue(nonTaxAmountString);
                }
                if(mCurrentReceipt.getTotals().getEntries().getTaxable() != null ) {
                    taxAmountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getEntries().getTaxable().getAmount() , mCurrentReceipt.getCurrency().getCode());
                    val2.setRowTaxAmountTitle(mCurrentReceipt.getTotals().getEntries().getTaxable().getDescription());
                    val2.setRowTaxAmountValue(taxAmountString);
                }
            }
            // total amount
            amountString = CommonHelper.getInstance().formatPrice(mCurrentReceipt.getTotals().getAmountToPay() , mCurrentReceipt.getCurrency().getCode());
            // The total row is set whenever totals exist, even when the breakdown entries are
            // missing.
            val2.setRowAmountValue(amountString);
        }
        // The totals group always holds four children in this order: amounts, payment, exchange,
        // bank, each added even when left empty.
        totals.add(val2);

        // pagamenti
        ItemValuePayment val3 = new ItemValuePayment();
        if (mCurrentReceipt.getPaymentsData() != null) {
            // The boolean paid flag is turned into the localized yes or no label.
            val3.setPaid((mCurrentReceipt.getPaymentsData().getPaid() ? getString(R.string.lbl_yes) : getString(R.string.lbl_no)));
            val3.setPaymentRef(mCurrentReceipt.getPaymentsData().getPostalInvoiceCode());
            val3.setMode(mCurrentReceipt.getPaymentsData().getTerms());
            if (mCurrentReceipt.getPaymentsData().getDueDate() != null) {
                java.text.DateFormat df = java.text.DateFormat.getDateInstance();
                String cDate = df.format(mCurrentReceipt.getPaymentsData().getDueDate());
                val3.setExp(cDate);
            }
        }
        totals.add(val3);

        //cambio
        ItemValueExchange val4 = new ItemValueExchange();
        // Exchange data is filled only when both an exchange currency and totals exist, because
        // the converted amount needs the amount to pay.
        if(mCurrentReceipt.getExchangeCurrency() != null && mCurrentReceipt.getTotals() != null) {
            val4.setCurrency(mCurrentReceipt.getExchangeCurrency().getCode());
            val4.setRate(String.valueOf(mCurrentReceipt.getExchangeRate()));

            // The amount to pay times the exchange rate, for example 100 at rate 1.5 gives 150.0,
            // computed in double and narrowed to float for formatPrice in the exchange currency.
            double amountConverted = mCurrentReceipt.getTotals().getAmountToPay() * mCurrentReceipt.getExchangeRate();
            String amount = CommonHelper.getInstance().formatPrice((float)amountConverted, mCurrentReceipt.getExchangeCurrency().getCode());

            val4.setAmount(amount);
        }
        totals.add(val4);

        // bank info
        ItemValueBank val5 = new ItemValueBank();
        // getSeller is read without a check; bank fields are set only when the seller has a bank,
        // and address fields only when that bank has an address.
        if(mCurrentReceipt.getSeller().getBank() != null) {
            val5.setName(mCurrentReceipt.getSeller().getBank().getName());
            val5.setAgengy(mCurrentReceipt.getSeller().getBank().getAgency());
            val5.setIban(mCurrentReceipt.getSeller().getBank().getIban());
            val5.setSwift(mCurrentReceipt.getSeller().getBank().getSwift());
            if(mCurrentReceipt.getSeller().getBank().getAddress() != null) {
                val5.setAddress(mCurrentReceipt.getSeller().getBank().getAddress().getStreet());
                val5.setCap(mCurrentReceipt.getSeller().getBank().getAddress().getZipCode());
                val5.setMunicipality(mCurrentReceipt.getSeller().getBank().getAddress().getCity());
                val5.setState(mCurrentReceipt.getSeller().getBank().getAddress().getState());
                val5.setCountry(mCurrentReceipt.getSeller().getBank().getAddress().getCountry());
            }
        }
        totals.add(val5);

        // note
        List<ItemValue> notes = new ArrayList<ItemValue>();
        // Two note rows, document notes then internal notes, passed through unchanged, so the
        // adapter receives whatever the receipt holds, including null.
        notes.add(new ItemValue(getString(R.string.lbl_note_doc), mCurrentReceipt.getDocumentNotes()));
        notes.add(new ItemValue(getString(R.string.lbl_note_int), mCurrentReceipt.getNotes()));

        // Each child list is stored under the title at the matching position, which ties the map
        // to the order of the header adds above.
        listDataChild.put(listDataHeader.get(0), amm); // Header, Child data
        listDataChild.put(listDataHeader.get(1), products);
        listDataChild.put(listDataHeader.get(2), totals);
        listDataChild.put(listDataHeader.get(3), notes);
    }

    @Override
    protected void showPdf() {
        // Nothing happens when the receipt has no PDF; otherwise the host is cast to MainActivity,
        // so this fragment must be hosted by that activity.
        if(mCurrentReceipt.getPdf() != null) {
            ((MainActivity) getActivity()).openFile(mCurrentReceipt.getPdf());
        }
    }
}
