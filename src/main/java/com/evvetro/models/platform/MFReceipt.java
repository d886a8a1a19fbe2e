/*
 * Receipt model holding a seller, a buyer, totals, a product list, two currencies, payment data
 * and a PDF file. Gson fills it from JSON, with each field matched to the key in its
 * @SerializedName. The @ParcelProperty names on the getters tie each property to the field name
 * that the parcel wrapper sets when reading. The two static factories configure Gson the same way
 * for dates and parse either one JSON object or an array of them.
 */
package com.evvetro.models.platform;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.DateDeserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * A receipt contains products and totals, same as an invoice, together with an {@link MFPaymentsData} object.
 */
@Parcel
public class MFReceipt extends MFBaseModel {
    /**
     * Primitive field, so it stays 0 when the JSON has no "ID" key.
     */
    @SerializedName("ID")
    private int id;

    /**
     * Stays 0.0 when absent from the JSON; written and read as a raw double in a parcel.
     */
    @SerializedName("ExchangeRate")
    private double exchangeRate;

    @SerializedName("ExportTemplateID")
    private int exportTemplateID;

    @SerializedName("FiscalAccountRegimeID")
    private int fiscalAccountRegimeID;

    @SerializedName("Code")
    private String code;

    /**
     * Parsed from JSON with the DateDeserializer the factories register. In a parcel it travels as
     * a Serializable and is cast back to Date.
     */
    @SerializedName("IssueDate")
    private Date issueDate;

    @SerializedName("AccountingDate")
    private Date accountingDate;

    @SerializedName("DocumentNotes")
    private String documentNotes;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("Totals")
    private MFTotals totals;

    /**
     * Null and empty are kept apart when parcelled (-1 versus 0), so a null list stays null after
     * a round trip.
     */
    @SerializedName("Items")
    private List<MFProduct> items;

    @SerializedName("Currency")
    private MFCurrency currency;

    @SerializedName("ExchangeCurrency")
    private MFCurrency exchangeCurrency;

    @SerializedName("PDF")
    private MFFile pdf;

    @SerializedName("Buyer")
    private MFDocumentContact buyer;

    @SerializedName("Seller")
    private MFDocumentContact seller;

    @SerializedName("PaymentsData")
    private MFPaymentsData paymentsData;

    /**
     * The parcel read path calls this constructor, then fills every field by reflection. Removing
     * it would break that path.
     */
    public MFReceipt() {

    }

    /**
     * Every argument is stored as the given reference. Later changes the caller makes to the items
     * list or nested objects show up in this receipt.
     */
    public MFReceipt(int id, double exchangeRate, int exportTemplateID, int fiscalAccountRegimeID, String code, Date issueDate, Date accountingDate, String documentNotes, String notes, MFTotals totals, List<MFProduct> items, MFCurrency currency, MFCurrency exchangeCurrency, MFPaymentsData paymentsData, MFFile pdf, MFDocumentContact buyer, MFDocumentContact seller) {
        this.id = id;
        this.exchangeRate = exchangeRate;
        this.exportTemplateID = exportTemplateID;
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
        this.code = code;
        this.issueDate = issueDate;
        this.accountingDate = accountingDate;
        this.documentNotes = documentNotes;
        this.notes = notes;
        this.totals = totals;
        this.items = items;
        this.currency = currency;
        this.exchangeCurrency = exchangeCurrency;
        this.paymentsData = paymentsData;
        this.pdf = pdf;
        this.buyer = buyer;
        this.seller = seller;
    }

    /**
     * The "id" name must match the field name that the parcel reader passes to InjectionUtil.
     */
    @ParcelProperty("id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @ParcelProperty("exchangeRate")
    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    @ParcelProperty("exportTemplateID")
    public int getExportTemplateID() {
        return exportTemplateID;
    }

    public void setExportTemplateID(int exportTemplateID) {
        this.exportTemplateID = exportTemplateID;
    }

    @ParcelProperty("fiscalAccountRegimeID")
    public int getFiscalAccountRegimeID() {
        return fiscalAccountRegimeID;
    }

    public void setFiscalAccountRegimeID(int fiscalAccountRegimeID) {
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
    }

    @ParcelProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @ParcelProperty("issueDate")
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    @ParcelProperty("accountingDate")
    public Date getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    @ParcelProperty("documentNotes")
    public String getDocumentNotes() {
        return documentNotes;
    }

    public void setDocumentNotes(String documentNotes) {
        this.documentNotes = documentNotes;
    }

    @ParcelProperty("notes")
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @ParcelProperty("totals")
    public MFTotals getTotals() {
        return totals;
    }

    public void setTotals(MFTotals totals) {
        this.totals = totals;
    }

    /**
     * Returns the stored list itself, which may be null. Changes made through it alter this
     * receipt.
     */
    @ParcelProperty("items")
    public List<MFProduct> getItems() {
        return items;
    }

    public void setItems(List<MFProduct> items) {
        this.items = items;
    }

    @ParcelProperty("currency")
    public MFCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MFCurrency currency) {
        this.currency = currency;
    }

    @ParcelProperty("exchangeCurrency")
    public MFCurrency getExchangeCurrency() {
        return exchangeCurrency;
    }

    public void setExchangeCurrency(MFCurrency exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
    }

    @ParcelProperty("pdf")
    public MFFile getPdf() {
        return pdf;
    }

    public void setPdf(MFFile pdf) {
        this.pdf = pdf;
    }

    @ParcelProperty("buyer")
    public MFDocumentContact getBuyer() {
        return buyer;
    }

    public void setBuyer(MFDocumentContact buyer) {
        this.buyer = buyer;
    }

    @ParcelProperty("seller")
    public MFDocumentContact getSeller() {
        return seller;
    }

    public void setSeller(MFDocumentContact seller) {
        this.seller = seller;
    }

    @ParcelProperty("paymentsData")
    public MFPaymentsData getPaymentsData() {
        return paymentsData;
    }

    public void setPaymentsData(MFPaymentsData paymentsData) {
        this.paymentsData = paymentsData;
    }

    /**
     * Creates a receipt object from a JSONObject
     * @param jsonObject JSONObject that contains all data of a receipt to create
     * @return MFReceipt object
     */
    public static MFReceipt createFromJsonObject(JSONObject jsonObject) {
        // A new Gson is built on every call, with the same date setup as the list factory, so both
        // paths parse dates alike.
        GsonBuilder builder = new GsonBuilder();
        // The pattern expects a date and a time joined by a literal T, with no zone part.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        builder.registerTypeAdapter(Date.class,new DateDeserializer());
        Gson gson = builder.create();

        // The JSONObject is turned back into text for Gson. Parse errors are not caught here and
        // reach the caller, unlike in createListFromJsonArray.
        return gson.fromJson(jsonObject.toString(), MFReceipt.class);
    }

    /**
     * Creates a List of receipt objects out of a JSONArray that contains them
     *
     * @param jsonArray JSONArray of receipts to parse
     * @return List of receipts converted from JSON
     */
    public static List<MFReceipt> createListFromJsonArray(JSONArray jsonArray) {
        // Starts as an empty, modifiable list, which is what callers get when parsing fails.
        List<MFReceipt> receipts = new ArrayList<MFReceipt>();

        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            builder.registerTypeAdapter(Date.class,new DateDeserializer());
            Gson gson = builder.create();

            // Arrays.asList gives a fixed-size list backed by the parsed array. On success, add or
            // remove on the result throw UnsupportedOperationException, while the fallback list
            // allows them.
            receipts = Arrays.asList(gson.fromJson(jsonArray.toString(), MFReceipt[].class));
        } catch (Exception exception) {
            // The failure is only logged, so a caller cannot tell a bad array from an empty one;
            // both yield an empty list.
            Log.e(MFInvoice.class.getName(),"Error while parsing JSON: " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        return receipts;
    }
}
