/*
 * Keeps one shared instance that turns accelerometer readings into a screen orientation and tells
 * registered listeners when that orientation settles. The sensor listener and the auto-rotate
 * settings observer are registered when the first listener is added and dropped when the list
 * empties. Readings count only while the system auto-rotate setting is on. A new orientation is
 * announced only after it has held for at least one second.
 */
package io.valteto.ui.fullscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Notify about orientation changes.
 */
public class OrientationManager
        implements
        SensorEventListener {

    public interface OrientationListener {
        void onOrientationChanged(Orientation newOrientation);
    }

    public enum Orientation {
        UNKNOWN, ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    /**
     * Accelerometer values are in m/s². One axis must be past ±5 while the other stays inside ±5.
     */
    private static final int SENSOR_THRESHOLD = 5;
    private static final int TIME_THRESHOLD_MSEC = 1000;

    /**
     * Passed to registerListener as the requested sampling period of half a second; the system
     * treats it as a hint.
     */
    private static final int SENSOR_DELAY_USEC = 500000;

    private static OrientationManager ourInstance;
    private static ContentResolver contentResolver;
    /**
     * Static and used as the lock for adding, removing and notifying, so every caller of
     * getInstance shares the same list.
     */
    private final static ArrayList<OrientationListener> orientationListeners = new ArrayList<>();

    private ContentObserver rotationObserver;
    /**
     * temporaryOrientation is the newest candidate and temporaryOrientationTimeMSec is when it
     * first appeared. statedOrientation is the last value announced.
     */
    private long temporaryOrientationTimeMSec = 0;
    private Orientation temporaryOrientation = Orientation.UNKNOWN;
    private Orientation statedOrientation = Orientation.UNKNOWN;

    private boolean isAutoRotate;

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;

    public static OrientationManager getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new OrientationManager(context.getApplicationContext());
        return ourInstance;
    }

    private OrientationManager(Context context) {
        contentResolver = context.getContentResolver();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread needs a Looper.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Refreshes the cached flag when the setting changes. While it is off,
                // onSensorChanged ignores events and the debounce state stays frozen.
                isAutoRotate = isAutoRotate();
            }
        };
    }

    public void requestOrientationUpdates(OrientationListener orientationListener) {
        synchronized (orientationListeners) {
            orientationListeners.add(orientationListener);

            // Only the add that brings the list to one starts the updates. Adding the same
            // listener twice stores it twice, and one removal then leaves the updates running.
            if (orientationListeners.size() == 1) {
                isAutoRotate = isAutoRotate();

                contentResolver.registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                        true,
                        rotationObserver
                );

                sensorManager.registerListener(this, accelerometerSensor, SENSOR_DELAY_USEC);
            }
        }
    }

    public void removeOrientationUpdates(OrientationListener orientationListener) {
        synchronized (orientationListeners) {
            orientationListeners.remove(orientationListener);

            if (orientationListeners.isEmpty()) {
                contentResolver.unregisterContentObserver(rotationObserver);

                sensorManager.unregisterListener(this);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Check that screen rotation is allowed and that we're getting data from the right sensor
        if (isAutoRotate && sensorEvent.sensor == accelerometerSensor) {
            float sensorX = sensorEvent.values[0];
            float sensorY = sensorEvent.values[1];

            long currentTimeMSec = System.currentTimeMillis();
            // Readings that match none of the four cases stay UNKNOWN. For example, a phone lying
            // flat with x and y near 0 is UNKNOWN, x≈0 and y≈9.8 is ROTATION_0, and x≈-9.8 and y≈0
            // is ROTATION_90.
            Orientation currentOrientation = Orientation.UNKNOWN;
            boolean changedOrientationStated = false;

            if (sensorX < SENSOR_THRESHOLD && sensorX > -SENSOR_THRESHOLD && sensorY > SENSOR_THRESHOLD) {
                currentOrientation = Orientation.ROTATION_0;
            } else if (sensorX < -SENSOR_THRESHOLD && sensorY < SENSOR_THRESHOLD && sensorY > -SENSOR_THRESHOLD) {
                currentOrientation = Orientation.ROTATION_90;
            } else if (sensorX < SENSOR_THRESHOLD && sensorX > -SENSOR_THRESHOLD && sensorY < -SENSOR_THRESHOLD) {
                currentOrientation = Orientation.ROTATION_180;
            } else if (sensorX > SENSOR_THRESHOLD && sensorY < SENSOR_THRESHOLD && sensorY > -SENSOR_THRESHOLD) {
                currentOrientation = Orientation.ROTATION_270;
            }

            // Suppose stated is ROTATION_0 and a ROTATION_90 reading arrives at t=0: temporary
            // becomes ROTATION_90 with time 0. A reading at t=500 changes nothing. One at t=1000
            // makes ROTATION_90 stated and announces it. UNKNOWN can become stated the same way.
            if (temporaryOrientation != statedOrientation && temporaryOrientation == currentOrientation && currentTimeMSec - temporaryOrientationTimeMSec >= TIME_THRESHOLD_MSEC) {
                changedOrientationStated = true;
                statedOrientation = currentOrientation;
                temporaryOrientation = currentOrientation;
                temporaryOrientationTimeMSec = currentTimeMSec;
            } else if (temporaryOrientation != currentOrientation) {
                temporaryOrientation = currentOrientation;
                temporaryOrientationTimeMSec = currentTimeMSec;
            }

            if (changedOrientationStated) {
                // Callbacks run while the lock is held on this thread. They go over a copy, so a
                // listener may add or remove listeners during its callback.
                synchronized (orientationListeners) {
                    for (OrientationListener orientationListener : new ArrayList<>(orientationListeners)) {
                        // Null entries are skipped because requestOrientationUpdates accepts null.
                        if (orientationListener != null)
                            orientationListener.onOrientationChanged(statedOrientation);
                    }
                }
            }
        }
    }

    private boolean isAutoRotate() {
        // A missing setting defaults to 0, which counts as auto-rotate off.
        return (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }

}
