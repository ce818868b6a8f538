package com.calberio.cartoon;

import static org.junit.Assert.assertTrue;

import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.view.DialogUpdata;
import com.calberio.host.Host;

/** Starts the app for a test as the launcher does and waits for what the start does in the background. */
public final class Env {

    private Env() {
    }

    public interface Condition {
        boolean holds();
    }

    /** Launches the app, waits for the login, and leaves the update prompt with "later". */
    public static Host launch() {
        Host host = new Host();
        host.launch();
        await(host, new Condition() {
            public boolean holds() {
                return CalberioCartoonApp.mLoginResult != null && Host.dialog() instanceof DialogUpdata;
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
}
