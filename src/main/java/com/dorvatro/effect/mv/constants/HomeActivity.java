/*
 * Sets up the home screen: each of the three buttons gets a click listener that starts the create,
 * album or settings screen, and a native ad starts loading. Load events go to a HomeAdListener
 * that holds this activity. bindFacebookNativeAd renders a native ad and loadAdMob builds an AdMob
 * banner, and both add their view to the same ad_slot container, so each call adds another child
 * there.
 */
package com.dorvatro.effect.mv.constants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.myalbum.AlbumTab;

import app.ui.HomeAdListener;

/**
 * The hub after the splash: create, my album and settings, over a native ad slot.
 */
public class HomeActivity extends AppCompatActivity {
    public RelativeLayout adTextLayout;
    public NativeAd facebookAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        adTextLayout = findViewById(R.id.adstext);
        open(R.id.btn_create, Main3Activity.class);
        open(R.id.btn_album, AlbumTab.class);
        open(R.id.btn_setting, SettingActivity.class);

        // The listener is attached before loadAd, so no load event can arrive before it is there.
        facebookAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        facebookAd.setAdListener(new HomeAdListener(this));
        facebookAd.loadAd();
    }

    /**
     * Each call sets its own listener on the button; screen is final so the anonymous listener can
     * capture it, and the intent carries no extras.
     */
    public void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    public void bindFacebookNativeAd(NativeAd ad) {
        ((LinearLayout) findViewById(R.id.ad_slot)).addView(NativeAdView.render(this, ad));
    }

    /**
     * Fills the ad slot with an AdMob banner, for when the native ad fails.
     */
    public static void loadAdMob(HomeActivity activity) {
        // Size and unit id are set before loadAd, since an AdMob banner needs both before it can
        // request; the view is added to the slot before its request starts.
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        ((LinearLayout) activity.findViewById(R.id.ad_slot)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
