/*
 * Plays the host in a single Robolectric test. It points external storage at -Dstorage if one is
 * given, runs the hook, and builds one Activity whose WXSDKInstance both modules share. It then
 * executes each semicolon-separated call from -Dcalls in order. For each call, jsMethod finds the
 * @JSMethod by name, argument converts the following words by parameter type, and a JSCallback
 * parameter gets a printing RecordingCallback. After a call, a new permission request is answered
 * per -Dgrant and fed back to the module. The loop then waits for the callback before the next
 * call.
 */
package com.spring.datarecovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.example.athree_BDoCPC.BDoCPCHookProxy;
import com.example.athree_BDoCPC.BDoCPCWXModule;
import com.raldalor.common.fileviewlibs.FileSearchModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, for a start from the command line (see README): it runs the hook at
 * application start, then each JS call of -Dcalls on the page's modules, answering permission
 * dialogs as the user would (-Dgrant). -Dstorage stands for the phone's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's log, including the SDK and JLibrary lines, to the console.
        ShadowLog.stream = System.out;
        // An empty default leaves Robolectric's own external storage directory in place.
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        Application application = RuntimeEnvironment.getApplication();
        new BDoCPCHookProxy().onCreate(application);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        // The keys are the module names that form the first part of a call, such as
        // FileSearchModule.scanImage.
        Map<String, WXModule> modules = new HashMap<>();
        modules.put("BDoCPCWXModule", new BDoCPCWXModule());
        modules.put("FileSearchModule", new FileSearchModule());
        for (WXModule module : modules.values()) {
            module.mWXSDKInstance = instance;
        }

        ShadowActivity.PermissionsRequest answered = null;
        // A call reads like "FileSearchModule.scanImage 1 0 10"; empty pieces, such as the one
        // after a trailing semicolon, are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String[] name = words[0].split("\\.");
            WXModule module = modules.get(name[0]);
            // name[1] must name a @JSMethod of that module, otherwise jsMethod throws and the run
            // stops.
            Method method = jsMethod(module, name[1]);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            RecordingCallback callback = null;
            // Counts through the words after the method name; only non-callback parameters use
            // them. For example, scanImage 1 0 10 fills three int parameters from words 1 to 3 and
            // builds a callback for the fourth.
            int word = 1;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    // If several parameters are callbacks, only the last one is kept in callback
                    // and awaited.
                    args[i] = callback = new RecordingCallback() {
                        @Override
                        public void invoke(Object data) {
                            System.out.println(name[1] + " invoke: " + data);
                            super.invoke(data);
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            System.out.println(name[1] + " keepAlive: " + data);
                            super.invokeAndKeepAlive(data);
                        }
                    };
                } else {
                    args[i] = argument(types[i], words[word++]);
                }
            }
            // The first word of getVideoThumb is the video path; an existing file gets a frame, so
            // the retriever has one to return.
            if (name[1].equals("getVideoThumb") && new File(words[1]).exists()) {
                giveFrame(words[1]);
            }
            System.out.println("> " + call.trim());
            try {
                method.invoke(module, args);
            } catch (InvocationTargetException e) {
                // As the host does, a call that throws is logged and the page goes on.
                System.out.println(name[1] + " threw: " + e.getCause());
            }

            // The shadow keeps returning its last request, so a comparison with the one already
            // answered keeps a single dialog from being answered again after later calls.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Boolean.getBoolean reads the system property -Dgrant, so any value other than
                // true denies.
                boolean grant = Boolean.getBoolean("grant");
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    // The application's shadow is updated as well, so later permission checks see
                    // the permission as held.
                    shadowOf(application).grantPermissions(request.requestedPermissions);
                }
                System.out.println("permission dialog " + Arrays.toString(request.requestedPermissions)
                        + (grant ? " granted" : " denied"));
                // The results go to the module whose call raised the dialog, as the host passes
                // them on.
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }

            if (callback != null) {
                // Waits for invoke or until 5 seconds pass; keepAlive answers do not end the wait,
                // so a scan is awaited through its last batch.
                callback.await();
            }
        }
    }

    private static Method jsMethod(WXModule module, String name) {
        // getMethods covers public methods only, inherited ones included; the first match by name
        // and annotation wins.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + name);
    }

    /**
     * Only int and boolean are converted; parseBoolean gives false for anything but "true", and
     * every other type receives the word as a String.
     */
    private static Object argument(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    /** This machine decodes no video: the retriever stand-in is given one small frame at time 0. */
    public static void giveFrame(String path) {
        // The registrations are keyed by this exact path string, so the caller must pass the same
        // absolute path the module will open.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
    }
}
