/*
 * Checks the exit prompt that Back opens on the home screen. openPromptAndPick waits until the
 * prompt's five recommendation buttons are bound, moves focus to one of them and opens it. back
 * waits for the opened screen's waiting dialog to go before pressing Back. The first test covers
 * three recommendations, the "stay" choice and the exit choice, with System.exit intercepted so
 * the JVM keeps running. The second test sets the VIP flag to show that the same recommendation
 * then plays directly.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;

import com.calberio.cartoon.activity.AppExitActivity;
import com.calberio.cartoon.activity.CartoonDetailsActivity;
import com.calberio.cartoon.activity.H5GameActivity;
import com.calberio.cartoon.activity.MainPageActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /** Home, Back: the exit prompt; the n-th recommendation (1..5) is chosen with the D-pad from "stay". */
    private static Activity openPromptAndPick(final Host host, int n) {
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof AppExitActivity);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                // The last button having a tag is taken as the sign that every recommendation has
                // been bound.
                return host.top().findViewById(R.id.btn_5).getTag() != null;
            }
        });
        // From "stay", one Up and four Lefts put the focus on btn_1; n - 1 Rights then reach
        // btn_n, for example n = 3 needs two Rights.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 1; i < n; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(ids[n - 1], host.top().getWindow().getDecorView().findFocus().getId());
        Activity prompt = host.top();
        host.key(KeyEvent.KEYCODE_ENTER);
        // Choosing a recommendation must close the prompt itself.
        assertTrue(prompt.isFinishing() || prompt.isDestroyed());
        return host.top();
    }

    /** Back once the screen has its data (no waiting dialog). */
    private static void back(Host host) {
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return Host.dialog() == null;
            }
        });
        host.key(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Indexed by n - 1, so it maps choice 1..5 to btn_1..btn_5.
     */
    private static final int[] ids = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5};

    @Test
    public void recommendationsOpenTheirScreensAndExitEndsTheApp() {
        Host host = Env.launch();
        Activity a = openPromptAndPick(host, 1);
        assertTrue(a instanceof CartoonDetailsActivity);
        assertEquals(21, a.getIntent().getIntExtra("vid", -1));
        back(host);
        a = openPromptAndPick(host, 2);
        assertTrue(a instanceof PayIntroduceActivity);
        assertEquals(1, a.getIntent().getIntExtra("_type", -1));
        assertEquals("1003", a.getIntent().getStringExtra("_cartoonId"));
        back(host);
        a = openPromptAndPick(host, 3);
        assertTrue(a instanceof H5GameActivity);
        assertTrue(a.getIntent().getStringExtra("gameUrl").endsWith("/files/h5_puzzle.html"));
        back(host);

        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_ENTER); // stay
        // The prompt has closed and home is back on top.
        assertTrue(host.top() instanceof MainPageActivity);

        host.key(KeyEvent.KEYCODE_BACK);
        // Right moves the focus from "stay" to the exit choice.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        final List<Integer> exits = new ArrayList<Integer>();
        SecurityManager before = System.getSecurityManager();
        // Allows every permission check but refuses exit, so System.exit throws out of host.key
        // instead of ending the test run, and its status is recorded.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            host.key(KeyEvent.KEYCODE_ENTER);
            // Reaching this line means Enter never tried to exit.
            fail("no exit");
        } catch (SecurityException e) {
            // Exactly one exit was attempted, with status 0.
            assertEquals("[0]", exits.toString());
        } finally {
            // Puts the previous manager back even when an assertion fails.
            System.setSecurityManager(before);
        }
        // The app empties its own activity list before it exits.
        assertTrue(CalberioCartoonApp.getActivityList().isEmpty());
        // Pumping lets the finishing activities be destroyed, so the host's stack ends up empty.
        host.pump();
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aVipPlaysTheRecommendedVideo() {
        Host host = Env.launch();
        // Set directly on the static field before the prompt opens, so the second recommendation
        // starts the player (vd_id 5003) instead of the pay page.
        CalberioCartoonApp.isVipNow = true;
        Activity a = openPromptAndPick(host, 2);
        assertTrue(a instanceof WYPlayActivity);
        assertEquals("5003", a.getIntent().getStringExtra("vd_id"));
    }
}
