/*
 * Displays one received credit note on a phone screen as a header of text views above an
 * expandable list with five sections: provider, fiscal parameters, item lines, amounts and notes.
 * newInstance stores the note in the arguments bundle through Parceler, and onCreate unwraps it
 * into mCurrentReceivedCreditnote. onCreateView inflates the layout and binds the views.
 * onViewCreated then fills the header and calls prepareListData, which builds the header list and
 * the header-to-children map that DocumentPhoneAdapter receives. The note must therefore be
 * present before onViewCreated runs, and prepareListData must finish before the adapter is built.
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
import com.evvetro.models.app.ItemValueExchange;
import com.evvetro.models.app.ItemValueFiscalParams;
import com.evvetro.models.app.ItemValueIntForn;
import com.evvetro.models.app.ItemValueProd;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceivedCreditnote;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class ReceivedCreditnotePhoneFragment extends Fragment {

    private static final String TAG = ReceivedCreditnotePhoneFragment.class.getName();

    // the fragment initialization parameters
    private static final String ARG_CREDITNOTE = "creditnote";
    /**
     * Credit note being shown, set once in onCreate from the arguments and then read by
     * onViewCreated and prepareListData. It stays null when the fragment was not created through
     * newInstance.
     */
    private MFReceivedCreditnote mCurrentReceivedCreditnote;
    private ExpandableListView mExpandibleListView;
    private DocumentPhoneAdapter mAdapter;

    private View paid;

    private TextView tv11, tv42, tv12, tvAccountingDate, tvIssueDate;
    private CountryPicker picker;

    // Our Mapper
    private List<String> listDataHeader;
    /**
     * Children of each section, keyed by the localized header text. Section order comes from
     * listDataHeader; this map only supplies each section's rows, so a key must equal its header
     * string exactly.
     */
    private HashMap<String, List<ItemValue>> listDataChild;


    /**
     * The framework calls this no-argument constructor when it re-creates the fragment and then
     * restores the arguments bundle, so the credit note has to travel in the arguments rather than
     * through a constructor parameter.
     */
    public ReceivedCreditnotePhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReceivedCreditnotePhoneFragment.
     */
    public static ReceivedCreditnotePhoneFragment newInstance(MFReceivedCreditnote creditnote) {
        ReceivedCreditnotePhoneFragment fragment = new ReceivedCreditnotePhoneFragment();
        Bundle args = new Bundle();
        // Parcels.wrap turns the model into a Parcelable so the Bundle can hold it, and the
        // arguments survive the fragment being re-created.
        args.putParcelable(ARG_CREDITNOTE, Parcels.wrap(creditnote));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        picker = CountryPicker.newInstance (getActivity(),
                getActivity().getString(R.string.lbl_select_country));

        // Arguments are null only when the fragment was built with the bare constructor. The
        // credit note is then left unset, and the view methods below dereference it.
        if (getArguments() != null)
            mCurrentReceivedCreditnote = Parcels.unwrap(getArguments().getParcelable(ARG_CREDITNOTE));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_phone_received_creditnote, container, false);
        mExpandibleListView = (ExpandableListView) v.findViewById(R.id.lvExpCreditnote);

        // Labels and Data
        tv11 = (TextView) v.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView) v.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView) v.findViewById(R.id.textViewFourthColumnSecondRow);
        tvIssueDate = (TextView) v.findViewById(R.id.textViewIssueDate);

        paid = v.findViewById(R.id.verticalViewDefault);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the title from the credit note label and the note code, e.g. code 12 gives the
        // label followed by " n° 12".
        String credNum = getString(R.string.lbl_creditnote) + " n° " + mCurrentReceivedCreditnote.getCode();
        tv11.setText(credNum);
        // Combines the addressee label with the buyer's company name into styled text. The buyer
        // is dereferenced directly, so it must be present.
        SpannableStringBuilder message = com.evvetro.helpers.CommonHelper.getInstance().getColoredString(getActivity(),
                getString(R.string.lbl_addressee), mCurrentReceivedCreditnote.getBuyer().getCompanyName());
        tv12.setText(message);

        // Without totals the amount cell shows the lbl_nd placeholder instead of a price. With
        // totals, the amount to pay is formatted in the document currency.
        if (mCurrentReceivedCreditnote.getTotals() != null)
            tv42.setText(CommonHelper.getInstance().formatPrice(
                    mCurrentReceivedCreditnote.getTotals().getAmountToPay(),
                    mCurrentReceivedCreditnote.getCurrency().getCode()));
        else
            tv42.setText(getString(R.string.lbl_nd));

        if (mCurrentReceivedCreditnote.getIssueDate() != null) {
            // getDateInstance uses the default locale and its default date style, so the issue
            // date text follows the device settings.
            tvIssueDate.setText(DateFormat.getDateInstance().format(
                    mCurrentReceivedCreditnote.getIssueDate()));
        }
        else
            tvIssueDate.setText(getString(R.string.lbl_nd));

        // preparing list data
        prepareListData();

        // Built after prepareListData because the adapter takes the header list and child map that
        // method creates.
        mAdapter = new DocumentPhoneAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        mExpandibleListView.setAdapter(mAdapter);
    }

    //Fragment lifecycle

    // First Step
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the five section headers and their rows. The headers are added in a fixed order, and
     * the put calls at the end look them up by index 0 to 4, so both places must change together.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_provider_heading));
        listDataHeader.add(getString(R.string.lbl_fiscal_params));
        listDataHeader.add(getString(R.string.lbl_creditnote_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_creditnote_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        // Adding edit child data
        List<ItemValue> customerData = new ArrayList<>();
        // The item is added even when the seller is null, so the provider section always has one
        // row, with every field unset in that case.
        ItemValueIntForn itemIntForn = new ItemValueIntForn();

        if(mCurrentReceivedCreditnote.getSeller() != null) {
            itemIntForn.setCustomer(mCurrentReceivedCreditnote.getSeller().getCompanyName());
            // Address fields come from the seller's legal address, which is dereferenced without a
            // check whenever a seller exists.
            itemIntForn.setAddress(mCurrentReceivedCreditnote.getSeller().getLegalAddress().getStreet());
            itemIntForn.setCap(mCurrentReceivedCreditnote.getSeller().getLegalAddress().getZipCode());
            itemIntForn.setMunicipality(mCurrentReceivedCreditnote.getSeller().getLegalAddress().getCity());
            itemIntForn.setState(mCurrentReceivedCreditnote.getSeller().getLegalAddress().getState());
            itemIntForn.setCountry(mCurrentReceivedCreditnote.getSeller().getLegalAddress().getCountry());
            itemIntForn.setPiva(mCurrentReceivedCreditnote.getSeller().getVatNumber());
            itemIntForn.setCf(mCurrentReceivedCreditnote.getSeller().getFiscalCode());
            itemIntForn.setEfattura(mCurrentReceivedCreditnote.getSeller().geteFatturaCode());
        }
        customerData.add(itemIntForn);

        List<ItemValue> fiscalData = new ArrayList<>();

        // Fiscal parameters
        ItemValueFiscalParams itemFiscalParams = new ItemValueFiscalParams();

        if (mCurrentReceivedCreditnote.getFiscalParameters() != null) {

            // Each rate is turned into text with Double.toString, e.g. 4.0 becomes "4.0". Without
            // fiscal parameters the item keeps its fields unset but is still added.
            itemFiscalParams.setRowSocialInsuranceFundRate(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getSocialInsuranceFundRate()));
            itemFiscalParams.setRowSocialInsuranceWithholdingRate(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getSocialInsuranceWithholdingRate()));
            itemFiscalParams.setRowSocialSecurityRate(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getSocialSecurityRate()));
            itemFiscalParams.setRowVatRateForExpenses(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getVatRateForExpenses()));
            itemFiscalParams.setRowWithholdingTaxMaxTaxableAmountRate(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getWithholdingTaxMaxTaxableAmountRate()));
            itemFiscalParams.setRowWithholdingTaxRate(Double.toString(mCurrentReceivedCreditnote
                    .getFiscalParameters().getWithholdingTaxRate()));

        }
        fiscalData.add(itemFiscalParams);

        List<ItemValue> featuresData = new ArrayList<>();

        // Adding cell per product (items table)
        for (MFProduct prod: mCurrentReceivedCreditnote.getItems()) {

            // One row per product in the credit note's item list, so an empty item list gives an
            // empty details section.
            ItemValueProd itemProd = new ItemValueProd();

            itemProd.setCode(prod.getCode());
            itemProd.setDesc(prod.getDescription());
            // Prices are formatted in the credit note's own currency, not the exchange currency.
            itemProd.setPrice(CommonHelper.getInstance().
                    formatPrice(prod.getPricePerUnit(), mCurrentReceivedCreditnote.getCurrency().getCode()));
            itemProd.setQta(String.valueOf(prod.getQuantity()));
            itemProd.setUnity(prod.getUnits());
            // The discount rate is shown as its raw value plus " %", e.g. 10.5 shows as "10.5 %".
            itemProd.setRebate(String.valueOf(prod.getDiscountRate()) + " %");
            itemProd.setAmount(CommonHelper.getInstance().
                    formatPrice(prod.getAmount(), mCurrentReceivedCreditnote.getCurrency().getCode()));

            // Find a vat rate
            MFVatRate rate = UserHelper.getInstance().getCurrentUser().
                    findVatRate(prod.getVatRateCode());
            // When the code matches no user rate, the VAT field is left unset rather than showing
            // the code.
            if (rate != null)
                itemProd.setVat(String.valueOf(rate.getRate()));

            featuresData.add(itemProd);
        }

        // Adding edit child data
        List<ItemValue> amountData = new ArrayList<>();
        // Only the entry kinds present in the totals get a title and value, each title taken from
        // the entry description and each value formatted in the document currency. The amount to
        // pay is set whenever totals exist, even if the entries are absent.
        ItemValueAmounts itemAmounts = new ItemValueAmounts();

        if (mCurrentReceivedCreditnote.getTotals() != null) {

            if (mCurrentReceivedCreditnote.getTotals().getEntries() != null) {

                // Expense
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getExpenses() != null) {
                    String expAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getExpenses().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowExpAmountTitle(mCurrentReceivedCreditnote.getTotals().getEntries().getExpenses().getDescription());
                    itemAmounts.setRowExpAmountValue(expAmount);
                }

                // Non taxable
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getNonTaxable() != null) {
                    String nonTaxAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getNonTaxable().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowNonTaxAmountTitle(mCurrentReceivedCreditnote.getTotals().getEntries().getNonTaxable().getDescription());
                    itemAmounts.setRowNonTaxAmountValue(nonTaxAmount);
                }

                // Vat
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getVat() != null) {
                    String vatAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getVat().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowVatAmountTitle(mCurrentReceivedCreditnote.getTotals().getEntries().getVat().getDescription());
                    itemAmounts.setRowVatAmountValue(vatAmount);
                }

                // Social insurance Fund
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getSocialInsuranceFund() != null) {
                    String prevSocAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getSocialInsuranceFund().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowPrevSocTitle(mCurrentReceivedCreditnote.getTotals().getEntries().
                            getSocialInsuranceFund().getDescription());
                    itemAmounts.setRowPrevSocValue(prevSocAmount);
                }

                // Whithold Tax
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getWithholding() != null) {
                    String whitholdAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getWithholding().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowWhitholdTaxTitle(mCurrentReceivedCreditnote.getTotals().getEntries().
                            getWithholding().getDescription());
                    itemAmounts.setRowWhitholdTaxValue(whitholdAmount);
                }


                // Taxable
                if (mCurrentReceivedCreditnote.getTotals().getEntries().getTaxable() != null) {
                    String taxAmount = CommonHelper.getInstance().
                            formatPrice(
                                    mCurrentReceivedCreditnote.getTotals().getEntries().getTaxable().getAmount(),
                                    mCurrentReceivedCreditnote.getCurrency().getCode());
                    itemAmounts.setRowTaxAmountTitle(mCurrentReceivedCreditnote.getTotals().getEntries().getTaxable().getDescription());
                    itemAmounts.setRowTaxAmountValue(taxAmount);
                }

            }

            // Amount
            String amountToPay = CommonHelper.getInstance().
                    formatPrice(
                            mCurrentReceivedCreditnote.getTotals().getAmountToPay(),
                            mCurrentReceivedCreditnote.getCurrency().getCode());
            itemAmounts.setRowAmountValue(amountToPay);

        }

        // The amounts section holds two rows: this totals item and the exchange item added next.
        amountData.add(itemAmounts);

        ItemValueExchange itemExchange = new ItemValueExchange();

        // Conversion needs both an exchange currency and totals. The converted value is
        // amountToPay times exchangeRate, cast to float and formatted in the exchange currency,
        // e.g. 100 at rate 1.1 gives 110. Otherwise the exchange row is added with its fields
        // unset.
        if (mCurrentReceivedCreditnote.getExchangeCurrency() != null && mCurrentReceivedCreditnote.getTotals() != null) {
            itemExchange.setCurrency(mCurrentReceivedCreditnote.getExchangeCurrency().getCode());
            itemExchange.setRate(String.valueOf(mCurrentReceivedCreditnote.getExchangeRate()));
            itemExchange.setAmount(CommonHelper.getInstance().formatPrice(
                    (float) (mCurrentReceivedCreditnote.getTotals().getAmountToPay() *
                            mCurrentReceivedCreditnote.getExchangeRate()),
                    mCurrentReceivedCreditnote.getExchangeCurrency().getCode()));
        }

        amountData.add(itemExchange);

        List<ItemValue> notes = new ArrayList<>();
        // The notes section is a single row pairing the note label with the credit note's notes
        // text, passed as-is even when empty or null.
        ItemValue itemNote = new ItemValue(getString(R.string.lbl_note_int_desc), mCurrentReceivedCreditnote.getNotes());
        notes.add(itemNote);

        // Keys are read back from listDataHeader so they match the strings the adapter uses to
        // look up each section's children.
        listDataChild.put(listDataHeader.get(0), customerData); // Provider Header, Child data
        listDataChild.put(listDataHeader.get(1), fiscalData); // Fiscal Header, Child data
        listDataChild.put(listDataHeader.get(2), featuresData); // Details Header
        listDataChild.put(listDataHeader.get(3), amountData); // Amount Header
        listDataChild.put(listDataHeader.get(4), notes); // Notes Header
    }

}
