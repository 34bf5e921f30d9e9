package com.spring.datarecovery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A JS callback as the host hands it in: it records each answer in order. */
public class RecordingCallback implements JSCallback {
    public final List<String> answers = new ArrayList<>();
    private boolean invoked;

    @Override
    public void invoke(Object data) {
        answers.add("invoke " + data);
        invoked = true;
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answers.add("keepAlive " + data);
    }

    /** Runs the main looper, as the host's UI thread does, until invoke came or 5 seconds pass. */
    public RecordingCallback await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!invoked && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return this;
    }
}
