// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** JSON helpers and the canonicalisation applied to every body the app sends. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private static final Set<String> NUMBERS = Set.of("Quantity", "PricePerUnit", "DiscountRate", "Amount",
            "DefaultQuantity", "DefaultDiscountRate", "ExchangeRate", "SocialSecurityRate", "SocialInsuranceFundRate",
            "WithholdingTaxRate", "WithholdingTaxMaxTaxableAmountRate", "SocialInsuranceWithholdingRate",
            "VatRateForExpenses", "Rate");
    private static final Set<String> INTEGERS = Set.of("NumberOfParcels", "TermsValue", "FiscalAccountRegimeID",
            "SectionalID", "ReferenceDocumentID", "ReferencedProductID", "ReferencedContactID", "ExportTemplateID",
            "ReferenceDeliveryNoteID");
    private static final Set<String> BOOLEANS = Set.of("Paid", "WasPaid", "Confirmed", "IsDefault",
            "InverseCalculation", "IsExpense", "IsRecurringDocument");
    private static final Pattern ISO_RX =
            Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2}))?)?");
    // java.util.Date#toString, which org.json writes for a Date put into a JSONObject.
    private static final Pattern DATE_TOSTRING =
            Pattern.compile("^[A-Za-z]{3} ([A-Za-z]{3}) (\\d{1,2}) (\\d{2}):(\\d{2}):(\\d{2}) \\S+ (\\d{4})$");
    private static final List<DateTimeFormatter> LOCALE_FORMATS = List.of(
            DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US),
            DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm:ss", Locale.ITALIAN),
            DateTimeFormatter.ofPattern("d MMM yyyy HH:mm:ss", Locale.ITALIAN),
            DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm:ss", Locale.UK),
            DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm:ss", Locale.GERMAN),
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.ROOT));

    private Json() {}

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            if (x instanceof JsonElement) a.add((JsonElement) x);
            else if (x instanceof Number) a.add((Number) x);
            else a.add(String.valueOf(x));
        }
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static BigDecimal dec(JsonObject o, String k, BigDecimal def) {
        String s = str(o, k);
        if (blank(s)) return def;
        BigDecimal d = parseNumber(s);
        if (d == null) throw new BillingApi.ApiError(400, "InvalidNumber", k + ": not a number: " + s);
        return d;
    }

    static long lng(JsonObject o, String k, long def) {
        BigDecimal d = dec(o, k, null);
        return d == null ? def : d.longValue();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static String iso(LocalDateTime t) {
        return t.withNano(0).format(ISO);
    }

    static LocalDateTime dateOf(JsonObject o, String k) {
        String s = str(o, k);
        return blank(s) ? null : parseDate(s);
    }

    /** Accepts ISO (with or without time, offset or fraction), Date#toString and common locale formats. */
    static LocalDateTime parseDate(String s) {
        s = s.trim().replace('\u202f', ' ').replace('\u00a0', ' ');
        try {
            Matcher m = ISO_RX.matcher(s);
            if (m.find()) {
                return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                        m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            }
            m = DATE_TOSTRING.matcher(s);
            if (m.matches()) {
                int month = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(lower(m.group(1))) / 3 + 1;
                if (month > 0) {
                    return LocalDateTime.of(Integer.parseInt(m.group(6)), month, Integer.parseInt(m.group(2)),
                            Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
                }
            }
        } catch (DateTimeException | NumberFormatException e) {
            return null;
        }
        for (DateTimeFormatter f : LOCALE_FORMATS) {
            try {
                return LocalDateTime.parse(s, f);
            } catch (DateTimeParseException ignored) {
                // next format
            }
        }
        return null;
    }

    /** A day bound from a query value (yyyy-MM-dd or a full timestamp); null when blank. */
    static LocalDate day(String s, String name) {
        if (blank(s) || s.trim().equalsIgnoreCase("null")) return null; // an unset filter comes as "null"
        LocalDateTime t = parseDate(s);
        if (t == null) throw new BillingApi.ApiError(400, "InvalidDate", name + ": unreadable date: " + s);
        return t.toLocalDate();
    }

    /** Numbers typed by people: "12,50", "1.234,56", "1,234.56", " 7 ". */
    static BigDecimal parseNumber(String s) {
        s = s.trim().replace(" ", "").replace("\u00a0", "");
        int comma = s.lastIndexOf(','), dot = s.lastIndexOf('.');
        if (comma > dot) s = s.replace(".", "").replace(',', '.');
        else if (comma >= 0) s = s.replace(",", "");
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Dates to yyyy-MM-ddTHH:mm:ss, typed numbers and booleans from strings, empty dates and ids dropped. */
    static void normalize(JsonElement e) {
        if (e == null) return;
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) normalize(c);
            return;
        }
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            JsonElement v = o.get(k);
            if (v.isJsonNull()) {
                o.remove(k);
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String s = v.getAsString().trim();
                if (k.endsWith("Date")) {
                    if (s.isEmpty()) { o.remove(k); continue; }
                    LocalDateTime t = parseDate(s);
                    if (t == null) throw new BillingApi.ApiError(400, "InvalidDate", k + ": unreadable date: " + s);
                    o.addProperty(k, iso(t));
                } else if (NUMBERS.contains(k) || INTEGERS.contains(k)) {
                    if (s.isEmpty()) { o.remove(k); continue; }
                    BigDecimal d = parseNumber(s);
                    if (d == null) throw new BillingApi.ApiError(400, "InvalidNumber", k + ": not a number: " + s);
                    if (INTEGERS.contains(k)) o.addProperty(k, d.longValue());
                    else o.addProperty(k, d);
                } else if (BOOLEANS.contains(k)) {
                    if (s.equalsIgnoreCase("true") || s.equals("1")) o.addProperty(k, true);
                    else if (s.equalsIgnoreCase("false") || s.equals("0") || s.isEmpty()) o.addProperty(k, false);
                    else throw new BillingApi.ApiError(400, "InvalidBoolean", k + ": not a boolean: " + s);
                }
            } else {
                normalize(v);
            }
        }
    }
}
