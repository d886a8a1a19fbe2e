package com.evvetro.models.platform;

import java.util.List;

/**
 * Holder for per-user settings. Unlike the totals model, it carries no Gson or Parceler
 * annotations, and every setter stores the value as given without checks.
 */
public class MFUser {
    private static final String TAG = MFUser.class.getName();

    // invoice numbering mode constants
    public static final String INVOICE_NUMBERING_MODE_MANUAL = "Manual";
    public static final String INVOICE_NUMBERING_MODE_AUTOMATIC = "Automatic";
    public static final String INVOICE_NUMBERING_MODE_AUTOMATIC_WITH_YEAR = "AutomaticWithYear";

    // home currency
    private String userHomeCurrency;

    // country code
    private String userCountryCode;

    // invoice numbering mode
    private String userInvoiceNumberingMode;

    // user avatar
    private MFFile userAvatar;

    // list of available vat rates
    private List<MFVatRate> userVatRates;

    // list of user country fiscal regimes
    private List<MFFiscalRegime> userFiscalRegimes;

    // default user fiscal regime
    private MFFiscalRegime defaultFiscalRegime;

    // default vat rate
    private MFVatRate defaultVatRate;

    // list of documents
    private List<String> userDocuments;


    /**
     * Get user home currency
     *
     * @return user home currency
     */
    public String getUserHomeCurrency() {
        return userHomeCurrency;
    }


    /**
     * Set user home currency
     *
     * @param userHomeCurrency user home currency
     */
    public void setUserHomeCurrency(String userHomeCurrency) {
        this.userHomeCurrency = userHomeCurrency;
    }


    /**
     * Get user country code
     *
     * @return user country code
     */
    public String getUserCountryCode() {
        return userCountryCode;
    }


    /**
     * Set user country code
     *
     * @param userCountryCode user country code
     */
    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }


    /**
     * Get user invoice numbering mode
     *
     * @return user invoice numbering mode
     */
    public String getUserInvoiceNumberingMode() {
        return userInvoiceNumberingMode;
    }


    /**
     * Set user invoice numbering mode
     *
     * @param userInvoiceNumberingMode user invoice numbering mode (MANUAL, AUTOMATIC or AUTOMATIC_WITH_YEAR)
     */
    public void setUserInvoiceNumberingMode(String userInvoiceNumberingMode) {
        // Stored as given. Nothing checks that the value is one of the INVOICE_NUMBERING_MODE
        // constants.
        this.userInvoiceNumberingMode = userInvoiceNumberingMode;
    }


    /**
     * Get user avatar
     *
     * @return user avatar
     */
    public MFFile getUserAvatar() {
        return userAvatar;
    }


    /**
     * Set user avatar
     *
     * @param userAvatar user avatar
     */
    public void setUserAvatar(MFFile userAvatar) {
        this.userAvatar = userAvatar;
    }


    /**
     * Get vat rates list for user
     *
     * @return user vat rates list
     */
    public List<MFVatRate> getUserVatRates() {
        return userVatRates;
    }


    /**
     * Set vat rates list for user
     *
     * @param userVatRates vat rates list
     */
    public void setUserVatRates(List<MFVatRate> userVatRates) {
        // The list is kept by reference, so later changes made by the caller show up in
        // findVatRate.
        this.userVatRates = userVatRates;
    }


    /**
     * Get user fiscal regimes list
     *
     * @return user fiscal regimes list
     */
    public List<MFFiscalRegime> getUserFiscalRegimes() {
        return userFiscalRegimes;
    }


    /**
     * Set user fiscal regimes list
     *
     * @param userFiscalRegimes user fiscal regimes list
     */
    public void setUserFiscalRegimes(List<MFFiscalRegime> userFiscalRegimes) {
        this.userFiscalRegimes = userFiscalRegimes;
    }


    /**
     * Get user default fiscal regime
     *
     * @return user default fiscal regime
     */
    public MFFiscalRegime getDefaultFiscalRegime() {
        return defaultFiscalRegime;
    }


    /**
     * Set user default fiscal regime
     *
     * @param defaultFiscalRegime user default fiscal regime
     */
    public void setDefaultFiscalRegime(MFFiscalRegime defaultFiscalRegime) {
        // Held apart from userFiscalRegimes. Nothing here checks that the default is one of the
        // listed regimes.
        this.defaultFiscalRegime = defaultFiscalRegime;
    }


    /**
     * Get user default vat rate
     *
     * @return default vat rate
     */
    public MFVatRate getDefaultVatRate() {
        return defaultVatRate;
    }


    /**
     * Set user default vat rate
     *
     * @param defaultVatRate default vat rate
     */
    public void setDefaultVatRate(MFVatRate defaultVatRate) {
        // Held apart from userVatRates. Nothing here checks that the default is one of the listed
        // rates.
        this.defaultVatRate = defaultVatRate;
    }


    /**
     * Find vat rate identified by the given code in the vat rates list related to the user
     *
     * @param code vat rate code to locate
     * @return vat rate object or null if not found
     */
    public MFVatRate findVatRate(String code) {
        // A null list and an empty list both give null, so a null result cannot tell a missing
        // list from an unknown code.
        if (userVatRates == null || userVatRates.isEmpty()) {
            return null;
        }
        for (MFVatRate vatRate : userVatRates) {
            // The match ignores case, so "iva22" finds a rate coded "IVA22". The first match wins
            // if codes repeat. A null code or a null list entry throws NullPointerException.
            if (vatRate.getCode().compareToIgnoreCase(code) == 0) {
                return vatRate;
            }
        }
        return null;
    }


    /**
     * Get user documents
     *
     * @return user documents
     */
    public List<String> getUserDocuments() {
        return userDocuments;
    }


    /**
     * Set user documents
     *
     * @param userDocuments user documents
     */
    public void setUserDocuments(List<String> userDocuments) {
        this.userDocuments = userDocuments;
    }
}
