/*
 * Plain stand-in for the ad network helper: there is no ad network here, so no ad ever loads.
 * Banners stay empty, no interstitial is shown, no rewarded video is ready and the native-ad list
 * stays empty; the exit interstitial goes straight on to closing the home screen.
 */
package com.norbetro.start;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.norbetro.helpers.FireInterstitalOnStartHelper;
import com.norbetro.models.Settings;

import java.util.ArrayList;

public class AdHelper {

    public static final int EXIT_AD_ONLY = 1;
    public static final int ACTION_AD_ONLY = 2;

    public static boolean isInterstitialDisplayed = false;

    private static AdHelper instance;

    private Activity activity;
    private final ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public interface RewardListener {
        void onRewardCompleted();
    }

    public static AdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdHelper();
            // The first call comes from the home screen as it sets up its ads: the launch counter
            // decides whether a start interstitial is due.
            if (FireInterstitalOnStartHelper.getInstance().checkForFireStartInterstitial(activity,
                    Settings.getInstance(activity).getValue("fireInterstitialOnStart"))) {
                instance.showInterstitial();
            }
        }
        instance.activity = activity;
        return instance;
    }

    public void addAdMobBanner(RelativeLayout adView) {
    }

    public void onReload(int adType) {
    }

    public void showInterstitalForActionName(String actionName) {
        showInterstitial();
    }

    /** With no exit interstitial loaded, what follows it happens at once: the screen closes. */
    public void showAppExitInterstitial() {
        activity.finish();
    }

    public ArrayList<UnifiedNativeAd> getAdMobNativeAds() {
        return nativeAds;
    }

    public boolean isVideoReady() {
        return false;
    }

    public void showRewardedVideo() {
    }

    /** No interstitial is ever loaded, so nothing shows and isInterstitialDisplayed stays false. */
    private void showInterstitial() {
    }
}
