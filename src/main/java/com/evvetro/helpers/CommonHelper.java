/*
 * Groups formatting, parsing and validation helpers behind one instance created when the class
 * loads. They cover dates with two fixed patterns, form-field, email and password checks, reading
 * a text asset into one string, currency and file-size formatting, a two-colour key/value label,
 * and a reverse map lookup. The methods do not call one another. The only instance state is the
 * two date formatters, which every caller going through getInstance shares.
 */
package com.evvetro.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;

import com.evvetro.R;
import com.evvetro.application.EvvetroApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonHelper {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static CommonHelper ourInstance = new CommonHelper();

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSZ";
    private static final String DATE_FORMAT_PARSE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String PASSWORD_PATTERN =
            "(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&amp;*()_+}{&quot;:;'?/&gt;.&lt;,])(?!.*\\s).*$";
    /**
     * Minimum accepted password length: a 6-character password fails before any character is
     * checked.
     */
    private static final int PASSWORD_LENGTH = 7;
    /**
     * A password passes validation once it has the minimum length and contains at least one of
     * these characters.
     */
    private static final char[] PASSWORD_SPECIAL_CHARACTERS = {'!', '~', '`', '@', '#', '$', '%', '^', '&', '*', '-', '+', '(', ')', ';', ':', '=', '{', '}', '[', ']', ',', '.', '<', '>', '?', '\\', '/', '"', '\'' };

    /**
     * Output adds fractional seconds and a numeric zone offset such as +0100; the parse pattern
     * below stops at the seconds and has neither.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    private SimpleDateFormat dateFormatParse = new SimpleDateFormat(DATE_FORMAT_PARSE, Locale.US);

    public static CommonHelper getInstance() {
        return ourInstance;
    }

    private CommonHelper() {
    }

    public String formatToISO8601Date(Date date) {
        return dateFormat.format(date);
    }

    /**
     * DateFormat.parse reads from the start and ignores trailing text, so an input carrying a
     * fraction and offset after the seconds still parses, with both dropped and the time read in
     * the device time zone; input whose start does not match is logged and gives null.
     */
    public Date parseFromISO8601DateString(String dateString) {
        Date date = null;
        try {
            date = dateFormatParse.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * ORs over every field, so the result is true when at least one is non-empty; null fields
     * count as empty, and calling with no arguments gives false.
     */
    public boolean hasValueInFields(Editable... fields) {
        boolean hasValue = false;
        for (Editable field : fields) {
            hasValue |= !TextUtils.isEmpty(field);
        }
        return hasValue;
    }

    /**
     * Null or empty input is rejected before the platform email pattern runs.
     */
    public boolean stringIsValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Only the length and the special-character list decide the result: "abcdefg" fails and
     * "abc!efg" passes at the first matching character. target must not be null.
     */
    public boolean stringIsValidPassword(CharSequence target) {
        if (target.length() < PASSWORD_LENGTH) {
            return false;
        }

        boolean containsSpecialCharacter = false;
        for (int i=0;i<PASSWORD_SPECIAL_CHARACTERS.length;i++) {
            containsSpecialCharacter |= target.toString().contains(String.valueOf(PASSWORD_SPECIAL_CHARACTERS[i]));
            if (containsSpecialCharacter) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the asset through the application's AssetManager as UTF-8 and joins lines without
     * separators, so lines "a" and "b" yield "ab". On an IOException the error is logged and the
     * text read so far is returned, which is "" if the asset could not be opened.
     */
    public String readStringFromAssetFilename(String filename) {
        BufferedReader reader = null;
        String returnString = "";
        try {
            reader = new BufferedReader(
                    new InputStreamReader(EvvetroApplication.getInstance().getAssets().open(filename), "UTF-8"));

            // read line by line until end of file
            String mLine = reader.readLine();
            while (mLine != null) {
                returnString += mLine;
                mLine = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            Log.e(this.getClass().getName(), e.getMessage());
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Symbol placement and separators come from the device locale, the currency from its ISO 4217
     * code: 12.5 with "EUR" under a US locale gives "€12.50". Currency.getInstance throws
     * IllegalArgumentException for an unknown code.
     */
    public String formatPrice(float value, String currency) {
        NumberFormat format =  NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currency));
        return format.format(value);
    }


    public String readableFileSize(long size) {
        // Zero or negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // Whole number of 1024 steps: for 1536, log10(1536)/log10(1024) ≈ 1.06, which truncates to
        // 1, so 1536/1024 formats as "1.5 kB"; 500 gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Builds "KEY value", with the upper-cased key and its trailing space in bold gray and the
     * value in bold blue. For key "vat" and value "22%", the spans cover 0–4 and 4–7.
     */
    public SpannableStringBuilder getColoredString(Context ctx, String key, String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(key.toUpperCase() + " ");
        sb.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.gray_add)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex = sb.length();
        sb.append(value);
        sb.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), startIndex, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Linear scan that returns the first key whose value equals the argument, in the map's
     * iteration order, or null when none matches. Every value must be non-null because equals is
     * called on it.
     */
    public Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }
}
