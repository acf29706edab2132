/*
 * Plays one video file passed in the launching intent under "videourl" in a full-screen portrait
 * screen. The screen has a seek bar, time labels, a play/pause button that hides itself after idle
 * ticks, and buttons to share, delete or replace the soundtrack. A 200 ms progressRunnable polls
 * the VideoView to move the bar and the elapsed label, and the bar's progress is the shared
 * position that onPrepared, onResume and the play button seek to before starting. Picking music
 * goes through SongEditActivity for request 101; MergeMusicTask then builds ffmpeg arguments off
 * the UI thread, and runFfmpeg writes a new file whose path becomes videoPath and is reloaded into
 * the view.
 */
package com.dorvatro.effect.mv.constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.dorvatro.effect.mv.R;
import com.dorvatro.effect.mv.song.SongEditActivity;

import app.ui.VideoPlayerLogger;
import app.ui.VideoPlayerProgressListener;
import app.ui.VideoPlayerErrorListener;
import effect.video.app.common.music.MusicSelection;
import effect.video.app.common.music.MusicItem;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFprobe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Video_Player extends Activity {

    public TextView yesButton, noButton;

    public ImageView musicButton;
    public FFmpeg ffmpeg;
    public VideoView videoView;
    public int hideDelay = 10;
    /**
     * Counts the one-second ticks since the last tap on mainLayout; tickControls raises it and a
     * tap sets it back to 0.
     */
    public int hideCounter = 0;
    public ImageView playButton, deleteButton, shareButton, backButton;
    public SeekBar seekBar;
    public TextView startTime, endTime;
    /**
     * Created during field initialisation on the UI thread, so runnables posted here, including
     * progressRunnable, run where view calls are allowed.
     */
    public Handler handler = new Handler();
    public RelativeLayout mainLayout;
    public Dialog unsavedDialog;
    /**
     * Path of the file being shown; a successful merge replaces it with outputPath, so share and
     * delete then act on the merged file.
     */
    public String videoPath;
    public String musicPath;
    public ProgressDialog progressDialog;
    /**
     * Written by MergeMusicTask before ffmpeg starts and read in onSuccess, so it must be assigned
     * before runFfmpeg is called.
     */
    public String outputPath;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView = (VideoView) findViewById(R.id.video_view);
        shareButton = (ImageView) findViewById(R.id.btn_share);
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        backButton = (ImageView) findViewById(R.id.back);
        playButton = (ImageView) findViewById(R.id.btn_play);
        musicButton = (ImageView) findViewById(R.id.btn_music);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setClickable(false);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        mainLayout = (RelativeLayout) findViewById(R.id.rel_main);
        videoPath = getIntent().getStringExtra("videourl");
        // Only sets the source; playback begins once the player reports it is prepared.
        videoView.setVideoPath(videoPath);

        final Handler hideHandler = new Handler();
        // This re-posts itself every second until the screen is finished.
        hideHandler.postDelayed(new Runnable() {
            public void run() {
                tickControls();
                if (!isFinishing()) {
                    hideHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        fullParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        fullParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        fullParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The listener may refer to unsavedDialog before it is assigned below, because a click can
        // only arrive after onCreate has returned.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                unsavedDialog.show();
            }
        });

        unsavedDialog = new Dialog(this, R.style.ios_dialog_style);
        unsavedDialog.setContentView(R.layout.unsaved_work);
        unsavedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((923 * getResources().getDisplayMetrics().widthPixels) / 1080, (409 * (getResources().getDisplayMetrics().heightPixels)) / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);


        // These views belong to the dialog's own layout, so they are looked up on the dialog
        // rather than on the activity.
        yesButton = (TextView) unsavedDialog.findViewById(R.id.btn_yes);
        noButton = (TextView) unsavedDialog.findViewById(R.id.btn_no);

        RelativeLayout.LayoutParams layoutParamss = new RelativeLayout.LayoutParams(
                (273 * getResources().getDisplayMetrics().widthPixels) / 1080, (99 * getResources().getDisplayMetrics().heightPixels) / 1920);

        TextView txtMSg = unsavedDialog.findViewById(R.id.txt_msg);

        // Confirming removes the file at videoPath, if it exists, and then leaves the screen
        // through the normal back path.
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
                onBackPressed();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                unsavedDialog.dismiss();
            }
        });

        // Any tap on the main layout sets the idle count back to zero, so the next tick shows the
        // play button again.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCounter = 0;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Kept in the static field so progressRunnable can compare positions against it
                // and fill the bar to the end.
                videoDuration = videoView.getDuration();
                seekBar.setMax(videoDuration);
                startTime.setText("00:00");
                try {
                    endTime.setText("" + formatTime(videoDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                playButton.setImageResource(R.drawable.pause);
                // On the first prepare the bar is at 0, but after a merge reloads the view this
                // resumes the new file at the position the bar had reached.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressRunnable, 200);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion restarts playback from the start instead of stopping.
                videoView.seekTo(0);
                videoView.start();
                handler.postDelayed(progressRunnable, 200);
            }
        });
        playButton.setOnClickListener(playClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Only user drags seek; the setProgress calls made by progressRunnable also fire
                // this listener, and skipping them keeps the player from seeking to its own polled
                // position.
                if (fromUser) {
                    videoView.seekTo(i);
                    try {
                        startTime.setText("" + formatTime(i));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first so the video does not keep playing behind the chooser.
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.play);
                    videoView.pause();
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                File videoFileToShare = new File(videoPath);
                // The authority is the package name plus ".provider", so it must match the
                // provider declared for this app; the grant flag lets the receiving app read the
                // content URI.
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFileToShare);
                share.putExtra(Intent.EXTRA_TEXT, "Get " + getString(R.string.app_name) + " application from here http://play.google.com/store/apps/details?id=" + getPackageName());
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                startActivity(Intent.createChooser(share, "share image"));
            }
        });

        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        // Runs "-version" through the ffmpeg binary unconditionally; the next two calls run it
        // through ffmpeg and ffprobe only when isSupported reports true, passing each response to
        // a listener built on this activity.
        FFmpeg.getInstance(Video_Player.this).execute(new String[]{"-version"}, new VideoPlayerErrorListener(Video_Player.this));

        if (FFmpeg.getInstance(Video_Player.this).isSupported()) {
            FFmpeg.getInstance(Video_Player.this).execute(new String[]{"-version"}, new VideoPlayerLogger(Video_Player.this));
        }

        if (FFprobe.getInstance(Video_Player.this).isSupported()) {
            FFprobe.getInstance(Video_Player.this).execute(new String[]{"-version"}, new VideoPlayerProgressListener(Video_Player.this));
        }

        musicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Video_Player.this, SongEditActivity.class);
                // Request code 101 is the one onActivityResult checks before starting a merge.
                startActivityForResult(intent, 101);
            }
        });

    }

    /**
     * Static, so every instance of this screen shares it and it keeps the duration from the last
     * prepared video until another one is prepared.
     */
    public static int videoDuration;
    /**
     * Polls every 200 ms while the video plays, moving the bar and elapsed label. When a tick
     * finds the view not playing, it fills the bar and label to the full duration and stops
     * polling; pause removes pending callbacks, so that branch only runs for a tick that was
     * already queued.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentTime = videoView.getCurrentPosition();
                seekBar.setProgress(currentTime);
                try {
                    startTime.setText("" + formatTime(currentTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality only: a position that stops short of videoDuration keeps the
                // polling going until the view stops playing.
                if (currentTime == videoDuration) {
                    seekBar.setProgress(0);
                    startTime.setText("00:00");
                    handler.removeCallbacks(progressRunnable);
                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                seekBar.setProgress(videoDuration);
                try {
                    startTime.setText("" + formatTime(videoDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressRunnable);
            }
        }
    };


    /**
     * Splits the milliseconds into whole minutes and the seconds left over, each padded to two
     * digits. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; 6000000 ms
     * gives 100 minutes, printed as "100:00" because %02d is only a minimum width.
     */
    public static String formatTime(long millis) {
        return String.format("%02d" + ":" + "%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Flipped on every press of the play button and only logged; the branches below go by
     * videoView.isPlaying() instead.
     */
    public boolean playing = false;
    /**
     * Toggles on the player's real state: pausing also cancels the progress polling, and playing
     * seeks to the bar first so a drag made while paused takes effect.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            Log.e("", "play status " + playing);
            if (videoView.isPlaying()) {

                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setVisibility(View.VISIBLE);
                // Clearing the image before setting the new one makes the button redraw even if
                // the same resource id was set before.
                playButton.setImageResource(0);

                playButton.setImageResource(R.drawable.play);

            } else {
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                // Restarts polling, which stops whenever the video is paused or reaches its end.
                handler.postDelayed(progressRunnable, 200);

                playButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(0);
                playButton.setImageResource(R.drawable.pause);
            }

            playing = !playing;
        }
    };


    // Hides the play button once a few ticks have passed without a tap on the main layout
    public void tickControls() {
        // Called once per second by the runnable set up in onCreate, so the button stays visible
        // for two ticks after a tap and hides on the third (counter 3 > 2). Pressing play makes it
        // visible but leaves the count alone, so the next tick hides it again once the count is
        // past 2.
        hideCounter++;

        playButton.setVisibility(hideCounter > 2 ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Runs the given arguments through the ffmpeg field. A failure to start, like a failed run,
     * closes the progress dialog and says so.
     */
    public final void runFfmpeg(String[] commands) {

        try {
            // The callbacks below arrive asynchronously after execute returns; only a failure to
            // start lands in the catch block.
            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
                public void onFinish() {
                    Log.d(ContentValues.TAG, "Finished command : ffmpeg " + commands);
                }

                public void onFailure(String message) {
                    Log.e(" FFMPEG Failed :", message);

                    // progressDialog must already exist here; MergeMusicTask's onPreExecute
                    // creates and shows it before any command runs.
                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), "failer", Toast.LENGTH_SHORT).show();
                }


                public void onProgress(String message) {
                    Log.e(" FFMPEG onProgress :", message);
                }


                public void onSuccess(String message) {

                    // Asks the media scanner to index the new file so other apps that read the
                    // media store can find it.
                    File file = new File(outputPath);
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"mp4"}, null);

                    progressDialog.dismiss();
                    Toast.makeText(Video_Player.this, "Change Music Sucessfully", Toast.LENGTH_SHORT).show();

                    // Pointing the view at the output triggers a fresh prepare, and onPrepared
                    // then starts playback from the bar's position; the previous file is kept on
                    // disk.
                    videoPath = outputPath;
                    videoView.setVideoPath(videoPath);
                }


                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");

                }


            });
        } catch (Exception e) {
            // called from MergeMusicTask's background thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), "failer", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Shows a blocking progress dialog on the UI thread, then, in the background, picks a
     * timestamped output path and hands the ffmpeg arguments to runFfmpeg.
     */
    public class MergeMusicTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("SdCardPath")
        @Override
        public Void doInBackground(Void... params) {

            // Day, month, year, hour, minute and second joined by underscores, so output names
            // differ by at least a second.
            String timestamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String foldername = getResources().getString(R.string.app_name);
            // The output folder is "videomusic" inside a folder named after the app's name string
            // at the root of external storage.
            File folder = new File(root + "/" + foldername, "videomusic");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // Rebuilds the same folder path and appends the file name, then stores it in the
            // shared field that onSuccess reads.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/videomusic" + "/video_" + timestamp + ".mp4";

            // The pieces are joined with '&' and split back into an argument array. The first
            // video stream of the current video is copied without re-encoding, the first audio
            // stream of the chosen music is encoded as AAC at 192k, and -shortest ends the output
            // with the shorter input.
            String[] complexCommand = ("-i&" + videoPath + "&-i&" + musicPath + "&-c:v&copy&-map&0:v:0&-map&1:a:0&-c:a&aac&-b:a&192k&-shortest&" + outputPath).split("&");
            if (complexCommand.length != 0) {
                runFfmpeg(complexCommand);
            } else
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_LONG).show();

            return null;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog exists before any ffmpeg
            // callback tries to dismiss it; it cannot be cancelled, which keeps the user on this
            // screen until the merge reports back.
            progressDialog = new ProgressDialog(Video_Player.this);
            progressDialog.setMessage("Processing Video....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, and so is a missing selection.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                // The chosen track is read from a static field on MusicSelection rather than from
                // the result intent.
                MusicItem myMusic = MusicSelection.selected;
                if (myMusic != null) {
                    Log.e("musicpath", myMusic.path);
                    musicPath = myMusic.path;
                    // Runs on the thread-pool executor, so the merge is not queued behind other
                    // AsyncTasks in the app; any exception while starting it is swallowed.
                    new MergeMusicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception ex) {
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes from the bar's position, so returning from the music picker or the share chooser
        // continues where playback stopped; on first launch the bar is at 0.
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        handler.postDelayed(progressRunnable, 200);
    }
}
