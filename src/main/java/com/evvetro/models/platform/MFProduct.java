/*
 * Holds a product's code, description, units, pricing, quantity, discount, VAT code and referenced
 * IDs, and converts it to and from JSON. Incoming JSON is mapped by Gson through the
 * @SerializedName keys. It can arrive as a single object, as a plain array, or as an autocomplete
 * array whose entries wrap the product under an Item key. toJsonObject builds the outgoing object
 * by hand from only part of the fields, adding a Measure key of its own. MFProduct$$Parcelable
 * calls the getters when parcelling and sets the fields by name when reading back.
 */
package com.evvetro.models.platform;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class MFProduct extends MFBaseModel {

    /**
     * The full class name, used as the log tag when toJsonObject fails.
     */
    private static final String TAG = MFProduct.class.getName();

    @SerializedName("UniqueID")
    private long uniqueId;

    @SerializedName("ID")
    private int id;

    @SerializedName("Code")
    private String code;

    @SerializedName("Description")
    private String description;

    @SerializedName("DefaultQuantity")
    private float defaultQuantity;

    @SerializedName("Units")
    private String units;

    @SerializedName("DefaultDiscountRate")
    private float defaultDiscountRate;

    @SerializedName("VatRateCode")
    private String vatRateCode;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("PricePerUnit")
    private float pricePerUnit;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("Amount")
    private float amount;

    @SerializedName("Quantity")
    private float quantity;

    @SerializedName("DiscountRate")
    private float discountRate;

    @SerializedName("InverseCalculation")
    private boolean inverseCalculation;

    @SerializedName("IsExpense")
    private boolean isExpense;

    /**
     * toJsonObject treats 0 as no reference and leaves the key out.
     */
    @SerializedName("ReferencedProductID")
    private long referencedProductID;

    /**
     * Its accessors are named getReferencedDeliveryNoteID and setReferencedDeliveryNoteID, while
     * the parcel wrapper reads and writes this field by its own name.
     */
    @SerializedName("ReferenceDeliveryNoteID")
    private long referenceDeliveryNoteID;

    /**
     * Used by the parcel wrapper's read, which then sets every field by name.
     */
    public MFProduct() {
    }

    /**
     * defaultQuantity and quantity arrive as int and amount as long; each widens to its float
     * field on assignment.
     */
    public MFProduct(long uniqueId, int id, String code, String description, int defaultQuantity, String units, float defaultDiscountRate, String vatRateCode, String currency, float pricePerUnit, String notes, long amount, int quantity, float discountRate, boolean inverseCalculation, boolean isExpense, long referencedProductID, long referenceDeliveryNoteID) {
        this.uniqueId = uniqueId;
        this.id = id;
        this.code = code;
        this.description = description;
        this.defaultQuantity = defaultQuantity;
        this.units = units;
        this.defaultDiscountRate = defaultDiscountRate;
        this.vatRateCode = vatRateCode;
        this.currency = currency;
        this.pricePerUnit = pricePerUnit;
        this.notes = notes;
        this.amount = amount;
        this.quantity = quantity;
        this.discountRate = discountRate;
        this.inverseCalculation = inverseCalculation;
        this.isExpense = isExpense;
        this.referencedProductID = referencedProductID;
        this.referenceDeliveryNoteID = referenceDeliveryNoteID;
    }

    @ParcelProperty("uniqueId")
    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    @ParcelProperty("id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @ParcelProperty("code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @ParcelProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ParcelProperty("defaultQuantity")
    public float getDefaultQuantity() {
        return defaultQuantity;
    }

    public void setDefaultQuantity(float defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    @ParcelProperty("units")
    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    @ParcelProperty("defaultDiscountRate")
    public float getDefaultDiscountRate() {
        return defaultDiscountRate;
    }

    public void setDefaultDiscountRate(float defaultDiscountRate) {
        this.defaultDiscountRate = defaultDiscountRate;
    }

    @ParcelProperty("vatRateCode")
    public String getVatRateCode() {
        return vatRateCode;
    }

    public void setVatRateCode(String vatRateCode) {
        this.vatRateCode = vatRateCode;
    }

    @ParcelProperty("currency")
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @ParcelProperty("pricePerUnit")
    public float getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(float pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    @ParcelProperty("notes")
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @ParcelProperty("amount")
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @ParcelProperty("quantity")
    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    @ParcelProperty("discountRate")
    public float getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    @ParcelProperty("inverseCalculation")
    public boolean getInverseCalculation() {
        return this.inverseCalculation;
    }

    public void setInverseCalculation(boolean inverse) {
        this.inverseCalculation = inverse;
    }

    @ParcelProperty("isExpense")
    public boolean getIsExpense() {
        return this.isExpense;
    }

    public void setIsExpense(boolean expense) {
        this.isExpense = expense;
    }

    @ParcelProperty("referencedProductID")
    public long getReferencedProductID() {
        return this.referencedProductID;
    }

    public void setReferencedProductID(long referencedProductID) {
        this.referencedProductID = referencedProductID;
    }

    /**
     * The parcel wrapper does not call this getter; it reads the field referenceDeliveryNoteID
     * directly.
     */
    @ParcelProperty("referencedDeliveryNoteID")
    public long getReferencedDeliveryNoteID() {
        return this.referenceDeliveryNoteID;
    }

    public void setReferencedDeliveryNoteID(long referenceDeliveryNoteID) {
        this.referenceDeliveryNoteID = referenceDeliveryNoteID;
    }

    /**
     * Converts the org.json object to a string so Gson can parse it; a new Gson is built on each
     * call.
     */
    public static MFProduct createFromJsonObject(JSONObject jsonObject) {

        Gson gson = new GsonBuilder().create();

        MFProduct product = gson.fromJson(jsonObject.toString(), MFProduct.class);

        return product;
    }

    /**
     * Returns the list from Arrays.asList, which is fixed-size and backed by the parsed array, so
     * add or remove throws UnsupportedOperationException; an empty JSON array gives an empty list.
     */
    public static List<MFProduct> createListFromJsonArray(JSONArray jsonArray) {

        List<MFProduct> products = new ArrayList<>();

        Gson gson = new GsonBuilder().create();

        MFProduct[] productsNativeArray = gson.fromJson(jsonArray.toString(), MFProduct[].class);

        products = Arrays.asList(productsNativeArray);

        return products;
    }

    /**
     * Expects each entry to be an object holding the product under an Item key. Entries that are
     * not objects, or that lack an Item object, are skipped. The result is a growable ArrayList,
     * empty when nothing matches.
     */
    public static List<MFProduct> createListFromAutocompleteJsonArray(JSONArray jsonArray) {

        List<MFProduct> products = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null instead of throwing for an entry that is not an object,
            // so a mixed array never aborts the loop.
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                JSONObject productItem = item.optJSONObject("Item");
                if (productItem == null) {
                    continue;
                }
                MFProduct product = MFProduct.createFromJsonObject(productItem);
                if (product != null) {
                    products.add(product);
                }
            }
        }

        return products;
    }

    /**
     * uniqueId, defaultQuantity, defaultDiscountRate, currency, notes and referenceDeliveryNoteID
     * are not written here.
     */
    @Override
    public JSONObject toJsonObject() {
        JSONObject productObj = new JSONObject();
        // put with a null value removes the key, so an id of 0 leaves out ID and a null code
        // leaves out Code. A null units omits Measure, while Units becomes n.d. instead. A NaN or
        // infinite float throws JSONException, skipping every key after it.
        try {
            // ID
            productObj.put("ID", id == 0 ? null : id);

            // Code
            productObj.put("Code", code);

            // Description
            productObj.put("Description", description);

            // Units of measure
            productObj.put("Measure", units);
            // Units
            productObj.put("Units", units != null ? units : "n.d.");

            // Price per unit
            productObj.put("PricePerUnit", pricePerUnit);

            // Amount
            productObj.put("Amount", amount);

            // Quantity
            productObj.put("Quantity", quantity);

            // Discount rate
            productObj.put("DiscountRate", discountRate);

            // VAT rate code
            productObj.put("VatRateCode", vatRateCode);

            // Booleans are written as JSON true or false, unlike the parcel form, which uses 1 or
            // 0.
            productObj.put("InverseCalculation", inverseCalculation);

            productObj.put("IsExpense", isExpense);

            // The ternary yields null for 0, which removes the key: a referencedProductID of 42
            // writes 42, while 0 writes nothing.
            productObj.put("ReferencedProductID", referencedProductID == 0 ? null : referencedProductID);

        } catch (JSONException e) {
            // The exception is only logged, and the partly filled object is still returned.
            Log.e(TAG, "Error on parsing model: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Never null; after a failure it holds only the keys put before it.
        return productObj;
    }
}
