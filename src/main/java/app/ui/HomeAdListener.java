/*
 * Native ad listener for HomeActivity. A loaded ad hides the placeholder text and is bound if it
 * is still the activity's current ad, and an error falls back to loadAdMob.
 */
package app.ui;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.dorvatro.effect.mv.constants.HomeActivity;

public class HomeAdListener implements NativeAdListener {

    public final HomeActivity activity;

    public HomeAdListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        HomeActivity.loadAdMob(activity);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        activity.adTextLayout.setVisibility(View.GONE);
        // The identity check skips callbacks from an ad the activity has already replaced.
        if (activity.facebookAd != null && activity.facebookAd == ad) {
            activity.bindFacebookNativeAd(activity.facebookAd);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
