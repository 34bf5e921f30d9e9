/*
 * Stand-in for the Weex runtime's JSCallback, part of the host app; no registry serves it.
 * The host turns a JS callback into one: invoke answers once, invokeAndKeepAlive keeps it usable.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
