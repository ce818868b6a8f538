package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.calberio.cartoon.activity.MainPageActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.utils.VodRecordManager;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A non-VIP user gets the login's take_time (15 s, real seconds) on a home tile, then the pay page. */
    @Test
    public void homeTileTrialEndsOnThePayPage() {
        final Host host = Env.launch();
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // tile 3 is a VIP video: its details and the player's resume both start the trial countdown
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        assertTrue(host.services.containsKey("com.calberio.cartoon.Service.DemoService"));
        final long start = System.currentTimeMillis();
        // the trial runs on real seconds
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return host.top() instanceof PayIntroduceActivity;
            }
        });
        // one countdown, not two at once (which ended it after ~8 s)
        assertTrue(System.currentTimeMillis() - start > 12000);
        assertEquals("isTry", host.top().getIntent().getStringExtra("_isTry"));
        assertEquals("5061", host.top().getIntent().getStringExtra("_cartoonId"));
        // Back on the pay page (loaded) closes the player too
        Env.await(host, ParentsTest.NO_DIALOG);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof MainPageActivity);
        assertEquals(1, host.stack.size());
        assertFalse(host.services.containsKey("com.calberio.cartoon.Service.DemoService"));
    }

    private static int progress(Host host) {
        return ((ProgressBar) host.top().findViewById(R.id.pb_play)).getProgress();
    }

    /** OK pauses and resumes, LEFT/RIGHT seek 5 s, Back twice within 2.5 s saves history; a VIP resumes it from the parents' centre. */
    @Test
    public void playerKeysSaveHistoryAndResumeFromIt() {
        final Host host = Env.launch();
        CalberioCartoonApp.isVipNow = true; // a paid user: no trial
        host.key(KeyEvent.KEYCODE_ENTER);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return ((ProgressBar) host.top().findViewById(R.id.pb_play)).getMax() == 45;
            }
        });
        host.advance(20000);
        int at = progress(host);
        assertEquals(20, at, 1);
        View pauseIcon = host.top().findViewById(R.id.img_pause);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(pauseIcon.isShown());
        host.advance(3000);
        assertEquals(at, progress(host));
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(pauseIcon.isShown());
        host.advance(2000);
        at = progress(host);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.advance(100);
        assertEquals(at + 5, progress(host));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.advance(100);
        assertEquals(at - 5, progress(host));
        // Back hides the status bar, then asks for a second Back; one after 2.5 s asks again
        host.key(KeyEvent.KEYCODE_BACK);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出播放！", ShadowToast.getTextOfLatestToast());
        host.advance(3000);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof WYPlayActivity);
        at = progress(host);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.top() instanceof MainPageActivity);
        RecordItemEntity record = VodRecordManager.getInstance(host.top()).getList().get(0);
        assertEquals("5001", record.vid);
        assertEquals(at - 5, record.playProgress);

        // parents' centre > history > the record: a VIP plays on from it (5 s before the saved place)
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof ParentsControlActivity);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return "已调整至上次观看位置开始播放！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(at - 10, progress(host));
    }

    /** The player's screen comes back (its surface is made again) and the user leaves at once. */
    @Test
    public void leavingJustAfterTheScreenComesBack() {
        Host host = Env.launch();
        host.key(KeyEvent.KEYCODE_ENTER);
        EduTest.awaitPlaying(host);
        SurfaceView surface = (SurfaceView) host.top().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(surface.getHolder());
            c.surfaceCreated(surface.getHolder());
        }
        EduTest.leavePlayer(host);
        host.advance(2000);
        assertTrue(host.top() instanceof MainPageActivity);
    }
}
