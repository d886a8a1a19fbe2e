/*
 * Shows a paged list of receipts and reloads it from the first page whenever a filter changes. On
 * tablets, three header spinners for month, recent period and payment status write the filter
 * fields, then call loadData(true). loadData picks the filtered or unfiltered service call
 * depending on whether any filter field is non-empty. Both response callbacks share the paging
 * counters currentPage, totalItems and totalPages and append each page to mListView. The menu
 * methods return parallel arrays of icons, labels and operation keys for the drawer.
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
import com.evvetro.adapters.ReceiptsAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFReceipt;
import com.evvetro.services.ApiReceiptsServices;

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

public class ReceiptsFragment extends MFBaseListFragment {
	private static final String TAG = ReceiptsFragment.class.getName();
	private ReceiptsAdapter mAdapter;
	
	// factory method (with empty fragment arguments)
	public static ReceiptsFragment newInstance() {
		// The arguments bundle is empty, so the fragment needs no input to build its list.
		ReceiptsFragment fragment = new ReceiptsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCurrentView = this.getClass();
		
		// The adapter starts with an empty list and is created once per fragment instance, not per
		// view; onViewCreated attaches it to the list.
		mAdapter = new ReceiptsAdapter(getActivity(), new ArrayList<MFReceipt>());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_receipts, container, false);
		// The spinners are looked up and wired only when the is_tablet resource is true, and
		// onStart checks the same flag before touching them.
		if (getResources().getBoolean(R.bool.is_tablet) == true) {
			final LinearLayout includedHeader = (LinearLayout) v.findViewById(R.id.includeHeader);
			
			mSpinnerMonth = (Spinner) includedHeader.findViewById(R.id.spinnerMonth);
			mSpinnerPeriod = (Spinner) includedHeader.findViewById(R.id.spinnerPeriod);
			mSpinnerStatus = (Spinner) includedHeader.findViewById(R.id.spinnerStatus);
			
			// Spinner Month
			final List<String> valuesMonth = new ArrayList<String>();
			final List<Integer> keysMonth = new ArrayList<Integer>();
			// Each map from getMonthsList is flattened into two parallel lists, so a spinner
			// position indexes both the shown label and its month key. Key 0 stands for no month
			// filter.
			for (Map<Integer,String> monthEntry : getMonthsList()) {
				for (Map.Entry<Integer, String> es : monthEntry.entrySet()) {
					valuesMonth.add(es.getValue());
					keysMonth.add(es.getKey());
				}
			}
			ArrayList<String> monthSpinnerArray = new ArrayList<String>(valuesMonth);
	        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, monthSpinnerArray);
	        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        mSpinnerMonth.setAdapter(monthAdapter);
	        mSpinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String value = valuesMonth.get(position);
					Integer key = keysMonth.get(position);
					// Month and period both set the date range, so they exclude each other.
					// Choosing one resets the other to position 0. When that reset reaches the
					// other listener with key 0, the position check returns early, so the range
					// just set is not cleared.
					if (key != null) {
						if (key == 0) {
							// the period spinner holds the current date filter
							if (mSpinnerPeriod.getSelectedItemPosition() != 0) {
								return;
							}
							// no filter
							filterFromDate = "";
							filterToDate = "";
						} else {
							mSpinnerPeriod.setSelection(0, false);
							Calendar fromDate = Calendar.getInstance();
							// Month keys run from 1, while Calendar months run from 0, hence key -
							// 1. The year comes from the fiscal year string. For key 2 in a leap
							// year, the range is Y-02-01 to Y-02-29, because the last day is taken
							// from fromDate's actual maximum for that month.
							fromDate.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key - 1, 1);
							Calendar toDate = Calendar.getInstance();
							toDate.set(Integer.valueOf(UserHelper.getInstance().currentFiscalYear()), key - 1, fromDate.getActualMaximum(Calendar.DAY_OF_MONTH));
							
							// Only the date part is formatted, so the time of day left in both
							// Calendar instances does not matter.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							filterFromDate = dateFormat.format(fromDate.getTime());
							filterToDate = dateFormat.format(toDate.getTime());
						}
						loadData(true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
            	
            });
	        
	        // Spinner Period
	        final List<String> valuesPeriods = new ArrayList<String>();
			final List<Integer> keysPeriods = new ArrayList<Integer>();
			// The period entries are flattened the same way as the months, and key 0 again means
			// no period filter.
			for (Map<Integer,String> periodEntry : getPeriodsList()) {
				for (Map.Entry<Integer, String> es : periodEntry.entrySet()) {
					valuesPeriods.add(es.getValue());
					keysPeriods.add(es.getKey());
				}
			}
			ArrayList<String> periodsSpinnerArray = new ArrayList<String>(valuesPeriods);
	        ArrayAdapter<String> periodsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, periodsSpinnerArray);
	        periodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        mSpinnerPeriod.setAdapter(periodsAdapter);
	        mSpinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String value = valuesPeriods.get(position);
					Integer key = keysPeriods.get(position);
					if (key != null) {
						if (key == 0) {
							// the month spinner holds the current date filter
							if (mSpinnerMonth.getSelectedItemPosition() != 0) {
								return;
							}
							// no filter
							filterFromDate = "";
							filterToDate = "";
						} else {
							mSpinnerMonth.setSelection(0, false);
							Date today = new Date();
							Calendar fromDate = Calendar.getInstance();
							fromDate.setTime(today);
							// A period key is a number of days back from today. For key 30, the
							// range runs from today minus 30 days up to today.
							fromDate.add(Calendar.DAY_OF_MONTH, -key);
							
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							filterToDate = dateFormat.format(today);
							filterFromDate = dateFormat.format(fromDate.getTime());
							
						}
						loadData(true);
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
	        
	        // Spinner Status
			final List<String> valuesStatus = new ArrayList<String>();
			final List<String> keysStatus = new ArrayList<String>();
			// Status keys are strings, not numbers, and each position maps to one key through the
			// parallel lists.
			for (Map<String, String> statusEntry : getStatusList()) {
				for (Map.Entry<String, String> es : statusEntry.entrySet()) {
					valuesStatus.add(es.getValue());
					keysStatus.add(es.getKey());
				}
			}
			ArrayList<String> statusSpinnerArray = new ArrayList<String>(valuesStatus);
	        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_wall_header_spinner_item, statusSpinnerArray);
	        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        mSpinnerStatus.setAdapter(statusAdapter);
	        mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					String value = valuesStatus.get(position);
					String key = keysStatus.get(position);
					if (key != null) {
						// The keys are compared ignoring case. Paid and expired are separate
						// filters, and each choice sets at most one of them. A key that matches
						// none of the branches keeps the previous values but still reloads.
						if (key.compareToIgnoreCase("StatusNone") == 0) {
							// no filter
							filterExpired = "";
							filterPaid = "";
						} else if (key.compareToIgnoreCase("StatusPaid") == 0) {
							filterExpired = "";
							filterPaid = "true";
						} else if (key.compareToIgnoreCase("StatusNotPaid") == 0) {
							filterExpired = "";
							filterPaid = "false";
						} else if (key.compareToIgnoreCase("StatusExpired") == 0) {
							filterExpired = "true";
							filterPaid = "";
						} else if (key.compareToIgnoreCase("StatusNotExpired") == 0) {
							filterExpired = "false";
							filterPaid = "";
						} 
						loadData(true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		
		// setup drawer layout
		mDrawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		mMenuView = (RelativeLayout) v.findViewById(R.id.rlRightMenu);
		mMenuListView = (ListView) v.findViewById(R.id.drawer_list);
		mMenuInfoListView = (ListView) v.findViewById(R.id.drawer_info_list);
		
		mLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayoutContainer);
		
		TextView textViewHeader = (TextView) v.findViewById(R.id.textViewHeader);
		if (textViewHeader != null) {
			textViewHeader.setText(getString(R.string.document_info));
		}
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// reset the filter spinners on tablets
		if (getResources().getBoolean(R.bool.is_tablet) == true) {
			// Every start puts all three spinners back on position 0, which clears the filters
			// once their listeners run.
			mSpinnerMonth.setSelection(0, false);
			mSpinnerPeriod.setSelection(0, false);
			mSpinnerStatus.setSelection(0, false);
		}
		
	}

	@Override
	public void loadData(boolean reset) {
		showProgress();
		if (reset) {
			// A totalItems of -1 marks that no page has arrived for the current query. The success
			// callbacks use this mark to tell the first response from later ones.
			currentPage = 0;
			totalItems = -1;
			totalPages = -1;
			mListView.clearData();
			// Pages still on their way belong to the previous query: dropped, not appended twice.
			EvvetroApplication.getInstance().getRequestQueue().cancelAll(ApiReceiptsServices.class.getName());
		}
		
		// If any one date or status filter is non-empty, the filtered call is used, and null or
		// empty filters are passed along as they are. If all four are empty or null, the plain
		// paged call is used.
		if ((filterFromDate != null && !filterFromDate.isEmpty()) 
				|| (filterToDate != null && !filterToDate.isEmpty()) 
				|| (filterExpired != null && !filterExpired.isEmpty())
				|| (filterPaid != null && !filterPaid.isEmpty())) {
			ApiReceiptsServices.getInstance().getReceiptInPage(filterFromDate, filterToDate, filterPaid, filterExpired, currentPage, new VolleyJSONObjectResponseListener() {

				@Override
				public void onSuccess(JSONObject response) {
					hideProgress();
					if (response != null) {
						// Once the counts are known and every page has been loaded, a further
						// response is ignored and the footer is removed, so no extra rows are
						// added.
						if (totalItems != -1 && currentPage >= totalPages) {
							mListView.removeFooterView();
							return;
						}
						int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
						totalItems = response.optJSONObject("ResultData").optInt("Count");
						// Rounds up: a Count of 45 with a PageSize of 20 gives 2 full pages plus a
						// remainder of 5, so totalPages is 3.
						totalPages = (totalItems % pageSize) == 0 ? totalItems / pageSize : (totalItems / pageSize) + 1; // floor + 1 if approximated
						// currentPage is advanced only after a response, so the next
						// loadData(false) asks for the following page.
						currentPage++;
						List<MFReceipt> receipts = MFReceipt.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
						if (receipts != null) {
							Log.e(TAG,"Trovate " + receipts.size() + " fatture");
							mListView.addNewData(receipts);
						}
						// When the page just added is the last one, the footer is removed right
						// away instead of on the next request.
						if (currentPage == totalPages) {
							mListView.removeFooterView();
						}
						mListView.setTotalItems(totalItems);
					}
				}

				@Override
				public void onError(VolleyError error) {
					// On error, only the progress indicator is hidden. The paging counters stay
					// the same, so the next load asks for the same page again.
					hideProgress();
				}
				
			});
		} else {
			// Without filters, the response handling is the same as the filtered branch, apart
			// from the request arguments.
			ApiReceiptsServices.getInstance().getReceiptInPage(currentPage, new VolleyJSONObjectResponseListener() {

				@Override
				public void onSuccess(JSONObject response) {
					hideProgress();
					if (response != null) {
						if (totalItems != -1 && currentPage >= totalPages) {
							mListView.removeFooterView();
							return;
						}
						int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
						totalItems = response.optJSONObject("ResultData").optInt("Count");
						totalPages = (totalItems % pageSize) == 0 ? totalItems / pageSize : (totalItems / pageSize) + 1; // floor + 1 if approximated
						currentPage++;
						List<MFReceipt> receipts = MFReceipt.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
						if (receipts != null) {
							Log.e(TAG,"Trovate " + receipts.size() + " fatture");
							mListView.addNewData(receipts);
						}
						if (currentPage == totalPages) {
							mListView.removeFooterView();
						}
						mListView.setTotalItems(totalItems);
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
	public int[] menuDrawables() {
		// The icon order must match menuStrings and menuKeys: copy, PDF, delete.
		int[] drawables = {R.drawable.action_crea_copia, R.drawable.action_stampa,
				R.drawable.action_elimina};
		return drawables;
	}
	
	@Override
	public HashMap<String, String> menuInfoLabels(MFBaseModel model) {
		HashMap<String, String> infos = new HashMap<String, String>();
		// The cast assumes every model in this list is an MFReceipt.
		MFReceipt receipt = (MFReceipt)model;
		// The accounting date is shown in the short format of the default locale and omitted when
		// it is null.
		if (receipt.getAccountingDate() != null) {
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
			infos.put(getString(R.string.lbl_accounting_date), df.format(receipt.getAccountingDate()));
		}
		if (receipt.getPaymentsData() != null) {
			// Paid receipts show as paid. Unpaid ones show as not paid when there is no due date
			// or it is still in the future, and as expired otherwise. Without payment data, no
			// status label is added.
			if (receipt.getPaymentsData().getPaid()) {
				infos.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
			} else {
				if (receipt.getPaymentsData().getDueDate() == null || receipt.getPaymentsData().getDueDate().after(new Date())) {
					infos.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));
				} else if (receipt.getPaymentsData().getDueDate() != null) {
					infos.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
				}
			}
		}
		return infos;
	}

	@Override
	public int[] menuStrings() {
		// Labels are in the same order as the icons and operation keys.
		int[] strings = {R.string.copy_receipt, R.string.download_pdf,
				R.string.delete};
		return strings;
	}

	@Override
	public MFMenuOperationType[] menuKeys() {
		// Index i of this array is the operation for the i-th menu icon and label.
		MFMenuOperationType[] operationTypes = {MFMenuOperationType.MFMenuOperationTypeCopy, MFMenuOperationType.MFMenuOperationTypePrintPDF,
				MFMenuOperationType.MFMenuOperationTypeDelete};
		return operationTypes;
	}
	
	@Override
	public void drawerIsClosed() {
		// Closing the drawer clears the row selection in the adapter.
		mAdapter.resetSelection();
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.receipts);
	}
	@Override
	public String getSearchEntities() {
		// The search entity name for this list is the fixed string "receipt".
		return "receipt";
	}
}
