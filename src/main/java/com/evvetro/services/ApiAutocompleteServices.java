/*
 * Synchronous autocomplete lookups against the billing API for contacts, VAT numbers, fiscal
 * codes, products, banks, bank agencies, payment terms, units, carriers and delivery methods.
 * Every method takes the same path: it URL-encodes the query and fills it and the result limit
 * into an endpoint URL. It then runs an AuthJsonObjectRequest through its own VolleyTickle
 * RequestTickle, which blocks until the reply arrives, and on HTTP 200 reads ResultData.Items from
 * the body. The model lookups hand item parsing to the MF model classes, and the others collect
 * each item's Item string.
 */
package com.evvetro.services;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestTickle;
import com.android.volley.toolbox.VolleyTickle;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.models.platform.MFBank;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAutocompleteServices extends ApiBaseServices
{
    private static final String TAG = ApiAutocompleteServices.class.getName();

    /**
     * Public result cap offered to callers; the search methods themselves take their limit only
     * from their top argument.
     */
    public static final int AUTOCOMPLETE_LIMIT = 10;

    private static ApiAutocompleteServices ourInstance = new ApiAutocompleteServices();

    public static ApiAutocompleteServices getInstance()
    {
        return ourInstance;
    }

    private ApiAutocompleteServices()
    {
    }

    /**
     * Looks up contacts matching query and asks the server for at most top results;
     * includePABurocrazie is sent as the literal text true or false. It returns a new list of
     * parsed contacts, or null on a non-200 status, a null body or a JSON error.
     */
    public List<MFContact> searchContacts(String query, boolean includePABurocrazie, int top)
    {
        List<MFContact> contacts = null;

        String esc_query;
        try
        {
            // Encoding keeps reserved characters from breaking the URL; for example "a&b c"
            // becomes a%26b+c.
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            // Every Java platform must support UTF-8, so in practice this branch is not reached.
            // The null makes the format call below fall back to the raw query.
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/contact?q=%1$s&top=%2$s&includePABureau=%3$s";
        // With query "rossi", top 10 and the flag set, this gives
        // ...contact?q=rossi&top=10&includePABureau=true.
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top, (includePABurocrazie ? "true" : "false"));

        // A new RequestTickle is built on each call and holds only this one request. Both
        // listeners are null because the result is read from the return value of start().
        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // The calling thread waits here until the server replies, so this must not be called from
        // the UI thread.
        NetworkResponse networkResponse = requestTickle.start();

        // Any other status, including other 2xx codes, skips parsing, and null is returned.
        if (networkResponse.statusCode == 200)
        {
            // parseResponse turns the raw reply into a string; a null string also leads to null
            // being returned.
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // The payload sits under ResultData.Items. optJSONObject and optJSONArray
                    // return null instead of throwing when a key is missing or holds another type.
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    List<MFContact> foundContacts = MFContact.createListFromAutocompleteJsonArray(items);
                    if (foundContacts != null)
                    {
                        Log.e(TAG, "Trovati " + foundContacts.size() + " contatti");
                        // The found contacts are copied into a fresh ArrayList, so the caller gets
                        // a list separate from the one the parser returned.
                        contacts = new ArrayList<>();
                        contacts.addAll(foundContacts);
                    }
                }
                catch (JSONException e)
                {
                    // A malformed body is only printed. contacts stays null, and the raw body is
                    // still logged below.
                    e.printStackTrace();
                }
                Log.e(TAG, s);

            }
        }

        // Callers must handle null, which comes back on a non-200 status, a null body or a JSON
        // error.
        return contacts;
    }

    /**
     * Same flow as searchContacts, against the vat endpoint and without the bureau flag. For
     * example, query "IT01" with top 5 gives ...vat?q=IT01&top=5.
     */
    public List<MFContact> searchVats(String query, int top)
    {
        List<MFContact> contacts = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/vat?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // Blocks until the reply arrives, like every lookup in this class.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // VAT matches come back as contact records and are parsed by the same
                    // MFContact factory that contact search uses.
                    List<MFContact> foundContacts = MFContact.createListFromAutocompleteJsonArray(items);
                    if (foundContacts != null)
                    {
                        Log.e(TAG, "Trovati " + foundContacts.size() + " contatti");
                        contacts = new ArrayList<>();
                        contacts.addAll(foundContacts);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);

            }
        }

        // Non-null only when a 200 reply parsed into a non-null contact list.
        return contacts;
    }

    /**
     * Fiscal-code lookup with the same request and parsing steps as searchVats; only the endpoint
     * path differs.
     */
    public List<MFContact> searchFiscalcodes(String query, int top)
    {
        List<MFContact> contacts = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/fiscalcode?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // Synchronous like the other lookups; the calling thread waits here.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // Matches are contacts again, so the same MFContact factory and log wording
                    // apply.
                    List<MFContact> foundContacts = MFContact.createListFromAutocompleteJsonArray(items);
                    if (foundContacts != null)
                    {
                        Log.e(TAG, "Trovati " + foundContacts.size() + " contatti");
                        contacts = new ArrayList<>();
                        contacts.addAll(foundContacts);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);

            }
        }

        // Null on a non-200 status, a null body or a JSON error.
        return contacts;
    }

    /**
     * Product search that also sends a currency; for example, currency EUR and top 10 give
     * ...product?q=...&top=10&currency=EUR.
     */
    public List<MFProduct> searchProducts(String query, String currency, int top)
    {
        List<MFProduct> products = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/product?q=%1$s&top=%2$s&currency=%3$s";
        // Only the query is URL-encoded. currency goes in as given, so it must already be
        // URL-safe.
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top, currency);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // The calling thread blocks here until the product reply arrives.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // MFProduct's factory builds the items; if it returns null, products stays
                    // null.
                    List<MFProduct> foundProducts = MFProduct.createListFromAutocompleteJsonArray(items);
                    if (foundProducts != null)
                    {
                        Log.e(TAG, "Trovati " + foundProducts.size() + " prodotti");
                        products = new ArrayList<>();
                        products.addAll(foundProducts);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);

            }
        }

        // Non-null only after a 200 reply that parsed into a product list.
        return products;
    }

    /**
     * Same as searchProducts, but the fixed parameter field=Code is added to the request;
     * encoding, blocking and parsing are unchanged.
     */
    public List<MFProduct> searchProductsByCode(String query, String currency, int top)
    {
        List<MFProduct> products = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/product?q=%1$s&top=%2$s&currency=%3$s&field=Code";
        // As in searchProducts, currency is inserted without encoding.
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top, currency);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // Uses the same MFProduct parsing as the plain product search.
                    List<MFProduct> foundProducts = MFProduct.createListFromAutocompleteJsonArray(items);
                    if (foundProducts != null)
                    {
                        Log.e(TAG, "Trovati " + foundProducts.size() + " prodotti");
                        products = new ArrayList<>();
                        products.addAll(foundProducts);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body or a JSON error.
        return products;
    }



    /**
     * Bank search against the bank endpoint; matches are parsed into MFBank objects.
     */
    public List<MFBank> searchBanks(String query, int top)
    {
        List<MFBank> banks = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/bank?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // Blocks until the bank reply arrives.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // MFBank's factory builds the list; if it returns null, banks stays null.
                    List<MFBank> foundBanks = MFBank.createListFromAutocompleteJsonArray(items);
                    if (foundBanks != null)
                    {
                        Log.e(TAG, "Trovati " + foundBanks.size() + " banche");
                        banks = new ArrayList<>();
                        banks.addAll(foundBanks);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Non-null only after a 200 reply that parsed into a bank list.
        return banks;
    }

    /**
     * Bank-agency search. It calls the bankagency endpoint but returns the same MFBank type, built
     * by the same parser, as searchBanks.
     */
    public List<MFBank> searchBankAgencies(String query, int top)
    {
        List<MFBank> bankAgencies = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/bankagency?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // Agencies share MFBank's parser, so the log line counts them with the same
                    // word as banks.
                    List<MFBank> foundBankAgencies = MFBank.createListFromAutocompleteJsonArray(items);
                    if (foundBankAgencies != null)
                    {
                        Log.e(TAG, "Trovati " + foundBankAgencies.size() + " banche");
                        bankAgencies = new ArrayList<>();
                        bankAgencies.addAll(foundBankAgencies);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body or a JSON error.
        return bankAgencies;
    }

    /**
     * Payment-term lookup that returns plain strings: each element of Items contributes its Item
     * value instead of a model object.
     */
    public List<String> searchPaymentTerms(String query, int top)
    {
        List<String> paymentTerms = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/paymentterms?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // Blocks until the reply arrives, like the model lookups.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // A missing Items array leaves the result null, while an empty array yields an
                    // empty list.
                    if (items != null)
                    {

                        paymentTerms = new ArrayList<>();

                        // Keeps the server's order; for example, [{"Item":"30 days"},{"Item":"60
                        // days"}] gives ["30 days","60 days"].
                        for (int i = 0; i < items.length(); i++)
                        {
                            JSONObject jo = items.optJSONObject(i);
                            // optString returns an empty string, not null, for a missing Item key,
                            // so such entries are added as empty strings.
                            String pt = jo.optString("Item");
                            if (pt != null) {
                                paymentTerms.add(pt);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The raw body is logged even when parsing failed.
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body, a JSON error or a missing Items array.
        return paymentTerms;
    }

    /**
     * Lookup against the units endpoint, built the same way as searchPaymentTerms, and returns
     * each item's Item string.
     */
    public List<String> searchUnits(String query, int top)
    {
        List<String> units = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/units?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // No Items array means null; an empty array gives an empty list.
                    if (items != null)
                    {

                        units = new ArrayList<>();

                        for (int i = 0; i < items.length(); i++)
                        {
                            JSONObject jo = items.optJSONObject(i);
                            // A missing Item key becomes an empty-string entry.
                            String pt = jo.optString("Item");
                            if (pt != null) {
                                units.add(pt);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body, a JSON error or a missing Items array.
        return units;
    }

    /**
     * Carrier lookup against the carrier endpoint, with the same string-list flow as
     * searchPaymentTerms.
     */
    public List<String> searchCarriers(String query, int top)
    {
        List<String> carriers = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/carrier?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // The calling thread waits here for the carrier reply.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // A missing Items array leaves carriers null; an empty one gives an empty
                    // list.
                    if (items != null)
                    {

                        carriers = new ArrayList<>();

                        for (int i = 0; i < items.length(); i++)
                        {
                            JSONObject jo = items.optJSONObject(i);
                            // A missing Item key is added as an empty string.
                            String pt = jo.optString("Item");
                            if (pt != null) {
                                carriers.add(pt);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body, a JSON error or a missing Items array.
        return carriers;
    }

    /**
     * Delivery-method lookup against the deliverymethod endpoint, with the same string-list flow
     * as searchPaymentTerms.
     */
    public List<String> searchDeliveryMethods(String query, int top)
    {
        List<String> deliveryMethods = null;

        String esc_query;
        try
        {
            esc_query = URLEncoder.encode(query, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "Error on encoding query: " + e.getLocalizedMessage());
            esc_query = null;
        }

        String baseURL  = "https://api.billing.example/autocomplete/action/deliverymethod?q=%1$s&top=%2$s";
        String URL = String.format(baseURL, (esc_query == null ? query : esc_query), top);

        RequestTickle requestTickle = VolleyTickle.newRequestTickle(EvvetroApplication.getInstance().getApplicationContext());
        requestTickle.add(new AuthJsonObjectRequest(Request.Method.GET, URL, null, null, null));
        // Blocks until the reply arrives.
        NetworkResponse networkResponse = requestTickle.start();

        if (networkResponse.statusCode == 200)
        {
            String s = VolleyTickle.parseResponse(networkResponse);
            if (s != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = jsonObject.optJSONObject("ResultData");
                    JSONArray items = jsonObject.optJSONArray("Items");
                    // A missing Items array leaves deliveryMethods null; an empty one gives an
                    // empty list.
                    if (items != null)
                    {

                        deliveryMethods = new ArrayList<>();

                        for (int i = 0; i < items.length(); i++)
                        {
                            JSONObject jo = items.optJSONObject(i);
                            // A missing Item key is added as an empty string.
                            String pt = jo.optString("Item");
                            if (pt != null) {
                                deliveryMethods.add(pt);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e(TAG, s);
            }
        }
        // Null on a non-200 status, a null body, a JSON error or a missing Items array.
        return deliveryMethods;
    }

    @Override
    public String filename()
    {
        // No cache file name, because these lookups return their results directly and none of them
        // calls filename().
        return null;
    }

}
