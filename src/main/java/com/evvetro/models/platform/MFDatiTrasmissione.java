/*
 * Carries five string fields under the JSON keys given in their SerializedName annotations. It is
 * parceled through MFDatiTrasmissione$$Parcelable using the no-argument constructor and the
 * ParcelProperty getters. The static helpers build one instance, or a list of them, from org.json
 * values by way of Gson.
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

@Parcel
public class MFDatiTrasmissione extends MFBaseModel{

    // Properties
    @SerializedName("IdTrasmittente")
    private String idTrasmittente;

    @SerializedName("ProgressivoInvio")
    private String progressivoInvio;

    @SerializedName("CodiceDestinatario")
    private String codiceDestinatario;

    /**
     * The JSON key is PECDestinatario while the Java field and parcel name are pecDestinatario;
     * the key must keep that spelling for Gson to fill the field.
     */
    @SerializedName("PECDestinatario")
    private String pecDestinatario;

    @SerializedName("FormatoTrasmissione")
    private String formatoTrasmissione;

    // Standard constructor
    public MFDatiTrasmissione(){
        // MFDatiTrasmissione$$Parcelable.read creates the object through this constructor and then
        // sets each field by name.
        super();
    }

    /**
     * Arguments are taken in the field declaration order, not in the order the parcel uses.
     */
    public MFDatiTrasmissione(String idTrasmittente, String progressivoInvio, String codiceDestinatario, String pecDestinatario, String formatoTrasmissione){
        this.idTrasmittente = idTrasmittente;
        this.progressivoInvio = progressivoInvio;
        this.codiceDestinatario = codiceDestinatario;
        this.pecDestinatario = pecDestinatario;
        this.formatoTrasmissione = formatoTrasmissione;
    }

    /**
     * The ParcelProperty names must equal the field names that the wrapper's read sets by name.
     */
    @org.parceler.ParcelProperty("idTrasmittente")
    public String getIdTrasmittente() {
        return idTrasmittente;
    }

    public void setIdTrasmittente(String idTrasmittente) {
        this.idTrasmittente = idTrasmittente;
    }

    @org.parceler.ParcelProperty("progressivoInvio")
    public String getProgressivoInvio() {
        return progressivoInvio;
    }

    public void setProgressivoInvio(String progressivoInvio) {
        this.progressivoInvio = progressivoInvio;
    }

    @org.parceler.ParcelProperty("codiceDestinatario")
    public String getCodiceDestinatario() {
        return codiceDestinatario;
    }

    public void setCodiceDestinatario(String codiceDestinatario) {
        this.codiceDestinatario = codiceDestinatario;
    }

    @org.parceler.ParcelProperty("pecDestinatario")
    public String getPecDestinatario() {
        return pecDestinatario;
    }

    public void setPecDestinatario(String pecDestinatario) {
        this.pecDestinatario = pecDestinatario;
    }

    @org.parceler.ParcelProperty("formatoTrasmissione")
    public String getFormatoTrasmissione() {
        return formatoTrasmissione;
    }

    public void setFormatoTrasmissione(String formatoTrasmissione) {
        this.formatoTrasmissione = formatoTrasmissione;
    }

    // JSON helper
    public static MFDatiTrasmissione createFromJsonObject(JSONObject jsonObject) {
        Gson gson = new GsonBuilder().create();
        // Keys absent from the JSON leave the matching field null, and malformed JSON throws to
        // the caller.
        MFDatiTrasmissione model = gson.fromJson(jsonObject.toString(), MFDatiTrasmissione.class);

        return model;
    }

    public static List<MFDatiTrasmissione> createListFromJsonArray(JSONArray jsonArray){
        List<MFDatiTrasmissione> object = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        MFDatiTrasmissione[] models = gson.fromJson(jsonArray.toString(),MFDatiTrasmissione[].class);
        // Returns a fixed-size list backed by the parsed array; an exception from Gson is not
        // caught here.
        object = Arrays.asList(models);

        return object;
    }
}
