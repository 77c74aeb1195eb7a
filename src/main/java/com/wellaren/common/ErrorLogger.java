/*
 * Writes any throwable to the Android error log with its stack trace.
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable ex) {
        Log.e("WellaRen", ex.toString(), ex);
    }
}
