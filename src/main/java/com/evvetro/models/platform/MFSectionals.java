/*
 * Groups a list of MFSectional entries under a year; Gson parses it from JSON, and its Parcel
 * wrapper passes it between Android components. The JSON keys Year and Sectionals map onto the
 * fields, and each nested object is parsed with MFSectional's own SerializedName mappings.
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

@Parcel
public class MFSectionals extends MFBaseModel {

    @SerializedName("Year")
    private long year;

    /**
     * Null when the JSON has no Sectionals key; the Parcel wrapper keeps null and empty apart.
     */
    @SerializedName("Sectionals")
    private List<MFSectional> sectionals;

    public MFSectionals() {
        super();
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through
     * getSectionals.
     */
    public MFSectionals(long year, List<MFSectional> sectionals) {
        this.year = year;
        this.sectionals = sectionals;
    }

    @ParcelProperty("Year")
    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    @ParcelProperty("Sectionals")
    public List<MFSectional> getSectionals() {
        return sectionals;
    }

    public void setSectionals(List<MFSectional> sectionals) {
        this.sectionals = sectionals;
    }


    public static MFSectionals createFromJsonObject(JSONObject jsonObject) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonObject.toString(), MFSectionals.class);
    }

    public static List<MFSectionals> createListFromJsonArray(JSONArray jsonArray) {

        List<MFSectionals> asList = new ArrayList<MFSectionals>();

        Gson gson = new GsonBuilder().create();
        // As in MFSectional, the returned list has a fixed size and is backed by the parsed array.
        asList = Arrays.asList(gson.fromJson(jsonArray.toString(), MFSectionals[].class));
        return asList;
    }

}
