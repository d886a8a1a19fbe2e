/*
 * Drives the sign-in screen end to end under Robolectric. Each test starts LoginActivity or goes
 * through AppTest's start(). It then types into the fields and clicks buttons with the AppTest
 * helpers. Finally it compares the message view with a string resource or inspects which activity
 * was started next.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evvetro.activities.LoginActivity;
import com.evvetro.activities.MainActivity;
import com.evvetro.helpers.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: sign up, sign in and its error path, password recovery. */
public class StartTest extends AppTest {

    @Test
    public void signUpThenSignInShowsTheWallWithTheAccountsSections() {
        MainActivity main = start();
        String screen = text(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains(main.getString(R.string.invoices)));
        assertTrue(screen, screen.contains(main.getString(R.string.receipts)));
        // After sign-up and sign-in, the wall must be the fragment on top of MainActivity.
        assertEquals("WallFragment", top(main).getClass().getSimpleName());
        assertEquals("Bearer", UserHelper.getInstance().currentTokenType());
    }

    @Test
    public void wrongPasswordShowsAnErrorAndStaysOnSignIn() {
        String email = newEmail();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.email, email);
        type(root, R.id.password, "right1");
        click(root, R.id.register);
        // The registration must succeed first, so the failure below is caused by the password and
        // not by an unknown address.
        assertEquals(login.getString(R.string.login_register_ok), txt(root, R.id.message));
        type(root, R.id.password, "wrong1");
        click(root, R.id.sign_in);
        assertEquals(login.getString(R.string.login_failed), txt(root, R.id.message));
        // No activity was started, so the user stays on LoginActivity after the failed sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndRecoveryForKnownAndUnknownAddresses() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // Both fields are still empty at this click.
        click(root, R.id.sign_in);
        assertEquals(login.getString(R.string.login_empty), txt(root, R.id.message));
        // This address was never registered, so recovery must answer with the same failure text as
        // a bad sign-in.
        type(root, R.id.email, newEmail());
        click(root, R.id.forgot_password);
        assertEquals(login.getString(R.string.login_failed), txt(root, R.id.message));
        // A second, registered address is needed for the success case of recovery.
        String email = newEmail();
        type(root, R.id.email, email);
        type(root, R.id.password, "secret1");
        click(root, R.id.register);
        click(root, R.id.forgot_password);
        assertEquals(login.getString(R.string.login_forgot_ok), txt(root, R.id.message));
    }

    @Test
    public void savedCredentialsSignInAtOnce() {
        String email = newEmail();
        start(email, "secret1");
        // start() has already signed this address in, so a fresh LoginActivity must hand over to
        // MainActivity without any typing or clicks.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
