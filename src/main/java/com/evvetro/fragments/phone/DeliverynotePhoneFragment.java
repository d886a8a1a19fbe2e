/*
 * Shows one delivery note on a phone screen. newInstance stores the note in the fragment
 * arguments, and onCreate reads it back into mCurrentDeliverynote, which every later method reads.
 * onCreateView only binds views. onViewCreated fills the summary fields and calls prepareListData,
 * which builds four groups of ItemValue rows for a DocumentPhoneAdapter on the expandable list.
 * showPdf passes the note's PDF to the hosting MainActivity.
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
import com.evvetro.models.app.ItemValueTransport;
import com.evvetro.models.platform.MFDeliverynote;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class DeliverynotePhoneFragment extends MFBaseDetailPhoneFragment {

    private static final String TAG = DeliverynotePhoneFragment.class.getCanonicalName();

    // the fragment initialization parameters
    private static final String ARG_DELIVERYNOTE = "deliverynote";

    /**
     * The note being shown. It is assigned only in onCreate, from the arguments. It stays null if
     * the fragment was built without newInstance, and onViewCreated and prepareListData read it
     * without a check.
     */
    private MFDeliverynote mCurrentDeliverynote;

    private TextView tv11;
    private TextView tv12;
    private TextView tv42;
    private TextView tvAccountingDate;
    private TextView tvIssueDate;
    private View paid;

    /**
     * The expandible listView
     **/
    private ExpandableListView mExpandibleListView;
    /**
     * Child rows keyed by the header text itself, so the adapter finds each group's rows by its
     * header string. The four headers must differ for each to keep its own list.
     */
    private HashMap<String, List<ItemValue>> listDataChild;
    /**
     * The group order shown in the list; prepareListData reads positions 0 to 3 of this list when
     * filling listDataChild.
     */
    private List<String> listDataHeader;
    private DocumentPhoneAdapter mAdapter;

    /**
     * The Country Picker
     */
    private CountryPicker picker;

    public DeliverynotePhoneFragment() {
        // Required empty public constructor
    }

    /**
     * The note travels in the arguments Bundle rather than a constructor, because Android
     * recreates fragments through the empty public constructor and restores only the saved
     * arguments.
     */
    public static DeliverynotePhoneFragment newInstance(MFDeliverynote deliverynote) {
        DeliverynotePhoneFragment fragment = new DeliverynotePhoneFragment();
        Bundle args = new Bundle();
        // Parcels.wrap turns the model into a Parcelable so the Bundle can hold it; Parcels.unwrap
        // in onCreate reverses this.
        args.putParcelable(ARG_DELIVERYNOTE, Parcels.wrap(deliverynote));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));

        if (getArguments() != null) {
            // With no arguments this line is skipped, leaving mCurrentDeliverynote null for
            // onViewCreated.
            mCurrentDeliverynote = Parcels.unwrap(getArguments().getParcelable(ARG_DELIVERYNOTE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_phone_deliverynote, container, false);

        mExpandibleListView = (ExpandableListView) view.findViewById(R.id.lvExpDeliverynote);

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

        // Set info
        String whatTitle = getString(R.string.lbl_deliverynote) + " n° " + mCurrentDeliverynote.getCode();
        // For example, a note whose code is 12 gives the delivery-note label followed by " n° 12".
        tv11.setText(whatTitle);

        // Builds a styled string from the addressee label and the buyer's company name. The buyer
        // must be non-null here.
        SpannableStringBuilder sbWhom = CommonHelper.getInstance().getColoredString(getActivity(), getString(R.string.lbl_addressee), mCurrentDeliverynote.getBuyer().getCompanyName());
        tv12.setText(sbWhom);

        if (mCurrentDeliverynote.getTotals() != null) {
            // The amount to pay is formatted with the note's currency code, so getCurrency must be
            // non-null whenever totals exist. Without totals the not-available label is shown
            // instead.
            tv42.setText(CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getAmountToPay(), mCurrentDeliverynote.getCurrency().getCode()));
        } else {
            tv42.setText(getString(R.string.lbl_nd));
        }

        if (mCurrentDeliverynote.getAccountingDate() != null) {
            // getDateInstance uses the default locale and the default date style, with no time
            // part. Like the issue date below, a null date falls back to the not-available label.
            tvAccountingDate.setText(DateFormat.getDateInstance().format(mCurrentDeliverynote.getAccountingDate()));
        } else {
            tvAccountingDate.setText(getString(R.string.lbl_nd));
        }

        if (mCurrentDeliverynote.getIssueDate() != null) {
            tvIssueDate.setText(DateFormat.getDateInstance().format(mCurrentDeliverynote.getIssueDate()));
        } else {
            tvIssueDate.setText(getString(R.string.lbl_nd));
        }

        // Prepare the list data
        prepareListData();

        // Fill the expandible list view
        mAdapter = new DocumentPhoneAdapter(getActivity(), listDataHeader, listDataChild);
        // prepareListData must run before this adapter is built, because it replaces
        // listDataHeader and listDataChild with the lists the adapter receives.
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
        // New collections are made on each call, so recreating the view rebuilds the groups rather
        // than appending to the old ones.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<ItemValue>>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_deliverynote_pager_2_p));
        listDataHeader.add(getString(R.string.lbl_deliverynote_pager_3_p));
        listDataHeader.add(getString(R.string.lbl_deliverynote_pager_4_p));
        listDataHeader.add(getString(R.string.lbl_note));

        // Intestatario / destinatario
        List<ItemValue> lstItemAdressee = new ArrayList<ItemValue>();
        // Intestatario
        ItemValueIndAmm ivIndAmm = new ItemValueIndAmm();
        // The first addressee row uses the buyer's legal address. Both getLegalAddress here and
        // getWorkAddress below are dereferenced without a check.
        ivIndAmm.setCustomer(mCurrentDeliverynote.getBuyer().getCompanyName());
        ivIndAmm.setAddress(mCurrentDeliverynote.getBuyer().getLegalAddress().getStreet());
        ivIndAmm.setCap(mCurrentDeliverynote.getBuyer().getLegalAddress().getZipCode());
        ivIndAmm.setMunicipality(mCurrentDeliverynote.getBuyer().getLegalAddress().getCity());
        ivIndAmm.setState(mCurrentDeliverynote.getBuyer().getLegalAddress().getState());
        ivIndAmm.setCountry(mCurrentDeliverynote.getBuyer().getLegalAddress().getCountry());
        ivIndAmm.setPiva(mCurrentDeliverynote.getBuyer().getVatNumber());
        ivIndAmm.setCf(mCurrentDeliverynote.getBuyer().getFiscalCode());
        ivIndAmm.setEfattura(mCurrentDeliverynote.getBuyer().geteFatturaCode());
        lstItemAdressee.add(ivIndAmm);

        // Destinatario
        ItemValueIndDest ivIndDest = new ItemValueIndDest();
        // The second row describes the destination: the buyer's work company name, work address
        // and buyer notes.
        ivIndDest.setCustomer(mCurrentDeliverynote.getBuyer().getWorkCompanyName());
        ivIndDest.setAddress(mCurrentDeliverynote.getBuyer().getWorkAddress().getStreet());
        ivIndDest.setCap(mCurrentDeliverynote.getBuyer().getWorkAddress().getZipCode());
        ivIndDest.setMunicipality(mCurrentDeliverynote.getBuyer().getWorkAddress().getCity());
        ivIndDest.setState(mCurrentDeliverynote.getBuyer().getWorkAddress().getState());
        ivIndDest.setCountry(mCurrentDeliverynote.getBuyer().getWorkAddress().getCountry());
        ivIndDest.setNote(mCurrentDeliverynote.getBuyer().getNotes());
        lstItemAdressee.add(ivIndDest);

        // Articoli
        List<ItemValue> lstProd = new ArrayList<ItemValue>();
        // One ItemValueProd is made per product, in list order. getItems must be non-null; an
        // empty list leaves the products group with no children.
        for (MFProduct product : mCurrentDeliverynote.getItems()) {
            ItemValueProd ivProd = new ItemValueProd();
            ivProd.setCode(product.getCode());
            ivProd.setDesc(product.getDescription());
            // Unit price and line amount are both formatted in the note's own currency, not the
            // exchange currency.
            ivProd.setPrice(CommonHelper.getInstance().formatPrice(product.getPricePerUnit(), mCurrentDeliverynote.getCurrency().getCode()));
            ivProd.setQta(String.valueOf(product.getQuantity()));
            ivProd.setUnity(product.getUnits());
            // The discount's string form with " %" appended, so a rate that prints as "10" shows
            // as "10 %".
            ivProd.setRebate(String.valueOf(product.getDiscountRate()) + " %");
            ivProd.setAmount(CommonHelper.getInstance().formatPrice(product.getAmount(), mCurrentDeliverynote.getCurrency().getCode()));
            // The VAT rate is looked up by code in the current user's rate list. When no rate
            // matches, the VAT field is left unset rather than filled with a default.
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(product.getVatRateCode());
            if (vatRate != null) {
                ivProd.setVat(String.valueOf(vatRate.getRate()));
            }
            lstProd.add(ivProd);
        }

        // Riepilogo importi, conversione e info trasporto
        List<ItemValue> lstAmounts = new ArrayList<ItemValue>();
        // A single amounts item always goes into the group. Each row pair (title and formatted
        // amount) is filled only when its entry exists, so absent totals or entries leave those
        // rows unset.
        ItemValueAmounts iva = new ItemValueAmounts();
        if (mCurrentDeliverynote.getTotals() != null) {
            if (mCurrentDeliverynote.getTotals().getEntries() != null) {
                if (mCurrentDeliverynote.getTotals().getEntries().getExpenses() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getExpenses().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowExpAmountTitle(mCurrentDeliverynote.getTotals().getEntries().getExpenses().getDescription());
                    iva.setRowExpAmountValue(cost);
                }
                if (mCurrentDeliverynote.getTotals().getEntries().getNonTaxable() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getNonTaxable().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowNonTaxAmountTitle(mCurrentDeliverynote.getTotals().getEntries().getNonTaxable().getDescription());
                    iva.setRowNonTaxAmountValue(cost);
                }
                if (mCurrentDeliverynote.getTotals().getEntries().getVat() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getVat().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowVatAmountTitle(mCurrentDeliverynote.getTotals().getEntries().getVat().getDescription());
                    iva.setRowVatAmountValue(cost);
                }
                if (mCurrentDeliverynote.getTotals().getEntries().getSocialInsuranceFund() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getSocialInsuranceFund().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowPrevSocTitle(mCurrentDeliverynote.getTotals().getEntries().getSocialInsuranceFund().getDescription());
                    iva.setRowPrevSocValue(cost);
                }
                if (mCurrentDeliverynote.getTotals().getEntries().getWithholding() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getWithholding().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowWhitholdTaxTitle(mCurrentDeliverynote.getTotals().getEntries().getWithholding().getDescription());
                    iva.setRowWhitholdTaxValue(cost);
                }
                if (mCurrentDeliverynote.getTotals().getEntries().getTaxable() != null) {
                    String cost = CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getEntries().getTaxable().getAmount(), mCurrentDeliverynote.getCurrency().getCode());
                    iva.setRowTaxAmountTitle(mCurrentDeliverynote.getTotals().getEntries().getTaxable().getDescription());
                    iva.setRowTaxAmountValue(cost);
                }
            }
            // The amount to pay is set whenever totals exist, even when getEntries is null.
            iva.setRowAmountValue(CommonHelper.getInstance().formatPrice(mCurrentDeliverynote.getTotals().getAmountToPay(), mCurrentDeliverynote.getCurrency().getCode()));
        }
        lstAmounts.add(iva);

        // Conversione
        ItemValueExchange ive = new ItemValueExchange();
        // The exchange item is always added, but it is filled only when both an exchange currency
        // and totals are present.
        if (mCurrentDeliverynote.getExchangeCurrency() != null) {
            if (mCurrentDeliverynote.getTotals() != null) {
                ive.setCurrency(mCurrentDeliverynote.getExchangeCurrency().getCode());
                ive.setRate(String.valueOf(mCurrentDeliverynote.getExchangeRate()));
                // The converted total is amountToPay times exchangeRate, narrowed to float and
                // formatted with the exchange currency code. For example, 100 at a rate of 1.1
                // gives 110 in that currency.
                ive.setAmount(CommonHelper.getInstance().formatPrice((float) (mCurrentDeliverynote.getTotals().getAmountToPay() * mCurrentDeliverynote.getExchangeRate()), mCurrentDeliverynote.getExchangeCurrency().getCode()));
            }
        }
        lstAmounts.add(ive);

        // Info trasporto
        ItemValueTransport ivTransport = new ItemValueTransport();
        // The transport item is the third child of the amounts group, after the totals and
        // exchange items. The parcel count is converted with String.valueOf.
        ivTransport.setAspect(mCurrentDeliverynote.getGoodsExteriorAppearance());
        ivTransport.setCasual(mCurrentDeliverynote.getMotiveOfTransport());
        ivTransport.setItems(String.valueOf(mCurrentDeliverynote.getNumberOfParcels()));
        ivTransport.setTransporter(mCurrentDeliverynote.getCarrier());
        ivTransport.setMode(mCurrentDeliverynote.getDeliveryMethod());
        ivTransport.setDdtRef(mCurrentDeliverynote.getExternalDDTReference());

        lstAmounts.add(ivTransport);

        // Note
        List<ItemValue> lstNotes = new ArrayList<ItemValue>();
        // Each note row pairs a label with a note text: first the document notes, then the
        // internal notes.
        ItemValue ivNoteDoc = new ItemValue(getString(R.string.lbl_note_doc), mCurrentDeliverynote.getDocumentNotes());
        ItemValue ivNoteInt = new ItemValue(getString(R.string.lbl_note_int), mCurrentDeliverynote.getNotes());
        lstNotes.add(ivNoteDoc);
        lstNotes.add(ivNoteInt);

        // Header, Child data
        listDataChild.put(listDataHeader.get(0), lstItemAdressee);
        listDataChild.put(listDataHeader.get(1), lstProd);
        listDataChild.put(listDataHeader.get(2), lstAmounts);
        listDataChild.put(listDataHeader.get(3), lstNotes);
    }

    @Override
    protected void showPdf() {
        // Nothing happens when the note has no PDF. Otherwise the hosting activity must be a
        // MainActivity, because it is cast to one to open the file.
        if (mCurrentDeliverynote.getPdf() != null) {
            ((MainActivity) getActivity()).openFile(mCurrentDeliverynote.getPdf());
        }
    }
}
