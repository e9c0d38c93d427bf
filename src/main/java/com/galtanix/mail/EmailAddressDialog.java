/*
 * Asks the user for an email address in an alert dialog prefilled from the value stored under
 * "mail_email" in the default shared preferences, and hands an accepted address to an
 * OnEmailEnteredListener. show() reads the saved address and passes it to promptForEmail, which
 * either skips the dialog or builds it. Pressing OK checks the trimmed text and either opens a
 * fresh dialog on failure or saves the address and reports it. The allowEmpty and
 * skipDialogIfValid flags must be set before show() to affect that call.
 */
package com.galtanix.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class EmailAddressDialog {

  private Context context;
  private LayoutInflater inflater;
  private DialogInterface.OnCancelListener cancelListener;
  private OnEmailEnteredListener emailListener;
  private boolean allowEmpty;
  private boolean skipDialogIfValid;

  public EmailAddressDialog(Context context) {
    this.context = context;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Returns null when nothing has been saved yet; the OK handler below is what writes this key.
   */
  public static String getSavedEmail(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString("mail_email", null);
  }

  public static boolean isValidEmail(String email) {
    return !TextUtils.isEmpty(email) && email.matches("^[\\w\\-+]+(\\.[\\w\\-+]+)*@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}$");
  }

  public EmailAddressDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
    cancelListener = listener;
    return this;
  }

  public EmailAddressDialog setOnEmailListener(OnEmailEnteredListener listener) {
    emailListener = listener;
    return this;
  }

  public void show() {
    promptForEmail(getSavedEmail(context));
  }

  public void setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  public void promptForEmail(final String initialEmail) {
    // With skipping on and a valid address, the listener is called at once, and nothing is shown
    // or saved.
    if (skipDialogIfValid && isValidEmail(initialEmail)) {
      if (emailListener != null) {
        emailListener.onEmailEntered(initialEmail);
      }
    } else {
      View v = inflater.inflate(Resources.Layouts.mail_email_dialog, null);
      final EditText emailEditText = (EditText) v.findViewById(Resources.Ids.mail_email_dialog_email);
      emailEditText.setText(initialEmail);
      // A non-empty invalid value is flagged as soon as the dialog opens; this is how a rejected
      // entry is marked when the OK handler reopens the dialog with it.
      if (!TextUtils.isEmpty(initialEmail) && !isValidEmail(initialEmail)) {
        emailEditText.setError(context.getString(Resources.Strings.mail_invalid_email));
      }

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
      dialogBuilder.setIcon(android.R.drawable.ic_dialog_email);
      dialogBuilder.setTitle(Resources.Strings.mail_email_address);
      dialogBuilder.setView(v);
      dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          if (cancelListener != null) {
            cancelListener.onCancel(dialog);
          }
        }
      });
      dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dlgInterface, int which) {
          String email = emailEditText.getText().toString().trim();
          // With allowEmpty, "" passes and is saved as an empty string; otherwise "" fails
          // isValidEmail and the dialog comes back.
          if (allowEmpty) {
            if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
              promptForEmail(email);
              return;
            }
          } else if (!isValidEmail(email)) {
            promptForEmail(email);
            return;
          }

          // save the new email address and notify the listener
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
          SharedPreferences.Editor prefsEditor = prefs.edit();
          prefsEditor.putString("mail_email", email);
          // commit writes synchronously, so getSavedEmail already returns the new value when the
          // listener runs.
          prefsEditor.commit();

          if (emailListener != null) {
            emailListener.onEmailEntered(email);
          }
        }
      });
      dialogBuilder.show();
    }
  }

  public void setSkipDialogIfValid(boolean skipDialogIfValid) {
    this.skipDialogIfValid = skipDialogIfValid;
  }

  public interface OnEmailEnteredListener {
    public void onEmailEntered(String email);
  }
}
