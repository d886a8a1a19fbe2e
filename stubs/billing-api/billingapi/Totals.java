// Stand-in for the app's billing API, which can't be had here; written from the app's own calls.
package billingapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reference exchange rates and the document totals computed from rows (shape of the app's MFTotals). */
final class Totals {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /** Indicative reference rates, units of each currency for 1 EUR, with the symbol shown for it. */
    private static final String[][] RATES = {
        {"EUR", "1", "€"}, {"USD", "1.0850", "$"}, {"GBP", "0.8550", "£"}, {"CHF", "0.9600", "CHF"},
        {"JPY", "163.00", "¥"}, {"CAD", "1.4700", "C$"}, {"AUD", "1.6300", "A$"}, {"CNY", "7.8000", "¥"},
        {"SEK", "11.400", "kr"}, {"NOK", "11.600", "kr"}, {"DKK", "7.4600", "kr"}, {"PLN", "4.3200", "zł"},
        {"CZK", "25.100", "Kč"}, {"HUF", "390.00", "Ft"}, {"RON", "4.9700", "lei"}, {"BRL", "5.6000", "R$"},
        {"INR", "90.000", "₹"}, {"ZAR", "20.300", "R"}, {"TRY", "35.000", "₺"}, {"MXN", "18.500", "$"}};

    private Totals() {}

    private static String[] row(String code) {
        for (String[] r : RATES) if (r[0].equalsIgnoreCase(code == null ? "" : code.trim())) return r;
        return null;
    }

    static boolean known(String code) {
        return row(code) != null;
    }

    static String norm(String code) {
        String[] r = row(code);
        if (r == null) throw new BillingApi.ApiError(400, "UnknownCurrency", "Unknown currency: " + code);
        return r[0];
    }

    static JsonObject currency(String code) {
        String[] r = row(code);
        return Json.obj("Code", r[0], "Symbol", r[2]);
    }

    /** Units of {@code to} for one unit of {@code from}. */
    static BigDecimal rate(String from, String to) {
        BigDecimal f = new BigDecimal(row(norm(from))[1]), t = new BigDecimal(row(norm(to))[1]);
        return t.divide(f, 6, RoundingMode.HALF_UP);
    }

    static int digits(String code) {
        return Math.max(0, Currency.getInstance(norm(code)).getDefaultFractionDigits());
    }

    static String text(BigDecimal v) {
        return v.toPlainString();
    }

    static JsonObject findVat(JsonArray rates, String code) {
        JsonObject def = null;
        for (JsonElement e : rates) {
            JsonObject r = e.getAsJsonObject();
            if (!Json.blank(code) && code.trim().equalsIgnoreCase(Json.str(r, "Code"))) return r;
            if (Json.bool(r, "IsDefault")) def = r;
        }
        if (!Json.blank(code)) throw new BillingApi.ApiError(400, "UnknownVatRate", "Unknown VAT rate code: " + code);
        return def;
    }

    /**
     * Totals of the rows: quantity x unit price less discount %, prices including VAT when InverseCalculation,
     * expenses outside VAT, VAT per rate, and the regime's social-insurance fund and withholding.
     * When {@code writeAmounts} each row gets its net Amount.
     */
    static JsonObject compute(JsonArray items, String cur, JsonObject regime, JsonArray vatRates, boolean writeAmounts) {
        int dg = digits(cur);
        boolean vatApplies = !regime.has("VatApplies") || Json.bool(regime, "VatApplies");
        Map<String, BigDecimal[]> taxable = new LinkedHashMap<>(), nonTaxable = new LinkedHashMap<>();
        BigDecimal expenses = BigDecimal.ZERO;
        for (JsonElement e : items) {
            if (!e.isJsonObject()) throw new BillingApi.ApiError(400, "InvalidRow", "Each row must be a JSON object");
            JsonObject it = e.getAsJsonObject();
            BigDecimal qty = Json.dec(it, "Quantity", Json.dec(it, "DefaultQuantity", BigDecimal.ONE));
            BigDecimal price = Json.dec(it, "PricePerUnit", BigDecimal.ZERO);
            BigDecimal disc = Json.dec(it, "DiscountRate", Json.dec(it, "DefaultDiscountRate", BigDecimal.ZERO));
            if (disc.signum() < 0 || disc.compareTo(HUNDRED) > 0) {
                throw new BillingApi.ApiError(400, "InvalidDiscount", "DiscountRate must be between 0 and 100");
            }
            boolean expense = Json.bool(it, "IsExpense");
            JsonObject vat = findVat(vatRates, Json.str(it, "VatRateCode"));
            BigDecimal r = vat == null ? BigDecimal.ZERO : Json.dec(vat, "Rate", BigDecimal.ZERO);
            String code = vat == null ? "" : Json.str(vat, "Code");
            BigDecimal gross = qty.multiply(price).multiply(HUNDRED.subtract(disc)).divide(HUNDRED);
            BigDecimal net = Json.bool(it, "InverseCalculation") && !expense && vatApplies && r.signum() > 0
                    ? gross.multiply(HUNDRED).divide(HUNDRED.add(r), dg, RoundingMode.HALF_UP)
                    : gross.setScale(dg, RoundingMode.HALF_UP);
            if (writeAmounts) it.addProperty("Amount", net);
            if (expense) expenses = expenses.add(net);
            else if (!vatApplies || r.signum() == 0) add(nonTaxable, vatApplies ? code : "", BigDecimal.ZERO, net);
            else add(taxable, code, r, net);
        }
        BigDecimal base = sum(taxable).add(sum(nonTaxable));
        BigDecimal fundRate = Json.dec(regime, "SocialInsuranceFundRate", BigDecimal.ZERO);
        BigDecimal whRate = Json.dec(regime, "WithholdingTaxRate", BigDecimal.ZERO);
        BigDecimal fund = base.multiply(fundRate).divide(HUNDRED, dg, RoundingMode.HALF_UP);
        BigDecimal withholding = base.multiply(whRate).divide(HUNDRED, dg, RoundingMode.HALF_UP);
        if (fund.signum() != 0) {
            JsonObject def = findVat(vatRates, null);
            BigDecimal dr = def == null ? BigDecimal.ZERO : Json.dec(def, "Rate", BigDecimal.ZERO);
            if (vatApplies && dr.signum() > 0) add(taxable, Json.str(def, "Code"), dr, fund);
            else add(nonTaxable, "", BigDecimal.ZERO, fund);
        }
        BigDecimal vatTotal = BigDecimal.ZERO;
        JsonArray taxGroups = new JsonArray(), vatGroups = new JsonArray(), freeGroups = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> g : taxable.entrySet()) {
            BigDecimal[] v = g.getValue();
            BigDecimal tax = v[1].multiply(v[0]).divide(HUNDRED, dg, RoundingMode.HALF_UP);
            vatTotal = vatTotal.add(tax);
            taxGroups.add(Json.obj("Code", g.getKey(), "Rate", text(v[0]), "Amount", text(v[1])));
            vatGroups.add(Json.obj("Code", g.getKey(), "Rate", text(v[0]), "Taxable", text(v[1]), "Amount", text(tax)));
        }
        for (Map.Entry<String, BigDecimal[]> g : nonTaxable.entrySet()) {
            freeGroups.add(Json.obj("Code", g.getKey(), "Amount", text(g.getValue()[1])));
        }
        BigDecimal taxableTotal = sum(taxable), freeTotal = sum(nonTaxable);
        BigDecimal toPay = taxableTotal.add(vatTotal).add(freeTotal).add(expenses).subtract(withholding);
        JsonObject entries = new JsonObject();
        entries.add("Taxable", amounts(taxableTotal, "Imponibile", taxGroups, 1));
        if (vatApplies) entries.add("VAT", amounts(vatTotal, "IVA", vatGroups, 2));
        if (freeTotal.signum() != 0 || !vatApplies) {
            String d = Json.str(regime, "NonTaxableDescription");
            entries.add("NonTaxable", amounts(freeTotal, d == null ? "Non imponibile" : d, freeGroups, 1));
        }
        if (expenses.signum() != 0) entries.add("Expenses", amounts(expenses, "Spese escluse (art. 15)", null, 2));
        if (fund.signum() != 0) {
            entries.add("SocialInsuranceFund", amounts(fund, "Cassa previdenza " + text(fundRate) + "%", null, 1));
        }
        if (withholding.signum() != 0) {
            entries.add("Withholding", amounts(withholding, "Ritenuta d'acconto " + text(whRate) + "%", null, 2));
        }
        return Json.obj("AmountToPay", toPay, "Currency", cur, "FiscalAccountRegimeID", regime.get("Code"),
                "Entries", entries);
    }

    private static void add(Map<String, BigDecimal[]> m, String code, BigDecimal rate, BigDecimal v) {
        BigDecimal[] cur = m.computeIfAbsent(code == null ? "" : code, k -> new BigDecimal[] {rate, BigDecimal.ZERO});
        cur[1] = cur[1].add(v);
    }

    private static BigDecimal sum(Map<String, BigDecimal[]> m) {
        BigDecimal s = BigDecimal.ZERO;
        for (BigDecimal[] v : m.values()) s = s.add(v[1]);
        return s;
    }

    private static JsonObject amounts(BigDecimal v, String desc, JsonArray groups, int column) {
        return Json.obj("Amount", v, "Description", desc, "GroupedAmounts", groups == null ? new JsonArray() : groups,
                "GroupedAmountsBefore", false, "Column", column);
    }
}
