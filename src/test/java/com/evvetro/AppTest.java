package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.evvetro.activities.LoginActivity;
import com.evvetro.activities.MainActivity;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import billingapi.BillingApi;

/**
 * Runs the app from its start against the billing API stand-in, which is started once on a free
 * loopback port and named to the app through the evvetro.api setting; and holds the helpers the
 * tests share: seeding, lists and their row menus, dialogs, autocompletes, details.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    static final VolleyJSONObjectResponseListener OK = new VolleyJSONObjectResponseListener() {
        public void onSuccess(JSONObject o) { }
        public void onError(VolleyError e) { throw new AssertionError(e); }
    };

    protected static BillingApi api;
    private static final AtomicInteger accounts = new AtomicInteger();

    @Before
    public void startApi() throws Exception {
        if (api == null) {
            api = BillingApi.start(0);
            System.setProperty("evvetro.api", api.baseUrl());
        }
        // The helper keeps the preferences of the application it was made in: each test has its own.
        Field instance = UserHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // So does the file helper, which keeps the folders of the first test's application.
        Field files = FileSystemHelper.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        // And the file provider caches the file roots of the first application that shared a file.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until no request is in flight. */
    public static void idle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (RequestQueue.pending() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (RequestQueue.pending() == 0) return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("requests still pending");
    }

    protected static String newEmail() {
        return "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    /** Signs up a new account on the sign-in screen, signs in, and gives the MainActivity it opens. */
    protected MainActivity start() {
        return start(newEmail(), "secret1");
    }

    protected MainActivity start(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.email, email);
        type(root, R.id.password, password);
        click(root, R.id.register);
        click(root, R.id.sign_in);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(text(root), next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Signs up on a screen that, like a tapped one, is in touch mode (no list row selected). */
    protected MainActivity startInTouchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return start();
    }

    /** Saves an object through the app's own service call; gives what the API saved. */
    static JSONObject seed(BiConsumer<JSONObject, VolleyJSONObjectResponseListener> create, String json) {
        final JSONObject[] out = new JSONObject[1];
        try {
            create.accept(new JSONObject(json), new VolleyJSONObjectResponseListener() {
                public void onSuccess(JSONObject o) { out[0] = o.optJSONObject("ResultData"); }
                public void onError(VolleyError e) { throw new AssertionError(e); }
            });
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        idle();
        return out[0];
    }

    /** Saves an object by posting it to its collection path ("receipt"); gives what the API saved. */
    static JSONObject seed(String path, String json) {
        return seed((body, done) -> EvvetroApplication.getInstance().addToRequestQueue(new AuthJsonObjectRequest(Request.Method.POST,
                "https://api.billing.example/" + path, body, done::onSuccess, done::onError), "seed"), json);
    }

    /** Taps the drawer row of a section. */
    protected static void openSection(MainActivity main, MenuElement.MFMenuType type) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof MenuElement && ((MenuElement) item).getId() == type) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + type);
    }

    /** Taps an item of the action bar's real menu. */
    static void action(MainActivity main, int id) {
        tapAction(main, id);
        idle();
    }

    /** Taps an item of the action bar and turns the screen before the API answers. */
    static void actionThenRotate(MainActivity main, int id) {
        tapAction(main, id);
        main.recreate();
        idle();
    }

    private static void tapAction(MainActivity main, int id) {
        Toolbar bar = find(main.getWindow().getDecorView(), Toolbar.class);
        main.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(id).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
    }

    /** Leaves the app and comes back: the screen stops and starts again. */
    static void leaveAndReturn(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        idle();
    }

    /** The fragment on top of the content. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T top(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts shown under a view, one a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String txt(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String eur(double v) {
        return CommonHelper.getInstance().formatPrice((float) v, "EUR");
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ------------------------------------------------------------------ lists

    /** The list of the list fragment on top. */
    static ListView list(MainActivity main) {
        return ((MFBaseListFragment) top(main)).getListView();
    }

    static int count(MFBaseListFragment list) {
        return list.getListView().getAdapter().getCount();
    }

    /** The texts of a list row as the adapter binds it. */
    static String row(MFBaseListFragment list, int i) {
        return text(list.getListView().getAdapter().getView(i, null, list.getListView()));
    }

    /** The row of the list on top that shows this text, as its adapter binds it. */
    static View row(MainActivity main, String text) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v).contains(text)) return v;
        }
        throw new AssertionError("no row " + text + " in " + text(list));
    }

    static void tapRow(MFBaseListFragment list, int i) {
        list.getListView().getAdapter().getView(i, null, list.getListView()).findViewById(R.id.rowContainer).performClick();
        idle();
    }

    /** Opens the menu of the row that shows this text (tablets) and taps the action at that position; gives its label. */
    static String rowMenu(MainActivity main, String text, int position) {
        return rowMenu(main, row(main, text), position);
    }

    /** Opens the menu of the row at that index (tablets) and taps the action at that position; gives its label. */
    static String rowMenu(MainActivity main, int row, int position) {
        ListView rows = list(main);
        return rowMenu(main, rows.getAdapter().getView(row, null, rows), position);
    }

    private static String rowMenu(MainActivity main, View row, int position) {
        click(row, R.id.imageViewMenu);
        View list = top(main).getView();
        DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
        // The drawer slides frame by frame, which does not happen here: end its slides at once.
        drawer.openDrawer(GravityCompat.END, false);
        ListView actions = (ListView) list.findViewById(R.id.drawer_list);
        String label = ((Map<?, ?>) actions.getItemAtPosition(position)).get("text").toString();
        actions.performItemClick(null, position, position);
        idle();
        drawer.closeDrawer(GravityCompat.END, false);
        return label;
    }

    static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Opens the section's list: a page of 20 rows, and all of them once the 20th is shown. */
    static MFBaseListFragment pages(MainActivity main, MenuElement.MFMenuType section, int all) {
        openSection(main, section);
        MFBaseListFragment list = top(main);
        assertEquals(20, count(list));
        list.getListView().setSelection(19);
        idle();
        assertEquals(all, count(list));
        return list;
    }

    /** Phone: a tap on the first row of the section's list opens the detail of that type. */
    static Fragment openDetail(MainActivity main, MenuElement.MFMenuType section, Class<? extends Fragment> type) {
        openSection(main, section);
        tapRow((MFBaseListFragment) top(main), 0);
        Fragment f = top(main);
        assertEquals(type, f.getClass());
        return f;
    }

    /** The texts of the rows of every group of the expandable list under a view. */
    static String groupRows(View view) {
        ExpandableListView groups = find(view, ExpandableListView.class);
        ExpandableListAdapter all = groups.getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < all.getGroupCount(); g++) {
            for (int c = 0; c < all.getChildrenCount(g); c++) shown.append(text(all.getChildView(g, c, false, null, groups)));
        }
        return shown.toString();
    }

    // ------------------------------------------------------------------ dialogs and editors

    /** The window of the dialog fragment of that type that is showing. */
    static View dialog(MainActivity main, Class<? extends DialogFragment> type) {
        return shown(main.getSupportFragmentManager().getFragments(), type).getDialog().getWindow().getDecorView();
    }

    /** The dialog fragment of that type that is showing, in the activity or in a fragment. */
    static DialogFragment shown(java.util.List<Fragment> fragments, Class<? extends DialogFragment> type) {
        for (Fragment f : fragments == null ? new java.util.ArrayList<Fragment>() : fragments) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
            DialogFragment d = f != null && f.isAdded() ? shown(f.getChildFragmentManager().getFragments(), type) : null;
            if (d != null) return d;
        }
        return null;
    }

    /** Taps the positive button of the dialog on top. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Deletes the document open in the editor, answering yes to the question. */
    static void confirmDelete(View editor) {
        click(editor, R.id.textViewDelete);
        confirm();
    }

    /** Types into an autocomplete field and waits for its suggestions. */
    static ListAdapter suggestions(AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        long end = System.currentTimeMillis() + 10000;
        while (field.getAdapter().getCount() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no suggestion for " + typed, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return field.getAdapter();
    }

    /** Types into an autocomplete field and taps its first suggestion in the drop-down. */
    static void pick(AutoCompleteTextView field, String typed) throws Exception {
        suggestions(field, typed);
        field.showDropDown();
        idle();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(field)).performItemClick(0));
        // A product picked hides the keyboard 250 ms later: let that happen while the editor is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
    }

    /** Picks the customer (the supplier of a received document) through its dialog's autocomplete. */
    static void customer(MainActivity main, View editor, String typed) throws Exception {
        click(editor, R.id.buttonChangeClient);
        View d = dialog(main, DocumentCustomerFragment.class);
        pick((AutoCompleteTextView) d.findViewById(R.id.editTextIndAmmNome), typed);
        confirm();
    }
}
