package com.evvetro.models.platform;

import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Phone numbers and e-mail of a contact person (MFContactInfo). MFTelephoneAndEmail$$Parcelable
 * reads and writes these fields by their Java names as strings.
 */
@Parcel
public class MFTelephoneAndEmail extends MFBaseModel {

    // Propietà
    @SerializedName("Phone")
    private String phone;

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("Fax")
    private String fax;

    @SerializedName("Email")
    private String email;

    // Costruttore vuoto
    public MFTelephoneAndEmail() {

    }

    // Metodi di accesso
    @ParcelProperty("phone")
    public String getPhone() {
        return phone;
    }

    @ParcelProperty("mobile")
    public String getMobile() {
        return mobile;
    }

    @ParcelProperty("fax")
    public String getFax() {
        return fax;
    }

    @ParcelProperty("email")
    public String getEmail() {
        return email;
    }
}
