/*
 * Checks the home screen after Env.launch. The first test checks the background services that
 * start with the app and prints the host's description. The second test checks the login state,
 * the tile order, the clock, the task bubble and the background music, then opens each tile's
 * screen in turn. The music player is read by reflection from the running TimerService. Unlike
 * EduTest.keys, keys here presses keys without advancing the clock. enter confirms which screen
 * opened, finishes it directly and returns its intent so the extras can be checked.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calberio.cartoon.activity.AppExitActivity;
import com.calberio.cartoon.activity.AwardActivity;
import com.calberio.cartoon.activity.DayTaskNewActivity;
import com.calberio.cartoon.activity.EduVideosActivity;
import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.MainPageActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.VideoEntity;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startReachesHomeAsANewUser() {
        Host host = Env.launch();
        assertTrue(host.top() instanceof MainPageActivity);
        assertFalse(CalberioCartoonApp.isVipNow);
        // Both services must be running once the start has finished.
        assertTrue(host.services.containsKey("com.calberio.cartoon.Service.TimerService"));
        assertTrue(host.services.containsKey("com.calberio.cartoon.Service.ControlService"));
        // Prints the host's state for inspection and asserts nothing more.
        System.out.print(host.describe());
    }

    @Test
    public void homeShowsTilesClockBubbleAndOpensEachScreen() throws Exception {
        final Host host = Env.launch();
        final Activity home = host.top();
        // the start: openid = ANDROID_ID, login answer with the trial time, not VIP
        assertTrue(CalberioCartoonApp.openid.startsWith("test-user-"));
        // The trial time comes from the login answer that Env.launch waits for.
        assertEquals(15, CalberioCartoonApp.mLoginResult.tryPlayTime);
        assertFalse(CalberioCartoonApp.isVipNow);
        // tiles filled from responseType 1 in the server's order
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return home.findViewById(R.id.video_7).getTag() != null;
            }
        });
        int[] tiles = {R.id.video_1, R.id.video_2, R.id.video_3, R.id.video_4, R.id.video_5, R.id.video_6, R.id.video_7};
        // Expected vd_ids in tile order, video_1 to video_7.
        String[] vdIds = {"5001", "6001", "5061", "5008", "6027", "5027", "5020"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(vdIds[i], ((VideoEntity) home.findViewById(tiles[i]).getTag()).vd_id);
        }
        // the clock follows the wall clock (redrawn every 500 ms)
        TextView time = (TextView) home.findViewById(R.id.tv_time);
        assertClock(time);
        // The clock is checked against the wall clock, so advancing the looper by a minute must
        // not push the text ahead of it.
        host.advance(60000);
        assertClock(time);
        // the daily-task bubble went after 6 s; it shows while the task button has focus
        View bubble = home.findViewById(R.id.img_npc_word);
        assertEquals(View.GONE, bubble.getVisibility());
        // background music plays on home, stops in the player and starts again back home
        MediaPlayer music = music(host);
        assertTrue(music.isPlaying());
        // Enter on the focused first tile opens the player, which must pause the music.
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        assertFalse(music.isPlaying());
        host.key(KeyEvent.KEYCODE_BACK);
        // Two Backs leave the player; home must then start the music again.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof MainPageActivity);
        assertTrue(music.isPlaying());

        // each tile opens its screen (Back returns home); Back on home opens the exit prompt
        keys(host, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        // Three Rights and a Down put the focus on the task button, and the bubble shows while it
        // has focus.
        assertTrue(home.findViewById(R.id.btn_day_task).isFocused());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        enter(host, DayTaskNewActivity.class);
        keys(host, KeyEvent.KEYCODE_DPAD_DOWN);
        // Moving the focus away hides the bubble again.
        assertEquals(View.GONE, bubble.getVisibility());
        // Each following step moves the focus to the next tile and checks the extra its screen was
        // opened with.
        assertEquals(1, enter(host, EduVideosActivity.class).getIntExtra("type", -1));
        keys(host, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1", enter(host, AwardActivity.class).getStringExtra("actId"));
        keys(host, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, enter(host, GameCenterActivity.class).getIntExtra("type", -1));
        keys(host, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, enter(host, GameCenterActivity.class).getIntExtra("type", -1));
        keys(host, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, enter(host, EduVideosActivity.class).getIntExtra("type", -1));
        // Three Ups reach the top row, where the pay and parents' screens sit next to each other.
        keys(host, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        enter(host, PayIntroduceActivity.class);
        keys(host, KeyEvent.KEYCODE_DPAD_RIGHT);
        enter(host, ParentsControlActivity.class);
        keys(host, KeyEvent.KEYCODE_BACK);
        // Back on home opens the exit prompt instead of closing the app.
        assertTrue(host.top() instanceof AppExitActivity);
    }

    private static void assertClock(TextView time) {
        long now = System.currentTimeMillis();
        String shown = time.getText().toString();
        // Also accepts the minute from 500 ms earlier, because the text is redrawn every 500 ms
        // and may lag that much; for example, at 10:00:00.2 a shown 09:59 still passes.
        assertTrue(shown, shown.equals(DateFormat.format("HH:mm", now).toString())
                || shown.equals(DateFormat.format("HH:mm", now - 500).toString()));
    }

    private static void keys(Host host, int... codes) {
        for (int code : codes) {
            host.key(code);
        }
    }

    /** OK on the focused tile opens the screen; it is left again (its own Back is that screen's job). */
    private static Intent enter(Host host, Class<? extends Activity> screen) {
        host.key(KeyEvent.KEYCODE_ENTER);
        Activity top = host.top();
        assertEquals(screen, top.getClass());
        // Finishing directly avoids depending on how each screen handles Back; the pump then
        // carries out the finish.
        top.finish();
        host.pump();
        assertTrue(host.top() instanceof MainPageActivity);
        // The intent stays readable after the activity has finished.
        return top.getIntent();
    }

    private static MediaPlayer music(Host host) throws Exception {
        // The field is private, so it is made accessible before reading it; host.services maps the
        // service's class name to a holder whose get() gives the running service.
        java.lang.reflect.Field f = Class.forName("com.calberio.cartoon.Service.TimerService").getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(host.services.get("com.calberio.cartoon.Service.TimerService").get());
    }
}
