/*
 * Static holder shared by the app's singletons: the application context, set once at startup, and
 * the current activity, set by callers. Both are plain static fields read without locking.
 */
package com.welvivel.fishfinder.hyfg.tools;

import android.app.Activity;
import android.content.Context;

/**
 * The application context, the activity in front, and the screen size in pixels.
 */
public class ContextUtil {
    private static Context sContext;
    /**
     * Holds whichever activity last called setCurrentActivity until it is replaced.
     */
    private static Activity sCurrentActivity;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    /**
     * In pixels from the application context's resources; ConfirmDialog takes five sixths of this
     * width.
     */
    public static int getWidth() {
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }
}
