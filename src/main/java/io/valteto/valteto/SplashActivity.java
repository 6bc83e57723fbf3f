/*
 * A full-screen splash screen that plays the logo animation once and then opens MainActivity.
 */
package io.valteto.valteto;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import io.valteto.ui.custom_widget.ImageViewMedia;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends Activity {

    @ViewById
    ImageViewMedia logo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set. The annotated layout is set
        // after this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @AfterViews
    void init() {
        // The animation's first full cycle ends the splash screen.
        logo.setOnFullCycleListener(new ImageViewMedia.OnFullCycleListener() {
            @Override
            public void onFullCycle() {
                stopElementAnimation();
            }
        });
        logo.startAnimation();
    }

    /**
     * Stops the animation, starts the main screen and finishes this activity, so that back from
     * the main screen does not return here.
     */
    private void stopElementAnimation() {
        logo.stopAnimation();
        MainActivity_.intent(this).start();
        finish();
    }
}
