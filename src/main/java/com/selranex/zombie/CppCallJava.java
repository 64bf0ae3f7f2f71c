package com.selranex.zombie;

import android.provider.Settings;

/**
 * Java members that the game's native side calls.
 */
public class CppCallJava {
    public static String getDeviceId() {
        return Settings.Secure.getString(GameContext.getGameActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
