/*
 * Stand-in for the device-id SDK's JLibrary; no registry serves it. It reads no device id: it
 * only logs the call.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry " + context.getPackageName());
    }
}
