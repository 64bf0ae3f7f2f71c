/*
 * Stand-in for the TapDB analytics client, which no registry serves: it keeps what it is told and
 * logs it.
 */
package com.tapdb.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TapDB {
    private static final String TAG = "TapDB";
    public static String appId;
    public static String channel;
    public static String version;
    public static String user;
    public static String name;
    public static String server;
    public static int level;
    public static boolean sessionStarted = false;

    /**
     * In this stub, init and the other calls only store their arguments and log them, ignoring
     * context and activity, whereas the TapDB client sends them to its analytics service.
     */
    public static void init(Context context, String appId, String channel, String version) {
        Log.d(TAG, "init " + appId + " " + channel + " " + version);
        TapDB.appId = appId;
        TapDB.channel = channel;
        TapDB.version = version;
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        sessionStarted = true;
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
        sessionStarted = false;
    }

    public static void setUser(String user) {
        Log.d(TAG, "setUser " + user);
        TapDB.user = user;
    }

    public static void setName(String name) {
        Log.d(TAG, "setName " + name);
        TapDB.name = name;
    }

    public static void setServer(String server) {
        Log.d(TAG, "setServer " + server);
        TapDB.server = server;
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
        TapDB.level = level;
    }
}
