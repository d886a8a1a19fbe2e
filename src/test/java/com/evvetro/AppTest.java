package com.evvetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evvetro.activities.LoginActivity;
import com.evvetro.activities.MainActivity;
import com.evvetro.helpers.FileSystemHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import billingapi.BillingApi;

/**
 * Runs the app from its start against the billing API stand-in, which is started once on a free
 * loopback port and named to the app through the evvetro.api setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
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
}
