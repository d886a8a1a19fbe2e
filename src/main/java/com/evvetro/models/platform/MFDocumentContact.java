/*
 * Models a contact tied to a document: every MFContact field plus a logo file and a contact-info
 * block. Its fields are mapped to JSON keys for Gson and marked for Parceler, so
 * MFDocumentContact$$Parcelable can move it between Android components. The two static factories
 * build instances from org.json values by printing them as text and parsing that text with Gson.
 */
package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler's wrapper creates instances with the no-argument constructor and fills fields by
 * reflection using their names. That constructor and these field names must therefore stay as they
 * are.
 */
@Parcel
public class MFDocumentContact extends MFContact{

    /**
     * Gson matches the capitalized JSON key, not the field name, and a missing key leaves the
     * field null.
     */
    @SerializedName("InvoiceContactDocumentsLogo")
    private MFFile invoiceContactDocumentsLogo;
    @SerializedName("InvoiceContactContactInfo")
    private MFContactInfo invoiceContactContactInfo;

    public MFDocumentContact() {
    }

    /**
     * Passes the inherited values to MFContact in the order of its constructor, then sets the two
     * fields declared here.
     */
    public MFDocumentContact(long id, long code, String legalPhone, String notes, String legalFax, String companyName, String eFatturaCode, String fatturaPABureauCode, String type, String workCompanyName, String title, String fiscalCode, String legalMobile, String fax, String email, String mobile, String lastname, String phone, String legalEmail, String name, MFAddress legalAddress, MFAddress workAddress, MFBank bank, MFFile avatar, MFFile invoiceContactDocumentsLogo, MFContactInfo invoiceContactContactInfo) {
        super(id, code, legalPhone, notes, legalFax, companyName, eFatturaCode, fatturaPABureauCode, type, workCompanyName, title, fiscalCode, legalMobile, fax, email, mobile, lastname, phone, legalEmail, name, legalAddress, workAddress, bank, avatar);
        this.invoiceContactDocumentsLogo = invoiceContactDocumentsLogo;
        this.invoiceContactContactInfo = invoiceContactContactInfo;
    }

    public MFFile getInvoiceContactDocumentsLogo() {
        return invoiceContactDocumentsLogo;
    }

    public void setInvoiceContactDocumentsLogo(MFFile invoiceContactDocumentsLogo) {
        this.invoiceContactDocumentsLogo = invoiceContactDocumentsLogo;
    }

    public MFContactInfo getInvoiceContactContactInfo() {
        return invoiceContactContactInfo;
    }

    public void setInvoiceContactContactInfo(MFContactInfo invoiceContactContactInfo) {
        this.invoiceContactContactInfo = invoiceContactContactInfo;
    }

    public static MFDocumentContact createDocumentContactFromJsonObject(JSONObject documentContactObject){
        Gson gson = new GsonBuilder().create();
        // Round-trips through text: the JSONObject is printed, and Gson parses it again using the
        // @SerializedName keys.
        MFDocumentContact documentContact = gson.fromJson(documentContactObject.toString(), MFDocumentContact.class);
        return documentContact;
    }

    public static List<MFDocumentContact> createDocumentContactListFromJsonArray(JSONArray documentContactArray){
        List<MFDocumentContact> documentContactList = new ArrayList<>();

        Gson gson = new GsonBuilder().create();
        MFDocumentContact[] contactListArray =  gson.fromJson(documentContactArray.toString(), MFDocumentContact[].class);
        // Arrays.asList gives a fixed-size list backed by the parsed array, so adding or removing
        // throws UnsupportedOperationException. An input of "[]" yields an empty list.
        documentContactList = Arrays.asList(contactListArray);
        return documentContactList;

    }
}
