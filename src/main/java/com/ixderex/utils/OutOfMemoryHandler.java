package com.ixderex.utils;

import android.content.Context;

/** Keeps the application context for code that reacts to low memory. */
public class OutOfMemoryHandler {
    public static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
