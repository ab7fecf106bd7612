/*
 * Lists already loaded native ads, one row per ad, with the count taken from the list size. Each
 * bind fills the headline, call to action, price, body and icon. It then registers those views
 * with the row's UnifiedNativeAdView and hands that view the ad last. The click handler has no
 * body.
 */
package com.norbetro.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.norbetro.R;

import java.util.ArrayList;

public class NativeAdsAdapter   extends RecyclerView.Adapter<NativeAdsAdapter.NativeAdItemHolder> implements View.OnClickListener {

    /**
     * getItemCount reads this list's size on every call, so the rows follow the list passed to the
     * constructor.
     */
    ArrayList<UnifiedNativeAd> nativeAds;
    Activity activity;
    public NativeAdsAdapter(Activity activity, ArrayList<UnifiedNativeAd> nativeAds) {
        this.nativeAds=nativeAds;
        this.activity=activity;
    }

    @Override
    public NativeAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.native_main, parent, false);
        return new NativeAdItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final NativeAdItemHolder holder, int position) {
        // The icon view is registered first because the icon branch below reads it back through
        // getIconView().
        holder.holder.setIconView(holder.icon);
        UnifiedNativeAd unifiedNativeAd = nativeAds.get(position);
        holder.title.setText(unifiedNativeAd.getHeadline());
        holder.button.setText(unifiedNativeAd.getCallToAction());
        // The ad's price is shown in the view held as "social".
        holder.social.setText(unifiedNativeAd.getPrice());
        holder.body.setText(unifiedNativeAd.getBody());
        // Icon is optional in a native ad; when missing, the recycled view's old icon is cleared.
        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView) holder.holder.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        } else {
            ((ImageView) holder.holder.getIconView()).setImageDrawable(null);
        }

        // The headline, body, price and call-to-action views are registered so the ad view knows
        // which child shows which asset.
        holder.holder.setHeadlineView(holder.title);
        holder.holder.setBodyView(holder.body);
        holder.holder.setPriceView(holder.social);
        holder.holder.setCallToActionView(holder.button);
        // setNativeAd comes after all asset views are registered, so the ad view is handed the ad
        // with every asset view already in place.
        holder.holder.setNativeAd(unifiedNativeAd);
    }

    @Override
    public int getItemCount() {
        return nativeAds.size();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Inside this holder, the field named holder is the UnifiedNativeAdView that wraps the row,
     * not a ViewHolder.
     */
    class NativeAdItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView button,social,body,title;
        UnifiedNativeAdView holder;
        public NativeAdItemHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.adIcon);
            button= itemView.findViewById(R.id.adButton);
            social= itemView.findViewById(R.id.adSocial);
            body= itemView.findViewById(R.id.adBody);
            title= itemView.findViewById(R.id.adTitle);
            holder= itemView.findViewById(R.id.adHolder);
        }
    }
}
