package com.galtanix.commons.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtanix.commons.ResourceIds.Strings;
import com.galtanix.commons.intent.DialogUtils;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like isConnected, but also shows an alert when it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (isConnected(context)) {
            return true;
        } else {
            DialogUtils.showAlert(context, Strings.commons_network_unavailable);
            return false;
        }
    }
}
