/*
 * Shows a paged list of credit notes fetched through ApiCreditnotesServices and narrowed by a date
 * range. On tablets, two header spinners choose either a calendar month of the current fiscal year
 * or a number of days back from today. Picking a non-zero entry in one spinner resets the other to
 * its first entry, sets filterFromDate and filterToDate, and reloads from page zero. loadData
 * sends the filtered request when any filter string is non-empty and the unfiltered one otherwise.
 * An accepted response updates the paging counters inherited from MFBaseListFragment, which the
 * next call reads to ask for the following page.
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
import com.evvetro.adapters.CreditnotesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFCreditnote;
import com.evvetro.services.ApiCreditnotesServices;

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

public class CreditnotesFragment extends MFBaseListFragment {

    private static final String TAG = CreditnotesFragment.class.getName();

    /**
     * Created once per fragment instance in onCreate and attached to mListView in onViewCreated,
     * so a recreated view reuses the same adapter; its row selection is cleared when the drawer
     * closes.
     */
    private CreditnotesAdapter mAdapter;

    /**
     * The arguments bundle is empty, so a new instance always starts unfiltered.
     */
    public static CreditnotesFragment newInstance() {
        CreditnotesFragment creditnotesFragment = new CreditnotesFragment();

        Bundle bundle = new Bundle();

        creditnotesFragment.setArguments(bundle);

        return creditnotesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();

        // Starts with an empty list; rows arrive only through mListView.addNewData in loadData.
        mAdapter = new CreditnotesAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_creditnotes, container, false);

        // The spinners exist only in the tablet layout, so on phones the spinner fields stay unset
        // and onStart checks the same flag before touching them.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            LinearLayout snippet = (LinearLayout)v.findViewById(R.id.includeHeader);

            mSpinnerMonth = (Spinner)snippet.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner)snippet.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner)snippet.findViewById(R.id.spinnerStatus);

            LinearLayout llStatus = (LinearLayout)snippet.findViewById(R.id.llStatus);
            llStatus.setVisibility(View.INVISIBLE); //Nascondiamo il layout relativo al filtro status pagata/non pagata

            // The month list is flattened into two lists that share indices, so a spinner position
            // maps straight to its key; key 0 is the entry that clears the month filter.
            final ArrayList<String> values = new ArrayList<String>();
            final ArrayList<Integer> keys = new ArrayList<Integer>();

            for(Map<Integer, String> m : getMonthsList()) {
                for(Map.Entry<Integer, String> e : m.entrySet()) {
                    values.add(e.getValue());
                    keys.add(e.getKey());
                }
            }

            // The adapter gets a copy, while the listener reads from values and keys, so the
            // adapter's list can change without shifting the key lookup.
            ArrayList<String> mValues = new ArrayList<String>(values);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, mValues);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerMonth.setAdapter(dataAdapter);
            mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    String selectedValue = values.get(position);
                    Integer selectedKey = keys.get(position);

                    // A null key at a position is ignored: no filter change and no reload.
                    if(selectedKey != null) {
                        if(selectedKey == 0) {
                            // A reset caused by choosing a period keeps the period range.
                            if(mSpinnerPeriod.getSelectedItemPosition() != 0) {
                                return;
                            }
                            filterFromDate = "";
                            filterToDate = "";
                        } else {
                            // Resetting the period spinner can fire its listener with key 0, and
                            // that listener returns early because this spinner now holds a
                            // non-zero position.
                            mSpinnerPeriod.setSelection(0, false);
                            Calendar fromCalendar = Calendar.getInstance();

                            // Calendar months are zero-based, so key 3 becomes month index 2 and
                            // the range starts on day 1 of the third month of the fiscal year; a
                            // fiscal year string that is not numeric makes Integer.valueOf throw
                            // NumberFormatException.
                            fromCalendar.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), selectedKey - 1, 1);
                            Calendar toCalendar = Calendar.getInstance();
                            // fromCalendar already points at the chosen month, so getActualMaximum
                            // gives that month's length, e.g. 30 for the fourth month or 29 for
                            // the second month of a leap year.
                            toCalendar.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), selectedKey - 1, fromCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            filterFromDate = sdf.format(fromCalendar.getTime());
                            filterToDate = sdf.format(toCalendar.getTime());
                        }

                        // Any change of month filter restarts paging rather than appending to the
                        // current list.
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            final ArrayList<String> valuesPeriods = new ArrayList<String>();
            final ArrayList<Integer> keysPeriods = new ArrayList<Integer>();

            for(Map<Integer, String> m : getPeriodsList()) {
                for(Map.Entry<Integer, String> e : m.entrySet()) {
                    valuesPeriods.add(e.getValue());
                    keysPeriods.add(e.getKey());
                }
            }

            ArrayList<String> mValuesPeriods = new ArrayList<String>(valuesPeriods);

            ArrayAdapter<String> dataAdapterPeriods = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, mValuesPeriods);
            dataAdapterPeriods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinnerPeriod.setAdapter(dataAdapterPeriods);
            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    String selectedValue = valuesPeriods.get(position);
                    Integer selectedKey = keysPeriods.get(position);

                    if(selectedKey != null) {
                        if(selectedKey == 0) {
                            // A reset caused by choosing a month keeps the month range.
                            if(mSpinnerMonth.getSelectedItemPosition() != 0) {
                                return;
                            }
                            filterFromDate = "";
                            filterToDate = "";
                        } else {
                            // Choosing a period clears the month, so only one of the two ranges is
                            // active at a time.
                            mSpinnerMonth.setSelection(0, false);
                            Date currentDate = new Date();
                            Calendar fromCalendar = Calendar.getInstance();
                            fromCalendar.setTime(currentDate);
                            // The key counts days back from now: if today is the 31st, key 30
                            // gives a range from the 1st to the 31st of the same month, both ends
                            // inclusive of the dates formatted below.
                            fromCalendar.add(Calendar.DATE, -selectedKey);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            filterToDate = sdf.format(currentDate);
                            filterFromDate = sdf.format(fromCalendar.getTime());
                        }
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }

        // These inherited drawer and container fields are bound for both phone and tablet layouts.
        mDrawerLayout = (DrawerLayout)v.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout)v.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView)v.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView)v.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout)v.findViewById(R.id.linearLayoutContainer);

        TextView textViewHeader = (TextView)v.findViewById(R.id.textViewHeader);

        // Some layouts have no header view, hence the null check.
        if(textViewHeader != null) {
            textViewHeader.setText(getString(R.string.document_info));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound after the superclass call, which runs first.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment starts, both spinners go back to their first, unfiltered entries.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            mSpinnerMonth.setSelection(0, false);
            mSpinnerPeriod.setSelection(0, false);
        }
    }

    @Override
    public void loadData(final boolean resetList) {
        // Every request path ends in hideProgress, on both success and error.
        showProgress();

        // The -1 values mean the totals are still unknown, which lets the first response through
        // the check in onSuccess.
        if(resetList) {
            currentPage = 0;
            totalPages = -1;
            totalItems = -1;

            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiCreditnotesServices.class.getName());
        }

        // filterExpired and filterPaid only decide which request is sent; only the two dates are
        // passed to the filtered call.
        if((filterFromDate != null && !filterFromDate.isEmpty()) || (filterToDate != null && !filterToDate.isEmpty()) || (filterExpired != null && !filterExpired.isEmpty()) || (filterPaid != null && !filterPaid.isEmpty())) {
            ApiCreditnotesServices.getInstance().getCreditnoteInPage(filterFromDate, filterToDate, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if(response != null) {
                        // A page is accepted only while the totals are unknown or pages remain; a
                        // late response after the last page just removes the loading footer.
                        if(totalItems == -1 || currentPage < totalPages) {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");

                            //Calcoliamo il totale della paginazione
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : totalItems / pageSize + 1;

                            // currentPage counts pages received and is sent as the next page
                            // index, so the first request asks for page 0.
                            currentPage++;

                            List<MFCreditnote> creditnotes = MFCreditnote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            if(creditnotes != null) {
                                Log.e(TAG, "Trovate " + creditnotes.size() + " fatture");

                                mListView.addNewData(creditnotes);
                            }

                            // With 3 pages, this is true after the third response, and the footer
                            // goes away.
                            if(currentPage == totalPages) {
                                mListView.removeFooterView();
                            }

                            mListView.setTotalItems(totalItems);
                        } else {
                            mListView.removeFooterView();
                        }
                    }
                }

                // The counters are left as they were, so the next loadData(false) asks for the
                // same page again.
                @Override
                public void onError(VolleyError error) {
                    hideProgress();
                }
            });
        } else {
            // Same paging logic as the filtered branch, without date parameters.
            ApiCreditnotesServices.getInstance().getCreditnoteInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();

                    if(response != null) {
                        if(totalItems == -1 || currentPage < totalPages) {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");

                            //Calcoliamo il totale della paginazione
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : totalItems / pageSize + 1;

                            currentPage++;

                            List<MFCreditnote> creditnotes = MFCreditnote.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));

                            if(creditnotes != null) {
                                Log.e(TAG, "Trovate " + creditnotes.size() + " fatture");

                                mListView.addNewData(creditnotes);
                            }

                            if(currentPage == totalPages) {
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

    /**
     * The three menu arrays are read in parallel by index: position 0 is print icon, download_pdf
     * label and PrintPDF key, position 1 is delete; they must keep the same order and length.
     */
    @Override
    public int[] menuDrawables() {
        return new int[] {
                R.drawable.action_stampa, R.drawable.action_elimina
        };
    }

    /**
     * The cast assumes every list item is an MFCreditnote; only the accounting date is shown, in
     * the device locale's short date form, and a credit note without one gives an empty map.
     */
    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel item) {
        HashMap<String, String> labels = new HashMap<>();

        MFCreditnote creditnote = (MFCreditnote)item;

        if(creditnote.getAccountingDate() != null) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            labels.put(getString(R.string.lbl_accounting_date), dateFormat.format(creditnote.getAccountingDate()));
        }

        return labels;
    }

    @Override
    public int[] menuStrings() {
        return new int[] {
                R.string.download_pdf, R.string.delete
        };
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[] {
                MFMenuOperationType.MFMenuOperationTypePrintPDF, MFMenuOperationType.MFMenuOperationTypeDelete
        };
    }

    /**
     * Closing the drawer clears the highlighted row in the adapter.
     */
    @Override
    public void drawerIsClosed() {
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        return getString(R.string.creditnotes);
    }

    @Override
    public String getSearchEntities() {
        // Fixed entity name handed to the base class, independent of the current filters.
        return "creditnote";
    }
}
