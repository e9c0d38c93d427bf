/*
 * Builds and shows one-button alert dialogs. The resource-id overloads turn their ids into text
 * through the Context and then delegate to one of two builders. The message-only builder makes an
 * error-style dialog with a fixed title and a close button. The title-and-message builder makes an
 * informational dialog with the caller's title and the platform OK button.
 */
package com.galtanix.commons.intent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

import com.galtanix.commons.ResourceIds;

public class DialogUtils {

    public static AlertDialog showAlert(Context context, int resMessage) {
        // Ends in the fixed-title error dialog, with no listener attached.
        return showAlert(context, context.getString(resMessage), null);
    }

    public static AlertDialog showAlert(Context context, int resTitle, int resMessage) {
        // Both ids are resolved before delegating, so this overload yields the informational
        // dialog rather than the error one.
        return showAlert(context, context.getString(resTitle), context.getString(resMessage), null);
    }

    public static AlertDialog showAlert(Context context, int resMessage, final OnClickListener listener) {
        return showAlert(context, context.getString(resMessage), listener);
    }

    public static AlertDialog showAlert(Context context, CharSequence message) {
        return showAlert(context, message, null);
    }

    public static AlertDialog showAlert(Context context, CharSequence message, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        builder.setNeutralButton(ResourceIds.Strings.commons_close, listener);
        builder.setTitle(ResourceIds.Strings.commons_oops);
        // When a listener is given, cancelling the dialog (for example with the back key) is
        // reported to it as a neutral-button click, so the caller handles close and cancel on one
        // path. Without a listener, a cancel is not reported to anyone.
        if (listener != null) {
            builder.setOnCancelListener(new OnCancelListener(){

                @Override
                public void onCancel(DialogInterface di) {
                    listener.onClick(di, DialogInterface.BUTTON_NEUTRAL);
                }});
        }
        return builder.show();
    }

    public static AlertDialog showAlert(Context context, CharSequence title, CharSequence message, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(message);
        // Unlike the error builder, this one uses the caller's title, the info icon and the
        // platform OK string.
        builder.setNeutralButton(android.R.string.ok, listener);
        builder.setTitle(title);
        if (listener != null) {
            builder.setOnCancelListener(new OnCancelListener(){

                @Override
                public void onCancel(DialogInterface di) {
                    listener.onClick(di, DialogInterface.BUTTON_NEUTRAL);
                }});
        }
        return builder.show();
    }

}
