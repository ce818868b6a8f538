/*
 * Drives TimerService only through broadcasts: background music, a cpu report to the content
 * server, and the parental countdown. The service instance comes from the host's services map, and
 * its private mediaPlayer field is read by reflection, so renaming that field breaks the test. The
 * countdown runs on real time, so the test mixes Thread.sleep and Env.await with pumping. It reads
 * getCountingTime to see the count reset to the app's total, count down, hold while paused, and
 * hold after stopService.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import com.calberio.cartoon.Service.TimerService;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    /**
     * Broadcasts from the application context, then pumps so the service's receiver has run before
     * the test checks anything.
     */
    private static void send(Host host, String action) {
        Host.app().sendBroadcast(new Intent(action));
        host.pump();
    }

    @Test
    public void musicCountdownAndCpuReport() throws Exception {
        final Host host = Env.launch();
        // The map holds references whose get() gives the running service.
        final TimerService service = (TimerService) host.services.get(TimerService.class.getName()).get();

        // background music: the device decodes res/raw/bg_music
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Host.app().getPackageName() + "/"
                + R.raw.bg_music), new ShadowMediaPlayer.MediaInfo(500, 0));
        send(host, "action.start.music");
        Field f = TimerService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(service);
        // Music must be playing and looping.
        assertTrue(player.isPlaying() && player.isLooping());
        send(host, "action.stop.music");
        assertFalse(player.isPlaying());

        // the plugin home's first start reports the cpu
        send(host, "com.calberio.wonderfulinterestingWorld.ON_CREATE");
        // One server serves the whole run, so the wait looks for a last report carrying this
        // test's openid.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !TestApp.server.getCpuReports().isEmpty()
                        && TestApp.server.getCpuReports().get(TestApp.server.getCpuReports().size() - 1).get("openid").equals(CalberioCartoonApp.openid);
            }
        });
        Map<String, String> report = TestApp.server.getCpuReports().get(TestApp.server.getCpuReports().size() - 1);
        // The report must carry type 1 and the app's cpu name.
        assertEquals("1", report.get("type"));
        assertEquals(CalberioCartoonApp.cpuName, report.get("cpu"));

        // parental countdown: a new reminder time (as the parents' centre sets it), start, pause, go on, end
        final List<String> ends = new ArrayList<String>();
        // Collects every TIMEREND so the test can count the ends.
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ends.add(intent.getAction());
            }
        }, new IntentFilter("com.action.TIMEREND"));
        // A 4000 ms total is copied into the count by the reset that follows.
        CalberioCartoonApp.setDistination_total(4000);
        send(host, "com.action.TIMERRESET");
        assertEquals(4000, service.getCountingTime());
        send(host, "com.action.TIMERSTART");
        // Waits until at least 1000 ms have been counted down.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return service.getCountingTime() <= 3000;
            }
        });
        // The later check of exactly one TIMEREND shows that a repeated start doesn't add a second
        // end.
        send(host, "com.action.TIMERSTART"); // again while counting (the player's next video)
        send(host, "com.action.TIMERPAUSE");
        long paused = service.getCountingTime();
        // While paused, 1.5 s of real time and a host advance must leave the count unchanged.
        Thread.sleep(1500);
        host.advance(100);
        assertEquals(paused, service.getCountingTime());
        assertTrue(ends.isEmpty());
        send(host, "com.action.TIMERSTART");
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !ends.isEmpty();
            }
        });
        assertEquals(1, ends.size());
        // After the end, the count is back at the full 4000.
        assertEquals(4000, service.getCountingTime());

        // the service ends with its music and countdown
        send(host, "action.start.music");
        send(host, "com.action.TIMERSTART");
        // Stopping the service with music and a countdown running must release the player and
        // freeze the count.
        Host.app().stopService(new Intent(Host.app(), TimerService.class));
        host.pump();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        long left = service.getCountingTime();
        Thread.sleep(1500);
        assertEquals(left, service.getCountingTime());
    }
}
