/*
 * Tests PublishChannelIK through a Robolectric-built ZombieActivity, whose publisher in
 * GameContext is the channel under test. Effects are read back from the stubbed NativeSDK, Native
 * and TapDB fields, from the game's prefs through Device, from the stubs' log lines and from
 * Robolectric shadows. Much of the channel's work is posted to the main looper, so the tests idle
 * it before checking. The main flow is web sign-in: the channel starts SigninWebViewActivity for a
 * result, stores the returned credentials and hands the game uid to the SDK, asking the player
 * first when needed.
 */
package com.selranex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.selranex.zombie.util.Device;
import com.tapdb.sdk.TapDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PublishChannelIKTest {
    /**
     * This is the request code the channel starts web sign-in with; the other tests deliver
     * results under it by hand.
     */
    private static final int RC_WEBVIEW_SIGNIN = 9001;
    private ActivityController<ZombieActivity> controller;
    private ZombieActivity game;
    private AbstractPublishChannel channel;

    /**
     * The stub fields are static and outlive a test, so each test starts from an uninitialized
     * guest with no account. The login type starts as "email" so a test can see the channel clear
     * it.
     */
    @Before
    public void startGame() {
        NativeSDK.initialized = false;
        NativeSDK.guest = true;
        NativeSDK.loggedIn = false;
        NativeSDK.accountUid = null;
        Native.accountLoginType = "email";
        controller = Robolectric.buildActivity(ZombieActivity.class).setup();
        game = controller.get();
        channel = GameContext.getGamePublisher();
    }

    /**
     * Turns "k=v&k2=v2" into an Intent with one String extra per pair, the shape a sign-in result
     * arrives in. A pair without "=", or with nothing after it, throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Intent signinResult(String query) {
        Intent data = new Intent();
        for (String pair : query.split("&"))
            data.putExtra(pair.split("=")[0], pair.split("=")[1]);
        return data;
    }

    /**
     * The log message must equal the whole call text, argument included, as the NativeSDK stub
     * writes it.
     */
    private static boolean sdkCalled(String call) {
        return ShadowLog.getLogsForTag("NativeSDK").stream().anyMatch(l -> l.msg.equals(call));
    }

    /**
     * Counts the AppsFlyer debug lines reporting either test event; these are debug lines, so the
     * test turns setDebugLog on before sending.
     */
    private static long appsFlyerEventsSent() {
        return ShadowLog.getLogsForTag("AppsFlyer_5.4.3").stream()
                .filter(l -> l.msg.matches(".*sendTrackingWithEvent: ev_(one|none)")).count();
    }

    @Test
    public void webSigninStoresCredentialsAndTransfersTheAccount() {
        NativeSDK.initialized = true;
        Device.setPref("ik_aut_uid", "u0");
        Device.setPref("ik_aut_tk", "t0");
        channel.startWebViewSignin();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(RC_WEBVIEW_SIGNIN, started.requestCode);

        SigninWebViewActivity signin = Robolectric.buildActivity(SigninWebViewActivity.class, started.intent).setup().get();
        WebView webView = signin.findViewById(R.id.apple_signin_webview);
        String id = CppCallJava.getDeviceId();
        // The login page carries the device id twice, the channel, the app version, an app value,
        // and the stored uid and token.
        assertEquals("https://link.example/user/service/login.php?deviceId=" + id + "&ext=" + id
                + "&pf=in_ik_n&ver=1.0.0&app=com.hotgames.ik&uid=u0&token=t0", shadowOf(webView).getLastLoadedUrl());
        // A host that differs only in letter case still counts as the result page, and that page
        // finishes the activity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView,
                "https://LINK.example/user/service/ret.php?uid=u1&token=t1&gameUid=g1");
        assertTrue(signin.isFinishing());

        // Robolectric does not deliver the result by itself, so the test hands the sign-in
        // activity's result code and Intent to the game.
        shadowOf(game).receiveResult(started.intent, shadowOf(signin).getResultCode(), shadowOf(signin).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("u1", Device.getPref("ik_aut_uid"));
        assertEquals("t1", Device.getPref("ik_aut_tk"));
        assertEquals("g1", NativeSDK.accountUid);
    }

    /**
     * Without an initialized SDK, the credentials are stored at once, but the game uid reaches the
     * SDK only after the player confirms the dialog.
     */
    @Test
    public void transferWaitsForThePlayerWhileTheSdkIsNotInitialized() {
        game.onActivityResult(RC_WEBVIEW_SIGNIN, Activity.RESULT_OK, signinResult("uid=u1&token=t1&gameUid=g1"));
        ShadowLooper.idleMainLooper();
        assertEquals("u1", Device.getPref("ik_aut_uid"));
        assertNull(NativeSDK.accountUid);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("g1", NativeSDK.accountUid);
    }

    /**
     * A result without gameUid changes nothing until the player confirms. Then the stored
     * credentials, account type and login type are cleared, and the SDK redoes its login with no
     * transfer.
     */
    @Test
    public void signinResultWithoutGameUidResetsAuthAndRedoesLogin() {
        Device.setPref("acc_type", "0");
        game.onActivityResult(RC_WEBVIEW_SIGNIN, Activity.RESULT_OK, signinResult("uid=u1&token=t1"));
        assertEquals("email", Native.accountLoginType);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", Device.getPref("ik_aut_uid"));
        assertEquals("", Device.getPref("ik_aut_tk"));
        assertEquals("", Device.getPref("acc_type"));
        assertEquals("", Native.accountLoginType);
        assertTrue(sdkCalled("redoLogin"));
        assertNull(NativeSDK.accountUid);
    }

    @Test
    public void otherResultsAndRequestCodes() {
        // A result under another request code is ignored, and so is a cancelled one under a wrong
        // code: nothing is stored, the login type is kept and no dialog appears.
        game.onActivityResult(9002, Activity.RESULT_OK, signinResult("uid=u1&token=t1&gameUid=g1"));
        game.onActivityResult(RC_WEBVIEW_SIGNIN + 7, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("", Device.getPref("ik_aut_uid"));
        assertEquals("email", Native.accountLoginType);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.onActivityResult(RC_WEBVIEW_SIGNIN, Activity.RESULT_CANCELED, null);
        assertEquals("", Native.accountLoginType);
    }

    @Test
    public void loginRelogsWhenAskedAndLogoutLogsOut() {
        channel.doPlatformLogin();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeSDK.loggedIn);
        assertFalse(sdkCalled("logoutAndLogin"));

        // Setting the need_to_relogin pref to "1" turns the next login into a logout followed by a
        // login.
        Device.setPref("need_to_relogin", "1");
        channel.doPlatformLogin();
        ShadowLooper.idleMainLooper();
        assertTrue(sdkCalled("logoutAndLogin"));

        channel.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(NativeSDK.loggedIn);
        // A quit called right after a login leaves the player logged out once both have run.
        channel.doPlatformLogin();
        channel.doPlatformQuit();
        ShadowLooper.idleMainLooper();
        assertFalse(NativeSDK.loggedIn);
    }

    @Test
    public void bindingGuestAndReset() {
        // isPlatformGuest needs the acc_type pref "0" as well as a guest SDK; with the pref unset
        // it is false, although the stub starts as a guest.
        Native.uid = "role42";
        assertFalse(channel.isPlatformGuest());
        Device.setPref("acc_type", "0");
        assertTrue(channel.isPlatformGuest());

        // Binding passes Native's role uid to the SDK, after which the player is no longer a
        // guest.
        channel.doPlatformAccountBinding();
        ShadowLooper.idleMainLooper();
        assertEquals("role42", NativeSDK.boundUid);
        assertFalse(channel.isPlatformGuest());

        NativeSDK.guest = true;
        Device.setPref("ik_aut_uid", "u1");
        Device.setPref("ik_aut_tk", "t1");
        // Reset clears the stored credentials and the login type. With the SDK set back to guest,
        // isPlatformGuest is still false afterwards, so acc_type no longer reads "0".
        channel.resetAuthentication();
        assertFalse(channel.isPlatformGuest());
        assertEquals("", Device.getPref("ik_aut_uid"));
        assertEquals("", Device.getPref("ik_aut_tk"));
        assertEquals("", Native.accountLoginType);
    }

    /**
     * The launcher's IK_AUT_PREF file hands over credentials on a start only once both uid and tk
     * are present. They go into the game's prefs with acc_type "1", and the launcher's entries are
     * overwritten with empty strings rather than removed.
     */
    @Test
    public void launcherCredentialsAreImportedOnceWhenBothAreSet() {
        SharedPreferences launch = game.getSharedPreferences("IK_AUT_PREF", 0);
        launch.edit().putString("uid", "lu").apply();
        controller.pause().stop().restart().start();
        assertEquals("", Device.getPref("ik_aut_uid"));

        launch.edit().putString("tk", "lt").apply();
        controller.stop().restart().start();
        assertEquals("lu", Device.getPref("ik_aut_uid"));
        assertEquals("lt", Device.getPref("ik_aut_tk"));
        assertEquals("1", Device.getPref("acc_type"));
        assertEquals("", launch.getString("uid", null));
        assertEquals("", launch.getString("tk", null));
    }

    @Test
    public void channelValues() {
        assertEquals("in_ik_n", channel.getPublishChannel());
        // The attachment is the Adjust id, a colon and "null".
        assertEquals(Adjust.getAdid() + ":null", channel.getLoginAttachment());
        assertTrue(channel.needPlatformLogin());
        assertTrue(channel.needPlatformQuit());
        assertTrue(channel.isForumEnabled());
    }

    @Test
    public void statsReachTapDBAdjustAndAppsFlyer() throws InterruptedException {
        // TapDB is set up with this build's app id, channel and version, and its session follows
        // the activity's resume and stop.
        assertEquals("TAPDB_APP_ID_IK", TapDB.appId);
        assertEquals("in_ik_n", TapDB.channel);
        assertEquals("1.0.0", TapDB.version);
        assertTrue(TapDB.sessionStarted);
        controller.pause().stop();
        assertFalse(TapDB.sessionStarted);

        Native.platformUid = "p7";
        channel.onRoleLoggedInSucceeded("s1", "r1", "Ann");
        assertEquals("r1", TapDB.user);
        assertEquals("Ann", TapDB.name);
        assertEquals("s1", TapDB.server);
        // The AppsFlyer user id comes from Native's platform uid, not from the uid argument.
        assertEquals("p7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        channel.onMainCityLevelChanged(12);
        assertEquals(12, TapDB.level);

        Native.uid = "r1";
        channel.onRoleRegistered();
        ShadowLooper.idleMainLooper();
        assertTrue(sdkCalled("notifyGameRoleCreation r1"));

        AppsFlyerLib.getInstance().setDebugLog(true);
        channel.trackStatsEvent("ev_one", "k", "v");
        channel.trackStatsEvent("ev_none", "", null);
        // The sends happen asynchronously, so the test polls for up to about ten seconds before
        // asserting that both events went out.
        for (int i = 0; i < 100 && appsFlyerEventsSent() < 2; i++)
            Thread.sleep(100);
        assertEquals(2, appsFlyerEventsSent());
    }

    @Test
    public void forumLinksOpenTheBrowser() {
        // The forum and the building link both open the same address with ACTION_VIEW.
        channel.openForum();
        channel.openBuildingLink();
        for (int i = 0; i < 2; i++) {
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://link.example/forum", view.getDataString());
        }
    }
}
