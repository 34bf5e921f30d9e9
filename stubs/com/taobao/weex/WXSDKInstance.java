/*
 * Stand-in for the Weex runtime's WXSDKInstance, part of the host app; no registry serves it.
 * One instance per page: it keeps the Context (the page's Activity) it is made with.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
