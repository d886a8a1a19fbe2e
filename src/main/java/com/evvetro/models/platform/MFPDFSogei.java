/*
 * Holds one record of five values parsed from JSON by Gson, each bound to the JSON key in its
 * @SerializedName rather than to its Java name, and carried between components by
 * MFPDFSogei$$Parcelable. Its two static factories use a plain Gson with no date setup, since no
 * field is a Date, and let parse errors reach the caller.
 */
package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel()
public class MFPDFSogei extends MFBaseModel {

    /**
     * Gson matches the JSON key in the annotation and ignores the Java name when parsing, while
     * the parcel wrapper reads and sets fields by their Java names.
     */
    @SerializedName("IdTrasmittente")
    private long pdfSogeiID;
    @SerializedName("ProgressivoInvio")
    private String publicID;
    @SerializedName("CodiceDestinatario")
    private String filename;
    @SerializedName("PECDestinatario")
    private long size;
    @SerializedName("FormatoTrasmissione")
    private String contentType;

    public MFPDFSogei() {

    }

    /**
     * Stores the five given values as they are, with no checks.
     */
    public MFPDFSogei(long pdfSogeiID, String publicID, String filename, long size, String contentType ) {

        this.pdfSogeiID = pdfSogeiID;
        this.publicID = publicID;
        this.filename = filename;
        this.size = size;
        this.contentType = contentType;
    }

    @ParcelProperty("pdfSogeiID")
    public long getPdfSogeiID() {
        return pdfSogeiID;
    }

    public void setPdfSogeiID(long pdfSogeiID) {
        this.pdfSogeiID = pdfSogeiID;
    }

    @ParcelProperty("publicID")
    public String getPublicID() {
        return publicID;
    }

    public void setPublicID(String publicID) {
        this.publicID = publicID;
    }

    @ParcelProperty("id")
    public String filename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @ParcelProperty("size")
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @ParcelProperty("contentType")
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    // JSON
    public static MFPDFSogei createFromJsonObject(JSONObject jsonObject) {
        // Unlike MFInvoice, nothing is caught here: malformed JSON throws Gson's exception, and a
        // null jsonObject throws NullPointerException.
        Gson gson = new GsonBuilder ().create();
        MFPDFSogei fattura = gson.fromJson(jsonObject.toString(), MFPDFSogei.class);
        return fattura;
    }

    public static List<MFPDFSogei> createListFromJsonArray(JSONArray jsonArray) {

        List<MFPDFSogei> pdfSogeis = new ArrayList<MFPDFSogei>();
        Gson gson = new GsonBuilder ().create();
        MFPDFSogei[] fatturaArray = gson.fromJson(jsonArray.toString(), MFPDFSogei[].class);
        // Replaces the empty list above with the fixed-size view that Arrays.asList returns over
        // the parsed array; add and remove on it throw UnsupportedOperationException.
        pdfSogeis = Arrays.asList(fatturaArray);
        return pdfSogeis;
    }


}
