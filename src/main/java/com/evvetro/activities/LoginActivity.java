/*
 * Drives sign-in for the app. onCreate wires three buttons to ApiLoginServices calls. When
 * UserHelper holds both a saved username and password, it signs in at once without waiting for a
 * tap. Each button first passes through filled, which writes a prompt to mMessage when a needed
 * field is blank. Sign-up and password recovery report their outcome through a listener built by
 * reporting. Only a successful signIn leaves for MainActivity.
 */
package com.evvetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.services.ApiLoginServices;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The launcher: signs in (saved credentials at once), recovers a password or signs up, then opens
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Both inputs are read through text(), so leading and trailing spaces never reach the server.
     */
    private EditText mEmail;
    private EditText mPassword;
    /**
     * The single line where every prompt and every request outcome on this screen is shown.
     */
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        mMessage = (TextView) findViewById(R.id.message);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in needs both fields, and a field holding only spaces counts as empty
                // because text() trims it.
                if (filled(true)) signIn(text(mEmail), text(mPassword));
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery needs only the email, so filled(false) skips the password check.
                if (filled(false)) ApiLoginServices.getInstance().forgot(text(mEmail), reporting(R.string.login_forgot_ok));
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filled(true)) {
                    // The default locale supplies the country and language codes sent with the new
                    // account; either one is an empty string when the locale does not define it.
                    Locale locale = Locale.getDefault();
                    ApiLoginServices.getInstance().register(text(mEmail), text(mPassword), locale.getCountry(), locale.getLanguage(), reporting(R.string.login_register_ok));
                }
            }
        });

        String username = UserHelper.getInstance().savedUsername();
        String password = UserHelper.getInstance().savedPassword();
        // Both saved values must be non-empty. The email field is filled first so the account
        // being tried is visible. On failure the user stays here with the login_failed message.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            mEmail.setText(username);
            signIn(username, password);
        }
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private boolean filled(boolean withPassword) {
        // With withPassword false the right-hand term is true, so only the email decides. For
        // example, email "a@b" with a blank password gives true for recovery but false for
        // sign-in.
        boolean filled = !TextUtils.isEmpty(text(mEmail)) && (!withPassword || !TextUtils.isEmpty(text(mPassword)));
        if (!filled) mMessage.setText(R.string.login_empty);
        return filled;
    }

    /**
     * The response body is ignored: success shows the given string resource, and any error shows
     * the same generic failure text.
     */
    private VolleyJSONObjectResponseListener reporting(final int success) {
        return new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                mMessage.setText(success);
            }

            @Override
            public void onError(VolleyError error) {
                mMessage.setText(R.string.login_failed);
            }
        };
    }

    private void signIn(String username, String password) {
        ApiLoginServices.getInstance().login(this, username, password, new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen, so Back from MainActivity does not come back
                // here.
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                mMessage.setText(R.string.login_failed);
            }
        });
    }
}
