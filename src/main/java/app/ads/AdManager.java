package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One AdMob interstitial for the whole app, with the click and open counters that decide when it
 * is shown.
 */
public class AdManager {
    public static int clickCount = 0;
    public static int openCount = 0;
    private static AdManager instance;
    public InterstitialAd interstitialAd;
    public AdCallback callback;

    public interface AdCallback {
        void onAdClosed();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next one loads as soon as this one is gone.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                callback.onAdClosed();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isAdReady(Context context) {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Shows the interstitial and calls back once it is closed; with none ready, calls back at once.
     */
    public void showAd(AdCallback callback) {
        if (isAdReady(null)) {
            this.callback = callback;
            interstitialAd.show();
        } else {
            callback.onAdClosed();
        }
    }
}
