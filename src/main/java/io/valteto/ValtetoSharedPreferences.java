/*
 * Wraps the app's default SharedPreferences in a singleton that reads and writes values keyed by a
 * Preference entry. Each entry's Class kind picks the typed getter or putter. init must run before
 * getInstance, and get, put, remove and clear all lock on the instance, so they run one at a time.
 * Doubles have no native slot and are kept as strings.
 */
package io.valteto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public final class ValtetoSharedPreferences {
    //region Singleton
    private static ValtetoSharedPreferences ourInstance = null;

    /**
     * This field is static and set only on the first init, from the application context, so later
     * init calls with other contexts change nothing.
     */
    private static SharedPreferences preferences;

    public static ValtetoSharedPreferences getInstance() {
        if (ourInstance == null) {
            throw new NullPointerException();
        } else {
            return ourInstance;
        }
    }

    public static void init(Context context) {
        if (ourInstance == null) {
            ourInstance = new ValtetoSharedPreferences();
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }
    //endregion

    //region Enums
    public enum Class {
        bln(Boolean.class),
        flt(Float.class),
        ntg(Integer.class),
        lng(Long.class),
        str(String.class),
        sst(Set.class),
        dbl(Double.class);

        /**
         * Holds the boxed Java type each kind stands for. get and put switch on the enum constant
         * itself, not on this value.
         */
        private final java.lang.Class mPrefClass;

        private Class(java.lang.Class prefClass) {
            mPrefClass = prefClass;
        }

        public java.lang.Class getValue() {
            return mPrefClass;
        }
    }

    /**
     * Each entry pairs its stored key with the kind that decides how it is read and written, so
     * every entry needs a key no other entry uses.
     */
    public enum Preference {
        searchHistory("search_history", Class.sst),
        deviceId("device_id", Class.str);

        private final String mPrefName;
        private final Class mClass;

        private Preference(String prefName, Class prefClass) {
            mPrefName = prefName;
            mClass = prefClass;
        }

        public String getPrefName() {
            return mPrefName;
        }
        public Class getPrefClass() {
            return mClass;
        }
    }
    //endregion

    private ValtetoSharedPreferences() {
    }

    /**
     * Without a caller default, a missing key yields false, 0, an empty string, a new empty set or
     * 0.0, according to its kind.
     */
    public Object get(Preference pref) {
        synchronized (ourInstance) {
            switch (pref.getPrefClass()) {
                case bln:
                    return preferences.getBoolean(pref.getPrefName(), false);
                case flt:
                    return preferences.getFloat(pref.getPrefName(), 0);
                case ntg:
                    return preferences.getInt(pref.getPrefName(), 0);
                case lng:
                    return preferences.getLong(pref.getPrefName(), 0);
                case str:
                    return preferences.getString(pref.getPrefName(), "");
                case sst:
                    return preferences.getStringSet(pref.getPrefName(), new HashSet<String>());
                case dbl:
                    // The value is stored as text, so a saved "2.5" parses back to 2.5. Stored
                    // text that is not a number throws NumberFormatException.
                    return Double.parseDouble(preferences.getString(pref.getPrefName(), "0"));
                default:
                    return null;
            }
        }
    }
    public Object get(Preference pref, Object def) {
        synchronized (ourInstance) {
            switch (pref.getPrefClass()) {
                case bln:
                    // def must be of the boxed type for the kind. A wrong type throws
                    // ClassCastException, and a null def for a primitive kind throws on unboxing.
                    return preferences.getBoolean(pref.getPrefName(), (Boolean)def);
                case flt:
                    return preferences.getFloat(pref.getPrefName(), (Float)def);
                case ntg:
                    return preferences.getInt(pref.getPrefName(), (Integer)def);
                case lng:
                    return preferences.getLong(pref.getPrefName(), (Long)def);
                case str:
                    return preferences.getString(pref.getPrefName(), (String)def);
                case sst:
                    // The default here must be a HashSet, while put accepts any Set<String>.
                    return preferences.getStringSet(pref.getPrefName(), (HashSet<String>)def);
                case dbl:
                    // def.toString() becomes the default text, so def cannot be null. For example,
                    // passing 1.5 with nothing stored returns 1.5.
                    return Double.parseDouble(preferences.getString(pref.getPrefName(), def.toString()));
                default:
                    return null;
            }
        }
    }
    public void put(Preference pref, Object value) {
        synchronized (ourInstance) {
            switch (pref.getPrefClass()) {
                case bln:
                    // apply updates the in-memory values at once and writes to disk in the
                    // background, so a get right after sees the new value.
                    preferences.edit().putBoolean(pref.getPrefName(), (Boolean)value).apply();
                    break;
                case flt:
                    preferences.edit().putFloat(pref.getPrefName(), (Float)value).apply();
                    break;
                case ntg:
                    preferences.edit().putInt(pref.getPrefName(), (Integer)value).apply();
                    break;
                case lng:
                    preferences.edit().putLong(pref.getPrefName(), (Long)value).apply();
                    break;
                case str:
                    preferences.edit().putString(pref.getPrefName(), (String)value).apply();
                    break;
                case sst:
                    preferences.edit().putStringSet(pref.getPrefName(), (Set<String>)value).apply();
                    break;
                case dbl:
                    // toString gives the text that get parses back; for example, 0.25 is saved as
                    // "0.25".
                    preferences.edit().putString(pref.getPrefName(), value.toString()).apply();
                    break;
            }
        }
    }
    public void remove(Preference pref) {
        synchronized (ourInstance) {
            preferences.edit().remove(pref.getPrefName()).apply();
        }
    }
    public void clear() {
        synchronized (ourInstance) {
            preferences.edit().clear().apply();
        }
    }
}
