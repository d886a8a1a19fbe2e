/*
 * Shows a paged invoice list inside a drawer layout and, on tablets only, three header spinners
 * that filter it by month, by a recent period or by payment status. Each spinner listener turns
 * its selection into the shared date or status filter fields and calls loadData(true). loadData
 * fetches one page per call, with or without filters, and appends the page to the list view. The
 * isLoading and reloadPending flags keep at most one request in flight here and hold back a
 * refresh that arrives during a request. Selecting a row opens a side menu whose actions and info
 * labels this class supplies.
 */
package com.evvetro.fragments.list;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.adapters.InvoicesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.services.ApiInvoicesServices;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InvoicesFragment extends MFBaseListFragment
{
    private static final String TAG = InvoicesFragment.class.getCanonicalName();

    private InvoicesAdapter mAdapter;
    /**
     * Spinner positions map to these parallel lists: position i shows values[i] and means keys[i].
     * The same pairing holds for the period and status lists below, so each pair must be filled
     * together and in the same order.
     */
    List<String> values = new ArrayList<String>();
    List<Integer> keys = new ArrayList<Integer>();
    List<String> valuesPeriods = new ArrayList<String>();
    List<Integer> keysPeriods = new ArrayList<Integer>();
    List<String> valuesStatus = new ArrayList<String>();
    List<String> keysStatus = new ArrayList<String>();

    /**
     * True from the moment a request is sent until its success or error callback runs; loadData
     * ignores calls while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set when a refresh is asked for while a request is in flight; the callback that ends that
     * request clears it and starts the refresh.
     */
    private boolean reloadPending = false;

    public InvoicesFragment()
    {
    }

    public static InvoicesFragment newInstance() {
        InvoicesFragment fragment = new InvoicesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();
        mAdapter = new InvoicesAdapter(getActivity(), new ArrayList<MFInvoice>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invoices, container, false);

        // Only the tablet layout gets the filter spinners; on other devices the spinner fields and
        // filter lists stay unset by this method.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            LinearLayout headerView = (LinearLayout)view.findViewById(R.id.includeHeader);

            mSpinnerMonth = (Spinner) headerView.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner) headerView.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) headerView.findViewById(R.id.spinnerStatus);

            Integer keyMonths;
            String valueMonths;

            // Cleared first because onCreateView runs again each time the view is rebuilt, and
            // without this the entries would be added twice and spinner positions would no longer
            // match their keys.
            values.clear();
            keys.clear();
            valuesPeriods.clear();
            keysPeriods.clear();
            valuesStatus.clear();
            keysStatus.clear();
            List<Map<Integer, String>> monthsList = getMonthsList();
            // Each map may hold more than one entry; all of them are added in the map's iteration
            // order, and that order fixes the spinner positions.
            for(Map<Integer, String> dict : monthsList) {
                for (Map.Entry<Integer, String> entry : dict.entrySet()) {
                    valueMonths = entry.getValue();
                    values.add(valueMonths);

                    keyMonths = entry.getKey();
                    keys.add(keyMonths);
                }
            }

            // The adapter gets its own copy, so later changes to values do not change what the
            // spinner shows.
            List<String> list = new ArrayList<String>(values);

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerMonth.setAdapter(adapter);
            mSpinnerMonth.setOnItemSelectedListener(mAdapterMonthListerner);

            Integer keyPeriods;
            String valuesPeriod;

            List<Map<Integer, String>> periodsList = getPeriodsList();
            for(Map<Integer, String> dict : periodsList) {
                for (Map.Entry<Integer, String> entry : dict.entrySet()) {
                    valuesPeriod = entry.getValue();
                    valuesPeriods.add(valuesPeriod);

                    keyPeriods = entry.getKey();
                    keysPeriods.add(keyPeriods);
                }
            }

            List<String> listPeriods = new ArrayList<String>(valuesPeriods);

            ArrayAdapter<String> adapterPeriods =
                    new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, listPeriods);
            adapterPeriods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerPeriod.setAdapter(adapterPeriods);
            mSpinnerPeriod.setOnItemSelectedListener(mAdapterPeriodListerner);

            //set status

            String keyStatus;
            String valueStatus;

            List<Map<String, String>> statusList = getStatusList();
            for(Map<String, String> dict : statusList) {
                for (Map.Entry<String, String> entry : dict.entrySet()) {
                    valueStatus = entry.getValue();
                    valuesStatus.add(valueStatus);

                    keyStatus = entry.getKey();
                    keysStatus.add(keyStatus);
                }
            }

            List<String> listStatus = new ArrayList<String>(valuesStatus);

            ArrayAdapter<String> adapterStatus =
                    new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, listStatus);
            adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerStatus.setAdapter(adapterStatus);
            mSpinnerStatus.setOnItemSelectedListener(mAdapterStatusListerner);
        }

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout) view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);

        TextView textViewHeader = (TextView) view.findViewById(R.id.textViewHeader);
        if (null != textViewHeader) {
            textViewHeader.setText(getString(R.string.document_info));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinners go back to their first entry, "no filter" in the listeners' terms, while
        // their listeners are detached. The listeners are then attached again.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mSpinnerMonth.setOnItemSelectedListener(null);
            mSpinnerPeriod.setOnItemSelectedListener(null);
            mSpinnerStatus.setOnItemSelectedListener(null);

            mSpinnerMonth.setSelection(0, false);
            mSpinnerPeriod.setSelection(0, false);
            mSpinnerStatus.setSelection(0, false);

            mSpinnerMonth.setOnItemSelectedListener(mAdapterMonthListerner);
            mSpinnerPeriod.setOnItemSelectedListener(mAdapterPeriodListerner);
            mSpinnerStatus.setOnItemSelectedListener(mAdapterStatusListerner);
        }
    }

    @Override
    public void loadData(boolean isRefresh) {

        // A refresh asked for during a request is queued through reloadPending. A page request
        // made during a request is dropped.
        if (isLoading == true) {
            if (isRefresh) {
                reloadPending = true;
            }
            return;
        }

        showProgress();

        if (isRefresh) {
            // -1 marks the totals as unknown, so the next success accepts the first page whatever
            // currentPage is.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;
            mListView.clearData();
        }

        //check if is searching invoices

        if ((filterFromDate != null && filterFromDate.isEmpty() == false) ||
                (filterToDate != null && filterToDate.isEmpty() == false) ||
                (filterExpired != null && filterExpired.isEmpty() == false) ||
                (filterPaid != null && filterPaid.isEmpty() == false)) {

            isLoading = true;

            // The filtered call is used when any of the four filters is non-empty; otherwise the
            // branch below asks for the unfiltered page.
            ApiInvoicesServices.getInstance().getInvoicesInPage(
                    filterFromDate, filterToDate, filterPaid, filterExpired,
                    currentPage, new VolleyJSONObjectResponseListener() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // isLoading is cleared before the pending reload so that the loadData
                            // call below gets past its guard.
                            isLoading = false;
                            hideProgress();

                            // A refresh came in while this page was loading, so the page is thrown
                            // away and loading starts again from page 0 with the current filters.
                            if (reloadPending) {
                                reloadPending = false;
                                loadData(true);
                                return;
                            }

                            if (null != jsonObject) {
                                // A page is taken only on the first load or while pages remain, so
                                // an extra page request after the last page only removes the
                                // footer.
                                if (totalItems == -1 || currentPage < totalPages) {
                                    int pageSize = jsonObject.optJSONObject("ResultData").optInt("PageSize");
                                    totalItems   = jsonObject.optJSONObject("ResultData").optInt("Count");

                                    // Page count rounded up: Count 45 with PageSize 20 gives 45 %
                                    // 20 = 5, so 45 / 20 + 1 = 3 pages; Count 40 gives exactly 2.
                                    totalPages = (totalItems % pageSize == 0) ? (totalItems / pageSize) : (totalItems / pageSize) + 1;

                                    // currentPage now holds the index of the next page to ask for,
                                    // so the next loadData(false) continues the list.
                                    currentPage++;

                                    List<MFInvoice> list = MFInvoice.createListFromJsonArray(jsonObject.optJSONObject("ResultData").optJSONArray("ResultSet"));
                                    if (null != list) {
                                        Log.e(TAG, "Trovate " + list.size() + " fatture");
                                        mListView.addNewData(list);
                                    }

                                    // After the last page the footer is taken away, so the list
                                    // stops offering more rows.
                                    if (currentPage == totalPages) {
                                        mListView.removeFooterView();
                                    }

                                    mListView.setTotalItems(totalItems);
                                } else {
                                    mListView.removeFooterView();
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                             isLoading = false;
                            hideProgress();

                            // A failed request does not change the paging counters. Only a queued
                            // refresh is started again.
                            if (reloadPending) {
                                reloadPending = false;
                                loadData(true);
                            }
                        }
                    });
        }else{

            isLoading = true;

            ApiInvoicesServices.getInstance().getInvoicesInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    isLoading = false;
                    hideProgress();

                    if (reloadPending) {
                        reloadPending = false;
                        loadData(true);
                        return;
                    }

                    if (null != jsonObject) {
                        // Same paging rules as the filtered branch above: the first page sets the
                        // totals, later pages are taken while currentPage is below totalPages.
                        if (totalItems == -1 || currentPage < totalPages) {
                            int pageSize = jsonObject.optJSONObject("ResultData").optInt("PageSize");
                            totalItems   = jsonObject.optJSONObject("ResultData").optInt("Count");

                            totalPages = (totalItems % pageSize == 0) ? (totalItems / pageSize) : (totalItems / pageSize) + 1;

                            currentPage++;

                            List<MFInvoice> list = MFInvoice.createListFromJsonArray(jsonObject.optJSONObject("ResultData").optJSONArray("ResultSet"));
                            if (null != list) {
                                Log.e(TAG, "Trovate " + list.size() + " fatture");
                                mListView.addNewData(list);
                            }

                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            mListView.setTotalItems(totalItems);
                        } else {
                            mListView.removeFooterView();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                    isLoading = false;
                    hideProgress();

                    if (reloadPending) {
                        reloadPending = false;
                        loadData(true);
                    }
                }
            });
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.invoices);
    }

    @Override
    public String getSearchEntities() {
        return "invoice";
    }

    @Override
    public int[] menuDrawables() {
        // Index i of this array, of menuStrings and of menuKeys together make menu entry i, so all
        // three need the same length and order. Entries 1 and 3 share one icon.
        return new int[]{R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina, R.drawable.action_stampa, R.drawable.action_invia_email};
    }

    @Override
    public int[] menuStrings() {
        return new int[]{R.string.copy_invoice, R.string.download, R.string.delete, R.string.download_pdf, R.string.transmit};
    }

    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel baseModel) {

        HashMap<String, String> dict = new HashMap<String, String>();

        MFInvoice modelItem = (MFInvoice) baseModel;

        if (modelItem.getAccountingDate() != null) {
            // Short date style in the device's default locale.
            String theDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelItem.getAccountingDate());
            dict.put(getString(R.string.lbl_accounting_date), theDate);
        }

        if (modelItem.getPaymentsData() != null) {
            // Status is chosen in order: paid wins; an unpaid invoice with no due date, or a due
            // date still in the future, counts as not paid; only an unpaid one whose due date has
            // passed counts as expired.
            if (modelItem.getPaymentsData().getPaid()) {
                dict.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
            } else if (modelItem.getPaymentsData().getDueDate() == null || modelItem.getPaymentsData().getDueDate().after(new Date())) {
                dict.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));

            } else {
                dict.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
            }
        }

        // The transmission status is shown only for the formats IT_FPA and IT_FPR, matched without
        // regard to case.
        if (modelItem.getDocumentFormat() != null && (modelItem.getDocumentFormat().compareToIgnoreCase("IT_FPA") == 0 || modelItem.getDocumentFormat().compareToIgnoreCase("IT_FPR") == 0)) {
            dict.put(getString(R.string.lbl_status_transmission), ((MFInvoice)baseModel).getFatturaPA().getTransmissionStatus());
        }
        return dict;
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[]{MFMenuOperationType.MFMenuOperationTypeCopy, MFMenuOperationType.MFMenuOperationTypeDownload, MFMenuOperationType.MFMenuOperationTypeDelete, MFMenuOperationType.MFMenuOperationTypePrintPDF, MFMenuOperationType.MFMenuOperationTypeTransmit};
    }

    @Override
    public void drawerIsClosed() {
        // Clears the row highlight when the side menu closes.
        mAdapter.resetSelection();
    }

    /**
     * Month key 0 means no month; any other key k picks month k, counting from 1, of the user's
     * current fiscal year.
     */
    private AdapterView.OnItemSelectedListener mAdapterMonthListerner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String valueMonths = values.get(pos);
            Integer key = keys.get(pos);
            if(key != null) {
                if (key == 0) {
                    // A period is active, so this is the reset made by the period spinner.
                    if (mSpinnerPeriod.getSelectedItemPosition() != 0) {
                        return;
                    }
                    filterToDate = "";
                    filterFromDate = "";
                }else{

                    // Clearing the period spinner makes the period listener run with key 0 while
                    // this month is still selected, so it returns and leaves the month's dates in
                    // place.
                    mSpinnerPeriod.setSelection(0, false);

                    Calendar startCal = Calendar.getInstance();
                    // Calendar months start at 0, hence key - 1: key 3 becomes index 2, March. The
                    // year string from UserHelper is parsed as an integer.
                    startCal.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key-1, 1);

                    Calendar endCal = Calendar.getInstance();
                    // The last day comes from the first-of-month calendar: February of a leap year
                    // gives 29, April gives 30.
                    endCal.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key-1, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));

                    // Only the day part reaches the filter, so the time of day that getInstance
                    // leaves in both calendars does not matter.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    filterFromDate = sdf.format(startCal.getTime());
                    filterToDate = sdf.format(endCal.getTime());
                }

                loadData(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Period key 0 means no period; any other key is a count of days back from today.
     */
    private AdapterView.OnItemSelectedListener mAdapterPeriodListerner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String valueMonths = valuesPeriods.get(pos);
            Integer key = keysPeriods.get(pos);
            if(key != null) {
                if (key == 0) {
                    // A month is active, so this is the reset made by the month spinner.
                    if (mSpinnerMonth.getSelectedItemPosition() != 0) {
                        return;
                    }

                    filterToDate = "";
                    filterFromDate = "";

                }else{

                    // Clearing the month spinner makes the month listener run with key 0 while a
                    // period is still selected, so it returns and keeps these dates.
                    mSpinnerMonth.setSelection(0, false);

                    // the period ends today and starts "key" days back
                    Date startDate = new Date();

                    Calendar toCal = Calendar.getInstance();
                    toCal.setTime(startDate);
                    // Key 7, for example, gives a range from today minus 7 days to today, both
                    // ends formatted as yyyy-MM-dd.
                    toCal.add(Calendar.DATE, -key);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    filterToDate = sdf.format(startDate);
                    filterFromDate = sdf.format(toCal.getTime());


                }

                loadData(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private AdapterView.OnItemSelectedListener mAdapterStatusListerner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            String valueStatus = valuesStatus.get(pos);
            String key = keysStatus.get(pos);
            // Each known key sets the pair (filterPaid, filterExpired), so at most one of the two
            // is non-empty. An unknown key leaves both as they were but still reloads.
            if(key != null) {
                if (key.compareToIgnoreCase("StatusNone") == 0) {

                    filterExpired = "";
                    filterPaid = "";

                }else if(key.compareToIgnoreCase("StatusPaid") == 0) {

                    filterExpired = "";
                    filterPaid = "true";

                }else if(key.compareToIgnoreCase("StatusNotPaid") == 0) {

                    filterExpired = "";
                    filterPaid = "false";

                }else if(key.compareToIgnoreCase("StatusExpired") == 0) {

                    filterExpired = "true";
                    filterPaid = "";

                }else if(key.compareToIgnoreCase("StatusNotExpired") == 0) {

                    filterExpired = "false";
                    filterPaid = "";

               }

                loadData(true);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
}
