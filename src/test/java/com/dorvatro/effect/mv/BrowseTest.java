package com.dorvatro.effect.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvatro.effect.mv.constants.Main2Activity;
import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

import app.ads.AdManager;
import app.api.ApiClient;
import app.data.SharedState;
import app.ui.AdRecyclerAdapter;
import app.ui.NotesDatabaseHelper;
import notes.database.model.NoteItem;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Browse (J3), open a category (J4) and download an effect (J5) against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Main3Activity.snappingList2 = null;
        ApiClient.retrofit = null;
        AdManager.clickCount = 0;
        AdManager.openCount = 0;
    }

    static Main3Activity openMain3() throws Exception {
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().get();
        TestSupport.waitFor(() -> activity.snappingAdapter != null || activity.nodata.getVisibility() == View.VISIBLE);
        // drops the permission request that onCreate starts
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    static RecyclerView.ViewHolder bound(RecyclerView recyclerView, int position) throws Exception {
        TestSupport.waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static byte[] sample(String path) throws Exception {
        return Files.readAllBytes(new File("stubs/contentserver/sample/" + path).toPath());
    }

    @Test
    public void listsCategoriesWithTheirImagesAndNames() throws Exception {
        Main3Activity activity = openMain3();
        assertEquals(View.VISIBLE, activity.yesdata.getVisibility());
        assertEquals(2, activity.oneImageRecyclerView.getAdapter().getItemCount());
        Main3Activity.CategoryAdapter.CategoryViewHolder row = (Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1);
        assertEquals("Neon", row.snapTextView.getText().toString());
        assertEquals(2, row.recyclerView.getAdapter().getItemCount());
        Main3Activity.CategoryNameAdapter.CategoryNameViewHolder name = (Main3Activity.CategoryNameAdapter.CategoryNameViewHolder) bound(activity.oneCategoryRecyclerView, 0);
        assertEquals("Nature", name.textView.getText().toString());
    }

    @Test
    public void failedRequestShowsNodata() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Handler main = new Handler(Looper.getMainLooper());
        ApiClient.retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build();
        Main3Activity activity = openMain3();
        assertEquals(View.VISIBLE, activity.nodata.getVisibility());
        assertEquals(View.GONE, activity.yesdata.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAfterItsDelay() throws Exception {
        Main3Activity activity = openMain3();
        Main3Activity.CategoryAdapter first = activity.snappingAdapter;
        activity.swipeContainer.setRefreshing(true);
        refreshListener(activity.swipeContainer).onRefresh();
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertSame(first, activity.snappingAdapter);
        TestSupport.waitFor(() -> activity.snappingAdapter != first);
        assertFalse(activity.swipeContainer.isRefreshing());
        assertEquals(2, activity.snappingAdapter.getItemCount());
    }

    @Test
    public void offlineShowsTheDialog() throws Exception {
        setOffline();
        Main3Activity activity = openMain3();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(activity.snappingAdapter);
    }

    @Test
    public void moreOpensTheCategoryInMain2WithAnAdEveryThirdClick() throws Exception {
        Main3Activity activity = openMain3();
        Main3Activity.CategoryAdapter.CategoryViewHolder row = (Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1);
        for (int click = 1; click <= 3; click++) {
            row.snapTextView1.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
            assertEquals(click % 3, AdManager.clickCount);
        }
        assertEquals(1, SharedState.selectedPosition);

        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals("Neon", ((TextView) main2.findViewById(R.id.title_name)).getText().toString());
        RecyclerView.Adapter adapter = main2.recyclerView.getAdapter();
        assertTrue(adapter instanceof AdRecyclerAdapter);
        assertEquals(2, adapter.getItemCount());
        Main2Activity.GifAdapter.GifViewHolder item = (Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1);
        assertEquals("Spark", item.nameView.getText().toString());

        refreshListener(main2.swipeLayout).onRefresh();
        assertNotSame(adapter, main2.recyclerView.getAdapter());
        assertEquals(2, main2.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void nameStripOpensTheCategory() throws Exception {
        Main3Activity activity = openMain3();
        bound(activity.oneCategoryRecyclerView, 1).itemView.performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SharedState.selectedPosition);
    }

    @Test
    public void downloadFromMain3RecordsTheNoteAndOpensTheMask() throws Exception {
        Main3Activity activity = openMain3();
        RecyclerView images = ((Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 0)).recyclerView;
        Main3Activity.ImageAdapter.ImageViewHolder item = (Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0);
        assertEquals(View.VISIBLE, item.download.getVisibility());
        item.imageView.performClick();
        TestSupport.waitFor(() -> activity.dok.getVisibility() == View.VISIBLE);

        File clip = new File(Main3Activity.tempDir, "Leaf_0000ff.mp4");
        assertArrayEquals(sample("Nature/Leaf_0000ff.mp4"), Files.readAllBytes(clip.toPath()));
        assertEquals(clip.length(), activity.arcPro.getMax());
        assertEquals("Download Completed.", activity.arc_text.getText().toString());
        assertNotNull(SharedState.bitmap);
        assertEquals("0000ff", SharedState.selectedLabel);
        assertEquals("Leaf_0000ff.mp4", SharedState.fileName);
        List<NoteItem> notes = new NotesDatabaseHelper(activity).queryNotes();
        assertEquals(1, notes.size());
        assertEquals(1, notes.get(0).id);
        assertEquals("Nature Leaf", notes.get(0).note);
        assertNotNull(notes.get(0).timestamp);

        activity.dok.performClick();
        assertEquals(View.GONE, activity.progLay.getVisibility());
        assertEquals(MaskImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // cached now: the next tap opens the mask screen without a download or a note
        images.getAdapter().notifyDataSetChanged();
        Main3Activity.ImageAdapter.ImageViewHolder again = (Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0);
        TestSupport.waitFor(() -> again.download.getVisibility() == View.GONE);
        again.imageView.performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MaskImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AdManager.clickCount);
        assertEquals(1, new NotesDatabaseHelper(activity).queryNotes().size());
    }

    @Test
    public void offlineDownloadFromMain3OnlyToasts() throws Exception {
        Main3Activity activity = openMain3();
        setOffline();
        RecyclerView images = ((Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1)).recyclerView;
        ((Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0)).imageView.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Main3Activity.tempDir, "Glow_00ff00.mp4").exists());
    }

    @Test
    public void downloadFromMain2OpensTheMaskAndCachesTheClip() throws Exception {
        openMain3();
        SharedState.selectedPosition = 1;
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Main2Activity.GifAdapter.GifViewHolder item = (Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1);
        item.imageView.performClick();
        TestSupport.waitFor(() -> main2.doneButton.getVisibility() == View.VISIBLE);

        File clip = new File(Main2Activity.tempDir, "Spark_00ff00.mp4");
        assertArrayEquals(sample("Neon/Spark_00ff00.mp4"), Files.readAllBytes(clip.toPath()));
        assertEquals("Download Completed.", main2.completeTitle.getText().toString());
        assertNotNull(SharedState.bitmap);
        assertEquals("Spark_00ff00.mp4", SharedState.fileName);
        main2.doneButton.performClick();
        assertEquals(MaskImageActivity.class.getName(), shadowOf(main2).getNextStartedActivity().getComponent().getClassName());

        item.imageView.performClick();
        TestSupport.waitFor(() -> shadowOf(main2).peekNextStartedActivity() != null);
        assertEquals(MaskImageActivity.class.getName(), shadowOf(main2).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AdManager.openCount);
    }

    @Test
    public void offlineDownloadFromMain2OnlyToasts() throws Exception {
        openMain3();
        SharedState.selectedPosition = 0;
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        setOffline();
        ((Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1)).imageView.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Main2Activity.tempDir, "Wave_00ff00.mp4").exists());
    }
}
