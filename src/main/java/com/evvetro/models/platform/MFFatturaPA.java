/*
 * Holds a transmission record: transmission data, three MFPDFSogei file references, receipt and
 * transmission dates, an identifier and a status string. Gson fills the fields from the JSON keys
 * in @SerializedName. The @ParcelProperty names on the getters link them to
 * MFFatturaPA$$Parcelable, which writes the record through the getters and sets the fields by name
 * when reading.
 */
package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Parceler's reader creates instances with the no-argument constructor and then sets each field by
 * name.
 */
@Parcel
public class MFFatturaPA extends MFBaseModel {
    @SerializedName("DatiTrasmissione")
    private MFDatiTrasmissione datiTrasmissione;
    @SerializedName("PDFSogei")
    private MFPDFSogei pdfSogei;
    @SerializedName("XML")
    private MFPDFSogei xml;
    @SerializedName("AttestationFile")
    private MFPDFSogei attestationFile;
    /**
     * The Nullable annotations only mark these dates as possibly absent, and nothing here checks
     * them.
     */
    @SerializedName("ReceiptDate")
    @android.support.annotation.Nullable
    private Date receiptDate;
    @SerializedName("TransmissionDate")
    @android.support.annotation.Nullable
    private Date transmissionDate;
    @SerializedName("SDIIdentifier")
    private String sDIIdentifier;
    @SerializedName("TransmissionStatus")
    private String transmissionStatus;

    public MFFatturaPA() {}

    /**
     * Assigns every argument directly to its field, with no checks.
     */
    public MFFatturaPA(MFDatiTrasmissione datiTrasmissione, MFPDFSogei pdfSogei, MFPDFSogei xml,
                       MFPDFSogei attestationFile, Date receiptDate, Date transmissionDate,
                       String sDIIdentifier, String transmissionStatus) {
        this.datiTrasmissione = datiTrasmissione;
        this.pdfSogei = pdfSogei;
        this.xml = xml;
        this.attestationFile = attestationFile;
        this.receiptDate = receiptDate;
        this.transmissionDate = transmissionDate;
        this.sDIIdentifier = sDIIdentifier;
        this.transmissionStatus = transmissionStatus;
    }

    @ParcelProperty("datiTrasmissione")
    public MFDatiTrasmissione getDatiTrasmissione() {
        return this.datiTrasmissione;
    }
    public void setDatiTrasmissione(MFDatiTrasmissione datiTrasmissione) {
        this.datiTrasmissione = datiTrasmissione;
    }

    @ParcelProperty("pdfSogei")
    public MFPDFSogei getPdfSogei() {
        return this.pdfSogei;
    }
    public void setPdfSogei(MFPDFSogei pdfSogei) {
        this.pdfSogei = pdfSogei;
    }

    @ParcelProperty("xml")
    public MFPDFSogei getXml() {
        return this.xml;
    }
    public void setXml(MFPDFSogei xml) {
        this.xml = xml;
    }

    @ParcelProperty("attestationFile")
    public MFPDFSogei getAttestationFile() {
        return this.attestationFile;
    }
    public void setAttestationFile(MFPDFSogei attestationFile) {
        this.attestationFile = attestationFile;
    }

    @ParcelProperty("receiptDate")
    public Date getReceiptDate() {
        return this.receiptDate;
    }
    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    @ParcelProperty("transmissionDate")
    public Date getTransmissionDate() {
        return this.transmissionDate;
    }
    public void setTransmissionDate(Date transmissionDate) {
        this.transmissionDate = transmissionDate;
    }

    @ParcelProperty("sDIIdentifier")
    public String getsDIIdentifier() {
        return this.sDIIdentifier;
    }
    public void setsDIIdentifier(String sDIIdentifier) {
        this.sDIIdentifier = sDIIdentifier;
    }

    @ParcelProperty("transmissionStatus")
    public String getTransmissionStatus() {
        return this.transmissionStatus;
    }
    public void setTransmissionStatus(String transmissionStatus) {
        this.transmissionStatus = transmissionStatus;
    }

    /** Metodi **/
    public static MFFatturaPA createFromJsonObject(JSONObject json) {
        // Unlike MFEstimate, no date format or Date adapter is registered, so ReceiptDate and
        // TransmissionDate rely on Gson's default Date parsing. A parse error propagates to the
        // caller.
        GsonBuilder gson = new GsonBuilder();
        Gson item = gson.create();
        return item.fromJson(json.toString(), MFFatturaPA.class);
    }

    /**
     * There is no try block, so malformed JSON throws to the caller. MFEstimate's version returns
     * an empty list instead.
     */
    public static List<MFFatturaPA> createListFromJsonArray(JSONArray jsonArray) {
        List<MFFatturaPA> list = new ArrayList<>();
            GsonBuilder gson = new GsonBuilder();
            Gson items = gson.create();
            // The result is a fixed-size list over the parsed array, so add and remove are
            // unsupported.
            list = Arrays.asList(items.fromJson(jsonArray.toString(), MFFatturaPA[].class));

        return list;

    }
}
