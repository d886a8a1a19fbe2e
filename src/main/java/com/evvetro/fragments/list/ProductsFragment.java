/*
 * Shows a paged product list inside a drawer layout and offers a single delete action in its side
 * menu. loadData fetches the page at currentPage, reads the total count and page size from the
 * response, and adds the rows to the list view. It uses the same paging fields and page-count
 * rounding as the invoice list. It has no filters and keeps no flag for a request in flight.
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
import com.evvetro.adapters.ProductsAdapter;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.services.ApiProductsServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductsFragment extends MFBaseListFragment
{
    private static final String TAG = ProductsFragment.class.getCanonicalName();

    private ProductsAdapter mAdapter;

    public ProductsFragment() {}

    public static ProductsFragment newInstance() {
        ProductsFragment fragment = new ProductsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentView = getClass();
        mAdapter = new ProductsAdapter(getActivity(), new ArrayList<MFProduct>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_products, container, false);

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mMenuView = (RelativeLayout) view.findViewById(R.id.rlRightMenu);
        mMenuListView = (ListView) view.findViewById(R.id.drawer_list);
        mMenuInfoListView = (ListView) view.findViewById(R.id.drawer_info_list);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter built in onCreate is attached here because mListView is assigned only once
        // the view exists.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void loadData(boolean isRefresh) {

        showProgress();

        // A refresh empties the shown rows. currentPage and the totals are not reset here, so the
        // next request uses whatever page the counters already hold.
        if (isRefresh) {
            mListView.clearData();
        }

        ApiProductsServices.getInstance().getProductsInPage(currentPage, new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                hideProgress();

                if (null != jsonObject) {
                    // The first success, with totalItems at -1, or any page still within
                    // totalPages is added; otherwise only the footer is removed.
                    if (totalItems == -1 || currentPage < totalPages) {
                        int pageSize = jsonObject.optJSONObject("ResultData").optInt("PageSize");
                        totalItems   = jsonObject.optJSONObject("ResultData").optInt("Count");

                        // Rounded up: Count 25 with PageSize 10 gives 25 / 10 + 1 = 3 pages.
                        totalPages = (totalItems % pageSize == 0) ? (totalItems / pageSize) : (totalItems / pageSize) + 1;

                        // Moves on to the next page index for the following request.
                        currentPage++;

                        List<MFProduct> list = MFProduct.createListFromJsonArray(jsonObject.optJSONObject("ResultData").optJSONArray("ResultSet"));
                        if (null != list) {
                            Log.e(TAG, "Trovati " + list.size() + " prodotti");
                            mListView.addNewData(list);
                        }

                        // The last page has arrived, so the footer that offers more rows is
                        // removed.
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

                // On failure the counters stay as they were, so calling loadData again asks for
                // the same page.
                hideProgress();
                Log.e(TAG, "Errore nel caricamento della pagina " + currentPage, error);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.products_services_expenses);
    }

    @Override
    public String getSearchEntities() {
        return "product";
    }

    @Override
    public int[] menuDrawables() {
        // One delete entry; this array, menuStrings and menuKeys line up by index.
        return new int[]{R.drawable.action_elimina};
    }

    @Override
    public int[] menuStrings() {
        return new int[]{R.string.delete};
    }

    @Override
    public MFMenuOperationType[] menuKeys() {
        return new MFMenuOperationType[]{MFMenuOperationType.MFMenuOperationTypeDelete};
    }

    @Override
    public void drawerIsClosed() {
        // Clears the selected row once the side menu closes.
        mAdapter.resetSelection();
    }
}
