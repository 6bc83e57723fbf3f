/*
 * Abstract touch listener that feeds every touch event to a GestureDetector and maps the
 * detector's callbacks onto three abstract methods. A single tap calls onClick. A fling counts as
 * a swipe only if it is mostly horizontal and passes both the distance and the velocity
 * thresholds, and then onSwipeLeft or onSwipeRight is called depending on its direction.
 */
package io.valteto.ui.custom_widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling into onSwipeLeft or onSwipeRight, and a single tap into onClick.
 */
public abstract class CustomOnTouchListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel, in pixels, between the down and up points.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    /**
     * Minimum horizontal fling speed, in pixels per second, as GestureDetector reports it.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public CustomOnTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes onTouch consume ACTION_DOWN, so the view keeps
                // receiving the rest of the gesture; without it no tap or fling would ever be
                // seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the down event no distance can be measured, so no swipe is reported.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // Only a mostly horizontal, long and fast enough fling counts as a swipe.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // A positive distanceX means the finger moved right. For example, from x=300
                    // to x=120 with y changing by 40 at velocityX -900: 180 > 40, 180 > 100 and
                    // 900 > 100, so onSwipeLeft is called.
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's result, so the view consumes an event only when a callback
        // returned true.
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    public abstract void onClick();
}
