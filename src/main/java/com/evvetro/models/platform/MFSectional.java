/*
 * Holds one sectional record (id, name, pattern, counter and next code) that is built from JSON
 * with Gson and can be passed through an Android Parcel by its wrapper. The SerializedName keys
 * map the capitalised JSON names onto the fields. The Parcel wrapper instead reaches the fields by
 * their Java names through reflection, so both the JSON keys and the field names form part of the
 * data format.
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
public class MFSectional extends MFBaseModel {

    @SerializedName("ID")
    private long id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Pattern")
    private String pattern;

    @SerializedName("Counter")
    private int counter;

    @SerializedName("NextCode")
    private String nextCode;

    /**
     * Needed by the Parcel reader, which creates an empty instance and fills its fields
     * afterwards.
     */
    public MFSectional() {
        super();
    }

    public MFSectional(long id, String name, String pattern, int counter, String nextCode) {
        this.id = id;
        this.name = name;
        this.pattern = pattern;
        this.counter = counter;
        this.nextCode = nextCode;
    }

    @ParcelProperty("ID")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @ParcelProperty("Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ParcelProperty("Pattern")
    public String getPattern() {
        return pattern;
    }

    // The pattern is not changed through this setter.
    public void setPattern(String pattern) {
    }

    @ParcelProperty("Counter")
    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    @ParcelProperty("NextCode")
    public String getNextCode() {
        return nextCode;
    }

    public void setNextCode(String nextCode) {
        this.nextCode = nextCode;
    }

    public static MFSectional createFromJsonObject(JSONObject jsonObject) {
        // Re-parses the JSON text. Keys absent from the object leave id and counter at 0 and the
        // strings null, and a value of the wrong type makes Gson throw.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonObject.toString(), MFSectional.class);
    }

    public static List<MFSectional> createListFromJsonArray(JSONArray jsonArray) {

        List<MFSectional> asList = new ArrayList<MFSectional>();

        Gson gson = new GsonBuilder().create();
        // Arrays.asList returns a fixed-size list backed by the parsed array, so callers cannot
        // add or remove items; an empty JSON array gives an empty list.
        asList = Arrays.asList(gson.fromJson(jsonArray.toString(), MFSectional[].class));
        return asList;
    }

}
