/*
 * Holds a person's title, name and surname together with one address and one telephone-and-email
 * block. The data is filled from JSON by Gson and moved between Android components through
 * Parceler. Accessors read and write their fields directly. The two static factories convert
 * org.json values to text and parse that text with Gson.
 */
package com.evvetro.models.platform;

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
public class MFContactInfo extends MFBaseModel {

    // Propietà
    @SerializedName("Title")
    private String title;

    @SerializedName("Name")
    private String name;

    @SerializedName("Lastname")
    private String lastname;

    /**
     * Gson fills address and telephoneAndEmail from the Address and TelephoneAndEmail keys and
     * leaves each null when its key is missing.
     */
    @SerializedName("Address")
    private MFAddress address;

    @SerializedName("TelephoneAndEmail")
    private MFTelephoneAndEmail telephoneAndEmail;

    // Costruttore vuoto
    public MFContactInfo() {

    }

    // Costruttore con parametri
    public MFContactInfo(String title, String name, String lastname, MFAddress address, MFTelephoneAndEmail telephoneAndEmail) {
        this.title = title;
        this.name = name;
        this.lastname = lastname;
        this.address = address;
        this.telephoneAndEmail = telephoneAndEmail;
    }

    // Metodi di accesso
    @ParcelProperty("title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @ParcelProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @ParcelProperty("lastname")
    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }


    @ParcelProperty("address")
    public MFAddress getAddress() {
        return address;
    }

    public void setAddress(MFAddress address) {
        this.address = address;
    }


    @ParcelProperty("telephoneAndEmail")
    public MFTelephoneAndEmail getTelephoneAndEmail() {
        return telephoneAndEmail;
    }

    public void setTelephoneAndEmail(MFTelephoneAndEmail telephoneAndEmail) {
        this.telephoneAndEmail = telephoneAndEmail;
    }

    // Metodi statici
    public static MFContactInfo createFromJsonObject(JSONObject jsonObject) {
        // Goes through the JSON text so Gson can apply the SerializedName keys; a new Gson is
        // built on each call.
        return new GsonBuilder().create().fromJson(jsonObject.toString(), MFContactInfo.class);
    }

    public static List<MFContactInfo> createListFromJsonArray(JSONArray jsonArray) {
        List<MFContactInfo> destinations = new ArrayList<>();
        // Returns a fixed-size list over the parsed array, so adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(new GsonBuilder().create().fromJson(jsonArray.toString(), MFContactInfo[].class));
    }
}
