/*
 * Shows a paged list of delivery notes fetched through ApiDeliverynotesServices, with a side
 * drawer of actions for a chosen note. On tablets, month and period spinners in the header turn a
 * choice into a from/to date pair in the inherited filter fields and reload the list from its
 * first page. Choosing a month sets the period back to its first entry and the reverse, so only
 * one of them decides the dates. loadData keeps paging state in currentPage, totalItems and
 * totalPages across calls: a refresh resets it and clears the list, and each successful response
 * appends one page and advances the counter. The menu methods return parallel arrays describing
 * four drawer actions, and menuInfoLabels supplies the accounting date for the info list.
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
import com.evvetro.application.EvvetroApplication;
import com.evvetro.adapters.DeliverynotesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFDeliverynote;
import com.evvetro.services.ApiDeliverynotesServices;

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

/**
 * The spinners, filter strings, paging counters, drawer views and mListView used below are not
 * declared here; they come from MFBaseListFragment.
 */
public class DeliverynotesFragment extends MFBaseListFragment
{
    private final static String TAG = DeliverynotesFragment.class.getCanonicalName();

    /**
     * Built once in onCreate with an empty list and attached to each new list view in
     * onViewCreated, so the same adapter outlives view recreation; drawerIsClosed resets its
     * selection.
     */
    private DeliverynotesAdapter mAdapter;

    //***********************************************************************************************
    // region STATIC METHODS
    //***********************************************************************************************

    public static DeliverynotesFragment newInstance()
    {
        DeliverynotesFragment f = new DeliverynotesFragment();
        // An empty Bundle means getArguments() returns non-null even though no arguments are
        // passed.
        f.setArguments(new Bundle());

        return f;
    }

    //***********************************************************************************************
    // endregion STATIC METHODS
    //***********************************************************************************************

    //***********************************************************************************************
    // region LIFE CYCLE
    //***********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = this.getClass();
        mAdapter = new DeliverynotesAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deliverynotes, container, false);

        // Spinner setup runs only on tablets; on phones the spinner fields stay unbound, which is
        // why onStart checks the same flag before touching them.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            LinearLayout header = (LinearLayout) view.findViewById(R.id.includeHeader);

            mSpinnerMonth = (Spinner) header.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner) header.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) header.findViewById(R.id.spinnerStatus);

            LinearLayout llStatus = (LinearLayout) header.findViewById(R.id.llStatus);
            // INVISIBLE hides the status filter but keeps its space in the header layout, unlike
            // GONE.
            llStatus.setVisibility(View.INVISIBLE);

            final List<String> monthName = new ArrayList<>();
            final List<Integer> monthNumber = new ArrayList<>();

            // Each map entry is appended to both lists together, so spinner position i maps to
            // monthName.get(i) and monthNumber.get(i); the lists are final so the listener below
            // can capture them.
            for (Map<Integer, String> month : getMonthsList()) {
                for (Map.Entry<Integer, String> dict : month.entrySet()) {
                    monthName.add(dict.getValue());
                    monthNumber.add(dict.getKey());
                }
            }

            // Recuperare la lista dei mesi
            List<String> list = new ArrayList<>(monthName);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, list);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMonth.setAdapter(spinnerArrayAdapter);

            mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String name = monthName.get(i);
                    Integer key = monthNumber.get(i);

                    // A null key does nothing at all, not even a reload.
                    if (key != null) {
                        if (key == 0) {
                            // A reset caused by choosing a period keeps the period's dates.
                            if (mSpinnerPeriod.getSelectedItemPosition() != 0) {
                                return;
                            }
                            filterToDate = "";
                            filterFromDate = "";
                        }
                        else {
                            // Choosing a month sets the period spinner back to its first entry
                            // without animation, so only the month decides the date range.
                            mSpinnerPeriod.setSelection(0, false);
                            Calendar beginOfMonth = Calendar.getInstance();

                            // Calendar months are zero-based, hence key - 1: key 3 becomes
                            // Calendar month 2, day 1, in the fiscal year from UserHelper.
                            // Integer.valueOf throws NumberFormatException if that year string is
                            // not numeric.
                            beginOfMonth.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key - 1, 1);
                            Calendar endOfMonth = Calendar.getInstance();
                            // getActualMaximum is read from beginOfMonth after it was set to the
                            // chosen month, so it gives that month's length: 30 for key 4, 28 or
                            // 29 for key 2 depending on the year. The time of day is left as now,
                            // but only the date part is formatted.
                            endOfMonth.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key - 1, beginOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                            filterFromDate = format.format(beginOfMonth.getTime());
                            filterToDate = format.format(endOfMonth.getTime());
                        }
                        // Reloads from page zero with the new dates; for key 0 this also clears
                        // the range when both spinners are on their first entry.
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //Recuperare la lista dei periodi
            final List<String> periodName = new ArrayList<>();
            final List<Integer> periodNumber = new ArrayList<>();

            for (Map<Integer, String> period : getPeriodsList()) {
                for (Map.Entry<Integer, String> dict : period.entrySet()) {
                    periodName.add(dict.getValue());
                    periodNumber.add(dict.getKey());
                }
            }

            List<String> listPeriod = new ArrayList<>(periodName);
            ArrayAdapter<String> spinnerPeriodArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, listPeriod);
            spinnerPeriodArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerPeriod.setAdapter(spinnerPeriodArrayAdapter);

            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String name = periodName.get(i);
                    Integer key = periodNumber.get(i);

                    if (key != null) {
                        if (key == 0) {
                            // A reset caused by choosing a month keeps the month's dates.
                            if (mSpinnerMonth.getSelectedItemPosition() != 0) {
                                return;
                            }
                            filterToDate = "";
                            filterFromDate = "";
                        }
                        else {
                            // Choosing a period sets the month spinner back to its first entry so
                            // only the period decides the range.
                            mSpinnerMonth.setSelection(0, false);
                            Date today = new Date();
                            Calendar days = Calendar.getInstance();
                            days.setTime(today);
                            // The key counts days back from today: key 7 gives filterFromDate
                            // seven days before today and filterToDate today, both as yyyy-MM-dd
                            // strings.
                            days.add(Calendar.DATE, -key);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            filterToDate = format.format(today);
                            filterFromDate = format.format(days.getTime());
                        }
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        // Drawer views are looked up on every device type, unlike the spinners.
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout) view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);

        TextView lblName = (TextView) view.findViewById(R.id.textViewHeader);
        // findViewById returns null when the inflated layout has no header label, so the title is
        // set only where one exists.
        if (lblName != null) {
            lblName.setText(getString(R.string.document_info));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the adapter made in onCreate after the base class has done its own view setup.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so earlier month or period choices are set back whenever the
        // fragment becomes visible again; guarded for the same reason as in onCreateView.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // imposta la scelta di tutti i mesi e di tutti i periodi
            mSpinnerMonth.setSelection(0, false);
            mSpinnerPeriod.setSelection(0, false);
        }
    }

    //***********************************************************************************************
    // endregion LIFE CYCLE
    //***********************************************************************************************

    //***********************************************************************************************
    // region PLATFORM CALLS
    //***********************************************************************************************

    @Override
    public void loadData(boolean isRefreshing)
    {
        // Shown on every call; both callbacks hide it again, on success and on error.
        showProgress();

        if (isRefreshing) {
            // -1 marks the totals as unknown, so the first response after a refresh always passes
            // the end-of-list check and is processed.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;

            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiDeliverynotesServices.class.getName());
        }

        // && binds tighter than ||, so each filter counts as set when it is non-null and
        // non-empty. If any one of the four is set, the dated request is used, and it is given
        // only the from and to dates.
        if (filterFromDate != null && !filterFromDate.isEmpty() || filterToDate != null && !filterToDate.isEmpty()
                || filterExpired != null && !filterExpired.isEmpty() || filterPaid != null && !filterPaid.isEmpty()) {

            ApiDeliverynotesServices.getInstance().getDeliverynoteInPage(filterFromDate, filterToDate, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if (response != null) {

                        // Once totals are known and every page has arrived, a further response is
                        // ignored apart from removing the footer; the request for that page is
                        // still sent before this check.
                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            int size = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // Ceiling division: Count 45 with PageSize 20 gives 45 % 20 = 5, so 2
                            // + 1 = 3 pages; Count 40 gives exactly 2. PageSize is expected to be
                            // non-zero, since the modulo by zero raises ArithmeticException.
                            totalPages = (totalItems % size == 0) ? totalItems / size : (totalItems / size) + 1;
                            // currentPage counts pages received and is also the index the next
                            // loadData call requests.
                            currentPage++;

                            List databaseObjects = MFDeliverynote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            // A null list adds nothing, but the counters above have already
                            // advanced for this page.
                            if (databaseObjects != null) {

                                Log.e(TAG, "Trovate " + databaseObjects.size() + " fatture");

                                mListView.addNewData(databaseObjects);
                            }

                            // After the last page the footer is removed. With Count 0, totalPages
                            // is 0 and currentPage becomes 1, so this test fails, but the next
                            // load falls into the end-of-list branch above.
                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            // Passed after every page, so the list always has the latest server
                            // Count.
                            mListView.setTotalItems(totalItems);

                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Paging counters are left untouched on error, so the next loadData call asks
                    // for the same page again.
                    hideProgress();
                }
            });
        }
        else {
            // No filter is set, so the request carries only the page index; the callback applies
            // the same paging rules as the dated one.
            ApiDeliverynotesServices.getInstance().getDeliverynoteInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if (response != null) {

                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            int size = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // Same ceiling division as the filtered branch: Count 45 with PageSize
                            // 20 gives 3 pages.
                            totalPages = (totalItems % size == 0) ? totalItems / size : (totalItems / size) + 1;
                            currentPage++;

                            List databaseObjects = MFDeliverynote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            if (databaseObjects != null) {

                                Log.e(TAG, "Trovate " + databaseObjects.size() + " fatture");

                                mListView.addNewData(databaseObjects);
                            }

                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            mListView.setTotalItems(totalItems);

                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // As in the filtered branch, only the progress indicator changes, so the same
                    // page is retried next time.
                    hideProgress();
                }
            });
        }
    }

    //***********************************************************************************************
    // endregion PLATFORM CALLS
    //***********************************************************************************************

    //***********************************************************************************************
    // region MENU BEHAVIOR METHODS
    //***********************************************************************************************

    @Override
    public int[] menuDrawables() {
        // Index i here lines up with menuStrings and menuKeys: copy, emit invoice, download PDF
        // and delete, in that order. Changing one array means changing all three.
        return new int[] {R.drawable.ddt, R.drawable.fattura_ingresso, R.drawable.action_stampa, R.drawable.action_elimina};
    }

    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel model) {
        HashMap<String, String> data = new HashMap<>();
        // The cast expects a delivery note; any other model type throws ClassCastException.
        MFDeliverynote deliverynote = (MFDeliverynote)model;
        // Only a non-null accounting date is added, formatted as a short date in the device
        // locale; otherwise the map is returned empty.
        if (deliverynote.getAccountingDate() != null)
            data.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(deliverynote.getAccountingDate()));
        return data;
    }

    @Override
    public int[] menuStrings() {
        // Same order as the icons in menuDrawables.
        return new int[] {R.string.copy_deliverynote, R.string.emit_invoice, R.string.download_pdf, R.string.delete};
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        // Same order as menuDrawables and menuStrings.
        return new MFMenuOperationType[] {MFMenuOperationType.MFMenuOperationTypeCopy,
                MFMenuOperationType.MFMenuOperationTypeInvoice,
                MFMenuOperationType.MFMenuOperationTypePrintPDF,
                MFMenuOperationType.MFMenuOperationTypeDelete};
    }

    @Override
    public void drawerIsClosed() {
        // Clears the highlighted row once the drawer closes.
        mAdapter.resetSelection();
    }

    //***********************************************************************************************
    // endregion MENU BEHAVIOR METHODS
    //***********************************************************************************************

    //***********************************************************************************************
    // region GETTERS AND SETTERS
    //***********************************************************************************************

    @Override
    public String getTitle() {
        return getString(R.string.deliverynote);
    }

    @Override
    public String getSearchEntities()
    {
        // A fixed entity name, returned the same whatever filters are set.
        return "deliverynote";
    }

    //***********************************************************************************************
    // endregion GETTERS AND SETTERS
    //***********************************************************************************************
}
