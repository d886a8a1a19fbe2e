/*
 * Shows proformas in a paged list with a side drawer of actions, and on tablets adds three filter
 * spinners (month of the fiscal year, last N days, payment or expiry status). Each spinner handler
 * writes the inherited filter strings and calls loadData(true), which clears the list and asks for
 * page zero. loadData calls the unfiltered service only when all four filter strings are null or
 * empty, and otherwise the filtered one. Each response sets currentPage, totalItems and
 * totalPages, appends the parsed rows, and removes the list footer once the last page is in. The
 * remaining overrides give the drawer its icons, labels, operation keys and per-item info rows,
 * matched by array index.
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
import com.evvetro.adapters.ProformasAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFProforma;
import com.evvetro.services.ApiProformaServices;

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
 * @class ProformasFragment
 * @brief Classe che gestisce le proforma
 */
public class ProformasFragment extends MFBaseListFragment {
    /**
     * Tag per il log
     */
    private static final String TAG = "com.evvetro.fragments.list.ProformasFragment";

    /**
     * Adapter della lista
     */
    private ProformasAdapter mAdapter;

    /**
     * Crea una nuova istanza del fragment
     *
     * @return il fragment creato
     */
    public static ProformasFragment newInstance() {
        // Arguments are an empty Bundle, so the fragment needs no input and reads its filters only
        // from inherited fields.
        ProformasFragment proformasFragment = new ProformasFragment();
        Bundle bundle = new Bundle();

        proformasFragment.setArguments(bundle);

        return proformasFragment;
    }

    /**
     * onCreate runs once per fragment instance while the view may be rebuilt, so the adapter is
     * created here with an empty list and attached again in onViewCreated each time a view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //!< Setto la classe della view, mi serve per le notifiche
        mCurrentView = getClass();
        //!< Setto l'adapter
        mAdapter = new ProformasAdapter(getActivity(), new ArrayList<>());
    }

    /**
     * The spinner fields are assigned only when the is_tablet resource is true; onStart reads them
     * under the same check, so on phones they are never touched by this class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proformas, container, false);

        //!< Setup dei controlli per i tablet
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // header della lista
            LinearLayout header = (LinearLayout) view.findViewById(R.id.includeHeader);

            // recupero le spinner dei filtri
            mSpinnerMonth = (Spinner) header.findViewById(R.id.spinnerMonth);
            mSpinnerPeriod = (Spinner) header.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) header.findViewById(R.id.spinnerStatus);

            //!< Setto i dati che vanno nella spinner
            final List<String> monthStringList = new ArrayList<>();
            // Two parallel lists: the label at index i and its month key at index i, so a spinner
            // position picks both; a key of 0 is handled as "no month filter".
            final List<Integer> monthKeysList = new ArrayList<>();

            // Each map's entries are added in that map's iteration order, so the spinner order
            // follows the list order and, inside a map, the map's own order.
            for (Map<Integer, String> periodMap : getMonthsList()) {

                for (Map.Entry<Integer, String> entry : periodMap.entrySet()) {
                    monthStringList.add(entry.getValue());
                    monthKeysList.add(entry.getKey());
                }
            }
            // The adapter gets its own copy of the labels, while the handler keeps reading the
            // original key and label lists by position.
            List<String> monthList = new ArrayList<>(monthStringList);

            //!< Imposto il formato di visualizzazione
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.list_wall_header_spinner_item, monthList);

            // layout della dropdown
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // assegno la datasource
            mSpinnerMonth.setAdapter(dataAdapter);

            // assegno la callback di cambio selezione
            mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Month filter: key 0 clears the date range, any other key sets the range to the
                // whole of that month in the current fiscal year, and then the list is reloaded
                // from page zero.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String monthName = monthStringList.get(position);
                    Integer monthIndex = monthKeysList.get(position);

                    //!< Controllo il tipo di filtro
                    if (monthIndex != null) {
                        // If the period spinner is past its first entry, the period filter owns
                        // the dates, so this returns without clearing them and without reloading.
                        if (monthIndex == 0) {
                            //!< Il filtro attivo è quello dei periodi
                            if (mSpinnerPeriod.getSelectedItemPosition() > 0) {
                                return;
                            }
                            //!< Resetto
                            filterToDate = "";
                            filterFromDate = "";
                        } else {
                            //!< Resetto il filtro dei periodi
                            mSpinnerPeriod.setSelection(0);

                            //calcola primo e ultimo giorno del mese
                            Calendar cal = Calendar.getInstance();
                            // The key is a 1-based month and Calendar months are 0-based, so key 3
                            // becomes index 2, that is March, day 1. Integer.valueOf throws
                            // NumberFormatException if the fiscal year string is not a number.
                            cal.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), monthIndex - 1, 1);
                            Calendar cal2 = Calendar.getInstance();
                            // The last day comes from cal's actual maximum for that month, e.g. 30
                            // for April, and 28 or 29 for February depending on the fiscal year.
                            // Both calendars keep the current time of day, which the date-only
                            // format drops.
                            cal2.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), monthIndex - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                            // Only year, month and day are written, e.g. "yyyy-MM-dd" gives day 1
                            // of March as …-03-01, so both bounds are whole days.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                            //!< Setto le date
                            filterFromDate = dateFormat.format(cal.getTime());
                            filterToDate = dateFormat.format(cal2.getTime());
                        }
                        //!< Carico i dati
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nulla
                }
            });

            //!< Setto i dati che vanno nella spinner
            final List<String> daysStringList = new ArrayList<>();
            final List<Integer> daysKeysList = new ArrayList<>();

            for (Map<Integer, String> periodMap : getPeriodsList()) {

                for (Map.Entry<Integer, String> entry : periodMap.entrySet()) {
                    daysStringList.add(entry.getValue());
                    daysKeysList.add(entry.getKey());
                }
            }

            List<String> daysList = new ArrayList<>(daysStringList);

            //!< Imposto il formato di visualizzazione
            ArrayAdapter<String> dataAdapterDays = new ArrayAdapter<>(getActivity(),
                    R.layout.list_wall_header_spinner_item, daysList);

            // layout della dropdown
            dataAdapterDays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // assegno la datasource
            mSpinnerPeriod.setAdapter(dataAdapterDays);

            // assegno la callback di cambio selezione
            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String periodName = daysStringList.get(position);
                    // Same index pairing as the month spinner; here the key is a number of days
                    // back from today, and 0 means no period filter.
                    Integer periodDays = daysKeysList.get(position);

                    //!< Controllo il tipo di filtro
                    if (periodDays != null) {

                        // Mirror of the month handler: if a month is selected, the month range
                        // stays in effect and no reload happens. If the month spinner's first key
                        // is 0, then setSelection(0) there reaches that handler, which sees this
                        // spinner past position 0 and returns, so the dates written here are not
                        // cleared.
                        if (periodDays == 0) {
                            //!< Il filtro attivo è quello dei mesi
                            if (mSpinnerMonth.getSelectedItemPosition() > 0) {
                                return;
                            }
                            //!< Resetto
                            filterToDate = "";
                            filterFromDate = "";

                        } else {
                            //!< Resetto il filtro dei mesi
                            mSpinnerMonth.setSelection(0);

                            //calcola x giorni precedenti oggi

                            Date today = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(today);
                            // Subtracting the key moves the start back, e.g. key 30 gives from =
                            // today minus 30 days and to = today, both formatted as yyyy-MM-dd.
                            cal.add(Calendar.DATE, -periodDays);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                            //!< Setto le date
                            filterToDate = dateFormat.format(today);
                            filterFromDate = dateFormat.format(cal.getTime());
                        }

                        //!< Carico i dati
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nulla
                }
            });

            //!< Setto i dati che vanno nella spinner
            final List<String> allStatusStringList = new ArrayList<>();
            // Status keys are strings matched without regard to case; the labels only feed the
            // spinner.
            final List<String> allStatusKeysList = new ArrayList<>();

            for (Map<String, String> status : getStatusList()) {

                for (Map.Entry<String, String> entry : status.entrySet()) {
                    allStatusStringList.add(entry.getValue());
                    allStatusKeysList.add(entry.getKey());
                }
            }
            List<String> mAllStatusList = new ArrayList<>(allStatusStringList);

            //!< Imposto il formato di visualizzazione
            ArrayAdapter<String> allStatusAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.list_wall_header_spinner_item, mAllStatusList);

            // layout della dropdown
            allStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // assegno la datasource
            mSpinnerStatus.setAdapter(allStatusAdapter);

            // assegno la callback di cambio selezione
            mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String statusName = allStatusStringList.get(position);
                    String statusKey = allStatusKeysList.get(position);

                    //!< Controllo il tipo di filtro
                    if (statusKey != null) {

                        //Imposto i filtri di stato
                        if (statusKey.compareToIgnoreCase("StatusNone") == 0) {
                            //!< Resetto
                            filterExpired = "";
                            filterPaid = "";

                        } else if (statusKey.compareToIgnoreCase("StatusPaid") == 0) {
                            filterExpired = "";
                            filterPaid = "true";

                        } else if (statusKey.compareToIgnoreCase("StatusNotPaid") == 0) {
                            filterExpired = "";
                            filterPaid = "false";

                        } else if (statusKey.compareToIgnoreCase("StatusExpired") == 0) {
                            filterExpired = "true";
                            filterPaid = "";

                        } else if (statusKey.compareToIgnoreCase("StatusNotExpired") == 0) {
                            filterExpired = "false";
                            filterPaid = "";
                        }

                        //!< Carico i dati
                        loadData(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nulla
                }
            });
        }

        /*
            Setup caratteristiche drawer
         */
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The drawer views are looked up on every device type, unlike the spinners.
        mMenuView = (RelativeLayout) view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);

        TextView textViewHeader = (TextView) view.findViewById(R.id.textViewHeader);
        // The null check lets the same code serve a layout that has no textViewHeader.
        if (textViewHeader != null) {
            textViewHeader.setText(getString(R.string.document_info));
        }

        return view;
    }

    /**
     * Entity name that the search feature uses for this list.
     */
    @Override
    public String getSearchEntities() {
        return "proforma";
    }

    /**
     * mListView is not assigned here and is used right after the super call, so it must be
     * non-null by the time super.onViewCreated returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //!< Assegnazione dell'adapter
        mListView.setAdapter(mAdapter);
    }

    /**
     * Each start puts all three spinners back on their first entry, so filters do not carry over
     * visually between starts. Any listener that fires because its selection changed then resets
     * its filter and reloads.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getResources().getBoolean(R.bool.is_tablet)) {

            //!< Resetto le spinner dei filtri
            mSpinnerMonth.setSelection(0);
            mSpinnerPeriod.setSelection(0);
            mSpinnerStatus.setSelection(0);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.proformas);
    }

    /**
     * isSystemCall true starts a fresh query from page zero with an empty list; false asks for
     * page currentPage and appends it to the rows already shown.
     */
    @Override
    public void loadData(boolean isSystemCall) {
        //!< Avvio il ProgressDialog
        showProgress();

        //!< Carico i dati nella UI
        if (isSystemCall) {
            //!< Reset dei totali per richiedere quanto la prima chiamata
            currentPage = 0;
            // -1 marks the totals as unknown, so the guard in the response handler cannot treat
            // the first page of a new query as already past the end.
            totalItems = -1;
            totalPages = -1;

            //!< Svuoto l'adapter
            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiProformaServices.class.getName());
        }

        //!< Chiamata al singleton
        if ((filterFromDate == null || filterFromDate.isEmpty()) &&
                (filterToDate == null || filterToDate.isEmpty()) &&
                (filterExpired == null || filterExpired.isEmpty()) &&
                (filterPaid == null || filterPaid.isEmpty())) {

            // Chosen only when every filter string is null or empty; a single non-empty filter
            // switches to the filtered call, which also sends the empty ones.
            ApiProformaServices.getInstance().getProformaInPage(currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    //!< Eseguo il close del ProgressDialog
                    hideProgress();

                    //!< Controllo per sicurezza
                    if (data != null) {
                        //!< Se tutte le pagine sono già state caricate rimuovo il footer e ritorno
                        if (totalItems != -1 && currentPage >= totalPages) {
                            //!< Rimuovo il footer
                            mListView.removeFooterView();
                            return;
                        }

                        //!< Recupero i dati per la paginazione
                        int pageSize = data.optJSONObject("ResultData").optInt("PageSize");
                        totalItems = data.optJSONObject("ResultData").optInt("Count");
                        totalPages = totalItems % pageSize == 0 ? totalItems / pageSize : (totalItems / pageSize) + 1;
                        // currentPage counts pages received and doubles as the 0-based index of
                        // the next page to request: after the first response it is 1. When it
                        // equals totalPages, e.g. 3 of 3, the footer is removed.
                        currentPage++;

                        //!< Ciclo i risultati
                        List<MFProforma> models = MFProforma.createListFromJsonArray(data.optJSONObject("ResultData").optJSONArray("ResultSet"));
                        // Rows are appended only when parsing returns a list; the counters above
                        // are updated either way.
                        if (models != null) {
                            // Logged at error level so the count shows under the default log
                            // filters.
                            Log.e(TAG, "Trovate " + models.size() + " fatture");
                            mListView.addNewData(models);
                        }

                        //!< Controllo se ho raggiunto la fine delle pagine
                        if (currentPage == totalPages) {
                            //!< Rimuovo il footer
                            mListView.removeFooterView();
                        }

                        //!< Setto i totali di items della lista
                        mListView.setTotalItems(totalItems);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    //!< Eseguo il close del ProgressDialog
                    hideProgress();
                }
            });

        } else {
            // Same page handling as the unfiltered branch; only the request differs, carrying from
            // date, to date, paid and expired in that order plus the page index.
            ApiProformaServices.getInstance().getProformaInPage(filterFromDate, filterToDate, filterPaid, filterExpired, currentPage, new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    //!< Eseguo il close del ProgressDialog
                    hideProgress();

                    //!< Controllo per sicurezza
                    if (data != null) {
                        //!< Se tutte le pagine sono già state caricate rimuovo il footer e ritorno
                        if (totalItems != -1 && currentPage >= totalPages) {
                            //!< Rimuovo il footer
                            mListView.removeFooterView();
                            return;
                        }

                        //!< Recupero i dati per la paginazione
                        int pageSize = data.optJSONObject("ResultData").optInt("PageSize");
                        // Same calculation as above: totals come from ResultData's Count and
                        // PageSize and are rounded up to whole pages.
                        totalItems = data.optJSONObject("ResultData").optInt("Count");
                        totalPages = totalItems % pageSize == 0 ? totalItems / pageSize : (totalItems / pageSize) + 1;
                        currentPage++;

                        //!< Ciclo i risultati
                        List<MFProforma> models = MFProforma.createListFromJsonArray(data.optJSONObject("ResultData").optJSONArray("ResultSet"));
                        if (models != null) {
                            Log.e(TAG, "Trovate " + models.size() + " fatture");
                            mListView.addNewData(models);
                        }

                        //!< Controllo se ho raggiunto la fine delle pagine
                        if (currentPage == totalPages) {
                            //!< Rimuovo il footer
                            mListView.removeFooterView();
                        }

                        //!< Setto i totali di items della lista
                        mListView.setTotalItems(totalItems);
                    }
                }

                // Only the progress indicator is cleared; currentPage is unchanged, so the next
                // loadData(false) asks for the same page again.
                @Override
                public void onError(VolleyError error) {
                    //!< Eseguo il close del ProgressDialog
                    hideProgress();
                }
            });
        }
    }

    /**
     * The four icons line up by index with menuStrings and menuKeys, so all three arrays must keep
     * the same length and order.
     */
    @Override
    public int[] menuDrawables() {
        return new int[]{R.drawable.fattura_ingresso, R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
    }

    /**
     * Builds the drawer's info rows, keyed by the localized label text, for one selected proforma;
     * a row whose data is missing is left out.
     */
    @Override
    public HashMap<String, String> menuInfoLabels(MFBaseModel model) {
        HashMap<String, String> infoLabels = new HashMap<>();

        MFProforma element = (MFProforma)model;

        //!< Data competenza
        if (element.getAccountingDate() != null) {
            // Accounting date uses the SHORT date style of the device's default locale.
            infoLabels.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(element.getAccountingDate()));
        }

        //!< Stato
        if (element.getPaymentsData() != null) {
            // Paid wins first. Otherwise a due date that is not after now, meaning at or before
            // this instant, gives "expired", and a future or missing due date gives "not paid".
            if (element.getPaymentsData().getPaid()) {
                infoLabels.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
            }
            else if (element.getPaymentsData().getDueDate() != null && !element.getPaymentsData().getDueDate().after(new Date())) {
                if (element.getPaymentsData().getDueDate() != null) {
                    infoLabels.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
                }
            }
            else {
                infoLabels.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));
            }
        }

        return infoLabels;
    }

    /**
     * Labels in the same index order as the icons and keys: emit invoice, copy, PDF, delete.
     */
    @Override
    public int[] menuStrings() {
        return new int[] {R.string.emit_invoice, R.string.copy_proforma, R.string.download_pdf, R.string.delete};
    }

    /**
     * Operation keys the base class can dispatch on, index-aligned with menuDrawables and
     * menuStrings.
     */
    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[] {MFMenuOperationType.MFMenuOperationTypeInvoice, MFMenuOperationType.MFMenuOperationTypeCopy, MFMenuOperationType.MFMenuOperationTypePrintPDF, MFMenuOperationType.MFMenuOperationTypeDelete};
    }

    /**
     * Closing the drawer clears the adapter's selection, so no row stays selected once the drawer
     * is closed.
     */
    @Override
    public void drawerIsClosed() {
        mAdapter.resetSelection();
    }
}
