/*
 * Small static helpers: one checks whether an activity class is at the top of any running task,
 * and two show or hide the soft keyboard for a given view.
 */
package io.valteto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public final class CommonUtils {

    public static boolean isRunning(Context context, Class activity) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many tasks as the system will report; the class name match
        // ignores case.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo info : list) {
            if (activity.getName().equalsIgnoreCase(info.topActivity.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void showKeyboard(final Context context, final View currentFocusView) {
        if (currentFocusView != null) {
            // The work is posted to the view's queue so it runs after pending UI work; a null view
            // means nothing happens.
            currentFocusView.post(new Runnable() {
                @Override
                public void run() {
                    currentFocusView.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(currentFocusView, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public static void hideKeyboard(final Context context, final View currentFocusView) {
        if (currentFocusView != null) {
            currentFocusView.post(new Runnable() {
                @Override
                public void run() {
                    // The window token is read when the posted task runs, not when hideKeyboard is
                    // called.
                    currentFocusView.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            });
        }
    }
}
