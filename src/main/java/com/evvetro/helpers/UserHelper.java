/*
 * Keeps the signed-in session. Token, token type, saved credentials and fiscal-year choices live
 * in the private "evvetro" SharedPreferences, while the current user and its raw profile JSON live
 * only in memory. prepareUserWithValues must run on a profile response before getCurrentUser
 * returns non-null, and it also stores the raw JSON that getRawCompanyData reads. Each setter
 * commits synchronously, so a getter called right afterwards sees the new value.
 */
package com.evvetro.helpers;

import android.content.SharedPreferences;

import com.evvetro.application.EvvetroApplication;
import com.evvetro.models.platform.MFFile;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFUser;
import com.evvetro.models.platform.MFVatRate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHelper {

    private static final String TAG = UserHelper.class.getCanonicalName();

    private static UserHelper instance;

    private SharedPreferences mPrefs;
    /**
     * Null until prepareUserWithValues runs, and rebuilt from scratch on each call.
     */
    private MFUser currentUser;
    /**
     * Profile JSON as last passed to prepareUserWithValues or setRawProfile.
     */
    private JSONObject rawProfile;

    /**
     * Preferences are opened once here with mode 0, which is MODE_PRIVATE.
     */
    protected UserHelper() {
        mPrefs = EvvetroApplication.getInstance().getSharedPreferences("evvetro", 0);
    }

    /**
     * Synchronized lazy creation, so only one instance and one preferences handle exist.
     */
    public static synchronized UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * Missing keys read as an empty string, which is what callers get before any token is saved.
     */
    public String currentToken() {
        return mPrefs.getString("token_value", "");
    }

    public String currentTokenType() {
        return mPrefs.getString("token_type", "");
    }

    /**
     * Falls back to the current calendar year as a string when no year has been chosen;
     * setCurrentFiscalYear stores its int in the same string form.
     */
    public String currentFiscalYear() {
        final Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return mPrefs.getString("pref_fiscal_year", String.valueOf(currentYear));
    }

    /**
     * The default is a one-element set holding the current year. SharedPreferences requires
     * callers not to modify the set it returns.
     */
    public Set<String> availableFiscalYears() {
        final Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return mPrefs.getStringSet("pref_fiscal_years",
                new HashSet<String>() {{
                    add(String.valueOf(currentYear));
                }}
        );
    }

    public String savedUsername() {
        return mPrefs.getString("username", "");
    }

    public String savedPassword() {
        return mPrefs.getString("password", "");
    }

    /**
     * Removes only the saved username and password; the token values stay.
     */
    public void clearSavedCredentials() {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.remove("username");
        prefEditor.remove("password");
        prefEditor.commit();
    }

    public void setCurrentToken(String token) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("token_value", token);
        prefEditor.commit();
    }

    public void setCurrentTokenType(String tokenType) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("token_type", tokenType);
        prefEditor.commit();
    }

    public void setUsername(String username) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("username", username);
        prefEditor.commit();
    }

    public void setPassword(String password) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("password", password);
        prefEditor.commit();
    }

    public void setCurrentFiscalYear(int fiscalYear) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("pref_fiscal_year", String.valueOf(fiscalYear));
        prefEditor.commit();
    }

    public void setAvailableFiscalYears(Set<String> fiscalYears) {
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putStringSet("pref_fiscal_years", fiscalYears);
        prefEditor.commit();
    }

    public MFUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Expects ResultData with Settings and CompanyData.LegalAddress objects: optJSONObject returns
     * null for a missing one, and the chained call then throws NullPointerException. Missing
     * string fields become null, while the avatar, VAT rates, fiscal regimes and invoice types are
     * set only when present.
     */
    public void prepareUserWithValues(JSONObject meObject) {
        currentUser = new MFUser();
        rawProfile = meObject;

        String userCurrency = meObject.optJSONObject("ResultData").optJSONObject("Settings").optString("HomeCurrency", null);
        currentUser.setUserHomeCurrency(userCurrency);

        String invoiceNumberingMode = meObject.optJSONObject("ResultData").optJSONObject("Settings").optString("InvoiceNumberingMode", null);
        currentUser.setUserInvoiceNumberingMode(invoiceNumberingMode);

        String countryCode = meObject.optJSONObject("ResultData").optJSONObject("CompanyData").optJSONObject("LegalAddress").optString("Country", null);
        currentUser.setUserCountryCode(countryCode);

        JSONObject userAvatar = meObject.optJSONObject("ResultData").optJSONObject("Avatar");
        if (userAvatar != null) {
            currentUser.setUserAvatar(MFFile.createFromJsonObject(userAvatar));
        }

        JSONArray userVatRates = meObject.optJSONObject("ResultData").optJSONObject("Settings").optJSONArray("VatRates");
        if (userVatRates != null) {
            currentUser.setUserVatRates(MFVatRate.createListFromJsonArray(userVatRates));
        }

        JSONArray userRegimes = meObject.optJSONObject("ResultData").optJSONObject("Settings").optJSONArray("FiscalRegimes");
        if (userRegimes != null) {
            currentUser.setUserFiscalRegimes(MFFiscalRegime.createListFromJsonArray(userRegimes));
        }

        JSONArray userDocuments = meObject.optJSONObject("ResultData").optJSONObject("Settings").optJSONArray("AvailableInvoiceTypes");
        if (userDocuments != null) {
            List<String> availableDocs = new ArrayList<>();
            if (userDocuments != null) {
                int len = userDocuments.length();
                for (int i=0;i<len;i++){
                    // Entries are read with optString, so a non-string entry is stored as its
                    // string form.
                    availableDocs.add(userDocuments.optString(i));
                }
            }
            currentUser.setUserDocuments(availableDocs);
        }

        // Runs after the lists are assigned so it sees the parsed rates. The first rate flagged
        // default wins, and if none is flagged no default is set here.
        for (MFVatRate vr: currentUser.getUserVatRates()) {
            if (vr.isDefault()) {
                currentUser.setDefaultVatRate(vr);
                break;
            }
        }

        // Same first-match rule for fiscal regimes.
        for (MFFiscalRegime fr: currentUser.getUserFiscalRegimes()) {
            if (fr.isDefault()) {
                currentUser.setDefaultFiscalRegime(fr);
                break;
            }
        }
    }

    /**
     * Returns an empty object rather than null when no profile is held; a held profile lacking
     * ResultData throws.
     */
    public JSONObject getRawCompanyData() {
        if (rawProfile != null) {
            return rawProfile.optJSONObject("ResultData").optJSONObject("CompanyData");
        } else {
            return new JSONObject();
        }
    }

    public JSONObject getRawProfile() {
        return rawProfile;
    }

    /**
     * Replaces only the raw JSON and does not rebuild currentUser, so it and getRawCompanyData can
     * reflect different profiles until prepareUserWithValues runs again.
     */
    public void setRawProfile(JSONObject rawProfile) {
        this.rawProfile = rawProfile;
    }
}
