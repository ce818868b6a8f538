/*
 * Host runner (not a test): starts the content server stand-in and the app under Robolectric on a
 * 1920x1080 TV screen, then reads keys from standard input (DPAD_UP/DOWN/LEFT/RIGHT, ENTER, BACK, MENU,
 * "wait SECONDS", "shot FILE"), sends each to the top window and prints the top activity, the focused
 * view and the visible texts. Ends with System.exit at the end of input.
 */
package com.calberio.host;

import android.view.KeyEvent;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.server.ContentServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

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
            host.advance(2000);
            System.out.print(host.describe());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.startsWith("shot ")) {
                    host.shot(line.substring(5).trim());
                } else if (line.startsWith("wait ")) {
                    host.advance((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
                } else {
                    int code = KeyEvent.keyCodeFromString(line.startsWith("KEYCODE_") ? line : "KEYCODE_" + line);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) {
                        System.out.println("unknown key: " + line);
                        continue;
                    }
                    host.key(code);
                    host.advance(500);
                }
                System.out.print(host.describe());
                if (host.top() == null) break;
            }
        }
    }
}
