/*
 * Adapts the game's publish-channel interface to a web sign-in flow and three analytics libraries
 * (TapDB, Adjust, AppsFlyer). Account actions such as login, logout, binding and role creation are
 * queued onto the game's GL thread as NativeSDK calls. The web sign-in runs as a separate
 * activity; its result comes back through onActivityResult, is saved in Device preferences, and
 * then the account is transferred to the SDK. onCreate must run first: it stores the
 * ZombieActivity that the dialogs, toasts and GL-thread calls use, and it starts TapDB. The stored
 * credentials (user id, token and account type) share Device preferences and are cleared together
 * by resetAuthentication.
 */
package com.selranex.zombie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.tapdb.sdk.TapDB;
import com.selranex.zombie.util.Device;
import com.selranex.zombie.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PublishChannelIK extends AbstractPublishChannel implements IPublishChannelExt {
    private static final String TAG = PublishChannelIK.class.getName();
    /**
     * Maps an application id to its channel code and TapDB app id; it is filled once in the static
     * block and only read afterwards.
     */
    private static Map<String, PublishChannelSetting> channelSettingMap = new HashMap<>();

    static {
        channelSettingMap.put("com.hotgames.ik", new PublishChannelSetting("com.hotgames.ik", "in_ik_n", "TAPDB_APP_ID_IK"));
        channelSettingMap.put("com.hotgames.ik.c", new PublishChannelSetting("com.hotgames.ik.c", "in_ik_c_n", "TAPDB_APP_ID_IK_C"));
    }

    /**
     * Device preference keys: the web sign-in reads and writes the user id and token, and
     * isPlatformGuest reads the account type.
     */
    private static final String AUTH_PREF_KEY_USERID = "ik_aut_uid";
    private static final String AUTH_PREF_KEY_TOKEN = "ik_aut_tk";
    private static final String AUTH_PREF_KEY_ACC_TYPE = "acc_type";

    private ZombieActivity gameActivity;
    private String callBackUrl = "";

    /**
     * Holds the literal string "null" until Adjust reports a Google advertising id, so
     * getLoginAttachment always has a second part.
     */
    private String googleADID = "null";

    /**
     * Request code for startActivityForResult; onActivityResult acts only on this code.
     */
    private static final int RC_WEBVIEW_SIGNIN = 9001;
    private static final int RC_WEBVIEW_PAY = 9002;

    /**
     * On RESULT_OK the extras carry every query parameter parsed from the sign-in result page; on
     * any other code (a cancel, the page's back bridge or a parse failure) only the native login
     * type is cleared.
     */
    private void handleWebViewSigninResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String uid = extras.getString("uid");
            String token = extras.getString("token");
            String gameUid = extras.getString("gameUid");

            // A missing or empty gameUid means the web account has no game account yet. Nothing is
            // stored: the user must acknowledge a dialog that cannot be dismissed, then the
            // credentials are wiped and the native side restarts login.
            if (gameUid == null || gameUid.isEmpty()) {
                String okText = Native.nativeGetLangText("confirm");
                String confirmText = Native.nativeGetLangText("account_bind007");
                AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
                builder.setTitle("");
                builder.setMessage(confirmText);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setCancelable(false);
                builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        resetAuthentication();
                        dialog.dismiss();
                        // The click arrives on the UI thread, so the native call is queued to the
                        // GL thread.
                        gameActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeSDK.redoLogin();
                            }
                        });
                    }
                });
                builder.create().show();
                return;
            }

            // The credentials are saved before the transfer so that a later startWebViewSignin
            // sends them back to the page.
            Device.setPref(AUTH_PREF_KEY_USERID, uid);
            Device.setPref(AUTH_PREF_KEY_TOKEN, token);
            transferRestAccount2SDKAccount(gameUid);
        } else {
            Native.nativeSetAccountLoginType("");
        }
    }

    private void setTrackUserId(String uid) {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * If NativeSDK is initialised, the gameUid goes straight to it on the GL thread. Otherwise the
     * user is asked first: confirming performs the same transfer, and cancelling ends the process
     * with System.exit(0).
     */
    private void transferRestAccount2SDKAccount(String gameUid) {
        if (NativeSDK.isInitialized()) {
            gameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeSDK.transferRestAccount2SDK(gameUid);
                }
            });
        } else {
            String okText = Native.nativeGetLangText("confirm");
            String cancelText = Native.nativeGetLangText("E100089");
            String confirmText = Native.nativeGetLangText("account_bind006");
            AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
            builder.setTitle("");
            builder.setMessage(confirmText);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(false);
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    gameActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeSDK.transferRestAccount2SDK(gameUid);
                        }
                    });
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    System.exit(0);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void doPlatformAccountBinding() {
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The UID is read inside the queued task, so it is the value current on the GL
                // thread when the task runs.
                NativeSDK.bindAccount(Native.nativeGetUID());
            }
        });
    }

    @Override
    public void doPlatformChangeAccount() {
        gameActivity.showToast("doPlatformChangeAccount");
    }

    @Override
    public void doPlatformLogin() {
        // Only a "need_to_relogin" preference of exactly "1" routes through logoutAndLogin; any
        // other value runs a plain login.
        if (!Device.getPref("need_to_relogin").equals("1"))
        {
            gameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeSDK.login();
                }
            });
        }
        else
        {
            gameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeSDK.logoutAndLogin();
                }
            });
        }
    }

    @Override
    public void doPlatformQuit() {
        logout();
    }

    @Override
    public String getLoginAttachment() {
        // Joins the Adjust id and the Google ad id with a colon. For example, an Adjust id "a1"
        // read before the ad id callback gives "a1:null".
        return Adjust.getAdid() + ":" + googleADID;
    }

    @Override
    public String getPublishChannel() {
        // The application id is fixed, so the lookup finds the first map entry; the Error branch
        // is reached only if that key leaves the map.
        String applicationId = "com.hotgames.ik";
        PublishChannelSetting channelSetting = channelSettingMap.get(applicationId);
        if (channelSetting == null) {
            gameActivity.showToast("Unknown publish channel");
            throw new Error("Unknown publish channel");
        }
        return channelSetting.channelCode;
    }

    @Override
    public boolean hasLoggedIn() {
        gameActivity.showToast("hasLoggedIn");
        return false;
    }

    @Override
    public boolean isForumEnabled() {
        return true;
    }

    @Override
    public boolean isPlatformGuest() {
        // Only account type "0" can be a guest. Type "1", set by onStart, or any other value
        // returns false without asking NativeSDK.
        if (!Device.getPref(AUTH_PREF_KEY_ACC_TYPE).equals("0"))
            return false;

        return NativeSDK.isGuest();
    }

    @Override
    public void logout() {
        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeSDK.logout();
            }
        });
    }

    @Override
    public boolean needPlatformLogin() {
        return true;
    }

    @Override
    public boolean needPlatformQuit() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZombieActivity forwards every activity result here, including photo picker ones, so
        // results are filtered by request code.
        switch (requestCode) {
            case RC_WEBVIEW_SIGNIN:
                handleWebViewSigninResult(resultCode, data);
                break;
        }
    }

    /**
     * Must run before any other method: it stores the activity, starts TapDB with the channel's
     * TapDB id, channel code and app version, and asks Adjust for the Google ad id asynchronously.
     */
    public void onCreate(ZombieActivity activity) {
        gameActivity = activity;
        String applicationId = "com.hotgames.ik";
        PublishChannelSetting channelSetting = channelSettingMap.get(applicationId);
        if (channelSetting == null) {
            gameActivity.showToast("Unknown publish channel");
            throw new Error("Unknown publish channel");
        }
        TapDB.init(gameActivity, channelSetting.tapdbId, channelSetting.channelCode, Device.getAppVersionName());

        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                // A null ad id leaves googleADID at its previous value.
                if (googleAdId != null)
                    googleADID = googleAdId;
            }
        });
    }

    public void onDestroy() {

    }

    @Override
    public void onMainCityLevelChanged(int level) {
        Log.d(TAG, "statistic point: onMainCityLevelChanged, level=" + level);
        // The main city level is reported to TapDB as the user level.
        TapDB.setLevel(level);
    }

    public void onPause() {

    }

    @Override
    public void onPaymentRequest() {
        Log.d(TAG, "statistic point: onPaymentRequest");
    }

    @Override
    public void onPaymentSucceeded(String orderNo, String productId, String quantity, String currencyType, String premiumVirtualCurrency) {

    }

    public void onRestart() {

    }

    public void onResume() {
        // ZombieActivity forwards its own onResume here, which keeps TapDB's resume paired with
        // the onStop below.
        TapDB.onResume(gameActivity);
    }

    @Override
    public void onRoleLoggedInSucceeded(String serverId, String uid, String username) {
        Log.d(TAG, "statistic point: onRoleLoggedInSucceeded, serverId=" + serverId + ", uid=" + uid + ", uname=" + username);
        // TapDB is tagged with the role's uid, name and server, while AppsFlyer's customer id is
        // set to the platform uid rather than the role uid.
        TapDB.setUser(uid);
        TapDB.setName(username);
        TapDB.setServer(serverId);
        String platformUid = Native.nativeGetPlatformUid();
        Native.nativeGetServerName();
        Native.nativeGetLevel();

        setTrackUserId(platformUid);
    }

    @Override
    public void onRoleRegistered() {
        Log.d(TAG, "statistic point: onRoleRegistered");
        // Records an Adjust registration event, then reports the role creation for the current
        // native UID to NativeSDK on the GL thread.
        AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
        Adjust.trackEvent(event);

        gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeSDK.notifyGameRoleCreation(Native.nativeGetUID());
            }
        });
    }

    public void onStart() {
        // Moves a pending uid and token from the "IK_AUT_PREF" shared preferences into Device
        // preferences and marks the account type "1". The move happens only when both values are
        // non-empty. The source entries are blanked, with an asynchronous apply, so each written
        // pair is taken once.
        final SharedPreferences launchPrefs = gameActivity.getSharedPreferences("IK_AUT_PREF", Context.MODE_PRIVATE);
        String userId = launchPrefs.getString("uid", "");
        String token = launchPrefs.getString("tk", "");

        if (!userId.isEmpty() && !token.isEmpty()) {
            SharedPreferences.Editor editor = launchPrefs.edit();
            editor.putString("uid", "");
            editor.putString("tk", "");
            editor.apply();

            Device.setPref(AUTH_PREF_KEY_USERID, userId);
            Device.setPref(AUTH_PREF_KEY_TOKEN, token);
            Device.setPref(AUTH_PREF_KEY_ACC_TYPE, "1");
        }
    }

    public void onStop() {
        TapDB.onStop(gameActivity);
    }

    @Override
    public void openBuildingLink() {
        Utils.openURL("https://link.example/forum");
    }

    @Override
    public void openForum() {
        Utils.openURL("https://link.example/forum");
    }

    @Override
    public void pay(String productId, String productType, String price, String currencyCode, float unityPrice) {

    }

    @Override
    public void resetAuthentication() {
        // Clears the native login type and all three stored credential keys together.
        Native.nativeSetAccountLoginType("");
        Device.setPref(AUTH_PREF_KEY_USERID, "");
        Device.setPref(AUTH_PREF_KEY_TOKEN, "");
        Device.setPref(AUTH_PREF_KEY_ACC_TYPE, "");
    }

    @Override
    public void setPaymentCallbackUrl(String callbackUrl) {
        this.callBackUrl = callbackUrl;
    }

    @Override
    public void showFAQView() {
        gameActivity.showToast("showFAQView");
    }

    @Override
    public void showFacebookBinding() {
        gameActivity.showToast("showFacebookBinding");
    }

    @Override
    public void showFacebookLogin() {
        gameActivity.showToast("showFacebookLogin");
    }

    @Override
    public void showGooglePlayBinding() {
        gameActivity.showToast("showGooglePlayBinding");
    }

    @Override
    public void showGooglePlayLogin() {
        gameActivity.showToast("showGooglePlayLogin");
    }

    /**
     * Opens the web view sign-in with the stored uid and token; the result arrives in
     * onActivityResult.
     */
    @Override
    public void startWebViewSignin() {
        Intent intent = new Intent(gameActivity, SigninWebViewActivity.class);
        intent.putExtra("uid", Device.getPref(AUTH_PREF_KEY_USERID));
        intent.putExtra("token", Device.getPref(AUTH_PREF_KEY_TOKEN));
        gameActivity.startActivityForResult(intent, RC_WEBVIEW_SIGNIN);
    }

    @Override
    public void trackStatsEvent(final String eventName, String paramName, String paramValue)
    {
        Log.d(TAG, "statistic point: trackStatsEvent {name="
                + eventName + ", key=" + paramName + ", value=" + paramValue + "}");
        // With a non-empty paramName, the event carries a one-entry map; for example ("level_up",
        // "level", "5") sends {level=5}. A null or empty paramName sends an empty map and drops
        // paramValue. The listener only logs the outcome.
        Map<String, Object> eventValue;
        if (paramName != null && !paramName.isEmpty()) {
            eventValue = new HashMap<>();
            eventValue.put(paramName, paramValue);
        } else {
            eventValue = Collections.emptyMap();
        }

        AppsFlyerLib.getInstance().trackEvent(gameActivity, eventName, eventValue,
            new AppsFlyerTrackingRequestListener() {
                @Override
                public void onTrackingRequestSuccess() {
                    Log.v(TAG, "Appsflyer record event success: " + eventName);
                }

                @Override
                public void onTrackingRequestFailure(String error) {
                    Log.v(TAG, "Appsflyer record event failure, name=: " + eventName + ", reason=" + error);
                }
            });
    }

    @Override
    public void unbindFacebook() {
        gameActivity.showToast("unbindFacebook");
    }

    @Override
    public void unbindGooglePlay() {
        gameActivity.showToast("unbindGooglePlay");
    }
}
