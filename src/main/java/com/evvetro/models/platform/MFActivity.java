/*
 * Holds one record made of an int ID, an entity type string, an action string, a target object ID
 * and deleted flag, an entry date, an IP address, a User and an MFProperties bag. Instances are
 * built from JSON by Gson, and the SerializedName keys map the capitalized JSON keys onto the
 * fields. They can also be passed between Android components through Parceler, which reads them
 * with the ParcelProperty-tagged getters and MFActivity$$Parcelable. The nested User carries a
 * String id and an email.
 */
package com.evvetro.models.platform;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.DateDeserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class MFActivity extends MFBaseModel
{
    /* ENTITY TYPES */

    public static final String ENTITY_TYPE_ALL                     = "all";
    /**
     * These are text constants for entity types. The entityType field is a free String, so nothing
     * here limits it to these values.
     */
    public static final String ENTITY_TYPE_BANK                    = "Bank";
    public static final String ENTITY_TYPE_CONTACT                 = "Contact";
    public static final String ENTITY_TYPE_CREDIT_NOTE             = "CreditNote";
    public static final String ENTITY_TYPE_DELIVERY_NOTE           = "DeliveryNote";
    public static final String ENTITY_TYPE_ESTIMATE                = "Estimate";
    public static final String ENTITY_TYPE_EXPORT                  = "Export";
    public static final String ENTITY_TYPE_FILE                    = "File";
    public static final String ENTITY_TYPE_INVOICE                 = "Invoice";
    public static final String ENTITY_TYPE_MESSAGE                 = "Message";
    public static final String ENTITY_TYPE_PRODUCT                 = "Product";
    public static final String ENTITY_TYPE_PROFORM                 = "Proforma";
    public static final String ENTITY_TYPE_RECEIPT                 = "Receipt";
    public static final String ENTITY_TYPE_RECEIVED_CREDIT_NOTE    = "ReceivedCreditNote";
    public static final String ENTITY_TYPE_RECEIVED_INVOICE        = "ReceivedInvoice";
    public static final String ENTITY_TYPE_RECURRING               = "Recurring";

    /* ACTIONS */

    public static final String ACTION_CREATED   = "Created";
    public static final String ACTION_DELETED   = "Deleted";
    public static final String ACTION_EDITED    = "Edited";

    /* STATUSES */

    public static final String STATUS_NOT_CONFIRMED     = "StatusNotConfirmed";
    public static final String STATUS_CONFIRMED         = "StatusConfirmed";
    public static final String STATUS_NOT_EXPIRED       = "StatusNotExpired";
    public static final String STATUS_EXPIRED           = "StatusExpired";
    public static final String STATUS_NOT_PAID          = "StatusNotPaid";
    public static final String STATUS_PAID              = "StatusPaid";
    public static final String STATUS_NONE              = "StatusNone";

    /* PERIODS */

    public static final int PERIOD_LAST_7_DAYS      = 7;
    public static final int PERIOD_LAST_15_DAYS     = 15;
    public static final int PERIOD_LAST_30_DAYS     = 30;
    public static final int PERIOD_LAST_90_DAYS     = 90;
    public static final int PERIOD_LAST_365_DAYS    = 365;
    public static final int PERIOD_ALL_DAYS         = 0;

    /* MONTHS */

    public static final int MONTH_JANUARY   = 1;
    public static final int MONTH_FEBRUARY  = 2;
    public static final int MONTH_MARCH     = 3;
    public static final int MONTH_APRIL     = 4;
    public static final int MONTH_MAY       = 5;
    public static final int MONTH_JUNE      = 6;
    public static final int MONTH_JULY      = 7;
    public static final int MONTH_AUGUST    = 8;
    public static final int MONTH_SEPTEMBER = 9;
    public static final int MONTH_OCTOBER   = 10;
    public static final int MONTH_NOVEMBER  = 11;
    public static final int MONTH_DECEMBER  = 12;

    /* PROPERTIES */

    @SerializedName("Action")
    private String     action;
    @SerializedName("EntryDate")
    private Date       entryDate;
    @SerializedName("EntityType")
    private String     entityType;
    /**
     * This id is an int, while User.id is a String.
     */
    @SerializedName("ID")
    private int        id;
    @SerializedName("IPAddress")
    private String     IPAddress;
    @SerializedName("ObjectID")
    private int        objectID;
    @SerializedName("ObjectDeleted")
    private boolean    objectDeleted;
    @SerializedName("User")
    private User       user;
    @SerializedName("Properties")
    private MFProperties properties;

    /**
     * MFActivity$$Parcelable's read calls this no-argument constructor and then fills in the
     * fields afterwards.
     */
    public MFActivity() {}

    /**
     * All nine fields are assigned as given, with no checks.
     */
    public MFActivity(int id, String entityType, String action, int objectID, boolean objectDeleted, Date entryDate, String IPAddress, User user, MFProperties properties)
    {
        this.id             = id;
        this.entityType     = entityType;
        this.action         = action;
        this.objectID       = objectID;
        this.objectDeleted  = objectDeleted;
        this.entryDate      = entryDate;
        this.IPAddress      = IPAddress;
        this.user           = user;
        this.properties     = properties;
    }

    /**
     * Each ParcelProperty name matches the field name that MFActivity$$Parcelable passes to
     * setField.
     */
    @ParcelProperty("properties")
    public MFProperties getProperties() {
        return properties;
    }

    public void setProperties(MFProperties properties) {
        this.properties = properties;
    }

    @ParcelProperty("IPAddress")
    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    @ParcelProperty("entryDate")
    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    @ParcelProperty("objectID")
    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    @ParcelProperty("action")
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @ParcelProperty("id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @ParcelProperty("user")
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @ParcelProperty("objectDeleted")
    public boolean isObjectDeleted() {
        return objectDeleted;
    }

    public void setObjectDeleted(boolean objectDeleted) {
        this.objectDeleted = objectDeleted;
    }

    @ParcelProperty("entityType")
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /* STATIC METHODS */

    public static MFActivity createFromJsonObject(JSONObject data)
    {
        // Unlike createListFromJsonArray, this Gson has no date adapter or format, so EntryDate
        // goes through Gson's default Date handling. Parse errors are not caught and reach the
        // caller.
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // The JSONObject is passed as text because Gson reads JSON strings, not org.json objects.
        return gson.fromJson(data.toString(), MFActivity.class);
    }

    public static List<MFActivity> createListFromJsonArray(JSONArray data)
    {
        // The list starts empty, so a failed parse returns an empty list rather than null.
        List<MFActivity> array = new ArrayList<>();

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Date fields go through DateDeserializer, and the pattern below describes timestamps
            // with no time zone part.
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gsonBuilder.serializeNulls();

            Gson gson = gsonBuilder.create();
            MFActivity[] tempArray = gson.fromJson(data.toString(), MFActivity[].class);
            // Arrays.asList gives a fixed-size view over the parsed array. Callers can replace
            // elements, but add or remove throws UnsupportedOperationException. An empty JSON
            // array yields an empty list.
            array = Arrays.asList(tempArray);

        } catch(Exception parseEx) {
            Log.e(MFActivity.class.getName(), "Error while parsing JSON: " + parseEx.getLocalizedMessage());
            parseEx.printStackTrace();
        }

        return array;
    }

    /* INTERNAL CLASSES */

    @Parcel
    public static class User
    {
        /**
         * Both fields are public. MFActivity$User$$Parcelable assigns them directly, and their
         * JSON keys are Email and ID.
         */
        @SerializedName("Email")
        public String email;
        @SerializedName("ID")
        public String id;

        @ParcelProperty("email")
        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        @ParcelProperty("id")
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
