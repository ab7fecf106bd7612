/*
 * Decides whether an interstitial may fire at start. onActivityCreate binds the shared preferences
 * and counts creations up to 2, and checkForFireStartInterstitial reads that count.
 * onActivityCreate must therefore run first, or prefs is still null.
 */
package com.norbetro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class FireInterstitalOnStartHelper {

    private static SharedPreferences prefs;
    private static FireInterstitalOnStartHelper shareInstance = new FireInterstitalOnStartHelper();

    public static FireInterstitalOnStartHelper getInstance() {
        return shareInstance;
    }


    public boolean checkForFireStartInterstitial(Context context, String fireOnStart) {
        boolean showInterstitial = true;

        if (fireOnStart.equalsIgnoreCase("yes")) {
            showInterstitial = true;
        } else {
            if (prefs.getInt(context.getPackageName() + "_onCreateCounter", 0) > 1) {
                showInterstitial = true;
            } else {
                showInterstitial = false;
            }
        }
        return showInterstitial;
    }

    public void onActivityCreate(Context context, SharedPreferences sharedPref) {
        if (sharedPref == null) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        } else {
            prefs = sharedPref;
        }
        int currentCount = prefs.getInt(context.getPackageName() + "_onCreateCounter", 0);
        // The counter stops at 2: successive calls go 0→1, then 1→2, then return early. So for a
        // flag other than "yes", checkForFireStartInterstitial returns true only after the second
        // call.
        if(currentCount >1){
            return;
        }
        prefs.edit().putInt(context.getPackageName() + "_onCreateCounter", currentCount + 1).apply();
    }
}
