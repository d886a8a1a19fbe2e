/*
 * Shows a paged list of received credit notes, fetched through ApiReceivedCreditnotesServices and
 * appended into the inherited list view. The adapter is built empty in onCreate and attached in
 * onViewCreated. On tablets, a month spinner and a period spinner set the shared filterFromDate
 * and filterToDate fields and call loadData(true), which resets paging and cancels pending
 * requests before asking for page zero. Each successful response advances currentPage, records
 * totalItems and totalPages, and removes the list footer once the last page has arrived. The side
 * drawer offers a single delete operation and shows the note's issue date as an info label.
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
import com.evvetro.adapters.ReceivedCreditnotesAdapter;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFReceivedCreditnote;
import com.evvetro.services.ApiReceivedCreditnotesServices;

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

public class ReceivedCreditnotesFragment extends MFBaseListFragment {
    /**
     * Log tag, taken from the class name, used for the per-page count message.
     */
    private static final String TAG = ReceivedCreditnotesFragment.class.getName();
    /**
     * Created once in onCreate with an empty list, attached to mListView in onViewCreated, and its
     * selection is cleared when the drawer closes.
     */
    private ReceivedCreditnotesAdapter mAdapter;

    public static ReceivedCreditnotesFragment newInstance() {
        ReceivedCreditnotesFragment mFragment = new ReceivedCreditnotesFragment();
        // An empty Bundle is set so that getArguments() returns a bundle rather than null.
        mFragment.setArguments(new Bundle());
        return mFragment;
    }

    @Override
    public int[] menuDrawables() {
        // menuDrawables, menuStrings and menuKeys each hold one entry, the delete icon, label and
        // operation key, kept at the same position.
        return new int[]{
                R.drawable.action_elimina
        };

    }

    @Override
    public int[] menuStrings() {
        return new int[]{
                R.string.delete
        };
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[]{
                MFMenuOperationType.MFMenuOperationTypeDelete
        };
    }

    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel customObject) {
        HashMap<String, String> map = new HashMap<String, String>();

        // The cast expects an MFReceivedCreditnote; any other model type throws ClassCastException
        // here.
        MFReceivedCreditnote creditnote = (MFReceivedCreditnote) customObject;
        // Without an issue date the map stays empty; otherwise the date is formatted in the device
        // locale's short style.
        if (creditnote.getIssueDate() != null) {
            map.put(getString(R.string.lbl_issue_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(creditnote.getIssueDate()));
        }

        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();
        // Create array adapter
        mAdapter = new ReceivedCreditnotesAdapter(getActivity(), new ArrayList<MFReceivedCreditnote>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_received_creditnotes, container, false);

        // The filter spinners are set up only when the is_tablet resource is true, and onStart
        // checks the same flag before touching them.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Header filters: month and period spinners, status filter hidden
            LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.includeHeader);
            mSpinnerMonth = (Spinner) llHeader.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner) llHeader.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) llHeader.findViewById(R.id.spinnerStatus);

            LinearLayout llStatus = (LinearLayout) llHeader.findViewById(R.id.llStatus);
            // INVISIBLE hides the status filter but keeps its space in the header, unlike GONE.
            llStatus.setVisibility(View.INVISIBLE);

            List<String> monthLabels = new ArrayList<String>();
            final List<Integer> monthList = new ArrayList<Integer>();
            // Each map's entries are flattened into two parallel lists, so a spinner position
            // indexes both the label and its numeric key.
            for (Map<Integer, String> map : getMonthsList()) {
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    monthLabels.add(entry.getValue());
                    monthList.add(entry.getKey());
                }
            }
            // The adapter and the listener both use this copy, so position pos in the spinner
            // matches months_list and monthList.
            final List<String> months_list = new ArrayList<String>(monthLabels);
            ArrayAdapter<String> months_adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, months_list);
            months_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerMonth.setAdapter(months_adapter);

            mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        public void onItemSelected(AdapterView<?> parent, View view,
                                                                                   int pos, long id) {
                                                            String item = months_list.get(pos);
                                                            // The key is the month number, 1 to 12; key 0 means
                                                            // no month filter.
                                                            Integer currentMonth = monthList.get(pos);
                                                            // A key 0 coming from the reset done by the period spinner
                                                            // leaves the active period filter in place.
                                                            if (currentMonth != null && !(currentMonth == 0 && mSpinnerPeriod.getSelectedItemPosition() != 0)) {
                                                                // Reached for key 0 only when the period spinner is
                                                                // also on its first entry, so both dates are cleared
                                                                // and the next load is unfiltered.
                                                                if (currentMonth == 0) {
                                                                    filterFromDate = "";
                                                                    filterToDate = "";
                                                                } else {
                                                                    // Clears the period choice without animation. If its
                                                                    // listener then fires with key 0, it sees a non-zero
                                                                    // month position and leaves this month filter alone.
                                                                    mSpinnerPeriod.setSelection(0, false);
                                                                    Calendar startCalendar = Calendar.getInstance();
                                                                    // The fiscal year string is parsed as an int, and
                                                                    // the 1-based key becomes Calendar's 0-based month.
                                                                    // For example, key 2 gives day 1 of February of that
                                                                    // year.
                                                                    startCalendar.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), currentMonth - 1, 1);
                                                                    Calendar endCalendar = Calendar.getInstance();
                                                                    // The last day comes from the start calendar's month
                                                                    // length, so February ends on 28 or 29 depending on
                                                                    // the year and April ends on 30.
                                                                    endCalendar.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), currentMonth - 1, startCalendar.getActualMaximum(Calendar.DATE));

                                                                    // Both bounds are sent as plain yyyy-MM-dd strings.
                                                                    // The time of day held by the calendars is dropped.
                                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                                    filterFromDate = sdf.format(startCalendar.getTime());
                                                                    filterToDate = sdf.format(endCalendar.getTime());
                                                                }
                                                                // Passing true restarts paging from page zero and
                                                                // drops pending requests.
                                                                loadData(true);
                                                            }
                                                        }

                                                        public void onNothingSelected(AdapterView<?> parent) {
                                                        }
                                                    }
            );

            List<String> periodLabels = new ArrayList<String>();
            final List<Integer> periodList = new ArrayList<Integer>();
            // Built the same way as the month lists, with positions shared between period_list and
            // periodList.
            for (Map<Integer, String> map : getPeriodsList()) {
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    periodLabels.add(entry.getValue());
                    periodList.add(entry.getKey());
                }
            }
            final List<String> period_list = new ArrayList<String>(periodLabels);
            ArrayAdapter<String> period_adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, period_list);
            period_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerPeriod.setAdapter(period_adapter);

            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                         public void onItemSelected(AdapterView<?> parent, View view,
                                                                                    int pos, long id) {
                                                             String item = period_list.get(pos);
                                                             // Here the key is a number of days back from today,
                                                             // despite the variable's name. Key 0 means no period
                                                             // filter.
                                                             Integer currentMonth = periodList.get(pos);
                                                             // A key 0 coming from the reset done by the month spinner
                                                             // leaves the active month filter in place.
                                                             if (currentMonth != null && !(currentMonth == 0 && mSpinnerMonth.getSelectedItemPosition() != 0)) {
                                                                 if (currentMonth == 0) {
                                                                     filterFromDate = "";
                                                                     filterToDate = "";
                                                                 } else {
                                                                     // Clears the month choice so that only the period
                                                                     // filter applies; the month listener then ignores
                                                                     // the resulting key 0.
                                                                     mSpinnerMonth.setSelection(0, false);
                                                                     Date currentDate = new Date();
                                                                     Calendar endCalendar = Calendar.getInstance();
                                                                     endCalendar.setTime(currentDate);
                                                                     // The from date is today minus the key in days. For
                                                                     // example, key 30 filters the last 30 days, with
                                                                     // today as the to date.
                                                                     endCalendar.add(Calendar.DATE, -currentMonth);

                                                                     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                                     filterToDate = sdf.format(currentDate);
                                                                     filterFromDate = sdf.format(endCalendar.getTime());
                                                                 }
                                                                 loadData(true);
                                                             }
                                                         }

                                                         public void onNothingSelected(AdapterView<?> parent) {
                                                         }
                                                     }
            );
        }

        // These drawer and container views are looked up on every device type, outside the
        // tablet-only block.
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout) rootView.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) rootView.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) rootView.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutContainer);

        TextView textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        // The null check allows layouts that have no header text view.
        if (textViewHeader != null) {
            textViewHeader.setText(getString(R.string.document_info));
        }

        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.creditnotes);
    }

    @Override
    public String getSearchEntities() {
        // Entity name handed to the inherited search machinery for this list.
        return "ReceivedCreditNote";
    }

    @Override
    public void drawerIsClosed() {
        // Closing the drawer clears the adapter's highlighted row.
        mAdapter.resetSelection();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Puts both spinners back on their first entry on each start. filterFromDate and
        // filterToDate are not reset here.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mSpinnerMonth.setSelection(0, false);

            mSpinnerPeriod.setSelection(0, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup adapter
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void loadData(boolean refreshContent) {
        // The progress indicator is hidden in both the success and the error callbacks of either
        // request.
        showProgress();

        if (refreshContent) {
            // -1 marks the totals as unknown, so the first response after a refresh is always
            // processed.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;
            // Clears rows already shown so that page zero of the new query starts an empty list.
            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiReceivedCreditnotesServices.class.getName());
        }

        // A non-empty value in any of the four filter fields picks the filtered call. Only the two
        // dates are passed to it; filterExpired and filterPaid just select this branch.
        if ((filterFromDate != null && !filterFromDate.isEmpty()) || (filterToDate != null && !filterToDate.isEmpty()) || (filterExpired != null && !filterExpired.isEmpty()) || (filterPaid != null && !filterPaid.isEmpty())) {
            ApiReceivedCreditnotesServices.getInstance().getReceivedCreditnoteInPage(filterFromDate, filterToDate, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    hideProgress();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();
                    if (response != null) {
                        // Once the totals are known and every page has been received, the response
                        // adds no rows and only removes the footer.
                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            // PageSize and Count are read from the ResultData object on every
                            // page, so the totals follow the latest response.
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");

                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // Rounds up. For example, Count 45 with PageSize 20 gives 45 % 20 = 5,
                            // so 2 + 1 = 3 pages; Count 40 gives exactly 2.
                            totalPages = (totalItems % pageSize) == 0 ? (totalItems / pageSize) : ((totalItems / pageSize) + 1);
                            // currentPage counts the pages received, so the next loadData(false)
                            // asks for the following page index.
                            currentPage = currentPage + 1;

                            // Rows from ResultSet are appended to those already shown, not put in
                            // their place.
                            List<MFReceivedCreditnote> listEntries = MFReceivedCreditnote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                            if (listEntries != null) {
                                Log.e(TAG, "Trovate " + listEntries.size() + " fatture");
                                mListView.addNewData(listEntries);
                            }

                            // After the last page, for example the third of 3, the footer is
                            // removed so no further page is requested from it.
                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            // Passes the server's overall Count, not the number of rows shown so
                            // far.
                            mListView.setTotalItems(totalItems);
                        }
                    }
                }
            });
        } else {
            // The unfiltered call sends only the page index. Its callbacks apply the same paging
            // rules as the filtered branch.
            ApiReceivedCreditnotesServices.getInstance().getReceivedCreditnoteInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    hideProgress();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();
                    if (response != null) {
                        // Same end-of-list check as in the filtered branch: nothing is appended
                        // once every page is in.
                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");

                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // Same rounded-up page count, for example 45 items at 20 per page
                            // gives 3 pages.
                            totalPages = (totalItems % pageSize) == 0 ? (totalItems / pageSize) : ((totalItems / pageSize) + 1);
                            currentPage = currentPage + 1;

                            List<MFReceivedCreditnote> listEntries = MFReceivedCreditnote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                            if (listEntries != null) {
                                Log.e(TAG, "Trovate " + listEntries.size() + " fatture");
                                mListView.addNewData(listEntries);
                            }

                            // The footer is removed as soon as the final unfiltered page has been
                            // appended.
                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            mListView.setTotalItems(totalItems);
                        }
                    }
                }
            });
        }
    }
}
