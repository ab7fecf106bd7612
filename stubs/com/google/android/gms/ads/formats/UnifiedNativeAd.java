/*
 * Plain stand-in for the ad SDK's UnifiedNativeAd (no ad network here, so none is ever loaded).
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract String getPrice();

    public abstract String getBody();

    public abstract NativeAd.Image getIcon();
}
