/*
 * Models one instalment: amount, payment terms, due date, paid flag, and a terms value with its
 * type. Gson fills it from JSON through the @SerializedName keys. MFInstalment$$Parcelable moves
 * it through parcels, writing through the getters and setting the lowercase private fields by
 * their @ParcelProperty names. getTermsValueType never returns null.
 */
package com.evvetro.models.platform;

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

@Parcel
@SuppressWarnings("unused")
public class MFInstalment extends MFBaseModel {

    @SerializedName("Amount")
    private float amount;

    @SerializedName("PaymentTerms")
    private String paymentterms;

    @SerializedName("DueDate")
    private Date dueDate;

    @SerializedName("WasPaid")
    private boolean waspaid;

    @SerializedName("TermsValue")
    private int termsvalue;

    @SerializedName("TermsValueType")
    private String termsvaluetype;

    /**
     * Required by the wrapper's read and used by Gson; it leaves amount and termsvalue at 0,
     * waspaid false and the references null.
     */
    public MFInstalment(){};

    public MFInstalment(float amount, String paymentterms, Date dueDate, boolean waspaid, int termsvalue, String termsvaluetype) {
        this.amount = amount;
        this.paymentterms = paymentterms;
        this.dueDate = dueDate;
        this.waspaid = waspaid;
        this.termsvalue = termsvalue;
        this.termsvaluetype = termsvaluetype;
    }

    @ParcelProperty("amount")
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @ParcelProperty("paymentterms")
    public String getPaymentterms() {
        return paymentterms;
    }

    public void setPaymentTerms(String paymentterms) {
        this.paymentterms = paymentterms;
    }

    @ParcelProperty("dueDate")
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    @ParcelProperty("waspaid")
    public boolean getWasPaid() {
        return waspaid;
    }

    public void setWasPaid(boolean waspaid) {
        this.waspaid = waspaid;
    }

    @ParcelProperty("termsvalue")
    public int getTermsValue() {
        return termsvalue;
    }

    public void setTermsValue(int termsvalue) {
        this.termsvalue = termsvalue;
    }

    /**
     * Substitutes "None" when the field is null, so callers never see null here; the field itself
     * stays null until it is set.
     */
    @ParcelProperty("termsvaluetype")
    public String getTermsValueType() {
        if (termsvaluetype != null) {
            return termsvaluetype;
        }
        return "None";
    }

    public void setTermsValueType(String termsvaluetype) {
        this.termsvaluetype = termsvaluetype;
    }

    public static MFInstalment createFromJsonObject(JSONObject object) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Gson parses DueDate with its default date handling because the builder sets no date
        // format; keys missing from the JSON keep the field defaults.
        MFInstalment instalment =  gson.fromJson(object.toString(), MFInstalment.class);
        return instalment;
    }

    public static List<MFInstalment> createListFromJsonArray(JSONArray array) {
        List<MFInstalment> instalments = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The result is a fixed-size view over the parsed array; an empty JSON array yields an
        // empty list.
        MFInstalment[] objects = gson.fromJson(array.toString(), MFInstalment[].class);
        return Arrays.asList(objects);
    }
}
