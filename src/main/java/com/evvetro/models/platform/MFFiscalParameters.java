/*
 * Carries six rate values as doubles with getters and setters, and does no arithmetic on them.
 * Instances come from JSON through Gson, matched by the capitalised @SerializedName keys. They can
 * also come from a parcel through MFFiscalParameters$$Parcelable, which injects each field under
 * the name given in @ParcelProperty.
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
@SuppressWarnings("unused")
public class MFFiscalParameters extends MFBaseModel {

    /**
     * The JSON key is the capitalised form of the field name; a key absent from the JSON leaves
     * the rate at 0.0.
     */
    @SerializedName("SocialSecurityRate")
    private double socialSecurityRate;

    @SerializedName("SocialInsuranceFundRate")
    private double socialInsuranceFundRate;

    @SerializedName("WithholdingTaxRate")
    private double withholdingTaxRate;

    @SerializedName("WithholdingTaxMaxTaxableAmountRate")
    private double withholdingTaxMaxTaxableAmountRate;

    @SerializedName("SocialInsuranceWithholdingRate")
    private double socialInsuranceWithholdingRate;

    @SerializedName("VatRateForExpenses")
    private double vatRateForExpenses;

    /**
     * Needed by the parcel wrapper, which calls it and then fills the fields, and used by Gson
     * when it builds an instance.
     */
    public MFFiscalParameters(){}

    /**
     * All six parameters are doubles, so a swapped argument compiles and silently stores the wrong
     * rate; callers must follow the parameter order exactly.
     */
    public MFFiscalParameters(double socialSecurityRate, double socialInsuranceFundRate, double withholdingTaxRate, double withholdingTaxMaxTaxableAmountRate, double socialInsuranceWithholdingRate, double vatRateForExpenses){
        this.socialSecurityRate = socialSecurityRate;
        this.socialInsuranceFundRate = socialInsuranceFundRate;
        this.withholdingTaxRate = withholdingTaxRate;
        this.withholdingTaxMaxTaxableAmountRate = withholdingTaxMaxTaxableAmountRate;
        this.socialInsuranceWithholdingRate = socialInsuranceWithholdingRate;
        this.vatRateForExpenses = vatRateForExpenses;
    }

    @ParcelProperty("socialSecurityRate")
    public double getSocialSecurityRate() {
        return socialSecurityRate;
    }

    public void setSocialSecurityRate(double socialSecurityRate) {
        this.socialSecurityRate = socialSecurityRate;
    }

    @ParcelProperty("socialInsuranceFundRate")
    public double getSocialInsuranceFundRate() {
        return socialInsuranceFundRate;
    }

    public void setSocialInsuranceFundRate(double socialInsuranceFundRate) {
        this.socialInsuranceFundRate = socialInsuranceFundRate;
    }

    @ParcelProperty("withholdingTaxRate")
    public double getWithholdingTaxRate() {
        return withholdingTaxRate;
    }

    public void setWithholdingTaxRate(double withholdingTaxRate) {
        this.withholdingTaxRate = withholdingTaxRate;
    }

    @ParcelProperty("withholdingTaxMaxTaxableAmountRate")
    public double getWithholdingTaxMaxTaxableAmountRate() {
        return withholdingTaxMaxTaxableAmountRate;
    }

    public void setWithholdingTaxMaxTaxableAmountRate(double withholdingTaxMaxTaxableAmountRate) {
        this.withholdingTaxMaxTaxableAmountRate = withholdingTaxMaxTaxableAmountRate;
    }

    @ParcelProperty("socialInsuranceWithholdingRate")
    public double getSocialInsuranceWithholdingRate() {
        return socialInsuranceWithholdingRate;
    }

    public void setSocialInsuranceWithholdingRate(double socialInsuranceWithholdingRate) {
        this.socialInsuranceWithholdingRate = socialInsuranceWithholdingRate;
    }

    @ParcelProperty("vatRateForExpenses")
    public double getVatRateForExpenses() {
        return vatRateForExpenses;
    }

    public void setVatRateForExpenses(double vatRateForExpenses) {
        this.vatRateForExpenses = vatRateForExpenses;
    }

    public static MFFiscalParameters createFromJsonObject(JSONObject object) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // A default Gson with no custom adapters parses the JSONObject's text, so a non-numeric
        // value for a rate throws JsonSyntaxException.
        MFFiscalParameters parameters =  gson.fromJson(object.toString(), MFFiscalParameters.class);
        return parameters;
    }

    public static List<MFFiscalParameters> createListFromJsonArray(JSONArray array) {
        List<MFFiscalParameters> parameters = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Each array element becomes one instance; Arrays.asList wraps the array in a fixed-size
        // list, so add and remove throw UnsupportedOperationException.
        MFFiscalParameters[] objects = gson.fromJson(array.toString(), MFFiscalParameters[].class);
        return Arrays.asList(objects);
    }
}
