/*
 * Stand-in for the game's native (C++) library, which is not in this repository. It keeps the
 * game's values in fields and logs each call; the game's text tables are not here, so
 * nativeGetLangText answers its key.
 */
package com.selranex.zombie;

import android.util.Log;

public class Native {
    private static final String TAG = "Native";
    public static String uid = "";
    public static String platformUid = "";
    public static String serverName = "";
    public static int level = 0;
    public static String accountLoginType = "";
    public static String pickedPhotoUri;

    public static String nativeGetLangText(String key) {
        Log.d(TAG, "nativeGetLangText " + key);
        return key;
    }

    public static void nativeSetAccountLoginType(String type) {
        Log.d(TAG, "nativeSetAccountLoginType " + type);
        accountLoginType = type;
    }

    public static String nativeGetUID() {
        Log.d(TAG, "nativeGetUID");
        return uid;
    }

    public static String nativeGetPlatformUid() {
        Log.d(TAG, "nativeGetPlatformUid");
        return platformUid;
    }

    public static String nativeGetServerName() {
        Log.d(TAG, "nativeGetServerName");
        return serverName;
    }

    public static int nativeGetLevel() {
        Log.d(TAG, "nativeGetLevel");
        return level;
    }

    public static void nativePurgeCachedData() {
        Log.d(TAG, "nativePurgeCachedData");
    }

    public static void nativeOnPhotoPicked(String uri) {
        Log.d(TAG, "nativeOnPhotoPicked " + uri);
        pickedPhotoUri = uri;
    }
}
