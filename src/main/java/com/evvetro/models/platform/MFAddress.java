package com.evvetro.models.platform;

import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Postal address of a contact, a bank or a contact person. MFAddress$$Parcelable reads and writes
 * these fields by their Java names as strings, so renaming a field means changing both places.
 * The JSON names are the ones the app itself sends (Street, ZipCode, City, State, Country: see
 * BankFragment and ContactFragment.buildParameters); the alternates accept Address, Cap and
 * Municipality too.
 */
@Parcel
public class MFAddress extends MFBaseModel {

    // Propietà
    @SerializedName(value = "Street", alternate = {"Address"})
    private String street;

    @SerializedName(value = "ZipCode", alternate = {"Cap"})
    private String zipCode;

    @SerializedName(value = "City", alternate = {"Municipality"})
    private String city;

    @SerializedName("State")
    private String state;

    /**
     * Country code (e.g. "IT"), shown through CountryPicker.getContryName.
     */
    @SerializedName("Country")
    private String country;

    // Costruttore vuoto
    public MFAddress() {

    }

    // Metodi di accesso
    @ParcelProperty("street")
    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }


    @ParcelProperty("zipCode")
    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }


    @ParcelProperty("city")
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    @ParcelProperty("state")
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    @ParcelProperty("country")
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
