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
 * One of the user's fiscal regimes, from the profile's Settings.FiscalRegimes
 * (UserHelper.prepareUserWithValues). The numeric code is what documents send as
 * FiscalAccountRegimeID; the name is shown in FiscalRegimeSpinner.
 */
public class MFFiscalRegime extends MFBaseModel {

    @SerializedName("Code")
    private int code;

    @SerializedName("Name")
    private String name;

    @SerializedName("IsDefault")
    private boolean isDefault;

    public MFFiscalRegime() {
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Fixed-size list over the parsed array; an empty array gives an empty list.
     */
    public static List<MFFiscalRegime> createListFromJsonArray(JSONArray jsonArray) {

        List<MFFiscalRegime> asList = new ArrayList<MFFiscalRegime>();

        Gson gson = new GsonBuilder().create();
        asList = Arrays.asList(gson.fromJson(jsonArray.toString(), MFFiscalRegime[].class));
        return asList;
    }
}
