/*
 * Expresses folders as paths relative to the external storage root, formats them for display, and
 * checks that storage is mounted, optionally alerting the user.
 */
package com.galtanix.commons.sdio;

import android.content.Context;
import android.os.Environment;

import com.galtanix.commons.ResourceIds.Strings;
import com.galtanix.commons.intent.DialogUtils;

import java.io.File;

public class StorageUtils {
    public static String getDisplayPath(Context context, File currentDir) {
        return context.getString(Strings.sdio_sd_card) + ":" + getRelativePath(currentDir);
    }

    public static String getRelativePath(File currentDir) {
        int prefixLength = Environment.getExternalStorageDirectory().getAbsolutePath().length();
        String path = currentDir.getAbsolutePath();
        // Removes as many leading characters as the root path has. With root "/sdcard",
        // "/sdcard/Music" becomes "/Music", and the root itself becomes "" and then "/".
        path = path.substring(prefixLength);
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        if (path.length() == 0)
            path = "/";
        return path;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean checkStorageAvailable(Context context) {
        if (isExternalStorageMounted()) {
            return true;
        } else {
            // This alert has no button handler, unlike the activity's own check, which closes the
            // screen.
            DialogUtils.showAlert(context, Strings.sdio_sd_unavailable);
            return false;
        }
    }
}
