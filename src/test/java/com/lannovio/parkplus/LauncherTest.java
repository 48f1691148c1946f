/*
 * Checks that starting the app the way the launcher does opens LauncherActivity, which in turn
 * starts HomeActivity with its card layout.
 */
package com.lannovio.parkplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lannovio.parkplus.activity.HomeActivity;
import com.lannovio.parkplus.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensHomeWithItsLayout() throws Exception {
        Activity launcher = Host.launch();
        assertEquals(LauncherActivity.class, launcher.getClass());
        // One second of main-looper time lets the launcher's delayed start run; Host.next then
        // builds whatever it started.
        Host.idle(1000);
        Activity home = Host.next(launcher);
        assertEquals(HomeActivity.class, home.getClass());
        assertNotNull(home.findViewById(R.id.home_lyt_card));
    }
}
