/*
 * Robolectric tests of the platform broadcasts that ControlService handles. They check that VIDEO
 * opens the player with a VIP flag that depends on isVipNow, that the eight BLOCK positions open
 * their screens with their "type" extra, and that ACTIVITY and EXIT open the award and exit pages.
 * They also check that an unknown video shows the player's failure message, and that a service
 * started again still opens one screen per broadcast and opens none once it is stopped.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calberio.cartoon.Service.ControlService;
import com.calberio.cartoon.activity.AppExitActivity;
import com.calberio.cartoon.activity.AwardActivity;
import com.calberio.cartoon.activity.DayTaskNewActivity;
import com.calberio.cartoon.activity.EduVideosActivity;
import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.PlatformReceiver;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The platform (plugin home) drives the app by broadcasts to ControlService. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Sets the action on the intent it is given, pumps the looper so the service can act, and
     * returns whatever is on top; a broadcast that opens nothing returns the previous top.
     */
    private static Activity send(Host host, Intent extras) {
        Host.app().sendBroadcast(extras.setAction("com.calberio.plugin.PLATFORM"));
        host.pump();
        return host.top();
    }

    @Test
    public void platformBroadcastsOpenVideoBlocksAwardAndExit() {
        Host host = Env.launch();
        // a video, from the service (a context without an activity task)
        Activity a = send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.VIDEO).putExtra("videoID", "1001").putExtra("vdID", "5001"));
        assertTrue(a instanceof WYPlayActivity);
        assertEquals("5001", a.getIntent().getStringExtra("vd_id"));
        // For a user who is not VIP the player gets _isNeedVip 1; once isVipNow is set the extra
        // is absent and the default -1 comes back.
        assertEquals(1, a.getIntent().getIntExtra("_isNeedVip", -1));
        CalberioCartoonApp.isVipNow = true;
        a = send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.VIDEO).putExtra("videoID", "1001").putExtra("vdID", "5001"));
        assertEquals(-1, a.getIntent().getIntExtra("_isNeedVip", -1));

        // Indexed by position minus one: position 4 is null and opens nothing; positions 2 and 3
        // both open GameCenterActivity, with type 1 and type 0; a type of -1 means no "type" extra
        // is expected.
        Class<?>[] blocks = {EduVideosActivity.class, GameCenterActivity.class, GameCenterActivity.class, null,
                EduVideosActivity.class, DayTaskNewActivity.class, PayIntroduceActivity.class, ParentsControlActivity.class};
        int[] types = {0, 1, 0, -1, 1, -1, -1, -1};
        for (int p = 1; p <= 8; p++) {
            Activity before = host.top();
            a = send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.BLOCK).putExtra("position", p));
            if (blocks[p - 1] == null) {
                // assertSame checks identity, so even a new instance of the same screen would fail
                // here.
                assertSame(before, a);
            } else {
                assertEquals(blocks[p - 1], a.getClass());
                assertEquals(types[p - 1], a.getIntent().getIntExtra("type", -1));
            }
        }
        a = send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.ACTIVITY).putExtra("activityID", "1"));
        assertTrue(a instanceof AwardActivity);
        // activityID from the broadcast reaches the award page as actId.
        assertEquals("1", a.getIntent().getStringExtra("actId"));
        a = send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.EXIT));
        assertTrue(a instanceof AppExitActivity);
    }

    @Test
    public void unknownVideoShowsThePlayersFailureMessage() {
        final Host host = Env.launch();
        // Video 999999 is not known, so the player fails; the test waits for its toast and then
        // also checks the text shown on screen through host.describe().
        send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.VIDEO).putExtra("videoID", "1").putExtra("vdID", "999999"));
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return "传入数据有误，无法播放!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(host.describe().contains("数据有误，无法播放！"));
    }

    @Test
    public void aStartedAgainServiceOpensOneScreenAndNoneOnceStopped() {
        Host host = Env.launch();
        Intent service = new Intent(Host.app(), ControlService.class);
        Host.app().startService(service);
        host.pump();
        // Screens counted after the second start, so the next check proves that a single broadcast
        // adds exactly one.
        int screens = host.stack.size();
        send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.BLOCK).putExtra("position", 1));
        assertEquals(screens + 1, host.stack.size());
        Host.app().stopService(service);
        host.pump();
        Activity before = host.top();
        // After stopService the EXIT broadcast leaves the same activity on top.
        assertSame(before, send(host, new Intent().putExtra("type", PlatformReceiver.TYPE.EXIT)));
    }
}
