/*
 * The init result reaches the callback at once, when the callback is set, and is judged from the
 * static values init stored, so init must run first; show only logs.
 */
package net.aihelp.init;

import android.content.Context;
import android.text.TextUtils;

import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import brasaria.tools.android.logs.Logs;

/**
 * Stand-in for the customer-support service. There is no service here: init keeps its values and
 * succeeds only when appKey, domain and appId are given; the unread count it holds stays 0.
 */
public class AIHelpSupport {
    private static String appKey;
    private static String domain;
    private static String appId;
    private static UserConfig userConfig;
    private static int unreadCount = 0;

    public static void init(Context context, String pAppKey, String pDomain, String pAppId, String language) {
        appKey = pAppKey;
        domain = pDomain;
        appId = pAppId;
        Logs.i("AIHelp", "init appKey=" + appKey + " domain=" + domain + " appId=" + appId + " lang=" + language);
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            callback.onAIHelpInitialized(false, "appKey, domain and appId are required");
        } else {
            callback.onAIHelpInitialized(true, "");
        }
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Logs.i("AIHelp", "updateUserInfo " + config);
    }

    public static void show(String faqId) {
        Logs.i("AIHelp", "show faqId=" + faqId + " for " + userConfig);
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        callback.onMessageCountArrived(unreadCount);
    }
}
