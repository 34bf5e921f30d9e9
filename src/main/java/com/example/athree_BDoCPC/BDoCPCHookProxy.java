/*
 * At application creation, initialises JLibrary, then turns on BaiduAction debug logging and
 * initialises BaiduAction with the id and key from Constants. A JLibrary exception is printed and
 * skipped, so BaiduAction still starts.
 */
package com.example.athree_BDoCPC;

import android.app.Application;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;

import io.dcloud.weex.AppHookProxy;

public class BDoCPCHookProxy implements AppHookProxy {
    private final static String TAG = "####IM###";
    @Override
    public void onCreate(Application application) {
        try {
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 开启sdk调试日志
        BaiduAction.setPrintLog(true);

        // 初始化sdk
        BaiduAction.init(application, Constants.USER_ACTION_SET_ID, Constants.APP_SECRET_KEY);


    }

}
