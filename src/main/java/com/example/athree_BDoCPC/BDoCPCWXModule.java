/*
 * Exposes the BaiduAction conversion SDK to Weex script. init asks for the phone-state permission,
 * agree sets the privacy status, and setActivateInterval and the send methods forward events. Each
 * of those methods answers its callback once through detailData with a fixed success message.
 * Every exposed call first refreshes the static context and activity from the current Weex
 * instance. Permission results return through onRequestPermissionsResult, which hands them to the
 * SDK and uses the callback stored by init only to report a denial.
 */
package com.example.athree_BDoCPC;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobads.action.BaiduAction;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BDoCPCWXModule extends WXSDKEngine.DestroyableModule {

    /**
     * Static, so every instance of this module shares it, and the latest call through any instance
     * decides which context is held.
     */
    public static Context mContext;
    public static Activity mainActivity;
    /**
     * Stored by init and read only by onRequestPermissionsResult, which invokes it once when a
     * permission was denied.
     */
    public JSCallback mCallback;

    /**
     * 保存上下文与回调，在Android M及以上检查并申请所需权限
     */
    @JSMethod(uiThread = true)
    public void init(JSCallback callback) {
        mContext = this.mWXSDKInstance.getContext();
        // Assumes the Weex instance's context is an Activity; any other context makes this cast
        // throw ClassCastException.
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        this.mCallback = callback;

        // checkSelfPermission, shouldShowRequestPermissionRationale and requestPermissions on
        // Activity exist from API 23 (M) onward, so older devices skip the request and never hear
        // back on the init callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
    }

    private void checkAndRequestPermission() {
        //当前需要的权限列表
        List<String> permissionsNeeded = new ArrayList<String>();

        //检测所有需要的权限
        if (mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }


        // The list holds at most the one phone-state entry, so this is true exactly when that
        // permission is missing.
        if (permissionsNeeded.size() > 0) {
            //有权限未申请，发起请求
            if (!mainActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                //没有禁止询问
                String[] permissionArr = new String[permissionsNeeded.size()];
                permissionsNeeded.toArray(permissionArr);
                // 1024 is the request code that onRequestPermissionsResult matches before it
                // reports a denial.
                mainActivity.requestPermissions(permissionArr, 1024);
            }
        }
    }

    /**
     * 设置隐私授权状态：同意为1，否则为-1
     *
     * @param agreed
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void agree(boolean agreed, JSCallback callback) {

        mContext = this.mWXSDKInstance.getContext();
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        // Maps the boolean to the SDK's status values: true gives 1 and false gives -1.
        if (agreed) {
            BaiduAction.setPrivacyStatus(1);
        } else {
            BaiduAction.setPrivacyStatus(-1);
        }
        JSONObject data = new JSONObject();
        data.put("msg", "发送成功");
        // keepAlive is false, so the callback gets this single reply once the SDK call has
        // returned.
        detailData(callback, false, data);

    }

    /**
     * 设置激活回传的上报间隔
     *
     * @param msec
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void setActivateInterval(int msec, JSCallback callback) {
        mContext = this.mWXSDKInstance.getContext();
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        BaiduAction.setActivateInterval(mainActivity, msec);
        JSONObject data = new JSONObject();
        data.put("msg", "发送成功");
        detailData(callback, false, data);
    }

    /**
     * 发送标准事件
     *
     * @param standardEvent
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void sendStandard(String standardEvent, JSCallback callback) {
        mContext = this.mWXSDKInstance.getContext();
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        BaiduAction.logAction(standardEvent);
        JSONObject data = new JSONObject();
        data.put("msg", "发送成功");
        detailData(callback, false, data);
    }

    /**
     * 发送自定义事件
     *
     * @param customEventName
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void sendCustom(String customEventName, JSCallback callback) {
        mContext = this.mWXSDKInstance.getContext();
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        // Makes the same single-argument logAction call as sendStandard; only the parameter name
        // differs.
        BaiduAction.logAction(customEventName);
        JSONObject data = new JSONObject();
        data.put("msg", "发送成功");
        detailData(callback, false, data);
    }

    /**
     * 发送消费事件
     * <p>
     * 参数　purchaseMoney	表示本次消费的金额
     *
     * @param purchaseMoney
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void sendPurchase(int purchaseMoney, JSCallback callback) {
        mContext = this.mWXSDKInstance.getContext();
        mainActivity = (Activity) this.mWXSDKInstance.getContext();
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            // If put throws JSONException, logAction is skipped, but the success reply below is
            // still sent.
            params.put("purchase_money", purchaseMoney);
            // Example: purchaseMoney 300 logs the PURCHASE action with params
            // {"purchase_money":300}.
            BaiduAction.logAction("PURCHASE", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject data = new JSONObject();
        data.put("msg", "发送成功");
        detailData(callback, false, data);
    }

    @Override
    public void destroy() {
        // Module destroy callback
    }

    /**
     * 将权限申请结果转给SDK，权限未全部获得时通知init传入的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to the SDK first, whatever its request code. Only code 1024 is then
        // checked for a denial.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // If every permission was granted, nothing is sent, so the init callback hears back
            // only on denial.
            if (!hasAllPermissionsGranted(grantResults)) {
                JSONObject data = new JSONObject();
                data.put("msg", "没有权限");
                mCallback.invoke(data);
            }
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry. An empty array has no entries, so it
     * returns true. Example: {GRANTED, DENIED} gives false.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onActivityResume() {
        super.onActivityResume();

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }


    /**
     * Logs the reply at error level, then answers the callback. invokeAndKeepAlive lets the
     * callback fire again later, while invoke sends one final reply. Every caller in this module
     * passes false.
     */
    public static void detailData(JSCallback callback, boolean keepAlive, JSONObject data) {
        Log.e("#########", data.toJSONString());
        if (keepAlive) {
            callback.invokeAndKeepAlive(data);
        } else {
            callback.invoke(data);
        }
    }


}
