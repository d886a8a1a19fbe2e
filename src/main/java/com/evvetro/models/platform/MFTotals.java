/*
 * Model for the totals of a document: a float amount to pay and an Entries group holding eight
 * Amounts blocks. Each block has a value, a description, a column index, a list of string maps of
 * grouped amounts and a flag. Gson fills the model from JSON through the @SerializedName keys. The
 * @Parcel annotations mark the three classes for Parceler, whose wrappers set the private fields
 * by name through reflection. Renaming a field therefore also affects the parcel code.
 */
package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

/**
 * The no-argument constructor below is what the parcel reader calls before filling the fields.
 */
@Parcel
public class MFTotals extends MFBaseModel {
    /**
     * The JSON key "AmountToPay" fills this field. If the key is absent, Gson leaves it at 0.
     */
    @SerializedName("AmountToPay")
    private float amountToPay;
    /**
     * Null if the JSON has no "Entries" object.
     */
    @SerializedName("Entries")
    private Entries entries;

    public MFTotals() {
    }

    /**
     * Names the parcel property; the reader sets the field "amountToPay" by reflection.
     */
    @ParcelProperty("amountToPay")
    public float getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(float amountToPay) {
        this.amountToPay = amountToPay;
    }

    @ParcelProperty("entries")
    public Entries getEntries() {
        return entries;
    }

    public void setEntries(Entries entries) {
        this.entries = entries;
    }

    /**
     * One line of the totals. Every field may come back null, 0 or false when its key is missing
     * from the JSON.
     */
    @Parcel
    public static class Amounts {
        @SerializedName("Amount")
        private float amount;
        @SerializedName("Description")
        private String description;
        /**
         * A list of string-to-string maps. The parcel code keeps a null list distinct from an
         * empty one, and also keeps null maps inside it.
         */
        @SerializedName("GroupedAmounts")
        private List<Map<String, String>> groupedAmounts;
        /**
         * Parcelled as the int 1 or 0.
         */
        @SerializedName("GroupedAmountsBefore")
        private boolean groupedAmountsBefore;
        /**
         * Filled from the JSON key "Column".
         */
        @SerializedName("Column")
        private int column;

        @ParcelProperty("description")
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @ParcelProperty("amount")
        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        @ParcelProperty("groupedAmounts")
        public List<Map<String, String>> getGroupedAmounts() {
            return groupedAmounts;
        }

        public void setGroupedAmounts(List<Map<String, String>> groupedAmounts) {
            this.groupedAmounts = groupedAmounts;
        }

        @ParcelProperty("groupedAmountsBefore")
        public boolean isGroupedAmountsBefore() {
            return groupedAmountsBefore;
        }

        public void setGroupedAmountsBefore(boolean groupedAmountsBefore) {
            this.groupedAmountsBefore = groupedAmountsBefore;
        }

        @ParcelProperty("column")
        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }
    }

    /**
     * Groups the eight Amounts. Any of them is null when its key is absent from the JSON.
     */
    @Parcel
    public static class Entries {
        @SerializedName("Expenses")
        private Amounts expenses;
        @SerializedName("NonTaxable")
        private Amounts nonTaxable;
        @SerializedName("VAT")
        private Amounts vat;
        @SerializedName("SocialInsuranceFund")
        private Amounts socialInsuranceFund;
        @SerializedName("Withholding")
        private Amounts withholding;
        @SerializedName("Taxable")
        private Amounts taxable;
        @SerializedName("SocialInsuranceWithholding")
        private Amounts socialInsuranceWithholding;
        /**
         * The JSON key "SocialSecurity" fills this field even though the field is named
         * socialSecurityFund.
         */
        @SerializedName("SocialSecurity")
        private Amounts socialSecurityFund;

        @ParcelProperty("expenses")
        public Amounts getExpenses() {
            return expenses;
        }

        public void setExpenses(Amounts expenses) {
            this.expenses = expenses;
        }

        @ParcelProperty("nonTaxable")
        public Amounts getNonTaxable() {
            return nonTaxable;
        }

        public void setNonTaxable(Amounts nonTaxable) {
            this.nonTaxable = nonTaxable;
        }

        @ParcelProperty("vat")
        public Amounts getVat() {
            return vat;
        }

        public void setVat(Amounts vat) {
            this.vat = vat;
        }

        @ParcelProperty("socialInsuranceFund")
        public Amounts getSocialInsuranceFund() {
            return socialInsuranceFund;
        }

        public void setSocialInsuranceFund(Amounts socialInsuranceFund) {
            this.socialInsuranceFund = socialInsuranceFund;
        }

        @ParcelProperty("withholding")
        public Amounts getWithholding() {
            return withholding;
        }

        public void setWithholding(Amounts withholding) {
            this.withholding = withholding;
        }

        @ParcelProperty("taxable")
        public Amounts getTaxable() {
            return taxable;
        }

        public void setTaxable(Amounts taxable) {
            this.taxable = taxable;
        }

        @ParcelProperty("socialInsuranceWithholding")
        public Amounts getSocialInsuranceWithholding() {
            return socialInsuranceWithholding;
        }

        public void setSocialInsuranceWithholding(Amounts socialInsuranceWithholding) {
            this.socialInsuranceWithholding = socialInsuranceWithholding;
        }

        /**
         * The property name here differs from the field name. The Entries parcel code reads and
         * sets the field "socialSecurityFund" directly, not through this getter.
         */
        @ParcelProperty("socialSecurity")
        public Amounts getSocialSecurityFund() {
            return socialSecurityFund;
        }

        public void setSocialSecurityFund(Amounts socialSecurityFund) {
            this.socialSecurityFund = socialSecurityFund;
        }
    }

    /**
     * Builds an MFTotals with a default Gson. json must be non-null, since it is turned into a
     * string first.
     */
    public static MFTotals createFromJsonObject(JSONObject json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Gson matches keys by @SerializedName. Unknown keys are ignored, and fields with no
        // matching key keep their defaults.
        MFTotals totals = gson.fromJson(json.toString(), MFTotals.class);
        return totals;
    }
}
