package com.selranex.zombie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.selranex.zombie.GameContext;

/**
 * Device and app values. Prefs live in Cocos2d-x's UserDefault file, which the native side shares.
 */
public class Device {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences getPrefs() {
        return GameContext.getGameActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: "" when the key is unset.
     */
    public static String getPref(String key) {
        return getPrefs().getString(key, "");
    }

    public static void setPref(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getAppVersionName() {
        Context context = GameContext.getGameActivity();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
