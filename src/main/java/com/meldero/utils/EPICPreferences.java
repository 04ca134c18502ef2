package com.meldero.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldero.model.Language;

/**
 * The app's settings and session values, kept in one SharedPreferences file.
 */
public class EPICPreferences {

    /**
     * Every getter and setter of this class reads and writes this one file, so keys from all
     * callers share one namespace.
     */
    private static final String PREFERENCES_NAME = "EPIC_PREFERENCES";
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";

    private SharedPreferences preferences;

    public EPICPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeData(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after it already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public void storeData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Never null. An unset or empty value is the literal "", which callers compare with ==.
     */
    public String getString(String key) {
        String value = preferences.getString(key, "");
        // A stored empty string is a different object from the literal "", so returning the
        // literal keeps the callers' == "" check true.
        return value.isEmpty() ? "" : value;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The stored language, or a new Language (id 0, no genres) when none was chosen.
     */
    public Language getSelectedLanguage() {
        String json = getString(SELECTED_LANGUAGE);
        // Nothing stored gives a fresh Language instead of handing Gson an empty string.
        return json.isEmpty() ? new Language() : new Gson().fromJson(json, Language.class);
    }

    public void setSelectedLanguage(Language language) {
        // The whole object is stored as one JSON string under SELECTED_LANGUAGE.
        storeData(SELECTED_LANGUAGE, new Gson().toJson(language));
    }
}
