/*
 * Listens to one NativeAd bound to one AdRecyclerAdapter ad holder. If the holder still refers to
 * that ad when it loads, the loader shows the container, copies the ad's texts, installs an
 * AdChoices view and registers the views for interaction. An error for the current ad hides the
 * container. The remaining callbacks do nothing.
 */
package app.ui;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdLoader implements NativeAdListener {
    public final NativeAd nativeAd;
    public final AdRecyclerAdapter.AdViewHolder holder;

    /**
     * The adapter argument is not kept; only the ad and the holder are.
     */
    public FacebookAdLoader(AdRecyclerAdapter adRecyclerAdapter, NativeAd nativeAd, AdRecyclerAdapter.AdViewHolder holder) {
        this.nativeAd = nativeAd;
        this.holder = holder;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // An ad that a later bind replaced leaves the holder alone.
        if (holder.nativeAd != nativeAd) {
            return;
        }
        // adLoaded is left as it is, so a holder that never loaded tries again on later binds.
        holder.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Showing the native ad
        if (ad != nativeAd || holder.nativeAd != nativeAd) {
            return;
        }
        holder.adContainer.setVisibility(View.VISIBLE);
        holder.titleView.setText(nativeAd.getAdvertiserName());
        holder.socialContextView.setText(nativeAd.getAdSocialContext());
        holder.bodyView.setText(nativeAd.getAdBodyText());
        holder.callToActionView.setText(nativeAd.getAdCallToAction());

        nativeAd.getAdIcon();
        AdChoicesView adChoicesView = new AdChoicesView(holder.adContainer.getContext(), nativeAd, true);
        // Cleared first so that a reused holder does not stack AdChoices views from earlier ads.
        holder.choicesContainer.removeAllViews();
        holder.choicesContainer.addView(adChoicesView);
        // Only the title and the call-to-action button are clickable
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.titleView);
        clickableViews.add(holder.callToActionView);
        nativeAd.registerViewForInteraction(holder.adContainer,
                holder.mediaView,
                holder.iconView,
                clickableViews);
        // Set only after registration succeeds. With reloading off, it stops further loads for
        // this holder.
        holder.adLoaded = true;

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
