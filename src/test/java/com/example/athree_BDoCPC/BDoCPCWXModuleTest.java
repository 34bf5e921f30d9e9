/*
 * Checks through Robolectric how BDoCPCHookProxy and BDoCPCWXModule drive the ad SDK and answer JS
 * callbacks. Each test gets a fresh resumed Activity and a module wired to it in setUp. It calls
 * module methods with a RecordingCallback, then compares two things: the SDK lines logged under
 * the SDK tag, read back in order by sdkCalls, and the recorded answers. The permission tests read
 * the last request from the Activity's shadow, then call onRequestPermissionsResult themselves, as
 * the host would after a dialog.
 */
package com.example.athree_BDoCPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.spring.datarecovery.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDoCPCWXModuleTest {
    /**
     * One success answer as recorded: RecordingCallback prefixes "invoke " and the list's toString
     * adds the brackets, so a single answer reads exactly like this.
     */
    private static final String SENT = "[invoke {\"msg\":\"发送成功\"}]";
    /**
     * Used both as the expected requested permissions and as the permissions handed back in
     * results.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    private Activity activity;
    private BDoCPCWXModule module;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so it can show permission
        // requests that its shadow then records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new BDoCPCWXModule();
        // The host fills mWXSDKInstance before any module call; the instance carries this Activity
        // as its Context.
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    /** What reached the ad SDK stand-in, in order. */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        // Robolectric clears ShadowLog between tests, so this holds only the current test's SDK
        // calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaiduAction")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void hookInitialisesBothSdks() {
        new BDoCPCHookProxy().onCreate(RuntimeEnvironment.getApplication());

        // The hook must log exactly one JLibrary line, then two SDK calls in this order: print
        // logging on, then init with the id and key from Constants.
        assertEquals(1, ShadowLog.getLogsForTag("JLibrary").size());
        assertEquals(Arrays.asList("setPrintLog true",
                "init " + Constants.USER_ACTION_SET_ID + " " + Constants.APP_SECRET_KEY), sdkCalls());
    }

    @Test
    public void initAsksForPhoneStateAndReportsDenial() {
        RecordingCallback callback = new RecordingCallback();
        module.init(callback);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission held, init must ask for READ_PHONE_STATE alone under request code
        // 1024.
        assertEquals(1024, request.requestCode);
        assertEquals(Arrays.asList(PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // PERMISSION_DENIED is -1, which is why the forwarded grant results are logged as [-1].
        module.onRequestPermissionsResult(1024, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial under code 1024 answers the callback once with the no-permission message and is
        // also forwarded to the SDK unchanged.
        assertEquals("[invoke {\"msg\":\"没有权限\"}]", callback.answers.toString());
        assertEquals(Collections.singletonList("onRequestPermissionsResult 1024 [" + PHONE_STATE[0] + "] [-1]"),
                sdkCalls());
    }

    @Test
    public void initAsksNothingWhenHeldOrRationaleDue() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        module.init(new RecordingCallback());
        // With the permission already granted, init raises no dialog, so the shadow has no
        // request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE_STATE);
        // With the permission revoked, only the rationale flag keeps init from asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE[0], true);
        module.init(new RecordingCallback());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void resultsWithoutDenialAnswerNothingButReachSdk() {
        RecordingCallback callback = new RecordingCallback();
        module.init(callback);

        // Three results that must not be answered: a grant, empty arrays, and a denial under the
        // foreign code 7.
        module.onRequestPermissionsResult(1024, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        module.onRequestPermissionsResult(1024, new String[0], new int[0]);
        module.onRequestPermissionsResult(7, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(callback.answers.isEmpty());
        // Each of the three still reaches the SDK, and init itself logs nothing there, so there
        // are exactly three lines.
        assertEquals(3, sdkCalls().size());
    }

    @Test
    public void agreeSetsPrivacyStatus() {
        RecordingCallback agreed = new RecordingCallback();
        RecordingCallback refused = new RecordingCallback();
        module.agree(true, agreed);
        module.agree(false, refused);

        // true must map to privacy status 1 and false to -1, and both answer with the same success
        // message.
        assertEquals(Arrays.asList("setPrivacyStatus 1", "setPrivacyStatus -1"), sdkCalls());
        assertEquals(SENT, agreed.answers.toString());
        assertEquals(SENT, refused.answers.toString());
    }

    @Test
    public void setActivateIntervalReachesSdk() {
        RecordingCallback callback = new RecordingCallback();
        // The interval of 30 is handed to the SDK as it is.
        module.setActivateInterval(30, callback);

        assertEquals(Collections.singletonList("setActivateInterval 30"), sdkCalls());
        assertEquals(SENT, callback.answers.toString());
    }

    @Test
    public void sendStandardLogsEvent() {
        RecordingCallback callback = new RecordingCallback();
        // Standard and custom events both go through single-argument logAction, so their logs
        // differ only in the event name.
        module.sendStandard("ACTIVATE", callback);

        assertEquals(Collections.singletonList("logAction ACTIVATE"), sdkCalls());
        assertEquals(SENT, callback.answers.toString());
    }

    @Test
    public void sendCustomLogsEvent() {
        RecordingCallback callback = new RecordingCallback();
        module.sendCustom("OPEN_SCAN", callback);

        assertEquals(Collections.singletonList("logAction OPEN_SCAN"), sdkCalls());
        assertEquals(SENT, callback.answers.toString());
    }

    @Test
    public void sendPurchaseLogsMoney() {
        RecordingCallback callback = new RecordingCallback();
        // The amount is wrapped in a JSON object under purchase_money, so the two-argument
        // logAction logs the type and then the object's text.
        module.sendPurchase(12, callback);

        assertEquals(Collections.singletonList("logAction PURCHASE {\"purchase_money\":12}"), sdkCalls());
        assertEquals(SENT, callback.answers.toString());
    }
}
