/*
 * Reads and sets the brightness override of one activity's window; the system brightness setting
 * is left unchanged.
 */
package com.cytedex.comic.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The brightness of an activity's window: 0..1, or -1 (BRIGHTNESS_OVERRIDE_NONE) for the system's.
 */
public class BrightnessUtil {

    public static float getBrightness(Activity activity) {
        // The window's own value, so -1 means no override has been set.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setBrightness(float brightness, Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        // setAttributes makes the window apply the changed value.
        activity.getWindow().setAttributes(params);
    }
}
