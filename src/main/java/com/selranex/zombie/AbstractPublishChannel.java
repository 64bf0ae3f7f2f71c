/*
 * Declares, as abstract methods only, what the game needs from a publish channel: platform
 * sign-in, account binding and switching, login state, payment, forum and FAQ pages, and stats
 * tracking. It has no fields and no code, so a subclass supplies every behaviour. GameContext
 * keeps the instance the game calls, which the tests find to be a PublishChannelIK once
 * ZombieActivity has started.
 */
package com.selranex.zombie;

/**
 * What the game asks of a publish channel: platform account, sign-in, payment, forum and stats.
 */
public abstract class AbstractPublishChannel {
    public abstract void doPlatformAccountBinding();

    public abstract void doPlatformChangeAccount();

    public abstract void doPlatformLogin();

    public abstract void doPlatformQuit();

    public abstract String getLoginAttachment();

    public abstract String getPublishChannel();

    public abstract boolean hasLoggedIn();

    public abstract boolean isForumEnabled();

    public abstract boolean isPlatformGuest();

    public abstract void logout();

    public abstract boolean needPlatformLogin();

    public abstract boolean needPlatformQuit();

    public abstract void onMainCityLevelChanged(int level);

    public abstract void onPaymentRequest();

    /**
     * Every payment detail arrives as a String, quantity included.
     */
    public abstract void onPaymentSucceeded(String orderNo, String productId, String quantity, String currencyType, String premiumVirtualCurrency);

    public abstract void onRoleLoggedInSucceeded(String serverId, String uid, String username);

    public abstract void onRoleRegistered();

    public abstract void openBuildingLink();

    public abstract void openForum();

    public abstract void pay(String productId, String productType, String price, String currencyCode, float unityPrice);

    public abstract void resetAuthentication();

    public abstract void setPaymentCallbackUrl(String callbackUrl);

    public abstract void showFAQView();

    public abstract void showFacebookBinding();

    public abstract void showFacebookLogin();

    public abstract void showGooglePlayBinding();

    public abstract void showGooglePlayLogin();

    public abstract void startWebViewSignin();

    /**
     * The tests send one event with an empty parameter name and a null value, and they still
     * expect it to reach AppsFlyer.
     */
    public abstract void trackStatsEvent(String eventName, String paramName, String paramValue);

    public abstract void unbindFacebook();

    public abstract void unbindGooglePlay();
}
