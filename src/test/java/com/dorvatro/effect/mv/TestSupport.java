package com.dorvatro.effect.mv;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * The content stand-in on the port that api.base.url names (set in the pom), and a wait that
 * lets background threads and the main looper run.
 */
public class TestSupport {
    private static ContentServer server;

    public interface Condition {
        boolean met();
    }

    public static void startServer() throws IOException {
        if (server == null) {
            ContentServer started = new ContentServer(new File("stubs/contentserver/sample"));
            try {
                started.start(URI.create(System.getProperty("api.base.url")).getPort());
                server = started;
            } catch (BindException alreadyRunning) {
                // an earlier sandbox of this JVM started it
            }
        }
    }

    /**
     * Runs the main looper 10 ms at a time until the condition holds, for at most a minute.
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
