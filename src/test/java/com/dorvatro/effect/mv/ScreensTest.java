/*
 * Drives the home, album and settings screens and two custom views under Robolectric, and asserts
 * on the intents they start, the lists they build and the listener calls they make. Each test
 * builds its own activity, clicks views, and then reads the next started intent from the
 * activity's shadow, one intent per click. The album test writes empty files with chosen
 * modification times into the app's video folder, so that it can check sorting and filtering. It
 * also reads the static path lists that the list fragments fill. The two view tests call the
 * view's handlers directly and use no activity.
 */
package com.dorvatro.effect.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dorvatro.effect.mv.constants.HomeActivity;
import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.constants.SettingActivity;
import com.dorvatro.effect.mv.constants.TypeWriter;
import com.dorvatro.effect.mv.constants.Video_Player;
import com.dorvatro.effect.mv.myalbum.AlbumTab;
import com.dorvatro.effect.mv.song.MarkerView;
import com.google.android.gms.ads.AdView;

import app.videoalbum.MusicListFragment;
import app.videoalbum.VideoAdapter;
import app.videoalbum.VideoListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Home, my album, settings and the two custom views.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes the next intent off the activity's queue of started intents, so each click must be
     * followed by its own call. If nothing was started, the null intent makes the chained call
     * fail.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensItsScreensAndFallsBackToAdMob() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The three buttons are checked in turn, and each click is read back before the next one,
        // so a wrong target shows up at the button that caused it.
        home.findViewById(R.id.btn_create).performClick();
        assertEquals(Main3Activity.class.getName(), started(home));
        home.findViewById(R.id.btn_album).performClick();
        assertEquals(AlbumTab.class.getName(), started(home));
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(home));

        LinearLayout slot = (LinearLayout) home.findViewById(R.id.ad_slot);
        // The ad slot is still empty right after setup, and one second of main-looper time later
        // it holds exactly one child, an AdView.
        assertEquals(0, slot.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }

    /**
     * Makes the folder if it is missing, then an empty file whose modification time is set, so
     * only the name and the time differ between files.
     */
    static File video(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void albumListsMadeVideosNewestFirstAndReloadsOnReturn() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DorvatroEffects/video");
        // The times rise from old to recent to notes.txt. notes.txt is the newest file, but the
        // expected list leaves it out, so only .mp4 files are listed.
        File old = video(dir, "video_old.mp4", 1000000000000L);
        File recent = video(dir, "video_new.mp4", 1600000000000L);
        video(dir, "notes.txt", 1700000000000L);
        AlbumTab album = Robolectric.buildActivity(AlbumTab.class).setup().get();
        assertEquals(2, album.tabLayout.getTabCount());
        assertEquals("my music album", album.tabLayout.getTabAt(1).getText().toString());
        // The pager attaches its fragments after setup, so the test waits until both pages exist
        // before it casts them in tab order.
        TestSupport.waitFor(() -> album.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = album.getSupportFragmentManager().getFragments();
        VideoListFragment videos = (VideoListFragment) pages.get(0);
        MusicListFragment music = (MusicListFragment) pages.get(1);
        // The expected order is recent first and old second, which means the list is sorted newest
        // first by modification time.
        assertEquals(Arrays.asList(recent.getPath(), old.getPath()), VideoListFragment.videoPaths);
        assertEquals(new ArrayList<String>(), MusicListFragment.musicPaths);
        assertEquals(2, ((GridLayoutManager) videos.recyclerView.getLayoutManager()).getSpanCount());

        // Selecting tab 1 moves the shared static pager. Going back to tab 0 brings the video page
        // forward, so its grid lays out the row checked below.
        album.tabLayout.getTabAt(1).select();
        assertEquals(1, AlbumTab.viewPager.getCurrentItem());
        album.tabLayout.getTabAt(0).select();

        TestSupport.waitFor(() -> videos.recyclerView.findViewHolderForAdapterPosition(0) != null);
        VideoAdapter.VideoHolder row = (VideoAdapter.VideoHolder) videos.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(recent.getPath(), shadowOf(row.videoView).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        // A fresh MediaPlayer is handed to the row's prepared listener. That listener starts the
        // preview, and the left volume of 0 shows it is muted.
        shadowOf(row.videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(row.videoView.isPlaying());
        ShadowMediaPlayer preview = shadowOf(player);
        assertEquals(0f, preview.getLeftVolume(), 0f);
        row.videoView.pause();
        // The preview is paused by hand, and the completion listener starts it again, so the
        // preview loops.
        shadowOf(row.videoView).getOnCompletionListener().onCompletion(player);
        assertTrue(row.videoView.isPlaying());

        row.itemView.performClick();
        // Tapping the row opens the player for a result and passes the file path in the "videourl"
        // extra.
        Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Video_Player.class.getName(), open.getComponent().getClassName());
        assertEquals(recent.getPath(), open.getStringExtra("videourl"));

        // With recent deleted, delivering the player's result makes the page reload: a new adapter
        // replaces the old one, and the path list shrinks to the one file that remains.
        recent.delete();
        VideoAdapter before = videos.adapter;
        shadowOf(album).receiveResult(open, Activity.RESULT_OK, null);
        assertNotSame(before, videos.adapter);
        assertEquals(Arrays.asList(old.getPath()), VideoListFragment.videoPaths);
        assertEquals(0, music.adapter.getItemCount());
    }

    @Test
    public void rateOpensTheStoreAppOrFallsBackToTheWebPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.rateLayout.performClick();
        // With Robolectric's default settings no target is checked, so the first click records the
        // store-scheme intent as it is.
        assertEquals("market://details?id=com.dorvatro.effect.mv", shadowOf(settings).getNextStartedActivity().getDataString());

        // no store app answers market://, a browser answers the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorvatro.effect.mv"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.rateLayout.performClick();
        assertEquals(web.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheStoreLinkAndMoreOpensTheOtherApps() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.shareLayout.performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // Share wraps a plain-text ACTION_SEND in a chooser, with the store page link as the text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvatro.effect.mv", send.getStringExtra(Intent.EXTRA_TEXT));

        settings.moreLayout.performClick();
        // More opens whatever the string resource more holds, as the data of the started intent.
        assertEquals(settings.getString(R.string.more), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void typeWriterRevealsOneCharacterPerTick() {
        // The writer's fields and handler are driven directly, without a layout, and the text is
        // set to three characters from index 0.
        TypeWriter writer = new TypeWriter(RuntimeEnvironment.getApplication());
        writer.text = "abc";
        writer.charIndex = 0;
        writer.handler.post(writer.typeRunnable);
        // Running what is due without moving the clock still shows empty text. Each further 150 ms
        // of looper time adds one character: "a" at 150, "ab" at 300 and "abc" at 450.
        ShadowLooper.idleMainLooper();
        assertEquals("", writer.getText().toString());
        for (String shown : new String[]{"a", "ab", "abc"}) {
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            assertEquals(shown, writer.getText().toString());
        }
        // Once the whole text shows, no tick is left queued, so the runnable stops rescheduling
        // itself at the end of the text.
        assertFalse(writer.handler.hasCallbacks(writer.typeRunnable));
    }

    /** Records the marker's calls to its listener. */
    static class Calls implements MarkerView.MarkerListener {
        /**
         * Each callback appends one entry, so the list keeps both which callbacks came and the
         * order they came in.
         */
        List<String> calls = new ArrayList<>();

        public void onCenter(MarkerView marker) { calls.add("center"); }
        public void onDragEnd(MarkerView marker) { calls.add("end"); }
        /**
         * dx is cut to an int. The assertion below records 40 for a move to x 40 after a down at
         * 10, so the value reported is the event's x, not the 30 that was moved.
         */
        public void onDragMove(MarkerView marker, float dx) { calls.add("move " + (int) dx); }
        public void onDragStart(MarkerView marker, float x) { calls.add("start " + (int) x); }
        public void onFocus(MarkerView marker) { calls.add("focus"); }
        public void onKeyMoveLeft(MarkerView marker, int velocity) { calls.add("left " + velocity); }
        public void onKeyMoveRight(MarkerView marker, int velocity) { calls.add("right " + velocity); }
        public void onKeyReleased() { calls.add("released"); }
        public void onMarkerDraw() { calls.add("draw"); }
    }

    /**
     * A single-pointer event at the given x, with y fixed at 5 and no meta state. The down time
     * and the event time are the same moment.
     */
    static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
    }

    @Test
    public void markerForwardsDragsKeysFocusAndDraw() {
        MarkerView marker = new MarkerView(RuntimeEnvironment.getApplication(), null);
        Calls listener = new Calls();
        marker.setListener(listener);
        // A down, a move and an up give start, move and end in that order, one call each.
        marker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        marker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
        marker.onTouchEvent(touch(MotionEvent.ACTION_UP, 40));
        assertEquals(Arrays.asList("start 10", "move 40", "end"), listener.calls);

        // held down, the step grows: repeats 1 to 6 give 1, 1, 1, 1, 1, 2
        listener.calls.clear();
        for (int i = 0; i < 6; i++) {
            assertTrue(marker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        }
        // Key up reports "released". The left press that follows is reported with step 1, so
        // letting go resets the growing step.
        marker.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The centre key goes to onCenter. A key that the marker does not handle, such as A,
        // returns false.
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Arrays.asList("right 1", "right 1", "right 1", "right 1", "right 1", "right 2", "released", "left 1", "center"), listener.calls);
        assertFalse(marker.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        listener.calls.clear();
        // Losing focus calls nothing, and gaining it reports "focus". Drawing onto a bare Canvas
        // reports "draw" once.
        marker.onFocusChanged(false, View.FOCUS_DOWN, null);
        marker.onFocusChanged(true, View.FOCUS_DOWN, null);
        marker.draw(new Canvas());
        assertEquals(Arrays.asList("focus", "draw"), listener.calls);
    }
}
