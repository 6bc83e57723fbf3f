/*
 * Keeps a process-wide, insertion-ordered key/value metadata map and mirrors it as one JSON string
 * in the default SharedPreferences. setMetadataObject refills an empty in-memory map from storage,
 * adds the entry and rewrites the whole JSON, while clearMetadata empties both copies. loadMap
 * parses the stored JSON back into a new map, and loadMapString returns the stored text unparsed.
 * All state is static, so every caller shares the same map.
 */
package com.talralio.sdk.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * BBMetadata uses LinkedHashMap so it follows insertion order and can be converted easily to JSONObject structure
 * Extending LinkedHashMap to remove the eldest key when we exceed the MAX_NUMBER
 */
public class BBMetadata {
    private static final String METADATA_KEY = "talralio_metadata";

    //Limiting number of keys
    private final static int MAX_NUMBER_KEYS = 64;
    /**
     * With 64 entries, adding a 65th distinct key evicts the earliest inserted one. Overwriting an
     * existing key changes neither the order nor the size.
     */
    private static LinkedHashMap<String, String> mMetaData = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > MAX_NUMBER_KEYS) {
                return true;
            } else {
                return false;
            }
        }
    };


    public static void setMetadataObject(Context context, String key, String value){
        if (TextUtils.isEmpty(key)) {
            Log.d("TalraLio","Trying to set metadata using a null or empty key. Ignoring.");
        } else if (mMetaData.size() > MAX_NUMBER_KEYS) {
            Log.d("TalraLio","Exceeded the max number of metadata items. Metadata not added.");
        } else {
            // Null or empty values are stored as empty strings, so loadMap's String cast succeeds
            // for entries written here.
            if (TextUtils.isEmpty(value)) value = "";
            // After a restart the map starts empty, so the stored entries are read back first.
            if (mMetaData.isEmpty()) mMetaData.putAll(loadMap(context));
            mMetaData.put(key, value);
            // The whole map is serialized again on every call, so the cost grows with the number
            // of entries.
            saveMap(context, mMetaData);
        }
    }

    /**
     * Removes the stored JSON and the entries in the in-memory map.
     */
    public static void clearMetadata(Context context){
        // Emptying the map first makes the next setMetadataObject reload from storage, which is
        // empty after the commit below.
        mMetaData.clear();
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pSharedPref.edit();
        editor.remove(METADATA_KEY);
        editor.commit();
    }

    private static void saveMap(Context context,LinkedHashMap<String, String> inputMap){
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pSharedPref != null){
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.remove(METADATA_KEY).commit();
            editor.putString(METADATA_KEY, jsonString);
            editor.commit();
        }
    }

    public static LinkedHashMap<String,String> loadMap(Context context){
        LinkedHashMap<String,String> outputMap = new LinkedHashMap<>();
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            if (pSharedPref != null) {
                // A missing key falls back to the text of an empty JSON object, which yields an
                // empty map.
                String jsonString = pSharedPref.getString(METADATA_KEY, (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String k = keysItr.next();
                    // A non-string value throws ClassCastException, which is caught below, and the
                    // returned map then holds only the entries read before it.
                    String v = (String) jsonObject.get(k);
                    outputMap.put(k,v);
                }
            }
        }catch(Exception e){
            Log.e("TalraLio","BBMetadata error: " + e.getMessage());
        }
        return outputMap;
    }

    public static String loadMapString(Context context){
        String jsonString = "";
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            if (pSharedPref != null) {
                // When nothing is stored, this gives the text of an empty JSON object. The empty
                // string is returned only if preferences are unavailable or reading throws.
                jsonString = pSharedPref.getString(METADATA_KEY, (new JSONObject()).toString());
            }
        }catch(Exception e){
            Log.e("TalraLio","BBMetadata error: " + e.getMessage());
        }
        return jsonString;
    }

}
