package com.evvetro.models.platform;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * This class represent the payments data for a document
 */
@Parcel
public class MFPaymentsData extends MFBaseModel {

    @SerializedName("Terms")
    private String terms;

    /**
     * Stays null when the JSON has no "DueDate" key. Gson uses its default date format here, as
     * none is set on the builder.
     */
    @SerializedName("DueDate")
    @Nullable
    private Date dueDate;

    @SerializedName("Paid")
    private boolean paid;

    @SerializedName("PostalInvoiceCode")
    private String postalInvoiceCode;

    @SerializedName("Instalments")
    private List<MFInstalment> instalments;

    /**
     * Gson and the Parcelable reader both build instances through this no-argument constructor
     * before filling the fields.
     */
    public MFPaymentsData() {
    }


    public MFPaymentsData(String terms, Date dueDate, boolean paid, String postalInvoiceCode, List<MFInstalment> instalments) {
        this.terms = terms;
        this.dueDate = dueDate;
        this.paid = paid;
        this.postalInvoiceCode = postalInvoiceCode;
        this.instalments = instalments;
    }

    /**
     * Payments terms
     *
     * @return payments terms value
     */
    @ParcelProperty("terms")
    public String getTerms() {
        return terms;
    }

    /**
     * Update payments terms value
     *
     * @param terms new terms value
     */
    public void setTerms(String terms) {
        this.terms = terms;
    }

    /**
     * Payments due date
     *
     * @return Due date
     */
    @ParcelProperty("dueDate")
    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Update due date value
     *
     * @param dueDate new due date
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Indicate if document bill was paid or not
     *
     * @return true means paid
     */
    @ParcelProperty("paid")
    public boolean getPaid() {
        return this.paid;
    }

    /**
     * Update paid flag
     *
     * @param paid new paid status
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Bank or postal payment invoice code
     *
     * @return invoice code
     */
    @ParcelProperty("postalInvoiceCode")
    public String getPostalInvoiceCode() {
        return postalInvoiceCode;
    }

    /**
     * Update invoice code
     *
     * @param invoiceCode bank or postal payment invoice code
     */
    public void setPostalInvoiceCode(String invoiceCode) {
        this.postalInvoiceCode = invoiceCode;
    }

    /**
     * Instalments for payment
     *
     * @return list of instalments
     */
    @ParcelProperty("instalments")
    public List<MFInstalment> getInstalments() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return this.instalments;
    }

    /**
     * Update instalments list
     *
     * @param instalments new list of instalments
     */
    public void setInstalments(List<MFInstalment> instalments) {
        this.instalments = instalments;
    }

    /**
     * Create payments object from json value
     *
     * @param jsonObject raw json object
     * @return payments data instance
     */
    public static MFPaymentsData createFromJsonObject(JSONObject jsonObject) {

        Gson gson = new GsonBuilder().create();

        MFPaymentsData payment = gson.fromJson(jsonObject.toString(), MFPaymentsData.class);

        return payment;
    }

    /**
     * Create payments array from json array value
     *
     * @param jsonArray raw json array
     * @return payments data array
     */
    public static List<MFPaymentsData> createListFromJsonArray(JSONArray jsonArray) {

        List<MFPaymentsData> payments = new ArrayList<>();

        Gson gson = new GsonBuilder().create();

        // A JSON array of N objects yields N instances in the same order.
        MFPaymentsData[] paymentsNativeArray = gson.fromJson(jsonArray.toString(), MFPaymentsData[].class);

        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        payments = Arrays.asList(paymentsNativeArray);

        return payments;
    }
}
