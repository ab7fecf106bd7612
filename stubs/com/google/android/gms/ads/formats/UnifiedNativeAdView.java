/*
 * Plain stand-in for the ad SDK's UnifiedNativeAdView: a frame for a native ad. With no ad network
 * there is no ad to register its part views with, so only the icon view is kept.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private View mIconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setPriceView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    /**
     * Ignored; the SDK binds the ad to track impressions and clicks.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
