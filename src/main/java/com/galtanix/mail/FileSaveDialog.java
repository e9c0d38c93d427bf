/*
 * Walks the user through picking a recipient address and a file name, then hands the resulting
 * target file and address to a listener. show() calls chooseFolderAndSave, which continues only
 * when the SMTP settings are complete and a network is available. It then opens an
 * EmailAddressDialog, and the entered address leads to showSendDialog. On OK that dialog cleans
 * the typed name, adds the extension and calls the save listener. Both listeners are read when
 * their events fire, so they should be set before show(). Every abandoned path ends in the cancel
 * listener.
 */
package com.galtanix.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanix.commons.net.NetworkUtils;

import java.io.File;

public class FileSaveDialog {
    /**
     * Replaced each time showSendDialog runs, so it refers only to the most recent send dialog.
     */
    private AlertDialog dialog;
    private LayoutInflater inflater;
    private File directory;
    /**
     * Stored without a leading dot, because the OK handler adds "." itself: with "csv" the typed
     * name "report" becomes "report.csv".
     */
    private String extension;
    private Context context;
    private DialogInterface.OnCancelListener cancelListener;
    private FileSaveListener saveListener;

    /**
     * Receives the target file and the chosen address; the code shown here only builds the File
     * path and never writes to it.
     */
    public interface FileSaveListener {
        void onSaved(File file, String email);
    }

    public FileSaveDialog(Context context, final File directory,
                          final String extension) {
        this.context = context;
        this.directory = directory;
        this.extension = extension;
        // Fetched once here and reused for every send dialog the instance shows.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The filename argument only prefills the field, and show() passes null for it.
     */
    private void showSendDialog(final String email, String filename) {
        View view = inflater.inflate(Resources.Layouts.mail_sendto_dialog, null);
        TextView text;
        text = (TextView) view.findViewById(Resources.Ids.mail_sendto_dialog_text1);
        text.setText(context.getString(Resources.Strings.mail_to) + ": " + email);
        text = (TextView) view.findViewById(Resources.Ids.mail_sendto_dialog_text2);
        text.setText(context.getString(Resources.Strings.mail_file_name) + ":");
        final EditText fileNameField = (EditText) view.findViewById(Resources.Ids.mail_sendto_dialog_file);
        fileNameField.setText(filename);
        // Selecting the whole suggestion lets the first keystroke replace it.
        fileNameField.selectAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_email);
        builder.setTitle(Resources.Strings.mail_send_to);
        builder.setView(view);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unlike the cancel paths in chooseFolderAndSave, this forwards the real dialog
                // instead of null.
                if (cancelListener != null) cancelListener.onCancel(dialog);
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Strip characters that are not allowed in file names
                String filename = fileNameField.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "").trim();
                fileNameField.setText(filename);
                if (filename.length() == 0) {
                    // A name that is empty after cleaning restarts the whole flow through show(),
                    // so the address check runs again and the name field comes back without the
                    // original suggestion.
                    show();
                } else {
                    File file;
                    // Only the typed name is lowercased, so this matches only when extension is
                    // given in lower case; "Report.CSV" with "csv" is kept as is.
                    if (filename.toLowerCase().endsWith("." + extension)) {
                        file = new File(directory, filename);
                    } else {
                        file = new File(directory, filename + "." + extension);
                    }
                    // Without a save listener, OK only closes the dialog.
                    if (saveListener != null) {
                        saveListener.onSaved(file, email);
                    }
                }
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    public FileSaveDialog setOnCancelListener(DialogInterface.OnCancelListener lsn) {
        cancelListener = lsn;
        return this;
    }

    public FileSaveDialog setFileSaveListener(FileSaveListener lsn) {
        saveListener = lsn;
        return this;
    }

    public void show() {
        chooseFolderAndSave(null);
    }

    /**
     * Neither step picks a folder; the target directory is the one given to the constructor.
     */
    public void chooseFolderAndSave(final String filename) {
        // isReadyToSend shows its own alert when settings are incomplete, and the && skips the
        // network check in that case.
        if (SmtpSettings.isReadyToSend(context) && NetworkUtils.isNetworkAvailable(context)) {
            EmailAddressDialog emailDialog = new EmailAddressDialog(context);
            emailDialog.setSkipDialogIfValid(true);
            emailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        // No dialog instance is forwarded from the address stage, so listeners
                        // must accept a null argument.
                        cancelListener.onCancel(null);
                    }
                }
            });
            emailDialog.setOnEmailListener(new EmailAddressDialog.OnEmailEnteredListener() {
                @Override
                public void onEmailEntered(String email) {
                    showSendDialog(email, filename);
                }
            });
            emailDialog.show();
        } else if (cancelListener != null) {
            cancelListener.onCancel(null);
        }
    }
}
