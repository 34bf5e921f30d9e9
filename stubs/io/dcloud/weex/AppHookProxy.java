/*
 * Stand-in for the host app's hook type; no registry serves it. The host calls each registered
 * hook once at application start.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
