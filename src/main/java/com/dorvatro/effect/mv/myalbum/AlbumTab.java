/*
 * Runs a full-screen page with two tabs over a ViewPager and a native banner ad above them. The ad
 * is requested as the page opens and, once it arrives, replaces the adstext placeholder. Tab taps
 * and page swipes are kept in step in both directions: a page-change listener moves the selected
 * tab, and onTabSelected moves the pager. The pager and its adapter sit in static fields, so other
 * classes can reach them, and onDestroy clears both.
 */
package com.dorvatro.effect.mv.myalbum;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.material.tabs.TabLayout;
import com.dorvatro.effect.mv.R;

import app.ui.AlbumPagerAdapter;

public class AlbumTab extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Shared through the class rather than the instance, and set back to null in onDestroy.
     */
    public static AlbumPagerAdapter pagerAdapter;
    public ImageView backButton;
    public RelativeLayout adsTextLayout;
    public NativeBannerAd bannerAd;
    public static ViewPager viewPager;
    public TabLayout tabLayout;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tabalbum);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         adsTextLayout = (RelativeLayout) findViewById(R.id.adstext);
        NativeBannerAd bannerAd = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
        this.bannerAd = bannerAd;
        bannerAd.setAdListener(new NativeAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }

            // Runs only after a successful load: hides the placeholder text layout and appends the
            // rendered banner, 100 units tall by the SDK's type, to banner_container.
            public void onAdLoaded(Ad ad) {
                adsTextLayout.setVisibility(View.GONE);
                View render = NativeBannerAdView.render(AlbumTab.this, bannerAd, NativeBannerAdView.Type.HEIGHT_100);
                ((LinearLayout) findViewById(R.id.banner_container)).addView(render);
            }
        });
        // The listener is attached before loading starts, so the load result reaches onAdLoaded.
        this.bannerAd.loadAd();
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top);

        viewPager = (ViewPager) findViewById(R.id.simpleViewPager);
        this.tabLayout = (TabLayout) findViewById(R.id.simpleTabLayout);
        TabLayout.Tab firstTab = this.tabLayout.newTab();
        firstTab.setText("my album");
        this.tabLayout.addTab(firstTab);
        TabLayout.Tab secondTab = this.tabLayout.newTab();
        secondTab.setText("my music album");
        this.tabLayout.addTab(secondTab);
        // Both tabs are added first, so getTabCount() returns 2 and the adapter is built with one
        // page per tab.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount());
        pagerAdapter = adapter;
        viewPager.setAdapter(adapter);
        // Swiping a page updates the selected tab, and the next line makes a tab tap update the
        // page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.setOnTabSelectedListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.back);
        this.backButton = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlbumTab.this.onBackPressed();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Releases the ad and drops the static pager references, so they no longer point at this
     * finished activity's views.
     */
    public void onDestroy() {
        super.onDestroy();
        bannerAd.destroy();
        viewPager = null;
        pagerAdapter = null;
    }
}
