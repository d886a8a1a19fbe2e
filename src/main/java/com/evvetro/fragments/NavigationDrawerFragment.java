/*
 * Runs the app's navigation drawer. The drawer is a ListView whose header shows the user's name,
 * company and fiscal year, and whose footer holds two links. Its menu rows depend on which
 * document types the current user has. The host activity must implement NavigationDrawerCallbacks,
 * which onAttach casts to, and must call setUp with its DrawerLayout once the view exists; until
 * then mDrawerLayout and mDrawerToggle are null. Row selections, wall, settings and footer taps
 * close the drawer and forward to the activity, and the selected position survives recreation
 * through the saved bundle.
 */
package com.evvetro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.adapters.MenuAdapter;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiAnalyticsServices;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */

public class NavigationDrawerFragment extends Fragment implements MenuAdapter.MenuAdapterCallbacks {

    private static final String TAG = NavigationDrawerFragment.class.getName();

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The drawer is shown on launch until the user has opened it once.
     * This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    /**
     * The view setUp finds by id in the activity; DrawerLayout.openDrawer and closeDrawer are
     * given this view, so it has to be the drawer child of mDrawerLayout.
     */
    private View mFragmentContainerView;

    /**
     * A ListView position, so the header added in onCreateView takes position 0 and the first menu
     * row is 1 or later; this value is written to the saved state bundle.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Unlike the position, this is not saved, so a recreated fragment starts again with
     * MFMenuTypeWall.
     */
    private MFMenuType mCurrentSelectedMenuType = MFMenuType.MFMenuTypeWall;

    /**
     * Set only when onCreate receives a saved bundle; it keeps setUp from opening the drawer
     * automatically when the activity is recreated.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors PREF_USER_LEARNED_DRAWER: read in onCreate and set to true the first time the drawer
     * is opened.
     */
    private boolean mUserLearnedDrawer;

    /**
     * Filled by fillMenuAdapter before it is attached to the list, so the row order there fixes
     * the positions reported on selection.
     */
    private MenuAdapter mAdapter;

    private ImageButton mButtonSettings;
    private LinearLayout mLayoutYear;
    private LinearLayout mLayoutWall;
    private LinearLayout mllSettings;
    private TextView mTextName;
    private TextView mTextCompany;
    private TextView mTextYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so on a first run the drawer is opened automatically by setUp.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Runs before onCreateView and setUp, so the list and drawer checks in selectItem are
        // skipped and only the activity is notified; onAttach has already set mCallbacks, and the
        // type passed is always MFMenuTypeWall because the type is never restored.
        selectItem(mCurrentSelectedPosition, mCurrentSelectedMenuType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated ListView is the fragment's whole view and is what this method returns.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_menu, container, false);
        mDrawerListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The header and footer are added without data, so getItemAtPosition
                        // returns null for them and the check below ignores taps on those rows.
                        MenuElement element = (MenuElement) parent.getItemAtPosition(position);
                        if (element != null) {
                            selectItem(position, element.getId());
                        }
                    }
                });



        final RelativeLayout mDrawerListViewHeader = (RelativeLayout) inflater.inflate(R.layout.list_menu_header, null);
        // Added before setAdapter below, which older ListView versions require for header views.
        mDrawerListView.addHeaderView(mDrawerListViewHeader);

        mButtonSettings = (ImageButton) mDrawerListViewHeader.findViewById(R.id.buttonSettings);
        mTextName = (TextView) mDrawerListViewHeader.findViewById(R.id.textViewName);
        mTextCompany = (TextView) mDrawerListViewHeader.findViewById(R.id.textViewCompany);
        mTextYear = (TextView) mDrawerListViewHeader.findViewById(R.id.textViewYear);

        mllSettings = (LinearLayout) mDrawerListViewHeader.findViewById(R.id.llSettings);

        mLayoutWall = (LinearLayout) mDrawerListViewHeader.findViewById(R.id.rlWall);
        mLayoutYear = (LinearLayout) mDrawerListViewHeader.findViewById(R.id.rlYear);

        // Shows the year stored in UserHelper before the user picks one.
        mTextYear.setText(UserHelper.getInstance().currentFiscalYear());

        mLayoutYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap requests the year list again; the dialog is built in the response
                // callback, not here.
                ApiAnalyticsServices.getInstance().getFiscalYears(new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.e(TAG, json.toString());
                        if (json != null && json.has("ResultData")) {
                            JSONObject jsonObj = json.optJSONObject("ResultData");

                            // Expected shape is {"ResultData": {"Years": [...]}}; a missing Years
                            // array ends the handler without a dialog or cache update.
                            final JSONArray jsonArr = jsonObj.optJSONArray("Years");
                            if (jsonArr == null)
                                return;

                            String[] years = new String[jsonArr.length()];
							Set<String> availableFiscalYears = new HashSet<>();

                            for (int i = 0; i < jsonArr.length(); i++) {
                                years[i] = String.valueOf(jsonArr.optString(i));
                            }

							// The years are cached in UserHelper even if the fragment is no longer
							// added, so onError can offer them later when the request fails.
							availableFiscalYears.addAll(Arrays.asList(years));
							UserHelper.getInstance().setAvailableFiscalYears(availableFiscalYears);

                            // The dialog needs an attached activity, so a response that arrives
                            // after the fragment was removed only updates the cache.
                            if (!isAdded()) {
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(R.string.dialog_fiscal_year_title).setItems(years, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int which) {
									dialog.dismiss();

									//init fiscal year in user helper
									UserHelper.getInstance().setCurrentFiscalYear(jsonArr.optInt(which));

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Shows the year as text while UserHelper keeps it as
											// an int.
											mTextYear.setText(jsonArr.optString(which));
										}
									});
								}
							});

                            AlertDialog myAlertDialog = builder.create();
                            myAlertDialog.show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, error.toString());

						//load last filled
						Set<String> availableFiscalYears = UserHelper.getInstance().availableFiscalYears();
						final String[] years = availableFiscalYears.toArray(new String[availableFiscalYears.size()]);
						// The cache is a HashSet with no order, so the strings are sorted; for
						// years of equal length, string order matches numeric order, e.g. "2021"
						// sorts after "2019".
						Arrays.sort(years);

                        if (!isAdded()) {
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.dialog_fiscal_year_title)
								.setItems(years, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int which) {
										dialog.dismiss();

										// Here the cached string is parsed to store the year as an
										// int, matching the int the success path passes from the
										// JSON array.
										UserHelper.getInstance().setCurrentFiscalYear(Integer.parseInt(years[which]));

										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mTextYear.setText(years[which]);
											}
										});
									}
								});

                        AlertDialog myAlertDialog = builder.create();
                        myAlertDialog.show();
                    }
                });
            }
        });

        // Closes the drawer, if setUp has run, before telling the activity to show the wall.
        mLayoutWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }

                mCallbacks.onNavigationDrawerWallSelected();
            }
        });

        // The settings row only reacts on layouts where the is_tablet boolean resource is true;
        // elsewhere it has no click listener.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mllSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }

                    mCallbacks.onNavigationDrawerSettingsSelected();

                }
            });
        }

        final JSONObject userSettings = UserHelper.getInstance().getRawCompanyData();

        if(userSettings != null) {
            // isNull is checked as well as emptiness because optString turns a JSON null into the
            // text "null", which TextUtils.isEmpty would not catch.
            String nameIsNull = (userSettings.optJSONObject("ContactInfo") != null && !userSettings.optJSONObject("ContactInfo").isNull("Name")) ? "false" : "true";
            String lastNameIsNull = (userSettings.optJSONObject("ContactInfo") != null && !userSettings.optJSONObject("ContactInfo").isNull("Lastname")) ? "false" : "true";
            String companyNameIsNull = userSettings.isNull("CompanyName") ? "true" : "false";

            String name = (userSettings.optJSONObject("ContactInfo") != null) ? userSettings.optJSONObject("ContactInfo").optString("Name") : null;
            String ln = (userSettings.optJSONObject("ContactInfo") != null) ? userSettings.optJSONObject("ContactInfo").optString("Lastname") : null;
            String cp = userSettings.optString("CompanyName");

            // Shows the lbl_nd string unless both first and last name are present and non-empty;
            // e.g. Name "Anna" with a null Lastname still shows lbl_nd.
            if (nameIsNull.equalsIgnoreCase("true") || TextUtils.isEmpty(name) || lastNameIsNull.equalsIgnoreCase("true") || TextUtils.isEmpty(ln))
                mTextName.setText(getString(R.string.lbl_nd));
            else mTextName.setText(name + " " + ln);

            if (companyNameIsNull.equalsIgnoreCase("true") || TextUtils.isEmpty(cp))
                mTextCompany.setText(getString(R.string.lbl_nd));
            else mTextCompany.setText(cp);
        }

        // The menu rows are added before setAdapter, so the list is complete the first time it is
        // shown.
        mAdapter = new MenuAdapter(getActivity());
        fillMenuAdapter();
        mDrawerListView.setAdapter(mAdapter);
        // Restores the checked row from mCurrentSelectedPosition, which counts the header at
        // position 0.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        RelativeLayout mDrawerListViewFooter = (RelativeLayout) inflater.inflate(R.layout.list_menu_footer, null);
        mDrawerListView.addFooterView(mDrawerListViewFooter);

        TextView visitWebSite = (TextView) mDrawerListViewFooter.findViewById(R.id.VisitWebSite);
        // Both footer links close the drawer, if set up, before calling the matching activity
        // callback.
        visitWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }

                mCallbacks.onNavigationDrawerVisitWebSiteSelected();
            }
        });

        TextView visitWebAppSite = (TextView) mDrawerListViewFooter.findViewById(R.id.VisitWebAppSite);
        visitWebAppSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }

                mCallbacks.onNavigationDrawerVisitWebAppSiteSelected();
            }
        });

        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run after the activity's layout holds the fragment container, since the id is
        // looked up in the activity.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The top bar logo replaces the default up arrow as the home indicator.
            actionBar.setHomeAsUpIndicator(R.drawable.top_bar_logo);
        }

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The toggle can fire after the fragment is detached, when getActivity would be
                // null, so the menu refresh is skipped then.
                if (!isAdded()) {
                    return;
                }

                // Rebuilding the options menu lets onCreateOptionsMenu drop the global actions now
                // that the drawer is closed.
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // Persists the flag so that later launches stop opening the drawer
                    // automatically; apply writes it asynchronously.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open the drawer so that the user knows
        // that there is a drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Only on a fresh start by a user who has never opened the drawer; a restored instance
            // keeps whatever state the drawer had.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after DrawerLayout has restored its open or closed state,
                // letting the toggle icon match it.
                mDrawerToggle.syncState();
            }
        });

        // Without this listener the toggle would not animate or refresh the menu on open and
        // close.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Shared by list clicks and onCreate; each step is guarded because the list, the drawer and
     * the callbacks may not exist yet or any more.
     */
    private void selectItem(int position, MFMenuType id) {
        mCurrentSelectedPosition = position;
        mCurrentSelectedMenuType = id;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // clearer message than a later cast error.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference; the guard in selectItem and onNewItemSelected relies on
        // this being null while detached.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved, so onCreate restores it but leaves the menu type at its
        // default.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration to the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button tap to open or close the drawer; this also needs
        // setUp to have run.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in
     * the current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // Sets standard navigation mode, so no list or tab navigation shows in the bar while
            // the global context is on.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(R.string.app_name);
        }
    }

    private ActionBar getActionBar() {
        // Casts the host to AppCompatActivity, so any other activity type fails here; returns null
        // when the activity has no support action bar.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    private void fillMenuAdapter() {
        // Registers this fragment so the adapter can report selections through onNewItemSelected.
        mAdapter.setListener(NavigationDrawerFragment.this);
        mAdapter.addSectionHeaderItem(getString(R.string.menu_section_1));
        // Each of these rows is added only if the current user's document list contains the given
        // type name; with no current user, none of the conditional rows are added.
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("Invoice")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiFatture, getString(R.string.invoices), getResources().getDrawable(R.drawable.menu_fattura_uscita), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("Receipt")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiRicevute, getString(R.string.receipts), getResources().getDrawable(R.drawable.menu_ricevute), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("CreditNote")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiNoteDiCredito, getString(R.string.creditnotes), getResources().getDrawable(R.drawable.menu_nota_di_credito_uscita), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("Proforma")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiProforma, getString(R.string.proformas), getResources().getDrawable(R.drawable.menu_proforma), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("DeliveryNote")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiDTT, getString(R.string.deliverynote), getResources().getDrawable(R.drawable.menu_ddt), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("Estimate")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiPreventivi, getString(R.string.estimates), getResources().getDrawable(R.drawable.menu_preventivo), true);
        }
        // The rows from here on, apart from the conditional received-document rows, are added for
        // every user.
        mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiEmessiFatturePA, getString(R.string.invoices_pa), getResources().getDrawable(R.drawable.menu_fattura_uscita), false);
        mAdapter.addSectionHeaderItem(getString(R.string.menu_section_2));
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("Invoice")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiRicevutiFatture, getString(R.string.invoices), getResources().getDrawable(R.drawable.menu_fattura_entrata), true);
        }
        if (UserHelper.getInstance().getCurrentUser() != null && UserHelper.getInstance().getCurrentUser().getUserDocuments().contains("CreditNote")) {
            mAdapter.addItem(MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito, getString(R.string.creditnotes), getResources().getDrawable(R.drawable.menu_nota_di_credito_entrata), true);
        }
        mAdapter.addSectionHeaderItem(getString(R.string.menu_section_3));
        mAdapter.addItem(MFMenuType.MFMenuTypeAnagraficheClienti, getString(R.string.customers_providers), getResources().getDrawable(R.drawable.menu_cliente), true);
        mAdapter.addItem(MFMenuType.MFMenuTypeAnagraficheProdotti, getString(R.string.products_services_expenses), getResources().getDrawable(R.drawable.menu_prodotto), true);
        mAdapter.addItem(MFMenuType.MFMenuTypeAnagraficheBanche, getString(R.string.banks), getResources().getDrawable(R.drawable.menu_banca), true);
        mAdapter.addSectionHeaderItem(getString(R.string.menu_section_4));
        mAdapter.addItem(MFMenuType.MFMenuTypeStrumentiArchivioDocumenti, getString(R.string.documents_archive), getResources().getDrawable(R.drawable.menu_archivio_documenti), false);
        mAdapter.addSectionHeaderItem(getString(R.string.menu_section_6));
        // Logout is the last row, just before the footer added in onCreateView.
        mAdapter.addItem(MFMenuType.MFMenuTypeLogout, getString(R.string.exit), getResources().getDrawable(R.drawable.menu_logout), false);
    }

    @Override
    public void onNewItemSelected(int position, MFMenuType id) {
        mCurrentSelectedPosition = position;
        mCurrentSelectedMenuType = id;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelectedNew(position, id);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position, MFMenuType id);

        /**
         * Receives selections reported by MenuAdapter through onNewItemSelected.
         */
        void onNavigationDrawerItemSelectedNew(int position, MFMenuType id);

        /**
         * Fired only by the header settings row, which has a listener only on tablet layouts.
         */
        void onNavigationDrawerSettingsSelected();

        void onNavigationDrawerVisitWebSiteSelected();

        void onNavigationDrawerVisitWebAppSiteSelected();

        /**
         * Fired when the header wall row is tapped, after the drawer is closed.
         */
        void onNavigationDrawerWallSelected();
    }
}
