/*
 * Loads activity records page by page through ApiActivitiesServices, filtered by entity types, a
 * date range and paid or expired status, and appends each page to the inherited list view. On
 * tablets, three header spinners write those filter fields, and every new selection restarts the
 * load from page zero. Phones have no spinners and keep the defaults set in onCreate. The filter
 * strings and paging counters are inherited fields shared by the spinner listeners and loadData.
 * The three menu methods each choose an array by the selected model's entity type, and the chosen
 * arrays have equal length for every type.
 */
package com.evvetro.fragments.list;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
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
import com.evvetro.adapters.ActivitiesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFActivity;
import com.evvetro.services.ApiActivitiesServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WallFragment extends MFBaseListFragment {

    private static final String TAG = "com.evvetro.fragments.list.WallFragment";

    /**
     * Created empty in onCreate and attached to mListView in onViewCreated, so it exists before
     * any view does; drawerIsClosed clears its selection.
     */
    private ActivitiesAdapter mAdapter;

    /**
     * Set only in the tablet branch of onCreateView, where the three spinners are found inside it;
     * on phones it stays null.
     */
    private LinearLayout headerView;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments, so all of its state comes
     * from the lifecycle methods below.
     */
    public static WallFragment newInstance() {

        WallFragment fragment = new WallFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentView = this.getClass();

        // Comma-separated list of twelve entity names; it is the filter used when nothing narrower
        // is chosen, and choosing the "all" type restores it.
        defaultEntities = "invoice,receivedinvoice,deliverynote,proforma,creditnote,estimate,receivedcreditnote,receipt,file,product,contact,bankaccount";
        // Starts equal to the full list; it changes only through the type spinner, which then
        // holds either a single key or this default again.
        filterEntities = defaultEntities;
        // Dates and statuses start empty, the same state that period key 0 and StatusNone select
        // (phones have no spinners to set them).
        filterFromDate = "";
        filterToDate = "";
        filterPaid = "";
        filterExpired = "";

        // Backed by a new empty list because no data exists yet; pages arrive later through
        // mListView.addNewData in loadData.
        mAdapter = new ActivitiesAdapter(getActivity(), new ArrayList<MFActivity>());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wall, container, false);

        // These inherited fields are assigned here and not in the base class's view creation, so
        // each id must exist in fragment_wall or the field stays null.
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout) view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.linearLayoutContainer);
        mDivider = (LinearLayout)view.findViewById(R.id.divider);

        // Spinners and their listeners exist only when the is_tablet resource is true; onStart
        // repeats this check before touching them, because on phones they are never assigned.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            headerView  =(LinearLayout) view.findViewById(R.id.includeHeader);
            mSpinnerType = (Spinner) headerView.findViewById(R.id.spinnerType);
            mSpinnerPeriod = (Spinner) headerView.findViewById(R.id.spinnerPeriod);
            mSpinnerStatus = (Spinner) headerView.findViewById(R.id.spinnerStatus);

            // getTypesList yields a list of maps, and every entry of every map becomes one spinner
            // row; values and keys are filled in the same order, so index i of each list describes
            // the same row.
            final List<String> values = new ArrayList();
            final List<String> keys = new ArrayList();
            for (Map<String, String> map : getTypesList()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    values.add(entry.getValue());
                    keys.add(entry.getKey());
                }
            }
            ArrayList<String> list = new ArrayList<>(values);
            // The spinner shows only the display values; the matching key is looked up by position
            // when a row is selected.
            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.list_wall_header_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerType.setAdapter(adapter);
            mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is used as an index into both parallel lists; for example,
                    // selecting row 2 reads values.get(2) for display and keys.get(2) as the
                    // filter.
                    String value = values.get(position);
                    String key = keys.get(position);
                    if (!(key != null)) {
                        return;
                    }
                    // The "all" key, in any letter case, maps back to the full default list; any
                    // other key becomes a filter for that single entity type.
                    if (key.compareToIgnoreCase("all") == 0) {
                        filterEntities = defaultEntities;
                    } else {
                        filterEntities = key;
                    }
                    // Passing true resets paging, so the new filter is fetched from page zero
                    // rather than appended to the old results.
                    loadData(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Period keys are Integer day counts, held in their own parallel lists built the same
            // way as the type lists.
            final List<String> valuesPeriods = new ArrayList();
            final List<Integer> keysPeriods = new ArrayList();
            for (Map<Integer, String> map : getPeriodsList()) {
                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    valuesPeriods.add(entry.getValue());
                    keysPeriods.add(entry.getKey());
                }
            }
            ArrayList<String> periods = new ArrayList<>(valuesPeriods);
            ArrayAdapter<String> adapterPeriods = new ArrayAdapter(getActivity(), R.layout.list_wall_header_spinner_item, periods);
            adapterPeriods.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerPeriod.setAdapter(adapterPeriods);
            mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String value = valuesPeriods.get(position);
                    Integer key = keysPeriods.get(position);
                    if (!(key != null)) {
                        return;
                    }
                    // Key 0 clears both dates, which removes the date range from the request
                    // entirely.
                    if (key == 0) {
                        filterFromDate = "";
                        filterToDate = "";
                    } else {
                        Date now = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(now);
                        // The key is subtracted as days from today; key 7 gives a from-date seven
                        // days back and a to-date of today.
                        cal.add(Calendar.DAY_OF_MONTH, -key);

                        // Both ends of the range are formatted as yyyy-MM-dd strings, and each
                        // selection builds a fresh formatter.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        filterToDate = sdf.format(now);
                        filterFromDate = sdf.format(cal.getTime());
                    }
                    loadData(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Status rows use the same parallel-list scheme, and their keys are matched by name
            // below.
            final List<String> valuesStatus = new ArrayList();
            final List<String> keysStatus = new ArrayList();
            for (Map<String, String> map : getStatusList()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    valuesStatus.add(entry.getValue());
                    keysStatus.add(entry.getKey());
                }
            }
            ArrayList<String> status = new ArrayList<>(valuesStatus);
            ArrayAdapter<String> adapterStatus = new ArrayAdapter(getActivity(), R.layout.list_wall_header_spinner_item, status);
            adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerStatus.setAdapter(adapterStatus);
            mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String value = valuesStatus.get(position);
                    String key = keysStatus.get(position);
                    if (!(key != null)) {
                        return;
                    }
                    // Each status key sets exactly one of the two flags to "true" or "false" and
                    // clears the other, so paid and expired are never filtered at the same time.
                    if (key.compareToIgnoreCase("StatusNone") == 0) {
                        filterPaid = "";
                        filterExpired = "";
                    } else if (key.compareToIgnoreCase("StatusPaid") == 0) {
                        filterPaid = "true";
                        filterExpired = "";
                    } else if (key.compareToIgnoreCase("StatusNotPaid") == 0) {
                        filterPaid = "false";
                        filterExpired = "";
                    } else if (key.compareToIgnoreCase("StatusExpired") == 0) {
                        filterPaid = "";
                        filterExpired = "true";
                    } else if (key.compareToIgnoreCase("StatusNotExpired") == 0) {
                        filterPaid = "";
                        filterExpired = "false";
                    }
                    // A key that matches none of the five names leaves both flags as they were,
                    // but the list is still reloaded.
                    loadData(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // The header text view is optional in the layout, so it is set only when findViewById
        // finds it.
        mHeaderInfo = (TextView) view.findViewById(R.id.textViewHeader);
        if (mHeaderInfo != null) {
            mHeaderInfo.setText(getString(R.string.document_info));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // mListView is not assigned in this class, so it must already be set once
        // super.onViewCreated returns; the adapter kept from onCreate is attached here.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment starts, every spinner goes back to its first row; the false
        // argument turns off the selection animation.
        if (getResources().getBoolean(R.bool.is_tablet)) {

            mSpinnerType.setSelection(0, false);
            mSpinnerPeriod.setSelection(0, false);
            mSpinnerStatus.setSelection(0, false);
        }
    }

    /*
     Load data from server
     */
    @Override
    public void loadData(final boolean clear) {

        // Every request shows progress, and both callbacks hide it, so a failed or successful
        // response always clears the indicator.
        showProgress();

        if (clear) {
            // A value of -1 marks that no response has arrived yet for this query; onSuccess uses
            // that mark to accept the first page before any page count is known.
            currentPage = 0;
            totalItems = -1;
            totalPages = -1;
            mListView.clearData();
            // Pages still on their way belong to the previous query: dropped, not appended twice.
            EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiActivitiesServices.class.getName());
        }

        // Entity names are lowercased before sending, so a mixed-case key from the type spinner
        // still matches the all-lowercase defaults; currentPage is 0 right after a clear.
        ApiActivitiesServices.getInstance().getActivities(filterEntities.toLowerCase(), filterFromDate, filterToDate, filterPaid, filterExpired, currentPage, new VolleyJSONObjectResponseListener(){
            @Override
            public void onError(VolleyError error) {
                // On error only the progress is hidden; the paging counters stay as they were, so
                // a later call requests the same page again.
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideProgress();
                // A null response hides the progress and changes nothing else.
                if (response != null) {
                    // A page is accepted only for a fresh query (totalItems still -1) or while
                    // pages remain; otherwise the else branch just drops the footer, which also
                    // removes one left in place by an earlier response.
                    if ((totalItems == -1) || (currentPage < totalPages)) {
                        int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                        totalItems = response.optJSONObject("ResultData").optInt("Count");
                        // Ceiling division: 45 items with a PageSize of 20 gives 45 % 20 = 5,
                        // which is not 0, so 45 / 20 + 1 = 3 pages.
                        totalPages = ((totalItems % pageSize) == 0) ? (totalItems / pageSize) : ((totalItems / pageSize) + 1);

                        // Only non-null parsed lists are appended; even when nothing is appended,
                        // the page still counts as consumed below.
                        List<MFActivity> models = MFActivity.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                        if (models != null) {
                            mListView.addNewData(models);
                        }

                        // The page counter advances after the rows are added; in the 45-item
                        // example, the third response moves it to 3, equal to totalPages, and the
                        // footer is removed.
                        currentPage++;
                        if (currentPage == totalPages) {
                            mListView.removeFooterView();
                        }
                        // The count from the latest response is passed to the list each time, so a
                        // count that changes between pages is picked up.
                        mListView.setTotalItems(totalItems);
                    }
                    else {
                        //search is complete we can hide footerView
                        mListView.removeFooterView();
                    }
                }
            }
        });
    }

    /*
    Return menu drawables
    */
    @Override
    public int[] menuDrawables() {

        // With no row selected, the drawer gets an empty array.
        if (mSelectedModel == null)
            return new int[0];

        // The entity type is compared ignoring case; menuStrings and menuKeys test the same type
        // names in the same order and return arrays of the same length for each, so all three must
        // be edited together.
        if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {

            return new int[] {
                    R.drawable.action_crea_copia,
                    R.drawable.action_elimina
            };

        }  else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {

            return new int[] {
                    R.drawable.action_crea_copia,
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {

            return new int[] {
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {

            return new int[] {
                    R.drawable.fattura_ingresso,
                    R.drawable.ricevuta,
                    R.drawable.ddt,
                    R.drawable.action_crea_nota_di_credito,
                    R.drawable.action_invia_email,
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {

            return new int[] {
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {

            return new int[] {
                    R.drawable.action_crea_copia,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        }  else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {

            return new int[] {
                    R.drawable.fattura_ingresso,
                    R.drawable.action_crea_copia,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        }  else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {

            return new int[] {
                    R.drawable.fattura_ingresso,
                    R.drawable.ricevuta,
                    R.drawable.fattura_ingresso,
                    R.drawable.ddt,
                    R.drawable.action_crea_copia,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {

            return new int[] {
                    R.drawable.action_crea_copia,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {

            return new int[] {
                    R.drawable.action_crea_copia,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {

            return new int[] {
                    R.drawable.ddt,
                    R.drawable.fattura_ingresso,
                    R.drawable.action_stampa,
                    R.drawable.action_elimina
            };

        } else {

            // Any entity type not listed, including one such as a file, gets no menu entries,
            // matching the empty arrays from the other two methods.
            return new int[] {

            };

        }
    }

    /*
    Return menu strings
    */
    @Override
    public int [] menuStrings() {

        // Same null guard as menuDrawables, so the three arrays stay equal in length (zero) when
        // nothing is selected.
        if (mSelectedModel == null)
            return new int[0];

        // Each branch lists label resources in the same order as the icons for that type; for
        // example, ReceivedInvoice has two labels to match its two icons.
        if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {

            return new int[] {
                    R.string.copy_invoice,
                    R.string.delete
            };

        }  else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {

            return new int[] {
                    R.string.copy_invoice,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {

            return new int[] {
                    R.string.delete
            };

        }   else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {

            return new int[] {
                    R.string.emit_invoice,
                    R.string.emit_receipt,
                    R.string.emit_deliverynote,
                    R.string.emit_estimate,
                    R.string.send_message,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {

            return new int[] {

                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {

            return new int[] {
                    R.string.copy_invoice,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {

            return new int[] {
                    R.string.emit_invoice,
                    R.string.copy_proforma,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {

            // Estimate has the longest menu, with seven labels matching its seven icons and seven
            // operation keys.
            return new int[] {
                    R.string.emit_invoice,
                    R.string.emit_receipt,
                    R.string.emit_deliverynote,
                    R.string.emit_proforma,
                    R.string.copy_estimate,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {

            return new int[] {
                    R.string.copy_receipt,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {

            return new int[] {
                    R.string.copy_creditnote,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {

            return new int[] {
                    R.string.copy_deliverynote,
                    R.string.emit_invoice,
                    R.string.download_pdf,
                    R.string.delete
            };

        } else {

            // Unlisted types get no labels, the same as the empty icon and key arrays.
            return new int[0];

        }
    }

    /*
    Return menu keys
    */
    @Override
    public MFMenuOperationType [] menuKeys() {

        // Same null guard as the other two menu methods.
        if (mSelectedModel == null)
            return new MFMenuOperationType[0];

        // Operation keys follow the same order as the labels; for ReceivedInvoice, position 0 is
        // Copy and position 1 is Delete.
        if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        }  else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeInvoice,
                    MFMenuOperationType.MFMenuOperationTypeReceipt,
                    MFMenuOperationType.MFMenuOperationTypeDeliveryNote,
                    MFMenuOperationType.MFMenuOperationTypeEstimate,
                    MFMenuOperationType.MFMenuOperationTypeMessage,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeInvoice,
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeInvoice,
                    MFMenuOperationType.MFMenuOperationTypeReceipt,
                    MFMenuOperationType.MFMenuOperationTypeDeliveryNote,
                    MFMenuOperationType.MFMenuOperationTypeProforma,
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };

        } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {

            return new MFMenuOperationType[] {
                    MFMenuOperationType.MFMenuOperationTypeCopy,
                    MFMenuOperationType.MFMenuOperationTypeInvoice,
                    MFMenuOperationType.MFMenuOperationTypePrintPDF,
                    MFMenuOperationType.MFMenuOperationTypeDelete
            };


        } else {

            // Unlisted entity types produce no operations, so the drawer has nothing to offer for
            // them.
            return new MFMenuOperationType[0];

        }
    }

    @Override
    public void drawerIsClosed() {
        // When the drawer closes, the adapter's highlighted row is cleared.
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        // The title comes from a string resource, so getString needs the fragment to be attached
        // to a context when this is called.
        return getString(R.string.lbl_wall);
    }

}
