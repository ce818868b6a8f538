/*
 * Robolectric tests of a cartoon series opened from the cartoon centre, driven by keys. The first
 * test pages episodes by row and tab, sends a locked episode to the pay page, plays the series
 * with its playlist and automatic next episode, and saves the last place watched. The second test
 * checks that an episode picked from the playlist is the one saved. The third checks that, served
 * nothing, the details page and the centre drop their waiting dialogs. The helpers text and row
 * read what the screen shows, and openFirstSeries waits for a loaded details page.
 */
package com.calberio.cartoon;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static com.calberio.cartoon.EduTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calberio.cartoon.activity.CartoonDetailsActivity;
import com.calberio.cartoon.activity.GameCenterActivity;
import com.calberio.cartoon.activity.WYPlayActivity;
import com.calberio.cartoon.utils.Constants;
import com.calberio.cartoon.view.EpisodeSectionView;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoonTest {

    /**
     * Reads a TextView's text as a plain String for assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The episode numbers shown in a row (the focused one shows none). */
    private static String row(Activity a, int id) {
        // Joins each child button's text with single spaces and trims the end, so a focused button
        // showing no number leaves only a gap that the join then absorbs.
        ViewGroup g = (ViewGroup) a.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) sb.append(((Button) g.getChildAt(i)).getText()).append(' ');
        return sb.toString().trim();
    }

    /** From the cartoon centre opens the first series (小熊探险队, 26 episodes) and waits for it. */
    private static Activity openFirstSeries(Host host) {
        // Presses Enter at most twice, each time only once no dialog is showing, and stops as soon
        // as the details page is on top.
        assertTrue(host.top() instanceof GameCenterActivity);
        for (int i = 0; i < 2 && !(host.top() instanceof CartoonDetailsActivity); i++) {
            Env.await(host, new Env.Condition() {
                public boolean holds() {
                    return Host.dialog() == null;
                }
            });
            keys(host, KEYCODE_ENTER);
        }
        final Activity details = host.top();
        assertTrue(details instanceof CartoonDetailsActivity);
        // Waits until the top row has buttons, then runs the clock 600 ms on, as the tests also do
        // after each page turn, before rows are read.
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return ((ViewGroup) details.findViewById(R.id.top_list)).getChildCount() > 0;
            }
        });
        host.advance(600);
        return details;
    }

    @Test
    public void seriesPagesLockedEpisodeAndSeriesPlayWithAutoNext() {
        Host host = Env.launch();
        // Two downs, a right and Enter lead from the start screen to the cartoon centre.
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        Activity details = openFirstSeries(host);
        assertEquals("小熊探险队", text(details, R.id.tv_title));
        assertEquals("26集 | 中国大陆", text(details, R.id.tv_status));
        ViewGroup tabs = (ViewGroup) details.findViewById(R.id.layout_switcher);
        // With 10 episodes per row and two rows per page, 26 episodes make 2 tabs: 1 to 20 and 21
        // to 26.
        assertEquals(2, tabs.getChildCount());
        assertEquals("21 - 26集", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_section)).getText().toString());
        // Episode 1 has focus, so its number is left out and the row starts at 2.
        assertEquals("2 3 4 5 6 7 8 9 10", row(details, R.id.top_list));
        assertEquals(10, ((ViewGroup) details.findViewById(R.id.bottom_list)).getChildCount());

        // right past episode 10 turns to the second page (21-26, one row)
        for (int i = 0; i < 10; i++) keys(host, KEYCODE_DPAD_RIGHT);
        host.advance(600);
        // Focus is on episode 21, so its number is missing; the six episodes fit one row and the
        // bottom row is hidden.
        assertEquals("22 23 24 25 26", row(details, R.id.top_list));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.bottom_list).getVisibility());
        // up to its tab, left to the first tab: page one again
        keys(host, KEYCODE_DPAD_UP);
        // Up from the episode row lands on the tab, an EpisodeSectionView.
        assertTrue(details.getWindow().getDecorView().findFocus() instanceof EpisodeSectionView);
        keys(host, KEYCODE_DPAD_LEFT);
        host.advance(600);
        // With focus on the tab no episode is focused, so all ten numbers show.
        assertEquals("1 2 3 4 5 6 7 8 9 10", row(details, R.id.top_list));

        // episode 6 is locked: the pay page
        keys(host, KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 5; i++) keys(host, KEYCODE_DPAD_RIGHT);
        host.advance(600);
        assertEquals("第6集 萤火虫之夜", text(details, R.id.tv_episode_title));
        keys(host, KEYCODE_ENTER);
        // The locked episode opened the pay page; leaving it returns to the details page.
        EduTest.leavePayPage(host);
        assertTrue(host.top() instanceof CartoonDetailsActivity);

        // episode 1 plays the series with its playlist; at its end the next one follows
        for (int i = 0; i < 5; i++) keys(host, KEYCODE_DPAD_LEFT);
        keys(host, KEYCODE_ENTER);
        Activity player = host.top();
        assertTrue(player instanceof WYPlayActivity);
        assertEquals(Constants.TYPE_CARTOON_ENTITY, player.getIntent().getIntExtra("data_type", 0));
        assertEquals(0, player.getIntent().getIntExtra("play_index", -1));
        assertEquals(26, ((ListView) player.findViewById(R.id.play_list)).getCount());
        EduTest.awaitPlaying(host);
        assertEquals("第1集 森林的早晨", text(player, R.id.tv_play_title));
        // Running the clock 46 seconds on passes the end of episode 1, and the player moves on to
        // episode 2 by itself.
        host.advance(46000);
        assertEquals("第2集 迷路的小鸟", text(player, R.id.tv_play_title));

        // leaving saves the place; the details page shows it, also when opened again
        EduTest.leavePlayer(host);
        assertTrue(host.top() instanceof CartoonDetailsActivity);
        // The place is saved on leaving the player, so the details page names episode 2, the one
        // playing then.
        assertEquals("上次观看到第2集", text(details, R.id.tv_history));
        // Back closes the details page; opening the series again must read the saved place, not
        // only the in-memory one.
        keys(host, KEYCODE_BACK);
        details = openFirstSeries(host);
        assertEquals("上次观看到第2集", text(details, R.id.tv_history));
    }

    /** An episode chosen from the playlist is the one the saved place names. */
    @Test
    public void episodeChosenFromThePlaylistIsSaved() {
        Host host = Env.launch();
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        Activity details = openFirstSeries(host);
        // Enter plays episode 1; three downs in the playlist move from index 0 to index 3, episode
        // 4.
        keys(host, KEYCODE_ENTER);
        EduTest.awaitPlaying(host);
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertEquals("第4集 蘑菇房子", text(host.top(), R.id.tv_play_title));
        EduTest.leavePlayer(host);
        assertEquals("上次观看到第4集", text(details, R.id.tv_history));
    }

    @Test
    public void withoutTheServerDetailsAndCentreDropTheirWaitingDialog() {
        final Host host = Env.launch();
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        // Waits until the centre has no dialog before its server is taken away.
        Env.await(host, ParentsTest.NO_DIALOG);
        // Inside Env.serve with null, the details page and the centre must still clear their
        // waiting dialogs and leave empty pages.
        Env.serve(null, new Runnable() {
            public void run() {
                keys(host, KEYCODE_ENTER);
                assertTrue(host.top() instanceof CartoonDetailsActivity);
                Env.await(host, ParentsTest.NO_DIALOG);
                // OK on the parents' button of the empty page does nothing
                keys(host, KEYCODE_ENTER);
                assertTrue(host.top() instanceof CartoonDetailsActivity);
                // Two Back presses and an Enter end on the cartoon centre, which again must clear
                // its dialog.
                keys(host, KEYCODE_BACK, KEYCODE_BACK, KEYCODE_ENTER);
                assertTrue(host.top() instanceof GameCenterActivity);
                Env.await(host, ParentsTest.NO_DIALOG);
            }
        });
    }
}
