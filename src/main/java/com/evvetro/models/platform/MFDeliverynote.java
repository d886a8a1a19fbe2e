/*
 * Holds one delivery note's data, with each field bound to a capitalised JSON key for Gson and
 * carried across Parcels by the generated wrapper. Two static factories turn org.json values into
 * notes by converting them to text and parsing that with Gson, using DateDeserializer for every
 * Date field. The single-object factory lets parse errors reach the caller, while the array
 * factory logs them and returns an empty list. The wrapper needs the no-argument constructor and
 * sets fields by their Java names, so those names are part of the parcel format.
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

@Parcel
public class MFDeliverynote extends MFBaseModel {

    /**
     * Primitive fields default to 0 when the key is absent from the JSON, so a missing ID cannot
     * be told apart from an ID of 0.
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
    /**
     * Filled through the DateDeserializer registered in both factories; null when the key is
     * absent.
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
     * Null, not empty, when the JSON has no Items key; the parcel keeps that difference by writing
     * -1.
     */
    @SerializedName("Items")
    private List<MFProduct> items;
    @SerializedName("DeliveryMethod")
    private String deliveryMethod;
    @SerializedName("MotiveOfTransport")
    private String motiveOfTransport;
    @SerializedName("Carrier")
    private String carrier;
    @SerializedName("GoodsExteriorAppearance")
    private String goodsExteriorAppearance;
    @SerializedName("NumberOfParcels")
    private int numberOfParcels;
    @SerializedName("ExternalDDTReference")
    private String externalDDTReference;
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

    /**
     * Used by the wrapper's read, which fills every field afterwards by reflection.
     */
    public MFDeliverynote(){}

    /**
     * Sets every field except totals, which stays null until setTotals is called.
     */
    public MFDeliverynote(int id, double exchangeRate, int exportTemplateID, int fiscalAccountRegimeID,
                          String code, Date issueDate, Date accountingDate, String documentNotes, String notes,
                          List<MFProduct> items, String deliveryMethod, String motiveOfTransport,
                          String carrier, String goodsExteriorAppearance, int numberOfParcels,
                          String externalDDTReference, MFCurrency currency, MFCurrency exchangeCurrency,
                          MFFile pdf, MFDocumentContact buyer, MFDocumentContact seller) {
        this.id = id;
        this.exchangeRate = exchangeRate;
        this.exportTemplateID = exportTemplateID;
        this.fiscalAccountRegimeID = fiscalAccountRegimeID;
        this.code = code;
        this.issueDate = issueDate;
        this.accountingDate = accountingDate;
        this.documentNotes = documentNotes;
        this.notes = notes;
        // The list is stored by reference, so later changes by the caller show up in this note.
        this.items = items;
        this.deliveryMethod = deliveryMethod;
        this.motiveOfTransport = motiveOfTransport;
        this.carrier = carrier;
        this.goodsExteriorAppearance = goodsExteriorAppearance;
        this.numberOfParcels = numberOfParcels;
        this.externalDDTReference = externalDDTReference;
        this.currency = currency;
        this.exchangeCurrency = exchangeCurrency;
        this.pdf = pdf;
        this.buyer = buyer;
        this.seller = seller;
    }

    /**
     * The ParcelProperty name matches the field name that the wrapper writes by reflection, so the
     * two must be renamed together.
     */
    @ParcelProperty("id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @ParcelProperty("deliveryMethod")
    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    @ParcelProperty("motiveOfTransport")
    public String getMotiveOfTransport() {
        return motiveOfTransport;
    }

    public void setMotiveOfTransport(String motiveOfTransport) {
        this.motiveOfTransport = motiveOfTransport;
    }

    @ParcelProperty("carrier")
    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    @ParcelProperty("goodsExteriorAppearance")
    public String getGoodsExteriorAppearance() {
        return goodsExteriorAppearance;
    }

    public void setGoodsExteriorAppearance(String goodsExteriorAppearance) {
        this.goodsExteriorAppearance = goodsExteriorAppearance;
    }

    @ParcelProperty("numberOfParcels")
    public int getNumberOfParcels() {
        return numberOfParcels;
    }

    /**
     * Any int is accepted, including zero and negative counts.
     */
    public void setNumberOfParcels(int numberOfParcels) {
        this.numberOfParcels = numberOfParcels;
    }

    @ParcelProperty("externalDDTReference")
    public String getExternalDDTReference() {
        return externalDDTReference;
    }

    public void setExternalDDTReference(String externalDDTReference) {
        this.externalDDTReference = externalDDTReference;
    }

    @ParcelProperty("exchangeRate")
    public double getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Stored as given; no check for zero or negative rates.
     */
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
     * Returns the stored list itself, which for a note parsed by createListFromJsonArray's
     * elements may be null.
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

    /**
     * Throws on malformed JSON instead of returning null, unlike the list factory; a null
     * jsonObject fails at toString.
     */
    public static MFDeliverynote createFromJsonObject(JSONObject jsonObject) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Uses the same Gson setup as createListFromJsonArray, so single and listed notes parse
        // dates alike.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(jsonObject.toString(), MFDeliverynote.class);
    }

    public static List<MFDeliverynote> createListFromJsonArray(JSONArray jsonArray) {
        // Returned unchanged if parsing fails, so callers get an empty list rather than null on
        // error.
        List<MFDeliverynote> items = new ArrayList<>();

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // A type adapter registered for Date takes precedence over the pattern, so Date fields
            // here are read by DateDeserializer, as in the single-note path.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();
            // A JSON null element becomes a null entry in the array and so in the returned list.
            MFDeliverynote[] invoices =
                    gson.fromJson(jsonArray.toString(), MFDeliverynote[].class);

            // Arrays.asList gives a fixed-size view of the array, so add or remove on a parsed
            // result throws, while the empty fallback list accepts them.
            items = Arrays.asList(invoices);
        } catch (Exception e) {
            Log.e(MFInvoice.class.getName(), "Error while parsing JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        // Either every parsed note or none; a single bad element discards the whole array.
        return items;
    }
}
