/*
 * Drives Main3Activity and Main2Activity under Robolectric against the local content server that
 * TestSupport starts. The tests check the category list and the name strip, failed loads and
 * pull-to-refresh, asking again for refused storage, and the offline dialog. They also check the
 * counters that decide when ads show, and downloading an effect clip into the temp directory
 * together with its note and SharedState values. Network replies are delivered through the main
 * looper, so tests either idle that looper or poll with TestSupport.waitFor until views change.
 * setUp resets the statics that outlive an activity so one test's list, client or counters can't
 * reach the next.
 */
package com.dorvatro.effect.mv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
 * Browse, open a category and download an effect against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // These statics live beyond each activity, so they are reset before every test; with
        // retrofit null a test can install its own client through retrofitAt.
        Main3Activity.categoryList = null;
        ApiClient.retrofit = null;
        AdManager.clickCount = 0;
        AdManager.openCount = 0;
    }

    static Main3Activity openMain3() throws Exception {
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().get();
        // A load ends with either the category adapter set or nodata shown, so waiting for either
        // covers both success and failure; the loop below then pops every started intent, leaving
        // the queue empty for the test's own intents.
        TestSupport.waitFor(() -> activity.categoryAdapter != null || activity.nodata.getVisibility() == View.VISIBLE);
        // drops the permission request that onCreate starts
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    static RecyclerView.ViewHolder bound(RecyclerView recyclerView, int position) throws Exception {
        // A holder only exists once layout has run after an adapter change, so the lookup is
        // polled rather than read once.
        TestSupport.waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection and onRefresh is called directly.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, NetworkUtils.isNetworkAvailable returns false, while
        // sockets to the local server still work.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The list client that ApiClient builds, at another base URL. */
    static Retrofit retrofitAt(String baseUrl) {
        // Posting callbacks to the main looper puts Retrofit responses on the UI thread, where
        // they run when that looper is idled or polled.
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build();
    }

    static byte[] sample(String path) throws Exception {
        // Reads the expected bytes of a served clip from the sample folder, relative to the
        // directory the tests run in.
        return Files.readAllBytes(new File("stubs/contentserver/sample/" + path).toPath());
    }

    @Test
    public void listsCategoriesWithTheirImagesAndNames() throws Exception {
        // Two categories come back; row 1 is Neon with two effect items.
        Main3Activity activity = openMain3();
        assertEquals(View.VISIBLE, activity.yesdata.getVisibility());
        assertEquals(2, activity.oneImageRecyclerView.getAdapter().getItemCount());
        Main3Activity.CategoryAdapter.CategoryViewHolder row = (Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1);
        assertEquals("Neon", row.snapTextView.getText().toString());
        assertEquals(2, row.recyclerView.getAdapter().getItemCount());
        // The name strip is a separate list over the same categories; its first entry is the first
        // category, Nature.
        Main3Activity.CategoryNameAdapter.CategoryNameViewHolder name = (Main3Activity.CategoryNameAdapter.CategoryNameViewHolder) bound(activity.oneCategoryRecyclerView, 0);
        assertEquals("Nature", name.textView.getText().toString());
    }

    @Test
    public void failedRequestShowsNodata() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiClient.retrofit = retrofitAt("http://127.0.0.1:" + closedPort + "/");
        Main3Activity activity = openMain3();
        assertEquals(View.VISIBLE, activity.nodata.getVisibility());
        assertEquals(View.GONE, activity.yesdata.getVisibility());

        // a list that the server doesn't have (404)
        ApiClient.retrofit = retrofitAt(ApiClient.BASE_URL + "missing/");
        Main3Activity notFound = openMain3();
        assertEquals(View.VISIBLE, notFound.nodata.getVisibility());
        assertEquals(View.GONE, notFound.yesdata.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAfterItsDelay() throws Exception {
        Main3Activity activity = openMain3();
        Main3Activity.CategoryAdapter first = activity.categoryAdapter;
        // A direct onRefresh call doesn't start the spinner itself, so setRefreshing(true) stands
        // in for the pull that would.
        activity.swipeContainer.setRefreshing(true);
        refreshListener(activity.swipeContainer).onRefresh();
        // The reload waits out a delay: after 2.9 s of idling it hasn't begun and the adapter is
        // still the same object.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertSame(first, activity.categoryAdapter);
        // A completed reload installs a new adapter and stops the spinner.
        TestSupport.waitFor(() -> activity.categoryAdapter != first);
        assertFalse(activity.swipeContainer.isRefreshing());
        assertEquals(2, activity.categoryAdapter.getItemCount());

        // a refresh that fails shows nodata and stops the spinner too
        ApiClient.retrofit = retrofitAt(ApiClient.BASE_URL + "missing/");
        activity.swipeContainer.setRefreshing(true);
        refreshListener(activity.swipeContainer).onRefresh();
        TestSupport.waitFor(() -> activity.nodata.getVisibility() == View.VISIBLE);
        assertFalse(activity.swipeContainer.isRefreshing());
    }

    @Test
    public void refusedStorageIsAskedAgainOnlyWhileThePromptCanShow() throws Exception {
        // Built without openMain3 so the permission request started in onCreate is still queued to
        // be answered.
        Main3Activity activity = Robolectric.buildActivity(Main3Activity.class).setup().get();
        // Robolectric returns a permission prompt's outcome as an activity result; this one denies
        // each requested name, with one result entry per name.
        Intent refused = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, activity.PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // While the rationale can still be shown, a refusal leads to a new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, refused);
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        // "don't ask again": the system would refuse at once, so the app stops asking
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, refused);
        // With the rationale off, the refusal ends the asking and nothing more is queued.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void offlineShowsTheDialog() throws Exception {
        // Going offline before the activity opens makes its start show the no-connection dialog.
        setOffline();
        Main3Activity activity = openMain3();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The list still loads, since only the network check is shadowed and the connection to the
        // local server still works.
        assertNotNull(activity.categoryAdapter);
    }

    @Test
    public void moreOpensTheCategoryInMain2WithAnAdEveryThirdClick() throws Exception {
        Main3Activity activity = openMain3();
        Main3Activity.CategoryAdapter.CategoryViewHolder row = (Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1);
        // clickCount runs modulo 3 over category opens: 1, 2, then 0 on the third click, where an
        // ad is due.
        for (int click = 1; click <= 3; click++) {
            row.snapTextView1.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
            assertEquals(click % 3, AdManager.clickCount);
        }
        // The clicked row's index is handed to Main2 through SharedState.
        assertEquals(1, SharedState.categoryIndex);

        // Main2 reads categoryIndex 1 set by the clicks above and titles itself with that
        // category.
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals("Neon", ((TextView) main2.findViewById(R.id.title_name)).getText().toString());
        RecyclerView.Adapter adapter = main2.recyclerView.getAdapter();
        // Main2 wraps its grid adapter in AdRecyclerAdapter; two items give no ad row, since an ad
        // follows only every third row.
        assertTrue(adapter instanceof AdRecyclerAdapter);
        assertEquals(2, adapter.getItemCount());
        Main2Activity.GifAdapter.GifViewHolder item = (Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1);
        assertEquals("Spark", item.nameView.getText().toString());

        // Unlike Main3, Main2's refresh installs a new adapter at once, with no delay.
        refreshListener(main2.swipeLayout).onRefresh();
        assertNotSame(adapter, main2.recyclerView.getAdapter());
        assertEquals(2, main2.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void nameStripOpensTheCategory() throws Exception {
        Main3Activity activity = openMain3();
        // A tap on the name strip sets the same categoryIndex as the More link on the image row.
        bound(activity.oneCategoryRecyclerView, 1).itemView.performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SharedState.categoryIndex);
    }

    @Test
    public void downloadFromMain3RecordsTheNoteAndOpensTheMask() throws Exception {
        Main3Activity activity = openMain3();
        RecyclerView images = ((Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 0)).recyclerView;
        Main3Activity.ImageAdapter.ImageViewHolder item = (Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0);
        // The download badge shows while the clip isn't yet saved in tempDir.
        assertEquals(View.VISIBLE, item.download.getVisibility());
        // A tap on an uncached item downloads the clip and shows the progress panel, whose done
        // button appears once the transfer ends.
        item.imageView.performClick();
        TestSupport.waitFor(() -> activity.doneButton.getVisibility() == View.VISIBLE);

        File clip = new File(Main3Activity.tempDir, "Leaf_0000ff.mp4");
        assertArrayEquals(sample("Nature/Leaf_0000ff.mp4"), Files.readAllBytes(clip.toPath()));
        // The bar's max is the response's content length, so after a full download it equals the
        // file's size.
        assertEquals(clip.length(), activity.progressBar.getMax());
        assertEquals("Download Completed.", activity.completeTitle.getText().toString());
        // A completed download leaves in SharedState what the mask screen reads: the mask bitmap,
        // the chroma colour and the saved file name.
        assertNotNull(SharedState.maskBitmap);
        assertEquals("0000ff", SharedState.chromaColor);
        assertEquals("Leaf_0000ff.mp4", SharedState.fileName);
        // A fresh database gives the first note id 1; its text joins the category title and the
        // item name, Nature and Leaf.
        List<NoteItem> notes = new NotesDatabaseHelper(activity).queryNotes();
        assertEquals(1, notes.size());
        assertEquals(1, notes.get(0).id);
        assertEquals("Nature Leaf", notes.get(0).note);
        assertNotNull(notes.get(0).timestamp);

        activity.doneButton.performClick();
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertEquals(MaskImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // cached now: the next tap opens the mask screen without a download or a note
        images.getAdapter().notifyDataSetChanged();
        Main3Activity.ImageAdapter.ImageViewHolder again = (Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0);
        TestSupport.waitFor(() -> again.download.getVisibility() == View.GONE);
        again.imageView.performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MaskImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the download and the cached open, the counter and the single note show the second
        // tap did neither.
        assertEquals(1, AdManager.clickCount);
        assertEquals(1, new NotesDatabaseHelper(activity).queryNotes().size());
    }

    @Test
    public void offlineDownloadFromMain3OnlyToasts() throws Exception {
        Main3Activity activity = openMain3();
        // Going offline after the list has loaded tests only the download's own network check: the
        // tap toasts and no file is written.
        setOffline();
        RecyclerView images = ((Main3Activity.CategoryAdapter.CategoryViewHolder) bound(activity.oneImageRecyclerView, 1)).recyclerView;
        ((Main3Activity.ImageAdapter.ImageViewHolder) bound(images, 0)).imageView.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Glow_00ff00.mp4 is the name the tapped clip would have been saved under.
        assertFalse(new File(Main3Activity.tempDir, "Glow_00ff00.mp4").exists());
    }

    @Test
    public void downloadFromMain2OpensTheMaskAndCachesTheClip() throws Exception {
        openMain3();
        // Main2 shows the category picked in SharedState; index 1 is Neon.
        SharedState.categoryIndex = 1;
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Main2Activity.GifAdapter.GifViewHolder item = (Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1);
        item.imageView.performClick();
        TestSupport.waitFor(() -> main2.doneButton.getVisibility() == View.VISIBLE);

        File clip = new File(Main2Activity.tempDir, "Spark_00ff00.mp4");
        assertArrayEquals(sample("Neon/Spark_00ff00.mp4"), Files.readAllBytes(clip.toPath()));
        assertEquals("Download Completed.", main2.completeTitle.getText().toString());
        assertNotNull(SharedState.maskBitmap);
        assertEquals("Spark_00ff00.mp4", SharedState.fileName);
        main2.doneButton.performClick();
        assertEquals(MaskImageActivity.class.getName(), shadowOf(main2).getNextStartedActivity().getComponent().getClassName());

        // The clip is cached now, so this tap goes straight to the mask screen.
        item.imageView.performClick();
        TestSupport.waitFor(() -> shadowOf(main2).peekNextStartedActivity() != null);
        assertEquals(MaskImageActivity.class.getName(), shadowOf(main2).getNextStartedActivity().getComponent().getClassName());
        // Across the download and the cached open, openCount went up only once.
        assertEquals(1, AdManager.openCount);
    }

    /** A server that promises 100000 bytes of a clip, sends 5000 and hangs up. */
    static HttpServer cutOff() throws Exception {
        // Binding port 0 on the loopback address picks a free port, and a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Declaring 100000 bytes and closing after 5000 gives the client a status of 200 and
            // then a short body, not an HTTP error.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[5000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void failedDownloadsSaySoAndLeaveNoFileOnBothScreens() throws Exception {
        HttpServer cutOff = cutOff();
        // One URL gets a 404 from the content server, the other is cut off mid-body, covering both
        // an error status and a truncated transfer.
        String[] urls = {ApiClient.BASE_URL + "media/Neon/Missing_00ff00.mp4",
                "http://127.0.0.1:" + cutOff.getAddress().getPort() + "/media/Neon/Cut_00ff00.mp4"};
        Main3Activity main3 = openMain3();
        for (String url : urls) {
            // Each run uses a fixed target path that must not exist afterwards, so a failed
            // download has to remove its partial file.
            File clip = new File(Main3Activity.tempDir, "main3.mp4");
            // Hiding doneButton first makes the wait below see this run's finish rather than the
            // previous run's.
            main3.doneButton.setVisibility(View.INVISIBLE);
            // DownloadTask takes the source URL and the target path as its two arguments.
            main3.new DownloadTask().execute(url, clip.getPath());
            TestSupport.waitFor(() -> main3.doneButton.getVisibility() == View.VISIBLE);
            assertEquals(url, "Download Failed.", main3.completeTitle.getText().toString());
            assertFalse(url, clip.exists());
        }
        SharedState.categoryIndex = 1;
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        for (String url : urls) {
            File clip = new File(Main2Activity.tempDir, "main2.mp4");
            main2.doneButton.setVisibility(View.INVISIBLE);
            main2.new DownloadTask().execute(url, clip.getPath());
            TestSupport.waitFor(() -> main2.doneButton.getVisibility() == View.VISIBLE);
            assertEquals(url, "Download Failed.", main2.completeTitle.getText().toString());
            assertFalse(url, clip.exists());
        }
        // stop(0) shuts the server without waiting for open exchanges.
        cutOff.stop(0);
    }

    @Test
    public void offlineDownloadFromMain2OnlyToasts() throws Exception {
        openMain3();
        // With index 0 the grid shows Nature; its item at position 1 would save as
        // Wave_00ff00.mp4.
        SharedState.categoryIndex = 0;
        Main2Activity main2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Going offline after Main2 is set up leaves the list in place and tests only the tap's
        // network check.
        setOffline();
        ((Main2Activity.GifAdapter.GifViewHolder) bound(main2.recyclerView, 1)).imageView.performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Main2Activity.tempDir, "Wave_00ff00.mp4").exists());
    }
}
