/*
 * Shows one credit note on a phone screen. The top part is a header with the title, the addressee,
 * the amount to pay and two dates. Below it is an expandable list with four groups: addresses,
 * line items, totals with exchange, and notes. newInstance wraps the credit note with Parceler
 * into the fragment arguments, onCreate unwraps it, onCreateView looks up the views, and
 * onViewCreated fills the header and then calls prepareListData to build the group titles and the
 * child map that DocumentPhoneAdapter reads. The group titles double as the map keys, so each
 * group's rows are found by its displayed title. showPdf hands the attached PDF to the hosting
 * MainActivity.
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
import com.evvetro.models.app.ItemValueExchange;
import com.evvetro.models.app.ItemValueIndAmm;
import com.evvetro.models.app.ItemValueIndDest;
import com.evvetro.models.app.ItemValueProd;
import com.evvetro.models.platform.MFCreditnote;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class CreditnotePhoneFragment extends MFBaseDetailPhoneFragment  {

    @SuppressWarnings("unused")
    private static final String TAG = CreditnotePhoneFragment.class.getCanonicalName();

    /**
     * Bundle key written in newInstance and read back in onCreate; both sides must use this same
     * key or the credit note is never restored.
     */
    private static final String ARG_CREDITNOTE="creditnote";

    /**
     * Filled only in onCreate from the arguments, and read without null checks in onViewCreated,
     * prepareListData and showPdf, so the fragment must be created through newInstance.
     */
    private MFCreditnote mCurrentCreditnote;

    private DocumentPhoneAdapter mAdapter;
    /**
     * Maps each group title to that group's rows; the keys are exactly the strings held in
     * listDataHeader.
     */
    private HashMap<String, List<ItemValue>> listDataChild;
    /**
     * Group titles in display order; prepareListData pairs index 0 to 3 of this list with the
     * address, item, totals and note collections.
     */
    private List<String> listDataHeader;
    private ExpandableListView mExpandibleListView;
    private View paid;
    private CountryPicker picker;

    /**
     * Header cells bound in onCreateView and filled in onViewCreated: tv11 gets the title, tv12
     * the addressee, and tv42 the amount to pay.
     */
    private TextView tv11;
    private TextView tv12;
    private TextView tv42;
    private TextView tvAccountingDate;
    private TextView tvIssueDate;

    /**
     * Parcels.wrap turns the model into a Parcelable so it can sit in the arguments Bundle, which
     * the system keeps when it re-creates the fragment; the reading side must use Parcels.unwrap.
     */
    public static CreditnotePhoneFragment newInstance(MFCreditnote parcCreditnote) {
        CreditnotePhoneFragment fragment = new CreditnotePhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CREDITNOTE, Parcels.wrap(parcCreditnote));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the system re-creates the fragment it calls this constructor, and onCreate then
     * restores the credit note from the saved arguments.
     */
    public CreditnotePhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dialogTitle = getActivity().getString(R.string.lbl_select_country);

        picker = CountryPicker.newInstance(getActivity(),dialogTitle);
        if (getArguments() != null) {
            // Unwraps the same Parceler wrapper that newInstance stored; without arguments the
            // field stays null.
            mCurrentCreditnote = Parcels.unwrap(getArguments().getParcelable(ARG_CREDITNOTE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_phone_creditnote, container, false);


        mExpandibleListView = (ExpandableListView) layout.findViewById(R.id.lvExpCreditnote);
        tv11 = (TextView) layout.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView) layout.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView) layout.findViewById(R.id.textViewFourthColumnSecondRow);
        tvAccountingDate = (TextView) layout.findViewById(R.id.textViewAccountingDate);
        tvIssueDate = (TextView) layout.findViewById(R.id.textViewIssueDate);
        paid = layout.findViewById(R.id.verticalViewDefault);


        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        //header
        String title = getString(R.string.lbl_creditnote) + " n° " + mCurrentCreditnote.getCode();
        // The title is the credit note label followed by " n° " and the code; for code 15 the text
        // ends in "n° 15".
        tv11.setText(title);
        // CommonHelper builds a styled text that combines the addressee label with the buyer's
        // company name; getBuyer() is used unchecked, so a buyer must be present.
        SpannableStringBuilder addr = CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentCreditnote.getBuyer().getCompanyName());
        tv12.setText(addr);
        // With no totals, the lbl_nd string is shown instead of an amount; otherwise the amount is
        // formatted with the document currency code.
        if (mCurrentCreditnote.getTotals() != null) {
            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getAmountToPay(), mCurrentCreditnote.getCurrency().getCode()));
        } else {
            tv42.setText(getString(R.string.lbl_nd));
        }
        if (mCurrentCreditnote.getAccountingDate() != null) {
            // getDateInstance() uses the default locale and default style and prints the date
            // only, with no time; a missing date falls back to lbl_nd.
            tvAccountingDate.setText(DateFormat.getDateInstance().format(mCurrentCreditnote.getAccountingDate()));
        } else {
            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }
        if (mCurrentCreditnote.getIssueDate() != null) {
            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentCreditnote.getIssueDate()));
        } else {
            tvIssueDate.setText(getString(R.string.lbl_nd));
        }


        // Must run before the adapter is built, because it creates the fresh header list and child
        // map that the adapter is given.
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

    /*
 * Preparing the list data
 */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_creditnote_pager_2_p));
        listDataHeader.add(getString(R.string.lbl_creditnote_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_creditnote_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        // Adding child data
        List<ItemValue> collectionAddress = new ArrayList<ItemValue>();
        // The first address row uses the buyer's legal address and tax identifiers; the buyer and
        // its legal address are read without checks, so both must be set.
        ItemValueIndAmm indAmmValue = new ItemValueIndAmm();
        //format address
        indAmmValue.setCustomer(mCurrentCreditnote.getBuyer().getCompanyName());
        indAmmValue.setAddress(mCurrentCreditnote.getBuyer().getLegalAddress().getStreet());
        indAmmValue.setCap(mCurrentCreditnote.getBuyer().getLegalAddress().getZipCode());
        indAmmValue.setMunicipality(mCurrentCreditnote.getBuyer().getLegalAddress().getCity());
        indAmmValue.setState(mCurrentCreditnote.getBuyer().getLegalAddress().getState());
        indAmmValue.setCountry(mCurrentCreditnote.getBuyer().getLegalAddress().getCountry());
        indAmmValue.setPiva(mCurrentCreditnote.getBuyer().getVatNumber());
        indAmmValue.setCf(mCurrentCreditnote.getBuyer().getFiscalCode());
        indAmmValue.setEfattura(mCurrentCreditnote.getBuyer().geteFatturaCode());
        collectionAddress.add(indAmmValue);

        // The second address row uses the buyer's work company name and work address plus the
        // buyer notes; the work address must be non-null here.
        ItemValueIndDest indDestValue = new ItemValueIndDest();
        indDestValue.setCustomer(mCurrentCreditnote.getBuyer().getWorkCompanyName());
        indDestValue.setAddress(mCurrentCreditnote.getBuyer().getWorkAddress().getStreet());
        indDestValue.setCap(mCurrentCreditnote.getBuyer().getWorkAddress().getZipCode());
        indDestValue.setMunicipality(mCurrentCreditnote.getBuyer().getWorkAddress().getCity());
        indDestValue.setState(mCurrentCreditnote.getBuyer().getWorkAddress().getState());
        indDestValue.setCountry(mCurrentCreditnote.getBuyer().getWorkAddress().getCountry());
        indDestValue.setNote(mCurrentCreditnote.getBuyer().getNotes());

        collectionAddress.add(indDestValue);

        // Adding child data
        List<ItemValue> collectionItems = new ArrayList<ItemValue>();

        // One row per product; getItems() must not be null, and an empty list leaves the items
        // group with no rows.
        for (MFProduct prod : mCurrentCreditnote.getItems()) {
            ItemValueProd itemValueProd = new ItemValueProd();
            itemValueProd.setCode(prod.getCode());
            itemValueProd.setDesc(prod.getDescription());
            itemValueProd.setPrice(CommonHelper.getInstance().formatPrice(prod.getPricePerUnit(),mCurrentCreditnote.getCurrency().getCode()));
            // Quantity goes through String.valueOf, so it shows as the raw number with no locale
            // formatting.
            itemValueProd.setQta(String.valueOf(prod.getQuantity()));
            itemValueProd.setUnity(prod.getUnits());
            // The discount is the plain string form of the rate with " %" appended, with no locale
            // or decimal formatting.
            itemValueProd.setRebate(String.valueOf(prod.getDiscountRate())+" %");
            itemValueProd.setAmount(CommonHelper.getInstance().formatPrice(prod.getAmount(),mCurrentCreditnote.getCurrency().getCode()));
            // The VAT code is resolved against the current user's rate table; when nothing
            // matches, the row's VAT is left unset rather than shown as zero.
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(prod.getVatRateCode());
            if (vatRate!=null)
            {
                itemValueProd.setVat(String.valueOf(vatRate.getRate()));
            }

            collectionItems.add(itemValueProd);
        }


        // Adding child data
        List<ItemValue> collectionTotals = new ArrayList<ItemValue>();

        ItemValueAmounts amounts = new ItemValueAmounts();
        // When totals are null this block is skipped, but the empty ItemValueAmounts is still
        // added below, so the totals group keeps its two rows.
        if (mCurrentCreditnote.getTotals()!=null) {

            // Each entry kind is optional on its own; only the ones present get a title (their
            // description) and a value formatted in the document currency.
            if (mCurrentCreditnote.getTotals().getEntries() != null) {
                if (mCurrentCreditnote.getTotals().getEntries().getExpenses() != null) {
                    String expenses = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getExpenses().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowExpAmountTitle(mCurrentCreditnote.getTotals().getEntries().getExpenses().getDescription());
                    amounts.setRowExpAmountValue(expenses);
                }
                if (mCurrentCreditnote.getTotals().getEntries().getNonTaxable() != null) {
                    String nonTaxable = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getNonTaxable().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowNonTaxAmountTitle(mCurrentCreditnote.getTotals().getEntries().getNonTaxable().getDescription());
                    amounts.setRowNonTaxAmountValue(nonTaxable);
                }
                if (mCurrentCreditnote.getTotals().getEntries().getVat() != null) {
                    String vat = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getVat().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowVatAmountTitle(mCurrentCreditnote.getTotals().getEntries().getVat().getDescription());
                    amounts.setRowVatAmountValue(vat);
                }
                if (mCurrentCreditnote.getTotals().getEntries().getSocialInsuranceFund() != null) {
                    String prevSoc = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getSocialInsuranceFund().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowPrevSocTitle(mCurrentCreditnote.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    amounts.setRowPrevSocValue(prevSoc);
                }
                if (mCurrentCreditnote.getTotals().getEntries().getWithholding() != null) {
                    String whitholdTax = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getWithholding().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowWhitholdTaxTitle(mCurrentCreditnote.getTotals().getEntries().getWithholding().getDescription());
                    amounts.setRowWhitholdTaxValue(whitholdTax);
                }
                if (mCurrentCreditnote.getTotals().getEntries().getTaxable() != null) {
                    String taxable = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getEntries().getTaxable().getAmount(), mCurrentCreditnote.getCurrency().getCode());
                    amounts.setRowTaxAmountTitle(mCurrentCreditnote.getTotals().getEntries().getTaxable().getDescription());
                    amounts.setRowTaxAmountValue(taxable);
                }
            }

            // The amount to pay is set whenever totals exist, even if the breakdown entries are
            // missing.
            String amountToPay = CommonHelper.getInstance().formatPrice(mCurrentCreditnote.getTotals().getAmountToPay(), mCurrentCreditnote.getCurrency().getCode());
            amounts.setRowAmountValue(amountToPay);

        }
        collectionTotals.add(amounts);

        ItemValueExchange exchange = new ItemValueExchange();
        // Conversion needs both an exchange currency and totals; if either is missing the exchange
        // row stays empty but is still added.
        if (mCurrentCreditnote.getExchangeCurrency()!=null && mCurrentCreditnote.getTotals()!=null)
        {
            exchange.setCurrency(mCurrentCreditnote.getExchangeCurrency().getCode());
            exchange.setRate(String.valueOf(mCurrentCreditnote.getExchangeRate()));
            // The converted amount is the amount to pay times the exchange rate, narrowed to float
            // and formatted in the exchange currency; for example, 100 at rate 1.1 gives 110 in
            // that currency.
            exchange.setAmount(CommonHelper.getInstance().formatPrice((float) (mCurrentCreditnote.getTotals().getAmountToPay() * mCurrentCreditnote.getExchangeRate()),mCurrentCreditnote.getExchangeCurrency().getCode()));
        }
        collectionTotals.add(exchange);

        List<ItemValue> collectionCreditnoteNote = new ArrayList<ItemValue>();

        // The notes group has two label/value rows, the document notes and the internal notes,
        // whose values are passed through as they are.
        collectionCreditnoteNote.add(new ItemValue(getString(R.string.lbl_note_doc),mCurrentCreditnote.getDocumentNotes()));
        collectionCreditnoteNote.add(new ItemValue(getString(R.string.lbl_note_int),mCurrentCreditnote.getNotes()));

        // The keys are the resolved header strings, so the four labels must have different text,
        // or a later put replaces an earlier group.
        listDataChild.put(listDataHeader.get(0), collectionAddress); // Header, Child data
        listDataChild.put(listDataHeader.get(1), collectionItems);
        listDataChild.put(listDataHeader.get(2), collectionTotals);
        listDataChild.put(listDataHeader.get(3), collectionCreditnoteNote);
    }


    @Override
    protected void showPdf() {
        // Does nothing when there is no PDF; otherwise it casts the host to MainActivity, so this
        // fragment must be shown inside MainActivity.
        if (mCurrentCreditnote.getPdf()!=null)
        {
            ((MainActivity) getActivity()).openFile(mCurrentCreditnote.getPdf());
        }
    }
}
