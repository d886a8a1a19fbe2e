/*
 * Holds one estimate document as parsed from JSON and makes it passable between Android
 * components. Gson fills the private fields from the JSON keys named in @SerializedName, through
 * createFromJsonObject for one object or createListFromJsonArray for an array. The @Parcel
 * annotation and the @ParcelProperty names on the getters tie the class to MFEstimate$$Parcelable.
 * That class reads the getters when writing and sets the fields by name when reading. The
 * confirmed state is derived from both the confirmed flag and the confirmation date.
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Parceler's reader needs the public no-argument constructor below, since it creates an empty
 * instance and then fills it field by field.
 */
@Parcel
public class MFEstimate extends MFBaseModel {
    @SerializedName("ID")
    private int id;
    @SerializedName("ReferenceDocumentID")
    private int referenceDocumentID;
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
    @SerializedName("ExpirationDate")
    private Date expirationDate;
    /**
     * This flag is only one input to the confirmed state, because getConfirmed also treats a set
     * confirmationDate as confirmed.
     */
    @SerializedName("Confirmed")
    private boolean confirmed;
    @SerializedName("ConfirmationDate")
    private Date confirmationDate;
    /**
     * Stays null when the JSON has no Items key. The parcel format keeps null and empty lists
     * apart.
     */
    @SerializedName("Items")
    private List<MFProduct> items;
    @SerializedName("Totals")
    private MFTotals totals;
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

    public MFEstimate() {}
    /**
     * Totals, expirationDate and confirmationDate are not among the parameters and stay null. As a
     * result, getConfirmed reports just the confirmed argument.
     */
    public MFEstimate(int id, int referenceDocumentID, double exchangeRate, int exportTemplateID,
                      int fiscalAccountRegimeID, String code, Date issueDate, boolean confirmed,
                      Date accountingDate, String documentNotes, String notes,
                      HashMap<String, String> correlationsItem, List<MFProduct> items,
                      MFCurrency currency, MFCurrency exchangeCurrency, MFPaymentsData paymentsData,
                      MFFile pdf, MFDocumentContact buyer, MFDocumentContact seller) {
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
        this.confirmed = confirmed;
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
        return this.id;
    }
    public void setId(int id) {
        this.id = id;
    }

    @ParcelProperty("exchangeRate")
    public double getExchangeRate() {
        return this.exchangeRate;
    }
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    @ParcelProperty("code")
    public String getCode() {
        return this.code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    @ParcelProperty("issueDate")
    public Date getIssueDate() {
        return this.issueDate;
    }
    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    @ParcelProperty("notes")
    public String getNotes() {
        return this.notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @ParcelProperty("totals")
    public MFTotals getTotals() {
        return this.totals;
    }
    public void setTotals(MFTotals totals) {
        this.totals = totals;
    }

    @ParcelProperty("items")
    public List<MFProduct> getItems() {
        return this.items;
    }
    public void setItems(List<MFProduct> items) {
        this.items = items;
    }

    @ParcelProperty("currency")
    public MFCurrency getCurrency() {
        return this.currency;
    }
    public void setCurrency(MFCurrency currency) {
        this.currency = currency;
    }

    @ParcelProperty("exchangeCurrency")
    public MFCurrency getExchangeCurrency() {
        return this.exchangeCurrency;
    }
    public void setExchangeCurrency(MFCurrency exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
    }

    @ParcelProperty("buyer")
    public MFDocumentContact getBuyer() {
        return this.buyer;
    }
    public void setBuyer(MFDocumentContact buyer) {
        this.buyer = buyer;
    }

    @ParcelProperty("seller")
    public MFDocumentContact getSeller() {
        return this.seller;
    }
    public void setSeller(MFDocumentContact seller) {
        this.seller = seller;
    }

    @ParcelProperty("paymentsData")
    public MFPaymentsData getPaymentsData() {
        return this.paymentsData;
    }
    public void setPaymentsData(MFPaymentsData paymentsData) {
        this.paymentsData = paymentsData;
    }

    @ParcelProperty("confirmed")
    public boolean getConfirmed() {
        // Returns true if the flag is set or a confirmation date exists. Confirmed false with a
        // date gives true, and only false with no date gives false, so setConfirmed(false) has no
        // visible effect while a date is set.
        return (confirmed || confirmationDate != null);
    }
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @ParcelProperty("referenceDocumentID")
    public int getReferenceDocumentID() {
        return this.referenceDocumentID;
    }
    public void setReferenceDocumentID(int referenceDocumentID) {
        this.referenceDocumentID = referenceDocumentID;
    }

    @ParcelProperty("exportTemplateID")
    public int getExportTemplateID() {
        return this.exportTemplateID;
    }
    public void setExportTemplateID(int exportTemplateID) {
        this.exportTemplateID = exportTemplateID;
    }

    @ParcelProperty("fiscalAccountRegimeID")
    public int getFiscalAccountRegimeID() {
        return this.fiscalAccountRegimeID;
    }
    public void setFiscalAccountRegimeID(int fiscalAccountRegimeID) {
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
    }

    @ParcelProperty("accountingDate")
    public Date getAccountingDate() {
        return this.accountingDate;
    }
    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    /**
     * The getter name differs from the field, but the property name expirationDate matches the
     * field that the parcel reader sets.
     */
    @ParcelProperty("expirationDate")
    public Date getExpirationDateDate() {
        return this.expirationDate;
    }
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @ParcelProperty("confirmationDate")
    public Date getConfirmationDate() {
        return this.confirmationDate;
    }
    public void setConfirmationDate(Date confirmationDate) {
        this.confirmationDate = confirmationDate;
    }

    @ParcelProperty("documentNotes")
    public String getDocumentNotes() {
        return documentNotes;
    }
    public void setDocumentNotes(String documentNotes) {
        this.documentNotes = documentNotes;
    }

    @ParcelProperty("pdf")
    public MFFile getPdf() {
        return pdf;
    }
    public void setPdf(MFFile pdf) {
        this.pdf = pdf;
    }

    /** Metodi **/
    public static MFEstimate createFromJsonObject(JSONObject json) {
        // Builds a Gson that parses Date fields with DateDeserializer and the given timestamp
        // pattern, then maps the JSON onto MFEstimate. Parse errors are not caught here and reach
        // the caller.
        GsonBuilder gson = new GsonBuilder();
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson item = gson.create();
        // Gson takes JSON text here, so the JSONObject is turned into its string form first.
        return item.fromJson(json.toString(), MFEstimate.class);
    }

    /**
     * Parses a whole array with the same Gson settings as createFromJsonObject. On any failure it
     * logs the message and stack trace and returns the empty list created below instead of
     * throwing.
     */
    public static List<MFEstimate> createListFromJsonArray(JSONArray jsonArray) {
        List<MFEstimate> list = new ArrayList<>();
        try {
            GsonBuilder gson = new GsonBuilder();
            gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gson.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson items = gson.create();

            // Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
            // remove entries. An empty JSON array gives an empty list.
            list = Arrays.asList(items.fromJson(jsonArray.toString(), MFEstimate[].class));
        } catch (Exception e) {
            Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return list;
    }
}
