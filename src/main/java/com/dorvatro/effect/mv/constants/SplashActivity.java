/*
 * Splash screen that initialises MobileAds, then starts loading both the AdManager ad and the
 * InterstitialAdManager ad that Make_Video later checks. After 3 seconds it opens HomeActivity and
 * finishes; if the AdManager ad has loaded by then, it shows that ad first.
 */
package com.dorvatro.effect.mv.constants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvatro.effect.mv.R;

import app.ads.AdManager;
import app.video.effect.core.ads.InterstitialAdManager;

import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splashactivity);
        MobileAds.initialize(this);

        AdManager.getInstance().loadAd(SplashActivity.this);
        InterstitialAdManager.getInstance().loadAd(SplashActivity.this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The move waits for onAdClosed only when the ad is ready; otherwise it happens at
                // once.
                if (!AdManager.getInstance().isAdReady(SplashActivity.this)) {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                } else {
                    AdManager.getInstance().showAd(new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            finish();
                        }
                    });
                }
            }
        }, 3000);
    }

    // Leaving before the 3 s pass drops the move on to HomeActivity.
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
