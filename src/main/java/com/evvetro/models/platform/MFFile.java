/*
 * Holds one file record's id, public id, name, size and content type. Gson fills it from JSON
 * through the @SerializedName keys. MFFile$$Parcelable moves it through Android parcels, reading
 * the getters on write and setting the fields by their @ParcelProperty names on read.
 * getPublicFilename builds a name from the public id plus the extension of the stored name.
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
public class MFFile extends MFBaseModel {

    @SerializedName("ID")
    private long id;

    @SerializedName("PublicID")
    private String publicId;

    @SerializedName("Filename")
    private String filename;

    @SerializedName("Size")
    private long size;

    @SerializedName("ContentType")
    private String contentType;

    public MFFile(){}

    /**
     * id and size are both long, and publicId and filename are both String, so a swapped argument
     * compiles without error.
     */
    public MFFile(long id, String publicId, String filename, long size, String contentType){
        this.id = id;
        this.publicId = publicId;
        this.filename = filename;
        this.size = size;
        this.contentType = contentType;
    }

    @ParcelProperty("id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @ParcelProperty("publicId")
    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    @ParcelProperty("filename")
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @ParcelProperty("size")
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @ParcelProperty("contentType")
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPublicFilename() {
        // split takes a regex, hence the escaped dot, and it drops trailing empty pieces; filename
        // must not be null. With publicId "ab12": "report.v2.pdf" gives "ab12.pdf", "README" and
        // "notes." give "ab12", and ".env" gives "ab12.env".
        String[] splitedName = getFilename().split("\\.");
        if (splitedName.length > 1) {
            String extension = splitedName[splitedName.length - 1];
            return this.getPublicId() + "." + extension;
        } else {
            return this.getPublicId();
        }
    }

    public static MFFile createFromJsonObject(JSONObject object) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Keys missing from the JSON leave the defaults, 0 for the longs and null for the strings.
        MFFile file =  gson.fromJson(object.toString(), MFFile.class);
        return file;
    }

    public static List<MFFile> createListFromJsonArray(JSONArray array) {
        List<MFFile> files = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws.
        MFFile[] objects = gson.fromJson(array.toString(), MFFile[].class);
        return Arrays.asList(objects);
    }
}
