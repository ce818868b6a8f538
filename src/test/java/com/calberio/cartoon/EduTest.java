package com.calberio.cartoon;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.cartoon.activity.EduVideosActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.host.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EduTest {

    private static final String DEMO_SERVICE = "com.calberio.cartoon.Service.DemoService";

    static void keys(Host host, int... codes) {
        for (int code : codes) {
            host.key(code);
            host.advance(300);
        }
    }

    /** Opens a home category (DOWN DOWN reaches the first one) and waits for its first page. */
    private static GridView open(Host host, int rights) {
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        for (int i = 0; i < rights; i++) keys(host, KEYCODE_DPAD_RIGHT);
        keys(host, KEYCODE_ENTER);
        assertTrue(host.top() instanceof EduVideosActivity);
        final GridView grid = (GridView) host.top().findViewById(R.id.grid_videos);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return grid.getCount() > 0;
            }
        });
        host.advance(300);
        return grid;
    }

    private static int vdId(Host host) {
        return Integer.parseInt(host.top().getIntent().getStringExtra("vd_id"));
    }

    /** Leaves the pay page once its products have come (Back would only close its waiting dialog before). */
    static void leavePayPage(Host host) {
        assertTrue(host.top() instanceof PayIntroduceActivity);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return Host.dialog() == null;
            }
        });
        keys(host, KEYCODE_BACK);
    }

    /** Waits until the player has opened its media (on a thread of its own) and shows its length. */
    static void awaitPlaying(Host host) {
        final TextView total = (TextView) host.top().findViewById(R.id.tv_total_time);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !"00:00".equals(total.getText().toString());
            }
        });
    }

    static void leavePlayer(Host host) {
        for (int i = 0; i < 4 && host.top() instanceof WYPlayActivity; i++) keys(host, KEYCODE_BACK);
    }

    @Test
    public void categoriesAndTheGatesOfFreeTrialAndLockedVideos() {
        Host host = Env.launch();
        GridView grid = open(host, 0);
        EduVideosActivity edu = (EduVideosActivity) host.top();
        assertEquals("少儿教育", ((TextView) edu.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, ((ListView) edu.findViewById(R.id.type_list)).getCount());
        assertEquals("识字启蒙", ((TextView) edu.findViewById(R.id.tv_type_title)).getText().toString());
        assertEquals("26个", ((TextView) edu.findViewById(R.id.tv_page)).getText().toString());

        // first video (is_vip 2): plays free, no trial timer
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        assertEquals(5001, vdId(host));
        assertEquals(2, host.top().getIntent().getIntExtra("_isNeedVip", -1));
        assertFalse(host.services.containsKey(DEMO_SERVICE));
        leavePlayer(host);

        // back on the page the category list has focus; one row down (is_vip 1): a trial with the timer service
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertTrue(host.top() instanceof WYPlayActivity);
        assertEquals(5005, vdId(host));
        assertEquals(1, host.top().getIntent().getIntExtra("_isNeedVip", -1));
        assertTrue(host.services.containsKey(DEMO_SERVICE));
        leavePlayer(host);
        assertFalse(host.services.containsKey(DEMO_SERVICE));

        // two right, one down (is_vip 0): a non-VIP user goes to the pay page
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        leavePayPage(host);
        assertTrue(host.top() instanceof EduVideosActivity);

        // songs: three categories of their own
        keys(host, KEYCODE_BACK);
        grid = open(host, 4);
        edu = (EduVideosActivity) host.top();
        assertEquals("儿歌童谣", ((TextView) edu.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, ((ListView) edu.findViewById(R.id.type_list)).getCount());
        assertEquals(10, grid.getCount());
    }

    @Test
    public void gridPagesUntilTheTotalAndKeepsEveryPageAfterReturning() {
        Host host = Env.launch();
        final GridView grid = open(host, 0);
        keys(host, KEYCODE_DPAD_RIGHT);
        // down to the last loaded row: the next page is appended
        for (int i = 0; i < 5; i++) keys(host, KEYCODE_DPAD_DOWN);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return grid.getCount() == 26;
            }
        });
        // at the end of the total nothing more is asked for
        for (int i = 0; i < 3; i++) keys(host, KEYCODE_DPAD_DOWN);
        host.advance(1000);
        assertEquals(26, grid.getCount());

        // a locked video of the second page, then back: the grid still holds both pages
        keys(host, KEYCODE_ENTER);
        leavePayPage(host);
        host.advance(1000);
        assertTrue(host.top() instanceof EduVideosActivity);
        assertEquals(26, grid.getCount());
        assertEquals("识字第1课", ((com.calberio.cartoon.entity.VideoEntity) grid.getItemAtPosition(0)).title);
    }

    @Test
    public void aCategoryThatCannotBeReachedSaysSo() {
        final Host host = Env.launch();
        open(host, 0);
        Env.serve(null, new Runnable() {
            public void run() {
                keys(host, KEYCODE_DPAD_DOWN);
                Env.await(host, new Env.Condition() {
                    public boolean holds() {
                        return "无数据！".equals(ShadowToast.getTextOfLatestToast());
                    }
                });
            }
        });
    }

    @Test
    public void aTypeOrAListThatDoesNotComeDropsTheWaitingDialog() throws Exception {
        final Host host = Env.launch();
        Env.serve(Env.data("types", new JSONArray("[{\"id\":11,\"parent_id\":1,\"name\":\"识字启蒙\",\"sort\":1},"
                + "{\"id\":15,\"parent_id\":1,\"name\":\"自然拼读\",\"sort\":2}]")), new Runnable() {
            public void run() {
                GridView grid = open(host, 0);
                // the second type has no videos: the server answers a failure
                keys(host, KEYCODE_DPAD_DOWN);
                Env.await(host, ParentsTest.NO_DIALOG);
                keys(host, KEYCODE_DPAD_UP);
                assertEquals(View.VISIBLE, grid.getVisibility());
                keys(host, KEYCODE_BACK);
            }
        });
        Env.serve(null, new Runnable() {
            public void run() {
                keys(host, KEYCODE_ENTER);
                assertTrue(host.top() instanceof EduVideosActivity);
                Env.await(host, ParentsTest.NO_DIALOG);
            }
        });
    }

    @Test
    public void aTypeChosenWhileAnotherLoadsShowsItsOwnVideos() {
        Host host = Env.launch();
        GridView grid = open(host, 0);
        final TextView count = (TextView) host.top().findViewById(R.id.tv_page);
        // the server holds the answer for 数学思维 while Back closes the waiting dialog and 快乐英语 is chosen
        synchronized (ReflectionHelpers.getField(TestApp.server, "data")) {
            keys(host, KEYCODE_DPAD_DOWN, KEYCODE_BACK, KEYCODE_DPAD_DOWN);
        }
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return !"26个".equals(count.getText().toString());
            }
        });
        host.advance(300);
        assertEquals("快乐英语", ((TextView) host.top().findViewById(R.id.tv_type_title)).getText().toString());
        assertEquals("6个", count.getText().toString());
        assertEquals(6, grid.getCount());
    }
}
