/*
 * Asks the user for a file name inside a fixed target folder, appends the required extension and
 * reports the resulting File through SaveCallback. showWithName builds and shows the main dialog
 * and keeps it in the dialog field. If the file already exists, showOverwriteConfirm asks first;
 * on No or cancel it shows that saved dialog again, so showWithName must have run before the
 * confirmation can appear. The setters return this for chaining and take effect for later clicks.
 */
package com.galtanix.commons.sdio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds.Layouts;
import com.galtanix.commons.ResourceIds.Strings;
import com.galtanix.commons.ResourceIds.Ids;

import java.io.File;

public class SaveAsDialog {

    public interface SaveCallback {
        /**
         * overwrite is true only when the user confirmed replacing an existing file; false means
         * the file did not exist when it was checked.
         */
        public void onFileChosen(File targetFile, boolean overwrite);
    }

    private DialogInterface.OnCancelListener cancelListener;
    private Context context;
    private File targetFolder;
    private SaveCallback callback;
    private LayoutInflater inflater;
    private String extension;
    /**
     * Holds the most recently built main dialog so the overwrite prompt can bring it back.
     */
    private AlertDialog dialog;

    public SaveAsDialog(Context context, File targetFolder, String extension) {
        this.context = context;
        this.targetFolder = targetFolder;
        this.extension = extension;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void showOverwriteConfirm(final Context context, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(context.getString(Strings.sdio_file_exist, file.getName()));
        builder.setTitle(Strings.sdio_confirm_save_as);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the overwrite prompt returns the user to name entry instead of ending
                // the save.
                SaveAsDialog.this.dialog.show();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SaveAsDialog.this.dialog.show();
            }
        });
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no callback set, confirming does nothing.
                if (callback != null)
                    callback.onFileChosen(file, true);
            }
        });
        builder.show();
    }
    
    public SaveAsDialog setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public SaveAsDialog setCallback(SaveCallback callback) {
        this.callback = callback;
        return this;
    }

    public boolean show() {
        return showWithName(null);
    }
    
    public boolean showWithName(String name) {
        if (!StorageUtils.checkStorageAvailable(context)) {
            // With storage unmounted, checkStorageAvailable shows an alert and the cancel listener
            // receives a null dialog, so listeners must accept null.
            if (cancelListener != null)
                cancelListener.onCancel(null);
            return false;
        }

        View contentView = inflater.inflate(Layouts.sdio_saveas_dialog, null);
        ((TextView) contentView.findViewById(Ids.sdio_saveas_dialog_text1)).setText(StorageUtils.getDisplayPath(context, targetFolder));
        ((TextView) contentView.findViewById(Ids.sdio_saveas_dialog_text2)).setText(context.getString(Strings.sdio_file_name) + ":");
        final EditText input = (EditText) contentView.findViewById(Ids.sdio_saveas_dialog_file);
        // A null name leaves the field empty; selectAll lets typing replace a suggested name.
        input.setText(name);
        input.selectAll();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_menu_save);
        builder.setTitle(Strings.sdio_save_as);
        builder.setView(contentView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null)
                    cancelListener.onCancel(dialog);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Strips the same forbidden characters as the folder chooser and writes the
                // cleaned name back into the field, so the user sees what will be used.
                String filename = input.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "").trim();
                input.setText(filename);

                if (filename.length() == 0) {
                    // An empty name opens a new dialog through show(), which starts with an empty
                    // field.
                    show();
                } else {
                    File targetFile;
                    // The typed name is lowercased before checking the ending. With extension
                    // "txt", "Notes.TXT" is kept as it is, while "notes" becomes "notes.txt".
                    if (filename.toLowerCase().endsWith("." + extension))
                        targetFile = new File(targetFolder, filename);
                    else
                        targetFile = new File(targetFolder, filename + "." + extension);

                    // Existence is checked only at this moment; when the file is new, the callback
                    // receives false directly.
                    if (targetFile.exists()) {
                        showOverwriteConfirm(context, targetFile);
                    } else if (callback != null) {
                        callback.onFileChosen(targetFile, false);
                    }
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        return true;
    }
}
