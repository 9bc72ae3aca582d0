package com.ixvono.islamicsongs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import songserver.SongServer;

/** Runs the song server stand-in on a copy of stubs/songs.json that a test may change. */
public class SongServerRule extends ExternalResource {
    Path songsFile;
    SongServer server;

    @Override
    protected void before() throws Exception {
        songsFile = Files.createTempFile("songs", ".json");
        Files.copy(Paths.get("stubs/songs.json"), songsFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new SongServer(songsFile);
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Lets the app's background requests answer, running the main looper, until done is true. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
