/*
 * Plain stand-in for the ad SDK's NativeAd (no ad network here, so none is ever made).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
