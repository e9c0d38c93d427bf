/*
 * Opens a URI in whichever activity handles a view intent for it, and logs instead of throwing
 * when no handler exists.
 */
package com.galtanix.commons.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentHelper {
    
    private static final String TAG = "IntentHelper";

    public static void openUri(Activity activity, Uri uri) {
        try {
            Intent intent = new android.content.Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            Log.e(TAG, error.toString(), error);
        }
    }

    public static void openUri(Activity activity, String uri) {
        openUri(activity, Uri.parse(uri));
    }

}
