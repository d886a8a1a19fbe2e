package com.evvetro.models.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evvetro.basecomponents.MFBaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * One hit of the search (ApiSearchServices): the entity type ("Invoice", "Contact", "Bank", ...,
 * compared ignoring case), the id of the object found and a summary of it. Unlike
 * MFActivity's MFProperties, every summary value is kept as the raw string the server sent:
 * MFBaseAdapter parses the dates (ISO 8601), the amount (Float.parseFloat) and Paid
 * (Boolean.parseBoolean) itself.
 */
public class MFSearchResult extends MFBaseModel {

    /**
     * Id of the object found, used as list item id and to open or act on it.
     */
    @SerializedName(value = "ID", alternate = {"ObjectID"})
    private int objectID;

    @SerializedName("EntityType")
    private String entityType;

    @SerializedName("Properties")
    private Properties properties;

    public MFSearchResult() {
    }

    public int getObjectID() {
        return objectID;
    }

    public String getEntityType() {
        return entityType;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Fixed-size list over the parsed array; an empty array gives an empty list.
     */
    public static List<MFSearchResult> createListFromJsonArray(JSONArray jsonArray) {

        List<MFSearchResult> asList = new ArrayList<MFSearchResult>();

        Gson gson = new GsonBuilder().create();
        asList = Arrays.asList(gson.fromJson(jsonArray.toString(), MFSearchResult[].class));
        return asList;
    }

    /**
     * Summary of the object found. Gson also reads JSON numbers and booleans into these strings
     * ("123.45", "true").
     */
    public static class Properties {

        @SerializedName("Code")
        private String code;

        @SerializedName("Description")
        private String description;

        @SerializedName("CompanyName")
        private String companyName;

        @SerializedName("Name")
        private String name;

        @SerializedName("IssueDate")
        private String issueDate;

        @SerializedName("DueDate")
        private String dueDate;

        @SerializedName("Amount")
        private String amount;

        @SerializedName("Currency")
        private String currency;

        @SerializedName("Paid")
        private String paid;

        @SerializedName("Size")
        private String size;

        @SerializedName("Filename")
        private String filename;

        @SerializedName("BuyerCompanyName")
        private String buyerCompanyName;

        @SerializedName("SellerCompanyName")
        private String sellerCompanyName;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getName() {
            return name;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public String getDueDate() {
            return dueDate;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPaid() {
            return paid;
        }

        public String getSize() {
            return size;
        }

        public String getFilename() {
            return filename;
        }

        public String getBuyerCompanyName() {
            return buyerCompanyName;
        }

        public String getSellerCompanyName() {
            return sellerCompanyName;
        }
    }
}
