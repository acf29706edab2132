/*
 * Runs the masking, rendering, playing and music-changing screens under Robolectric with native
 * graphics. Rendering and merging are done by the ffmpeg and ffprobe binaries on the machine.
 * Inputs reach the activities through shared static fields (SharedState,
 * MaskImageActivity.capturedBitmap, MusicSelection.selected) and through sample clips copied into
 * the app's folders on external storage. The tests then inspect the files that were produced, with
 * ffprobe for the stream list, volumedetect for loudness and a cropped raw frame for colour. Two
 * tests swap in an FFmpeg subclass to reach the start-failure and progress paths without running a
 * real command.
 */
package com.dorvatro.effect.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.constants.Make_Video;
import com.dorvatro.effect.mv.constants.Video_Player;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;
import com.dorvatro.effect.mv.song.SongEditActivity;

import app.data.SharedState;
import effect.video.app.common.music.MusicSelection;
import extras.effect.app.core.touch.ImageTouchListener;
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Mask a photo, make the video, play it and change its music, with the
 * machine's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    static File appDir(String folder) {
        // Resolves a folder of the app under external storage and creates it if it is missing, so
        // later writes into it succeed.
        File dir = new File(Environment.getExternalStorageDirectory(), "DorvatroEffects/" + folder);
        dir.mkdirs();
        return dir;
    }

    static File copySample(String sample, File dir) throws Exception {
        // The copy keeps the sample's file name. Files.copy throws if that file is already there.
        File copy = new File(dir, new File(sample).getName());
        Files.copy(new File("stubs/contentserver/sample/" + sample).toPath(), copy.toPath());
        return copy;
    }

    static String run(String... command) throws Exception {
        return new String(output(command), "UTF-8");
    }

    /** What the command prints, its errors included; it must exit with 0. */
    static byte[] output(String... command) throws Exception {
        // Errors are merged into the output, so one stream carries both, and the output is read to
        // its end before waiting for the exit.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = process.getInputStream().read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The output is used as the failure message, so a command that exits with a non-zero code
        // shows what it printed.
        assertEquals(out.toString("UTF-8"), 0, process.waitFor());
        return out.toByteArray();
    }

    static String streams(File video) throws Exception {
        // ffprobe prints one codec type per stream with no prefix, so a file with one video and
        // one audio stream gives "video\naudio".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()).trim();
    }

    /** Mean volume in dB of a file's sound, as ffmpeg's volumedetect measures it. */
    static double meanVolume(File media) throws Exception {
        String output = run("ffmpeg", "-hide_banner", "-i", media.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // volumedetect reports a line such as "mean_volume: -20.5 dB". The 12 skips the label
        // "mean_volume:", and the number is what lies between it and "dB".
        String tail = output.substring(output.indexOf("mean_volume:") + 12);
        return Double.parseDouble(tail.substring(0, tail.indexOf("dB")).trim());
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        // Fills the nine entries of the 3x3 matrix, in the order that constants such as MTRANS_X
        // and MSCALE_X index.
        matrix.getValues(values);
        return values;
    }

    static MotionEvent touch(int action, float... xy) {
        // Each pointer takes an x, y pair from the arguments, and its id equals its index. An odd
        // value left at the end is ignored. The trailing arguments of obtain are meta state 0,
        // buttons 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void maskScreenPlacesThePickedPhotoAndConfirmsIntoMakeVideo() throws Exception {
        // The mask is set before the activity is built, because the test expects setup to have
        // already placed it in maskImage.
        SharedState.maskBitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        MaskImageActivity activity = Robolectric.buildActivity(MaskImageActivity.class).setup().get();
        assertEquals(SharedState.maskBitmap, ((BitmapDrawable) activity.maskImage.getDrawable()).getBitmap());
        // Setup itself opens the image picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(appDir("photos"), "photo.png");
        // A 40x40 red PNG is written, and its file URI comes back as the picked photo.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo shows up after setup, so the test waits for the drawable and then expects the
        // progress view to be gone.
        TestSupport.waitFor(() -> activity.galleryImage.getDrawable() != null);
        assertEquals(View.GONE, activity.loadProgress.getVisibility());

        // drag moves the photo, a pinch scales it
        View image = activity.galleryImage;
        View.OnTouchListener listener = shadowOf(image).getOnTouchListener();
        assertTrue(listener instanceof ImageTouchListener);
        float[] before = values(activity.galleryImage.getImageMatrix());
        listener.onTouch(image, touch(MotionEvent.ACTION_DOWN, 10, 10));
        listener.onTouch(image, touch(MotionEvent.ACTION_MOVE, 30, 50));
        float[] dragged = values(activity.galleryImage.getImageMatrix());
        // A drag from (10,10) to (30,50) moves the translation by 20 in x and 40 in y.
        assertEquals(before[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.01f);
        // The second pointer goes down at index 1, 100 px from the first. Moving it to 230 makes
        // the gap 200, so the ratio of 2 doubles the scale.
        listener.onTouch(image, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 130, 50));
        listener.onTouch(image, touch(MotionEvent.ACTION_MOVE, 30, 50, 230, 50));
        assertEquals(2 * dragged[Matrix.MSCALE_X], values(activity.galleryImage.getImageMatrix())[Matrix.MSCALE_X], 0.001f);

        // Done asks for confirmation first. Yes captures galleryLayout into a bitmap of the same
        // width and starts Make_Video.
        activity.findViewById(R.id.done).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        assertNotNull(MaskImageActivity.capturedBitmap);
        assertEquals(activity.galleryLayout.getWidth(), MaskImageActivity.capturedBitmap.getWidth());
        assertEquals(Make_Video.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back finishes the screen and starts the category screen again.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Main3Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The colour of one 10x10 patch of a video's frame at 0.5 s, averaged, as r, g, b. */
    static byte[] patch(File video, int x, int y) throws Exception {
        // Seeks to 0.5 s and crops 10x10 at (x, y). Scaling to 1x1 averages the patch, and one raw
        // rgb24 frame gives exactly three bytes.
        return output("ffmpeg", "-v", "error", "-ss", "0.5", "-i", video.getPath(), "-vf",
                "crop=10:10:" + x + ":" + y + ",scale=1:1", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    @Test
    public void makeVideoKeysTheClipOverTheCaptureAndQueuesThePlayer() throws Exception {
        // The clip goes into video_temp. Its name and chroma colour, and the capture bitmap, are
        // what Make_Video reads from shared state.
        File clip = copySample("Nature/Leaf_0000ff.mp4", appDir("video_temp"));
        SharedState.fileName = clip.getName();
        SharedState.chromaColor = "0000ff";
        MaskImageActivity.capturedBitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        MaskImageActivity.capturedBitmap.eraseColor(Color.YELLOW);
        // Gives the shadow media player a 2000 ms duration for the clip's path, so that reading
        // the clip's length works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        Make_Video make = Robolectric.buildActivity(Make_Video.class).setup().get();
        // Waiting without moving the clock leaves the delayed open-player runnable queued rather
        // than run, and its presence marks the end of rendering.
        TestSupport.waitIdle(() -> make.handler.hasCallbacks(make.openPlayerRunnable));
        File video = new File(make.outputPath);
        assertEquals(appDir("video"), video.getParentFile());
        // The name is video_, then groups of 2, 2, 4, 2, 2 and 2 digits joined by underscores,
        // then .mp4.
        assertTrue(video.getName().matches("video_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertEquals("video\naudio", streams(video));
        // A mean above -40 dB means the result has audible sound.
        assertTrue(meanVolume(video) > -40);
        // the clip's blue background is keyed out: the yellow capture shows through it
        byte[] rgb = patch(video, 20, 20);
        // High red and green with low blue is the yellow of the capture.
        assertTrue((rgb[0] & 0xff) > 200 && (rgb[1] & 0xff) > 200 && (rgb[2] & 0xff) < 80);
        // The temporary image folder is empty once the render is done.
        assertEquals(0, appDir("img_temp").listFiles().length);
        assertTrue(make.progressText.getText().toString().matches("\\d+%"));
    }

    /** An ffmpeg whose start throws, as the wrapper does while another command runs. */
    static FFmpeg busy() {
        // The subclass throws from execute, so the caller's start-failure path runs without any
        // process being started.
        return new FFmpeg("ffmpeg") {
            @Override
            public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
                throw new IllegalStateException("a command is running");
            }
        };
    }

    @Test
    public void aRenderThatFailsOrCantStartSaysSoAndLeavesTheScreen() throws Exception {
        File broken = new File(appDir("video_temp"), "Broken_0000ff.mp4");
        // A text file named like a clip makes ffmpeg fail. The screen then finishes, shows
        // "failer" and leaves no output file.
        Files.write(broken.toPath(), "not a video".getBytes("UTF-8"));
        SharedState.fileName = broken.getName();
        SharedState.chromaColor = "0000ff";
        MaskImageActivity.capturedBitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(broken.getPath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Make_Video make = Robolectric.buildActivity(Make_Video.class).setup().get();
        TestSupport.waitIdle(make::isFinishing);
        assertEquals("failer", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(make.outputPath).exists());

        ShadowToast.reset();
        // Built without setup, so nothing renders on its own; runFfmpeg alone reaches the start
        // failure.
        Make_Video notStarted = Robolectric.buildActivity(Make_Video.class).get();
        notStarted.ffmpeg = busy();
        notStarted.runFfmpeg(new String[]{"-version"});
        assertTrue(notStarted.isFinishing());
        assertEquals("failer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsTheTimeAsPercentOfTheClipAndStaysWithoutOne() {
        Make_Video make = Robolectric.buildActivity(Make_Video.class).get();
        make.progressText = new TextView(make);
        final ExecuteBinaryResponseHandler[] handler = new ExecuteBinaryResponseHandler[1];
        // Instead of running anything, execute keeps the handler, so the test can feed it progress
        // lines.
        make.ffmpeg = new FFmpeg("ffmpeg") {
            @Override
            public void execute(String[] cmd, ExecuteBinaryResponseHandler given) {
                handler[0] = given;
            }
        };
        make.runFfmpeg(new String[]{"-version"});
        make.durationSeconds = 2;
        // time=00:00:01.00 against a 2 s clip is 1 / 2, which shows as 50%.
        handler[0].onProgress("frame=   15 fps=0.0 q=-1.0 size=       0kB time=00:00:01.00 bitrate=N/A speed=2x");
        assertEquals("50%", make.progressText.getText().toString());
        // A line without a time leaves the text unchanged.
        handler[0].onProgress("Stream mapping:");
        assertEquals("50%", make.progressText.getText().toString());
        // 5 s would be 250% of the 2 s clip, and the text stays at 50%, so a time past the clip is
        // not shown.
        handler[0].onProgress("frame=   75 fps=0.0 q=-1.0 size=       0kB time=00:00:05.00 bitrate=N/A speed=2x");
        assertEquals("50%", make.progressText.getText().toString());
    }

    static Video_Player openPlayer(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video_Player.class).putExtra("videourl", video.getPath());
        Video_Player player = Robolectric.buildActivity(Video_Player.class, intent).setup().get();
        // The duration is set before onPrepared runs, so the end time label and the seek bar read
        // 125000 ms. The prepared listener is given a null player.
        shadowOf(player.videoView).setDuration(125000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        return player;
    }

    static int drawableOf(ImageView view) {
        // The resource id that the view's drawable was made from, which shows whether the play or
        // pause icon is set.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerPlaysSeeksHidesItsButtonSharesAndDeletes() throws Exception {
        File video = copySample("Neon/Glow_00ff00.mp4", appDir("video"));
        Video_Player player = openPlayer(video);
        assertEquals(video.getPath(), shadowOf(player.videoView).getVideoPath());
        // 125000 ms is 125 s, which is 2 min 5 s, shown as "02:05".
        assertEquals("02:05", player.endTime.getText().toString());
        assertTrue(player.videoView.isPlaying());
        assertEquals(R.drawable.pause, drawableOf(player.playButton));

        player.playButton.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals(R.drawable.play, drawableOf(player.playButton));
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());
        assertEquals(R.drawable.pause, drawableOf(player.playButton));

        // A user change on the seek bar seeks the video. 65000 ms shows as "01:05".
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 65000, true);
        assertEquals(65000, player.videoView.getCurrentPosition());
        assertEquals("01:05", player.startTime.getText().toString());

        // played to the end, it starts again from the start
        player.seekBar.setProgress(124800);
        // The completion listener seeks back to 0 and plays again.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(0, player.videoView.getCurrentPosition());
        assertTrue(player.videoView.isPlaying());

        // A tap shows the play button. It is still visible after 2 s and hidden by 3 s, and
        // another tap shows it again.
        player.mainLayout.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, player.playButton.getVisibility());
        player.mainLayout.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.playButton.getVisibility());

        player.shareButton.performClick();
        // Share sends the video through a chooser as a content URI from the app's provider, with
        // read permission granted to the receiver.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dorvatro.effect.mv.provider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Delete asks first. No keeps the file, while yes deletes it and finishes the player.
        player.deleteButton.performClick();
        assertTrue(player.unsavedDialog.isShowing());
        player.noButton.performClick();
        assertTrue(video.exists());
        player.deleteButton.performClick();
        player.yesButton.performClick();
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
        // the hide countdown stops with the screen
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // hideCounter is read 1 s after the finish and must stay the same through 3 more seconds.
        int ticks = player.hideCounter;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ticks, player.hideCounter);
    }

    @Test
    public void formatTimeShowsMinutesAndSecondsWithoutHours() {
        // 999 ms is cut down to 0 s. 3725000 ms is 3725 s, which is 62 min 5 s, shown as "62:05"
        // with the minutes not carried into hours.
        assertEquals("00:00", Video_Player.formatTime(999));
        assertEquals("02:05", Video_Player.formatTime(125000));
        assertEquals("62:05", Video_Player.formatTime(3725000));
    }

    @Test
    public void chosenMusicReplacesTheSoundOfThePlayedVideo() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File silence = new File(music, "silence.mp3");
        // Makes a 3 s silent mono mp3 at 44100 Hz. The text file beside it must be left out of the
        // song list, which is why the count is 1.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "3", silence.getPath());
        new File(music, "notes.txt").createNewFile();
        File video = copySample("Neon/Spark_00ff00.mp4", appDir("video"));
        Video_Player player = openPlayer(video);

        player.musicButton.performClick();
        Intent choose = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(SongEditActivity.class.getName(), choose.getComponent().getClassName());
        // The song screen is built from the intent the player started, and picking row 0 sets
        // RESULT_OK and the shared selection.
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, choose).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.song_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        assertEquals(silence.getPath(), MusicSelection.selected.path);

        shadowOf(player).receiveResult(choose, Activity.RESULT_OK, null);
        // Delivering the result starts the merge. The wait ends once the player switches videoPath
        // to the merged file in videomusic.
        TestSupport.waitIdle(() -> !player.videoPath.equals(video.getPath()));
        File merged = new File(player.videoPath);
        assertEquals(appDir("videomusic"), merged.getParentFile());
        assertEquals(merged.getPath(), shadowOf(player.videoView).getVideoPath());
        assertEquals("video\naudio", streams(merged));
        // The source has sound above -40 dB, while the merged file is below -80 dB, so the silent
        // track replaced the original sound instead of being mixed into it.
        assertTrue(meanVolume(video) > -40);
        assertTrue(meanVolume(merged) < -80);

        // a merge that fails closes the progress dialog and says so
        MusicSelection.selected.path = new File(music, "missing.mp3").getPath();
        // Pointing the selection at a file that does not exist makes the merge fail. The player
        // shows "failer", closes the dialog and keeps playing the earlier merged file.
        shadowOf(player).receiveResult(choose, Activity.RESULT_OK, null);
        TestSupport.waitIdle(() -> "failer".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.progressDialog.isShowing());
        assertEquals(merged.getPath(), player.videoPath);
    }
}
