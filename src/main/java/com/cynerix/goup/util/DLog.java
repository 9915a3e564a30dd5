/*
 * Passes tag and message unchanged to Android's Log.e on every call.
 */
package com.cynerix.goup.util;

import android.util.Log;

/**
 * The app's log; every message goes out at error level.
 */
public class DLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
