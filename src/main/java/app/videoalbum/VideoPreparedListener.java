/*
 * Starts a grid row's preview as soon as its VideoView has loaded the file, then silences the
 * player.
 */
package app.videoalbum;

import android.media.MediaPlayer;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    /**
     * Holder of the row being prepared; VideoAdapter creates a new listener on each bind.
     */
    public final VideoAdapter.VideoHolder holder;

    public VideoPreparedListener(final VideoAdapter videoAdapter, final VideoAdapter.VideoHolder holder) {
        this.holder = holder;
    }

    // Previews play muted
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        this.holder.videoView.start();
        // Zero for both the left and right channels, applied right after playback starts.
        mediaPlayer.setVolume(0.0f, 0.0f);
    }
}
