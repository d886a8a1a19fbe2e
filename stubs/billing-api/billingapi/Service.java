// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import billingapi.BillingApi.ApiError;
import billingapi.BillingApi.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory accounts and everything they hold; every answer is computed from what was sent. */
final class Service {
    /** Path of each collection and the entity type the app uses for it. */
    static final Map<String, String> KINDS = new LinkedHashMap<>();
    static {
        String[] k = {"invoice", "Invoice", "receipt", "Receipt", "creditnote", "CreditNote", "proforma", "Proforma",
            "deliverynote", "DeliveryNote", "estimate", "Estimate", "receivedinvoice", "ReceivedInvoice",
            "receivedcreditnote", "ReceivedCreditNote", "contact", "Contact", "product", "Product", "bank", "Bank"};
        for (int i = 0; i < k.length; i += 2) KINDS.put(k[i], k[i + 1]);
    }
    private static final Map<String, String> LABELS = Map.of("invoice", "Invoice", "receipt", "Receipt",
            "creditnote", "Credit note", "proforma", "Pro forma", "deliverynote", "Delivery note", "estimate", "Estimate",
            "receivedinvoice", "Received invoice", "receivedcreditnote", "Received credit note");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    static final class StoredFile {
        long id;
        String publicId, filename, contentType, created, entityType;
        long objectId;
        byte[] bytes;
    }

    static final class Account {
        final long id;
        final String email, password;
        final JsonObject company, settings;
        final Map<String, TreeMap<Long, JsonObject>> data = new HashMap<>();
        final TreeMap<Long, StoredFile> files = new TreeMap<>();
        final List<JsonObject> activity = new ArrayList<>();
        int progressivo;

        Account(long id, String email, String password, JsonObject company, JsonObject settings) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.company = company;
            this.settings = settings;
        }

        TreeMap<Long, JsonObject> coll(String kind) {
            return data.computeIfAbsent(kind, k -> new TreeMap<>());
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> seqs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private long next(String kind) {
        return seqs.computeIfAbsent(kind, k -> new AtomicLong()).incrementAndGet();
    }

    static boolean isDoc(String kind) {
        return LABELS.containsKey(kind);
    }

    static JsonObject ok(JsonElement data) {
        return Json.obj("ResultData", data);
    }

    private static ApiError notFound(String what, Object id) {
        return new ApiError(404, "NotFound", what + " " + id + " not found");
    }

    // ---------------------------------------------------------------- accounts

    JsonObject signup(Req r) {
        JsonObject b = r.json();
        String email = Json.str(b, "Email"), password = Json.str(b, "Password");
        String country = Json.str(b, "Country"), language = Json.str(b, "Language");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw new ApiError(400, "InvalidEmail", "A valid Email is required");
        if (Json.blank(password)) throw new ApiError(400, "InvalidPassword", "A Password is required");
        country = Json.blank(country) ? "IT" : country.trim().toUpperCase();
        if (!country.matches("[A-Z]{2}")) throw new ApiError(400, "InvalidCountry", "Country must be a 2-letter code");
        language = Json.blank(language) ? country.toLowerCase() : Json.lower(language.trim());
        email = email.trim();
        synchronized (accounts) {
            if (accounts.containsKey(Json.lower(email))) throw new ApiError(409, "DuplicateEmail", "An account with this email already exists");
            long id = next("account");
            JsonObject company = Json.obj("ID", id, "Code", id, "Type", "Company", "CompanyName", "", "Email", email,
                    "VatNumber", "", "FiscalCode", "",
                    "LegalAddress", Json.obj("Address", "", "Municipality", "", "Cap", "", "State", "", "Country", country),
                    "ContactInfo", Json.obj("Title", "", "Name", "", "Lastname", ""));
            JsonArray vat = new JsonArray();
            vat.add(Json.obj("ID", 1, "Code", "IVA22", "Rate", 22, "Description", "IVA 22%", "IsDefault", true));
            vat.add(Json.obj("ID", 2, "Code", "IVA10", "Rate", 10, "Description", "IVA 10%", "IsDefault", false));
            vat.add(Json.obj("ID", 3, "Code", "IVA4", "Rate", 4, "Description", "IVA 4%", "IsDefault", false));
            vat.add(Json.obj("ID", 4, "Code", "IVA0", "Rate", 0, "Description", "Esente art. 10", "IsDefault", false));
            JsonArray regimes = new JsonArray();
            regimes.add(Json.obj("ID", 1, "Code", 1, "Name", "Regime ordinario", "Description", "Ordinary VAT regime",
                    "IsDefault", true, "VatApplies", true));
            regimes.add(Json.obj("ID", 2, "Code", 2, "Name", "Regime forfettario", "Description", "Flat-rate regime, no VAT",
                    "IsDefault", false, "VatApplies", false,
                    "NonTaxableDescription", "Operazione senza IVA (art. 1 c. 54-89 L. 190/2014)"));
            regimes.add(Json.obj("ID", 3, "Code", 3, "Name", "Professionista", "Description",
                    "VAT, 4% social insurance fund, 20% withholding tax", "IsDefault", false, "VatApplies", true,
                    "SocialInsuranceFundRate", 4, "WithholdingTaxRate", 20));
            JsonObject settings = Json.obj("HomeCurrency", "EUR", "InvoiceNumberingMode", "Automatic",
                    "Language", language, "Country", country, "VatRates", vat, "FiscalRegimes", regimes,
                    "AvailableInvoiceTypes", Json.arr(List.of("Invoice", "Receipt", "CreditNote", "Proforma",
                            "DeliveryNote", "Estimate")));
            Account a = new Account(id, email, password, company, settings);
            accounts.put(Json.lower(email), a);
            return ok(Json.obj("ID", id, "Email", email, "Country", country, "Language", language,
                    "CreatedDate", Json.iso(LocalDateTime.now())));
        }
    }

    JsonObject recoverPassword(Req r) {
        String email = r.q("email");
        if (Json.blank(email)) throw new ApiError(400, "MissingEmail", "email is required");
        synchronized (accounts) {
            if (!accounts.containsKey(Json.lower(email.trim()))) throw notFound("Account", email);
        }
        return ok(Json.obj("Email", email.trim(), "Sent", true));
    }

    JsonObject login(Req r) {
        String h = r.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) throw new ApiError(401, "Unauthorized", "Basic credentials required");
        String cred;
        try {
            cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(401, "Unauthorized", "Malformed Basic credentials");
        }
        int colon = cred.indexOf(':');
        Account a;
        synchronized (accounts) {
            a = colon < 0 ? null : accounts.get(Json.lower(cred.substring(0, colon)));
        }
        if (a == null || !a.password.equals(cred.substring(colon + 1))) throw new ApiError(401, "Unauthorized", "Wrong email or password");
        byte[] t = new byte[24];
        random.nextBytes(t);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
        tokens.put(token, a);
        return Json.obj("access_token", token, "token_type", "Bearer");
    }

    Account auth(Req r) {
        String h = r.header("Authorization");
        if (h != null) {
            String[] parts = h.trim().split("\\s+");
            Account a = tokens.get(parts[parts.length - 1]);
            if (a != null) return a;
        }
        throw new ApiError(401, "Unauthorized", "A valid access token is required");
    }

    JsonObject profile(Account a) {
        return ok(Json.obj("ID", a.id, "Email", a.email, "CompanyData", a.company.deepCopy(),
                "Settings", a.settings.deepCopy()));
    }

    private String home(Account a) {
        return Json.str(a.settings, "HomeCurrency");
    }

    private JsonObject regime(Account a, long code) {
        for (JsonElement e : a.settings.getAsJsonArray("FiscalRegimes")) {
            JsonObject g = e.getAsJsonObject();
            if (code <= 0 ? Json.bool(g, "IsDefault") : Json.lng(g, "Code", 0) == code) return g;
        }
        throw new ApiError(400, "UnknownFiscalRegime", "Unknown fiscal regime: " + code);
    }

    // ---------------------------------------------------------------- lists and dates

    /** The date a document is listed and filtered by: accounting date, else issue date. */
    static LocalDateTime docDate(JsonObject d) {
        LocalDateTime t = Json.dateOf(d, "AccountingDate");
        if (t == null) t = Json.dateOf(d, "IssueDate");
        return t == null ? Json.dateOf(d, "CreatedDate") : t;
    }

    static boolean paid(JsonObject d) {
        return Json.bool(Json.o(d, "PaymentsData"), "Paid");
    }

    static boolean expired(JsonObject d) {
        LocalDateTime due = Json.dateOf(Json.o(d, "PaymentsData"), "DueDate");
        return !paid(d) && due != null && !due.isAfter(LocalDateTime.now());
    }

    static boolean confirmed(JsonObject d) {
        return Json.bool(d, "Confirmed") || !Json.blank(Json.str(d, "ConfirmationDate"));
    }

    private static Boolean tri(Req r, String name) {
        String v = r.q(name);
        if (Json.blank(v) || v.trim().equalsIgnoreCase("null")) return null; // the app formats an unset filter as "null"
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        throw new ApiError(400, "InvalidFilter", name + " must be true or false");
    }

    static JsonObject page(List<JsonObject> all, Req r) {
        int size = r.qInt("pagesize", 20), row = r.qInt("row", 0);
        if (size <= 0) size = 20;
        row = Math.max(0, row);
        JsonArray set = new JsonArray();
        for (int i = row; i < all.size() && i < row + size; i++) set.add(all.get(i));
        return ok(Json.obj("Count", all.size(), "PageSize", size, "Row", row, "ResultSet", set));
    }

    private static String sortName(String kind, JsonObject o) {
        String n = kind.equals("contact") ? Json.str(o, "CompanyName") : kind.equals("product") ? Json.str(o, "Description") : Json.str(o, "Name");
        if (Json.blank(n) && kind.equals("contact")) n = Json.str(o, "Name") + " " + Json.str(o, "Lastname");
        if (Json.blank(n) && kind.equals("product")) n = Json.str(o, "Code");
        return Json.lower(n == null ? "" : n.trim());
    }

    private static Comparator<JsonObject> order(String kind) {
        Comparator<JsonObject> byId = Comparator.comparingLong(o -> Json.lng(o, "ID", 0));
        if (isDoc(kind)) {
            return Comparator.comparing((JsonObject o) -> docDate(o), Comparator.nullsLast(Comparator.reverseOrder()))
                    .thenComparing(byId.reversed());
        }
        return Comparator.comparing((JsonObject o) -> sortName(kind, o)).thenComparing(byId);
    }

    JsonObject list(Account a, String kind, Req r) {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        if (isDoc(kind)) {
            String fy = r.q("fiscalyear");
            if (!Json.blank(fy)) {
                int year = r.qInt("fiscalyear", 0);
                f.add(d -> docDate(d) != null && docDate(d).getYear() == year);
            }
            LocalDate from = Json.day(r.q("fromdate"), "fromdate"), to = Json.day(r.q("todate"), "todate");
            if (from != null) f.add(d -> docDate(d) != null && !docDate(d).toLocalDate().isBefore(from));
            if (to != null) f.add(d -> docDate(d) != null && !docDate(d).toLocalDate().isAfter(to));
            Boolean p = tri(r, "paid"), x = tri(r, "expired"), c = tri(r, "confirmed");
            if (p != null) f.add(d -> paid(d) == p);
            if (x != null) f.add(d -> expired(d) == x);
            if (c != null) f.add(d -> confirmed(d) == c);
        } else if (kind.equals("bank")) {
            Boolean def = tri(r, "default");
            if (def != null) f.add(b -> Json.bool(b, "IsDefault") == def);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : a.coll(kind).values()) if (f.stream().allMatch(p -> p.test(o))) out.add(o);
        out.sort(order(kind));
        return page(out, r);
    }

    JsonObject get(Account a, String kind, long id) {
        JsonObject o = a.coll(kind).get(id);
        if (o == null) throw notFound(KINDS.get(kind), id);
        return ok(o);
    }

    // ---------------------------------------------------------------- create / update / delete

    JsonObject create(Account a, String kind, Req r) {
        JsonObject b = r.json();
        long id = next(kind);
        JsonObject o = isDoc(kind) ? prepareDoc(a, kind, b, null) : prepareRegistry(a, kind, b, null);
        o.addProperty("ID", id);
        o.addProperty("CreatedDate", Json.iso(LocalDateTime.now()));
        a.coll(kind).put(id, o);
        if (isDoc(kind)) attachPdf(a, kind, o, r);
        log(a, "Created", KINDS.get(kind), id, props(kind, o), r);
        return ok(o);
    }

    JsonObject update(Account a, String kind, long id, Req r) {
        JsonObject old = a.coll(kind).get(id);
        if (old == null) throw notFound(KINDS.get(kind), id);
        JsonObject b = r.json();
        JsonObject o = isDoc(kind) ? prepareDoc(a, kind, b, old) : prepareRegistry(a, kind, b, old);
        o.addProperty("ID", id);
        Json.put(o, "CreatedDate", Json.str(old, "CreatedDate"));
        o.addProperty("ModifiedDate", Json.iso(LocalDateTime.now()));
        if (old.has("PDF")) o.add("PDF", old.get("PDF"));
        a.coll(kind).put(id, o);
        if (isDoc(kind)) attachPdf(a, kind, o, r);
        log(a, "Edited", KINDS.get(kind), id, props(kind, o), r);
        return ok(o);
    }

    JsonObject delete(Account a, String kind, long id, Req r) {
        JsonObject o = a.coll(kind).remove(id);
        if (o == null) throw notFound(KINDS.get(kind), id);
        for (StoredFile f : new ArrayList<>(a.files.values())) {
            if (f.objectId == id && KINDS.get(kind).equals(f.entityType)) {
                a.files.remove(f.id);
                log(a, "Deleted", "File", f.id, fileProps(f), r);
            }
        }
        log(a, "Deleted", KINDS.get(kind), id, props(kind, o), r);
        return ok(Json.obj("ID", id, "Deleted", true));
    }

    private JsonObject prepareRegistry(Account a, String kind, JsonObject b, JsonObject old) {
        b.remove("ID");
        Json.normalize(b);
        if (kind.equals("contact")) {
            if (Json.blank(Json.str(b, "CompanyName")) && Json.blank(Json.str(b, "Name")) && Json.blank(Json.str(b, "Lastname"))) {
                throw new ApiError(400, "MissingName", "A contact needs CompanyName, Name or Lastname");
            }
            long code = old != null ? Json.lng(old, "Code", 0) : 0;
            if (code == 0) for (JsonObject c : a.coll("contact").values()) code = Math.max(code, Json.lng(c, "Code", 0));
            b.addProperty("Code", old != null ? code : code + 1);
            if (Json.blank(Json.str(b, "Type"))) b.addProperty("Type", "Contact");
        } else if (kind.equals("product")) {
            if (Json.blank(Json.str(b, "Description")) && Json.blank(Json.str(b, "Code"))) {
                throw new ApiError(400, "MissingDescription", "A product needs a Description or a Code");
            }
            String cur = Json.str(b, "Currency");
            b.addProperty("Currency", Totals.norm(Json.blank(cur) ? home(a) : cur));
            if (!Json.blank(Json.str(b, "VatRateCode"))) Totals.findVat(a.settings.getAsJsonArray("VatRates"), Json.str(b, "VatRateCode"));
        } else {
            if (Json.blank(Json.str(b, "Name")) && Json.blank(Json.str(b, "IBAN")) && Json.blank(Json.str(b, "Iban"))) {
                throw new ApiError(400, "MissingName", "A bank needs a Name or an IBAN");
            }
            boolean def = Json.bool(b, "IsDefault");
            b.addProperty("IsDefault", def);
            if (def) for (JsonObject other : a.coll("bank").values()) other.addProperty("IsDefault", false);
        }
        return b;
    }

    private static String currencyCode(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return Json.str(e.getAsJsonObject(), "Code");
        return e.isJsonPrimitive() ? e.getAsString().trim() : null;
    }

    private JsonObject prepareDoc(Account a, String kind, JsonObject b, JsonObject old) {
        for (String k : new String[] {"ID", "PDF", "Totals", "CreatedDate", "ModifiedDate"}) b.remove(k);
        Json.normalize(b);
        for (String p : new String[] {"Buyer", "Seller"}) {
            JsonObject c = Json.o(b, p);
            if (c == null) continue;
            for (String k : new String[] {"LegalAddress", "WorkAddress"}) if (Json.o(c, k) == null) c.add(k, new JsonObject());
            // the app reads a party's ID as the id of the contact it was taken from
            long contact = Json.lng(c, "ReferencedContactID", 0);
            if (contact > 0) c.addProperty("ID", contact);
        }
        String cur = currencyCode(b.get("Currency"));
        cur = Totals.norm(Json.blank(cur) ? home(a) : cur);
        b.add("Currency", Totals.currency(cur));
        String ex = currencyCode(b.get("ExchangeCurrency"));
        if (ex != null && Totals.known(ex) && !Totals.norm(ex).equals(cur)) {
            b.add("ExchangeCurrency", Totals.currency(ex));
            if (Json.dec(b, "ExchangeRate", BigDecimal.ZERO).signum() <= 0) b.addProperty("ExchangeRate", Totals.rate(cur, ex));
        } else {
            b.remove("ExchangeCurrency");
            b.remove("ExchangeRate");
        }
        if (Json.blank(Json.str(b, "IssueDate"))) b.addProperty("IssueDate", Json.iso(LocalDateTime.now()));
        long sectional = Json.lng(b, "SectionalID", 0);
        b.addProperty("SectionalID", sectional);
        JsonArray items = Json.a(b, "Items");
        if (items == null) {
            if (b.has("Items")) throw new ApiError(400, "InvalidItems", "Items must be an array");
            items = new JsonArray();
            b.add("Items", items);
        }
        JsonObject regime = regime(a, Json.lng(b, "FiscalAccountRegimeID", 0));
        b.add("FiscalAccountRegimeID", regime.get("Code"));
        b.add("Totals", Totals.compute(items, cur, supplierRates(regime, b), a.settings.getAsJsonArray("VatRates"), true));
        JsonObject pay = Json.o(b, "PaymentsData");
        if (pay != null) derivePayments(pay);
        if (Json.blank(Json.str(b, "Code"))) {
            String oldCode = old == null ? null : Json.str(old, "Code");
            int year = docDate(b).getYear();
            b.addProperty("Code", !Json.blank(oldCode) ? oldCode : nextCode(a, kind, year, sectional));
        }
        if (kind.equals("estimate")) {
            if (!Json.bool(b, "Confirmed")) b.remove("ConfirmationDate");
            else if (Json.blank(Json.str(b, "ConfirmationDate"))) {
                String was = old == null ? null : Json.str(old, "ConfirmationDate");
                b.addProperty("ConfirmationDate", was != null ? was : Json.iso(LocalDateTime.now()));
            }
        }
        if (kind.equals("invoice")) prepareEInvoice(b, old);
        return b;
    }

    /** Paid when every instalment was paid; due date = first unpaid instalment's (else the last one's). */
    private static void derivePayments(JsonObject pay) {
        JsonArray inst = Json.a(pay, "Instalments");
        if (inst == null || inst.size() == 0) return;
        boolean allPaid = true;
        LocalDateTime firstUnpaid = null, last = null;
        for (JsonElement e : inst) {
            if (!e.isJsonObject()) continue;
            JsonObject i = e.getAsJsonObject();
            LocalDateTime due = Json.dateOf(i, "DueDate");
            if (due != null && (last == null || due.isAfter(last))) last = due;
            if (!Json.bool(i, "WasPaid")) {
                allPaid = false;
                if (due != null && (firstUnpaid == null || due.isBefore(firstUnpaid))) firstUnpaid = due;
            }
        }
        pay.addProperty("Paid", allPaid);
        if (!pay.has("DueDate") && (firstUnpaid != null || last != null)) {
            pay.addProperty("DueDate", Json.iso(firstUnpaid != null ? firstUnpaid : last));
        }
    }

    private static boolean eFormat(JsonObject inv) {
        String f = Json.str(inv, "DocumentFormat");
        return "IT_FPA".equalsIgnoreCase(f) || "IT_FPR".equalsIgnoreCase(f);
    }

    /** Keeps the server-owned transmission data across edits; e-invoices always carry a status. */
    private static void prepareEInvoice(JsonObject b, JsonObject old) {
        JsonObject fpa = Json.o(b, "FatturaPA"), oldFpa = Json.o(old, "FatturaPA");
        if (fpa == null && oldFpa == null && !eFormat(b)) return;
        if (fpa == null) {
            fpa = new JsonObject();
            b.add("FatturaPA", fpa);
        }
        JsonObject dt = Json.o(fpa, "DatiTrasmissione");
        if (dt == null) {
            dt = new JsonObject();
            fpa.add("DatiTrasmissione", dt);
        }
        if (oldFpa != null) {
            for (String k : new String[] {"TransmissionStatus", "TransmissionDate", "SDIIdentifier", "XML", "PDFSogei",
                "AttestationFile", "ReceiptDate"}) {
                if (oldFpa.has(k)) fpa.add(k, oldFpa.get(k));
            }
            JsonObject oldDt = Json.o(oldFpa, "DatiTrasmissione");
            for (String k : new String[] {"IdTrasmittente", "ProgressivoInvio", "FormatoTrasmissione"}) {
                if (oldDt != null && oldDt.has(k)) dt.add(k, oldDt.get(k));
            }
        }
        if (!fpa.has("TransmissionStatus")) fpa.addProperty("TransmissionStatus", "NotTransmitted");
        if (old != null && old.has("Status") && !b.has("Status")) b.add("Status", old.get("Status"));
    }

    // ---------------------------------------------------------------- numbering

    private static long sectionalOf(JsonObject d) {
        return Json.lng(d, "SectionalID", 0);
    }

    private static int number(String code) {
        Matcher m = LEADING_NUMBER.matcher(code == null ? "" : code);
        return m.find() && m.group(1).length() < 10 ? Integer.parseInt(m.group(1)) : 0;
    }

    private String sectionalName(Account a, String kind, long sectional) {
        if (sectional == 0) return "";
        for (JsonObject d : a.coll(kind).values()) {
            if (sectionalOf(d) == sectional && !Json.blank(Json.str(d, "SectionalName"))) return Json.str(d, "SectionalName");
        }
        return String.valueOf(sectional);
    }

    private String pattern(Account a, long sectional) {
        String p = sectional == 0 ? "{N}" : "{N}/{S}";
        return "AutomaticWithYear".equalsIgnoreCase(Json.str(a.settings, "InvoiceNumberingMode")) ? p + "/{YYYY}" : p;
    }

    private int counter(Account a, String kind, int year, long sectional) {
        int max = 0;
        for (JsonObject d : a.coll(kind).values()) {
            LocalDateTime t = docDate(d);
            if (t != null && t.getYear() == year && sectionalOf(d) == sectional) max = Math.max(max, number(Json.str(d, "Code")));
        }
        return max;
    }

    /** The next number not yet used in that type, fiscal year and sectional. */
    String nextCode(Account a, String kind, int year, long sectional) {
        Set<String> used = new TreeSet<>();
        for (JsonObject d : a.coll(kind).values()) {
            LocalDateTime t = docDate(d);
            if (t != null && t.getYear() == year && sectionalOf(d) == sectional) used.add(Json.lower(Json.str(d, "Code")));
        }
        String pat = pattern(a, sectional), name = sectionalName(a, kind, sectional);
        for (int n = counter(a, kind, year, sectional) + 1; ; n++) {
            String code = pat.replace("{N}", String.valueOf(n)).replace("{S}", name).replace("{YYYY}", String.valueOf(year));
            if (!used.contains(Json.lower(code))) return code;
        }
    }

    private static int year(String s) {
        if (Json.blank(s)) return LocalDate.now().getYear();
        BigDecimal d = Json.parseNumber(s);
        if (d == null || d.intValue() < 1900 || d.intValue() > 9999) throw new ApiError(400, "InvalidFiscalYear", "Invalid fiscal year: " + s);
        return d.intValue();
    }

    JsonObject nextCode(Account a, String kind, Req r) {
        JsonObject b = r.jsonOrEmpty();
        int year = year(Json.str(b, "FiscalYear"));
        long sectional = Json.lng(b, "SectionalID", 0);
        String code = nextCode(a, kind, year, sectional);
        return ok(Json.obj("Code", code, "FiscalYear", year, "SectionalID", sectional,
                "Counter", counter(a, kind, year, sectional)));
    }

    JsonObject sectionals(Account a, Req r) {
        int year = year(r.q("fiscalyear"));
        String type = r.q("documenttype");
        if (Json.blank(type)) throw new ApiError(400, "MissingDocumentType", "documentType is required");
        String t = Json.lower(type.trim()), kind;
        if (t.endsWith("out")) t = t.substring(0, t.length() - 3);
        else if (t.endsWith("in") && !t.startsWith("received")) t = "received" + t.substring(0, t.length() - 2);
        kind = t.equals("bankaccount") ? null : t;
        if (kind == null || !isDoc(kind)) throw new ApiError(400, "UnknownDocumentType", "Unknown document type: " + type);
        Set<Long> ids = new TreeSet<>();
        ids.add(0L);
        for (JsonObject d : a.coll(kind).values()) {
            LocalDateTime dt = docDate(d);
            if (dt != null && dt.getYear() == year) ids.add(sectionalOf(d));
        }
        JsonArray list = new JsonArray();
        for (long id : ids) {
            list.add(Json.obj("ID", id, "Name", sectionalName(a, kind, id), "Pattern", pattern(a, id),
                    "Counter", counter(a, kind, year, id), "NextCode", nextCode(a, kind, year, id)));
        }
        return ok(Json.obj("Year", year, "DocumentType", KINDS.get(kind), "Sectionals", list));
    }

    // ---------------------------------------------------------------- totals, exchange rates, validation

    JsonObject calculateTotals(Account a, Req r) {
        JsonObject b = r.json();
        JsonArray products = Json.a(b, "Products");
        if (products == null) throw new ApiError(400, "MissingProducts", "Products must be an array");
        products = products.deepCopy();
        Json.normalize(products);
        String cur = currencyCode(b.get("Currency"));
        cur = Totals.norm(Json.blank(cur) ? home(a) : cur);
        JsonObject regime = regime(a, Json.lng(b, "FiscalAccountRegimeID", 0));
        return ok(Totals.compute(products, cur, supplierRates(regime, b), a.settings.getAsJsonArray("VatRates"), false));
    }

    /** Received documents bring the supplier's own rates in FiscalParameters: those given replace the regime's. */
    private static JsonObject supplierRates(JsonObject regime, JsonObject b) {
        JsonObject fp = Json.o(b, "FiscalParameters");
        if (fp == null) return regime;
        JsonObject r = regime.deepCopy();
        for (String k : new String[] {"SocialInsuranceFundRate", "WithholdingTaxRate"}) {
            BigDecimal v = Json.dec(fp, k, null);
            if (v != null) r.addProperty(k, v);
        }
        return r;
    }

    JsonObject exchangeRate(Account a, Req r) {
        JsonObject b = r.jsonOrEmpty();
        String from = Json.str(b, "Currency"), to = Json.str(b, "ExchangeCurrency");
        if (Json.blank(from)) from = r.q("currency");
        if (Json.blank(to)) to = r.q("exchangecurrency");
        if (Json.blank(to)) throw new ApiError(400, "MissingCurrency", "ExchangeCurrency is required");
        from = Totals.norm(Json.blank(from) ? home(a) : from);
        to = Totals.norm(to);
        return ok(Json.obj("Currency", from, "ExchangeCurrency", to, "Rate", Totals.rate(from, to),
                "Date", Json.iso(LocalDate.now().atStartOfDay())));
    }

    JsonObject validate(String what, Req r) {
        String code = r.q("code");
        if (Json.blank(code)) throw new ApiError(400, "MissingCode", "code is required");
        return ok(what.equals("vatnumber") ? Checks.vatNumber(code, r.q("country"), "true".equalsIgnoreCase(r.q("useservices")))
                : Checks.fiscalCode(code, r.q("country")));
    }

    // ---------------------------------------------------------------- e-invoice transmission

    JsonObject transmit(Account a, Req r) {
        JsonObject b = r.json();
        long id = Json.lng(b, "id", Json.lng(b, "ID", 0));
        if (id <= 0) throw new ApiError(400, "MissingId", "id is required");
        JsonObject inv = a.coll("invoice").get(id);
        if (inv == null) throw notFound("Invoice", id);
        if (!eFormat(inv)) throw new ApiError(400, "NotAnEInvoice", "Only IT_FPA and IT_FPR invoices can be transmitted");
        JsonObject fpa = Json.o(inv, "FatturaPA"), dt = Json.o(fpa, "DatiTrasmissione");
        if (!"NotTransmitted".equals(Json.str(fpa, "TransmissionStatus"))) {
            throw new ApiError(409, "AlreadyTransmitted", "Invoice " + id + " was already transmitted");
        }
        boolean pa = "IT_FPA".equalsIgnoreCase(Json.str(inv, "DocumentFormat"));
        String dest = Json.str(dt, "CodiceDestinatario"), pec = Json.str(dt, "PECDestinatario");
        dest = dest == null ? "" : dest.trim().toUpperCase();
        if (pa && !dest.matches("[A-Z0-9]{6}")) throw new ApiError(400, "InvalidRecipient", "IT_FPA needs a 6-character CodiceDestinatario");
        if (!pa) {
            if (dest.isEmpty() && Json.blank(pec)) throw new ApiError(400, "InvalidRecipient", "IT_FPR needs a CodiceDestinatario or a PECDestinatario");
            if (dest.isEmpty()) dest = "0000000";
            if (!dest.matches("[A-Z0-9]{7}")) throw new ApiError(400, "InvalidRecipient", "IT_FPR needs a 7-character CodiceDestinatario");
        }
        String sender = Json.str(a.company, "VatNumber");
        if (Json.blank(sender)) sender = Json.str(a.company, "FiscalCode");
        if (Json.blank(sender)) sender = String.format("%011d", a.id);
        String format = pa ? "FPA12" : "FPR12";
        dt.addProperty("IdTrasmittente", "IT" + sender);
        dt.addProperty("ProgressivoInvio", String.format("%05d", ++a.progressivo));
        dt.addProperty("CodiceDestinatario", dest);
        dt.addProperty("FormatoTrasmissione", format);
        LocalDateTime now = LocalDateTime.now();
        StoredFile xml = store(a, "IT" + sender + "_" + Json.str(dt, "ProgressivoInvio") + ".xml", "application/xml",
                Render.fatturaXml(inv, dt, format), "Invoice", id);
        fpa.add("XML", fileJson(xml));
        fpa.addProperty("TransmissionDate", Json.iso(now));
        fpa.addProperty("TransmissionStatus", "Sent");
        fpa.addProperty("SDIIdentifier", String.valueOf(next("sdi") + 100000));
        inv.addProperty("Status", "Transmitted");
        inv.addProperty("ModifiedDate", Json.iso(now));
        log(a, "Created", "File", xml.id, fileProps(xml), r);
        log(a, "Edited", "Invoice", id, props("invoice", inv), r);
        return ok(inv);
    }

    // ---------------------------------------------------------------- files

    private StoredFile store(Account a, String name, String type, byte[] bytes, String entityType, long objectId) {
        StoredFile f = new StoredFile();
        f.id = next("file");
        f.publicId = UUID.randomUUID().toString().replace("-", "");
        f.filename = name;
        f.contentType = type;
        f.bytes = bytes;
        f.entityType = entityType;
        f.objectId = objectId;
        f.created = Json.iso(LocalDateTime.now());
        a.files.put(f.id, f);
        return f;
    }

    static JsonObject fileJson(StoredFile f) {
        return Json.obj("ID", f.id, "PublicID", f.publicId, "Filename", f.filename, "Size", f.bytes.length,
                "ContentType", f.contentType);
    }

    private static JsonObject fileProps(StoredFile f) {
        return Json.obj("Filename", f.filename, "Size", f.bytes.length, "ContentType", f.contentType,
                "EntityType", f.entityType, "ObjectID", f.objectId);
    }

    /** (Re)renders the document's PDF from its data; the same file keeps its id and public id across edits. */
    private void attachPdf(Account a, String kind, JsonObject d, Req r) {
        String name = KINDS.get(kind) + "_" + Json.str(d, "Code").replaceAll("[^A-Za-z0-9._-]+", "-") + ".pdf";
        byte[] pdf = Render.documentPdf(LABELS.get(kind), d, kind.startsWith("received"));
        StoredFile f = a.files.get(Json.lng(Json.o(d, "PDF"), "ID", -1));
        if (f == null) {
            f = store(a, name, "application/pdf", pdf, KINDS.get(kind), Json.lng(d, "ID", 0));
            log(a, "Created", "File", f.id, fileProps(f), r);
        } else {
            f.filename = name;
            f.bytes = pdf;
        }
        d.add("PDF", fileJson(f));
    }

    StoredFile file(Account a, String id) {
        for (StoredFile f : a.files.values()) if (f.publicId.equals(id) || String.valueOf(f.id).equals(id)) return f;
        throw notFound("File", id);
    }

    /** Looks a file up by its public id across accounts (image loads carry no token). */
    StoredFile publicFile(String publicId) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                synchronized (a) {
                    for (StoredFile f : a.files.values()) if (f.publicId.equals(publicId)) return f;
                }
            }
        }
        throw notFound("File", publicId);
    }

    JsonObject fileList(Account a, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (StoredFile f : a.files.descendingMap().values()) out.add(storageJson(f));
        return page(out, r);
    }

    private static JsonObject storageJson(StoredFile f) {
        JsonObject o = fileJson(f);
        Json.put(o, "CreatedDate", f.created);
        Json.put(o, "EntityType", f.entityType);
        Json.put(o, "ObjectID", f.objectId);
        return o;
    }

    JsonObject fileInfo(Account a, String id) {
        return ok(storageJson(file(a, id)));
    }

    JsonObject deleteFile(Account a, String id, Req r) {
        StoredFile f = file(a, id);
        a.files.remove(f.id);
        String kind = kindOf(f.entityType);
        JsonObject d = kind == null ? null : a.coll(kind).get(f.objectId);
        if (d != null && Json.lng(Json.o(d, "PDF"), "ID", -1) == f.id) d.remove("PDF");
        JsonObject fpa = Json.o(d, "FatturaPA");
        if (fpa != null && Json.lng(Json.o(fpa, "XML"), "ID", -1) == f.id) fpa.remove("XML");
        log(a, "Deleted", "File", f.id, fileProps(f), r);
        return ok(Json.obj("ID", f.id, "Deleted", true));
    }

    // ---------------------------------------------------------------- activity (the wall)

    static String kindOf(String entityType) {
        String t = Json.lower(entityType);
        if (t.equals("bankaccount")) return "bank";
        if (t.equals("file")) return "file";
        return KINDS.containsKey(t) ? t : null;
    }

    private static JsonObject party(JsonObject d, String k) {
        return Json.o(d, k) == null ? new JsonObject() : Json.o(d, k);
    }

    /** Typed properties of an object as the wall shows them. */
    static JsonObject props(String kind, JsonObject o) {
        JsonObject p = new JsonObject();
        switch (kind) {
            case "contact":
                for (String k : new String[] {"Code", "CompanyName", "Name", "Lastname", "VatNumber", "FiscalCode", "Email"}) p.add(k, o.get(k));
                break;
            case "product":
                for (String k : new String[] {"Code", "Description", "Currency"}) p.add(k, o.get(k));
                p.add("Amount", o.get("PricePerUnit"));
                break;
            case "bank":
                for (String k : new String[] {"Name", "Agency", "Iban", "IBAN", "IsDefault"}) p.add(k, o.get(k));
                break;
            default:
                boolean received = kind.startsWith("received");
                String buyer = Json.str(party(o, "Buyer"), "CompanyName"), seller = Json.str(party(o, "Seller"), "CompanyName");
                Json.put(p, "Code", Json.str(o, "Code"));
                Json.put(p, "DocumentCode", Json.str(o, "DocumentCode"));
                for (String k : new String[] {"IssueDate", "AccountingDate", "ExpirationDate"}) Json.put(p, k, Json.str(o, k));
                JsonObject pay = Json.o(o, "PaymentsData");
                Json.put(p, "DueDate", Json.str(pay, "DueDate"));
                Json.put(p, "Amount", Json.dec(Json.o(o, "Totals"), "AmountToPay", BigDecimal.ZERO));
                Json.put(p, "Currency", currencyCode(o.get("Currency")));
                if (pay != null) p.addProperty("Paid", paid(o));
                if (kind.equals("estimate")) p.addProperty("Confirmed", confirmed(o));
                Json.put(p, "BuyerCompanyName", buyer);
                Json.put(p, "SellerCompanyName", seller);
                Json.put(p, "CompanyName", received ? seller : buyer);
                Json.put(p, "DocumentFormat", Json.str(o, "DocumentFormat"));
        }
        for (String k : new ArrayList<>(p.keySet())) if (p.get(k) == null || p.get(k).isJsonNull()) p.remove(k);
        return p;
    }

    private void log(Account a, String action, String entityType, long objectId, JsonObject props, Req r) {
        a.activity.add(Json.obj("ID", next("activity"), "Action", action, "EntryDate", Json.iso(LocalDateTime.now()),
                "EntityType", entityType, "ObjectID", objectId, "IPAddress", r.remote,
                "User", Json.obj("ID", String.valueOf(a.id), "Email", a.email), "Properties", props));
    }

    /** Current properties while the object exists, the last logged ones once it is gone. */
    private JsonObject liveProps(Account a, JsonObject entry, boolean[] deleted) {
        String kind = kindOf(Json.str(entry, "EntityType"));
        long id = Json.lng(entry, "ObjectID", 0);
        if ("file".equals(kind)) {
            StoredFile f = a.files.get(id);
            deleted[0] = f == null;
            return f == null ? entry.getAsJsonObject("Properties") : fileProps(f);
        }
        JsonObject o = kind == null ? null : a.coll(kind).get(id);
        deleted[0] = o == null;
        return o == null ? entry.getAsJsonObject("Properties") : props(kind, o);
    }

    private static Set<String> entities(String s) {
        if (Json.blank(s)) return null;
        Set<String> set = new LinkedHashSet<>();
        for (String e : s.split(",")) {
            String t = Json.lower(e.trim());
            if (t.equals("all")) return null;
            if (t.isEmpty()) continue;
            String k = kindOf(t);
            if (k == null) throw new ApiError(400, "UnknownEntity", "Unknown entity type: " + e.trim());
            set.add(k);
        }
        return set.isEmpty() ? null : set;
    }

    JsonObject activity(Account a, Req r) {
        Set<String> kinds = entities(r.q("entities"));
        LocalDate from = Json.day(r.q("fromdate"), "fromdate"), to = Json.day(r.q("todate"), "todate");
        Boolean paid = tri(r, "paid"), expired = tri(r, "expired");
        List<JsonObject> out = new ArrayList<>();
        for (int i = a.activity.size() - 1; i >= 0; i--) {
            JsonObject e = a.activity.get(i);
            if (kinds != null && !kinds.contains(kindOf(Json.str(e, "EntityType")))) continue;
            LocalDate day = Json.dateOf(e, "EntryDate").toLocalDate();
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
            boolean[] deleted = {false};
            JsonObject p = liveProps(a, e, deleted);
            if ((paid != null || expired != null) && !p.has("Paid")) continue;
            if (paid != null && Json.bool(p, "Paid") != paid) continue;
            if (expired != null) {
                LocalDateTime due = Json.dateOf(p, "DueDate");
                boolean x = !Json.bool(p, "Paid") && due != null && !due.isAfter(LocalDateTime.now());
                if (x != expired) continue;
            }
            JsonObject copy = e.deepCopy();
            copy.add("Properties", p.deepCopy());
            copy.addProperty("ObjectDeleted", deleted[0]);
            out.add(copy);
        }
        return page(out, r);
    }

    JsonObject years(Account a) {
        Set<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        years.add(LocalDate.now().getYear());
        for (String kind : LABELS.keySet()) {
            for (JsonObject d : a.coll(kind).values()) if (docDate(d) != null) years.add(docDate(d).getYear());
        }
        return ok(Json.obj("Years", Json.arr(years)));
    }

    // ---------------------------------------------------------------- search and autocomplete

    private static void texts(JsonElement e, StringBuilder sb) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) sb.append(Json.lower(e.getAsString())).append('\n');
        else if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) texts(c, sb);
        else for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) texts(m.getValue(), sb);
    }

    private static boolean matches(JsonElement e, String q) {
        StringBuilder sb = new StringBuilder();
        texts(e, sb);
        return sb.indexOf(q) >= 0;
    }

    private static JsonObject stringProps(JsonObject p) {
        JsonObject s = new JsonObject();
        for (String k : new String[] {"Code", "Description", "CompanyName", "Name", "IssueDate", "DueDate", "Amount",
            "Currency", "Paid", "Size", "Filename", "BuyerCompanyName", "SellerCompanyName"}) {
            if (p.has(k) && p.get(k).isJsonPrimitive()) s.addProperty(k, p.get(k).getAsString());
        }
        return s;
    }

    JsonObject search(Account a, Req r) {
        String q = r.q("q");
        if (Json.blank(q)) throw new ApiError(400, "MissingQuery", "q is required");
        q = Json.lower(q.trim());
        Set<String> kinds = entities(r.q("entities"));
        List<JsonObject> out = new ArrayList<>();
        for (String kind : KINDS.keySet()) {
            if (kinds != null && !kinds.contains(kind)) continue;
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject o : a.coll(kind).values()) if (matches(o, q)) hits.add(o);
            hits.sort(order(kind));
            for (JsonObject o : hits) {
                out.add(Json.obj("ID", Json.lng(o, "ID", 0), "EntityType", KINDS.get(kind), "Properties", stringProps(props(kind, o))));
            }
        }
        if (kinds == null || kinds.contains("file")) {
            for (StoredFile f : a.files.descendingMap().values()) {
                if (Json.lower(f.filename).contains(q)) out.add(Json.obj("ID", f.id, "EntityType", "File", "Properties", stringProps(fileProps(f))));
            }
        }
        return page(out, r);
    }

    private static boolean has(JsonObject o, String q, String... keys) {
        for (String k : keys) if (Json.lower(Json.str(o, k)).contains(q)) return true;
        return false;
    }

    JsonObject autocomplete(Account a, String what, Req r) {
        String q = Json.lower(r.q("q") == null ? "" : r.q("q").trim());
        int top = Math.min(100, r.qInt("top", 10));
        if (top <= 0) top = 10;
        List<JsonObject> found = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        switch (what) {
            case "contact": case "vat": case "fiscalcode": {
                String[] keys = what.equals("vat") ? new String[] {"VatNumber"} : what.equals("fiscalcode") ? new String[] {"FiscalCode"}
                        : new String[] {"CompanyName", "WorkCompanyName", "Name", "Lastname", "VatNumber", "FiscalCode", "Email"};
                String qq = what.equals("contact") ? q : q.replaceAll("\\s", "");
                for (JsonObject c : sorted(a, "contact")) if (has(c, qq, keys)) found.add(Json.obj("Item", c, "Type", Json.str(c, "Type")));
                break;
            }
            case "product": {
                boolean byCode = "code".equalsIgnoreCase(r.q("field"));
                String want = r.q("currency");
                for (JsonObject p : sorted(a, "product")) {
                    if (!has(p, q, byCode ? "Code" : "Description")) continue;
                    JsonObject item = p.deepCopy();
                    String have = Json.str(item, "Currency");
                    if (!Json.blank(want) && Totals.known(want) && !Totals.norm(want).equals(have)) {
                        BigDecimal price = Json.dec(item, "PricePerUnit", BigDecimal.ZERO);
                        item.addProperty("PricePerUnit", price.multiply(Totals.rate(have, want)).setScale(Totals.digits(want), RoundingMode.HALF_UP));
                        item.addProperty("Currency", Totals.norm(want));
                    }
                    found.add(Json.obj("Item", item, "Type", "Product"));
                }
                break;
            }
            case "bank": case "bankagency": {
                Set<String> seen = new TreeSet<>();
                List<JsonObject> banks = new ArrayList<>(sorted(a, "bank"));
                for (JsonObject c : sorted(a, "contact")) if (Json.o(c, "Bank") != null) banks.add(Json.o(c, "Bank"));
                String key = what.equals("bank") ? "Name" : "Agency";
                for (JsonObject b : banks) {
                    String v = Json.str(b, key);
                    String id = Json.lower(v) + "|" + (what.equals("bank") ? "" : Json.lower(Json.str(b, "Name")));
                    if (!Json.blank(v) && Json.lower(v).contains(q) && seen.add(id)) found.add(Json.obj("Item", b, "Type", "Bank"));
                }
                break;
            }
            case "paymentterms": case "units": case "carrier": case "deliverymethod": {
                Set<String> seen = new LinkedHashSet<>();
                for (String kind : KINDS.keySet()) {
                    for (JsonObject o : a.coll(kind).values()) collect(what, kind, o, seen);
                }
                for (String s : seen) if (Json.lower(s).contains(q)) strings.add(s);
                strings.sort(String.CASE_INSENSITIVE_ORDER);
                break;
            }
            default:
                throw new ApiError(404, "NotFound", "No autocomplete for " + what);
        }
        JsonArray items = new JsonArray();
        if (!strings.isEmpty()) for (String s : strings.subList(0, Math.min(top, strings.size()))) items.add(Json.obj("Item", s));
        found.sort(Comparator.comparing((JsonObject o) -> startsWithRank(o, q)));
        for (JsonObject o : found.subList(0, Math.min(top, found.size()))) items.add(o);
        return ok(Json.obj("Items", items, "Count", items.size()));
    }

    private static int startsWithRank(JsonObject o, String q) {
        JsonObject it = Json.o(o, "Item");
        for (String k : new String[] {"CompanyName", "Description", "Name", "Code", "VatNumber", "FiscalCode", "Agency"}) {
            if (Json.lower(Json.str(it, k)).startsWith(q) && !q.isEmpty()) return 0;
        }
        return 1;
    }

    private List<JsonObject> sorted(Account a, String kind) {
        List<JsonObject> l = new ArrayList<>(a.coll(kind).values());
        l.sort(order(kind));
        return l;
    }

    private static void collect(String what, String kind, JsonObject o, Set<String> out) {
        List<String> v = new ArrayList<>();
        switch (what) {
            case "paymentterms":
                JsonObject pay = Json.o(o, "PaymentsData");
                v.add(Json.str(pay, "Terms"));
                JsonArray inst = Json.a(pay, "Instalments");
                if (inst != null) for (JsonElement e : inst) if (e.isJsonObject()) v.add(Json.str(e.getAsJsonObject(), "PaymentTerms"));
                break;
            case "units":
                if (kind.equals("product")) v.add(Json.str(o, "Units"));
                JsonArray items = Json.a(o, "Items");
                if (items != null) for (JsonElement e : items) if (e.isJsonObject()) v.add(Json.str(e.getAsJsonObject(), "Units"));
                break;
            case "carrier":
                v.add(Json.str(o, "Carrier"));
                break;
            default:
                v.add(Json.str(o, "DeliveryMethod"));
        }
        for (String s : v) if (!Json.blank(s) && !s.trim().equalsIgnoreCase("n.d.")) out.add(s.trim());
    }
}
