/*
 * Shows bank accounts in a paged list that grows as pages arrive from the server, with a side
 * drawer menu that offers only delete. onCreate builds the adapter over an empty list,
 * onCreateView binds the drawer and container views into base-class fields, and onViewCreated
 * attaches the adapter to mListView. loadData requests page currentPage, then updates the shared
 * paging counters totalItems, totalPages and currentPage and appends the parsed banks. The three
 * menu arrays line up by index, one icon, label and operation per entry.
 */
package com.evvetro.fragments.list;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.adapters.BanksAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFBank;
import com.evvetro.services.ApiBanksServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BanksFragment extends MFBaseListFragment {
	
	private static final String TAG = BanksFragment.class.getName();
	
	private BanksAdapter mAdapter;
	
	public static BanksFragment newInstance() {
		BanksFragment fragment = new BanksFragment();

		Bundle args = new Bundle();

		fragment.setArguments(args);

		return fragment;
	}

	public BanksFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mCurrentView = this.getClass();

		// The adapter is created once per fragment, before any view exists, and is attached again
		// each time the view is rebuilt; drawerIsClosed also relies on it.
		mAdapter = new BanksAdapter(getActivity(), new ArrayList<MFBank>());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_banks, container, false);

		mDrawerLayout = (DrawerLayout)rootView.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout)rootView.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView)rootView.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView)rootView.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout)rootView.findViewById(R.id.linearLayoutContainer);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void loadData(boolean searching) {
		showProgress();
        // A new search empties the list first, so results replace what was shown instead of
        // following it.
        if(searching) {
            mListView.clearData();
        }
		ApiBanksServices.getInstance().getBanksInPage(currentPage, new VolleyJSONObjectResponseListener() {
			@Override
			public void onSuccess(JSONObject answer) {
				hideProgress();
				if(answer != null) {
					// A totalItems of -1 marks that no page has arrived yet; after that, a
					// response is used only while currentPage is still below totalPages.
					if(totalItems == -1 || (totalItems != -1 && currentPage < totalPages)) {
						int pageSize = answer.optJSONObject("ResultData").optInt("PageSize");
						totalItems = answer.optJSONObject("ResultData").optInt("Count");
						// Ceiling division: 45 items at 20 per page give 45 % 20 = 5, so 45 / 20 +
						// 1 = 3 pages, while 40 items give exactly 2.
						totalPages = totalItems % pageSize == 0 ? totalItems / pageSize : (totalItems / pageSize) + 1;
						// Advanced before the banks are appended, so the next loadData asks for
						// the following page.
						currentPage++;
                        List<MFBank> list = MFBank.createListFromJsonArray(answer.optJSONObject("ResultData").optJSONArray("ResultSet"));
						if(list != null) {
							Log.e(TAG, "Trovate " + list.size() + " banche");
                            mListView.addNewData(list);
						}
						// Once the last page is in, the list footer is removed.
						if(currentPage == totalPages) {
							mListView.removeFooterView();
						}
                        mListView.setTotalItems(totalItems);
					} else {
						// All pages already loaded
						mListView.removeFooterView();
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				// On failure only the progress indicator is hidden; the counters are unchanged, so
				// a later call asks for the same page again.
				hideProgress();
			}
		});
	}

    @Override
    public int[] menuDrawables() {
        return new int[] {
            R.drawable.action_elimina
        };
    }

    @Override
    public int[] menuStrings() {
        return new int[] {
                R.string.delete
        };
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[] {
                MFMenuOperationType.MFMenuOperationTypeDelete
        };
    }

    @Override
    public void drawerIsClosed() {
        // Closing the drawer clears the adapter's row selection.
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        return getString(R.string.banks);
    }

    @Override
    public String getSearchEntities() {
        return "bankaccount";
    }
}
