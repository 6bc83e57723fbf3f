/*
 * Simulates the device side of the app under Robolectric. Activities live on a private stack of
 * controllers. start pauses the previous activity, sets up the new one, then stops the previous
 * one. Each step pops a finishing top activity and resumes the one below. Time moves only through
 * step: it sleeps about ten milliseconds, idles the main looper by the time that really passed,
 * and then acts on any service and activity intents the app queued. runUntil and runFor are loops
 * over step. The other helpers read the current activity's views, the current tab's top fragment
 * and the server log file, and draw the screen to a PNG.
 */
package io.valteto.valteto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import io.valteto.rest.ValtetoRestService_;
import io.valteto.ui.valteto_main.ValtetoFragment;
import io.valteto.ui.valteto_playlist.PlaylistAdapter;
import io.valteto.ui.valteto_playlist.ValtetoPlaylistFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the host's part for the app under Robolectric: launches the manifest's launcher activity,
 * starts what the app asks to start (activities, ValtetoRestService_), and lets the main looper
 * follow real time, so that network answers, animations and timers all arrive.
 */
public class Phone {

    /**
     * Every shadow query below goes through this application instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Top of the stack first: peek gives the current activity, start pushes, and a finishing top
     * is popped.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Built on the first service intent and then reused, so later start commands reach the same
     * service instance.
     */
    private ServiceController<ValtetoRestService_> restService;
    /**
     * Pre-incremented on each start command, so start ids run 1, 2, 3 across the phone's life.
     */
    private int serviceStartId;
    /**
     * The intents the app started that name no component (share and the like), in order.
     */
    public final List<Intent> implicitIntents = new ArrayList<>();

    /**
     * Registers the sensor in the constructor, so it exists before any activity starts. tilt also
     * needs it to find the accelerometer through getDefaultSensor.
     */
    public Phone() {
        // The accelerometer the app's orientation tracking reads.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * One accelerometer sample: the phone held so that gravity reads x, y.
     */
    public void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sends one event to the registered listeners. z is fixed at 0, so only x and y carry
        // gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).setTimestamp(System.nanoTime()).build());
    }

    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher activity, and start builds
        // and sets it up.
        return start(launcher);
    }

    /**
     * Launches the app and runs it until the main screen shows.
     */
    public MainActivity_ startToMainScreen() {
        launch();
        // The first activity may start MainActivity_ itself. runUntil keeps stepping so that
        // startRequestedActivities pushes it.
        runUntil(() -> current() instanceof MainActivity_, Duration.ofSeconds(30));
        return (MainActivity_) current();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        // Searches only the current top activity. The unchecked cast surfaces a wrong T as a
        // ClassCastException at the caller, and an unknown id comes back as null.
        return (T) current().findViewById(id);
    }

    /**
     * Taps the view and lets the phone answer.
     */
    public void tap(View view) {
        // performClick returns false when no click listener ran, so tapping a view that would not
        // react fails. The 300 ms run then lets posted work and animations happen.
        assertTrue(view.performClick());
        runFor(Duration.ofMillis(300));
    }

    /**
     * What the content server stand-in has logged so far.
     */
    public static String serverLog() {
        try {
            // Reads the whole file again on every call, so tests compare lengths, counts or
            // substrings against earlier readings. A missing or unreadable file becomes an
            // IllegalStateException.
            return new String(Files.readAllBytes(new File("target/content-server.log").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the tab's indicator, as a user switches tabs.
     */
    public void openTab(int index) {
        // Taps the indicator inside the TabWidget, which is where RealTabHost lets the framework
        // place it.
        tap(((TabHost) view(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
    }

    /**
     * The fragment on top of the current tab's back stack.
     */
    public Fragment topOfTab() {
        FragmentActivity main = (FragmentActivity) current();
        // Finds the tab's fragment by the current tab tag, so each tab's fragment has to be added
        // under its tab's tag.
        ValtetoFragment tab = (ValtetoFragment) main.getSupportFragmentManager().findFragmentByTag(
                ((TabHost) view(android.R.id.tabhost)).getCurrentTabTag());
        // Null when no fragment carries that tag. Otherwise it is the top of that tab's own back
        // stack.
        return tab == null ? null : tab.getValtetoBackStack().getCurrentFragment();
    }

    /**
     * The list of the playlist screen on top of the current tab, once it has its view.
     */
    public PlaylistAdapter playlistOnTop() {
        // Null until the top fragment is a playlist screen with a created view. This keeps
        // runUntil conditions from throwing while they poll.
        View view = topOfTab() instanceof ValtetoPlaylistFragment ? topOfTab().getView() : null;
        return view == null ? null : (PlaylistAdapter) ((RecyclerView) view.findViewById(io.valteto.R.id.videoList)).getAdapter();
    }

    public Activity current() {
        // Null before any launch.
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * Runs the phone until the condition holds, or fails after the timeout.
     */
    public void runUntil(BooleanSupplier condition, Duration timeout) {
        // The deadline is wall-clock time. The condition is checked before each step, so a
        // condition that already holds returns without running the phone.
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes JUnit report the timeout as a test failure.
                throw new AssertionError("The phone did not get there in " + timeout);
            }
            step();
        }
    }

    public void runFor(Duration duration) {
        // Has no condition: it steps until the wall-clock duration has passed.
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() {
        // The looper advances by the measured time, not a fixed 10 ms. Its clock therefore keeps
        // pace with real time even when a step ran long, and answers from other threads get real
        // time to arrive.
        long before = System.currentTimeMillis();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt cuts the sleep short, and the interrupt flag is set again.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
        // Intents queued while the looper ran are drained here, in the same step.
        startRequestedServices();
        startRequestedActivities();
    }

    private void startRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (restService == null) {
                restService = Robolectric.buildService(ValtetoRestService_.class, intent).create();
            }
            // Each intent, the first one included, is delivered as a new start command with the
            // next start id.
            restService.withIntent(intent).startCommand(0, ++serviceStartId);
        }
    }

    private void startRequestedActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Explicit intents name their activity class and get started. Implicit ones, such as
            // share, are only recorded for tests to inspect.
            if (intent.getComponent() != null) {
                start(intent);
            } else {
                implicitIntents.add(intent);
            }
        }
        ActivityController<? extends Activity> top = activities.peek();
        // Only the top activity is checked, once per step. After it is popped, the one below is
        // restarted, resumed and made visible.
        if (top != null && top.get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            ActivityController<? extends Activity> below = activities.peek();
            if (below != null) {
                below.restart().resume().visible();
            }
        }
    }

    private Activity start(Intent intent) {
        ActivityController<? extends Activity> previous = activities.peek();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent.getComponent()), intent);
        // The previous activity pauses before setup creates, starts and resumes the new one.
        if (previous != null) {
            previous.pause();
        }
        controller.setup();
        // The previous activity is stopped only after that. If it finished itself meanwhile, it is
        // also destroyed and dropped from the stack.
        if (previous != null) {
            if (previous.get().isFinishing()) {
                activities.remove(previous);
                previous.stop().destroy();
            } else {
                previous.stop();
            }
        }
        activities.push(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            // An unknown class name becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The texts of the shown text views, in screen order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so returning here also skips its
        // descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Children are visited depth first, in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from failing on a zero width or height before
        // layout. Such a screen gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ or any other missing parent directory before the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
