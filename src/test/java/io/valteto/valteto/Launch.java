package io.valteto.valteto;

import android.app.Activity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app on the Robolectric phone from its launcher, waits
 * for the main screen to fill, prints what it shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        final Phone phone = new Phone();
        phone.launch();
        System.out.println("Launched " + phone.current().getClass().getSimpleName());
        phone.runUntil(() -> phone.current() instanceof MainActivity_, Duration.ofSeconds(30));
        phone.runFor(Duration.ofSeconds(Long.getLong("seconds", 6)));

        Activity main = phone.current();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Texts: " + Phone.visibleTexts(main.getWindow().getDecorView()));
        File png = new File("target/screen.png");
        phone.screenshot(png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
