package io.valteto.ui.fullscreen;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import io.valteto.ui.fullscreen.OrientationManager.Orientation;
import io.valteto.valteto.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The orientation bands of the accelerometer, the one-second hold before a change is stated, and
 * the auto-rotate setting that gates it all.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationRulesTest {

    @Test
    public void bandsAreStatedAfterOneSecondWithAutoRotateOn() throws Exception {
        Phone phone = new Phone();
        List<Orientation> heard = new ArrayList<>();
        OrientationManager.OrientationListener listener = heard::add;
        OrientationManager manager = OrientationManager.getInstance(RuntimeEnvironment.getApplication());
        // Auto-rotate off: nothing is stated.
        manager.requestOrientationUpdates(listener);
        hold(phone, -9.8f, 0, 1100);
        assertEquals(new ArrayList<Orientation>(), heard);
        manager.removeOrientationUpdates(listener);

        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        manager.requestOrientationUpdates(listener);
        hold(phone, -9.8f, 0, 1100);
        hold(phone, 0, -9.8f, 600);
        hold(phone, 9.8f, 0, 1100);
        hold(phone, 4, 4, 1100);
        hold(phone, 0, 9.8f, 1100);
        assertEquals(Arrays.asList(Orientation.ROTATION_90, Orientation.ROTATION_270, Orientation.UNKNOWN,
                Orientation.ROTATION_0), heard);

        // A listener may leave during its own callback.
        heard.clear();
        manager.requestOrientationUpdates(new OrientationManager.OrientationListener() {
            @Override
            public void onOrientationChanged(Orientation orientation) {
                heard.add(orientation);
                manager.removeOrientationUpdates(this);
            }
        });
        hold(phone, -9.8f, 0, 1100);
        hold(phone, 0, 9.8f, 1100);
        assertEquals(Arrays.asList(Orientation.ROTATION_90, Orientation.ROTATION_90, Orientation.ROTATION_0), heard);
    }

    /** Holds the phone so for the given time: a sample at the start and one at the end. */
    private static void hold(Phone phone, float x, float y, long millis) throws InterruptedException {
        phone.tilt(x, y);
        Thread.sleep(millis);
        phone.tilt(x, y);
    }
}
