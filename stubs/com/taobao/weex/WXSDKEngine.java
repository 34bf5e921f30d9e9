/*
 * Stand-in for the Weex module runtime's WXSDKEngine, part of the host app; no registry serves it.
 * Only the nested module type that the plug-ins extend.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    /** A module the host tells when it is torn down. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
