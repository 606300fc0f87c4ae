/*
 * Plain holder of app settings as public mutable fields, each keeping the default shown until
 * other code assigns it; for example, login starts ENABLED, and autoplay, premium and nagging
 * start on.
 */
package com.bratebex.listen.model;

import java.util.Date;

public class SettingsItem {

    public enum AppLoginType {
        ENABLED,
        OPTIONAL,
        DISABLED
    };

    public boolean hqOptions = false;
    public boolean shouldNag = true;
    public String streamParams = null;
    public boolean newsletter = false;
    public boolean spam = false;
    public boolean skipLogin = false;
    public AppLoginType appLoginType = AppLoginType.ENABLED;
    public Date expireTime = null;
    public int newPodcasts = 0;
    public String appIncentiveText = null;
    public String appRateMeTitle = null;
    public String appRateMeMessage = null;
    public String appRateMeYes = null;
    public String appRateMeNo = null;
    public String appRateMeLater = null;
    public int audioPreviewLength = 0;
    public String audioPreviewExpiryText = null;
    public String oblenoInstallId = null;
    public String oblenoPlayerId = null;
    public boolean oblenoGdpr = false;
    public String deeplink = null;
    public String appLanguage = null;
    public String appType = null;
    public boolean autoplay = true;
    public boolean isPremiumEnabled = true;

    /**
     * Has no initializer, so it is null until assigned and readers must check it first.
     */
    public SignInIncentiveItem signInIncentiveItem;
}
