/*
 * Holds a proforma document taken from JSON: ids, exchange rate, code, dates, notes, totals,
 * currencies, payment data, a PDF reference, buyer and seller contacts, and a list of products.
 * Gson fills the fields directly from JSON using the @SerializedName keys, and the two static
 * factories set Gson up so that Date values are parsed by DateDeserializer. The @Parcel BEAN
 * setting makes Parceler go through the getters and setters, which is what MFProforma$$Parcelable
 * calls when an instance is passed between Android components.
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
 * With BEAN serialization Parceler reads through the getters and writes through the setters, which
 * also needs the public no-argument constructor below.
 */
@Parcel(Parcel.Serialization.BEAN)
public class MFProforma extends MFBaseModel {
    /**
     * The JSON keys differ from the field names, e.g. "ID" maps to id; a key missing from the JSON
     * leaves primitives at 0 and references at null.
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("ExchangeRate")
    private double exchangeRate;
    @SerializedName("ExportTemplateID")
    private int exportTemplateID;
    @SerializedName("FiscalAccountRegimeID")
    private int fiscalAccountRegimeID;
    @SerializedName("Code")
    private String code;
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
     * May be null when the JSON has no Items key; the parcel code keeps null and an empty list
     * apart.
     */
    @SerializedName("Items")
    private List<MFProduct> items;
    @SerializedName("Currency")
    private MFCurrency currency;
    @SerializedName("ExchangeCurrency")
    private MFCurrency exchangeCurrency;
    @SerializedName("PaymentsData")
    private MFPaymentsData paymentsData;
    @SerializedName("PDF")
    private MFFile pdf;
    @SerializedName("Buyer")
    private MFDocumentContact buyer;
    @SerializedName("Seller")
    private MFDocumentContact seller;

    /**
     * Needed by Gson and by the parcel reader, which creates an empty instance and then fills it
     * through the setters.
     */
    public MFProforma() {
    }

    /**
     * Stores every argument by reference without copying, so later changes to the passed list or
     * nested objects show through this instance.
     */
    public MFProforma(int id, double exchangeRate, int exportTemplateID, int fiscalAccountRegimeID, String code,
                      Date issueDate, Date accountingDate, String documentNotes, String notes, MFTotals totals,
                      List<MFProduct> items, MFCurrency currency, MFCurrency exchangeCurrency,
                      MFPaymentsData paymentsData, MFFile pdf, MFDocumentContact buyer, MFDocumentContact seller) {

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
     * Builds a new Gson on each call with a date format and a DateDeserializer registered for
     * Date. Gson checks adapters added with registerTypeAdapter before the one built from
     * setDateFormat, so Date fields are parsed by DateDeserializer. Parse errors are not caught
     * here and reach the caller.
     */
    public static MFProforma createFromJsonObject(JSONObject jsonObject) {
        // Dataformat that is used inside the source data
        final String dataFormat = "yyyy-MM-dd'T'HH:mm:ss";
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(dataFormat);
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        // The JSONObject is turned back into text because Gson parses from a string, not from
        // org.json objects.
        return gson.fromJson(jsonObject.toString(), MFProforma.class);
    }

    /**
     * Same Gson setup as createFromJsonObject, applied to a whole array. Any failure, including a
     * null jsonArray, is logged and an empty list is returned instead of an exception.
     */
    public static List<MFProforma> createListFromJsonArray(JSONArray jsonArray) {
        // Starts as an empty ArrayList so that the catch path still returns a non-null list.
        List<MFProforma> list = new ArrayList<>();
        try {
            // Dataformat that is used inside the source data
            final String dataFormat = "yyyy-MM-dd'T'HH:mm:ss";
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat(dataFormat);
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();

            MFProforma[] array = gson.fromJson(jsonArray.toString(), MFProforma[].class);
            // Arrays.asList gives a fixed-size view over the array: set works, but add or remove
            // throws UnsupportedOperationException. Two JSON objects in the array give a list of
            // size 2.
            list = Arrays.asList(array);
        } catch (Exception e) {
            // Callers cannot tell a failed parse from an empty array, since both return an empty
            // list.
            Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return list;
    }
}
