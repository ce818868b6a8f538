package com.calberio.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calberio.cartoon.activity.MainPageActivity;
import com.calberio.cartoon.common.CalberioCartoonApp;
import com.calberio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startReachesHomeAsANewUser() {
        Host host = Env.launch();
        assertTrue(host.top() instanceof MainPageActivity);
        assertFalse(CalberioCartoonApp.isVipNow);
        assertTrue(host.services.containsKey("com.calberio.cartoon.Service.TimerService"));
        assertTrue(host.services.containsKey("com.calberio.cartoon.Service.ControlService"));
        System.out.print(host.describe());
    }
}
