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
        waitFor(condition, 10, 60000);
    }

    /**
     * Runs what is due on the main looper, without moving the clock, until the condition holds,
     * for at most two minutes.
     */
    public static void waitIdle(Condition condition) throws InterruptedException {
        waitFor(condition, 0, 120000);
    }

    private static void waitFor(Condition condition, long stepMillis, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
