/*
 * Exercises the parents' centre and the series player's viewing-time limit by key navigation from
 * the home screen. Shared helpers send key sequences and read the last broadcast action
 * Robolectric recorded for the app. NO_DIALOG waits until Host reports no open dialog and is also
 * used by the other test classes. Timer behaviour is checked through the com.action.TIMER
 * broadcasts: the tests send TIMEREND themselves instead of waiting for TimerService, then advance
 * the host clock through the 15-second rest overlay.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.cartoon.activity.CartoonDetailsActivity;
import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.PlatformReceiver;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.utils.VodRecordManager;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParentsTest {

    /**
     * Used with Env.await before keys that must reach a screen rather than its loading dialog.
     */
    static final Env.Condition NO_DIALOG = new Env.Condition() {
        public boolean holds() {
            return Host.dialog() == null;
        }
    };

    private static void keys(Host host, int... codes) {
        for (int code : codes) {
            host.key(code);
        }
    }

    /**
     * Fails on an empty list, so it is only called after something has been broadcast.
     */
    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** History (a non-VIP record opens the pay page), reminder time, game removal, committee, about. */
    @Test
    public void parentsCentreTabs() {
        final Host host = Env.launch();
        // watch a little of tile 1 and leave with Back twice: a history record
        keys(host, KeyEvent.KEYCODE_ENTER);
        host.advance(3000);
        keys(host, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        // From home, UP, RIGHT and ENTER open the parents' centre on its history page.
        keys(host, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        Activity parents = host.top();
        assertTrue(parents instanceof ParentsControlActivity);
        assertTrue(host.describe().contains("识字第1课  人口手"));
        // For a non-VIP user, the record opens the pay page with _type 1 and cartoon id 5001
        // instead of the player.
        keys(host, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof PayIntroduceActivity);
        assertEquals(1, host.top().getIntent().getIntExtra("_type", 0));
        assertEquals("5001", host.top().getIntent().getStringExtra("_cartoonId"));
        Env.await(host, NO_DIALOG);
        keys(host, KeyEvent.KEYCODE_BACK);
        // Back returns to the same centre instance, not a new one.
        assertTrue(host.top() == parents);

        // reminder: 10 minutes is saved, marked, set for the app and TimerService is reset
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(parents.findViewById(R.id.iv_ten).isFocused());
        keys(host, KeyEvent.KEYCODE_ENTER);
        assertEquals("10", parents.getSharedPreferences("remind", Context.MODE_PRIVATE).getString("remind", null));
        // The choice is stored as the string 10 in the remind preferences and on the app in
        // milliseconds: 10 * 60 * 1000 = 600000.
        assertEquals(10 * 60 * 1000, CalberioCartoonApp.getDistination_total());
        // Only the chosen option's mark is shown.
        assertEquals(View.VISIBLE, parents.findViewById(R.id.iv_1).getVisibility());
        assertEquals(View.GONE, parents.findViewById(R.id.iv_3).getVisibility());
        // TIMERRESET tells TimerService to take up the new total.
        assertEquals("com.action.TIMERRESET", lastBroadcast());

        // the other tabs show their pages as they get focus
        keys(host, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(parents.findViewById(R.id.rl_game_remove).isFocused());
        assertTrue(host.describe().contains("暂无记录"));
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.describe().contains("家长委员会由"));
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.describe().contains("当前版本"));
    }

    /** In a series the viewing-time countdown runs; when it ends the player shows the 15 s rest overlay. */
    @Test
    public void seriesCountdownEndsInTheRestOverlay() {
        final Host host = Env.launch();
        // From home, DOWN, DOWN, RIGHT and ENTER open the game centre; RIGHT and ENTER there open
        // a series, and ENTER on its details starts the player.
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof GameCenterActivity);
        Env.await(host, NO_DIALOG);
        keys(host, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof CartoonDetailsActivity);
        Env.await(host, NO_DIALOG);
        keys(host, KeyEvent.KEYCODE_ENTER);
        System.out.print(host.describe());
        Activity player = host.top();
        assertTrue(player instanceof WYPlayActivity);
        // The player must have been started with the series data type.
        assertEquals(Constants.TYPE_CARTOON_ENTITY, player.getIntent().getIntExtra("data_type", 0));
        // Five seconds of host time let the player broadcast TIMERSTART.
        host.advance(5000);
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().toString().contains("com.action.TIMERSTART"));
        // TimerService's count (10 min at least, real time) is over: it sends TIMEREND
        player.sendBroadcast(new Intent("com.action.TIMEREND"));
        host.pump();
        TextView counter = (TextView) player.findViewById(R.id.time_counter);
        // The overlay counts from 15 S; after one second it reads 14 S, and after 14 more its
        // parent is gone. TIMERRESET is then sent, and the player stays on top.
        assertEquals("15 S", counter.getText().toString());
        host.advance(1000);
        assertEquals("14 S", counter.getText().toString());
        host.advance(14000);
        assertEquals(View.GONE, ((View) counter.getParent()).getVisibility());
        assertEquals("com.action.TIMERRESET", lastBroadcast());
        assertTrue(host.top() == player);
    }

    /** Recreated (a configuration change), the centre shows its restored page, not a second one over it. */
    @Test
    public void recreatedCentreShowsOnePage() {
        Host host = Env.launch();
        keys(host, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        // Recreates the top activity the way a configuration change would.
        host.stack.get(host.stack.size() - 1).recreate();
        host.pump();
        // Only the restored page must be in the content container, so the count is 1.
        assertEquals(1, ((ViewGroup) host.top().findViewById(R.id.rl_control_content)).getChildCount());
    }

    /** History made while the centre is open (a video the platform opens) shows when it is back. */
    @Test
    public void historyMadeWhileTheCentreIsOpenShows() {
        // Clears the VodRecordManager singleton by reflection so records left by earlier tests
        // don't appear.
        ReflectionHelpers.setStaticField(VodRecordManager.class, "mInstance", null); // no history from other tests
        Host host = Env.launch();
        keys(host, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertTrue(host.describe().contains("暂无记录"));
        // The platform broadcast of type VIDEO with these ids opens the player over the centre.
        // Three seconds of play and leaving then write a history record.
        Host.app().sendBroadcast(new Intent("com.calberio.plugin.PLATFORM").putExtra("type", PlatformReceiver.TYPE.VIDEO).putExtra("videoID", "1001").putExtra("vdID", "5001"));
        host.advance(3000);
        EduTest.leavePlayer(host);
        assertTrue(host.top() instanceof ParentsControlActivity);
        // Back on the centre, the history page lists the new record and no longer shows its empty
        // text.
        assertTrue(host.describe().contains("识字第1课  人口手"));
        assertFalse(host.describe().contains("暂无记录"));
    }

    /** Back twice while the rest overlay counts down leaves the series player. */
    @Test
    public void backDuringTheRestOverlayLeavesThePlayer() {
        Host host = Env.launch();
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        Env.await(host, NO_DIALOG);
        keys(host, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        Env.await(host, NO_DIALOG);
        keys(host, KeyEvent.KEYCODE_ENTER);
        host.advance(5000);
        // TIMEREND during play brings up the rest overlay. Leaving then, and letting two seconds
        // pass, must land on the details screen.
        host.top().sendBroadcast(new Intent("com.action.TIMEREND"));
        EduTest.leavePlayer(host);
        host.advance(2000);
        assertTrue(host.top() instanceof CartoonDetailsActivity);
    }
}
