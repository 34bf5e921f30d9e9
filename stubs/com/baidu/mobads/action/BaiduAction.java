/*
 * Stand-in for the ad SDK's conversion-tracking entry; no registry serves it, and an ad service is
 * not rebuilt. It sends nothing: each call is logged with its values under one tag, so a run
 * shows what reached the SDK.
 */
package com.baidu.mobads.action;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class BaiduAction {
    public static final String TAG = "BaiduAction";

    public static void setPrintLog(boolean printLog) {
        Log.i(TAG, "setPrintLog " + printLog);
    }

    public static void init(Application application, long userActionSetId, String appSecretKey) {
        Log.i(TAG, "init " + userActionSetId + " " + appSecretKey);
    }

    public static void setPrivacyStatus(int status) {
        Log.i(TAG, "setPrivacyStatus " + status);
    }

    public static void setActivateInterval(Context context, int interval) {
        Log.i(TAG, "setActivateInterval " + interval);
    }

    public static void logAction(String type) {
        Log.i(TAG, "logAction " + type);
    }

    public static void logAction(String type, org.json.JSONObject params) {
        Log.i(TAG, "logAction " + type + " " + params);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
