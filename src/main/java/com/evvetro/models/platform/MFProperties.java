package com.evvetro.models.platform;

import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.Date;

import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * Summary of the object an MFActivity refers to (document, contact, product, bank or file). Only
 * the fields of its entity type are filled. It is parsed as part of MFActivity, so the dates go
 * through MFActivity's Gson setup (DateDeserializer, "yyyy-MM-dd'T'HH:mm:ss").
 * MFProperties$$Parcelable reads and writes these fields by their Java names as strings.
 */
@Parcel
public class MFProperties extends MFBaseModel {

    // Propietà
    @SerializedName("Code")
    private String code;

    @SerializedName("Description")
    private String description;

    @SerializedName("CompanyName")
    private String companyName;

    @SerializedName("Name")
    private String name;

    @SerializedName("BuyerCompanyName")
    private String buyerCompanyName;

    @SerializedName("SellerCompanyName")
    private String sellerCompanyName;

    @SerializedName("IssueDate")
    private Date issueDate;

    @SerializedName("AccountingDate")
    private Date accountingDate;

    @SerializedName("DueDate")
    private Date dueDate;

    @SerializedName("Amount")
    private float amount;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("Paid")
    private boolean paid;

    @SerializedName("Confirmed")
    private boolean confirmed;

    @SerializedName("Filename")
    private String filename;

    /**
     * File size in bytes.
     */
    @SerializedName("Size")
    private long size;

    // Costruttore vuoto
    public MFProperties() {

    }

    // Metodi di accesso
    @ParcelProperty("code")
    public String getCode() {
        return code;
    }

    @ParcelProperty("description")
    public String getDescription() {
        return description;
    }

    @ParcelProperty("companyName")
    public String getCompanyName() {
        return companyName;
    }

    @ParcelProperty("name")
    public String getName() {
        return name;
    }

    @ParcelProperty("buyerCompanyName")
    public String getBuyerCompanyName() {
        return buyerCompanyName;
    }

    @ParcelProperty("sellerCompanyName")
    public String getSellerCompanyName() {
        return sellerCompanyName;
    }

    @ParcelProperty("issueDate")
    public Date getIssueDate() {
        return issueDate;
    }

    @ParcelProperty("accountingDate")
    public Date getAccountingDate() {
        return accountingDate;
    }

    @ParcelProperty("dueDate")
    public Date getDueDate() {
        return dueDate;
    }

    @ParcelProperty("amount")
    public float getAmount() {
        return amount;
    }

    @ParcelProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @ParcelProperty("paid")
    public boolean isPaid() {
        return paid;
    }

    @ParcelProperty("confirmed")
    public boolean isConfirmed() {
        return confirmed;
    }

    @ParcelProperty("filename")
    public String getFilename() {
        return filename;
    }

    @ParcelProperty("size")
    public long getSize() {
        return size;
    }
}
