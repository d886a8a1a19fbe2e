/*
 * Holds a currency's symbol and code, read from the JSON keys Symbol and Code, and is parceled
 * through MFCurrency$$Parcelable.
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
public class MFCurrency extends MFBaseModel {

    // Properties
    @SerializedName("Symbol")
    private String symbol;

    @SerializedName("Code")
    private String code;

    // Standard constructor
    public MFCurrency(){
        super();
    }

    // Complete constructor
    public MFCurrency(String code, String symbol){
        // The parameter order is code then symbol, the reverse of both the field declarations and
        // the parcel layout.
        this.code = code;
        this.symbol = symbol;
    }

    @org.parceler.ParcelProperty("symbol")
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @org.parceler.ParcelProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // JSON helper
    public static MFCurrency createFromJsonObject(JSONObject jsonObject) {
        // A plain Gson with no date handling is enough, since the class holds only strings; parse
        // errors reach the caller.
        Gson gson = new GsonBuilder().create();
        MFCurrency model = gson.fromJson(jsonObject.toString(), MFCurrency.class);

        return model;
    }

    public static List<MFCurrency> createListFromJsonArray(JSONArray jsonArray){
        List<MFCurrency> object = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        MFCurrency[] models = gson.fromJson(jsonArray.toString(),MFCurrency[].class);
        // There is no try/catch, so malformed JSON throws to the caller; a successful result is a
        // fixed-size Arrays.asList view.
        object = Arrays.asList(models);

        return object;
    }
}
