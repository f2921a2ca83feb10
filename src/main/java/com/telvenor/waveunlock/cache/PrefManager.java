/*
 * Wraps one private preferences file with typed getters and setters for booleans, floats and ints.
 * Each getter returns the caller's default when the key is absent. Each setter commits through
 * apply(), so the value can be read back at once in memory while the disk write finishes in the
 * background.
 */
package com.telvenor.waveunlock.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in one SharedPreferences file, shared by the screen, the service and
 * the receivers.
 */
public class PrefManager {
    private static final String PREF_NAME = "app.cache";

    private SharedPreferences sharedPreferences;

    public PrefManager(Context context) {
        // Any PrefManager opened on this name reads and writes the same file, so separate
        // instances see each other's values.
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored under another type, such as an int read here as a float, makes
     * SharedPreferences throw ClassCastException.
     */
    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
