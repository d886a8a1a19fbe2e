// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/** VAT number and fiscal code checks: Italian check digits, format only elsewhere. */
final class Checks {
    private static final Map<String, String> VAT_FORMATS = Map.ofEntries(
            Map.entry("AT", "U\\d{8}"), Map.entry("BE", "[01]\\d{9}"), Map.entry("BG", "\\d{9,10}"),
            Map.entry("CY", "\\d{8}[A-Z]"), Map.entry("CZ", "\\d{8,10}"), Map.entry("DE", "\\d{9}"),
            Map.entry("DK", "\\d{8}"), Map.entry("EE", "\\d{9}"), Map.entry("EL", "\\d{9}"), Map.entry("GR", "\\d{9}"),
            Map.entry("ES", "[A-Z0-9]\\d{7}[A-Z0-9]"), Map.entry("FI", "\\d{8}"),
            Map.entry("FR", "[A-HJ-NP-Z0-9]{2}\\d{9}"), Map.entry("HR", "\\d{11}"), Map.entry("HU", "\\d{8}"),
            Map.entry("IE", "\\d[A-Z0-9+*]\\d{5}[A-W][A-I]?"), Map.entry("LT", "\\d{9}|\\d{12}"),
            Map.entry("LU", "\\d{8}"), Map.entry("LV", "\\d{11}"), Map.entry("MT", "\\d{8}"),
            Map.entry("NL", "\\d{9}B\\d{2}"), Map.entry("PL", "\\d{10}"), Map.entry("PT", "\\d{9}"),
            Map.entry("RO", "\\d{2,10}"), Map.entry("SE", "\\d{12}"), Map.entry("SI", "\\d{8}"),
            Map.entry("SK", "\\d{10}"), Map.entry("GB", "\\d{9}|\\d{12}|GD\\d{3}|HA\\d{3}"),
            Map.entry("CH", "(CHE)?\\d{9}(MWST|TVA|IVA)?"), Map.entry("SM", "\\d{5}"));
    private static final String CF_FORMAT =
            "[A-Z]{6}[0-9LMNPQRSTUV]{2}[ABCDEHLMPRST][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]";
    private static final int[] CF_ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16,
        10, 22, 25, 24, 23};

    private Checks() {}

    private static String clean(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ROOT).replaceAll("[\\s.\\-/]", "");
    }

    private static String country(String country, String code) {
        String c = clean(country);
        if (c.length() == 2 && c.chars().allMatch(Character::isLetter)) return c;
        return code.length() > 2 && Character.isLetter(code.charAt(0)) && Character.isLetter(code.charAt(1))
                ? code.substring(0, 2) : "IT";
    }

    /** Italian partita IVA: 11 digits, Luhn-like check digit. */
    static boolean partitaIva(String s) {
        if (!s.matches("\\d{11}") || s.equals("00000000000")) return false;
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            int d = s.charAt(i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return (10 - sum % 10) % 10 == s.charAt(10) - '0';
    }

    /** Italian codice fiscale: 16 characters, odd/even table check character (omocodia letters allowed). */
    static boolean codiceFiscale(String s) {
        if (!s.matches(CF_FORMAT)) return false;
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = s.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += i % 2 == 0 ? CF_ODD[v] : v;
        }
        return s.charAt(15) == (char) ('A' + sum % 26);
    }

    static JsonObject vatNumber(String code, String countryParam, boolean useServices) {
        String raw = clean(code), cc = country(countryParam, raw);
        String n = raw.startsWith(cc) || (cc.equals("GR") && raw.startsWith("EL")) ? raw.substring(2) : raw;
        boolean valid;
        String method;
        if (cc.equals("IT")) {
            valid = partitaIva(n);
            method = "CheckDigit";
        } else {
            valid = n.matches(VAT_FORMATS.getOrDefault(cc, "[A-Z0-9]{2,15}"));
            method = "Format";
        }
        JsonObject r = result(valid, n, cc, method, valid ? null : "Invalid VAT number for " + cc);
        r.addProperty("ServiceRequested", useServices);
        return r;
    }

    static JsonObject fiscalCode(String code, String countryParam) {
        String n = clean(code), cc = country(countryParam, "");
        boolean valid;
        String method = "Format";
        if (cc.equals("IT")) {
            if (n.length() == 11) {
                valid = partitaIva(n);
                method = "CheckDigit";
            } else {
                valid = codiceFiscale(n);
                method = n.length() == 16 ? "CheckCharacter" : "Format";
            }
        } else {
            valid = n.matches("[A-Z0-9]{4,20}");
        }
        return result(valid, n, cc, method, valid ? null : "Invalid fiscal code for " + cc);
    }

    private static JsonObject result(boolean valid, String code, String cc, String method, String message) {
        return Json.obj("Valid", valid, "Code", code, "Country", cc, "CheckedBy", method,
                "ServiceChecked", false, "Message", message);
    }
}
