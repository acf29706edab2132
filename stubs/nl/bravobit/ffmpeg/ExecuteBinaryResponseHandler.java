// Stand-in for the Android ffmpeg wrapper's response handler, which no registry here serves: the
// callbacks that FFmpeg and FFprobe call on the main looper, each empty until overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
