/*
 * Shows one invoice on a phone screen as a fixed header block plus an expandable list of grouped
 * detail rows. newInstance stores the invoice in the fragment arguments through Parceler, and
 * onCreate restores it into mCurrentInvoice. onCreateView inflates the layout and caches the
 * header views, then onViewCreated fills those views and builds the groups with prepareListData
 * before handing them to DocumentPhoneAdapter. The header strings in listDataHeader double as keys
 * into listDataChild, so the adapter finds each group's rows by its title. The PDF action from the
 * base class opens the invoice file through the hosting activity.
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
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * Detail screen for a single MFInvoice; every view method reads the invoice restored in onCreate,
 * so the fragment must be created through newInstance with a non-null invoice whose buyer and
 * seller are set.
 */
public class InvoicePhoneFragment extends MFBaseDetailPhoneFragment {

    // Log tag
    private static final String TAG = InvoicePhoneFragment.class.getName();
    // the fragment initialization parameter
    private static final String ARG_INVOICE                = "invoice";

    // elements
    private DocumentPhoneAdapter mAdapter;
    private ExpandableListView    mExpandibleListView;
    private TextView tv11;
    private TextView tv12;
    private TextView tv42;
    private TextView tvAccountingDate;
    private TextView tvIssueDate;

    private View paid;

    /**
     * Set only in onCreate from the arguments; stays null if the fragment has no arguments.
     */
    private MFInvoice mCurrentInvoice;
    private CountryPicker picker;
    /**
     * Rows for each group, keyed by the header string of the same group in listDataHeader; rebuilt
     * from scratch on each prepareListData call.
     */
    private HashMap<String, List<ItemValue>> listDataChild;
    /**
     * Group titles in display order: index 0 to 3 are addresses, products, amounts and notes.
     */
    private List<String> listDataHeader;

    /**
     * Wraps the invoice with Parceler into the argument bundle, so the framework can recreate the
     * fragment with the same invoice after a configuration change.
     */
    public static InvoicePhoneFragment newInstance(MFInvoice invoice) {

        InvoicePhoneFragment fragment = new InvoicePhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(invoice));
        fragment.setArguments(args);
        return fragment;
    }

    public InvoicePhoneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        if (getArguments() != null) {

            // Reverses the Parcels.wrap done in newInstance, using the same ARG_INVOICE key.
            mCurrentInvoice  = Parcels.unwrap(getArguments().getParcelable(ARG_INVOICE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_phone_invoice, container, false);
        mExpandibleListView = (ExpandableListView) view.findViewById(R.id.lvExpInvoice);

        // Cached here so that onViewCreated, which runs right after this method returns, can fill
        // them.
        tv11 = (TextView) view.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView) view.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView) view.findViewById(R.id.textViewFourthColumnSecondRow);
        tvAccountingDate = (TextView) view.findViewById(R.id.textViewAccountingDate);
        tvIssueDate = (TextView) view.findViewById(R.id.textViewIssueDate);
        // Coloured strip that signals the payment state; its colour is picked in onViewCreated.
        paid = view.findViewById(R.id.verticalViewDefault);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Header block: invoice code, buyer company name after a coloured addressee label, total
        // to pay and the two dates.
        String code = mCurrentInvoice.getCode();
        tv11.setText(code);
        SpannableStringBuilder finalText = CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentInvoice.getBuyer().getCompanyName());
        tv12.setText(finalText);

        // Strip colour: green when paid; yellow when unpaid and either no due date is set or it is
        // still in the future; red when unpaid and the due date has passed. Example: an unpaid
        // invoice due yesterday fails the after(now) test and falls through to red. Without
        // payment data the strip is set to GONE, so it takes no space.
        if (mCurrentInvoice.getPaymentsData() != null) {

            paid.setVisibility(View.VISIBLE);

            if (mCurrentInvoice.getPaymentsData().getPaid()) {

                paid.setBackgroundColor(getResources().getColor(R.color.green));

            } else if (mCurrentInvoice.getPaymentsData().getDueDate() == null || mCurrentInvoice.getPaymentsData().getDueDate().after(new Date())){

                paid.setBackgroundColor(getResources().getColor(R.color.yellow));

            } else if (mCurrentInvoice.getPaymentsData().getDueDate() != null){

                paid.setBackgroundColor(getResources().getColor(R.color.red));

            }
        } else {

            paid.setVisibility(View.GONE);
        }

        // The total is formatted with the invoice currency's code, so getCurrency must be non-null
        // whenever totals exist; missing totals show the lbl_nd placeholder instead.
        if (mCurrentInvoice.getTotals() != null) {

            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getAmountToPay(), mCurrentInvoice.getCurrency().getCode()));
        } else {

            tv42.setText(getString(R.string.lbl_nd));
        }
        // Dates use the default locale's date-only format; either missing date falls back to
        // lbl_nd.
        if (mCurrentInvoice.getAccountingDate() != null) {

            tvAccountingDate.setText(DateFormat.getDateInstance().format(mCurrentInvoice.getAccountingDate()));
        } else {

            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }
        if (mCurrentInvoice.getIssueDate() != null) {

            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentInvoice.getIssueDate()));
        } else {

            tvIssueDate.setText(getString(R.string.lbl_nd));
        }
        // The data must be built before the adapter is constructed, since the adapter receives the
        // two collections that prepareListData creates.
        prepareListData();
        mAdapter = new DocumentPhoneAdapter(getActivity(), listDataHeader, listDataChild);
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
     * Builds four groups (addresses, products, amounts, notes) from mCurrentInvoice into fresh
     * collections, replacing any earlier ones. Each header string is also the map key of its
     * group, so the four titles must resolve to distinct strings, or a later put would replace an
     * earlier group's rows.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_invoice_pager_2_p));
        listDataHeader.add(getString(R.string.lbl_invoice_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_invoice_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        // Adding child data
        List<ItemValue> addresses = new ArrayList<ItemValue>();
        // The first address row comes from the buyer's legal address. Its address fields stay
        // unset when that address is null, while the name and identification codes are still
        // filled.
        ItemValueIndAmm indAmm = new ItemValueIndAmm();
        indAmm.setCustomer(mCurrentInvoice.getBuyer().getCompanyName());
        if (mCurrentInvoice.getBuyer().getLegalAddress() != null) {

            indAmm.setAddress(mCurrentInvoice.getBuyer().getLegalAddress().getStreet());
            indAmm.setCap(mCurrentInvoice.getBuyer().getLegalAddress().getZipCode());
            indAmm.setMunicipality(mCurrentInvoice.getBuyer().getLegalAddress().getCity());
            indAmm.setState(mCurrentInvoice.getBuyer().getLegalAddress().getState());
            indAmm.setCountry(mCurrentInvoice.getBuyer().getLegalAddress().getCountry());
        }
        indAmm.setPiva(mCurrentInvoice.getBuyer().getVatNumber());
        indAmm.setCf(mCurrentInvoice.getBuyer().getFiscalCode());
        indAmm.setEfattura(mCurrentInvoice.getBuyer().geteFatturaCode());
        addresses.add(indAmm);
        // The second row uses the buyer's work company name and work address, plus the buyer
        // notes.
        ItemValueIndDest indDest = new ItemValueIndDest();
        indDest.setCustomer(mCurrentInvoice.getBuyer().getWorkCompanyName());
        if (mCurrentInvoice.getBuyer().getWorkAddress() != null) {

            indDest.setAddress(mCurrentInvoice.getBuyer().getWorkAddress().getStreet());
            indDest.setCap(mCurrentInvoice.getBuyer().getWorkAddress().getZipCode());
            indDest.setMunicipality(mCurrentInvoice.getBuyer().getWorkAddress().getCity());
            indDest.setState(mCurrentInvoice.getBuyer().getWorkAddress().getState());
            indDest.setCountry(mCurrentInvoice.getBuyer().getWorkAddress().getCountry());
        }
        indDest.setNote(mCurrentInvoice.getBuyer().getNotes());
        addresses.add(indDest);
        List<ItemValue> products = new ArrayList<ItemValue>();

        // Categorizing prods Data
        for (MFProduct item: mCurrentInvoice.getItems()) {

            ItemValueProd product = new ItemValueProd();

            product.setCode(item.getCode());
            product.setDesc(item.getDescription());
            product.setPrice(CommonHelper.getInstance().formatPrice(item.getPricePerUnit(), mCurrentInvoice.getCurrency().getCode()));
            product.setQta(String.valueOf(item.getQuantity()));
            product.setUnity(item.getUnits());
            // The discount is shown as String.valueOf of the rate with " %" appended.
            product.setRebate(String.valueOf(item.getDiscountRate()) + " %");
            product.setAmount(CommonHelper.getInstance().formatPrice(item.getAmount(), mCurrentInvoice.getCurrency().getCode()));
            // VAT is looked up among the current user's rates by code; when the code is null or
            // has no match, the row gets no VAT value.
            if (item.getVatRateCode() != null) {
                MFVatRate rate = UserHelper.getInstance().getCurrentUser().findVatRate(item.getVatRateCode());
                if (rate != null)
                    product.setVat(String.valueOf(rate.getRate()));
            }

            products.add(product);
        }

        // The amounts group always holds exactly four rows in this order: totals, payment,
        // exchange and bank. Each row is added even when its source data is missing and it stays
        // empty.
        List<ItemValue> amounts = new ArrayList<ItemValue>();
        ItemValueAmounts amountsItem = new ItemValueAmounts();
        // Each totals entry (expenses, non-taxable, VAT, social insurance, withholding, taxable)
        // fills its title and formatted value only when present. The amount to pay is set whenever
        // totals exist, even if entries is null.
        if (mCurrentInvoice.getTotals() != null) {

            if (mCurrentInvoice.getTotals().getEntries() != null) {

                if (mCurrentInvoice.getTotals().getEntries().getExpenses() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getExpenses().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowExpAmountTitle(mCurrentInvoice.getTotals().getEntries().getExpenses().getDescription());
                    amountsItem.setRowExpAmountValue(formattedAmount);
                }
                if (mCurrentInvoice.getTotals().getEntries().getNonTaxable() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getNonTaxable().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowNonTaxAmountTitle(mCurrentInvoice.getTotals().getEntries().getNonTaxable().getDescription());
                    amountsItem.setRowNonTaxAmountValue(formattedAmount);
                }
                if (mCurrentInvoice.getTotals().getEntries().getVat() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getVat().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowVatAmountTitle(mCurrentInvoice.getTotals().getEntries().getVat().getDescription());
                    amountsItem.setRowVatAmountValue(formattedAmount);
                }
                if (mCurrentInvoice.getTotals().getEntries().getSocialInsuranceFund() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getSocialInsuranceFund().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowPrevSocTitle(mCurrentInvoice.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    amountsItem.setRowPrevSocValue(formattedAmount);
                }
                if (mCurrentInvoice.getTotals().getEntries().getWithholding() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getWithholding().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowWhitholdTaxTitle(mCurrentInvoice.getTotals().getEntries().getWithholding().getDescription());
                    amountsItem.setRowWhitholdTaxValue(formattedAmount);
                }
                if (mCurrentInvoice.getTotals().getEntries().getTaxable() != null) {

                    String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getEntries().getTaxable().getAmount(), mCurrentInvoice.getCurrency().getCode());
                    amountsItem.setRowTaxAmountTitle(mCurrentInvoice.getTotals().getEntries().getTaxable().getDescription());
                    amountsItem.setRowTaxAmountValue(formattedAmount);
                }
            }
            String formattedAmount = CommonHelper.getInstance().formatPrice(mCurrentInvoice.getTotals().getAmountToPay(), mCurrentInvoice.getCurrency().getCode());
            amountsItem.setRowAmountValue(formattedAmount);
        }
        amounts.add(amountsItem);

        ItemValuePayment paymentsItem = new ItemValuePayment();
        if (mCurrentInvoice.getPaymentsData() != null) {

            // The paid flag is shown as the localized yes or no label. The due date is formatted
            // like the header dates and left unset when absent.
            paymentsItem.setPaid(getString(mCurrentInvoice.getPaymentsData().getPaid() ? R.string.lbl_yes : R.string.lbl_no));
            paymentsItem.setPaymentRef(mCurrentInvoice.getPaymentsData().getPostalInvoiceCode());
            paymentsItem.setMode(mCurrentInvoice.getPaymentsData().getTerms());
            if (mCurrentInvoice.getPaymentsData().getDueDate() != null) {

                paymentsItem.setExp(DateFormat.getDateInstance().format(mCurrentInvoice.getPaymentsData().getDueDate()));
            }
        }
        amounts.add(paymentsItem);

        ItemValueExchange exchangeItem = new ItemValueExchange();
        // The converted total is the amount to pay times the exchange rate, cast to float and
        // formatted in the exchange currency. Example: 100 to pay at rate 1.2 gives 120. It needs
        // both an exchange currency and totals; otherwise the row stays empty.
        if (mCurrentInvoice.getExchangeCurrency() != null) {

            if (mCurrentInvoice.getTotals() != null) {
                exchangeItem.setCurrency(mCurrentInvoice.getExchangeCurrency().getCode());
                exchangeItem.setRate(String.valueOf(mCurrentInvoice.getExchangeRate()));
                String formattedAmount = CommonHelper.getInstance().formatPrice((float) (mCurrentInvoice.getTotals().getAmountToPay() * mCurrentInvoice.getExchangeRate()), mCurrentInvoice.getExchangeCurrency().getCode());
                exchangeItem.setAmount(formattedAmount);
            }
        }
        amounts.add(exchangeItem);

        ItemValueBank bankItem = new ItemValueBank();
        // Bank details come from the seller, which must be non-null; the address fields are filled
        // only when the bank has an address.
        if (mCurrentInvoice.getSeller().getBank() != null) {

            bankItem.setName(mCurrentInvoice.getSeller().getBank().getName());
            bankItem.setAgengy(mCurrentInvoice.getSeller().getBank().getAgency());
            bankItem.setIban(mCurrentInvoice.getSeller().getBank().getIban());
            bankItem.setSwift(mCurrentInvoice.getSeller().getBank().getSwift());
            if (mCurrentInvoice.getSeller().getBank().getAddress() != null){

                bankItem.setAddress(mCurrentInvoice.getSeller().getBank().getAddress().getStreet());
                bankItem.setCap(mCurrentInvoice.getSeller().getBank().getAddress().getZipCode());
                bankItem.setMunicipality(mCurrentInvoice.getSeller().getBank().getAddress().getCity());
                bankItem.setState(mCurrentInvoice.getSeller().getBank().getAddress().getState());
                bankItem.setCountry(mCurrentInvoice.getSeller().getBank().getAddress().getCountry());
            }
        }
        amounts.add(bankItem);

        // Two note rows, document notes then internal notes, each labelled by its own string
        // resource.
        List<ItemValue> notes = new ArrayList<ItemValue>();
        ItemValue noteItem = new ItemValue(getString(R.string.lbl_note_doc), mCurrentInvoice.getDocumentNotes());
        notes.add(noteItem);
        noteItem = new ItemValue(getString(R.string.lbl_note_int), mCurrentInvoice.getNotes());
        notes.add(noteItem);

        // Links each group to its header by key; the order of these puts does not matter because
        // display order follows listDataHeader.
        listDataChild.put(listDataHeader.get(0), addresses);
        listDataChild.put(listDataHeader.get(1), products);
        listDataChild.put(listDataHeader.get(2), amounts);
        listDataChild.put(listDataHeader.get(3), notes);
    }

    /**
     * Opens the invoice PDF through the host, which must be a MainActivity because of the cast;
     * does nothing when the invoice has no PDF.
     */
    @Override
    protected void showPdf() {
        if (mCurrentInvoice.getPdf() != null) {

            ((MainActivity)getActivity()).openFile(mCurrentInvoice.getPdf());
        }
    }
}
