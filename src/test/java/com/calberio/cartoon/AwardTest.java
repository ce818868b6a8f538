/*
 * Robolectric test of the award page driven by remote keys. A user the server already counts as
 * VIP, but the app does not, is sent to the pay page first. After leaving it as VIP, the user
 * types a phone number: a short one is refused with a toast, and a valid one moves through the
 * confirmation page and is reported to the server together with its openid and activity id.
 */
package com.calberio.cartoon;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_2;
import static android.view.KeyEvent.KEYCODE_3;
import static android.view.KeyEvent.KEYCODE_8;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static com.calberio.cartoon.EduTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calberio.cartoon.activity.AwardActivity;
import com.calberio.cartoon.activity.MainPageActivity;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.cartoon.utils.ContentManager;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AwardTest {

    /**
     * Presses Enter on the focused entry, checks that the award page is on top, then waits through
     * Env.await until the poster has a drawable, so later keys act on a loaded page.
     */
    private static Activity openAward(Host host) {
        keys(host, KEYCODE_ENTER);
        final Activity award = host.top();
        assertTrue(award instanceof AwardActivity);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return ((android.widget.ImageView) award.findViewById(R.id.img_poster)).getDrawable() != null;
            }
        });
        return award;
    }

    @Test
    public void nonVipGoesToPayThenVipRegistersAPhoneNumber() {
        Host host = Env.launch();
        // Two downs and three rights move focus from the start screen to the award entry on the
        // main page.
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        openAward(host);

        // the user's payment has been reported to the server (the billing stand-in never pays)
        final String openid = CalberioCartoonApp.openid;
        // After this the server and the app disagree: the server reports VIP, while isVipNow stays
        // false until the next login.
        assertTrue(ContentManager.referPayResult(openid, "award-order-1", 1, 20, 1, "1"));
        assertTrue(TestApp.server.isVip(openid));
        assertFalse(CalberioCartoonApp.isVipNow);

        // not yet VIP in the app: Enter leads to the pay page, which logs in again
        keys(host, KEYCODE_ENTER);
        assertTrue(host.top() instanceof PayIntroduceActivity);
        // The extra "_source" with value "1" tells the pay page it was opened from the award page.
        assertEquals("1", host.top().getIntent().getStringExtra("_source"));
        EduTest.leavePayPage(host);
        // Only leaving the pay page turns isVipNow on, so this second visit to the award page
        // takes the VIP path.
        assertTrue(CalberioCartoonApp.isVipNow);
        assertTrue(host.top() instanceof MainPageActivity);

        // now VIP: Enter opens the phone pages; a wrong number stays with its toast
        Activity award = openAward(host);
        ViewFlipper flipper = (ViewFlipper) award.findViewById(R.id.view_flipper);
        // Enter opens number entry; after typing 1, 2 and 3, the keys move down to submit and
        // press Enter, and the three-digit number is refused while the flipper stays on child 0,
        // the input page.
        keys(host, KEYCODE_ENTER, KEYCODE_1, KEYCODE_2, KEYCODE_3, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flipper.getDisplayedChild());

        // Up returns to the field and three deletes clear "123" before the 11 digits are typed.
        keys(host, KEYCODE_DPAD_UP, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_DEL);
        keys(host, KEYCODE_1, KEYCODE_3, KEYCODE_8, KEYCODE_0, KEYCODE_0, KEYCODE_1, KEYCODE_3, KEYCODE_8, KEYCODE_0, KEYCODE_0, KEYCODE_0);
        keys(host, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
        // Child 1 is the confirmation page, which echoes the typed number.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("13800138000", ((TextView) award.findViewById(R.id.tv_number)).getText().toString());

        // confirm: the number goes to the server for this activity
        keys(host, KEYCODE_DPAD_RIGHT, KEYCODE_ENTER);
        assertEquals(2, flipper.getDisplayedChild());
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return "绑定手机成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The last report in the server's list is the one this confirmation sent.
        Map<String, String> report = TestApp.server.getPhoneReports().get(TestApp.server.getPhoneReports().size() - 1);
        assertEquals(openid, report.get("openid"));
        assertEquals("13800138000", report.get("phone"));
        assertEquals("1", report.get("activity_id"));

        // Enter on the last page returns to the main page.
        keys(host, KEYCODE_ENTER);
        assertTrue(host.top() instanceof MainPageActivity);
    }
}
