/*
 * Starts screens directly by intent and checks that they load and respond to keys. start() sends
 * the intent from the application context, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
 * It then pumps the host so the new activity is on top before it is returned. The tests wait with
 * Env.await for asynchronous loads, including one run inside Env.serve(null, ...) where no content
 * is served.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calberio.cartoon.activity.VideoShowActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.entity.SubpageEntity;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens that nothing in the app starts any more; they open when started. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static Activity start(Host host, Intent intent) {
        Host.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.pump();
        return host.top();
    }

    /**
     * Reads from whatever activity is on top at the moment of the call, so it follows the screen
     * into the player.
     */
    private static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void videoShowTilesPlayOne() {
        final Host host = Env.launch();
        final Activity page = start(host, new Intent(Host.app(), VideoShowActivity.class).putExtra("type", 0));
        // view_11 gets its tag only once the tiles are filled, so a non-null tag marks the end of
        // loading.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return page.findViewById(R.id.view_11).getTag() != null;
            }
        });
        assertEquals("5004", ((SubpageEntity) page.findViewById(R.id.view_4).getTag()).video_id);
        // Three RIGHT presses move focus to view_4, whose tag holds video 5004; ENTER then starts
        // the player with it.
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.view_4, page.getWindow().getDecorView().findFocus().getId());
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        // The total time appears once the media is prepared; 00:20 is the length the test data
        // gives.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return "00:20".equals(text(host, R.id.tv_total_time));
            }
        });
        assertTrue(text(host, R.id.tv_play_title).endsWith("上中下"));
    }

    @Test
    public void videoShowWithoutTheServerDropsItsWaitingDialog() {
        final Host host = Env.launch();
        // Runs the screen with null given to Env.serve; its waiting dialog must still close.
        Env.serve(null, new Runnable() {
            public void run() {
                start(host, new Intent(Host.app(), VideoShowActivity.class).putExtra("type", 0));
                Env.await(host, ParentsTest.NO_DIALOG);
            }
        });
    }

    @Test
    public void timeTestShowsTheServerTime() {
        final Host host = Env.launch();
        start(host, new Intent(Host.app(), com.example.timetest1.MainActivity.class));
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return text(host, R.id.tv_server_time).length() > 0;
            }
        });
        // The field must hold epoch milliseconds as plain digits, within one minute of the JVM
        // clock.
        long shown = Long.parseLong(text(host, R.id.tv_server_time));
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000);
    }
}
