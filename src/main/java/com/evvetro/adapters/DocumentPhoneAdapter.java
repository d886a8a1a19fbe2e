/*
 * Feeds an ExpandableListView with a document split into titled sections. Each group is a header
 * string, and its children are the ItemValue objects stored under that same string in the map. For
 * every child, getChildType picks one of eleven view types from the item's runtime class.
 * getChildView then inflates or reuses the layout for that type, casts the item to its subclass
 * and copies its getters into the layout's TextViews. The list hands back a recycled convertView
 * only for rows of the same type, so the type numbers, getChildTypeCount and the switch cases must
 * stay in step. Every group row uses the one header layout, shown in bold.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.models.app.ItemValue;
import com.evvetro.models.app.ItemValueAmounts;
import com.evvetro.models.app.ItemValueBank;
import com.evvetro.models.app.ItemValueExchange;
import com.evvetro.models.app.ItemValueFiscalParams;
import com.evvetro.models.app.ItemValueIndAmm;
import com.evvetro.models.app.ItemValueIndDest;
import com.evvetro.models.app.ItemValueIntForn;
import com.evvetro.models.app.ItemValuePayment;
import com.evvetro.models.app.ItemValueProd;
import com.evvetro.models.app.ItemValueTransport;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only over its data: no callback here changes the header list or the map, they are only read
 * each time the list asks for a count, an item or a view.
 */
public class DocumentPhoneAdapter extends BaseExpandableListAdapter {

	/**
	 * Child view type ids. BaseExpandableListAdapter expects each value from getChildType to lie
	 * between 0 and getChildTypeCount() minus one, so these run 0 to 10 with no gaps.
	 */
	private static final int TYPE_NORMAL      = 0;
	private static final int TYPE_IND_AMM     = 1;
	private static final int TYPE_IND_DEST    = 2;
	private static final int TYPE_PROD        = 3;
	private static final int TYPE_PAYMENT     = 4;
	private static final int TYPE_EXCHANGE    = 5;
	private static final int TYPE_BANK        = 6;
	private static final int TYPE_AMOUNTS     = 7;
	private static final int TYPE_TRANSPORT   = 8;
	private static final int TYPE_INT_FORN    = 9;
	private static final int TYPE_FISC_PARAMS = 10;
    /**
     * Must equal the number of TYPE_ constants above: 11, for ids 0 through 10. A new row kind
     * needs a new constant, this count raised by one, an instanceof test in getChildType and a
     * case in getChildView.
     */
    private static final int CELLS_TYPE_COUNT = 11;

    /**
     * Used only to fetch the LayoutInflater when a row view has to be created.
     */
    private Context mContext;
    /**
     * Defines the group order. Each string is both the title shown in the header row and the key
     * into mListDataChild.
     */
    private List<String> mListDataHeader;
    /**
     * Children for each header. Every string in mListDataHeader needs an entry here, even if it is
     * only an empty list.
     */
    private HashMap<String, List<ItemValue>> mListDataChild;

    /**
     * Stores the three references as given, without copying, so every callback reads whatever the
     * caller's list and map hold at that moment.
     */
    public DocumentPhoneAdapter(Context ctx, List<String> listDataHeader,
                                HashMap<String, List<ItemValue>> mListDataChild) {
        this.mContext = ctx;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = mListDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: position to header string, then header string to its child list, then
        // index into that list. A header with no map entry makes get return null, and the chained
        // call throws a NullPointerException. Equal header strings share one list, so both groups
        // show the same children.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the index, so it is unique only within one group. For example, child 0 of
        // group 0 and child 0 of group 1 both get id 0.
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        // Tells the list how many separate recycling pools to keep for child rows, one per TYPE_
        // id.
        return CELLS_TYPE_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild. An empty list gives 0, so the group expands to show nothing.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positional id. It follows the header list order, not the header text.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // A non-null convertView is a header row already inflated by this method, so only its text
        // has to change.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_exp_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
	    // A null typeface with BOLD selects the default font family in bold. It is applied on
	    // every call, reused views included, which keeps each header bold whatever view it was
	    // built on.
	    lblListHeader.setTypeface(null, Typeface.BOLD);
	    lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports itself as selectable. This adapter attaches no click handling of
        // its own.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions, which move when the data changes.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Fetched once as the base type. Each case below casts it to the subclass that matched in
        // getChildType.
        final ItemValue childItem = (ItemValue) getChild(groupPosition, childPosition);
        TextView lblKey;
        TextView lblValue;
        // Only the amounts case assigns these six containers. It shows or hides each optional row
        // through them.
        RelativeLayout lblExpAmountContainer;
        RelativeLayout lblNonTaxContainer;
        RelativeLayout lblVatAmountContainer;
        RelativeLayout lblCassPrevContainer;
        RelativeLayout lblWithholdTaxContainer;
        RelativeLayout lblTotalTaxContainer;
        // Starts as the recycled view and is replaced only when there is none to reuse. This is
        // the view returned at the end, whichever case ran.
        View v = convertView;

        // getChildType looks up the same child again and returns one id per case. A recycled
        // convertView therefore already carries the layout this case expects.
        switch (getChildType(groupPosition, childPosition)) {
            // Fallback for a plain ItemValue and for any class not matched in getChildType. It
            // shows a name and value pair.
            case TYPE_NORMAL: {
                // Normal Cell.
                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item, null);
                }
                lblKey = (TextView) v.findViewById(R.id.lblListItemKey);
                lblValue = (TextView) v.findViewById(R.id.lblListItemValue);
                lblKey.setText(childItem.getName());
                lblValue.setText(childItem.getValue());
                break;
            }
            case TYPE_IND_AMM: {
                // Indirizzo Amministrazione.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_ind_amm, null);
                }

                // This cast agrees with the instanceof test that returned TYPE_IND_AMM for this
                // same child.
                ItemValueIndAmm iva = (ItemValueIndAmm) childItem;
                // Across cases, lblValue holds the first field of each layout; here that field is
                // the customer.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueCustomer);
                TextView lblValueAddress = (TextView) v.findViewById(R.id.lblListItemValueAddress);
                TextView lblValueCap = (TextView) v.findViewById(R.id.lblListItemValueCap);
                TextView lblValueMun = (TextView) v.findViewById(R.id.lblListItemValueMun);
                TextView lblValueState = (TextView) v.findViewById(R.id.lblListItemValueState);
                TextView lblValueCountry = (TextView) v.findViewById(R.id.lblListItemValueCountry);
                TextView lblValuePiva = (TextView) v.findViewById(R.id.lblListItemValuePiva);
                TextView lblValueCf = (TextView) v.findViewById(R.id.lblListItemValueCf);
                TextView lblValueEfat = (TextView) v.findViewById(R.id.lblListItemValueEfat);

                // Each field is set on every call, so a reused row never keeps text from the item
                // it showed before.
                lblValue.setText(iva.getCustomer());
                lblValueAddress.setText(iva.getAddress());
                lblValueMun.setText(iva.getMunicipality());
                lblValueState.setText(iva.getState());
                lblValueCap.setText(iva.getCap());
                lblValueCountry.setText(iva.getCountry());
                lblValuePiva.setText(iva.getPiva());
                lblValueCf.setText(iva.getCf());
                lblValueEfat.setText(iva.getEfattura());

                break;
            }
            case TYPE_IND_DEST: {
                // Indirizzo Destinazione.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_ind_dest, null);
                }

                // Same address view ids as the IND_AMM layout but without the tax identifiers, and
                // with a note field instead.
                ItemValueIndDest ivd = (ItemValueIndDest) childItem;
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueCustomer);
                TextView lblValueAddress = (TextView) v.findViewById(R.id.lblListItemValueAddress);
                TextView lblValueCap = (TextView) v.findViewById(R.id.lblListItemValueCap);
                TextView lblValueMun = (TextView) v.findViewById(R.id.lblListItemValueMun);
                TextView lblValueState = (TextView) v.findViewById(R.id.lblListItemValueState);
                TextView lblValueCountry = (TextView) v.findViewById(R.id.lblListItemValueCountry);
                TextView lblValueNote = (TextView) v.findViewById(R.id.lblListItemValueNote);

                lblValue.setText(ivd.getCustomer());
                lblValueAddress.setText(ivd.getAddress());
                lblValueMun.setText(ivd.getMunicipality());
                lblValueState.setText(ivd.getState());
                lblValueCap.setText(ivd.getCap());
                lblValueCountry.setText(ivd.getCountry());
                lblValueNote.setText(ivd.getNote());

                break;
            }
            case TYPE_INT_FORN: {
                // Indirizzo Inter Fornitore.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_int_forn, null);
                }

                // Uses the same view ids and getters as the IND_AMM case, but its own layout and
                // item class.
                ItemValueIntForn ivif = (ItemValueIntForn) childItem;
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueCustomer);
                TextView lblValueAddress = (TextView) v.findViewById(R.id.lblListItemValueAddress);
                TextView lblValueCap = (TextView) v.findViewById(R.id.lblListItemValueCap);
                TextView lblValueMun = (TextView) v.findViewById(R.id.lblListItemValueMun);
                TextView lblValueState = (TextView) v.findViewById(R.id.lblListItemValueState);
                TextView lblValueCountry = (TextView) v.findViewById(R.id.lblListItemValueCountry);
                TextView lblValuePiva = (TextView) v.findViewById(R.id.lblListItemValuePiva);
                TextView lblValueCf = (TextView) v.findViewById(R.id.lblListItemValueCf);
                TextView lblValueEfat = (TextView) v.findViewById(R.id.lblListItemValueEfat);

                lblValue.setText(ivif.getCustomer());
                lblValueAddress.setText(ivif.getAddress());
                lblValueMun.setText(ivif.getMunicipality());
                lblValueState.setText(ivif.getState());
                lblValueCap.setText(ivif.getCap());
                lblValueCountry.setText(ivif.getCountry());
                lblValuePiva.setText(ivif.getPiva());
                lblValueCf.setText(ivif.getCf());
                lblValueEfat.setText(ivif.getEfattura());

                break;
            }
            case TYPE_PROD: {
                // Prodotto.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_prod, null);
                }

                ItemValueProd ivp = (ItemValueProd) childItem;

                // For products, lblValue holds the product code.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueCode);
                TextView lblValueDesc = (TextView) v.findViewById(R.id.lblListItemValueDesc);
                TextView lblValuePrice = (TextView) v.findViewById(R.id.lblListItemValuePrice);
                TextView lblValueQta = (TextView) v.findViewById(R.id.lblListItemValueQta);
                TextView lblValueUnit = (TextView) v.findViewById(R.id.lblListItemValueUnit);
                TextView lblValueRebate = (TextView) v.findViewById(R.id.lblListItemValueRebate);
                TextView lblValueAmount = (TextView) v.findViewById(R.id.lblListItemValueAmount);
                TextView lblValueVat = (TextView) v.findViewById(R.id.lblListItemValueVat);

                // Getter results go straight to setText. Any formatting of price, quantity or VAT
                // comes from the item, not from this adapter.
                lblValue.setText(ivp.getCode());
                lblValueDesc.setText(ivp.getDesc());
                lblValuePrice.setText(ivp.getPrice());
                lblValueQta.setText(ivp.getQta());
                lblValueUnit.setText(ivp.getUnity());
                lblValueRebate.setText(ivp.getRebate());
                lblValueAmount.setText(ivp.getAmount());
                lblValueVat.setText(ivp.getVat());
                break;
            }
            case TYPE_PAYMENT: {
                // Pagamento.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_payment, null);
                }

                ItemValuePayment ivp = (ItemValuePayment) childItem;

                // For payments, lblValue holds the paid field.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValuePaid);
                TextView lblValueRifBoll = (TextView) v.findViewById(R.id.lblListItemValueRifBoll);
                TextView lblValueMode = (TextView) v.findViewById(R.id.lblListItemValueMode);
                TextView lblValueExp = (TextView) v.findViewById(R.id.lblListItemValueExp);

                lblValue.setText(ivp.getPaid());
                // getPaymentRef fills the view with the RifBoll id.
                lblValueRifBoll.setText(ivp.getPaymentRef());
                lblValueMode.setText(ivp.getMode());
                lblValueExp.setText(ivp.getExp());
                break;
            }
            case TYPE_EXCHANGE: {
                // Foreign exchange payment.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_exchange, null);
                }

                ItemValueExchange ive = (ItemValueExchange) childItem;
                // For exchange rows, lblValue holds the currency; rate and amount follow.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueCurr);
                TextView lblValueRate = (TextView) v.findViewById(R.id.lblListItemValueRate);
                TextView lblValueAmount = (TextView) v.findViewById(R.id.lblListItemValueAmount);

                lblValue.setText(ive.getCurrency());
                lblValueRate.setText(ive.getRate());
                lblValueAmount.setText(ive.getAmount());
                break;
            }
            case TYPE_BANK: {
                // Bank Account.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_bank, null);
                }

                ItemValueBank ivb = (ItemValueBank) childItem;
                // For bank rows, lblValue holds the account name.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueName);
                TextView lblValueAgencyCode = (TextView) v.findViewById(R.id.lblListItemValueAgency);
                TextView lblValueIban = (TextView) v.findViewById(R.id.lblListItemValueIban);
                TextView lblValueSwift = (TextView) v.findViewById(R.id.lblListItemValueSwift);

                TextView lblValueAddress = (TextView) v.findViewById(R.id.lblListItemValueAddress);
                TextView lblValueCap = (TextView) v.findViewById(R.id.lblListItemValueCap);
                TextView lblValueCity = (TextView) v.findViewById(R.id.lblListItemValueCity);
                TextView lblValueState = (TextView) v.findViewById(R.id.lblListItemValueState);
                TextView lblValueCountry = (TextView) v.findViewById(R.id.lblListItemValueCountry);

                lblValue.setText(ivb.getName());
                // getAgengy fills the agency view.
                lblValueAgencyCode.setText(ivb.getAgengy());
                lblValueIban.setText(ivb.getIban());
                lblValueSwift.setText(ivb.getSwift());

                lblValueAddress.setText(ivb.getAddress());
                // The municipality getter fills the City view. This layout has no view with a Mun
                // id.
                lblValueCity.setText(ivb.getMunicipality());
                lblValueCap.setText(ivb.getCap());
                lblValueState.setText(ivb.getState());
                lblValueCountry.setText(ivb.getCountry());
                break;
            }
            case TYPE_AMOUNTS: {
                // Amounts; optional rows are hidden when title or value is missing.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_amounts, null);
                }

                ItemValueAmounts iva = (ItemValueAmounts) childItem;
                // The main amount row is always shown. The six optional rows below each sit in
                // their own RelativeLayout container.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueAmount);
                lblExpAmountContainer = (RelativeLayout) v.findViewById(R.id.containerExpAmount);
                TextView lblKeyExpAmount = (TextView) v.findViewById(R.id.lblListItemKeyExpAmount);
                TextView lblValueExpAmount = (TextView) v.findViewById(R.id.lblListItemValueExpAmount);
                lblNonTaxContainer = (RelativeLayout) v.findViewById(R.id.containerNonTax);
                TextView lblKeyNonTax = (TextView) v.findViewById(R.id.lblListItemKeyNonTax);
                TextView lblValueNonTax = (TextView) v.findViewById(R.id.lblListItemValueNonTax);
                lblVatAmountContainer = (RelativeLayout) v.findViewById(R.id.containerVatAmount);
                TextView lblKeyVatAmount = (TextView) v.findViewById(R.id.lblListItemKeyVatAmount);
                TextView lblValueVatAmount = (TextView) v.findViewById(R.id.lblListItemValueVatAmount);
                lblCassPrevContainer = (RelativeLayout) v.findViewById(R.id.containerCassPrev);
                TextView lblKeyCassPrev = (TextView) v.findViewById(R.id.lblListItemKeyCassPrev);
                TextView lblValueCassPrev = (TextView) v.findViewById(R.id.lblListItemValueCassPrev);
                lblWithholdTaxContainer = (RelativeLayout) v.findViewById(R.id.containerWithholdTax);
                TextView lblKeyWithholdTax = (TextView) v.findViewById(R.id.lblListItemKeyWithholdTax);
                TextView lblValueWithholQtax = (TextView) v.findViewById(R.id.lblListItemValueWithholdTax);
                lblTotalTaxContainer = (RelativeLayout) v.findViewById(R.id.containerTotalTax);
                TextView lblKeyTotalTax = (TextView) v.findViewById(R.id.lblListItemKeyTotalTax);
                TextView lblValueTotalTax = (TextView) v.findViewById(R.id.lblListItemValueTotalTax);

                // Set without a null check, unlike the optional rows that follow.
                lblValue.setText(iva.getRowAmountValue());
                // An optional row is shown only when both its title and its value are non-null.
                // For example, a non-null title with a null value hides the whole row, key
                // included.
                if (iva.getRowExpAmountTitle() != null && iva.getRowExpAmountValue() != null) {
                    // Both branches set visibility. A recycled view may carry GONE or VISIBLE from
                    // the item it showed before.
                    lblExpAmountContainer.setVisibility(View.VISIBLE);
                    lblKeyExpAmount.setText(iva.getRowExpAmountTitle());
                    lblValueExpAmount.setText(iva.getRowExpAmountValue());
                } else {
                    lblExpAmountContainer.setVisibility(View.GONE);
                }

                // Non-taxable amount row, following the same show-or-hide rule as the row above.
                if (iva.getRowNonTaxAmountTitle() != null && iva.getRowNonTaxAmountValue() != null) {
                    lblNonTaxContainer.setVisibility(View.VISIBLE);
                    lblKeyNonTax.setText(iva.getRowNonTaxAmountTitle());
                    lblValueNonTax.setText(iva.getRowNonTaxAmountValue());
                } else {
                    lblNonTaxContainer.setVisibility(View.GONE);
                }

                // VAT amount row, following the same rule.
                if (iva.getRowVatAmountTitle() != null && iva.getRowVatAmountValue() != null) {
                    lblVatAmountContainer.setVisibility(View.VISIBLE);
                    lblKeyVatAmount.setText(iva.getRowVatAmountTitle());
                    lblValueVatAmount.setText(iva.getRowVatAmountValue());
                } else {
                    lblVatAmountContainer.setVisibility(View.GONE);
                }

                // The PrevSoc getters fill the CassPrev container and labels.
                if (iva.getRowPrevSocTitle() != null && iva.getRowPrevSocValue() != null) {
                    lblCassPrevContainer.setVisibility(View.VISIBLE);
                    lblKeyCassPrev.setText(iva.getRowPrevSocTitle());
                    lblValueCassPrev.setText(iva.getRowPrevSocValue());
                } else {
                    lblCassPrevContainer.setVisibility(View.GONE);
                }

                // The WhitholdTax getters fill the withholding tax row. The value view's local is
                // named lblValueWithholQtax.
                if (iva.getRowWhitholdTaxTitle() != null && iva.getRowWhitholdTaxValue() != null) {
                    lblWithholdTaxContainer.setVisibility(View.VISIBLE);
                    lblKeyWithholdTax.setText(iva.getRowWhitholdTaxTitle());
                    lblValueWithholQtax.setText(iva.getRowWhitholdTaxValue());
                } else {
                    lblWithholdTaxContainer.setVisibility(View.GONE);
                }

                // The TaxAmount getters fill the TotalTax container and labels.
                if (iva.getRowTaxAmountTitle() != null && iva.getRowTaxAmountValue() != null) {
                    lblTotalTaxContainer.setVisibility(View.VISIBLE);
                    lblKeyTotalTax.setText(iva.getRowTaxAmountTitle());
                    lblValueTotalTax.setText(iva.getRowTaxAmountValue());
                } else {
                    lblTotalTaxContainer.setVisibility(View.GONE);
                }

                break;
            }
            case TYPE_TRANSPORT: {
                // Transport.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_transport, null);
                }

                ItemValueTransport ivt = (ItemValueTransport) childItem;
                // For transport rows, lblValue holds the transport mode.
                lblValue = (TextView) v.findViewById(R.id.lblListItemValueMode);
                TextView lblValueNumITems = (TextView) v.findViewById(R.id.lblListItemValueNumItems);
                TextView lblValueAspect = (TextView) v.findViewById(R.id.lblListItemValueAspect);
                TextView lblValueTransporter = (TextView) v.findViewById(R.id.lblListItemValueTransporter);
                TextView lblValueCausal = (TextView) v.findViewById(R.id.lblListItemValueCausal);
                TextView lblValueDdtRef = (TextView) v.findViewById(R.id.lblListItemValueDdtReference);

                lblValue.setText(ivt.getMode());
                lblValueNumITems.setText(ivt.getItems());
                lblValueAspect.setText(ivt.getAspect());
                lblValueTransporter.setText(ivt.getTransporter());
                // getCasual fills the Causal view.
                lblValueCausal.setText(ivt.getCasual());
                lblValueDdtRef.setText(ivt.getDdtRef());
                break;
            }
            case TYPE_FISC_PARAMS: {
                // Fiscal parameters.

                if (convertView == null) {
                    LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = infalInflater.inflate(R.layout.list_exp_item_fiscal_parameters, null);
                }

                // This case does not use lblValue. All five rate views are set every time, with no
                // visibility handling.
                ItemValueFiscalParams ivt = (ItemValueFiscalParams) childItem;

                TextView lblValueSocialSecurityRate = (TextView) v.findViewById(R.id.lblListItemValueSocialSecurityRate);
                TextView lblValueSocialInsuranceFundRate = (TextView) v.findViewById(R.id.lblListItemValueSocialInsuranceFundRate);
                TextView lblValueWithholdingTaxRate = (TextView) v.findViewById(R.id.lblListItemValueWithholdingTaxRate);
                TextView lblValueWithholdingTaxMaxTaxableAmountRate = (TextView) v.findViewById(R.id.lblListItemValueWithholdingTaxMaxTaxableAmountRate);
                TextView lblValueSocialInsuranceWithholdingRate = (TextView) v.findViewById(R.id.lblListItemValueSocialInsuranceWithholdingRate);

                lblValueSocialSecurityRate.setText(ivt.getRowSocialSecurityRate());
                lblValueSocialInsuranceFundRate.setText(ivt.getRowSocialInsuranceFundRate());
                lblValueWithholdingTaxRate.setText(ivt.getRowWithholdingTaxRate());
                lblValueWithholdingTaxMaxTaxableAmountRate.setText(ivt.getRowWithholdingTaxMaxTaxableAmountRate());
                lblValueSocialInsuranceWithholdingRate.setText(ivt.getRowSocialInsuranceWithholdingRate());

                break;
            }
        }

        // Returns either the recycled view or the one inflated above. In both cases it is filled
        // for the current child.
        return v;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Looks the child up again through getChild. getChildView calls this method, so each row
        // build looks the child up twice.
        ItemValue item = (ItemValue) getChild(groupPosition, childPosition);

        // The first matching test wins. If one of these classes extended another, the earlier test
        // would decide its type.
        if (item instanceof ItemValueIndAmm) {
            return TYPE_IND_AMM;
        } else if (item instanceof ItemValueIndDest) {
            return TYPE_IND_DEST;
        } else if (item instanceof ItemValueIntForn) {
            return TYPE_INT_FORN;
        } else if (item instanceof ItemValueProd) {
            return TYPE_PROD;
        } else if (item instanceof ItemValuePayment) {
            return TYPE_PAYMENT;
        } else if (item instanceof ItemValueExchange) {
            return TYPE_EXCHANGE;
        } else if (item instanceof ItemValueBank) {
            return TYPE_BANK;
        } else if (item instanceof ItemValueAmounts) {
            return TYPE_AMOUNTS;
        } else if (item instanceof ItemValueTransport) {
            return TYPE_TRANSPORT;
        } else if (item instanceof ItemValueFiscalParams) {
            return TYPE_FISC_PARAMS;
        }
        // Any ItemValue not matched above, including the base class itself, is drawn as a plain
        // name and value row.
        return TYPE_NORMAL;
    }

}
