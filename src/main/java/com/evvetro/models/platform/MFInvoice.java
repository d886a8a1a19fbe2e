/*
 * Holds one invoice as received from JSON, with each private field bound to a JSON key by
 * @SerializedName and the class marked for Parceler so MFInvoice$$Parcelable can move it between
 * Android components. Two static factories turn a JSONObject or JSONArray into instances with a
 * Gson set up with a date pattern and DateDeserializer. They log parse failures instead of
 * throwing and give back null for one invoice or an empty list for many. Nested parts such as
 * buyer, seller, totals, currencies, products and the PDF file are their own model types, filled
 * in the same Gson pass. The remaining members are plain getters and setters with no checks.
 */
package com.evvetro.models.platform;

import android.support.annotation.Nullable;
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
 * Marks the class for Parceler; the wrapper builds it through the no-argument constructor and sets
 * fields by name, so that constructor and these field names must be kept.
 */
@Parcel()
public class MFInvoice extends MFBaseModel {
    @SerializedName("ID")
    private int id;

    @SerializedName("ExchangeRate")
    private double exchangeRate;
    @SerializedName("Code")
    private String code;
    /**
     * Left null when IssueDate is missing from the JSON; the parcel wrapper sends it through Java
     * serialization as a Date.
     */
    @SerializedName("IssueDate")
    @Nullable
    private Date issueDate;
    @SerializedName("Notes")
    private String notes;
    /**
     * May be null when the JSON has no Items key; the parcel wrapper keeps null apart from an
     * empty list.
     */
    @SerializedName("Items")
    private List<MFProduct> items;
    @SerializedName("Currency")
    private MFCurrency currency;
    @SerializedName("ExchangeCurrency")
    private MFCurrency exchangeCurrency;
    @SerializedName("Buyer")
    private MFDocumentContact buyer;
    @SerializedName("Seller")
    private MFDocumentContact seller;
    @SerializedName("Totals")
    private MFTotals totals;
    @SerializedName("PDF")
    private MFFile pdf;
    @SerializedName("PaymentsData")
    private MFPaymentsData paymentsData;
    @SerializedName("ReferenceDocumentID")
    private int referenceDocumentID;
    @SerializedName("ExportTemplateID")
    private int exportTemplateID;
    @SerializedName("FiscalAccountRegimeID")
    private int fiscalAccountRegimeID;
    @SerializedName("AccountingDate")
    @Nullable
    private Date accountingDate;
    @SerializedName("DocumentNotes")
    private String documentNotes;

    //Italian invoice
    @SerializedName("DocumentFormat")
    private String documentFormat;
    @SerializedName("VatCollectability")
    private String vatCollectability;
    @SerializedName("SectionalID")
    private int sectionalID;
    @SerializedName("Status")
    private String status;

    @SerializedName("FatturaPA")
    private MFFatturaPA fatturaPA;

    // CONSTRUCTOR
    public MFInvoice() {
    }

    // ctor with fields
    public MFInvoice(int id, int referenceDocumentID, double exchangeRate, int exportTemplateID, int fiscalAccountRegimeID, String code, Date issueDate, Date accountingDate, String documentNotes, String notes, HashMap<String, String> templateValues,
                     List<MFProduct> items, MFCurrency currency, MFCurrency exchangeCurrency, MFPaymentsData paymentsData, MFFile pdf,
                     MFDocumentContact buyer, MFDocumentContact seller) {
        // Stores the given references as they are, without copying lists or objects; totals,
        // documentFormat, vatCollectability, sectionalID, status and fatturaPA are not parameters
        // and keep their defaults of null or 0.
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
        this.paymentsData = paymentsData;
        this.pdf = pdf;
        this.buyer = buyer;
        this.seller = seller;
    }

    @ParcelProperty("ID")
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
        // Returns the held list itself, not a copy, so a caller that adds or removes products
        // changes this invoice.
        return items;
    }

    public void setItems(List<MFProduct> items) {
        // Keeps the caller's list by reference; later changes to it show up in this invoice and in
        // what gets parcelled.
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

    @ParcelProperty("referenceDocumentID")
    public int getReferenceDocumentID() {
        return referenceDocumentID;
    }

    public void setReferenceDocumentID(int referenceDocumentID) {
        this.referenceDocumentID = referenceDocumentID;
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

    @ParcelProperty("pdf")
    public MFFile getPdf() {
        return pdf;
    }

    public void setPdf(MFFile pdf) {
        this.pdf = pdf;
    }

    @ParcelProperty("DocumentFormat")
    public String getDocumentFormat() {
        return documentFormat;
    }

    public void setDocumentFormat(String documentFormat) {
        this.documentFormat = documentFormat;
    }

    @ParcelProperty("VatCollectability")
    public String getVatCollectability() {
        return vatCollectability;
    }

    public void setVatCollectability(String vatCollectability) {
        this.vatCollectability = vatCollectability;
    }

    @ParcelProperty("SectionalID")
    public int getSectionalID() {
        return sectionalID;
    }

    public void setSectionalID(int sectionalID) {
        this.sectionalID = sectionalID;
    }

    @ParcelProperty("Status")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @ParcelProperty("fatturaPA")
    public MFFatturaPA getFatturaPA() {
        return fatturaPA;
    }

    public void setFatturaPA(MFFatturaPA fatturaPA) {
        this.fatturaPA = fatturaPA;
    }

    // JSON
    public static MFInvoice createFromJsonObject(JSONObject jsonObject) {
        // Starts as null so that any failure below returns null to the caller.
        MFInvoice invoice = null;
        try {
            // A new Gson is built per call, with the pattern for Gson's own Date handling and a
            // DateDeserializer registered for Date; Gson consults registered adapters before its
            // built-in ones, so the deserializer decides how Date fields are read.
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            builder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson deserializedGson = builder.create();
            // The JSONObject is turned back into text and parsed again; a null jsonObject fails
            // here and is caught below like any parse error.
            invoice = deserializedGson.fromJson(jsonObject.toString(), MFInvoice.class);
        } catch (Exception ex) {
            // The failure is logged and swallowed, so callers must check for null.
            Log.e(MFInvoice.class.getName(), ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        return invoice;
    }

    public static List<MFInvoice> createListFromJsonArray(JSONArray jsonArray) {

        // Starts empty so that a parse failure yields an empty list rather than null.
        List<MFInvoice> invoices = new ArrayList<MFInvoice>();

        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            builder.registerTypeAdapter(Date.class, new DateDeserializer());
            // Same Gson setup as createFromJsonObject, so dates are read the same way in both
            // factories.
            Gson deserializedGson = builder.create();

            MFInvoice[] invoiceArray = deserializedGson.fromJson(jsonArray.toString(), MFInvoice[].class);
            // Arrays.asList gives a fixed-size list backed by the parsed array: set works, but add
            // or remove throw UnsupportedOperationException.
            invoices = Arrays.asList(invoiceArray);
        } catch (Exception ex) {
            Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        return invoices;

    }

    public static final String FORMAT_IT_FPR = "IT_FPR";
    public static final String FORMAT_IT_FPA = "IT_FPA";

}
