package com.dornelor.pro.util;

import android.content.Context;

/** util.SecurityChecker under the name RelatedAllChannel imports; its VPN checks are, in order, util's three. */
public class SecurityChecker extends utils.SecurityChecker {
    public static String blockedAppsMessage = tamperMessage;

    public SecurityChecker(Context context) {
        super(context);
    }

    public boolean hasBlockedApps() { return isApkModified(); }
}
