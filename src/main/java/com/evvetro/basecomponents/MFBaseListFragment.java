/*
 * Base for list screens that show a paged endless list of models, a side drawer with actions and
 * an info box for the selected row, an options menu for creating new items, a server search, and
 * value lists for filter spinners. A subclass assigns the view fields and supplies the title, the
 * loading and the per-row action arrays; onViewCreated then wires the drawer and list to this
 * class, and onStart asks for the first page when the adapter is empty. A row tap reaches the
 * activity's onSelectModel, and showMenuForModel fills and opens the drawer for a model. A drawer
 * tap maps its position to an operation and hands it to onActionForModel. A search submit resets
 * the search paging counters, and each successful loadSearchData response adds one page of results
 * to the same list view.
 */
package com.evvetro.basecomponents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.enums.MFMenuOperationType;
import com.evvetro.fragments.list.WallFragment;
import com.evvetro.listeners.OnTitleChangeListener;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement;
import com.evvetro.models.platform.MFActivity;
import com.evvetro.models.platform.MFSearchResult;
import com.evvetro.services.ApiSearchServices;
import com.evvetro.widgets.EndlessListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses must assign mDrawerLayout, mMenuListView, mMenuInfoListView, mMenuView, mLinearLayout
 * and mCurrentView before super.onViewCreated and the options menu callbacks run, because those
 * use them without null checks; the fragment's list must be an EndlessListView, since
 * getListView() is cast to it.
 */
public abstract class MFBaseListFragment extends ListFragment implements EndlessListView.EndlessListener , DrawerLayout.DrawerListener, android.support.v7.widget.SearchView.OnQueryTextListener {

    private static final String TAG = MFBaseListFragment.class.getName();

    /**
     * Holds the last dialog created by showProgress; a second showProgress while it is visible
     * returns without opening another.
     */
    protected ProgressDialog mProgress;

    /**
     * Both listeners are the host activity, set in onAttach and nulled in onDetach, so onStart and
     * onListItemClick check them for null.
     */
    protected OnTitleChangeListener mListenerTitle;
    protected DrawerLayout mDrawerLayout;
    protected LinearLayout mLinearLayout;

    /**
     * The same endless list holds the regular rows and, after a search, the search rows added
     * through addNewSearchData; clearSearchData switches it back.
     */
    protected EndlessListView mListView;
    /**
     * Drawer list of action rows; its width also sets how far onDrawerSlide shifts the content.
     */
    protected ListView mMenuListView;
    protected ListView mMenuInfoListView;

    /**
     * Drawer child passed to openDrawer and closeDrawer; it must be a drawer of mDrawerLayout.
     */
    protected RelativeLayout mMenuView;

    /**
     * Both are optional and are hidden by updateInfo when the selection has no info rows.
     */
    protected LinearLayout mDivider;
    protected TextView mHeaderInfo;
    /**
     * Its simple name, compared with string literals, picks the visible menu items and what the
     * add action opens, so renaming a subclass changes its menus without an error.
     */
    protected Class mCurrentView;

    private SimpleAdapter mMenuAdapter;
    private SimpleAdapter mMenuInfoAdapter;

    /**
     * Set by showMenuForModel and cleared by hideMenuForModel; the search menu builders read this
     * field, not a parameter, and cast it to MFSearchResult, while menuInfo casts it to
     * MFActivity.
     */
    protected MFBaseModel mSelectedModel;

    /**
     * Each row maps "image" to a drawable id written as a decimal string and "text" to a resolved
     * string; the row order must match the operation array used in the drawer click handler.
     */
    private List<HashMap<String, String>> mRightMenu;
    /**
     * Info rows keyed "label" and "text"; cleared and refilled on every showMenuForModel.
     */
    private List<HashMap<String, String>> mInfoMenu;

    protected String filterFromDate;
    protected String filterToDate;
    protected String filterEntities;
    protected String filterConfirmed;
    protected String filterPaid;
    protected String filterExpired;
    protected String defaultEntities;

    /**
     * Only assigned on tablets in onCreateOptionsMenu; loadSearchData reads the query text from
     * it.
     */
    protected SearchView mSearchView;

    /**
     * Paging state for loadData: a total of -1 means no response yet; onStart and reloadData put
     * all three back to 0, -1, -1 before loading.
     */
    protected int currentPage;
    protected int totalItems;
    protected int totalPages;

    /**
     * searchCurrentPage counts pages already received for the current query and is also the page
     * index sent with the next request; onQueryTextSubmit resets all three.
     */
    protected int searchCurrentPage;
    protected int searchTotalItems;
    protected int searchTotalPages;

    protected OnFragmentInteractionListener mListener;

    protected Spinner mSpinnerMonth;
    protected Spinner mSpinnerType;
    protected Spinner mSpinnerPeriod;
    protected Spinner mSpinnerStatus;

    /**
     * Start x of the next pre-Honeycomb slide animation, so each zero-length animation continues
     * from where the previous one left the content.
     */
    private float lastTranslate = 0.0f;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This fragment receives the slide and close events; the transparent scrim leaves the
        // shifted content undimmed, and the closed lock stops swipes from opening the drawer, so
        // it opens only through openDrawer in showMenuForModel.
        this.mDrawerLayout.setDrawerListener(this);
        this.mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Registering this as the EndlessListener routes the list's paging callbacks here; the
        // loading layout is what the list shows while more rows are awaited.
        this.mListView = (EndlessListView) getListView();
        this.mListView.setListener(this);
        this.mListView.setLoadingView(R.layout.loading_layout);


        // SimpleAdapter binds from[i] to to[i] only for the ids given, so with two ids "image"
        // goes to the icon, "text" to the label, and "cur" is not bound.
        String[] from = {"image", "text", "cur"};
        // The backing lists are created here, so showMenuForModel must not run before
        // onViewCreated.
        mRightMenu = new ArrayList<>();
        mInfoMenu = new ArrayList<>();

        this.mMenuAdapter = new SimpleAdapter(this.getActivity(), mRightMenu, R.layout.list_menu_right_row, from, new int[] {R.id.imageView, R.id.textViewItem} );

        this.mMenuListView.setAdapter(this.mMenuAdapter);
        // A drawer tap turns its position into an operation and reports it for the selected model;
        // the drawer rows were built from the same per-type arrays.
        this.mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "Error "+position);

                // With no selection, for instance after hideMenuForModel, the tap does nothing and
                // the drawer stays open.
                if (mSelectedModel != null) {
                    // Closing first fires onDrawerClosed, and with it drawerIsClosed, as the
                    // action is dispatched.
                    mDrawerLayout.closeDrawer(mMenuView);

                    // The choice of array mirrors showMenuForModel, so position i gets the
                    // operation at index i. Example: an Invoice search result lists credit note,
                    // copy, PDF, delete; position 2 gives MFMenuOperationTypePrintPDF.
                    if (mSelectedModel instanceof MFSearchResult) {
                        mListener.onActionForModel(menuKeysSearch()[position], mSelectedModel);
                    } else {
                        mListener.onActionForModel(menuKeys()[position], mSelectedModel);
                    }
                }
            }
        });
    }

    /**
     * A fresh adapter is set on each call instead of notifying the old one, so the list passed in
     * becomes the drawer's data source.
     */
    protected void updateMenu(List<HashMap<String, String>> menu) {
        String[] from = {"image", "text", "cur"};
        this.mMenuAdapter = new SimpleAdapter(this.getActivity(), menu, R.layout.list_menu_right_row, from, new int[] {R.id.imageView, R.id.textViewItem} );

        this.mMenuListView.setAdapter(this.mMenuAdapter);
    }

    /**
     * Binds "label" to textView and "text" to textViewItem, then shows the divider and header only
     * when there is at least one row; a search result, which gets no info rows, hides both.
     */
    protected void updateInfo(List<HashMap<String, String>> menu) {
        String[] from = {"label", "text"};
        this.mMenuInfoAdapter = new SimpleAdapter(this.getActivity(), menu, R.layout.list_menu_right_info_row, from, new int[] {R.id.textView, R.id.textViewItem} );

        this.mMenuInfoListView.setAdapter(this.mMenuInfoAdapter);

        if (mDivider != null && menu.isEmpty()) {
            mDivider.setVisibility(View.GONE);
        } else if (mDivider != null) {
            mDivider.setVisibility(View.VISIBLE);
        }

        if (mHeaderInfo != null && menu.isEmpty()) {
            mHeaderInfo.setVisibility(View.GONE);
        } else if (mHeaderInfo != null) {
            mHeaderInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both casts share one try, so the host must implement both interfaces; a failure of either is
     * rethrown with the same message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener =  (OnFragmentInteractionListener) activity;
            mListenerTitle = (OnTitleChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
        mListenerTitle = null;
    }



    /**
     * Each return to the screen refreshes the title and drops any search rows, so the regular list
     * shows again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mListenerTitle != null) {
            mListenerTitle.onSectionAttached(getTitle());
        }

        mListView.clearSearchData();

        // The first page is requested only when an adapter exists and is empty; with no adapter
        // set, or with rows already present, nothing is loaded here.
        if (mListView.getAdapter() != null && mListView.getAdapter().getCount() == 0) {
            this.currentPage = 0;
            this.totalItems = -1;
            this.totalPages = -1;
            this.loadData(false);
        }
    }

    /**
     * Subclasses fetch the page at currentPage; removePrevious is false from onStart and true from
     * reloadData, which asks for the existing rows to be replaced.
     */
    public abstract void loadData(boolean removePrevious);

    /**
     * The add action shows only on tablets and not for CreditnotesFragment; the search item is
     * wired on tablets and hidden elsewhere.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.lists, menu);

        MenuItem item = menu.findItem(R.id.action_add);
        if (!getResources().getBoolean(R.bool.is_tablet))
            item.setVisible(false);

        if (mCurrentView.getSimpleName().compareToIgnoreCase("CreditnotesFragment") == 0)
            item.setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.search);
        if (searchItem != null) {

            if (getResources().getBoolean(R.bool.is_tablet)) {
                // The action view is cast to the support SearchView, so the menu resource must
                // declare that class for the search item.
                mSearchView = (SearchView)searchItem.getActionView();
                mSearchView.setOnQueryTextListener(this);
                mSearchView.setIconifiedByDefault(true);

                // Expanding the search sets the action bar logo; collapsing drops the search rows
                // so the list returns to its regular data.
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
                {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem)
                    {
                        ((AppCompatActivity)getActivity()).getSupportActionBar();

                        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                            ((AppCompatActivity)getActivity()).getSupportActionBar().setIcon(R.drawable.top_bar_logo);
                        }

                        return true; // Return true to expand action view
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem)
                    {
                        mListView.clearSearchData();
                        return true; // Return true to collapse action view
                    }
                });
            } else {
                searchItem.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All ten create items are hidden first and then turned on by view name, so a view missing
     * from the switch, or CreditnotesFragment, shows none; each findItem is dereferenced, so
     * R.menu.lists must hold all ten ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.create_invoice).setVisible(false);
        menu.findItem(R.id.create_receipt).setVisible(false);
        menu.findItem(R.id.create_proforma).setVisible(false);
        menu.findItem(R.id.create_deliverynote).setVisible(false);
        menu.findItem(R.id.create_estimate).setVisible(false);
        menu.findItem(R.id.create_receivedinvoice).setVisible(false);
        menu.findItem(R.id.create_receivedcreditnote).setVisible(false);
        menu.findItem(R.id.create_contact).setVisible(false);
        menu.findItem(R.id.create_product).setVisible(false);
        menu.findItem(R.id.create_bank).setVisible(false);

        switch (mCurrentView.getSimpleName()) {
            // The wall offers six create items, the issued documents plus received invoices; the
            // other cases turn on only their own type.
            case "WallFragment":
            {
                menu.findItem(R.id.create_invoice).setVisible(true);
                menu.findItem(R.id.create_receipt).setVisible(true);
                menu.findItem(R.id.create_proforma).setVisible(true);
                menu.findItem(R.id.create_deliverynote).setVisible(true);
                menu.findItem(R.id.create_estimate).setVisible(true);
                menu.findItem(R.id.create_receivedinvoice).setVisible(true);
                menu.findItem(R.id.create_receivedcreditnote).setVisible(false);
                menu.findItem(R.id.create_contact).setVisible(false);
                menu.findItem(R.id.create_product).setVisible(false);
                menu.findItem(R.id.create_bank).setVisible(false);
            }
            break;
            case "InvoicesFragment":
            {
                menu.findItem(R.id.create_invoice).setVisible(true);
            }
            break;
            case "ReceiptsFragment":
            {
                menu.findItem(R.id.create_receipt).setVisible(true);
            }
            break;
            case "ProformasFragment":
            {
                menu.findItem(R.id.create_proforma).setVisible(true);
            }
            break;
            case "DeliverynotesFragment":
            {
                menu.findItem(R.id.create_deliverynote).setVisible(true);
            }
            break;
            case "EstimatesFragment":
            {
                menu.findItem(R.id.create_estimate).setVisible(true);
            }
            break;
            case "ReceivedInvoicesFragment":
            {
                menu.findItem(R.id.create_receivedinvoice).setVisible(true);
            }
            break;
            case "ReceivedCreditnotesFragment":
            {
                menu.findItem(R.id.create_receivedcreditnote).setVisible(true);
            }
            break;
            case "CreditnotesFragment":
            break;
            case "ContactsFragment":
            {
                menu.findItem(R.id.create_contact).setVisible(true);
            }
            break;
            case "ProductsFragment":
            {
                menu.findItem(R.id.create_product).setVisible(true);
            }
            break;
            case "BanksFragment":
            {
                menu.findItem(R.id.create_bank).setVisible(true);
            }
            break;
        }
    }

    /**
     * The add action opens the editor type matching the current view, and each create item opens
     * its own type whatever the view; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {

            // On the wall the add action is consumed with no action here, leaving the create items
            // under it to choose the type.
            if (mCurrentView.getSimpleName().compareToIgnoreCase("WallFragment") == 0)
                return true;

            // getSubMenu() is dereferenced, so the add item must carry a submenu in the menu
            // resource; it is emptied before the view switch.
            item.getSubMenu().clear();

            switch (mCurrentView.getSimpleName()) {
                case "InvoicesFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiFatture);
                    return true;
                }
                case "ReceiptsFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiRicevute);
                    return true;
                }
                case "ProformasFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiProforma);
                    return true;
                }
                case "DeliverynotesFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiDTT);
                    return true;
                }
                case "EstimatesFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiPreventivi);
                    return true;
                }
                case "ReceivedInvoicesFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
                    return true;
                }
                case "ReceivedCreditnotesFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
                    return true;
                }
                // Credit notes consume the tap without opening anything, matching the add action
                // hidden for this view.
                case "CreditnotesFragment":
                {
                    return true;
                }
                case "ContactsFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheClienti);
                    return true;
                }
                case "ProductsFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheProdotti);
                    return true;
                }
                case "BanksFragment":
                {
                    ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheBanche);
                    return true;
                }

            }

            // Views not named in the switch also consume the tap.
            return true;
        } else if (id == R.id.create_invoice) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiFatture);

            return true;
        } else if (id == R.id.create_receipt) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiRicevute);

            return true;
        } else if (id == R.id.create_proforma) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiProforma);

            return true;
        } else if (id == R.id.create_deliverynote) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiDTT);

            return true;
        } else if (id == R.id.create_estimate) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiEmessiPreventivi);

            return true;
        } else if (id == R.id.create_receivedinvoice) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiFatture);

            return true;
        } else if (id == R.id.create_receivedcreditnote) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);


            return true;
        } else if (id == R.id.create_contact) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheClienti);

            return true;
        } else if (id == R.id.create_product) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheProdotti);

            return true;
        } else if (id == R.id.create_bank) {
            ((MainActivity)getActivity()).openNew(MenuElement.MFMenuType.MFMenuTypeAnagraficheBanche);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The selection is stored before anything else because the search builders and menuInfo read
     * mSelectedModel rather than the argument.
     */
    public void showMenuForModel(MFBaseModel model) {
        mSelectedModel = model;

        // The lists are reused, so they are cleared before the drawer rows for the new model are
        // added.
        this.mRightMenu.clear();
        this.mInfoMenu.clear();

        // Row i pairs drawable i with string i, so for each entity type the string array must be
        // at least as long as the drawable array. Search results get no info rows from
        // menuInfoLabels.
        if (model instanceof MFSearchResult) {
            for (int i = 0; i < menuDrawablesSearch().length; i++) {
                HashMap<String, String> menuEntry = new HashMap<>();
                // SimpleAdapter tries a string image value as an integer resource id, which is why
                // the drawable id is stored as its decimal text.
                menuEntry.put("image", Integer.toString(menuDrawablesSearch()[i]));
                menuEntry.put("text", this.getString(menuStringsSearch()[i]));

                mRightMenu.add(menuEntry);
            }

        } else {
            for (int i = 0; i < menuDrawables().length; i++) {
                HashMap<String, String> menuEntry = new HashMap<>();
                menuEntry.put("image", Integer.toString(menuDrawables()[i]));
                menuEntry.put("text", this.getString(menuStrings()[i]));

                mRightMenu.add(menuEntry);
            }

            // Info rows follow the iteration order of the returned HashMap, so their order is not
            // fixed; the default menuInfoLabels returns an empty map.
            for (String key : this.menuInfoLabels(model).keySet()) {
                HashMap<String, String> menuInfoEntry = new HashMap<>();
                menuInfoEntry.put("label", key);
                menuInfoEntry.put("text", this.menuInfoLabels(model).get(key));

                mInfoMenu.add(menuInfoEntry);
            }
        }

        // Only the wall appends menuInfo() rows, and only for its activities: menuInfo() casts the
        // selection to MFActivity, while a search result is not one.
        if (this instanceof WallFragment && model instanceof MFActivity) {
            for (String key : this.menuInfo().keySet()) {
                HashMap<String, String> menuInfoEntry = new HashMap<>();
                menuInfoEntry.put("label", key);
                menuInfoEntry.put("text", this.menuInfo().get(key));

                mInfoMenu.add(menuInfoEntry);
            }
        }

        // Rebuilding both adapters before opening keeps the drawer from showing the previous
        // selection's rows.
        this.updateMenu(this.mRightMenu);
        this.updateInfo(this.mInfoMenu);

        Log.e(TAG,"show");
        mDrawerLayout.openDrawer(mMenuView);
    }

    /**
     * Only the selection is cleared; the drawer is not closed here, and later drawer taps are
     * ignored until another showMenuForModel.
     */
    public void hideMenuForModel(MFBaseModel model) {
        Log.e(TAG, "hide");
        mSelectedModel = null;
    }

    /**
     * getItemAtPosition counts header and footer views in the position, and its result is cast to
     * MFBaseModel, so every data row must be one.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (null != mListener) {

            MFBaseModel model = (MFBaseModel)l.getItemAtPosition(position);
            mListener.onSelectModel(model);
        }
    }

    /**
     * Implemented by the host activity; onSelectModel receives row taps and onActionForModel
     * receives drawer actions with the selected model.
     */
    public interface OnFragmentInteractionListener {
        void onSelectModel(MFBaseModel model);
        void onActionForModel(MFMenuOperationType operation, MFBaseModel model);
    }

    /**
     * Returns early while a dialog is showing, so paired calls open at most one dialog at a time.
     */
    public void showProgress() {
        if(mProgress != null && mProgress.isShowing()){
            return;
        }

        mProgress = ProgressDialog.show(getActivity(),
                getString(R.string.progress_title),
                getString(R.string.progress_message));
    }

    /**
     * The dismissed dialog stays referenced; the next showProgress sees it is not showing and
     * creates a new one.
     */
    public void hideProgress(){
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();

        }
    }

    /**
     * Moves the content left by the revealed part of the drawer: with a 300px menu list and a
     * slide offset of 0.5 it shifts by -150px, and at full open by -300px.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        float moveFactor = (mMenuListView.getWidth() * slideOffset);

        // From Honeycomb the translation property is set directly; earlier versions apply a
        // zero-length TranslateAnimation kept with fillAfter, starting at lastTranslate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mLinearLayout.setTranslationX(-moveFactor);
        } else {
            TranslateAnimation anim = new TranslateAnimation(lastTranslate, -moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);

            mLinearLayout.startAnimation(anim);

            lastTranslate = -moveFactor;
        }
    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {
        // Lets subclasses react once the drawer is closed, whether by a drawer tap or otherwise.
        drawerIsClosed();
    }

    public abstract void drawerIsClosed();

    @Override
    public void onDrawerStateChanged(int i) {

    }

    /**
     * The three arrays are read by index together for non-search selections: drawable i, string i
     * and operation i make one drawer row.
     */
    public abstract int[] menuDrawables();

    public abstract int[] menuStrings();

    public abstract MFMenuOperationType[] menuKeys();

    /**
     * Subclasses return label to value pairs for the info box of a non-search selection; the
     * default adds no rows.
     */
    public HashMap<String, String> menuInfoLabels(MFBaseModel model) {
        return new HashMap<>();
    }

    /**
     * Icons for a selected search result, chosen by case-insensitive entity type. Each array has
     * the same length and order as the matching menuStringsSearch and menuKeysSearch arrays; for
     * Contact all three have seven entries, and index 5 is the message action. No selection or an
     * unlisted type gives an empty array, and so a drawer with no rows.
     */
    public int[] menuDrawablesSearch() {

        if (mSelectedModel != null) {
            if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {
                int[] drawablesReceivedInvoice =  {R.drawable.action_crea_copia, R.drawable.action_elimina};
                return drawablesReceivedInvoice;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {
                int[] drawablesReceivedCreditNote = {R.drawable.action_crea_copia, R.drawable.action_elimina};
                return drawablesReceivedCreditNote;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {
                int[] drawablesBank = {R.drawable.action_elimina};
                return drawablesBank;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {
                int[] drawablesContact = {R.drawable.fattura_ingresso, R.drawable.nota_di_credito_ingresso, R.drawable.ricevuta, R.drawable.ddt, R.drawable.action_crea_nota_di_credito, R.drawable.action_invia_email, R.drawable.action_elimina};
                return drawablesContact;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {
                int[] drawablesProduct = {R.drawable.action_elimina};
                return drawablesProduct;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {
                int[] drawablesInvoice = {R.drawable.action_crea_nota_di_credito, R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesInvoice;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {
                int[] drawablesProforma = {R.drawable.fattura_ingresso, R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesProforma;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {
                int[] drawablesEstimate = {R.drawable.fattura_ingresso, R.drawable.ricevuta, R.drawable.ddt, R.drawable.fattura_ingresso, R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesEstimate;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {
                int[] drawablesReceipt = {R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesReceipt;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {
                int[] drawablesCreditNote = {R.drawable.action_crea_copia, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesCreditNote;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {
                int[] drawablesDeliveryNote = {R.drawable.ddt, R.drawable.fattura_ingresso, R.drawable.action_stampa, R.drawable.action_elimina};
                return drawablesDeliveryNote;
            }
        }

        int[] empty = {};
        return empty;
    }

    /**
     * Labels for the same rows as menuDrawablesSearch; a change to one entity type's order must be
     * made in all three search arrays.
     */
    public int[] menuStringsSearch() {

        if (mSelectedModel != null) {
            if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {
                int[] stringsReceivedInvoice =  {R.string.copy_invoice, R.string.delete};
                return stringsReceivedInvoice;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {
                int[] stringsReceivedCreditNote = {R.string.copy_invoice, R.string.delete};
                return stringsReceivedCreditNote;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {
                int[] stringsBank = {R.string.delete};
                return stringsBank;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {
                int[] stringsContact = {R.string.emit_invoice,
                                            R.string.emit_creditnote,
                                            R.string.emit_receipt,
                                            R.string.emit_deliverynote,
                                            R.string.emit_estimate,
                                            R.string.send_message,
                                            R.string.delete};
                return stringsContact;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {
                int[] stringsProduct = {R.string.delete};
                return stringsProduct;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {
                int[] stringsInvoice = {R.string.emit_creditnote, R.string.copy_invoice, R.string.download_pdf, R.string.delete};
                return stringsInvoice;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {
                int[] stringsProforma = {R.string.emit_invoice, R.string.copy_proforma, R.string.download_pdf, R.string.delete};
                return stringsProforma;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {
                int[] stringsEstimate = {R.string.emit_invoice, R.string.emit_receipt, R.string.emit_deliverynote, R.string.emit_proforma, R.string.copy_estimate, R.string.download_pdf, R.string.delete};
                return stringsEstimate;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {
                int[] stringsReceipt = {R.string.copy_receipt, R.string.download_pdf, R.string.delete};
                return stringsReceipt;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {
                int[] stringsCreditNote = {R.string.copy_creditnote, R.string.download_pdf, R.string.delete};
                return stringsCreditNote;
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {
                int[] stringsDeliveryNote = {R.string.copy_deliverynote, R.string.emit_invoice, R.string.download_pdf, R.string.delete};
                return stringsDeliveryNote;
            }
        }

        int[] empty = {};
        return empty;
    }

    /**
     * Builds the wall's info rows for a selected MFActivity by entity type. Received documents
     * show the issue date; the rest show the accounting date, formatted as a short date in the
     * default locale, and a date is left out when null. No selection or an unlisted type gives an
     * empty map.
     */
    public HashMap<String, String> menuInfo() {
        MFBaseModel model = mSelectedModel;
        if (mSelectedModel != null) {
            if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getIssueDate() != null)
                    boxInfo.put(getString(R.string.lbl_issue_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getIssueDate()));

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getIssueDate() != null)
                    boxInfo.put(getString(R.string.lbl_issue_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getIssueDate()));

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                // Paid takes precedence; otherwise a due date that is not after the current moment
                // counts as expired. Example: unpaid and due yesterday gives lbl_expired; unpaid
                // with no due date, or due next week, gives lbl_not_paid.
                if (modelInTheList.getProperties().isPaid()) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
                } else if (modelInTheList.getProperties().getDueDate() != null && !modelInTheList.getProperties().getDueDate().after(new Date())) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
                } else {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));
                }

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                if (modelInTheList.getProperties().isPaid()) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
                } else if (modelInTheList.getProperties().getDueDate() != null && !modelInTheList.getProperties().getDueDate().after(new Date())) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
                } else {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));
                }

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                // Estimates carry a confirmation status instead of a payment status.
                if (modelInTheList.getProperties().isConfirmed()) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_confirmed));
                } else {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_not_confirmed));
                }

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                if (modelInTheList.getProperties().isPaid()) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_paid));
                } else if (modelInTheList.getProperties().getDueDate() != null && !modelInTheList.getProperties().getDueDate().after(new Date())) {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_expired));
                } else {
                    boxInfo.put(getString(R.string.lbl_status), getString(R.string.lbl_not_paid));
                }

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                return boxInfo;
            } else if (((MFActivity)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {
                HashMap<String, String> boxInfo = new HashMap<>();

                MFActivity modelInTheList = (MFActivity)model;
                if (modelInTheList.getProperties().getAccountingDate() != null)
                    boxInfo.put(getString(R.string.lbl_accounting_date), DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(modelInTheList.getProperties().getAccountingDate()));

                return boxInfo;
            }
        }

        return new HashMap<>();
    }

    /**
     * Operations for search-result drawer rows, index-aligned with menuDrawablesSearch and
     * menuStringsSearch; the drawer click handler looks up the tapped position here.
     */
    public MFMenuOperationType[] menuKeysSearch() {
        if (mSelectedModel != null) {
            if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Bank") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Contact") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeInvoice,
                                                   MFMenuOperationType.MFMenuOperationTypeCreditnote,
                                                   MFMenuOperationType.MFMenuOperationTypeReceipt,
                                                   MFMenuOperationType.MFMenuOperationTypeDeliveryNote,
                                                   MFMenuOperationType.MFMenuOperationTypeEstimate,
                                                   MFMenuOperationType.MFMenuOperationTypeMessage,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Product") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Invoice") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCreditnote,
                                                   MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Proforma") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeInvoice,
                                                   MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Estimate") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeInvoice,
                                                   MFMenuOperationType.MFMenuOperationTypeReceipt,
                                                   MFMenuOperationType.MFMenuOperationTypeDeliveryNote,
                                                   MFMenuOperationType.MFMenuOperationTypeProforma,
                                                   MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("Receipt") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("CreditNote") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            } else if (((MFSearchResult)mSelectedModel).getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {
                return new MFMenuOperationType[] { MFMenuOperationType.MFMenuOperationTypeCopy,
                                                   MFMenuOperationType.MFMenuOperationTypeInvoice,
                                                   MFMenuOperationType.MFMenuOperationTypePrintPDF,
                                                   MFMenuOperationType.MFMenuOperationTypeDelete};
            }
        }

        return new MFMenuOperationType[] {};
    }

    /**
     * Puts paging back to the first page with unknown totals, then asks the subclass to load with
     * removePrevious true.
     */
    public void reloadData(){
        this.currentPage = 0;
        this.totalItems = -1;
        this.totalPages = -1;
        this.loadData(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty query leaves the list and the paging counters untouched.
        if (!TextUtils.isEmpty(query)) {

            this.searchCurrentPage = 0;
            this.searchTotalItems = -1;
            this.searchTotalPages = -1;

            // The rows of an earlier query go before this one's arrive.
            this.mListView.clearSearchData();
            this.loadSearchData();

            ((MainActivity)getActivity()).hideKeyboard();
        }

        // Returning true marks the submit as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing starts no search; only a submit does.
        return true;
    }

    /**
     * Requests the page at searchCurrentPage for the current query text, so mSearchView must
     * already be set; a success adds that page's rows to the list.
     */
    public void loadSearchData() {

        ApiSearchServices.getInstance().search(mSearchView.getQuery().toString(), getSearchEntities(), searchCurrentPage, new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                // The progress dialog is hidden on both the success and the error path.
                hideProgress();
                if (obj != null) {

                    // All pages already loaded
                    if (searchTotalItems != -1 && searchCurrentPage >= searchTotalPages) {
                        mListView.removeFooterView();
                        return;
                    }

                    JSONObject resultData = obj.optJSONObject("ResultData");
                    // Pages are rounded up, so the response must carry a positive PageSize.
                    // Example: Count 45 and PageSize 20 give 45 % 20 = 5, so 45 / 20 + 1 = 3
                    // pages.
                    int pageSize = resultData.optInt("PageSize");
                    searchTotalItems = obj.optJSONObject("ResultData").optInt("Count");

                    searchTotalPages = searchTotalItems%pageSize == 0 ? searchTotalItems/pageSize : (searchTotalItems/pageSize ) + 1;
                    // The counter moves on before the rows are added, so after the third of three
                    // pages it equals searchTotalPages and the footer is removed below.
                    searchCurrentPage++;

                    List<MFSearchResult> list = MFSearchResult.createListFromJsonArray(obj.optJSONObject("ResultData").optJSONArray("ResultSet"));
                    if (list != null) {
                        Log.e(TAG, "Trovate "+list.size()+" risultati di ricerca");
                        mListView.addNewSearchData(list);
                    }

                    if (searchCurrentPage == searchTotalPages) {
                        mListView.removeFooterView();
                    }

                    mListView.setTotalItems(searchTotalItems);

                }
            }

            // The counters stay as they were, so a later call asks for the same page again.
            @Override
            public void onError(VolleyError error) {

                hideProgress();
            }

        });

    }

    /**
     * Comma-separated entity names sent with every search request; subclasses may override to
     * narrow the search.
     */
    public String getSearchEntities() {
        return "invoice,receivedinvoice,deliverynote,proforma,creditnote,ReceivedCreditNote,receipt,file,product,contact,bankaccount";
    }

    /**
     * Shown through onSectionAttached each time the fragment starts.
     */
    public abstract String getTitle();

    /**
     * Each entry is a one-pair map of month key to label; key 0 comes first for all months, and
     * the list order is the order the spinner shows.
     */
    public List<Map<Integer, String>> getMonthsList() {

        List<Map<Integer, String>> months = new ArrayList<>();

        Map<Integer, String> all = new HashMap<>();
        all.put(0, getResources().getString(R.string.lbl_all));
        months.add(all);

        Map<Integer, String> month1 = new HashMap<>();
        month1.put(MFActivity.MONTH_JANUARY, getResources().getString(R.string.january));
        months.add(month1);

        Map<Integer, String> month2 = new HashMap<>();
        month2.put(MFActivity.MONTH_FEBRUARY, getResources().getString(R.string.february));
        months.add(month2);

        Map<Integer, String> month3 = new HashMap<>();
        month3.put(MFActivity.MONTH_MARCH, getResources().getString(R.string.march));
        months.add(month3);

        Map<Integer, String> month4 = new HashMap<>();
        month4.put(MFActivity.MONTH_APRIL, getResources().getString(R.string.april));
        months.add(month4);

        Map<Integer, String> month5 = new HashMap<>();
        month5.put(MFActivity.MONTH_MAY, getResources().getString(R.string.may));
        months.add(month5);

        Map<Integer, String> month6 = new HashMap<>();
        month6.put(MFActivity.MONTH_JUNE, getResources().getString(R.string.june));
        months.add(month6);

        Map<Integer, String> month7 = new HashMap<>();
        month7.put(MFActivity.MONTH_JULY, getResources().getString(R.string.july));
        months.add(month7);

        Map<Integer, String> month8 = new HashMap<>();
        month8.put(MFActivity.MONTH_AUGUST, getResources().getString(R.string.august));
        months.add(month8);

        Map<Integer, String> month9 = new HashMap<>();
        month9.put(MFActivity.MONTH_SEPTEMBER, getResources().getString(R.string.september));
        months.add(month9);

        Map<Integer, String> month10 = new HashMap<>();
        month10.put(MFActivity.MONTH_OCTOBER, getResources().getString(R.string.october));
        months.add(month10);

        Map<Integer, String> month11 = new HashMap<>();
        month11.put(MFActivity.MONTH_NOVEMBER, getResources().getString(R.string.november));
        months.add(month11);

        Map<Integer, String> month12 = new HashMap<>();
        month12.put(MFActivity.MONTH_DECEMBER, getResources().getString(R.string.december));
        months.add(month12);

        return months;
    }

    /**
     * Keys are the entity type names that getEntityType is compared with elsewhere, with "all"
     * first.
     */
    public List<Map<String, String>> getTypesList() {

        List<Map<String, String>> types = new ArrayList<>();

        Map<String, String> all = new HashMap<>();
        all.put("all", getResources().getString(R.string.lbl_all));
        types.add(all);

        Map<String, String> invoice = new HashMap<>();
        invoice.put("Invoice", getResources().getString(R.string.invoices));
        types.add(invoice);

        Map<String, String> proforma = new HashMap<>();
        proforma.put("Proforma", getResources().getString(R.string.proformas));
        types.add(proforma);

        Map<String, String> receipt = new HashMap<>();
        receipt.put("Receipt", getResources().getString(R.string.receipts));
        types.add(receipt);

        Map<String, String> creditNotes = new HashMap<>();
        creditNotes.put("CreditNote", getResources().getString(R.string.creditnotes));
        types.add(creditNotes);

        Map<String, String> deliveryNotes = new HashMap<>();
        deliveryNotes.put("DeliveryNote", getResources().getString(R.string.deliverynote));
        types.add(deliveryNotes);

        Map<String, String> estimates = new HashMap<>();
        estimates.put("Estimate", getResources().getString(R.string.estimates));
        types.add(estimates);

        Map<String, String> receivedInvoice = new HashMap<>();
        receivedInvoice.put("ReceivedInvoice", getResources().getString(R.string.reveived_invoices));
        types.add(receivedInvoice);

        Map<String, String> receivedCreditNote = new HashMap<>();
        receivedCreditNote.put("ReceivedCreditNote", getResources().getString(R.string.received_creditnotes));
        types.add(receivedCreditNote);

        Map<String, String> file = new HashMap<>();
        file.put("File", getResources().getString(R.string.lbl_file));
        types.add(file);

        Map<String, String> product = new HashMap<>();
        product.put("Product", getResources().getString(R.string.products_services_expenses));
        types.add(product);

        Map<String, String> contact = new HashMap<>();
        contact.put("Contact", getResources().getString(R.string.customers_providers));
        types.add(contact);

        Map<String, String> bankAccount = new HashMap<>();
        bankAccount.put("Bank", getResources().getString(R.string.banks));
        types.add(bankAccount);

        return types;
    }

    /**
     * Each period constant is both the map key and the format argument of its label string.
     */
    public List<Map<Integer, String>> getPeriodsList() {

        List<Map<Integer, String>> periods = new ArrayList<>();

        Map<Integer, String> all = new HashMap<>();
        all.put(MFActivity.PERIOD_ALL_DAYS, getResources().getString(R.string.lbl_all));
        periods.add(all);

        Map<Integer, String> d7 = new HashMap<>();
        d7.put(MFActivity.PERIOD_LAST_7_DAYS, getResources().getString(R.string.lbl_lasts_activites, MFActivity.PERIOD_LAST_7_DAYS));
        periods.add(d7);

        Map<Integer, String> d15 = new HashMap<>();
        d15.put(MFActivity.PERIOD_LAST_15_DAYS, getResources().getString(R.string.lbl_lasts_activites, MFActivity.PERIOD_LAST_15_DAYS));
        periods.add(d15);

        Map<Integer, String> d30 = new HashMap<>();
        d30.put(MFActivity.PERIOD_LAST_30_DAYS, getResources().getString(R.string.lbl_lasts_activites, MFActivity.PERIOD_LAST_30_DAYS));
        periods.add(d30);

        Map<Integer, String> d90 = new HashMap<>();
        d90.put(MFActivity.PERIOD_LAST_90_DAYS, getResources().getString(R.string.lbl_lasts_activites, MFActivity.PERIOD_LAST_90_DAYS));
        periods.add(d90);

        Map<Integer, String> d365 = new HashMap<>();
        d365.put(MFActivity.PERIOD_LAST_365_DAYS, getResources().getString(R.string.lbl_lasts_activites, MFActivity.PERIOD_LAST_365_DAYS));
        periods.add(d365);

        return periods;
    }

    /**
     * Keys are status codes paired with labels; StatusNone, shown with lbl_any, comes first.
     */
    public List<Map<String, String>> getStatusList() {
        List<Map<String, String>> status = new ArrayList<>();

        Map<String, String> none = new HashMap<>();
        none.put("StatusNone", getResources().getString(R.string.lbl_any));
        status.add(none);

        Map<String, String> paid = new HashMap<>();
        paid.put("StatusPaid", getResources().getString(R.string.lbl_paid));
        status.add(paid);

        Map<String, String> notPaid = new HashMap<>();
        notPaid.put("StatusNotPaid", getResources().getString(R.string.lbl_not_paid));
        status.add(notPaid);

        Map<String, String> expired = new HashMap<>();
        expired.put("StatusExpired", getResources().getString(R.string.lbl_expired));
        status.add(expired);

        Map<String, String> notExpired = new HashMap<>();
        notExpired.put("StatusNotExpired", getResources().getString(R.string.lbl_not_expired));
        status.add(notExpired);

        return status;
    }
}
