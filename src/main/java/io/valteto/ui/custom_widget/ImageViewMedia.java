/*
 * Shows a mask bitmap whose visible part is shaped by a pie wedge that a timer grows and shrinks.
 * A TimerTask on a background thread advances a percent counter every 15 ms and posts drawing work
 * to the main looper. Each frame redraws the mask into an offscreen bitmap and clears a wedge from
 * it, and the view displays that bitmap. The mask comes only from XML attributes, so without them
 * every frame is skipped. A listener is told each time the counter passes 200 and the cycle
 * restarts.
 */
package io.valteto.ui.custom_widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import io.valteto.R;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EView;

@EView
public class ImageViewMedia extends AppCompatImageView {

    RectF rect;
    /**
     * Mask bitmap decoded from the mask attribute; it stays null when the view is built without
     * attributes, and every drawing step checks for that.
     */
    Bitmap original;
    Bitmap result;
    Paint arcPaint;
    Paint origPaint;
    /**
     * Draws into result, which setImageBitmap has already shown, so invalidate() is enough to
     * display each new frame.
     */
    Canvas canvas;
    private OnFullCycleListener mOnFullCycleListener;

    public ImageViewMedia(Context context) {
        super(context);
        initImageViewMedia(context, null);
    }

    public ImageViewMedia(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initImageViewMedia(context, attrs);
    }

    public ImageViewMedia(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageViewMedia(context, attrs);
    }

    private class AnimationTimer extends Timer {

        /**
         * 15 ms per tick, so one 0..200 cycle takes about three seconds.
         */
        long PERIOD_MS = 15;
        int percent = 0;
        boolean reverseMode;

        public void start() {
            initElementAnimation();
            schedule(new TimerTask() {
                @Override
                public void run() {
                    // 0..100: the mask is cleared away, 101..200: the mask is revealed again
                    if (percent > 200) {
                        // Runs on the timer thread, not the main thread, so a listener that
                        // touches views must post its own work.
                        if (mOnFullCycleListener != null) {
                            mOnFullCycleListener.onFullCycle();
                        }
                        // The percent++ below runs after this reset, so the next cycle starts at
                        // 1.
                        percent = 0;
                        reverseMode = false;
                        initElementAnimation();
                    } else if (percent <= 100) {
                        // Example: percent 25 gives angle 90, so a 270 degree wedge from 90 to 360
                        // is cleared; at percent 100 the sweep is 0 and nothing is cleared.
                        int angle = (percent * 360 / 100);
                        updateAnimatedElement(angle, 360 - angle);
                    } else {
                        // Example: percent 150 clears a 180 degree wedge starting at 0, and
                        // percent 200 clears the full circle.
                        updateAnimatedElement(0, ((percent - 100) * 360 / 100));
                    }
                    percent++;
                }
            }, PERIOD_MS, PERIOD_MS);
        }
    }

    private AnimationTimer timer = new AnimationTimer();

    public interface OnFullCycleListener {
        void onFullCycle();
    }

    public void setOnFullCycleListener(OnFullCycleListener onFullCycleListener) {
        mOnFullCycleListener = onFullCycleListener;
    }

    public void startAnimation() {
        timer.start();
    }

    public void stopAnimation() {
        // A cancelled Timer can't schedule again, so calling startAnimation on this view
        // afterwards throws IllegalStateException.
        timer.cancel();
    }

    private void initImageViewMedia(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewMedia, 0, 0);
            try {
                int maskDefaultValue = -1;
                int maskId = typedArray.getResourceId(R.styleable.ImageViewMedia_mask, maskDefaultValue);
                original = BitmapFactory.decodeResource(this.getResources(), maskId);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void initElementAnimation() {
        // Posting to the main looper keeps bitmap and canvas work on the UI thread. It also queues
        // this ahead of the updates the timer posts later, so canvas and rect exist before the
        // first draw.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (original != null) {
                    result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                    origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    origPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                    canvas = new Canvas(result);
                    setImageBitmap(result);

                    // Enlarge the arc bounds so the swept arc also covers the bitmap corners
                    int bitmapSide = Math.max(original.getWidth(), original.getHeight());
                    // Example: side 100 gives 141 and delta 20, so the arc's square runs from -20
                    // to 120.
                    int halfDiagonal = (int) (bitmapSide * Math.sqrt(2));
                    int delta = (halfDiagonal - bitmapSide) / 2;

                    rect = new RectF(-delta, -delta, bitmapSide + delta, bitmapSide + delta);
                }
            }
        });
    }

    void updateAnimatedElement(final float angleStart, final float angleEnd) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (original != null) {

                    // DST_ATOP repaints the mask's full shape over the previous frame before the
                    // new wedge is cleared.
                    canvas.drawBitmap(original, 0, 0, origPaint);
                    canvas.drawArc(rect, angleStart, angleEnd, true, arcPaint);
                    invalidate();
                }
            }
        });
    }
}
