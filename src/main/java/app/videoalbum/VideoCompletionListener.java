/*
 * Loops a grid preview by starting the same holder's VideoView again whenever its video reaches
 * the end.
 */
package app.videoalbum;

import android.media.MediaPlayer;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
    public final VideoAdapter.VideoHolder holder;

    public VideoCompletionListener(final VideoAdapter videoAdapter, final VideoAdapter.VideoHolder holder) {
        // Only the holder is kept; the adapter creates a new instance on each bind.
        this.holder = holder;
    }

    // Restart the preview so it loops
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.holder.videoView.start();
    }
}
