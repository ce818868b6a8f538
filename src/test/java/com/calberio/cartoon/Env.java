package com.calberio.cartoon;

import static org.junit.Assert.assertTrue;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.view.DialogUpdata;
import com.calberio.host.Host;
import com.calberio.server.ContentServer;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Starts the app for a test as the launcher does and waits for what the start does in the background. */
public final class Env {

    private Env() {
    }

    public interface Condition {
        boolean holds();
    }

    /** Launches the app, waits for the login and the home tiles, and leaves the update prompt with "later". */
    public static Host launch() {
        final Host host = new Host();
        host.launch();
        await(host, new Condition() {
            public boolean holds() {
                return CalberioCartoonApp.mLoginResult != null && Host.dialog() instanceof DialogUpdata
                        && host.top().findViewById(R.id.video_1).getTag() != null;
            }
        });
        host.key(android.view.KeyEvent.KEYCODE_BACK);
        return host;
    }

    /** Runs the main looper (and the app's clock) until the condition holds; fails after 60 s. */
    public static void await(Host host, Condition c) {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            assertTrue("timed out\n" + host.describe(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            host.advance(20);
        }
    }

    /** Runs the steps with another content server at the same address (null: none, as when the network fails). */
    public static void serve(File dataFile, Runnable steps) {
        int port = TestApp.server.getPort();
        TestApp.server.stop();
        ContentServer other = dataFile == null ? null : new ContentServer(dataFile, port);
        if (other != null) other.start();
        try {
            steps.run();
        } finally {
            if (other != null) other.stop();
            TestApp.server = new ContentServer("stubs/server/data.json", port);
            TestApp.server.start();
        }
    }

    /** The server's data file with one entry changed; it serves the usual files. */
    public static File data(String key, Object value) throws Exception {
        Path dir = Files.createTempDirectory(Paths.get("target"), "server");
        Files.createSymbolicLink(dir.resolve("files"), Paths.get("stubs/server/files").toAbsolutePath());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        return Files.write(dir.resolve("data.json"), data.put(key, value).toString().getBytes("UTF-8")).toFile();
    }
}
