/*
 * Supplies plain-text suggestions for an autocomplete field, querying the remote service for
 * payment terms, units, carriers or delivery methods according to the type fixed at construction.
 * The Filter from getFilter runs performFiltering on a worker thread, searching only once the
 * typed text reaches DEFAULT_SEARCH_AFTER characters and capping results at AUTOCOMPLETE_LIMIT.
 * publishResults swaps the new list into suggestions, which getCount, getItem and getView read.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.services.ApiAutocompleteServices;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteStringAdapter extends ArrayAdapter<String> {
    private static final String TAG = AutocompleteStringAdapter.class.getCanonicalName();

    // TIPI
    public static final String TYPE_PAYMENT_TERMS = "payment_terms";
    public static final String TYPE_UNITS = "units";
    public static final String TYPE_CARRIERS = "carriers";
    public static final String TYPE_DELIVERY_METHODS = "delivery_methods";

    // DEFAULT CARATTERI
    public static final int DEFAULT_SEARCH_AFTER = 3;

    // CONTESTO
    private Context mContext;

    // VISTA
    private LayoutInflater vi;

    // CONTENUTI
    private List<String> suggestions;

    // TIPO
    private String mType;
    private String mCurrency;

    public AutocompleteStringAdapter(Context context, String type){
        super(context, R.layout.list_autocomplete_row);
        this.mContext = context;
        mType = type;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        suggestions = new ArrayList<String>();
    }

    public AutocompleteStringAdapter(Context context, String currency, String type){
        super(context, R.layout.list_autocomplete_row);
        this.mContext = context;
        mType = type;
        mCurrency = currency;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        suggestions = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No bounds check here, so position must be below getCount, which reads the same list.
        String cur = suggestions.get(position);
        // A null entry returns convertView as passed; otherwise a fresh row is inflated each time
        // without reusing convertView.
        if(cur != null){
            convertView = vi.inflate(R.layout.list_autocomplete_row, null);
            TextView text = (TextView) convertView.findViewById(R.id.suggestion);
            text.setText(cur);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Below the threshold, for an unknown type, or when the service returns null,
                // values stays null and count stays 0.
                if(constraint != null && constraint.toString().length() >= DEFAULT_SEARCH_AFTER) {
                    // Types are matched by exact string comparison against the TYPE_ constants, so
                    // the type must be one of them to produce results.
                    if(mType.compareTo(TYPE_PAYMENT_TERMS) == 0){
                        List<String> vect = ApiAutocompleteServices.getInstance().searchPaymentTerms(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " termini di pagamento");
                            // values holds a new list built during filtering; publishResults
                            // swaps it into suggestions on the UI thread before notifying.
                            filterResults.values = new ArrayList<String>(vect);
                            filterResults.count = vect.size();
                        }
                    }else if (mType.compareTo(TYPE_UNITS) == 0){
                        List<String> vect = ApiAutocompleteServices.getInstance().searchUnits(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovate " + vect.size() + " unità");
                            filterResults.values = new ArrayList<String>(vect);
                            filterResults.count = vect.size();
                        }
                    }else if (mType.compareTo(TYPE_CARRIERS) == 0){
                        List<String> vect = ApiAutocompleteServices.getInstance().searchCarriers(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovati " + vect.size() + " trasportatori");
                            filterResults.values = new ArrayList<String>(vect);
                            filterResults.count = vect.size();
                        }
                    }else if (mType.compareTo(TYPE_DELIVERY_METHODS) == 0){
                        List<String> vect = ApiAutocompleteServices.getInstance().searchDeliveryMethods(constraint.toString(), ApiAutocompleteServices.AUTOCOMPLETE_LIMIT);
                        if(vect != null){
                            Log.e(TAG, "Trovate " + vect.size() + " spedizioni");
                            filterResults.values = new ArrayList<String>(vect);
                            filterResults.count = vect.size();
                        }
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-null values list replaces suggestions, so a short or failed query
                // keeps the previous entries while the view is invalidated.
                if(results != null && results.values != null){
                    suggestions = (List<String>) results.values;
                }
                // Notifies a change only when the constraint still meets the threshold and matches
                // were found; e.g. "ab", or "abc" with zero matches, invalidates instead.
                if(constraint != null && constraint.toString().length() >= DEFAULT_SEARCH_AFTER && results != null && results.count>0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    public void setCurrency(String currency){
        mCurrency = currency;
    }
}
