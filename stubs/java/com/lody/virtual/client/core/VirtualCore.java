// Stand-in for VirtualApp's com.lody.virtual.client.core.VirtualCore: the virtual space that installs and runs game
// APKs. installPackage reads the APK (a ZIP) entry AndroidManifest.xml as text and takes its package="..." name;
// a file that is not a ZIP or has no such entry fails. The installed package names are kept in the files dir
// (one per line) so they survive restarts. Launches are recorded by VActivityManager; killAllApps is counted
// (getKillCount).
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lody.virtual.remote.InstallResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VirtualCore {

    private static final String TAG = "VirtualCore";
    private static final String INSTALLED_FILE = "virtual_installed.txt";
    private static final Pattern PACKAGE_ATTR = Pattern.compile("<manifest\\b[^>]*\\bpackage\\s*=\\s*\"([^\"]+)\"");
    private static final VirtualCore sInstance = new VirtualCore();

    private Context context;
    private final Set<String> installed = new LinkedHashSet<String>();
    private int killCount;

    public static VirtualCore get() {
        return sInstance;
    }

    /** Called by the Application: loads the installed list of this context's files dir. */
    public synchronized void startup(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        installed.clear();
        killCount = 0;
        File file = new File(this.context.getFilesDir(), INSTALLED_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        installed.add(line.trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
        }
    }

    public synchronized boolean isAppInstalled(String pkg) {
        return pkg != null && installed.contains(pkg);
    }

    /**
     * Unlike VirtualApp, the APK is neither copied nor run through Android's package parser. Only
     * a manifest whose text holds a package="..." attribute on <manifest> is accepted, and the
     * name alone is recorded.
     */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        try {
            ZipFile zip = new ZipFile(apkPath);
            try {
                ZipEntry entry = zip.getEntry("AndroidManifest.xml");
                if (entry == null) {
                    result.error = "no AndroidManifest.xml in " + apkPath;
                    return result;
                }
                Matcher m = PACKAGE_ATTR.matcher(readText(zip.getInputStream(entry)));
                if (!m.find()) {
                    result.error = "no package name in AndroidManifest.xml";
                    return result;
                }
                result.packageName = m.group(1);
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            result.error = "not an APK: " + apkPath + " (" + e.getMessage() + ")";
            return result;
        }
        installed.add(result.packageName);
        save();
        result.isSuccess = true;
        Log.d(TAG, "installed " + result.packageName + " from " + apkPath);
        return result;
    }

    public synchronized boolean uninstallPackage(String pkg) {
        if (!installed.remove(pkg)) {
            return false;
        }
        save();
        Log.d(TAG, "uninstalled " + pkg);
        return true;
    }

    /** The launch intent of an installed app, or null when it is not installed. */
    public synchronized Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalled(pkg)) {
            return null;
        }
        // Only the package is set and no launcher component is resolved, as VirtualApp would. This
        // is enough for VActivityManager.startActivity here, which checks just the package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        return intent;
    }

    /**
     * Unlike VirtualApp, no virtual process is stopped by this call.
     */
    public synchronized void killAllApps() {
        Log.d(TAG, "killAllApps");
        killCount++;
    }

    /** How many times killAllApps was called since startup. */
    public synchronized int getKillCount() {
        return killCount;
    }

    private void save() {
        File file = new File(context.getFilesDir(), INSTALLED_FILE);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (String pkg : installed) {
                    writer.write(pkg);
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            in.close();
        }
    }
}
