/*
 * Tests the game centre's H5 and native games. openGameCentre walks from home to the centre and
 * waits until no dialog is shown and at least four items are laid out. focusGame presses Right
 * until the named game has focus. freeSpace sets how much free space the data directory reports.
 * The first test opens an H5 game, then downloads, installs, launches, relaunches and removes a
 * native game in the virtual space, including what happens when its process ends. The second test
 * shows that too little space opens a cleaning dialog that leads to game removal.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.H5GameActivity;
import com.calberio.cartoon.activity.LoadingActivity;
import com.calberio.cartoon.activity.ParentsControlActivity;
import com.calberio.cartoon.utils.SharedPreferenceUtils;
import com.calberio.cartoon.view.GameCleanDlg;
import com.calberio.cartoon.view.GameItemView;
import com.calberio.host.Host;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The package that the tests check for in the virtual space and on the launched intent.
     */
    static final String RACING = "com.calberio.game.bearracing";

    /** Home -> game centre (type 0) with the server's games loaded. */
    public static Host openGameCentre() {
        final Host host = Env.launch();
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                // All four checks must hold together: the centre is on top, its waiting dialog is
                // gone, and the root already has at least four children.
                return host.top() instanceof GameCenterActivity && Host.dialog() == null
                        && host.top().findViewById(R.id.layout_root) != null
                        && ((android.view.ViewGroup) host.top().findViewById(R.id.layout_root)).getChildCount() >= 4;
            }
        });
        return host;
    }

    /** Moves the focus right along the game items until the named game has it. */
    public static void focusGame(Host host, String title) {
        // At most six moves; if the game never gets focus, the error carries the host's
        // description.
        for (int i = 0; i < 6; i++) {
            View f = host.top().getWindow().getDecorView().findFocus();
            if (f instanceof GameItemView && title.equals(((GameItemView) f).getData().title)) return;
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        throw new AssertionError("no game " + title + "\n" + host.describe());
    }

    static void freeSpace(long bytes) {
        // Converts the byte count into blocks of ShadowStatFs.BLOCK_SIZE with a fixed total of
        // 1000000 blocks; the int cast limits how large a value can be given.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, (int) (bytes / ShadowStatFs.BLOCK_SIZE), (int) (bytes / ShadowStatFs.BLOCK_SIZE));
    }

    @Test
    public void playH5GameThenDownloadInstallLaunchAndRemoveNativeGame() throws Exception {
        final Host host = openGameCentre();
        // The description includes the centre's title, which shows that the right screen opened.
        assertTrue(host.describe(), host.describe().contains("游戏中心"));

        // H5 game: the WebView opens the game's page from the server
        focusGame(host, "拼图乐园");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof H5GameActivity);
        String url = shadowOf((WebView) host.top().findViewById(R.id.web_game)).getLastLoadedUrl();
        // The page must come from the local test server, so the test needs no outside network.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/files/h5_puzzle.html"));
        host.key(KeyEvent.KEYCODE_BACK);

        // native game with enough space: download with progress, install and launch in the virtual space
        freeSpace(1024L * 1024 * 1024);
        // The number of intents started so far; the next launch is the one at this index.
        final int launches = VActivityManager.get().getStartedIntents().size();
        focusGame(host, "小熊赛车");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof LoadingActivity);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                // Waits for the download and install to finish, which ends with a new launch.
                return VActivityManager.get().getStartedIntents().size() > launches;
            }
        });
        // Gives the loading page time to update its progress text after the launch.
        host.advance(100);
        assertTrue(VirtualCore.get().isAppInstalled(RACING));
        // other apps may not write the app's files or the downloaded package
        for (File f : new File[] {host.top().getFilesDir(), new File(host.top().getCacheDir(), RACING + ".apk")}) {
            // Checks both the app's files directory and the downloaded package in the cache
            // directory.
            assertFalse(f + "", Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        // The first intent started after the snapshot targets the game's package.
        assertEquals(RACING, VActivityManager.get().getStartedIntents().get(launches).getPackage());
        String progress = ((TextView) host.top().findViewById(R.id.tv_percent)).getText().toString();
        // The text is a percentage followed by the loading label and any number of dots.
        assertTrue(progress, progress.matches("\\d+%资源加载中•*"));
        host.key(KeyEvent.KEYCODE_BACK);

        // installed: a second start launches it at once, even when space is now short
        freeSpace(10L * 1024 * 1024);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof LoadingActivity);
        assertEquals("正在启动游戏•••", ((TextView) host.top().findViewById(R.id.tv_percent)).getText().toString());
        // Two launches since the snapshot: the one after the download and this one.
        assertEquals(launches + 2, VActivityManager.get().getStartedIntents().size());
        // the recent-apps list opens and closes: the page stays, the game is not ended
        Host.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Pumping delivers the broadcast before the checks.
        host.pump();
        assertTrue(host.top() instanceof LoadingActivity);
        // Closing the recent-apps list must not kill the game.
        assertEquals(0, VirtualCore.get().getKillCount());
        // the game's process ends: the virtual space says so and the loading page closes
        Host.app().sendBroadcast(new Intent(LoadingActivity.ACTION_PROCESS_DEAD));
        host.pump();
        // Leaving the loading page returns to the game centre.
        assertTrue(host.top() instanceof GameCenterActivity);
        host.key(KeyEvent.KEYCODE_BACK);

        // parents' centre -> game removal lists it; OK removes it
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof ParentsControlActivity);
        // Two Downs put the focus on the game-removal row.
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.rl_game_remove, host.top().getWindow().getDecorView().findFocus().getId());
        assertTrue(host.describe(), host.describe().contains("小熊赛车"));
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right moves to the listed game and Centre removes it from the virtual space and from the
        // stored list of games.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(VirtualCore.get().isAppInstalled(RACING));
        assertEquals(null, SharedPreferenceUtils.getExistGames(host.top()));
    }

    @Test
    public void lowSpaceOpensCleanDialogToGameRemoval() {
        final Host host = openGameCentre();
        // 100 MiB counts as too little for this game, so nothing is installed.
        freeSpace(100L * 1024 * 1024);
        focusGame(host, "小熊赛车");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.dialog() instanceof GameCleanDlg);
        assertFalse(VirtualCore.get().isAppInstalled(RACING));

        // Centre on the dialog closes it and opens the parents' centre with the removal row
        // already focused.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(null, Host.dialog());
        assertTrue(host.top() instanceof ParentsControlActivity);
        assertEquals(R.id.rl_game_remove, host.top().getWindow().getDecorView().findFocus().getId());
    }
}
