/*
 * Host stand-in: plays the part of Android's activity manager for the app under Robolectric.
 * It launches the launcher activity, starts the activities and services the app asks for, keeps the
 * back stack (singleTask / CLEAR_TOP bring an existing screen back), delivers keys to the top window
 * (D-pad focus moves as the view root would), reports the device's storage, starts animations at the next frame
 * and describes and draws what is on screen. Not part of the app.
 */
package com.calberio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    /** Intents for other apps (installer, browser...) that no activity of this app handles. */
    public final List<Intent> outside = new ArrayList<Intent>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher would. */
    public Activity launch() {
        // a TV has no touch mode: focus shows from the start
        try {
            ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // the device's media player plays the app's sounds (TimerService's looping bg_music); as one
        // day-long play, since Robolectric's player doubles its pending events on each loop
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
            }
        });
        // the device's storage: the machine's free space where the app keeps its data
        File data = app().getFilesDir();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(data.getTotalSpace()),
                blocks(data.getFreeSpace()), blocks(data.getUsableSpace()));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
        return top();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and starts what was asked for, until nothing is pending. */
    public void pump() {
        ShadowApplication sa = shadowOf(app());
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (top() != null) startAnimations(top().getWindow().getDecorView());
            if (dialog() != null) startAnimations(dialog().getWindow().getDecorView());
            boolean busy = false;
            Intent s;
            while ((s = sa.getNextStartedService()) != null) {
                startService(s);
                busy = true;
            }
            while ((s = sa.getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(s.getComponent().getClassName());
                if (c != null) c.destroy();
                busy = true;
            }
            Intent a;
            while ((a = sa.getNextStartedActivity()) != null) {
                startActivity(a);
                busy = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    busy = true;
                }
            }
            if (!busy) return;
        }
    }

    /** An animation the app started begins now, as at the device's next frame. */
    private static void startAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null && a.getStartTime() == Animation.START_ON_FIRST_FRAME) {
            a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) startAnimations(g.getChildAt(i));
        }
    }

    /** Lets the app's clock run on (timers, delayed messages, player position). */
    public void advance(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(500, end - SystemClock.uptimeMillis())));
            pump();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, services.size());
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app().getPackageManager()));
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
            outside.add(intent);
            System.out.println("host: intent for another app: " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass().getName().equals(name) && (singleTask(c.get())
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                while (stack.size() - 1 > i) finish(stack.size() - 1);
                c.newIntent(intent);
                return;
            }
        }
        Activity current = top();
        if (current != null) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        stack.add(c);
        c.create();
        // a service the screen starts in onCreate runs before the screen's later messages arrive, as on Android
        Intent s;
        while ((s = shadowOf(app()).getNextStartedService()) != null) startService(s);
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (current != null && !current.isFinishing()) stack.get(stack.size() - 2).stop();
    }

    private static boolean singleTask(Activity a) {
        try {
            ActivityInfo info = a.getPackageManager().getActivityInfo(a.getComponentName(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finish(int index) {
        boolean wasTop = index == stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(index);
        c.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Presses and releases a key on the top window (a showing dialog first), as the view root would. */
    public void key(int code) {
        if (top() == null) return;
        long now = SystemClock.uptimeMillis();
        android.view.Window.Callback target = dialog() != null ? dialog() : top();
        boolean handled = target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (!handled) moveFocus(code);
        target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        pump();
    }

    /** The dialog showing over the screen, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private void moveFocus(int code) {
        int dir;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: dir = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: dir = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: dir = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: dir = View.FOCUS_RIGHT; break;
            default: return;
        }
        View root = window().getDecorView();
        View focused = root.findFocus();
        View next = focused != null ? focused.focusSearch(dir) : root.focusSearch(dir);
        if (next != null) next.requestFocus(dir);
    }

    private android.view.Window window() {
        return dialog() != null ? dialog().getWindow() : top().getWindow();
    }

    /** One line each: top activity, focused view, visible texts. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("top: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a == null) return sb.toString();
        if (dialog() != null) sb.append("dialog: ").append(dialog().getClass().getName()).append('\n');
        View root = window().getDecorView();
        View f = root.findFocus();
        sb.append("focus: ").append(f == null ? "(none)" : f.getClass().getSimpleName() + name(f)).append('\n');
        List<String> texts = new ArrayList<String>();
        texts(root, texts);
        sb.append("texts: ").append(texts).append('\n');
        return sb.toString();
    }

    private static String name(View v) {
        try {
            return v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** The window is drawn at this frame's time, so animations show as far as they have run. */
    private static void frameTime(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                AnimationUtils.currentAnimationTimeMillis());
    }

    /** Draws the top window into a PNG file. */
    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = 1920, h = 1080;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        frameTime(root);
        root.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
            frameTime(d);
            d.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
