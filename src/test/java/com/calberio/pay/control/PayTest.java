/*
 * Exercises buying VIP membership from the TV screens, with billing controlled by
 * PayEngine.iAnswerCode: the tests leave it at 1 for unpaid answers and one test sets it to 0 for
 * a paid one. The helpers wait for the product page to load, read the rights listed for the
 * focused product and filter the content server's pay reports down to the current user's openid.
 * The assertions check the toasts, the app's VIP flag, the server's VIP record and how many
 * reports were sent. The paid test restores the answer code in finally so later tests see unpaid
 * billing again.
 */
package com.calberio.pay.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.cartoon.Env;
import com.calberio.cartoon.GameTest;
import com.calberio.cartoon.R;
import com.calberio.cartoon.TestApp;
import com.calberio.cartoon.activity.EnrollActivity;
import com.calberio.cartoon.activity.PayActivty;
import com.calberio.cartoon.activity.PayIntroduceActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.host.Host;
import com.calberio.pay.util.PreferencesPayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The product page counts as loaded only once a product name is on screen, not merely once the
     * activity is on top.
     */
    static void awaitProducts(final Host host) {
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return host.top() instanceof PayIntroduceActivity && host.describe().contains("月度会员");
            }
        });
    }

    /**
     * Every child of layout_rights is cast to TextView, so any other child type fails with a
     * ClassCastException; the list keeps the layout's order.
     */
    static List<String> rights(Host host) {
        ViewGroup layout = (ViewGroup) host.top().findViewById(R.id.layout_rights);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Reports from other test users on the shared server are dropped; the openid must not be null,
     * since equals is called on it.
     */
    static List<Map<String, String>> reports() {
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : TestApp.server.getPayReports()) {
            if (CalberioCartoonApp.openid.equals(r.get("openid"))) mine.add(r);
        }
        return mine;
    }

    @Test
    public void buyVipShowsProductsAndRightsAndUnpaidBillingFails() {
        Host host = Env.launch();
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitProducts(host);
        String shown = host.describe();
        for (String s : new String[] {"月度会员", "￥20.0", "￥30", "季度会员", "￥58.0", "￥90", "年度会员", "￥198.0", "￥360"}) {
            assertTrue(shown, shown.contains(s));
        }
        assertEquals("[全部动画, 全部儿歌, 全部教育]", rights(host).toString());
        // Moving right focuses the next product, whose rights add the VIP game entry to the three
        // shared ones.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("[全部动画, 全部儿歌, 全部教育, VIP游戏]", rights(host).toString());

        // Choosing the focused product with the answer code left at 1 gets an unpaid billing
        // answer.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // the page logged the user in to the pay SDK with the app's openid, so the order reached billing
        assertEquals(CalberioCartoonApp.openid, PreferencesPayUtils.getString(host.top(), "user_open_id", ""));
        assertFalse(CalberioPayment.bIsPaying);
        // An unpaid order sends no report, so neither the app nor the server marks the user as
        // VIP.
        assertTrue(reports().isEmpty());
        assertFalse(CalberioCartoonApp.isVipNow);
        assertFalse(TestApp.server.isVip(CalberioCartoonApp.openid));
    }

    @Test
    public void paidVipGameOrderIsReportedMakesUserVipAndWelcomesThem() {
        // An answer code of 0 makes billing answer paid for this test only.
        PayEngine.iAnswerCode = 0;
        try {
            final Host host = GameTest.openGameCentre();
            GameTest.focusGame(host, "海底探险");
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            awaitProducts(host);
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            Env.await(host, new Env.Condition() {
                public boolean holds() {
                    return host.top() instanceof EnrollActivity;
                }
            });
            assertEquals(1, reports().size());
            Map<String, String> report = reports().get(0);
            assertEquals("1", report.get("vp_id"));
            // The first product costs ￥20.0, reported as 2000, in hundredths of the currency unit.
            assertEquals("2000", report.get("money"));
            assertEquals("2", report.get("type"));
            assertEquals("4", report.get("source"));
            assertTrue(CalberioCartoonApp.isVipNow);
            assertTrue(TestApp.server.isVip(CalberioCartoonApp.openid));
            // The welcome page shows the new expiry date as yyyy-MM-dd.
            assertTrue(((TextView) host.top().findViewById(R.id.tv_date)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

            // welcome closes; a VIP choosing a product again is refused
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(host.top() instanceof PayIntroduceActivity);
            assertTrue(host.describe(), host.describe().contains("到期时间"));
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("您已经是VIP会员了", ShadowToast.getTextOfLatestToast());
            // Still one report, so the refused second choice sent nothing to the server.
            assertEquals(1, reports().size());
        } finally {
            PayEngine.iAnswerCode = 1;
        }
    }

    @Test
    public void monthlyPayStopsWhenAuthCheckAnswersUnpaid() {
        Host host = Env.launch();
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK; the host picks the
        // started activity up during the next pump.
        Host.app().startActivity(new Intent(Host.app(), PayActivty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.pump();
        assertTrue(host.top() instanceof PayActivty);
        // init ran through (channel from the config, game mode cached) ...
        assertEquals("calberio_tv", CalberioPayment.getInstance().strPayChannelId);
        assertEquals("normalGame", PreferencesPayUtils.getString(host.top(), "game_mode", ""));
        // ... and the unpaid auth answer ended the chain: an unpaid cycle pay would have closed the page
        assertFalse(host.top().isFinishing());
        assertFalse(CalberioPayment.bIsPaying);
    }

    @Test
    public void failedLoginOnThePayPageLeavesNoWaitingDialog() {
        final Host host = Env.launch();
        // An empty openid is refused by the server at login.
        CalberioCartoonApp.openid = ""; // a device without an id: the server refuses the login
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Env.await(host, new Env.Condition() {
            public boolean holds() {
                return "用户登录失败！！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The waiting dialog was dismissed on failure, so Host.dialog finds nothing showing.
        assertNull(Host.dialog());
    }
}
