/*
 * Formats with String.format, then logs at debug or error level.
 */
package com.cytedex.comic.log;

import android.util.Log;

/**
 * printf-style logging to android.util.Log.
 */
public class Logger {

    public static void log(String tag, String format, Object... args) {
        // The format is always parsed, so a literal percent sign must be written as %%.
        Log.d(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
