/*
 * Host runner (not a test): starts the content server stand-in and the app under Robolectric on a
 * 1920x1080 TV screen, then reads keys from standard input (DPAD_UP/DOWN/LEFT/RIGHT, ENTER, BACK, MENU,
 * "wait SECONDS" in real time, "shot FILE"), sends each to the top window and prints a toast or a launch in
 * the virtual space since the last command, the top activity, the focused view and the visible texts.
 * Ends with System.exit at the end of input.
 */
package com.calberio.host;

import android.content.Intent;
import android.view.KeyEvent;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.server.ContentServer;
import com.lody.virtual.client.ipc.VActivityManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class RunApp {

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(new File("stubs/server/data.json"), 0);
        server.start();
        System.setProperty("cartoon.server", "http://127.0.0.1:" + server.getPort());
        System.out.println("content server: http://127.0.0.1:" + server.getPort());
        Result r = JUnitCore.runClasses(Session.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = CalberioCartoonApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
    public static class Session {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            host.launch();
            waitReal(host, 2000);
            report(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.startsWith("shot ")) {
                    host.shot(line.substring(5).trim());
                } else if (line.startsWith("wait ")) {
                    waitReal(host, (long) (Double.parseDouble(line.substring(5).trim()) * 1000));
                } else {
                    int code = KeyEvent.keyCodeFromString(line.startsWith("KEYCODE_") ? line : "KEYCODE_" + line);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) {
                        System.out.println("unknown key: " + line);
                        continue;
                    }
                    host.key(code);
                    host.advance(500);
                }
                report(host);
                if (host.top() == null) break;
            }
        }

        private int toasts;
        private int launches;

        /** A toast and the launches in the virtual space since the last report, then what is on screen. */
        private void report(Host host) {
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Intent> started = VActivityManager.get().getStartedIntents();
            for (; launches < started.size(); launches++) {
                System.out.println("virtual space: launched " + started.get(launches));
            }
            System.out.print(host.describe());
        }

        /** Real time passes, and the app's clock with it, as on a device (server answers, Timer countdowns). */
        private static void waitReal(Host host, long millis) throws InterruptedException {
            long start = System.currentTimeMillis();
            long done = 0;
            while (done < millis) {
                Thread.sleep(Math.min(20, millis - done));
                long now = Math.min(millis, System.currentTimeMillis() - start);
                host.advance(now - done);
                done = now;
            }
        }
    }
}
