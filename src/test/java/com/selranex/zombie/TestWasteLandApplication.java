package com.selranex.zombie;

import android.Manifest;

import org.robolectric.Shadows;

/**
 * Robolectric starts this in place of WasteLandApplication. A device grants INTERNET at install;
 * Robolectric grants nothing, so this grants it before the app starts, as the device would.
 */
public class TestWasteLandApplication extends WasteLandApplication {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
