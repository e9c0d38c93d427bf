/*
 * Shows the SMTP settings screen and keeps its summaries, enabled states and forced values in step
 * with the stored preferences. onResume registers the activity as a shared-preference listener and
 * applies the chosen provider, and onPause unregisters it. While registered, each change reaches
 * onSharedPreferenceChanged, which checks or refreshes the matching item and then re-evaluates the
 * test entry. The test entry asks for a recipient with EmailAddressDialog, sends a test message on
 * a background task, and reports success or the described error.
 */
package com.galtanix.mail;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtanix.commons.intent.DialogUtils;
import com.galtanix.commons.net.NetworkUtils;
import com.galtanix.commons.util.StringUtils;

public class SmtpSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  private ListPreference providerPreference;
  private EditTextPreference hostPreference;
  private EditTextPreference portPreference;
  private ListPreference securityPreference;
  private CheckBoxPreference authPreference;
  private EditTextPreference usernamePreference;
  private EditTextPreference passwordPreference;
  private Preference testPreference;
  private String provider;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The keys looked up below must match those declared in this XML resource, since
    // findPreference returns null for a missing one.
    addPreferencesFromResource(Resources.Xml.mail_smtp_settings);

    providerPreference = (ListPreference) findPreference("mail_smtp_provider");
    hostPreference = (EditTextPreference) findPreference("mail_smtp_host");
    portPreference = (EditTextPreference) findPreference("mail_smtp_port");
    securityPreference = (ListPreference) findPreference("mail_smtp_security");
    authPreference = (CheckBoxPreference) findPreference("mail_smtp_auth");
    usernamePreference = (EditTextPreference) findPreference("mail_smtp_username");
    passwordPreference = (EditTextPreference) findPreference("mail_smtp_password");
    testPreference = findPreference("test");

    testPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      public boolean onPreferenceClick(Preference preference) {
        // Without a network connection the click does nothing visible, yet returning true still
        // marks it handled.
        if (NetworkUtils.isConnected(SmtpSettingsActivity.this)) {
          EmailAddressDialog dialog = new EmailAddressDialog(SmtpSettingsActivity.this);
          dialog.setOnEmailListener(new EmailAddressDialog.OnEmailEnteredListener() {
            public void onEmailEntered(String email) {
              // The dialog has just saved the address, so refreshing first shows it as the test
              // entry's summary before the send starts.
              updateTestPreference();
              new SendTestEmailTask().execute();
            }
          });
          dialog.show();
        }
        return true;
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with onResume so that preference changes are handled only while the screen is in the
    // foreground.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    // Re-applied on every resume because settings may have changed while the screen was away; the
    // listener is registered first, so values forced by applyProvider also reach
    // onSharedPreferenceChanged.
    applyProvider();
    updateTestPreference();
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals("mail_smtp_provider")) {
      applyProvider();
      // An empty provider value means the custom choice; switching to it resets the values a
      // preset had forced.
      if (TextUtils.isEmpty(provider)) {
        // reset "Custom" settings to their defaults
        portPreference.setText("25");
        securityPreference.setValue("");
        authPreference.setChecked(false);
      }
    } else if (key.equals("mail_smtp_host")) {
      updateHostSummary();
    } else if (key.equals("mail_smtp_port")) {
      // A port that is empty, not a number, or outside 1–65535 becomes "25". Setting it saves
      // again and calls this method once more, where the now-valid value ends the cycle: "70000"
      // becomes "25", and the summary shows 25.
      if (TextUtils.isEmpty(portPreference.getText())) {
        portPreference.setText("25");
      } else {
        try {
          int port = Integer.parseInt(portPreference.getText());
          if (port < 1 || port > 65535) {
            portPreference.setText("25");
          }
        } catch (NumberFormatException e) {
          portPreference.setText("25");
        }
      }
      updatePortSummary();
      
    } else if (key.equals("mail_smtp_security")) {
      updateSecuritySummary();
    } else if (key.equals("mail_smtp_auth")) {
      updateAuthDependents();
    } else if (key.equals("mail_smtp_username")) {
      updateUsernameSummary();
    } else if (key.equals("mail_smtp_password")) {
      updatePasswordSummary();
    }
    // Runs for every key, so the test entry's enabled state follows SmtpSettings.isConfigured.
    updateTestPreference();
  }

  /**
   * Stores provider for onSharedPreferenceChanged. Each of the four named presets locks the host,
   * port, security and auth items, forces security and auth to the preset's values, and sets a
   * username hint. Any other value unlocks those items without changing their values. Host and
   * port are not written here.
   */
  private void applyProvider() {
    provider = providerPreference.getValue();
    providerPreference.setSummary(providerPreference.getEntry());

    if ("aol".equals(provider)) {
      hostPreference.setEnabled(false);
      portPreference.setEnabled(false);
      securityPreference.setEnabled(false);
      authPreference.setEnabled(false);
      securityPreference.setValue("tls");
      authPreference.setChecked(true);
      usernamePreference.getEditText().setHint("username@aol.com");
    } else if ("gmail".equals(provider)) {
      hostPreference.setEnabled(false);
      portPreference.setEnabled(false);
      securityPreference.setEnabled(false);
      authPreference.setEnabled(false);
      securityPreference.setValue("ssl");
      authPreference.setChecked(true);
      usernamePreference.getEditText().setHint("username@gmail.com");
    } else if ("hotmail".equals(provider)) {
      hostPreference.setEnabled(false);
      portPreference.setEnabled(false);
      securityPreference.setEnabled(false);
      authPreference.setEnabled(false);
      securityPreference.setValue("tls");
      authPreference.setChecked(true);
      usernamePreference.getEditText().setHint("username@hotmail.com");
    } else if ("yahoo".equals(provider)) {
      hostPreference.setEnabled(false);
      portPreference.setEnabled(false);
      securityPreference.setEnabled(false);
      authPreference.setEnabled(false);
      securityPreference.setValue("ssl");
      authPreference.setChecked(true);
      usernamePreference.getEditText().setHint("username@yahoo.com");
    } else {
      hostPreference.setEnabled(true);
      portPreference.setEnabled(true);
      securityPreference.setEnabled(true);
      authPreference.setEnabled(true);
      usernamePreference.getEditText().setHint(null);
    }

    updateHostSummary();
    updatePortSummary();
    updateSecuritySummary();
    updateAuthDependents();
  }

  private void updateHostSummary() {
    // The summary shows what SmtpSettings reports rather than the preference text, which is the
    // same lookup MailSender uses.
    String host = SmtpSettings.getSmtpHost(this);
    if (TextUtils.isEmpty(host)) {
      hostPreference.setSummary(Resources.Strings.mail_not_set);
    } else {
      hostPreference.setSummary(host);
    }
  }

  private void updatePortSummary() {
    String port = SmtpSettings.getSmtpPort(this);
    if (TextUtils.isEmpty(port)) {
      portPreference.setSummary(Resources.Strings.mail_not_set);
    } else {
      portPreference.setSummary(port);
    }
  }

  private void updateSecuritySummary() {
    securityPreference.setSummary(securityPreference.getEntry());
  }

  private void updateAuthDependents() {
    // Username and password are editable only while authentication is checked; their stored values
    // are kept when it is unchecked.
    usernamePreference.setEnabled(authPreference.isChecked());
    passwordPreference.setEnabled(authPreference.isChecked());

    updateUsernameSummary();
    updatePasswordSummary();
  }

  private void updateUsernameSummary() {
    if (TextUtils.isEmpty(usernamePreference.getText())) {
      usernamePreference.setSummary(Resources.Strings.mail_not_set);
    } else {
      usernamePreference.setSummary(usernamePreference.getText());
    }
  }

  private void updatePasswordSummary() {
    if (TextUtils.isEmpty(passwordPreference.getText())) {
      passwordPreference.setSummary(Resources.Strings.mail_not_set);
    } else {
      // One asterisk per character: "secret" shows as "******".
      passwordPreference.setSummary(StringUtils.repeat("*", passwordPreference.getText().length()));
    }
  }

  private void updateTestPreference() {
    testPreference.setEnabled(SmtpSettings.isConfigured(this));
    String email = EmailAddressDialog.getSavedEmail(this);
    if (TextUtils.isEmpty(email)) {
      testPreference.setSummary(Resources.Strings.mail_not_set);
    } else {
      testPreference.setSummary(email);
    }
  }

  /**
   * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker thread,
   * so the progress dialog opens before sending and closes after it.
   */
  private class SendTestEmailTask extends AsyncTask<Void, Void, String> {

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      progressDialog = ProgressDialog.show(SmtpSettingsActivity.this, null, getString(Resources.Strings.mail_sending_test),
          true);
    }

    @Override
    protected String doInBackground(Void... arg) {
      return sendTestEmail();
    }

    @Override
    protected void onPostExecute(String result) {
      showResult(result);
    }

    protected String sendTestEmail() {
      try {
        // The sender is the auth username when authentication is on and the username looks like an
        // email; otherwise the recipient sends the message to itself.
        boolean auth = SmtpSettings.isSmtpAuthEnabled(SmtpSettingsActivity.this);
        String username = SmtpSettings.getSmtpUsername(SmtpSettingsActivity.this);

        // determine to which email to send test message
        String to = EmailAddressDialog.getSavedEmail(SmtpSettingsActivity.this);

        MailSender sender = new MailSender(SmtpSettingsActivity.this);
        if (auth && EmailAddressDialog.isValidEmail(username)) {
          sender.setFrom(username);
        } else {
          sender.setFrom(to);
        }
        sender.setSubject(getString(Resources.Strings.mail_test_subject));
        sender.setBody(getString(Resources.Strings.mail_test_body));
        sender.addRecipient(to);
        sender.send();
      } catch (Exception e) {
        return MailSender.describeError(SmtpSettingsActivity.this, e);
      }

      return null;
    }

    protected void showResult(String errorMessage) {
      // Dismissed in both outcomes before the result is shown.
      progressDialog.dismiss();
      if (errorMessage == null) {
        Toast.makeText(SmtpSettingsActivity.this, Resources.Strings.mail_sent_success, Toast.LENGTH_SHORT).show();
      } else {
        DialogUtils.showAlert(SmtpSettingsActivity.this, errorMessage);
      }
    }
  }
}
