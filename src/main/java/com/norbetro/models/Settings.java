/*
 * Keeps string settings in one lazily created map. The first getInstance call creates it and asks
 * SettingsParser to load stored values; a load failure is only printed, and the instance is still
 * returned. Later calls ignore their Context.
 */
package com.norbetro.models;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.norbetro.parsers.SettingsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings {
    private static Settings ourInstance;

    HashMap<String, String> settings = new HashMap<>();
    public static Settings getInstance(Context context) {
        if(ourInstance==null) {
            ourInstance = new Settings();
            SettingsParser parser = new SettingsParser(context);
            try {
                parser.loadSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ourInstance;
    }

    private Settings() {
    }

    public boolean putValue(String key,String value){
        try {
            settings.put(key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for a key that was never put.
     */
    public String getValue(String key){
        return settings.get(key);
    }

    /**
     * Holds NativeAd objects for as long as the shared instance lives.
     */
    public ArrayList<NativeAd> mynativeAds = new ArrayList<>();
}
