// Stand-in for the Android ffmpeg wrapper's FFprobe, which no registry here serves: the same
// runner as FFmpeg, on the machine's own ffprobe binary.
package nl.bravobit.ffmpeg;

import android.content.Context;

public class FFprobe extends FFmpeg {
    private static FFprobe instance;

    public FFprobe() {
        super("ffprobe");
    }

    public static FFprobe getInstance(Context context) {
        if (instance == null) {
            instance = new FFprobe();
        }
        return instance;
    }
}
