/*
 * Wraps one private SharedPreferences file in a process-wide singleton. It offers typed getters
 * and setters, listener registration, and a string-list encoding built on the int and string
 * calls. Each setter writes through apply, so readers see the new value at once while the disk
 * write happens in the background.
 */
package com.norbetro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PreferencesManager {

    // Shared Pref file name
    private static final String PREF_NAME = "com.norbetro.PREF_NAME";
    /**
     * Created on the first getInstance call; the context given then opens the file, and contexts
     * passed later are ignored.
     */
    private static PreferencesManager instance;

    private final SharedPreferences pref;
    /**
     * These strings are the stored key names, so changing one leaves values already saved under
     * the old name unread.
     */
    public static final String LAST_USED_CARD_INDEX = "last_used";
    public static final String GAME_STAGES = "game_stages";
    public static final String GAME_GAMES = "game_games";
    public static final String REWARD_TIMER_COUNTER = "rewardTimerCounter";
    public static final String COINS_EARNED = "coins_earned";
    public static final String STARS_EARNED = "stars_earned";
    public static final String MINUTES_COUNTER = "minutesCounter";
    public static final String TIME_SPENT_DURING_SHUT_DOWN = "timeSpentDuringShutDown";
    public static final String IS_SOUND_ON = "is_sound_on";
    public static final String IS_MUSIC_ON = "is_music_on";
    public static final String SHUTDOWN_time = "shutdown_time";
    public static final String BOOT_COMPLETED_time = "boot_complite_time";
    public static final String IS_DAILY_REWARD_AVAILABLE = "isDailyRewardAvailable";

    public static final String MULTIPLAYER_18 = "18";
    public static final String MULTIPLAYER_30 = "30";
    public static final String MULTIPLAYER_50 = "50";

    public SharedPreferences getPref() {
        return pref;
    }

    private PreferencesManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at first use cannot create two instances.
     */
    public static synchronized PreferencesManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new PreferencesManager(applicationContext);
        }
        return instance;
    }

    public boolean isContain(String key) {
        return pref.contains(key);
    }

    public void setStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void setIntValue(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public void setLongValue(String key, long value) {

        pref.edit().putLong(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Stores a list as a count under key plus one entry per item under key followed by its index.
     * For key "cards" and ["a","b"] that gives cards=2, cards0="a", cards1="b". Entries of the
     * previous list, counted by the stored value, are removed first, so no stale trailing items
     * remain when the new list is shorter.
     */
    public void setStringList(String key, ArrayList<String> stringList) {
        int i, prevMax = 0;
        SharedPreferences.Editor prefsEditor = pref.edit();
        prevMax = pref.getInt(key, 0);
        for (i = 0; i < prevMax; i++) {
            prefsEditor.remove(key + String.valueOf(i));
        }
        if (prevMax == stringList.size())
            prefsEditor.putInt(key, 0);
        prefsEditor.apply();
        // The editor is reused after the first apply, so this count and the items below go out in
        // the second apply. This count replaces any count set just above.
        prefsEditor.putInt(key, stringList.size());
        for (i = 0; i < stringList.size(); i++) {
            prefsEditor.putString(key + String.valueOf(i), stringList.get(i));
        }

        prefsEditor.apply();
    }

    /**
     * @param key used as key in the preferences
     * @return the string list from the preferences
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> stringList = new ArrayList<>();
        int listSize = pref.getInt(key, 0);
        // A missing entry comes back as an empty string, and an absent count yields an empty list.
        for (int i = 0; i < listSize; i++) {
            stringList.add(pref.getString(key + String.valueOf(i), ""));
        }
        return stringList;
    }


}
