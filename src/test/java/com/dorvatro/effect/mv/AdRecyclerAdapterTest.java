/*
 * Tests how AdRecyclerAdapter puts ad rows between the rows of a fixed content adapter: six rows,
 * all of view type 7. Each adapter is built from a config made through AdBuilder.create, with a
 * grid layout manager set afterwards or left null, and null as the second constructor argument.
 * The tests cover the positions and view type of the ad rows (900), the mapping back to content
 * positions, and an ad row hiding when its native ad gets no fill. They also check that a rebind
 * drops the earlier ad's callbacks, that ad rows span the whole grid, and that an ad interval not
 * divisible by the column count is refused. Ad results are released by idling the main looper.
 */
package com.dorvatro.effect.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AdRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad rows that AdRecyclerAdapter puts between the content rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRecyclerAdapterTest {

    /** Six content rows of view type 7 that record the positions they bind. */
    static class Content extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Content positions passed to onBindViewHolder, in call order, so a test can see which
         * positions reached the content adapter.
         */
        List<Integer> bound = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare View is enough, since these tests inspect holders and bind calls, not layout.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public int getItemViewType(int position) {
            return 7;
        }

        @Override
        public int getItemCount() {
            return 6;
        }
    }

    /**
     * The config from create is changed after building, so each test can add a grid or leave it
     * null.
     */
    static AdRecyclerAdapter.AdConfig config(Content content, GridLayoutManager grid) {
        AdRecyclerAdapter.AdConfig config = AdRecyclerAdapter.AdBuilder.create("PLACEMENT", content).config;
        config.gridLayoutManager = grid;
        return config;
    }

    @Test
    public void anAdFollowsEveryThreeRowsAndContentRowsBindTheirOwnPosition() {
        Content content = new Content();
        AdRecyclerAdapter adapter = new AdRecyclerAdapter(config(content, null), null);
        // Six content rows with an ad after every third give 6 + 2 = 8 rows, the ads at positions
        // 3 and 7.
        assertEquals(8, adapter.getItemCount());
        for (int position = 0; position < 8; position++) {
            boolean ad = position == 3 || position == 7;
            assertEquals(ad, adapter.isAdPosition(position));
            assertEquals(ad ? 900 : 7, adapter.getItemViewType(position));
        }
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 7);
        // An adapter position maps to a content position by subtracting the ads before it: 4 has
        // one ad before it and binds 3, and 6 binds 5.
        for (int position : new int[]{0, 2, 4, 6}) {
            adapter.onBindViewHolder(holder, position);
        }
        assertEquals(Arrays.asList(0, 2, 3, 5), content.bound);

        // the ad row loads a native ad; no fill collapses it
        AdRecyclerAdapter.AdViewHolder ad = (AdRecyclerAdapter.AdViewHolder) adapter.onCreateViewHolder(parent, 900);
        // Binding an ad row starts its load; the container stays visible until the load result
        // reaches the main looper.
        adapter.onBindViewHolder(ad, 3);
        assertEquals(View.VISIBLE, ad.adContainer.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, ad.adContainer.getVisibility());
        // The ad bind never reached the content adapter, so the recorded positions are unchanged.
        assertEquals(Arrays.asList(0, 2, 3, 5), content.bound);
    }

    @Test
    public void aRebindReplacesTheRowsAdAndTheOldOneNoLongerTouchesIt() {
        AdRecyclerAdapter adapter = new AdRecyclerAdapter(config(new Content(), null), null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        AdRecyclerAdapter.AdViewHolder ad = (AdRecyclerAdapter.AdViewHolder) adapter.onCreateViewHolder(parent, 900);
        // The first ad starts loading here, and a second bind on the same holder follows 400 ms
        // later, before the first has answered.
        adapter.onBindViewHolder(ad, 3);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        adapter.onBindViewHolder(ad, 3);
        // the first ad's no-fill comes now and leaves the row to the second
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The first ad's late failure must not hide a row that now belongs to the second ad, so
        // the container is still visible.
        assertEquals(View.VISIBLE, ad.adContainer.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the second ad's own no-fill, which arrives later, hides the container.
        assertEquals(View.GONE, ad.adContainer.getVisibility());
    }

    @Test
    public void adRowsTakeTheWholeRowAndContentRowsTheirOwnSpan() {
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        // content row 3 is wide, the others narrow
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Content position 3 sits at adapter position 4, after the first ad row.
                return position == 3 ? 2 : 1;
            }
        });
        // Building the adapter installs a span lookup on the grid that wraps the one set above.
        new AdRecyclerAdapter(config(new Content(), grid), null);
        // Adapter position 2 is content 2 with span 1, position 3 is an ad spanning all 3 columns,
        // and position 4 is content 3, which keeps its span of 2.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(4));
    }

    @Test
    public void anIntervalNotDivisibleByTheColumnsIsRefused() {
        // With two columns, three rows between ads can't fill whole grid rows, since 3 % 2 is 1,
        // so the constructor throws and its message names the interval.
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 2);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> new AdRecyclerAdapter(config(new Content(), grid), null));
        assertTrue(refused.getMessage().contains("(3)"));
    }
}
