/*
 * Stand-in for the game's native account SDK, which is not in this repository. It keeps the
 * account state in fields, changes it as each call says and logs each call.
 */
package com.selranex.zombie;

import android.util.Log;

public class NativeSDK {
    private static final String TAG = "NativeSDK";
    public static boolean initialized = false;
    public static boolean guest = true;
    public static boolean loggedIn = false;
    public static String boundUid;
    public static String accountUid;

    public static boolean isInitialized() {
        Log.d(TAG, "isInitialized");
        return initialized;
    }

    public static boolean isGuest() {
        Log.d(TAG, "isGuest");
        return guest;
    }

    public static void login() {
        Log.d(TAG, "login");
        loggedIn = true;
    }

    public static void logout() {
        Log.d(TAG, "logout");
        loggedIn = false;
    }

    public static void logoutAndLogin() {
        Log.d(TAG, "logoutAndLogin");
        logout();
        login();
    }

    public static void redoLogin() {
        Log.d(TAG, "redoLogin");
        login();
    }

    public static void bindAccount(String uid) {
        Log.d(TAG, "bindAccount " + uid);
        boundUid = uid;
        guest = false;
    }

    public static void transferRestAccount2SDK(String gameUid) {
        Log.d(TAG, "transferRestAccount2SDK " + gameUid);
        accountUid = gameUid;
    }

    public static void notifyGameRoleCreation(String uid) {
        Log.d(TAG, "notifyGameRoleCreation " + uid);
    }
}
