/*
 * Builds the query strings the API services share by appending a page size, a row offset and
 * optionally a fiscal year to a relative resource path. Subclasses must name their cache file.
 */
package com.evvetro.services;

import android.util.Log;

public abstract class ApiBaseServices {
    private static final String TAG = "com.evvetro.services.ApiBaseServices";

    /**
     * Rows per page. The page number is also multiplied by this to get the row offset.
     */
    protected int PAGE_SIZE = 20;

    public abstract String filename();

    public String getUrlWithParametersForPage(String base, int pageNo)
    {
        return String.format(base + "?pagesize=%1$s&row=%2$s", PAGE_SIZE, PAGE_SIZE * pageNo);
    }

    /**
     * With base "creditnote" and pageNo 1 this gives "creditnote?pagesize=20&row=20&fiscalYear="
     * followed by the year, and it logs the result.
     */
    public String getUrlWithParametersForPageAndFiscalYear(String base, int pageNo, String fiscalYear)
    {
        String result = String.format(base + "?pagesize=%1$s&row=%2$s&fiscalYear=%3$s", PAGE_SIZE, PAGE_SIZE * pageNo, fiscalYear);
        Log.e(TAG, "*******URI*******: " + result);

        return result;
    }

    public String getUrlWithParametersForFiscalYear(String base, String fiscalYear)
    {
        return String.format(base + "?fiscalYear=%1$s", fiscalYear);
    }
}
