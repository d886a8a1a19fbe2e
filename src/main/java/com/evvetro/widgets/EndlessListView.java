/*
 * A ListView that asks a listener for more rows when the user scrolls to the end, and shows a
 * footer view while a load runs. onScroll decides whether to load, adds the footer and sets
 * isLoading so that only one load runs at a time. The add and clear methods push rows into the
 * MFBaseAdapter, remove the footer and clear isLoading. Search results take their own path: while
 * the adapter has them, loads go to loadSearchData and no total is checked. The adapter must be
 * set through the MFBaseAdapter overload, because onScroll and the data methods use the stored
 * field.
 */
package com.evvetro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvetro.basecomponents.MFBaseAdapter;

import java.util.List;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        public void loadData(boolean fromStart);
        public void loadSearchData();
    }

    /**
     * Total row count for the non-search list. -1 means unknown and blocks further loads until
     * setTotalItems sets a value.
     */
    private int totalItems = -1;
    private View footer;
    /**
     * True from the moment a load is requested until addNewData, addNewSearchData, clearSearchData
     * or clearData runs.
     */
    private boolean isLoading;
    private EndlessListener listener;
    private MFBaseAdapter adapter;


    public EndlessListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }


    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(getAdapter() == null) return;
        if(getAdapter().getCount() == 0) return;

        // Ottengo l'ultimo indice in base ai dati della ricerca
        if(adapter.hasSearchResults()) {
            if (((firstVisibleItem + visibleItemCount) >= totalItemCount)
                    && (!isLoading)) {

                this.addFooterView(footer); // set footer

                isLoading = true;

                if (listener != null ) {

                    listener.loadSearchData();
                }
            }
        }
        else {
            // Loads only when four things hold: the user is at the end of the rows, no load is
            // running, the total is known and fewer rows are shown than that total. With 5 first,
            // 10 visible and 15 in all, a total of 40 triggers a load and a total of 15 does not.
            if (((firstVisibleItem + visibleItemCount) >= totalItemCount)
                    && (!isLoading) && (totalItems != -1) && ((firstVisibleItem + visibleItemCount) < totalItems)) {

                this.addFooterView(footer); // set footer

                isLoading = true;

                if (listener != null) {

                    listener.loadData(false);
                }
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Inflates the footer and attaches it. setAdapter then detaches it, so the footer shows only
     * during a load.
     */
    public void setLoadingView(int resId) {

        LayoutInflater layoutInflater = (LayoutInflater) super.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footer = (View) layoutInflater.inflate(resId, null);

        addFooterView(footer);
    }

    public void setAdapter(MFBaseAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        removeFooterView(footer);
    }



    public void addNewData(List data) {
        removeFooterView(footer);
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    public void addNewSearchData(List data) {
        removeFooterView(footer);
        adapter.addAllSearchResult(data);

        adapter.notifyDataSetChanged();

        isLoading = false;
    }

    public void clearSearchData() {
        removeFooterView(footer);
        adapter.eraseSearchResult();
        adapter.notifyDataSetChanged();

        isLoading = false;
    }


    public void clearData() {
        removeFooterView(footer);
        adapter.removeAll();
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    public void removeFooterView() {
        if(footer != null) {
            removeFooterView(footer);
        }
    }

    public EndlessListener setListener() {
        return listener;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
