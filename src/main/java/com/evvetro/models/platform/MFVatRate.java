package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * One of the user's VAT rates, from the profile's Settings.VatRates (UserHelper.prepareUserWithValues).
 * The code identifies the rate (documents and products carry it, MFUser.findVatRate looks it up);
 * the rate is a percentage, e.g. 22 for 22 %.
 */
public class MFVatRate extends MFBaseModel {

    @SerializedName("Code")
    private String code;

    @SerializedName("Rate")
    private double rate;

    @SerializedName("IsDefault")
    private boolean isDefault;

    public MFVatRate() {
    }

    public String getCode() {
        return code;
    }

    public double getRate() {
        return rate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Fixed-size list over the parsed array; an empty array gives an empty list.
     */
    public static List<MFVatRate> createListFromJsonArray(JSONArray jsonArray) {

        List<MFVatRate> asList = new ArrayList<MFVatRate>();

        Gson gson = new GsonBuilder().create();
        asList = Arrays.asList(gson.fromJson(jsonArray.toString(), MFVatRate[].class));
        return asList;
    }
}
