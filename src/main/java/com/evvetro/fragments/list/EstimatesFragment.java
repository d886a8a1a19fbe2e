/*
 * Shows a paged list of estimates with a right-hand action drawer. On tablets it also shows three
 * header spinners that filter by month, by a number of days back from today, and by confirmed
 * status. Each spinner listener writes the inherited fields filterFromDate, filterToDate and
 * filterConfirmed, then calls loadData(true), which clears the list and requests page zero again.
 * loadData picks the filtered or unfiltered service call by whether any filter string is
 * non-empty, and each accepted response appends one page and advances currentPage. The month and
 * period spinners exclude each other: picking a value in one moves the other back to its first
 * entry.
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
import com.evvetro.adapters.EstimatesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFEstimate;
import com.evvetro.services.ApiEstimatesServices;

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

public class EstimatesFragment extends MFBaseListFragment {
    private static final String TAG = EstimatesFragment.class.getName();

    private EstimatesAdapter mAdapter;
    /**
     * Raw JSON text of the most recently accepted page. It is replaced on each accepted page and
     * is not reset when the list is cleared.
     */
    String lastResponse = "";

    /**
     * Builds the fragment with an empty arguments bundle, so no parameters are passed in.
     */
    public static EstimatesFragment newInstance(){
        EstimatesFragment estimatesFragment = new EstimatesFragment();
        Bundle args = new Bundle();
        estimatesFragment.setArguments(args);
        return estimatesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();
        // The adapter starts empty and is created once per fragment instance; pages are later
        // appended through mListView.addNewData rather than by replacing the adapter.
        mAdapter = new EstimatesAdapter(getActivity(), new ArrayList<MFEstimate>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_estimates, container, false);
        // The filter spinners exist only in the tablet layout. On other devices this method leaves
        // the three spinner fields unassigned, which is why onStart checks the same resource flag
        // before touching them.
        if(getResources().getBoolean(R.bool.is_tablet)){
            LinearLayout linearLayoutHeader = (LinearLayout)view.findViewById(R.id.includeHeader);
            mSpinnerMonth = (Spinner)linearLayoutHeader.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner)linearLayoutHeader.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner)linearLayoutHeader.findViewById(R.id.spinnerStatus);
            {
                final List<String> months = new ArrayList<String>();
                final List<Integer> monthsTags = new ArrayList<Integer>();

                // Each map from getMonthsList is flattened into two parallel lists, labels and
                // tags, so spinner position i indexes both. A map with several entries contributes
                // them in that map's iteration order.
                for(Map<Integer, String> monthMap:getMonthsList())
                    for (Map.Entry<Integer, String> entry : monthMap.entrySet())
                    {
                        months.add(entry.getValue());
                        monthsTags.add(entry.getKey());
                    }

                ArrayList<String> items = new ArrayList<String>(months);
                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, items);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerMonth.setAdapter(spinnerArrayAdapter);
                mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String title = months.get(i);
                        Integer tag = monthsTags.get(i);

                        if(tag != null) {
                            // Tag 0 is the "no month" entry. It clears both date bounds, unless a
                            // period is selected, whose bounds it leaves in place.
                            if(tag == 0){
                                if(mSpinnerPeriod.getSelectedItemPosition() != 0) return;
                                filterToDate = "";
                                filterFromDate = "";
                            } else {
                                // Moving the period spinner back to its first entry keeps only one
                                // date filter active. When that entry carries tag 0, the period
                                // listener's guard sees this month spinner off position 0 and
                                // returns instead of clearing the bounds set here.
                                mSpinnerPeriod.setSelection(0,false);
                                Calendar firstDateOfMonth = Calendar.getInstance();
                                // The tag is a one-based month and Calendar months are zero-based,
                                // hence tag - 1. The year comes from the current fiscal year
                                // string, which must parse as an integer.
                                firstDateOfMonth.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), tag - 1, 1);
                                Calendar lastDateOfMonth = Calendar.getInstance();
                                // The day count is read from firstDateOfMonth because that
                                // calendar has already been moved to the target month; a calendar
                                // still on today would give the current month's length. For tag 2
                                // the bounds are the 1st and the 28th (29th in a leap year) of
                                // February of the fiscal year.
                                lastDateOfMonth.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), tag - 1, firstDateOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
                                // Only the date part is formatted, so the time of day left over
                                // from Calendar.getInstance() never reaches the filter.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                filterFromDate = sdf.format(firstDateOfMonth.getTime());
                                filterToDate = sdf.format(lastDateOfMonth.getTime());
                            }

                            loadData(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            {
                final List<String> periods = new ArrayList<String>();
                final List<Integer> periodsTags = new ArrayList<Integer>();

                // The period list is flattened the same way as the months; here a tag is a number
                // of days counted back from today.
                for(Map<Integer, String> monthMap:getPeriodsList())
                    for (Map.Entry<Integer, String> entry : monthMap.entrySet())
                    {
                        periods.add(entry.getValue());
                        periodsTags.add(entry.getKey());
                    }

                ArrayList<String> items = new ArrayList<String>(periods);
                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, items);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerPeriod.setAdapter(spinnerArrayAdapter);
                mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Integer tag = periodsTags.get(i);

                        if(tag != null) {
                            // Tag 0 is the "no period" entry. It clears both date bounds, unless a
                            // month is selected, whose bounds it leaves in place.
                            if(tag == 0){
                                if(mSpinnerMonth.getSelectedItemPosition() != 0) return;
                                filterToDate = "";
                                filterFromDate = "";
                            } else {
                                // Resetting the month spinner keeps the two date filters
                                // exclusive, mirroring what the month listener does to the period
                                // spinner.
                                mSpinnerMonth.setSelection(0,false);
                                Date today = new Date();
                                Calendar lastDate = Calendar.getInstance();
                                lastDate.setTime(today);
                                // The window ends today and starts tag days earlier: with tag 7
                                // the lower bound is today minus seven days. Both ends are sent as
                                // yyyy-MM-dd.
                                lastDate.add(Calendar.DATE, -tag);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                filterToDate = sdf.format(today);
                                filterFromDate = sdf.format(lastDate.getTime());
                            }
                            loadData(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            {
                final List<String> status = new ArrayList<String>();
                final List<String> statusTags = new ArrayList<String>();

                // Each status map holds a single entry (see getStatusList), so labels and tags
                // keep the list's order: any, confirmed, not confirmed.
                for(Map<String, String> statusMap:getStatusList()){
                    for (Map.Entry<String, String> entry : statusMap.entrySet())
                    {
                        status.add(entry.getValue());
                        statusTags.add(entry.getKey());
                    }
                }

                ArrayList<String> items = new ArrayList<String>(status);
                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, items);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStatus.setAdapter(spinnerArrayAdapter);
                mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String title = status.get(i);
                        String tag = statusTags.get(i);

                        if(tag != null) {
                            // Tags are compared ignoring case. The empty string removes the
                            // confirmation filter, while "true" and "false" are sent as the
                            // confirmed filter value. A tag matching none of the three leaves
                            // filterConfirmed as it was but still reloads.
                            if(tag.compareToIgnoreCase("StatusNone") == 0)
                                filterConfirmed = "";
                            else if(tag.compareToIgnoreCase("StatusConfirmed") == 0)
                                filterConfirmed = "true";
                            else if(tag.compareToIgnoreCase("StatusNotConfirmed") == 0)
                                filterConfirmed = "false";

                            loadData(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
        // The drawer, menu lists and container are assigned on every device type, unlike the
        // spinners.
        mDrawerLayout = (DrawerLayout)view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout)view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView)view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView)view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.linearLayoutContainer);

        TextView textViewHeader = (TextView)view.findViewById(R.id.textViewHeader);
        // The header text view may be absent from the layout; the null check lets such layouts
        // inflate without failing.
        if(textViewHeader != null) textViewHeader.setText(getString(R.string.document_info));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter made in onCreate is attached after the base class's onViewCreated has run,
        // so a recreated view gets the same adapter instance.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getResources().getBoolean(R.bool.is_tablet)) {
            // Each start returns the three spinners to their first entries without animation. Any
            // filter change that follows comes through the listeners above, not from this method.
            mSpinnerMonth.setSelection(0,false);
            mSpinnerPeriod.setSelection(0,false);
            mSpinnerStatus.setSelection(0,false);
        }
    }

    @Override
    public void loadData(boolean clear) {
        showProgress();

        if(clear){
            // The counters go back to their unknown state (-1), so the next response is treated as
            // a first page and recomputes the totals.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;
            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiEstimatesServices.class.getName());
        }

        // The filtered call is used when at least one filter string is non-null and non-empty.
        // With all three empty or null the plain paged call in the else branch runs, so clearing
        // every spinner returns to the unfiltered list.
        if((filterFromDate != null && !filterFromDate.isEmpty()) || (filterToDate != null && !filterToDate.isEmpty()) || (filterConfirmed != null && !filterConfirmed.isEmpty())) {
            ApiEstimatesServices.getInstance().getEstimatesInPage(filterFromDate, filterToDate, filterConfirmed, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();
                    if (response != null) {
                        // Once the totals are known and every page has been loaded, a late
                        // response is not appended; only the loading footer is removed.
                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            // Ceiling division of Count by PageSize. Count 45 with PageSize 20
                            // gives 2 full pages plus 1 partial, so 3; Count 40 gives exactly 2.
                            // ResultData must be present and PageSize non-zero for this step.
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : (totalItems / pageSize) + 1;
                            // currentPage counts the pages already appended, so the next
                            // loadData(false) asks for the page index that follows.
                            currentPage++;
                            List<MFEstimate> estimates = MFEstimate.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                            lastResponse = response.toString();
                            if (estimates != null) {
                                Log.e(TAG, "Trovate " + estimates.size() + " fatture");
                                mListView.addNewData(estimates);
                            }
                            // When the last page arrives the footer is removed, so the list stops
                            // offering more.
                            if (currentPage == totalPages) {
                                mListView.removeFooterView();
                            }
                            mListView.setTotalItems(totalItems);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Errors leave currentPage and the totals untouched, so a later
                    // loadData(false) requests the same page again.
                    hideProgress();
                }
            });
        } else {
            // Pages are handled the same way as in the filtered branch above, but this call takes
            // only the page index.
            ApiEstimatesServices.getInstance().getEstimatesInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideProgress();
                    if (response != null) {
                        if (totalItems != -1 && currentPage >= totalPages) {
                            mListView.removeFooterView();
                        } else {
                            int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                            totalItems = response.optJSONObject("ResultData").optInt("Count");
                            totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : (totalItems / pageSize) + 1;
                            currentPage++;
                            List<MFEstimate> estimates = MFEstimate.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                            lastResponse = response.toString();
                            if (estimates != null) {
                                Log.e(TAG, "Trovate " + estimates.size() + " fatture");
                                mListView.addNewData(estimates);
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
                    hideProgress();
                }
            });
        }
    }

    @Override
    public int[] menuDrawables()
    {
        // The action menu is defined by three arrays that line up by index, seven entries each
        // here. Position i of menuDrawables, menuStrings and menuKeys describes the same action,
        // so adding, removing or moving an action has to change all three in the same way.
        int[] mtDrawables = {
                R.drawable.fattura_ingresso,
                R.drawable.ricevuta,
                R.drawable.fattura_ingresso,
                R.drawable.ddt,
                R.drawable.action_crea_copia,
                R.drawable.action_stampa,
                R.drawable.action_elimina
        };

        return mtDrawables;
    }

    @Override
    public int[] menuStrings()
    {
        int[] mtLabels = {
                R.string.emit_invoice,
                R.string.emit_receipt,
                R.string.emit_proforma,
                R.string.emit_deliverynote,
                R.string.copy_estimate,
                R.string.download_pdf,
                R.string.delete
        };

        return mtLabels;
    }

    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel model) {
        HashMap<String, String> dictOut = new HashMap<String, String>();

        // The model is cast without a check, so only MFEstimate instances may be passed in.
        MFEstimate estimate = (MFEstimate)model;
        // The accounting date line appears only when a date is set and uses the device locale's
        // short date format, while the status line is always added. Because the result is a
        // HashMap, the order of the two entries is not fixed.
        if(estimate.getAccountingDate() != null)
            dictOut.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(estimate.getAccountingDate()));
        if(estimate.getConfirmed())
            dictOut.put(getString(R.string.lbl_status),getString(R.string.lbl_confirmed));
        else
            dictOut.put(getString(R.string.lbl_status),getString(R.string.lbl_not_confirmed));
        return dictOut;
    }

    @Override
    public MFMenuOperationType[] menuKeys()
    {
        MFMenuOperationType[] operationTypes = { MFMenuOperationType.MFMenuOperationTypeInvoice,
                MFMenuOperationType.MFMenuOperationTypeReceipt,
                MFMenuOperationType.MFMenuOperationTypeProforma,
                MFMenuOperationType.MFMenuOperationTypeDeliveryNote,
                MFMenuOperationType.MFMenuOperationTypeCopy,
                MFMenuOperationType.MFMenuOperationTypePrintPDF,
                MFMenuOperationType.MFMenuOperationTypeDelete};
        return operationTypes;
    }

    @Override
    public void drawerIsClosed() {
        // Closing the drawer clears the adapter's selected row.
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        return getString(R.string.estimates);
    }

    @Override
    public List<Map<String, String>> getStatusList(){
        // Each status is a single-entry map from tag to label. The tags must match the strings the
        // status spinner listener compares, and the first entry (any) is the one that removes the
        // confirmation filter.
        List<Map<String, String>> dicts = new ArrayList<Map<String, String>>();

        {
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("StatusNone", getResources().getString(R.string.lbl_any));
            dicts.add(dict);
        }

        {
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("StatusConfirmed", getResources().getString(R.string.lbl_confirmed));
            dicts.add(dict);
        }

        {
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("StatusNotConfirmed", getResources().getString(R.string.lbl_not_confirmed));
            dicts.add(dict);
        }
        return dicts;
    }

    @Override
    public String getSearchEntities() {
        return "estimate";
    }
}
