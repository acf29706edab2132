package app.video.effect.core.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * One Audience Network interstitial, shown once a video is made.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    public InterstitialAd interstitialAd;
    public Callback callback;

    public interface Callback {
        void onAdClosed();
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadAd(Context context) {
        interstitialAd = new InterstitialAd(context, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The next one loads as soon as this one is gone.
                interstitialAd.loadAd();
                callback.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    public boolean isAdReady(Context context) {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    /**
     * Shows the interstitial and calls back once it is dismissed; with none ready, calls back at
     * once.
     */
    public void showAd(Callback callback) {
        if (isAdReady(null)) {
            this.callback = callback;
            interstitialAd.show();
        } else {
            callback.onAdClosed();
        }
    }
}
