package com.evvetro.basecomponents;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Java class for a Data Model to be converted in JSON.
 * It provides toJson and toJsonObject to get the JSON String and JSONObject.
 * 
 *
 */
public class MFBaseModel {
	private static final String TAG = MFBaseModel.class.getName();
	
	public String toJson() {
        Gson gson = new GsonBuilder().create();
        // Gson uses the runtime class, so subclass fields are serialised too.
        return gson.toJson(this);
    }
	
	public JSONObject toJsonObject() {
		Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(this);
        
        JSONObject jsonObject = null;
		try {
			// On a parse failure the error is only logged and null is returned, so callers must
			// check for null.
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {			
			Log.e(TAG, "Error on parsing model: "+e.getLocalizedMessage());
			e.printStackTrace();
		}
        
        return jsonObject;
    }
}
