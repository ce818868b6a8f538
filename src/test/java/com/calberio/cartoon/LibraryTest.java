/*
 * Drives the app's dialogs and storage helpers under Robolectric through a Host that launches the
 * app, sends key events and pumps the main looper. Each test starts from Env.launch(). Dialogs are
 * shown and then pumped so their windows are in place before any key arrives. The dialog tests
 * move with D-pad keys and check which activity ends on top and the extras it was given. The
 * storage test writes through VodRecordManager and SharedPreferenceUtils and reads back to check
 * ordering, removal and the day rollover, then checks the cipher round trip and the bundled
 * config.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.calberio.cartoon.activity.CartoonDetailsActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.config.ConfigManager;
import com.calberio.cartoon.config.Secret;
import com.calberio.cartoon.entity.GameEntity;
import com.calberio.cartoon.entity.RecordItemEntity;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.utils.VodRecordManager;
import com.calberio.cartoon.view.AppIntroduceDlg;
import com.calberio.cartoon.view.ExitDlg;
import com.calberio.cartoon.view.NetErrorDlg;
import com.calberio.cartoon.view.TaskFinishDlg;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Shows the dialog, then pumps the host so the work queued for the new window runs before the
     * caller sends keys.
     */
    private static void show(Host host, Dialog d) {
        d.show();
        host.pump();
    }

    /** ExitDlg over home, filled with the server's recommendations; picks the n-th (1..5). */
    private static Activity pickInExitDlg(final Host host, int n) {
        // Built over the current top activity with the recommendation list ContentManager holds,
        // so it needs the launch to have loaded the server's data.
        ExitDlg dlg = new ExitDlg(host.top(), ContentManager.getExitRecommends());
        show(host, dlg);
        // UP, then four LEFT presses, move focus to the leftmost recommendation tile. From there
        // n-1 RIGHT presses reach tile n, so n=1 sends none and n=2 sends one.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        for (int i = 0; i < 4; i++) host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 1; i < n; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        // Picking a tile closes the dialog; the activity it opened is then on top and is returned.
        assertFalse(dlg.isShowing());
        return host.top();
    }

    @Test
    public void exitDlgOpensTheSeriesAndTheVideoItRecommends() {
        final Host host = Env.launch();
        // Tile 1 opens the series details with vid 21, and tile 2 opens the player with vd_id
        // 5003, as the server data gives them.
        Activity a = pickInExitDlg(host, 1);
        assertTrue(a instanceof CartoonDetailsActivity);
        assertEquals(21, a.getIntent().getIntExtra("vid", -1));
        // Waits until no dialog is open so the Back below reaches the details screen itself.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return Host.dialog() == null;
            }
        });
        host.key(KeyEvent.KEYCODE_BACK);
        // Back has returned to home, where the exit dialog is built again for the second pick.
        a = pickInExitDlg(host, 2);
        assertTrue(a instanceof WYPlayActivity);
        assertEquals("5003", a.getIntent().getStringExtra("vd_id"));

        // stay closes it; exit runs the caller's action
        host.key(KeyEvent.KEYCODE_BACK);
        // The player needs two Backs to leave, which brings home back on top before the next
        // dialog is built.
        host.key(KeyEvent.KEYCODE_BACK);
        // Built with an empty string as its data. From here the test only uses the stay and exit
        // buttons.
        ExitDlg dlg = new ExitDlg(host.top(), "");
        final List<View> exits = new ArrayList<View>();
        dlg.setExitBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                exits.add(v);
            }
        });
        show(host, dlg);
        // RIGHT moves to the exit button, and ENTER runs the caller's listener once.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(1, exits.size());
        // LEFT returns to the stay button, whose ENTER dismisses the dialog.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(dlg.isShowing());
    }

    @Test
    public void otherDialogsOpenWithTheirLayouts() {
        Host host = Env.launch();
        // The introduction dialog closes on ENTER.
        Dialog d = new AppIntroduceDlg(host.top());
        show(host, d);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(d.isShowing());

        // Both listeners record into clicks. Retry has focus first, so ENTER fires retry, then
        // RIGHT and ENTER fire exit, giving the list [retry, exit].
        NetErrorDlg net = new NetErrorDlg(host.top());
        final List<String> clicks = new ArrayList<String>();
        net.setRetryListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicks.add("retry");
            }
        });
        net.setExitListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicks.add("exit");
            }
        });
        show(host, net);
        host.key(KeyEvent.KEYCODE_ENTER);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("[retry, exit]", clicks.toString());
        // The test dismisses it itself before showing the next dialog.
        net.dismiss();

        // Once shown with 2 as its argument, the dialog must have set a background on img_task and
        // an animation on img_light.
        TaskFinishDlg task = new TaskFinishDlg(host.top(), 2);
        show(host, task);
        assertNotNull(task.findViewById(R.id.img_task).getBackground());
        assertNotNull(task.findViewById(R.id.img_light).getAnimation());
    }

    @Test
    public void storesCodersAndConfig() throws Exception {
        Env.launch();
        Context ctx = Host.app();
        // play history: most recent first, a re-saved vid moves to the front
        VodRecordManager records = VodRecordManager.getInstance(ctx);
        // 7001 is saved twice, so three saves leave two records. The third save (progress 20,
        // title t2) replaces the first and moves to the front, ahead of 7002.
        String[] vids = {"7001", "7002", "7001"};
        for (int i = 0; i < vids.length; i++) {
            RecordItemEntity r = new RecordItemEntity();
            r.vid = vids[i];
            r.title = "t" + i;
            r.playProgress = 10 * i;
            records.saveHistoryItem(r);
        }
        List<RecordItemEntity> list = records.getList();
        assertEquals("7001", list.get(0).vid);
        assertEquals(20, list.get(0).playProgress);
        assertEquals("7002", list.get(1).vid);
        assertEquals("t2", records.getVodRecord("7001").title);
        // A vid that was never saved gives null.
        assertNull(records.getVodRecord("7999"));

        // installed games: saved as the game list's json, removed by name
        SharedPreferenceUtils.saveGamejson(ctx, "{\"id\":3,\"name\":\"小熊赛车\",\"gameLabel\":\"com.calberio.game.bearracing\",\"sketch\":\"s\",\"url\":\"u3\",\"size\":\"1.2M\"}");
        SharedPreferenceUtils.saveGamejson(ctx, "{\"id\":4,\"name\":\"海底探险\",\"gameLabel\":\"com.calberio.game.oceanadventure\",\"url\":\"u4\"}");
        List<GameEntity> games = SharedPreferenceUtils.getExistGames(ctx);
        assertEquals(2, games.size());
        assertEquals("com.calberio.game.bearracing", games.get(0).gameLabel);
        assertEquals("s.apk", games.get(0).apkName);
        // Removing the first game leaves only the entry with id 4.
        SharedPreferenceUtils.removeGamejson(ctx, games.get(0));
        games = SharedPreferenceUtils.getExistGames(ctx);
        assertEquals(1, games.size());
        assertEquals(4, games.get(0).id);
        // daily task stages: kept for the day, the previous day dropped; the exit recommendations stay
        SharedPreferenceUtils.saveExitRecommendJson(ctx, "{\"Status\":1}");
        // Each save appends a comma and the number to that day's string, so two saves under one
        // key give ,1,2.
        SharedPreferenceUtils.saveDate(ctx, "2024-5-1", 1);
        SharedPreferenceUtils.saveDate(ctx, "2024-5-1", 2);
        assertEquals(",1,2", SharedPreferenceUtils.getString(ctx, "2024-5-1"));
        // A save under a new day key empties the earlier day's string and starts the new one as
        // ,1.
        SharedPreferenceUtils.saveDate(ctx, "2024-5-2", 1);
        assertEquals("", SharedPreferenceUtils.getString(ctx, "2024-5-1"));
        assertEquals(",1", SharedPreferenceUtils.getString(ctx, "2024-5-2"));
        assertEquals("{\"Status\":1}", SharedPreferenceUtils.getExitRecommendJson(ctx));

        // DESede (the pay reports' cipher) and MD5
        String secret = Secret.DESEncrypt("order_sn=A1&money=20.0", "calberio_cartoon_appkey");
        assertNotEquals("", secret);
        assertEquals("order_sn=A1&money=20.0", Secret.DESDecrypt(secret, "calberio_cartoon_appkey"));
        assertEquals("90DAD17FCFF9DC007EECF3757E79146E", Secret.MD5("abc"));

        // assets/config.json
        assertEquals("10001", ConfigManager.getInstance(ctx).getConfigInfo().optString("appId"));
        assertEquals("calberio", CalberioCartoonApp.brand);
    }
}
