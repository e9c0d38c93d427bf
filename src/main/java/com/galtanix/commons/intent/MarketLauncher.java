/*
 * Opens the market details page for a package through IntentHelper, defaulting to the calling
 * activity's own package name.
 */
package com.galtanix.commons.intent;

import android.app.Activity;

public class MarketLauncher {

    public static void openMarketPage(Activity activity) {
        openMarketPage(activity, activity.getPackageName());
    }

    public static void openMarketPage(Activity activity, String packageName) {
        IntentHelper.openUri(activity, "market://details?id=" + packageName);
    }

}
