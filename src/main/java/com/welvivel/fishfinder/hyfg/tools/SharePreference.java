/*
 * Singleton over the private SharedPreferences file named config, looked up from the application
 * context on each call; keys such as auth_user and language_key are stored here.
 */
package com.welvivel.fishfinder.hyfg.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharePreference {
    private static SharePreference ob;

    public static synchronized SharePreference getOb() {
        if (ob == null) {
            ob = new SharePreference();
        }
        return ob;
    }

    private SharedPreferences getPreferences() {
        return ContextUtil.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public int getIntConfig(String key, int defValue) {
        // Returns defValue when the key is absent, so language_key reads 0 on a first start.
        return getPreferences().getInt(key, defValue);
    }

    public void setIntConfig(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getStringConfig(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setStringConfig(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
