/*
 * Holds a credit note's data as read from JSON, where each field's SerializedName gives its JSON
 * key. It is written to an Android Parcel through MFCreditnote$$Parcelable. Parceling uses the
 * getters marked ParcelProperty for writing, and the no-argument constructor plus the private
 * fields set by name for reading. Field names, getters and the wrapper's read order must therefore
 * stay in step. The two static helpers build one note or a list of notes from org.json values by
 * turning them back into text and handing that text to Gson.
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

@org.parceler.Parcel
public class MFCreditnote extends MFBaseModel {

    // Properties
    @SerializedName("ID")
    private int id;

    /**
     * Stored as an int; when the JSON lacks this key, the field keeps its default of 0.
     */
    @SerializedName("ReferenceDocumentID")
    private int referenceDocumentID;

    /**
     * Kept as a double; the parcel uses writeDouble and readDouble, so the exact value
     * round-trips.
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
     * Both dates are parsed through DateDeserializer in the JSON helpers and parceled as
     * Serializable values.
     */
    @SerializedName("IssueDate")
    private Date issueDate;

    @SerializedName("AccountingDate")
    private Date accountingDate;

    @SerializedName("DocumentNotes")
    private String documentNotes;

    @SerializedName("Notes")
    private String notes;

    /**
     * Null and empty stay distinct through a parcel: null is written as count -1 and empty as 0.
     */
    @SerializedName("Items")
    private List<MFProduct> items;

    @SerializedName("Totals")
    private MFTotals totals;

    /**
     * currency and exchangeCurrency may point to the same MFCurrency; the parcel then stores it
     * once and restores one shared instance.
     */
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

    // Standard constructor
    public MFCreditnote() {
        // MFCreditnote$$Parcelable.read creates an empty note through this constructor and fills
        // its fields afterwards; Gson also uses a no-argument constructor when one exists.
        super();
    }

    // Complete constructor
    public MFCreditnote(int id, int referenceDocumentID, double exchangeRate, int exportTemplateID, int fiscalAccountRegimeID, String code, Date issueDate, Date accountingDate, String documentNotes, String notes, List<MFProduct> items, MFCurrency currency, MFCurrency exchangeCurrency, MFFile pdf, MFDocumentContact buyer, MFDocumentContact seller) {
        // totals is not a parameter here and stays null until setTotals is called. The list and
        // nested objects are kept by reference, not copied.
        this.id = id;
        this.referenceDocumentID = referenceDocumentID;
        this.exchangeRate = exchangeRate;
        this.exportTemplateID = exportTemplateID;
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
        this.code = code;
        this.issueDate = issueDate;
        this.accountingDate = accountingDate;
        this.documentNotes = documentNotes;
        this.notes = notes;
        this.items = items;
        this.currency = currency;
        this.exchangeCurrency = exchangeCurrency;
        this.pdf = pdf;
        this.buyer = buyer;
        this.seller = seller;
    }

    /**
     * Each ParcelProperty name must equal the field name that MFCreditnote$$Parcelable.read
     * injects, for example "id" here.
     */
    @org.parceler.ParcelProperty("id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @org.parceler.ParcelProperty("referenceDocumentID")
    public int getReferenceDocumentID() {
        return referenceDocumentID;
    }

    public void setReferenceDocumentID(int referenceDocumentID) {
        this.referenceDocumentID = referenceDocumentID;
    }

    @org.parceler.ParcelProperty("exchangeRate")
    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    @org.parceler.ParcelProperty("exportTemplateID")
    public int getExportTemplateID() {
        return exportTemplateID;
    }

    public void setExportTemplateID(int exportTemplateID) {
        this.exportTemplateID = exportTemplateID;
    }

    @org.parceler.ParcelProperty("fiscalAccountRegimeID")
    public int getFiscalAccountRegimeID() {
        return fiscalAccountRegimeID;
    }

    public void setFiscalAccountRegimeID(int fiscalAccountRegimeID) {
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
    }

    @org.parceler.ParcelProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @org.parceler.ParcelProperty("issueDate")
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    @org.parceler.ParcelProperty("accountingDate")
    public Date getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    @org.parceler.ParcelProperty("documentNotes")
    public String getDocumentNotes() {
        return documentNotes;
    }

    public void setDocumentNotes(String documentNotes) {
        this.documentNotes = documentNotes;
    }

    @org.parceler.ParcelProperty("notes")
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @org.parceler.ParcelProperty("totals")
    public MFTotals getTotals() {
        return totals;
    }

    public void setTotals(MFTotals totals) {
        this.totals = totals;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this note.
     */
    @org.parceler.ParcelProperty("items")
    public List<MFProduct> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list as is; later edits to that list show up here.
     */
    public void setItems(List<MFProduct> items) {
        this.items = items;
    }

    @org.parceler.ParcelProperty("currency")
    public MFCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(MFCurrency currency) {
        this.currency = currency;
    }

    @org.parceler.ParcelProperty("exchangeCurrency")
    public MFCurrency getExchangeCurrency() {
        return exchangeCurrency;
    }

    public void setExchangeCurrency(MFCurrency exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
    }

    @org.parceler.ParcelProperty("pdf")
    public MFFile getPdf() {
        return pdf;
    }

    public void setPdf(MFFile pdf) {
        this.pdf = pdf;
    }

    @org.parceler.ParcelProperty("buyer")
    public MFDocumentContact getBuyer() {
        return buyer;
    }

    public void setBuyer(MFDocumentContact buyer) {
        this.buyer = buyer;
    }

    @org.parceler.ParcelProperty("seller")
    public MFDocumentContact getSeller() {
        return seller;
    }

    public void setSeller(MFDocumentContact seller) {
        this.seller = seller;
    }

    // JSON helpers
    public static MFCreditnote createFromJsonObject(JSONObject jsonObject) {
        // A new Gson is built on every call, with DateDeserializer registered for Date, which
        // covers issueDate and accountingDate.
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = builder.create();
        // Keys with no matching SerializedName are ignored, and absent keys leave fields at their
        // defaults. Parse errors are not caught here and reach the caller.
        MFCreditnote model = gson.fromJson(jsonObject.toString(), MFCreditnote.class);

        return model;
    }

    public static List<MFCreditnote> createListFromJsonArray(JSONArray jsonArray){
        // The list starts empty, so a failed parse still returns a non-null list.
        List<MFCreditnote> object = new ArrayList<>();
        try{
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            builder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = builder.create();
            // The JSON array maps to MFCreditnote[], and each element is parsed with the same date
            // handling as createFromJsonObject.
            MFCreditnote[] models = gson.fromJson(jsonArray.toString(),MFCreditnote[].class);
            // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
            // entries on a successful result.
            object = Arrays.asList(models);
        } catch (Exception e){
            // Any exception is logged and swallowed, so callers get the same empty list as for an
            // empty JSON array.
            Log.e(MFCreditnote.class.getName(), "Error while parsing JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return object;
    }

}
