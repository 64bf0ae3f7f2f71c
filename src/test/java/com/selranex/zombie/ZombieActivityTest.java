/*
 * Tests what WasteLandApplication and ZombieActivity set up, and how they route memory warnings,
 * toasts and photo picking. Each test builds the activity with Robolectric. Results are read from
 * GameContext, the stub Native's fields and log, the window's flags and Robolectric's shadows.
 * GameContext and Native.pickedPhotoUri are static, so they are reset before every test.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerProperties;
import com.selranex.zombie.util.PhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZombieActivityTest {
    @Before
    public void resetGame() {
        // Without this reset, a ready flag left by an earlier test would let the memory test purge
        // before any activity exists.
        GameContext.setNativeLibraryReady(false);
        GameContext.setGameActivity(null);
        Native.pickedPhotoUri = null;
    }

    /**
     * The stub Native logs each call under the tag Native, so a purge shows up as that log line.
     */
    private static boolean purged() {
        return ShadowLog.getLogsForTag("Native").stream().anyMatch(l -> l.msg.equals("nativePurgeCachedData"));
    }

    @Test
    public void appStartsAdjustAndAppsFlyer() {
        // Robolectric created this application from the manifest and has run its onCreate by test
        // time. So Adjust is enabled, and AppsFlyer holds the dev key from the app's resources.
        WasteLandApplication app = (WasteLandApplication) RuntimeEnvironment.getApplication();
        assertTrue(Adjust.isEnabled());
        assertEquals(app.getString(R.string.af_dev_key), AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void memoryPressurePurgesOnlyOnceNativeLibraryIsReady() {
        WasteLandApplication app = (WasteLandApplication) RuntimeEnvironment.getApplication();
        // Before any activity the native library is not ready, so neither warning purges.
        app.onLowMemory();
        app.onTrimMemory(0);
        assertFalse(purged());
        Robolectric.buildActivity(ZombieActivity.class).setup();
        app.onLowMemory();
        assertTrue(purged());
        // Clearing the log makes the next assertion depend on onTrimMemory alone.
        ShadowLog.clear();
        app.onTrimMemory(0);
        assertTrue(purged());
    }

    @Test
    public void gameActivityStartsAndKeepsPortrait() {
        ActivityController<ZombieActivity> controller = Robolectric.buildActivity(ZombieActivity.class).setup();
        ZombieActivity activity = controller.get();
        // Setup keeps the screen on and marks the native library ready. It also puts the activity
        // and an IK publisher in GameContext, hides navigation and requests no orientation.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(GameContext.isNativeLibraryReady());
        assertSame(activity, GameContext.getGameActivity());
        assertTrue(GameContext.getGamePublisher() instanceof PublishChannelIK);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // After the switch to landscape, the next pause and resume request portrait.
        RuntimeEnvironment.setQualifiers("+land");
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void showToastFromAnotherThread() throws InterruptedException {
        ZombieActivity activity = Robolectric.buildActivity(ZombieActivity.class).setup().get();
        // showToast is called off the main thread, and the toast appears only after the main
        // looper idles, so the call is handed to the main thread.
        Thread thread = new Thread(() -> activity.showToast("zombies ahead"));
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();
        assertEquals("zombies ahead", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPickingAsksForPermissionThenHandsThePhotoToTheGame() {
        ZombieActivity activity = Robolectric.buildActivity(ZombieActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PhotoPicker.getInstance().pickPhoto();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Dropping the activities started so far makes the next check see only what the denial
        // started.
        shadow.clearNextStartedActivities();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // With the permission already held, pickPhoto opens the picker directly, under a request
        // code other than the permission's.
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoPicker.getInstance().pickPhoto();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertNotEquals(request.requestCode, started.requestCode);

        // The cancelled result is ignored; the OK result's Uri reaches Native once the main looper
        // idles.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowLooper.idleMainLooper();
        assertEquals("content://media/1", Native.pickedPhotoUri);
    }
}
