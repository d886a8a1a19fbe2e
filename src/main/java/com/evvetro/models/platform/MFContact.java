/*
 * Holds one contact record, as read from JSON by Gson and passed between Android components with
 * Parceler. A record can be a person or a company with phones, emails, fiscal and invoicing codes,
 * two addresses, a bank and an avatar. SerializedName gives each field its JSON key. The static
 * factories turn org.json values into text and parse that text into MFContact with Gson. The
 * autocomplete variant also unwraps each entry and copies its outer Type. Accessors read and write
 * their field directly, except getWorkCompanyName, which falls back to companyName.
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
public class MFContact extends MFBaseModel {

    // Propietà
    @SerializedName("ID")
    private long id;

    @SerializedName("Code")
    private long code;

    @SerializedName("Type")
    private String type;

    @SerializedName("CompanyName")
    private String companyName;

    /**
     * May stay null when the JSON has none; callers reading through getWorkCompanyName then get
     * companyName.
     */
    @SerializedName("WorkCompanyName")
    private String workCompanyName;

    @SerializedName("EFatturaCode")
    private String eFatturaCode;

    @SerializedName("Email")
    private String email;

    @SerializedName("Fax")
    private String fax;

    @SerializedName("FiscalCode")
    private String fiscalCode;

    @SerializedName("Lastname")
    private String lastname;

    @SerializedName("LegalEmail")
    private String legalEmail;

    @SerializedName("LegalFax")
    private String legalFax;

    @SerializedName("LegalMobile")
    private String legalMobile;

    @SerializedName("LegalPhone")
    private String legalPhone;

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("Name")
    private String name;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Title")
    private String title;

    @SerializedName("VatNumber")
    private String vatNumber;

    /**
     * workAddress and legalAddress are separate JSON objects; nothing here keeps them in step.
     */
    @SerializedName("WorkAddress")
    private MFAddress workAddress;

    @SerializedName("LegalAddress")
    private MFAddress legalAddress;

    @SerializedName("Bank")
    private MFBank bank;

    @SerializedName("Avatar")
    private MFFile avatar;

    /**
     * fatturaPABureauCode and pec are filled only by Gson, Parceler or their setters, since the
     * full constructor does not take them.
     */
    @SerializedName("FatturaPABureauCode")
    private String fatturaPABureauCode;

    @SerializedName("PEC")
    private String pec;

    // Costruttore vuoto
    public MFContact() {

    }

    // Costruttore con parametri
    public MFContact(long id, long code, String type, String companyName, String workCompanyName, String eFatturaCode, String email, String fax, String fiscalCode, String lastname, String legalEmail, String legalFax, String legalMobile, String legalPhone, String mobile, String name, String notes, String phone, String title, String vatNumber, MFAddress workAddress, MFAddress legalAddress, MFBank bank, MFFile avatar) {
        // Takes 24 values in the listed order and leaves fatturaPABureauCode and pec null. Many
        // neighbouring parameters are Strings, so passing two of them in swapped order still
        // compiles and silently stores them in the wrong fields.
        this.id = id;
        this.code = code;
        this.type = type;
        this.companyName = companyName;
        this.workCompanyName = workCompanyName;
        this.eFatturaCode = eFatturaCode;
        this.email = email;
        this.fax = fax;
        this.fiscalCode = fiscalCode;
        this.lastname = lastname;
        this.legalEmail = legalEmail;
        this.legalFax = legalFax;
        this.legalMobile = legalMobile;
        this.legalPhone = legalPhone;
        this.mobile = mobile;
        this.name = name;
        this.notes = notes;
        this.phone = phone;
        this.title = title;
        this.vatNumber = vatNumber;
        this.workAddress = workAddress;
        this.legalAddress = legalAddress;
        this.bank = bank;
        this.avatar = avatar;
    }

    // Metodi di accesso
    @ParcelProperty("id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    @ParcelProperty("code")
    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }


    @ParcelProperty("type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @ParcelProperty("companyName")
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    @ParcelProperty("workCompanyName")
    public String getWorkCompanyName() {
        // Falls back only on null. If workCompanyName is null and companyName is "A", it returns
        // "A". An empty workCompanyName returns the empty string.
        return workCompanyName != null ? workCompanyName : companyName;
    }

    public void setWorkCompanyName(String workCompanyName) {
        // Setting null brings back the companyName fallback in the getter.
        this.workCompanyName = workCompanyName;
    }


    @ParcelProperty("eFatturaCode")
    public String geteFatturaCode() {
        return eFatturaCode;
    }

    public void seteFatturaCode(String eFatturaCode) {
        this.eFatturaCode = eFatturaCode;
    }


    @ParcelProperty("email")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    @ParcelProperty("fax")
    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }


    @ParcelProperty("fiscalCode")
    public String getFiscalCode() {
        return fiscalCode;
    }

    public void setFiscalCode(String fiscalCode) {
        this.fiscalCode = fiscalCode;
    }


    @ParcelProperty("lastname")
    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }


    @ParcelProperty("legalEmail")
    public String getLegalEmail() {
        return legalEmail;
    }

    public void setLegalEmail(String legalEmail) {
        this.legalEmail = legalEmail;
    }


    @ParcelProperty("legalFax")
    public String getLegalFax() {
        return legalFax;
    }

    public void setLegalFax(String legalFax) {
        this.legalFax = legalFax;
    }


    @ParcelProperty("legalMobile")
    public String getLegalMobile() {
        return legalMobile;
    }

    public void setLegalMobile(String legalMobile) {
        this.legalMobile = legalMobile;
    }


    @ParcelProperty("legalPhone")
    public String getLegalPhone() {
        return legalPhone;
    }

    public void setLegalPhone(String legalPhone) {
        this.legalPhone = legalPhone;
    }


    @ParcelProperty("mobile")
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    @ParcelProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @ParcelProperty("notes")
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }


    @ParcelProperty("phone")
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    @ParcelProperty("title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @ParcelProperty("vatNumber")
    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }


    @ParcelProperty("WorkAddress")
    public MFAddress getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(MFAddress workAddress) {
        this.workAddress = workAddress;
    }


    @ParcelProperty("LegalAddress")
    public MFAddress getLegalAddress() {
        return legalAddress;
    }

    public void setLegalAddress(MFAddress legalAddress) {
        this.legalAddress = legalAddress;
    }


    @ParcelProperty("Bank")
    public MFBank getBank() {
        return bank;
    }

    public void setBank(MFBank bank) {
        this.bank = bank;
    }


    @ParcelProperty("Avatar")
    public MFFile getAvatar() {
        return avatar;
    }

    public void setAvatar(MFFile avatar) {
        this.avatar = avatar;
    }


    @ParcelProperty("FatturaPABureauCode")
    public String getFatturaPABureauCode() {
        return fatturaPABureauCode;
    }

    public void setFatturaPABureauCode(String fatturaPABureauCode) {
        this.fatturaPABureauCode = fatturaPABureauCode;
    }


    @ParcelProperty("PEC")
    public String getPec() {
        return pec;
    }

    public void setPec(String pec) {
        this.pec = pec;
    }

    // Metodi statici
    public static MFContact createFromJsonObject(JSONObject jsonObject) {
        // Goes through the JSON text because Gson parses strings, not org.json objects. A new Gson
        // per call applies the SerializedName keys, ignores unknown keys and leaves missing ones
        // at their defaults.
        return new GsonBuilder().create().fromJson(jsonObject.toString(), MFContact.class);
    }

    public static List<MFContact> createListFromJsonArray(JSONArray jsonArray) {
        List<MFContact> contacts = new ArrayList<>();
        // Arrays.asList yields a fixed-size list backed by the parsed array, so add or remove on
        // it throws UnsupportedOperationException.
        return Arrays.asList(new GsonBuilder().create().fromJson(jsonArray.toString(), MFContact[].class));
    }

    /**
     * Each entry is expected as an object with an Item object holding the contact and a sibling
     * Type string.
     */
    public static List<MFContact> createListFromAutocompleteJsonArray(JSONArray jsonArray) {
        List<MFContact> result = new ArrayList<>();

        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject itemJSONObject = jsonArray.optJSONObject(index);
            // Non-object entries and entries without an Item object are skipped rather than
            // failing the whole list.
            if (itemJSONObject != null && itemJSONObject.optJSONObject("Item") != null) {
                MFContact contact = MFContact.createFromJsonObject(itemJSONObject.optJSONObject("Item"));
                if (contact != null) {
                    // The outer Type replaces any Type inside Item, and optString gives an empty
                    // string when Type is absent. For [{"Item":{"ID":5},"Type":"T"},7] the result
                    // is one contact with id 5 and type T.
                    contact.setType(itemJSONObject.optString("Type"));
                    result.add(contact);
                }
            }
        }

        // The result keeps input order and, unlike createListFromJsonArray, is an ArrayList that
        // can be modified.
        return result;
    }
}
