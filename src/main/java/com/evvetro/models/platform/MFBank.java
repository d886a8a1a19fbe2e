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

/**
 * A bank account of the company or of a contact. MFBank$$Parcelable reads and writes these
 * fields by their Java names as strings, so renaming a field means changing both places.
 * The JSON names follow what the app sends (BankFragment, ContactFragment and
 * DocumentBankDialogFragment.buildParameters): "IBAN" in capitals, "IsDefault" for
 * getBankIsDefault().
 */
@Parcel
public class MFBank extends MFBaseModel {

    // Propietà
    @SerializedName("ID")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Agency")
    private String agency;

    @SerializedName(value = "IBAN", alternate = {"Iban"})
    private String iban;

    @SerializedName("Swift")
    private String swift;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("IsDefault")
    private boolean bankIsDefault;

    @SerializedName("Address")
    private MFAddress address;

    /**
     * Reference person at the bank, with its own address and phone/e-mail.
     */
    @SerializedName("Contact")
    private MFContactInfo contact;

    // Costruttore vuoto
    public MFBank() {

    }

    // Metodi di accesso
    @ParcelProperty("id")
    public int getId() {
        return id;
    }


    @ParcelProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @ParcelProperty("agency")
    public String getAgency() {
        return agency;
    }


    @ParcelProperty("iban")
    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }


    @ParcelProperty("swift")
    public String getSwift() {
        return swift;
    }


    @ParcelProperty("notes")
    public String getNotes() {
        return notes;
    }


    @ParcelProperty("bankIsDefault")
    public boolean getBankIsDefault() {
        return bankIsDefault;
    }


    @ParcelProperty("address")
    public MFAddress getAddress() {
        return address;
    }


    @ParcelProperty("contact")
    public MFContactInfo getContact() {
        return contact;
    }

    // Metodi statici
    public static MFBank createFromJsonObject(JSONObject jsonObject) {
        // A null jsonObject (for example an empty ResultSet) gives null, as the callers check.
        return jsonObject == null ? null : new GsonBuilder().create().fromJson(jsonObject.toString(), MFBank.class);
    }

    public static List<MFBank> createListFromJsonArray(JSONArray jsonArray) {
        // Fixed-size list backed by the array; add and remove throw UnsupportedOperationException.
        return Arrays.asList(new GsonBuilder().create().fromJson(jsonArray.toString(), MFBank[].class));
    }

    /**
     * Each autocomplete entry wraps the bank under "Item". Entries that are not objects, or have
     * no Item, are skipped. Never null.
     */
    public static List<MFBank> createListFromAutocompleteJsonArray(JSONArray jsonArray) {
        List<MFBank> result = new ArrayList<>();

        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject itemJSONObject = jsonArray.optJSONObject(index);
            if (itemJSONObject != null && itemJSONObject.optJSONObject("Item") != null) {
                result.add(MFBank.createFromJsonObject(itemJSONObject.optJSONObject("Item")));
            }
        }

        return result;
    }
}
