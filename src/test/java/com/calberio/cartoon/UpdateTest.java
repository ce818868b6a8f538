/*
 * Drives the app's self-update through the simulated host against the content server: the update
 * prompt is shown with the server's description, the package is downloaded with a progress dialog
 * and handed to the installer, and no prompt appears when the installed version already matches.
 * Each test waits on Env.await until a condition holds, because server answers and downloads
 * arrive asynchronously. Installs show up in host.outside, where Host puts intents no activity of
 * this app handles, so one entry there means exactly one install request.
 */
package com.calberio.cartoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calberio.cartoon.utils.ContentManager;
import com.calberio.cartoon.utils.UpdateCallbackListenerImpl;
import com.calberio.cartoon.view.DialogUpdata;
import com.calberio.cartoon.view.DownloadDialog;
import com.calberio.host.Host;
import com.renmevex.update.RenmeVexUpdate;
import com.renmevex.update.RenmeVexUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

/** The server offers version 2 of the app (data.json "updates"); this build is version 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void offeredUpdateIsDownloadedWithProgressAndInstalled() throws Exception {
        final Host host = new Host();
        host.launch();
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return Host.dialog() instanceof DialogUpdata;
            }
        });
        assertEquals("1. 新增海底探险游戏\n2. 修复已知问题",
                ((TextView) Host.dialog().findViewById(R.id.tv_updata_desc)).getText().toString());
        DialogUpdata prompt = (DialogUpdata) Host.dialog();
        // Host.key sends the key to the showing dialog first and pumps afterwards, so the prompt
        // is still the dialog being pressed.
        host.key(KeyEvent.KEYCODE_ENTER); // "update now" has the focus
        // The second press must not start a second download; the size check below proves only one
        // install intent was produced.
        prompt.findViewById(R.id.btn_updata_ok).performClick(); // pressed again before the progress shows
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !host.outside.isEmpty();
            }
        });
        // The sleep lets the last progress and completion messages be posted, and pump then runs
        // them, so the dialog reads its final 100 values.
        Thread.sleep(1000);
        host.pump();
        assertEquals(1, host.outside.size());
        DownloadDialog progress = (DownloadDialog) Host.dialog();
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.download_progress)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must match the served package byte for byte, not just exist.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/cartoon_update.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // After handing the package to the installer the app ends its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the package stays readable for the installer but writable by the app alone
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(
                new File(install.getData().getPath()).toPath())));
    }

    /** A package larger than one read gives fractional percentages, here written with a decimal comma. */
    @Test
    @Config(qualifiers = "+de-rDE")
    public void largerPackageDownloadsInAGermanLocale() {
        final Host host = Env.launch();
        // The update info is built directly with a URL to a larger served package instead of the
        // server's offer, and pump then shows the prompt.
        new UpdateCallbackListenerImpl(Host.app()).onUpdate(new RenmeVexUpdateInfo(
                "http://127.0.0.1:" + TestApp.server.getPort() + "/files/oceanadventure.apk", ""));
        host.pump();
        host.key(KeyEvent.KEYCODE_ENTER);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !host.outside.isEmpty();
            }
        });
        // The full length proves every read was written, despite percentages formatted with a
        // decimal comma under the German locale.
        assertEquals(1229332, new File(host.outside.get(0).getData().getPath()).length());
    }

    @Test
    public void noNewerVersionSendsIsNew() {
        Host host = Env.launch();
        // the app is already version 2
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 2;
        final List<Intent> isNew = new ArrayList<Intent>();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isNew.add(intent);
            }
        }, new IntentFilter("com.action.ISNEW"));
        // A new check runs after the version change, so the comparison uses 2.
        RenmeVexUpdate.checkUpdate(Host.app(), ContentManager.SERVER_URL, new UpdateCallbackListenerImpl(Host.app()));
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !isNew.isEmpty();
            }
        });
        // Only the broadcast follows; no update prompt is opened.
        assertFalse(Host.dialog() instanceof DialogUpdata);
    }
}
