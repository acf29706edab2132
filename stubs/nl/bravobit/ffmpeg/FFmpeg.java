// Stand-in for the Android ffmpeg wrapper, which no registry here serves: it runs the machine's
// own ffmpeg binary on the given arguments off the main thread and reports on the main looper.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FFmpeg {
    private static FFmpeg instance;
    public final String binary;

    public FFmpeg(String binary) {
        this.binary = binary;
    }

    /**
     * The context is ignored here, and the binary is found by name on the machine's PATH, whereas
     * the library uses the context to reach the ffmpeg binary it ships with the app.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg("ffmpeg");
        }
        return instance;
    }

    /**
     * True when the binary is found on the PATH.
     */
    public boolean isSupported() {
        // Only the PATH is searched here, whereas the library checks the device's CPU and prepares
        // its bundled binary.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, binary).canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * onStart, then onProgress for each output line (ffmpeg ends its progress lines with \r),
     * then onSuccess or onFailure by the exit code with the whole output, then onFinish.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, 'S', null);
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    String[] command = new String[cmd.length + 1];
                    command[0] = binary;
                    System.arraycopy(cmd, 0, command, 1, cmd.length);
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        if (c == '\n' || c == '\r') {
                            if (line.length() > 0) {
                                post(handler, 'P', line.toString());
                                output.append(line).append('\n');
                                line.setLength(0);
                            }
                        } else {
                            line.append((char) c);
                        }
                    }
                    if (line.length() > 0) {
                        post(handler, 'P', line.toString());
                        output.append(line);
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                post(handler, exitCode == 0 ? 'O' : 'F', output.toString());
                post(handler, 'E', null);
            }
        }).start();
    }

    private void post(final ExecuteBinaryResponseHandler handler, final char event, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 'S':
                        handler.onStart();
                        break;
                    case 'P':
                        handler.onProgress(message);
                        break;
                    case 'O':
                        handler.onSuccess(message);
                        break;
                    case 'F':
                        handler.onFailure(message);
                        break;
                    default:
                        handler.onFinish();
                }
            }
        });
    }
}
