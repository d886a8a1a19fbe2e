/*
 * Shows a paged list of received invoices that can be narrowed by date range and by paid or
 * expired status. On tablets, three spinners (month, period, status) write into the inherited
 * filter fields, and each selection restarts loading through loadData(true). loadData resets
 * paging on a new query and cancels queued requests tagged with the service class name. It then
 * calls the filtered or unfiltered service method, depending on whether any filter string is
 * non-empty. Each successful page updates totalItems and totalPages from ResultData and appends
 * rows, and the drawer-menu overrides supply copy and delete actions plus an issue-date info
 * label.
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
import com.evvetro.adapters.ReceivedInvoicesAdapter;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFReceivedInvoice;
import com.evvetro.services.ApiReceivedInvoicesServices;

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

public class ReceivedInvoicesFragment extends MFBaseListFragment {

    /* ********************************************************************************************
     * B A S E    I N S T A N C E     S T U F F
     **********************************************************************************************/
    public static ReceivedInvoicesFragment newInstance() {
        ReceivedInvoicesFragment fragment = new ReceivedInvoicesFragment();
        Bundle args = new Bundle();
        // An empty Bundle is still attached, so getArguments() returns a bundle rather than null
        // for this fragment.
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = ReceivedInvoicesFragment.class.getName();

    private ReceivedInvoicesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = this.getClass();

        // The adapter is created once per fragment instance with an empty list and attached to the
        // list view in onViewCreated, so it outlives any recreation of the view.
        mAdapter = new ReceivedInvoicesAdapter(getActivity(), new ArrayList<MFReceivedInvoice>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_received_invoices, container, false);

        // The spinners exist only in the tablet layout; on phones the mSpinner fields stay unset,
        // which is why onStart repeats this same check before touching them.
        if(getResources().getBoolean(R.bool.is_tablet)) {

            LinearLayout includeHeader = (LinearLayout) rootView.findViewById(R.id.includeHeader);

            mSpinnerMonth = (Spinner) includeHeader.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner) includeHeader.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) includeHeader.findViewById(R.id.spinnerStatus);

            final List<String> monthsValues = new ArrayList<>();
            final List<Integer> monthsKeys = new ArrayList<>();

            // Each map from getMonthsList is flattened into two parallel lists, so spinner
            // position i maps to monthsValues[i] and monthsKeys[i], in list order and then in each
            // map's iteration order.
            for (Map<Integer, String> mMap : getMonthsList())
                for (Map.Entry<Integer, String> entry : mMap.entrySet()) {
                    monthsValues.add(entry.getValue());
                    monthsKeys.add(entry.getKey());
                }

            // ArrayAdapter works on the list it is given, so it gets its own copy; changes made
            // through the adapter cannot shift the position lookup into monthsValues and
            // monthsKeys.
            List<String> monthsTmp = new ArrayList<>(monthsValues);

            ArrayAdapter<String> monthsListAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_wall_header_spinner_item, monthsTmp);
            monthsListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMonth.setAdapter(monthsListAdapter);

            mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mValue = monthsValues.get(position);
                    Integer mKey = monthsKeys.get(position);

                    if (mKey != null) {
                        // Key 0 clears both date bounds, which removes the date filter, unless the
                        // period spinner still holds a range of its own.
                        if (mKey == 0) {
                            if (mSpinnerPeriod.getSelectedItemPosition() == 0) {
                                filterToDate = "";
                                filterFromDate = "";
                            }
                        } else {
                            // Choosing a month resets the period spinner to its first entry, so
                            // only one of the two spinners supplies the date bounds.
                            mSpinnerPeriod.setSelection(0, false);
                            Calendar calendar = Calendar.getInstance();
                            // Month keys are 1-based, while Calendar months are 0-based, hence
                            // mKey - 1; key 2 gives February, day 1. The fiscal year string is
                            // parsed with Integer.valueOf, and a non-numeric value would throw
                            // NumberFormatException.
                            calendar.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), mKey - 1, 1);

                            Calendar calendarFinal = Calendar.getInstance();
                            // The last day is read from calendar, which is already set to the
                            // chosen month, because calendarFinal still holds today's month at
                            // this point. For February this gives 28 or 29, depending on the
                            // fiscal year.
                            calendarFinal.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), mKey - 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                            // Both bounds become plain "yyyy-MM-dd" strings, so the time of day
                            // that Calendar.getInstance() carried over is dropped; key 2 yields
                            // the first and last day of February.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            filterFromDate = format.format(calendar.getTime());
                            filterToDate = format.format(calendarFinal.getTime());
                        }

                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Period entries are flattened the same way as months, but here an Integer key is a
            // number of days back from today.
            final List<String> periodsValues = new ArrayList<>();
            final List<Integer> periodsKeys = new ArrayList<>();

            for (Map<Integer, String> mMap : getPeriodsList())
                for (Map.Entry<Integer, String> entry : mMap.entrySet()) {
                    periodsValues.add(entry.getValue());
                    periodsKeys.add(entry.getKey());
                }

            List<String> tmp = new ArrayList<>(periodsValues);

            ArrayAdapter<String> periodsListAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_wall_header_spinner_item, tmp);
            periodsListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerPeriod.setAdapter(periodsListAdapter);

            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mValue = periodsValues.get(position);
                    Integer mKey = periodsKeys.get(position);

                    if (mKey != null) {
                        if (mKey == 0) {
                            if (mSpinnerMonth.getSelectedItemPosition() == 0) {
                                filterToDate = "";
                                filterFromDate = "";
                            }
                        } else {
                            // Picking a period resets the month spinner to its first entry, so the
                            // two date sources never combine.
                            mSpinnerMonth.setSelection(0, false);
                            Date today = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(today);
                            // The range ends today and starts mKey days earlier. For example, key
                            // 30 sets filterFromDate to today minus 30 days and filterToDate to
                            // today.
                            calendar.add(Calendar.DATE, -mKey);

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            filterToDate = format.format(today);
                            filterFromDate = format.format(calendar.getTime());
                        }

                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Status keys are strings rather than numbers, matched case-insensitively below.
            final List<String> statusValues = new ArrayList<>();
            final List<String> statusKeys = new ArrayList<>();

            for (Map<String, String> mMap : getStatusList())
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    statusValues.add(entry.getValue());
                    statusKeys.add(entry.getKey());
                }

            List<String> tmpStatus = new ArrayList<>(statusValues);

            ArrayAdapter<String> statusListAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_wall_header_spinner_item, tmpStatus);
            statusListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerStatus.setAdapter(statusListAdapter);

            mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String mValue = statusValues.get(position);
                    String mKey = statusKeys.get(position);

                    if (mKey != null) {
                        // Each status sets at most one of filterPaid and filterExpired;
                        // "StatusNone" clears both. A key outside these five leaves both filters
                        // as they were but still reloads.
                        if (mKey.compareToIgnoreCase("StatusNone") == 0) {
                            filterExpired = "";
                            filterPaid = "";
                        } else if (mKey.compareToIgnoreCase("StatusPaid") == 0) {
                            filterExpired = "";
                            filterPaid = "true";
                        } else if (mKey.compareToIgnoreCase("StatusNotPaid") == 0) {
                            filterExpired = "";
                            filterPaid = "false";
                        } else if (mKey.compareToIgnoreCase("StatusExpired") == 0) {
                            filterExpired = "true";
                            filterPaid = "";
                        } else if (mKey.compareToIgnoreCase("StatusNotExpired") == 0) {
                            filterExpired = "false";
                            filterPaid = "";
                        }

                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // These drawer and menu views are looked up in both phone and tablet layouts and stored in
        // the inherited fields that the base list fragment uses.
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

        mMenuView = (RelativeLayout) rootView.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) rootView.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) rootView.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutContainer);

        TextView mTextViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        // The header text view is optional in the layout, so its absence is tolerated.
        if (mTextViewHeader != null)
            mTextViewHeader.setText(getString(R.string.document_info));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mListView is used only after super.onViewCreated has run.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getResources().getBoolean(R.bool.is_tablet)) {
            // Every start puts all three spinners back on their first entry without animation, so
            // a returning user sees the unfiltered selections.
            mSpinnerMonth.setSelection(0, false);
            mSpinnerPeriod.setSelection(0, false);
            mSpinnerStatus.setSelection(0, false);
        }
    }

    @Override
    public void loadData(boolean isNew) {
        // Progress is shown here and hidden in both the success and error callbacks of either
        // request.
        showProgress();

        if (isNew) {
            // A new query starts at page index 0, and -1 marks the totals as unknown until the
            // first response arrives.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;
            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiReceivedInvoicesServices.class.getName());
        }

        // A filter counts as set only when it is non-null and non-empty. If any one is set, the
        // filtered endpoint is used, with paid passed before expired; otherwise the plain paged
        // endpoint is called.
        if ((filterFromDate != null && !filterFromDate.isEmpty()) || (filterToDate != null && !filterToDate.isEmpty()) || (filterExpired != null && !filterExpired.isEmpty()) || (filterPaid != null && !filterPaid.isEmpty())) {

            ApiReceivedInvoicesServices.getInstance().getInvoicesInPage(filterFromDate, filterToDate, filterPaid, filterExpired, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if (response != null) {
                        // Once the totals are known and every page has been fetched, the response
                        // is not appended and only the footer is removed. On the first response
                        // totalItems is -1, so that page is always processed.
                        if (!(totalItems != -1 && currentPage >= totalPages)) {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // The page count is the ceiling of Count / PageSize. For example,
                            // Count 45 with PageSize 20 gives 45 % 20 = 5, so 2 + 1 = 3 pages;
                            // Count 40 gives exactly 2.
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : ((totalItems / pageSize) + 1);

                            // currentPage is the 0-based index of the next page to request, so
                            // after the first response it becomes 1.
                            currentPage += 1;

                            List<MFReceivedInvoice> invoices = MFReceivedInvoice.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            if (invoices != null) {
                                Log.e(TAG, "Trovate " + invoices.size() + " fatture");
                                mListView.addNewData(invoices);
                            }

                            // With 3 pages, the third response raises currentPage to 3, which
                            // equals totalPages, and the load-more footer is removed.
                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            // The total is refreshed from every processed page, so the list view
                            // always shows the server's latest Count.
                            mListView.setTotalItems(totalItems);
                        } else {
                            mListView.removeFooterView();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    hideProgress();
                }
            });

        } else {
            // The unfiltered request handles its response the same way as the filtered branch
            // above; the two differ only in which service method is called.
            ApiReceivedInvoicesServices.getInstance().getInvoicesInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if (response != null) {

                        // The same guard as the filtered branch applies: once all pages are known
                        // to be fetched, only the footer is removed.
                        if (!(totalItems != -1 && currentPage >= totalPages)) {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : ((totalItems / pageSize) + 1);

                            currentPage += 1;

                            List<MFReceivedInvoice> invoices = MFReceivedInvoice.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            if (invoices != null) {
                                Log.e(TAG, "Trovate " + invoices.size() + " fatture");
                                mListView.addNewData(invoices);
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
                    hideProgress();
                }
            });
        }
    }

    /* ********************************************************************************************
     * M E N U   S T U F F
     **********************************************************************************************/
    @Override
    public int[] menuDrawables() {
        // menuDrawables, menuStrings and menuKeys are read as parallel arrays, so index 0 is copy
        // and index 1 is delete in all three, and their order must stay aligned.
        return new int[]{R.drawable.action_crea_copia,
                R.drawable.action_elimina};
    }

    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel entity) {

        // The map holds only the issue date, and only when it is set; otherwise an empty map is
        // returned.
        HashMap<String, String> labels = new HashMap<>();
        MFReceivedInvoice tmp = (MFReceivedInvoice) entity;

        if (tmp.getIssueDate() != null)
            labels.put(getString(R.string.lbl_issue_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(tmp.getIssueDate()));

        return labels;
    }

    @Override
    public int[] menuStrings() {
        return new int[]{R.string.copy_invoice,
                R.string.delete};
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[]{MFMenuOperationType.MFMenuOperationTypeCopy,
                MFMenuOperationType.MFMenuOperationTypeDelete};
    }

    @Override
    public void drawerIsClosed() {
        // Closing the drawer clears the adapter's row selection so that no invoice stays
        // highlighted.
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        return getString(R.string.invoices);
    }

    @Override
    public String getSearchEntities() {
        // This fixed string names the entity type used when searching from this list.
        return "receivedinvoice";
    }
}
