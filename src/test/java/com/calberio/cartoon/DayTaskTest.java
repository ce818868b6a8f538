/*
 * Drives the daily-task page with remote keys and checks which task is shown, when a task counts
 * as done and when the review state appears. open walks from home to the task tile and waits until
 * a title is shown. watch plays the focused task for a set time on the host's clock and then
 * leaves the player. title and badge read the page's state for the assertions. The second test
 * swaps in a server list of only two tasks to check the right key after returning from the player.
 */
package com.calberio.cartoon;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static com.calberio.cartoon.EduTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calberio.cartoon.activity.DayTaskNewActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.host.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayTaskTest {

    /**
     * open treats a non-empty title as the sign that the page's tasks have loaded.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_video_title)).getText().toString();
    }

    private static int badge(Activity a, int id) {
        // Compares resource ids rather than Drawable objects, because the Robolectric shadow
        // records which drawable resource built the background.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Plays the task shown for the given seconds of the app's clock, then leaves the player. */
    private static void watch(Host host, String vdId, long seconds) {
        keys(host, KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        // The player must have been handed the id of the focused task, so this also checks which
        // task had focus.
        assertEquals(vdId, host.top().getIntent().getStringExtra("vd_id"));
        // Waits until the player shows a length, so the advance below counts as playing time and
        // not loading time.
        EduTest.awaitPlaying(host);
        // Advances the app's clock in milliseconds, for example 70 s becomes 70000 ms.
        host.advance(seconds * 1000);
        EduTest.leavePlayer(host);
        // Gives the task page time to react after it comes back to the top.
        host.advance(400);
    }

    private static Activity open(Host host) {
        // Each key press is followed by 300 ms on the host's clock (EduTest.keys); Up after the
        // four Rights lands on the daily-task tile.
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_ENTER);
        final Activity tasks = host.top();
        assertTrue(tasks instanceof DayTaskNewActivity);
        // Env.await runs the looper in 20 ms steps and fails after 60 s of real time.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return title(tasks).length() > 0;
            }
        });
        return tasks;
    }

    @Test
    public void tasksMovePlayAndCountWhenWatchedSixtySecondsToday() {
        Host host = Env.launch();
        Activity tasks = open(host);
        // the day's first visit: the "keep on studying" overlay (its spinning light runs the
        // looper's clock until it ends), then the learn badge
        host.advance(2600);
        // By now the 2600 ms advance has run the overlay to its end, so the badges hold their
        // settled state.
        assertEquals(R.drawable.img_keepon_study, badge(tasks, R.id.img_task));
        assertEquals(View.GONE, tasks.findViewById(R.id.view_task_finish).getVisibility());
        assertEquals(R.drawable.learn_on, badge(tasks, R.id.img_task1));

        assertEquals("识字第3课", title(tasks));
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("小熊探险队", title(tasks));
        keys(host, KEYCODE_DPAD_LEFT);
        assertEquals("经典儿歌6", title(tasks));
        keys(host, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
        assertEquals("识字第3课", title(tasks));
        // The done tag is hidden for a task that has not been watched yet.
        assertEquals(View.INVISIBLE, tasks.findViewById(R.id.img_tag).getVisibility());

        // watched 70 s: done; the next one watched 30 s: not done
        watch(host, "5003", 70);
        // A 70-second watch is long enough for the tag to show on its own.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.img_tag).getVisibility());
        keys(host, KEYCODE_DPAD_RIGHT);
        assertEquals(View.INVISIBLE, tasks.findViewById(R.id.img_tag).getVisibility());
        watch(host, "5051", 30);
        // 30 seconds is below the threshold, so the tag stays hidden.
        assertEquals(View.INVISIBLE, tasks.findViewById(R.id.img_tag).getVisibility());

        // all three done: the review overlay and badge
        watch(host, "5051", 70);
        keys(host, KEYCODE_DPAD_RIGHT);
        watch(host, "6003", 70);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.img_tag).getVisibility());
        // Same wait as on the first visit, this time for the review overlay to end.
        host.advance(2600);
        assertEquals(R.drawable.img_review, badge(tasks, R.id.img_task));
        assertEquals(R.drawable.review_on, badge(tasks, R.id.img_task2));
    }

    @Test
    public void twoTasksRightPastTheLastAfterPlaying() throws Exception {
        final Host host = Env.launch();
        // Env.data writes a copy of the server data whose day_tasks list has two entries; serve
        // restores the usual server afterwards, even if an assertion fails.
        Env.serve(Env.data("day_tasks", new JSONArray("[5003, 5051]")), new Runnable() {
            public void run() {
                Activity tasks = open(host);
                keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
                EduTest.awaitPlaying(host);
                // Uses raw Back presses without the 300 ms pauses of leavePlayer, so the page has
                // not yet checked the tasks when Right arrives.
                for (int i = 0; i < 4 && host.top() instanceof WYPlayActivity; i++) host.key(KEYCODE_BACK);
                // right again at once, before the page checks the tasks on its return
                host.key(KEYCODE_DPAD_RIGHT);
                host.advance(400);
                // With two tasks, Right on the last one must leave the second task's title in
                // place.
                assertEquals("经典儿歌6", title(tasks));
            }
        });
    }
}
