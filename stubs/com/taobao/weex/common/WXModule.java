/*
 * Stand-in for the Weex runtime's WXModule, part of the host app; no registry serves it.
 * The host sets mWXSDKInstance before it calls a module's methods and hands on the Activity's
 * lifecycle and permission results.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
