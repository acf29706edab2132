/*
 * Interleaves native ads into another adapter's list, so that every adItemInterval content rows
 * are followed by one row of view type 900. Row positions map back to content positions through
 * position - (position + 1) / (interval + 1). Binding, view type lookup and AdSpanSizeLookup all
 * use this same rule, so they have to agree with isAdPosition. An ad row is an outer layout with
 * the native ad layout inserted into it. A bind may start a new NativeAd, and its FacebookAdLoader
 * fills the holder when the ad loads. Settings live in one AdConfig, built with defaults by
 * AdBuilder.create.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.wrapper.RecyclerViewAdapterWrapper;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dorvatro.effect.mv.R;

/**
 * Wraps another adapter and inserts an ad row after every `adItemInterval` content rows.
 * `adItemInterval` must be positive: 0 makes `getItemCount()` divide by zero.
 */
public class AdRecyclerAdapter extends RecyclerViewAdapterWrapper {
    /**
     * Shared with AdSpanSizeLookup, which reads the interval and the grid manager from it.
     */
    public final AdConfig config;


    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;
        public ImageView iconView;
        public TextView titleView;
        public MediaView mediaView;
        public TextView socialContextView;
        public TextView bodyView;
        public Button callToActionView;
        public LinearLayout choicesContainer;
        /**
         * FacebookAdLoader sets this once an ad has filled the views. With enabled false, that
         * stops later binds from loading again.
         */
        public boolean adLoaded;
        // The ad last requested for this holder; only its listener may fill the views.
        public NativeAd nativeAd;

        public AdViewHolder(View itemView) {
            super(itemView);
            // These ids are looked up in the outer layout, which already holds the inner ad layout
            // added in `onCreateViewHolder`.
            adContainer= itemView.findViewById(R.id.fb_native_ad_container);
            iconView =itemView.findViewById(R.id.native_ad_icon);
            titleView= itemView.findViewById(R.id.native_ad_title);
            mediaView= itemView.findViewById(R.id.native_ad_media);
            socialContextView=itemView.findViewById(R.id.native_ad_social_context);
            bodyView=itemView.findViewById(R.id.native_ad_body);
            callToActionView=itemView.findViewById(R.id.native_ad_call_to_action);
            choicesContainer=itemView.findViewById(R.id.ad_choices_container);
            adLoaded=false;

        }
    }

    /**
     * Config class.
     */
    public static class AdConfig {
        public String placementId;
        public RecyclerView.Adapter adapter;
        /**
         * Number of content rows between ads. It must be a multiple of the grid span count when a
         * GridLayoutManager is set.
         */
        public int adItemInterval;
        /**
         * Outer row layout for ads; it must contain the view with containerId.
         */
        public int layoutRes;
        public int containerId;
        /**
         * When true, every bind of an ad row loads a fresh ad. When false, a holder loads only
         * until one ad has loaded.
         */
        public boolean enabled;

        /**
         * Optional. When set, the constructor checks the interval against its span count and wraps
         * its span lookup.
         */
        public GridLayoutManager gridLayoutManager;

        /**
         * The loader argument is not stored; every field starts at its Java default.
         */
        public AdConfig(FacebookAdLoader facebookAdLoader) {}
    }

    /**
     * Builder holding the ad configuration.
     */
    public static class AdBuilder {
        public final AdConfig config;

        public AdBuilder(AdConfig config) {
            this.config = config;
        }

        /**
         * Defaults: one ad after every 3 content rows, reloading on, and no grid manager.
         */
        public static AdBuilder create(String placementId, RecyclerView.Adapter adapter) {
            AdConfig config = new AdConfig(null);
            config.placementId = placementId;
            config.adapter = adapter;
            config.adItemInterval = 3;
            config.layoutRes = R.layout.item_facebook_native_ad_outline;
            config.containerId = R.id.ad_container;
            config.enabled = true;
            return new AdBuilder(config);
        }
    }

    /**
     * config.adapter becomes the wrapped adapter. The interval check runs before the span lookup
     * is swapped, so a bad interval throws while the manager is still unchanged.
     */
    public AdRecyclerAdapter(AdConfig config, FacebookAdLoader facebookAdLoader) {
        super(config.adapter);

        this.config = config;

        if (config.gridLayoutManager != null) {
            int numColumn = config.gridLayoutManager.getSpanCount();
            // For example, interval 4 with a span count of 2 passes, while interval 3 with
            // 2 throws.
            if (config.adItemInterval % numColumn != 0) {
                throw new IllegalArgumentException(
                        String.format("The adItemInterval (%d) is not divisible by number of columns in GridLayoutManager (%d)", config.adItemInterval, numColumn));
            }
        }

        if (config.gridLayoutManager != null) {
            // The previous lookup is kept so that content rows still get the spans it gives for
            // their content positions.
            GridLayoutManager.SpanSizeLookup origin = config.gridLayoutManager.getSpanSizeLookup();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new AdSpanSizeLookup(this, origin);
            config.gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // 900 is the ad type from getItemViewType. A wrapped adapter type of 900 would be taken
        // for an ad.
        if (viewType == 900) { // Ad item
            // The cast holds because `onCreateViewHolder` returns an `AdViewHolder` for every `900`
            // row.
            AdViewHolder adViewHolder =(AdViewHolder) holder;
            // Load an ad when reloading is enabled or this holder has none yet
            if (config.enabled || !adViewHolder.adLoaded) {
                // The old ad is detached and released before the holder takes a new one. Its
                // listener then sees a different holder.nativeAd and ignores late callbacks.
                if (adViewHolder.nativeAd != null) {
                    adViewHolder.nativeAd.unregisterView();
                    adViewHolder.nativeAd.destroy();
                }
                NativeAd facebookNativeAd = new NativeAd(adViewHolder.adContainer.getContext(), config.placementId);
                adViewHolder.nativeAd = facebookNativeAd;
                // The loader fills these views only while the holder still points at this ad.
                facebookNativeAd.setAdListener(new FacebookAdLoader(this, facebookNativeAd,adViewHolder));
                // loadAd
                facebookNativeAd.loadAd();
            }

        } else { // content items
            // With interval 3, position 5 gives 5 - 6/4 = 4 and position 6 gives 6 - 7/4 = 5,
            // skipping the ad at 3.
            int resolvedPosition = position - (position + 1) / (config.adItemInterval + 1); // position: 0, 1, 2, 4, 5, 6, 8, 9, 10 ...
            wrapped.onBindViewHolder(holder, resolvedPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 900) { // Ad item
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = inflater.inflate(config.layoutRes, parent, false);
            ViewGroup containerView = itemView.findViewById(config.containerId);
            // The ad layout is inflated on its own and placed in the container, so AdViewHolder
            // finds its views through the outer row.
            LinearLayout nativeAdView = (LinearLayout) inflater.inflate(R.layout.item_facebook_native_ad_new,parent,false);
            containerView.addView(nativeAdView);
            return new AdViewHolder(itemView);
        } else {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every (interval + 1)-th row is an ad; with interval 3 these are positions 3, 7 and 11.
        boolean isAd = (position + 1) % (config.adItemInterval + 1) == 0;
        // Content rows report the wrapped adapter's type for their content position.
        return isAd ? 900 : super.getItemViewType(position - (position + 1) / (config.adItemInterval + 1));
    }

    @Override
    public int getItemCount() {
        int size = super.getItemCount();
        // There is one ad per full group of interval rows. For example, 7 content rows at interval
        // 3 give 7 + 2 = 9 rows, with ads at 3 and 7. A partial last group gets no ad after it.
        return size + size / config.adItemInterval;
    }

    /**
     * The same test as getItemViewType, used by AdSpanSizeLookup to give ad rows the full span.
     */
    public final boolean isAdPosition(int position) {
        return (position + 1) % (config.adItemInterval + 1) == 0;
    }

}
