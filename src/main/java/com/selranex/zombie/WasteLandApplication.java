/*
 * Starts Adjust and AppsFlyer once per process, and lets native code drop cached data when the
 * system reports memory pressure. Adjust is configured for the production environment with the
 * adjust_app_token resource. Its pause and resume tracking follows every activity through the
 * registered lifecycle callbacks. The AppsFlyer conversion and attribution callbacks only log what
 * they receive.
 */
package com.selranex.zombie;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class WasteLandApplication extends ZombieApplication {
    private static final String TAG = WasteLandApplication.class.getName();
    private Handler handler = new Handler();

    /**
     * Adjust's session tracking needs onResume and onPause for each activity; those are the only
     * two callbacks here that act.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        String adjustAppToken = getString(R.string.adjust_app_token);

        AdjustConfig config = new AdjustConfig(this, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.INFO);

        Adjust.onCreate(config);
        // Registered right after Adjust.onCreate, so every activity opened later reports resume
        // and pause.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errMsg) {
                Log.d(TAG, "error getting conversion data: " + errMsg);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errMsg) {
                Log.d(TAG, "error onAttributionFailure : " + errMsg);
            }
        };

        // The dev key comes from resources; startTracking then begins the AppsFlyer session for
        // this Application.
        AppsFlyerLib.getInstance().init(
                getString(R.string.af_dev_key), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");
        // GameContext's flag keeps native calls out until ZombieActivity.onCreate sets it. The
        // catch covers Native or GameContext classes that cannot be loaded yet, logged as multidex
        // not being ready.
        try {
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onLowMemory ignored");
            }
        } catch (NoClassDefFoundError err) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // Every trim level purges the same native cache as onLowMemory; the level itself is not
        // checked.
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory");

        try {
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onTrimMemory ignored");
            }
        } catch (NoClassDefFoundError err) {
            Log.d(TAG, "Multidex is not ready, onTrimMemory ignored");
        }
    }
}
