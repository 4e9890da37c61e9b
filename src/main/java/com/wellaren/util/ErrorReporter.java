package com.wellaren.util;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Logs the error with its stack trace. */
    public static void report(Exception e) {
        Log.e("ErrorReporter", String.valueOf(e.getMessage()), e);
    }
}
