/*
 * Shows one proforma document on a phone layout. newInstance wraps the proforma into the fragment
 * arguments, onCreate unwraps it, onCreateView binds the header views, and onViewCreated fills the
 * summary header and then builds the grouped rows for the expandable list. prepareListData gathers
 * buyer addresses, product rows, totals with payment, exchange and bank data, and notes under four
 * localized headers for DocumentPhoneAdapter. onViewCreated reads the proforma without a null
 * check, so onCreate must have unwrapped it from the arguments first. showPdf asks the hosting
 * MainActivity to open the attached PDF.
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
import com.evvetro.models.platform.MFProforma;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class ProformaPhoneFragment extends MFBaseDetailPhoneFragment {

    private static final String TAG = ProformaPhoneFragment.class.getName();

    /**
     * Bundle key written by newInstance and read back by onCreate; both must use this same
     * constant or the proforma is never restored.
     */
    private static final String ARG_PROFORMA = "proforma";

    /**
     * Set only in onCreate from the fragment arguments and read by every later method; it stays
     * null when the fragment was built without arguments.
     */
    private MFProforma mCurrentProforma;

    /**
     * tv11 gets the proforma number, tv12 the colored addressee line and tv42 the amount to pay,
     * matching the first-column and fourth-column views they are bound to in onCreateView.
     */
    private TextView tv11;
    private TextView tv12;
    private TextView tv42;
    private TextView tvAccountingDate;
    private TextView tvIssueDate;
    /**
     * Status strip that onViewCreated hides when there is no payment data, and otherwise colors
     * green, red or yellow by payment state.
     */
    private View paid;

    private ExpandableListView mExpandibleListView;
    private DocumentPhoneAdapter mAdapter;
    /**
     * Header texts in display order; prepareListData uses their positions 0 to 3 to key the child
     * lists in listDataChild.
     */
    private List<String> listDataHeader;
    /**
     * Child rows per group, keyed by the header text itself, so the adapter finds a group's rows
     * by looking up its header string.
     */
    private HashMap<String, List<ItemValue>> listDataChild;
    private CountryPicker picker;

    /**
     * Parcels.wrap turns the model into a Parcelable that fits in the argument Bundle; arguments
     * survive fragment recreation, so onCreate can restore the same proforma after the system
     * rebuilds the fragment.
     */
    public static ProformaPhoneFragment newInstance(MFProforma proforma) {
        ProformaPhoneFragment fragment = new ProformaPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFORMA, Parcels.wrap(proforma));
        fragment.setArguments(args);
        return fragment;
    }

    public ProformaPhoneFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is dereferenced here, which holds because the fragment is attached by the
        // time onCreate runs.
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        if (getArguments() != null) {
            // Unwrapping happens only when arguments exist; a fragment made through the empty
            // constructor keeps mCurrentProforma null.
            mCurrentProforma = Parcels.unwrap(getArguments().getParcelable(ARG_PROFORMA));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_phone_proforma, container, false);
        mExpandibleListView = (ExpandableListView) view.findViewById(R.id.lvExpProforma);
        tv11 = (TextView) view.findViewById(R.id.textViewFirstColumnFirstRow);
        tv12 = (TextView) view.findViewById(R.id.textViewFirstColumnSecondRow);
        tv42 = (TextView) view.findViewById(R.id.textViewFourthColumnSecondRow);
        tvAccountingDate = (TextView) view.findViewById(R.id.textViewAccountingDate);
        tvIssueDate = (TextView) view.findViewById(R.id.textViewIssueDate);

        paid = view.findViewById(R.id.verticalViewDefault);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title joins the localized proforma label, the "n°" abbreviation and the document
        // code, for example label, then " n° ", then the code.
        String numberProforma = getString(R.string.lbl_proforma) + " n\u00b0 " + mCurrentProforma.getCode();
        tv11.setText(numberProforma);
        // The addressee label and the buyer's company name are combined into one styled string by
        // CommonHelper.
        SpannableStringBuilder text =
                CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentProforma.getBuyer().getCompanyName());
        tv12.setText(text);
        // Color rule: paid shows green whatever the due date; unpaid with a due date at or before
        // now shows red, since "not after now" includes the exact current instant; unpaid with a
        // future due date or no due date shows yellow.
        if (mCurrentProforma.getPaymentsData() != null) {
            paid.setVisibility(View.VISIBLE);
            if (mCurrentProforma.getPaymentsData().getPaid()) {
                paid.setBackgroundColor(getResources().getColor(R.color.green));
            } else if (mCurrentProforma.getPaymentsData().getDueDate() != null && !mCurrentProforma.getPaymentsData().getDueDate().after(new Date())) {
                if (mCurrentProforma.getPaymentsData().getDueDate() != null) {
                    paid.setBackgroundColor(getResources().getColor(R.color.red));
                }
            } else {
                paid.setBackgroundColor(getResources().getColor(R.color.yellow));
            }
        } else {
            paid.setVisibility(View.GONE);
        }
        // Without totals the amount shows the not-available label instead of a formatted price in
        // the document currency.
        if (mCurrentProforma.getTotals() != null) {
            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getAmountToPay(), mCurrentProforma.getCurrency().getCode()));
        } else {
            tv42.setText(getString(R.string.lbl_nd));
        }
        if (mCurrentProforma.getAccountingDate() != null) {
            // getDateInstance uses the default locale and default style, so the shown date format
            // follows the device settings.
            tvAccountingDate.setText(DateFormat.getDateInstance().format(mCurrentProforma.getAccountingDate()));
        } else {
            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }
        if (mCurrentProforma.getIssueDate() != null) {
            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentProforma.getIssueDate()));
        } else {
            tvIssueDate.setText(getString(R.string.lbl_nd));
        }

        // The lists must be built before the adapter is created, because the adapter is given
        // these exact list and map objects.
        prepareListData();
        mAdapter = new DocumentPhoneAdapter(getActivity(), listDataHeader, listDataChild);
        mExpandibleListView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        // Plain pass-through to the base class; no extra setup happens on attach.
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Plain pass-through to the base class; no state is released on detach.
        super.onDetach();
    }

    /**
     * Preparing the list data
     */
    private void prepareListData() {
        // Fresh collections on each call, so a second call replaces the groups rather than adding
        // duplicate headers.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_proforma_pager_2_p));
        // Header order defines the group order; positions 0 to 3 are reused at the end as the map
        // keys.
        listDataHeader.add(getString(R.string.lbl_proforma_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_proforma_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        List<ItemValue> list1 = new ArrayList<ItemValue>();
        // First row of group 0: the buyer's legal address and tax identifiers.
        ItemValueIndAmm i0 = new ItemValueIndAmm();
        i0.setCustomer(mCurrentProforma.getBuyer().getCompanyName());
        i0.setAddress(mCurrentProforma.getBuyer().getLegalAddress().getStreet());
        i0.setCap(mCurrentProforma.getBuyer().getLegalAddress().getZipCode());
        i0.setMunicipality(mCurrentProforma.getBuyer().getLegalAddress().getCity());
        i0.setState(mCurrentProforma.getBuyer().getLegalAddress().getState());
        i0.setCountry(mCurrentProforma.getBuyer().getLegalAddress().getCountry());
        i0.setPiva(mCurrentProforma.getBuyer().getVatNumber());
        i0.setCf(mCurrentProforma.getBuyer().getFiscalCode());
        i0.setEfattura(mCurrentProforma.getBuyer().geteFatturaCode());
        list1.add(i0);
        // Second row of group 0: the buyer's work company, work address and buyer notes.
        ItemValueIndDest i1 = new ItemValueIndDest();
        i1.setCustomer(mCurrentProforma.getBuyer().getWorkCompanyName());
        i1.setAddress(mCurrentProforma.getBuyer().getWorkAddress().getStreet());
        i1.setCap(mCurrentProforma.getBuyer().getWorkAddress().getZipCode());
        i1.setMunicipality(mCurrentProforma.getBuyer().getWorkAddress().getCity());
        i1.setState(mCurrentProforma.getBuyer().getWorkAddress().getState());
        i1.setCountry(mCurrentProforma.getBuyer().getWorkAddress().getCountry());
        i1.setNote(mCurrentProforma.getBuyer().getNotes());
        list1.add(i1);

        List<ItemValue> list2 = new ArrayList<ItemValue>();
        // One row per product line, with unit price and line amount both formatted in the document
        // currency.
        for (MFProduct row : mCurrentProforma.getItems()) {
            ItemValueProd item = new ItemValueProd();
            item.setCode(row.getCode());
            item.setDesc(row.getDescription());
            item.setPrice(CommonHelper.getInstance().formatPrice(row.getPricePerUnit(), mCurrentProforma.getCurrency().getCode()));
            item.setQta(String.valueOf(row.getQuantity()));
            item.setUnity(row.getUnits());
            // The discount rate is shown as text with a percent sign appended, for example 10.0
            // becomes "10.0 %".
            item.setRebate(String.valueOf(row.getDiscountRate()) + " %");
            item.setAmount(CommonHelper.getInstance().formatPrice(row.getAmount(), mCurrentProforma.getCurrency().getCode()));
            // The VAT rate is found by its code among the current user's rates; when no rate
            // matches, the row's VAT stays unset instead of failing.
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(row.getVatRateCode());
            if (vatRate != null) {
                item.setVat(String.valueOf(vatRate.getRate()));
            }
            list2.add(item);
        }

        List<ItemValue> list3 = new ArrayList<ItemValue>();
        // A single totals row; each sub-entry is filled only when present, and the row is added
        // even when totals are missing, leaving it empty.
        ItemValueAmounts item2 = new ItemValueAmounts();
        if (mCurrentProforma.getTotals() != null) {
            if (mCurrentProforma.getTotals().getEntries() != null) {
                if (mCurrentProforma.getTotals().getEntries().getExpenses() != null) {
                    String price = CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getExpenses().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowExpAmountTitle(mCurrentProforma.getTotals().getEntries().getExpenses().getDescription());
                    item2.setRowExpAmountValue(price);
                }
                if (mCurrentProforma.getTotals().getEntries().getNonTaxable() != null) {
                    String price = CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getNonTaxable().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowNonTaxAmountTitle(mCurrentProforma.getTotals().getEntries().getNonTaxable().getDescription());
                    item2.setRowNonTaxAmountValue(price);
                }
                if (mCurrentProforma.getTotals().getEntries().getVat() != null) {
                    String price = CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getVat().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowVatAmountTitle(mCurrentProforma.getTotals().getEntries().getVat().getDescription());
                    item2.setRowVatAmountValue(price);
                }
                if (mCurrentProforma.getTotals().getEntries().getSocialInsuranceFund() != null) {
                    String price =  CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getSocialInsuranceFund().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowPrevSocTitle(mCurrentProforma.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    item2.setRowPrevSocValue(price);
                }
                if (mCurrentProforma.getTotals().getEntries().getWithholding() != null) {
                    String price = CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getWithholding().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowWhitholdTaxTitle(mCurrentProforma.getTotals().getEntries().getWithholding().getDescription());
                    item2.setRowWhitholdTaxValue(price);
                }
                if (mCurrentProforma.getTotals().getEntries().getTaxable() != null) {
                    String price = CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getEntries().getTaxable().getAmount(),
                            mCurrentProforma.getCurrency().getCode());
                    item2.setRowTaxAmountTitle(mCurrentProforma.getTotals().getEntries().getTaxable().getDescription());
                    item2.setRowTaxAmountValue(price);
                }
            }
            // The amount to pay is set whenever totals exist, even when the entries breakdown is
            // null.
            item2.setRowAmountValue(CommonHelper.getInstance().formatPrice(mCurrentProforma.getTotals().getAmountToPay(),  mCurrentProforma.getCurrency().getCode()));
        }

        list3.add(item2);

        List<ItemValue> list4 = new ArrayList<ItemValue>();
        ItemValuePayment item3 = new ItemValuePayment();
        if (mCurrentProforma.getPaymentsData() != null) {
            // The paid flag is shown as the localized yes or no label.
            item3.setPaid(getString(mCurrentProforma.getPaymentsData().getPaid() ? R.string.lbl_yes : R.string.lbl_no));
            item3.setPaymentRef(mCurrentProforma.getPaymentsData().getPostalInvoiceCode());
            item3.setMode(mCurrentProforma.getPaymentsData().getTerms());
            if (mCurrentProforma.getPaymentsData().getDueDate() != null) {
                item3.setExp(DateFormat.getDateInstance().format(mCurrentProforma.getPaymentsData().getDueDate()));
            }
        }
        list4.add(item3);

        List<ItemValue> list5 = new ArrayList<ItemValue>();
        ItemValueExchange item4 = new ItemValueExchange();
        // Exchange data is filled only when both an exchange currency and totals exist; the
        // converted amount is amount to pay times the exchange rate, cast to float, for example
        // 100 at rate 1.1 gives about 110, formatted with the exchange currency code.
        if (mCurrentProforma.getExchangeCurrency() != null && mCurrentProforma.getTotals() != null) {
            item4.setCurrency(mCurrentProforma.getExchangeCurrency().getCode());
            item4.setRate(String.valueOf(mCurrentProforma.getExchangeRate()));
            item4.setAmount(CommonHelper.getInstance().formatPrice((float)(mCurrentProforma.getTotals().getAmountToPay() * mCurrentProforma.getExchangeRate()),
                    mCurrentProforma.getExchangeCurrency().getCode()));
        }
        list5.add(item4);

        List<ItemValue> list6 = new ArrayList<ItemValue>();
        ItemValueBank item5 = new ItemValueBank();
        // Bank name and codes come from the seller's bank; its address fields are filled only when
        // the bank has an address.
        if (mCurrentProforma.getSeller().getBank() != null) {
            item5.setName(mCurrentProforma.getSeller().getBank().getName());
            item5.setAgengy(mCurrentProforma.getSeller().getBank().getAgency());
            item5.setIban(mCurrentProforma.getSeller().getBank().getIban());
            item5.setSwift(mCurrentProforma.getSeller().getBank().getSwift());
            if (mCurrentProforma.getSeller().getBank().getAddress() != null) {
                item5.setAddress(mCurrentProforma.getSeller().getBank().getAddress().getStreet());
                item5.setCap(mCurrentProforma.getSeller().getBank().getAddress().getZipCode());
                item5.setMunicipality(mCurrentProforma.getSeller().getBank().getAddress().getCity());
                item5.setState(mCurrentProforma.getSeller().getBank().getAddress().getState());
                item5.setCountry(mCurrentProforma.getSeller().getBank().getAddress().getCountry());
            }
        }
        list6.add(item5);

        List<ItemValue> list7 = new ArrayList<ItemValue>();
        // Group 3 holds two label/value rows: notes printed on the document, then internal notes.
        list7.add(new ItemValue(getString(R.string.lbl_note_doc), mCurrentProforma.getDocumentNotes()));
        list7.add(new ItemValue(getString(R.string.lbl_note_int), mCurrentProforma.getNotes()));

        // Keys are header texts, so if two localized headers were equal the later put would
        // replace the earlier group.
        listDataChild.put(listDataHeader.get(0), list1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), list2);
        // listValues is the same object as list3, so the addAll calls append the payment, exchange
        // and bank rows to it, and group 2 shows amounts, payment, exchange and bank in that
        // order.
        final List<ItemValue> listValues = list3;
        listValues.addAll(list4);
        listValues.addAll(list5);
        listValues.addAll(list6);
        listDataChild.put(listDataHeader.get(2), listValues);
        listDataChild.put(listDataHeader.get(3), list7);
    }

    @Override
    protected void showPdf() {
        // Nothing happens when the proforma has no PDF; otherwise the host must be a MainActivity,
        // or the cast throws ClassCastException.
        if (mCurrentProforma.getPdf() != null) {
            ((MainActivity) getActivity()).openFile(mCurrentProforma.getPdf());
        }
    }
}
