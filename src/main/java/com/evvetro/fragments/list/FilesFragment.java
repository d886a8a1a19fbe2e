/*
 * Shows a paged list of stored files with a right-hand drawer that offers a single delete action.
 * There are no filter spinners: loadData always calls the unfiltered paged file service. Each
 * accepted response appends one page, advances currentPage, and removes the loading footer once
 * totalPages pages have arrived. A clear reload empties the list and starts again from page zero.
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
import com.evvetro.adapters.FilesAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFFile;
import com.evvetro.services.ApiFilesStorageServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FilesFragment extends MFBaseListFragment {
    private static final String TAG = FilesFragment.class.getName();

    private FilesAdapter mAdapter;

    public static FilesFragment newInstance(){
        FilesFragment filesFragment = new FilesFragment();
        Bundle args = new Bundle();
        filesFragment.setArguments(args);
        return filesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();
        // The adapter starts empty and is attached to mListView in onViewCreated; pages reach the
        // list through addNewData.
        mAdapter = new FilesAdapter(getActivity(), new ArrayList<MFFile>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_files, container, false);
        mDrawerLayout = (DrawerLayout)view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout)view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView)view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView)view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.linearLayoutContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        // Only the base start runs; unlike the estimates list, there are no spinners to reset.
        super.onStart();
    }

    @Override
    public void loadData(boolean clear) {
        showProgress();

        // Clearing empties the list and restarts paging from the first page with an unknown count.
        if(clear){
            mListView.clearData();
            currentPage = 0;
            // totalPages is not reset here. With totalItems at -1 the completion check in
            // onSuccess is false, so the first response always recomputes totalPages before it is
            // used.
            totalItems = -1;
        }

        ApiFilesStorageServices.getInstance().getFilesInPage(currentPage, new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgress();
                if(response != null) {
                    // With the totals known and all pages loaded, the response is ignored apart
                    // from removing the footer.
                    if(totalItems != -1 && currentPage >= totalPages){
                        mListView.removeFooterView();
                    } else {
                        int pageSize = response.optJSONObject("ResultData").optInt("PageSize");
                        totalItems = response.optJSONObject("ResultData").optInt("Count");
                        // Rounds up: Count 45 with PageSize 20 gives 3 pages, and Count 40 gives
                        // 2. PageSize must be non-zero and ResultData present.
                        totalPages = (totalItems % pageSize == 0) ? totalItems / pageSize : (totalItems / pageSize) + 1;
                        // currentPage now equals the number of pages appended and is the index
                        // requested by the next loadData(false).
                        currentPage++;
                        List<MFFile> files = MFFile.createListFromJsonArray(response.optJSONObject("ResultData").optJSONArray("ResultSet"));
                        if (files != null) {
                            Log.e(TAG, "Trovati " + files.size() + " files");
                            mListView.addNewData(files);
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
                // Failures only hide the progress indicator; the counters stay as they were, so
                // the same page is requested next time.
                hideProgress();
            }
        });
    }

    @Override
    public int[] menuDrawables()
    {
        // The drawable, label and key arrays line up by index and hold one entry each, the delete
        // action.
        int[] mtDrawables = {
                R.drawable.action_elimina
        };

        return mtDrawables;
    }

    @Override
    public int[] menuStrings()
    {
        int[] mtLabels = {
                R.string.delete
        };

        return mtLabels;
    }

    @Override
    public MFMenuOperationType[] menuKeys()
    {
        MFMenuOperationType[] operationTypes = { MFMenuOperationType.MFMenuOperationTypeDelete};
        return operationTypes;
    }

    @Override
    public void drawerIsClosed() {
        mAdapter.resetSelection();
    }

    @Override
    public String getTitle() {
        return getString(R.string.documents_archive);
    }

    @Override
    public String getSearchEntities() {
        return "file";
    }
}
