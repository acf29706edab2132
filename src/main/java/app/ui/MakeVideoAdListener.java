/*
 * Native ad listener for Make_Video. A loaded ad hides the placeholder text and is filled in only
 * if it is still the screen's current ad. Errors and the other callbacks do nothing.
 */
package app.ui;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.dorvatro.effect.mv.constants.Make_Video;

public class MakeVideoAdListener implements NativeAdListener {

    public final Make_Video video;

    public MakeVideoAdListener(Make_Video video) {
        this.video = video;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // no-op
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // no-op
    }

    @Override
    public void onAdLoaded(Ad ad) {
        video.adTextLayout.setVisibility(View.GONE);
        // The identity check ignores ads that the screen has already replaced.
        if (video.nativeAd != null && video.nativeAd == ad) {
            video.populateNativeAd(video.nativeAd);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // no-op
    }

    @Override
    public void onAdClicked(Ad ad) {
        // no-op
    }
}
