/*
 * Renders a video by laying a chroma-keyed clip over a still image with FFmpeg, shows a percentage
 * while it runs, then opens the result in Video_Player. onCreate creates the folders under the
 * app's external directory, reads the clip name and key colour from SharedState, and starts
 * CreateVideoTask. The task saves MaskImageActivity.capturedBitmap as temp.png, builds the command
 * and calls runFfmpeg. That method's handler reads the clip length in onStart, turns FFmpeg's
 * time= output into a percentage in onProgress, and on success deletes the temp images and posts
 * openPlayerRunnable. On failure it shows a toast and closes the screen.
 */
package com.dorvatro.effect.mv.constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.setimage.MaskImageActivity;

import app.video.effect.core.ads.InterstitialAdManager;
import app.ui.MakeVideoAdListener;
import app.ui.MakeVideoErrorListener;
import app.ui.MakeVideoLogger;
import app.ui.MakeVideoProgressListener;
import app.data.SharedState;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFprobe;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Make_Video extends Activity {
    public File appDir;
    public String appName;
    /**
     * Length of the second input in whole seconds, set in onStart and used as the divisor in
     * onProgress; the conversion truncates, so a 20.9 s clip counts as 20.
     */
    public long durationSeconds;
    public FFmpeg ffmpeg;
    public Handler handler = new Handler();
    public File imgTempDir;
    public LinearLayout adLayout;
    public RelativeLayout adTextLayout;
    public NativeAdLayout nativeAdContainer;
    public NativeAd nativeAd;
    public TextView progressText;

    /**
     * Last computed percentage, shown again when an output line carries no time stamp.
     */
    public int progress = 0;
    public File tempImageFile;
    /**
     * Set only after the PNG stream has opened; it becomes the first -i input of the command.
     */
    public String tempImagePath;
    public static String tempFileName;
    public File videoTempDir;
    public File videoDir;
    public static String storageState;

    // matches ffmpeg progress output such as "time=00:00:05.20"
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Path in video_temp of the second FFmpeg input, which supplies both the keyed video ([1:v])
     * and the audio track (1:a).
     */
    public String audioPath;
    /**
     * Hex colour placed after "0x" in the colorkey filter, e.g. "00FF00" gives colorkey=0x00FF00.
     */
    public String chromaKey;
    /**
     * Target .mp4, filled in by the task, registered with the media scanner on success and handed
     * to the player.
     */
    public String outputPath="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_video);
        this.adTextLayout = (RelativeLayout) findViewById(R.id.adtext2);

        nativeAd = new NativeAd(Make_Video.this, "YOUR_NATIVE_AD_PLACEMENT_ID");
        nativeAd.setAdListener(new MakeVideoAdListener(this));
        nativeAd.loadAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressText = (TextView) findViewById(R.id.txtPer);
        appName = getResources().getString(R.string.app_name);
        appDir = new File(Environment.getExternalStorageDirectory(), appName);
        // mkdir creates one level only, so the app folder has to exist before img_temp, video_temp
        // and video are made inside it.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        FFmpeg.getInstance(this).execute(new String[]{"-version"}, new MakeVideoErrorListener(this));
        if (FFmpeg.getInstance(this).isSupported()) {
            FFmpeg.getInstance(this).execute(new String[]{"-version"}, new MakeVideoLogger(this));
        }
        if (FFprobe.getInstance(this).isSupported()) {
            FFprobe.getInstance(this).execute(new String[]{"-version"}, new MakeVideoProgressListener(this));
        }
        imgTempDir = new File(appDir, "img_temp");
        if (!imgTempDir.exists()) {
            imgTempDir.mkdir();
        }
        videoTempDir = new File(appDir, "video_temp");
        if (!videoTempDir.exists()) {
            videoTempDir.mkdir();
        }
        videoDir = new File(appDir, "video");
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        File dir;
        tempFileName = "/temp.jpg";
        storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            dir = new File(Environment.getExternalStorageDirectory(), tempFileName);
        } else {
            dir = new File(getFilesDir(), tempFileName);
        }
        System.gc();
        // Both SharedState values are read once here, before the task starts, and are not read
        // again.
        String audioFile = SharedState.fileName;
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/video_temp/" + audioFile;
        chromaKey = SharedState.chromaColor;
        // Uses the thread-pool executor, so the task does not wait behind other AsyncTasks on the
        // default serial executor.
        new CreateVideoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Removes the .jpg and .png files in img_temp, including the temp.png the task wrote; other
     * files stay. If the folder is missing or cannot be listed, nothing happens.
     */
    public final void deleteTempImages() {
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        File imageTempDir = new File(rootDir + "/" + getResources().getString(R.string.app_name) + "/img_temp");
        if (imageTempDir.exists()) {
            File[] files = imageTempDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Fills the native ad slot: it unregisters the ad from earlier views, inflates
     * ad_unifiednewtwo into native_ad_container, puts the AdOptionsView first in
     * ad_choices_container, and binds the text fields. The call-to-action is set INVISIBLE, so it
     * keeps its space, when the ad has none.
     */
    public final void populateNativeAd(NativeAd ad) {
        ad.unregisterView();
        this.nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        this.adLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_unifiednewtwo, this.nativeAdContainer, false);
        this.nativeAdContainer.addView(this.adLayout);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, this.nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = (com.facebook.ads.AdIconView) this.adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) this.adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) this.adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) this.adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) this.adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) this.adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) this.adLayout.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the title and the call-to-action button are clickable; the media and icon views go
        // to registerViewForInteraction separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        ad.registerViewForInteraction(this.adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Saves the masked image and builds the FFmpeg arguments off the main thread, then hands them
     * to runFfmpeg.
     */
    public class CreateVideoTask extends AsyncTask<Void, Void, Void> {
        @Override
        @SuppressLint("SdCardPath")
        public Void doInBackground(Void... voids) {
            Bitmap capturedBitmap = MaskImageActivity.capturedBitmap;

            tempImageFile = null;
            tempImageFile = new File(imgTempDir, "temp.png");
            // try-with-resources closes the stream a second time after the explicit close. Any
            // failure is only logged, and the command below is still built.
            try (FileOutputStream out = new FileOutputStream(tempImageFile)) {
                tempImagePath = tempImageFile.getAbsolutePath();
                // PNG is lossless, so the quality argument of 100 has no effect.
                capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // Registers the saved image with the media scanner so other apps can find it.
                MediaScannerConnection.scanFile(Make_Video.this, new String[]{tempImageFile.getAbsolutePath()}, new String[]{"image/*"}, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The time stamp changes every second, giving names of the form
            // video_dd_MM_yyyy_HH_mm_ss.mp4.
            String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/video/video_" + timeStamp + ".mp4";
            // overlays the chroma-keyed clip on the saved image; arguments are separated by '&'
            StringBuilder command = new StringBuilder();
            command.append("-i&");
            command.append(tempImagePath);
            command.append("&-i&");
            command.append(audioPath);
            // Both inputs are scaled to 720x1280 at 9:16. colorkey removes the key colour from the
            // clip (similarity 0.3, blend 0.2), and the result is overlaid on the image. The
            // output maps the overlay video and the clip's audio, encoded with libx264 at the
            // ultrafast preset.
            command.append("&-filter_complex&[1:v]scale=720x1280,setdar=9:16,colorkey=0x");
            command.append(chromaKey);
            command.append(":0.3:0.2[ckout];[0:v]scale=720x1280,setdar=9:16[bg];[bg][ckout]overlay[o]&-map&[o]&-map&1:a&-c:v&libx264&-preset&ultrafast&");
            command.append(outputPath);
            // '&' separates the arguments, so "-i&/x/temp.png&-i&..." splits into "-i",
            // "/x/temp.png", "-i", and so on, one array entry per FFmpeg argument.
            String[] commandArr = command.toString().split("&");
            if (commandArr.length != 0) {
                runFfmpeg(commandArr);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }
    }


    /**
     * Starts FFmpeg with the argument array and reacts through the response handler. It is called
     * from the task's background thread, so if execute throws, the toast and finish are sent to
     * the UI thread.
     */
    public final void runFfmpeg(String[] command) {
        try {
            this.ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onProgress(String message) {
                    // Lines without "time=" repeat the last percentage. Otherwise the stamp is
                    // converted to seconds and divided by the clip length: with durationSeconds
                    // 20, "time=00:00:05.20" gives 5.2 s and (int)(520 / 20) = 26, shown as "26%".
                    int time = 0;
                    Matcher matcher = Pattern.compile(timePattern).matcher(message);
                    if (TextUtils.isEmpty(message) || !message.contains("time=")) {
                        Log.e("time", "not contain time " + message);
                        time = progress;
                    } else {
                        int totalDuration = (int) durationSeconds;
                        int currentTime = 0;
                        // When one message holds several stamps, the last one decides the
                        // percentage.
                        while (matcher.find()) {
                            String timeString = matcher.group();
                            String[] timeTokens = timeString.substring(timeString.lastIndexOf('=') + 1).split(":");
                            float seconds = (Float.valueOf(timeTokens[0]) * 3600.0f) + (Float.valueOf(timeTokens[1]) * 60.0f) + Float.valueOf(timeTokens[2]);
                            Log.e("time", "totalSecond:" + seconds);
                            currentTime = (int) ((100.0f * seconds) / totalDuration);
                        }
                        progress = currentTime;
                        time = currentTime;
                    }
                    long tempProgress = time;
                    Log.e(" FFMPEG onProgress :", "" + tempProgress);
                    // Values above 100 are not displayed. This covers output running past the clip
                    // length, and also a durationSeconds of 0, where the float division gives
                    // infinity and the cast yields Integer.MAX_VALUE.
                    if (tempProgress <= 100) {
                        progressText.setText(tempProgress + "%");
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.e(" FFMPEG Failed :", message);
                    Toast.makeText(Make_Video.this.getApplication(), "failer", Toast.LENGTH_SHORT).show();
                    // Nothing was made: leave the screen, whose Back is ignored while rendering.
                    Make_Video.this.finish();
                }

                @Override
                public void onStart() {
                    // Runs before the progress lines arrive, so durationSeconds is set by the time
                    // onProgress divides by it. The player is released as soon as the length has
                    // been read.
                    MediaPlayer player = MediaPlayer.create(Make_Video.this, Uri.parse(audioPath));
                    durationSeconds = TimeUnit.MILLISECONDS.toSeconds(player.getDuration());
                    player.release();
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String message) {
                    // Deletes the temp images and registers the new file with the media scanner so
                    // galleries list it. The player opens 50 ms later through the handler.
                    Make_Video.this.deleteTempImages();
                    File videoFile = new File(outputPath);
                    MediaScannerConnection.scanFile(Make_Video.this.getApplicationContext(), new String[]{videoFile.getAbsolutePath()}, new String[]{"mp4"}, null);
                    handler.postDelayed(openPlayerRunnable, 50);
                }
            });
        } catch (Exception e) {
            // called from CreateVideoTask's background thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Make_Video.this.getApplication(), "failer", Toast.LENGTH_SHORT).show();
                    Make_Video.this.finish();
                }
            });
        }
    }


    /**
     * Runs on the main thread through handler. Without a ready interstitial it goes straight to
     * Video_Player; otherwise it shows the ad and opens the player only from onAdClosed. Both
     * paths pass outputPath in the "videourl" extra with NEW_TASK and CLEAR_TOP.
     */
    public Runnable openPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(Make_Video.this, "Video Created...", Toast.LENGTH_LONG).show();
            if (!InterstitialAdManager.getInstance().isAdReady(Make_Video.this)) {
                handler.removeCallbacks(openPlayerRunnable);
                Intent i = new Intent(Make_Video.this, Video_Player.class);
                i.putExtra("videourl", outputPath);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Make_Video.this.startActivity(i);
                System.exit(0);
                Make_Video.this.finish();
                return;
            }
            InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.Callback() {
                @Override
                public void onAdClosed() {
                    handler.removeCallbacks(openPlayerRunnable);
                    Intent i = new Intent(Make_Video.this, Video_Player.class);
                    i.putExtra("videourl", outputPath);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Make_Video.this.startActivity(i);
                    System.exit(0);
                    Make_Video.this.finish();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
}
