/*
 * Supplies suggestion rows for an autocomplete field by fetching contacts, banks or products from
 * the remote autocomplete service, chosen by the type string fixed at construction. The Filter
 * from getFilter runs performFiltering on the filter's worker thread, which asks the service for
 * at most AUTOCOMPLETE_LIMIT matches once the typed text reaches DEFAULT_SEARCH_AFTER characters.
 * publishResults then replaces the suggestions list on the UI thread, and getCount, getItem and
 * getView all read that list. Product searches also pass mCurrency, which comes from the current
 * user, a constructor argument or setCurrency.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFBank;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.services.ApiAutocompleteServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own suggestions list rather than the ArrayAdapter's backing array, which is why
 * getCount, getItem and getView are overridden to read that list.
 */
public class AutocompleteModelAdapter extends ArrayAdapter<MFBaseModel>{
    private static final String TAG = AutocompleteModelAdapter.class.getCanonicalName();

    // TIPI
    public static final String TYPE_CONTACTS = "contacts";
    public static final String TYPE_CONTACTS_VAT = "contacts_vat";
    public static final String TYPE_CONTACTS_FISCALCODE = "contacts_fiscalcode";
    public static final String TYPE_BANKS = "banks";
    public static final String TYPE_BANKS_AGENCIES = "banks_agencies";
    public static final String TYPE_PRODUCTS = "products";
    public static final String TYPE_PRODUCTS_CODE = "products_code";

    /**
     * Minimum constraint length before any service call; with 3, typing "ab" yields empty results
     * and "abc" triggers a search.
     */
    public static final int DEFAULT_SEARCH_AFTER = 3;

    // CONTESTO
    private Context mContext;

    // VISTA
    private LayoutInflater vi;

    // CONTENUTI
    private List<MFBaseModel> suggestions;

    // TIPO
    private String mType;
    /**
     * Currency code passed only to the two product searches; contact and bank searches ignore it.
     */
    private String mCurrency;

    public AutocompleteModelAdapter(Context context, String type){
        super(context, R.layout.list_autocomplete_row);
        this.mContext = context;
        mType = type;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        suggestions = new ArrayList<MFBaseModel>();
        // Takes the logged-in user's home currency, falling back to "EUR" when no current user is
        // set.
        if(UserHelper.getInstance().getCurrentUser() != null){
            mCurrency = UserHelper.getInstance().getCurrentUser().getUserHomeCurrency();
        }else{
            mCurrency = "EUR";
        }
    }

    /**
     * Uses the given currency as is instead of consulting the current user; a null value reaches
     * product searches unchanged.
     */
    public AutocompleteModelAdapter(Context context, String currency, String type){
        super(context, R.layout.list_autocomplete_row);
        this.mContext = context;
        mType = type;
        mCurrency = currency;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        suggestions = new ArrayList<MFBaseModel>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public MFBaseModel getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions and null entries return convertView exactly as received, possibly
        // null.
        if(position < suggestions.size()){
            MFBaseModel cur = suggestions.get(position);
            if(cur != null){
                // A new row is inflated on every call and convertView is not reused; a null parent
                // means the row root's layout params are not applied.
                convertView = vi.inflate(R.layout.list_autocomplete_row, null);
                TextView text = (TextView) convertView.findViewById(R.id.suggestion);
                if(text != null){
                    // Row text depends on the model subclass: company name for contacts, name for
                    // banks; any other subclass leaves the text as inflated.
                    if(cur instanceof MFContact){
                        text.setText(((MFContact)cur).getCompanyName());
                    }else if (cur instanceof MFBank){
                        text.setText(((MFBank)cur).getName());
                    }else if(cur instanceof MFProduct){
                        MFProduct p = (MFProduct) cur;
                        String s = "";
                        // Products show code, space, then description, e.g. code "A12" and
                        // description "Glass" give "A12 Glass"; without a code only the
                        // description appears.
                        if(p.getCode()!=null && !TextUtils.isEmpty(p.getCode())){
                            s = p.getCode() + " ";
                        }
                        s+= p.getDescription();
                        text.setText(s);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<MFBaseModel> tmp = new ArrayList<MFBaseModel>();
                // A null or shorter constraint skips the service, leaving values null and count 0,
                // which publishResults handles by invalidating.
                if(constraint != null && constraint.toString().length() >= DEFAULT_SEARCH_AFTER) {
                    // Each branch calls its service search synchronously on the worker thread; an
                    // unknown type falls through with null values, like a short query.
                    if(mType.compareTo(TYPE_CONTACTS) == 0){
                        List<MFContact> vect = ApiAutocompleteServices.getInstance().searchContacts(constraint.toString(), true, ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null) {
                            Log.e(TAG, "Trovati " + vect.size() + " contatti");
                            tmp.addAll(vect);
                        }
                        // values is set even when the service returned null, so an empty list
                        // reaches publishResults and clears the suggestions.
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_CONTACTS_VAT) == 0){
                        List<MFContact> vect = ApiAutocompleteServices.getInstance().searchVats(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " contatti");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_CONTACTS_FISCALCODE) == 0){
                        List<MFContact> vect = ApiAutocompleteServices.getInstance().searchFiscalcodes(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " contatti");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_BANKS) == 0){
                        List<MFBank> vect = ApiAutocompleteServices.getInstance().searchBanks(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovate " + vect.size() + " banche");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_BANKS_AGENCIES) == 0){
                        List<MFBank> vect = ApiAutocompleteServices.getInstance().searchBankAgencies(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovate " + vect.size() + " banche");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_PRODUCTS) == 0){
                        // mCurrency is read at filtering time, so a setCurrency call applies from
                        // the next query on.
                        List<MFProduct> vect = ApiAutocompleteServices.getInstance().searchProducts(constraint.toString(), mCurrency, ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " prodotti");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }else if (mType.compareTo(TYPE_PRODUCTS_CODE) == 0){
                        List<MFProduct> vect = ApiAutocompleteServices.getInstance().searchProductsByCode(constraint.toString(), mCurrency, ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " prodotti");
                            tmp.addAll(vect);
                        }
                        filterResults.values = tmp;
                        filterResults.count = tmp.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values keep the previous suggestions but invalidate the list; a non-null
                // empty list replaces them and also invalidates.
                if(results.values != null){
                    suggestions = (ArrayList<MFBaseModel>) results.values;
                    if(results.count > 0 && results.values != null){
                        notifyDataSetChanged();
                    }else{
                        notifyDataSetInvalidated();
                    }
                }else{
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    /**
     * Affects only later product searches; suggestions already shown are not fetched again.
     */
    public void setCurrency(String currency){
        mCurrency = currency;
    }
}
