/*
 * Holds the action-set id and key that BDoCPCHookProxy passes to BaiduAction.init at startup.
 */
package com.example.athree_BDoCPC;

public class Constants {
    public static long USER_ACTION_SET_ID = 0L;
    public static String APP_SECRET_KEY = "YOUR_APP_SECRET_KEY";
}
