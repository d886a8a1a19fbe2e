/*
 * Walks one tablet session through the settings web view, the FatturaPA page, the drawer links to
 * the web site and web app, and logout. After logout it signs in again from the login screen with
 * the same credentials. The token read at the start is the one every web view load must carry as a
 * bearer header.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvetro.activities.LoginActivity;
import com.evvetro.activities.MainActivity;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The settings web page, the FatturaPA page, the web site and web app, and logout. */
public class SettingsTest extends AppTest {

    @Test
    @Config(qualifiers = TABLET)
    public void settingsFatturaPaWebSitesAndLogout() {
        // The email and password set here are typed again at the end to sign back in.
        String email = newEmail();
        MainActivity main = start(email, "secret1");
        View screen = main.getWindow().getDecorView();
        String auth = "Bearer " + UserHelper.getInstance().currentToken();

        // Settings: the page is asked for with the token, and so are the app's own links.
        click(screen, R.id.llSettings);
        WebView web = (WebView) top(main).getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // Settings first loads the web app's root URL with the session token in the Authorization
        // header.
        assertEquals(MainActivity.WEB_APP, shadow.getLastLoadedUrl());
        assertEquals(auth, shadow.getLastAdditionalHttpHeaders().get("Authorization"));
        // A link inside the web app is taken over by the client, which returns true and loads it
        // again with the same header.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, MainActivity.WEB_APP + "settings/company"));
        assertEquals(MainActivity.WEB_APP + "settings/company", shadow.getLastLoadedUrl());
        assertEquals(auth, shadow.getLastAdditionalHttpHeaders().get("Authorization"));
        // An outside URL returns false, so the client does not handle it.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));

        // FatturaPA: its text and its links.
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatturePA);
        TextView pa = (TextView) top(main).getView().findViewById(R.id.textViewDescription);
        assertTrue(pa.getText().toString().contains("FatturaPA"));
        // The FatturaPA text carries two links, and the first opens the site shown below.
        URLSpan[] links = ((Spanned) pa.getText()).getSpans(0, pa.length(), URLSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(pa);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.invoiceapp.example", site.getDataString());

        // The drawer's footer: web site and web app.
        click(screen, R.id.VisitWebSite);
        assertEquals(MainActivity.WEB_SITE, shadowOf(main).getNextStartedActivity().getDataString());
        click(screen, R.id.VisitWebAppSite);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(MainActivity.WEB_APP, app.getDataString());

        // Logout: token and saved credentials go, sign-in comes back and works again.
        openSection(main, MFMenuType.MFMenuTypeLogout);
        // Logout finishes the main activity and starts LoginActivity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both the token and the saved password become empty strings.
        assertEquals("", UserHelper.getInstance().currentToken());
        assertEquals("", UserHelper.getInstance().savedPassword());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        // With no saved credentials, the login screen starts nothing by itself.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        View root = login.getWindow().getDecorView();
        type(root, R.id.email, email);
        type(root, R.id.password, "secret1");
        click(root, R.id.sign_in);
        // Signing in with the same credentials starts the next activity and stores a non-empty
        // token.
        assertNotNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserHelper.getInstance().currentToken().isEmpty());
    }
}
