package io.valteto.valteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import io.valteto.ValtetoSpecification;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: from the launcher, the splash gives way to the main screen with its five tabs, and the
 * SDK's start reaches the tracking server with the kept device id.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithFiveTabsAndTracksInit() throws Exception {
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof SplashActivity_);

        phone.runUntil(() -> phone.current() instanceof MainActivity_, Duration.ofSeconds(20));
        TabHost tabHost = phone.current().findViewById(android.R.id.tabhost);
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        List<String> texts = Phone.visibleTexts(tabHost.getTabWidget());
        assertEquals(Arrays.asList("Home", "Trending", "Channels", "New", "Discover"), texts);

        String deviceId = ValtetoSpecification.getInstance().getDeviceId();
        assertFalse(deviceId.isEmpty());
        phone.runUntil(() -> Phone.serverLog().contains("TRACK e=init&")
                && Phone.serverLog().contains("device_id=" + deviceId), Duration.ofSeconds(10));
    }
}
