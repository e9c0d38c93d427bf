/*
 * A preference screen for export settings. onCreate loads the settings XML and wires click
 * handlers. These open the folder chooser, the email address dialog, the SMTP settings screen, and
 * a confirm dialog that clears history. onCreate also builds the date and time format lists by
 * formatting a fixed reference date with each pattern. Summaries are refreshed in full on each
 * resume, and per key through the shared preference listener while the screen is in front. The
 * second sort field's choices depend on the first: updateSortEntries rebuilds them on each sort1
 * change and resets sort2 to empty when its value is no longer offered.
 */
package com.galtanix.lntotext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sdio.StorageUtils;
import com.galtanix.lntotext.data.ChatFilterStore;
import com.galtanix.lntotext.data.ChatMessageStore;
import com.galtanix.lntotext.data.MessageDatabase;
import com.galtanix.mail.EmailAddressDialog;
import com.galtanix.mail.SmtpSettings;
import com.galtanix.mail.SmtpSettingsActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Sample moment used for every date and time preview; it is set once in onCreate.
     */
    private Date referenceDate;
    private Preference folderPref, emailPref, smtpPref;
    private ListPreference dateFormatPref, timeFormatPref, newLinePref, sort1Pref, sort2Pref;
    /**
     * Parallel arrays of sort labels and stored values, used in pairs: 0–1, 2–3 and 4–5.
     */
    private String[] sortKeys, sortValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        Calendar cal = Calendar.getInstance();
        // 31 December of the current year at 13:00:00; a day above 12 and an hour above 12 make
        // day/month order and 12- or 24-hour patterns look different in the previews.
        cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 0, 0);
        referenceDate = cal.getTime();

        // Look up the preferences
        folderPref = findPreference("folder");
        emailPref = findPreference("email");
        smtpPref = findPreference("smtp");
        dateFormatPref = (ListPreference) findPreference("date_format");
        timeFormatPref = (ListPreference) findPreference("time_format");
        newLinePref = (ListPreference) findPreference("new_line");
        sort1Pref = (ListPreference) findPreference("sort1");
        sort2Pref = (ListPreference) findPreference("sort2");

        // Folder, email and SMTP have no branch in the preference listener; onResume refreshes the
        // folder and SMTP summaries on return from their screens.
        folderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.this.startActivity(new Intent().setClass(SettingsActivity.this, ChooseFolderActivity.class));
                return true;
            }
        });

        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EmailAddressDialog dlg = new EmailAddressDialog(SettingsActivity.this);
                dlg.setAllowEmpty(true);
                // The dialog callback refreshes the summary, which shows mail_not_set when the
                // saved address is empty.
                dlg.setOnEmailListener(new EmailAddressDialog.OnEmailEnteredListener() {
                    @Override
                    public void onEmailEntered(String emailAddress) {
                        updateEmailSummary();
                    }
                });
                dlg.show();
                return true;
            }
        });

        smtpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.this.startActivity(new Intent().setClass(SettingsActivity.this, SmtpSettingsActivity.class));
                return true;
            }
        });

        // Build "date format" list entries from the format patterns
        String[] values = getResources().getStringArray(R.array.date_format_values);
        String[] entries = new String[values.length];
        // Entry 0 is the system-setting label, and its value is not formatted; every other entry
        // is its pattern applied to referenceDate in Locale.US, so "yyyy-MM-dd" shows the current
        // year followed by -12-31.
        entries[0] = getString(R.string.system_setting);
        for (int i = 1; i < entries.length; i++) {
            entries[i] = new SimpleDateFormat(values[i], Locale.US).format(referenceDate);
        }

        dateFormatPref.setEntries(entries);
        dateFormatPref.setEntryValues(R.array.date_format_values);

        // When nothing is stored yet, year-month-day order is chosen and saved.
        if (dateFormatPref.getValue() == null) {
            dateFormatPref.setValue("yyyy-MM-dd");
        }

        // Build "time format" list entries from the format patterns
        values = getResources().getStringArray(R.array.time_format_values);
        entries = new String[values.length];
        entries[0] = getString(R.string.system_setting);
        for (int i = 1; i < entries.length; i++) {
            entries[i] = new SimpleDateFormat(values[i], Locale.US).format(referenceDate);
        }

        timeFormatPref.setEntries(entries);
        timeFormatPref.setEntryValues(R.array.time_format_values);

        if (timeFormatPref.getValue() == null) {
            // Likewise, 24-hour time with seconds is the default, and it previews as 13:00:00.
            timeFormatPref.setValue("HH:mm:ss");
        }

        // Get sort criteria
        sortKeys = getResources().getStringArray(R.array.sort_keys);
        sortValues = getResources().getStringArray(R.array.sort_values);

        // sort1Pref must already hold a value, because updateSortEntries calls startsWith on it.
        updateSortEntries();

        // Execute "clear history"
        Preference clearHistoryPref = findPreference("clear_history");
        clearHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setMessage(R.string.clear_history_sure);
                alert.setTitle(R.string.confirm);
                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                // Only the OK button clears anything: it resets the last import file setting, the
                // chat filter store, the message store and the message database, in that order.
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setLastImportFile(SettingsActivity.this, null);
                        ChatFilterStore.getInstance(SettingsActivity.this).reset();
                        ChatMessageStore.getInstance(SettingsActivity.this).reset();
                        MessageDatabase.getInstance(SettingsActivity.this).reset();
                    }
                });
                alert.show();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener updates summaries only while
        // the screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Refreshes every summary to catch changes made while paused, such as a folder picked in
        // ChooseFolderActivity or settings edited in SmtpSettingsActivity.
        updateFolderSummary();
        updateEmailSummary();
        updateSmtpSummary();
        updateDateFormatSummary();
        updateTimeFormatSummary();
        updateNewLineSummary();
        updateSort1Summary();
        updateSort2Summary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys without a branch here, such as folder, email or smtp, are ignored.
        if (key.equals("date_format")) {
            updateDateFormatSummary();
        }
        else if (key.equals("time_format")) {
            updateTimeFormatSummary();
        }
        else if (key.equals("new_line")) {
            updateNewLineSummary();
        }
        else if (key.equals("sort1")) {
            updateSort1Summary();
            // The first sort field decides which fields remain on offer for the second.
            updateSortEntries();
        }
        else if (key.equals("sort2")) {
            updateSort2Summary();
        }
    }

    private void updateFolderSummary() {
        // Shows the display form, from StorageUtils, of the folder that ChooseFolderActivity
        // resolves when given MainActivity.DEFAULT_FOLDER.
        File path = ChooseFolderActivity.resolveFolder(this, MainActivity.DEFAULT_FOLDER);
        folderPref.setSummary(StorageUtils.getDisplayPath(this, path));
    }

    private void updateEmailSummary() {
        String email = EmailAddressDialog.getSavedEmail(this);
        if (TextUtils.isEmpty(email)) {
            emailPref.setSummary(R.string.mail_not_set);
        }
        else {
            emailPref.setSummary(email);
        }
    }

    private void updateSmtpSummary() {
        String smtpServer = SmtpSettings.getSmtpHost(this);
        if (TextUtils.isEmpty(smtpServer)) {
            smtpPref.setSummary(R.string.mail_not_set);
        }
        else {
            smtpPref.setSummary(smtpServer);
        }
    }

    private void updateDateFormatSummary() {
        // Previews the format that Prefs builds from the current setting, applied to
        // referenceDate.
        DateFormat sdf = Prefs.getDateFormat(this);
        dateFormatPref.setSummary(sdf.format(referenceDate));
    }

    private void updateTimeFormatSummary() {
        DateFormat sdf = Prefs.getTimeFormat(this);
        timeFormatPref.setSummary(sdf.format(referenceDate));
    }

    private void updateNewLineSummary() {
        // getEntry is the label of the selected value, or null when the value matches no entry.
        newLinePref.setSummary(newLinePref.getEntry());
    }

    private void updateSort1Summary() {
        sort1Pref.setSummary(sort1Pref.getEntry());
    }

    private void updateSort2Summary() {
        sort2Pref.setSummary(sort2Pref.getEntry());
    }

    private void updateSortEntries() {
        // Five choices: "undefined" with an empty value, plus the four sort pairs that do not
        // belong to sort1's field.
        String[] entries = new String[5];
        String[] values = new String[5];

        entries[0] = getString(R.string.undefined);
        values[0] = "";

        String field1 = sort1Pref.getValue();
        // Matching is by prefix, so any sort1 value starting with "timestamp" leaves pairs 2–3 and
        // 4–5 for sort2, and one starting with "type" leaves 0–1 and 4–5.
        if (field1.startsWith("timestamp")) {
            entries[1] = sortKeys[2]; values[1] = sortValues[2];
            entries[2] = sortKeys[3]; values[2] = sortValues[3];
            entries[3] = sortKeys[4]; values[3] = sortValues[4];
            entries[4] = sortKeys[5]; values[4] = sortValues[5];
        } else if (field1.startsWith("type")) {
            entries[1] = sortKeys[0]; values[1] = sortValues[0];
            entries[2] = sortKeys[1]; values[2] = sortValues[1];
            entries[3] = sortKeys[4]; values[3] = sortValues[4];
            entries[4] = sortKeys[5]; values[4] = sortValues[5];
        } else if (field1.startsWith("_id")) {
            entries[1] = sortKeys[0]; values[1] = sortValues[0];
            entries[2] = sortKeys[1]; values[2] = sortValues[1];
            entries[3] = sortKeys[2]; values[3] = sortValues[2];
            entries[4] = sortKeys[3]; values[4] = sortValues[3];
        }

        sort2Pref.setEntries(entries);
        sort2Pref.setEntryValues(values);
        // Example: sort2 holds sortValues[0] and sort1 changes to a timestamp value; that value is
        // no longer listed, so sort2 becomes "" and shows as undefined.
        if (sort2Pref.findIndexOfValue(sort2Pref.getValue()) == -1) {
            // setValue persists the new value, so while the listener is registered,
            // onSharedPreferenceChanged updates the sort2 summary.
            sort2Pref.setValue("");
        }
    }
}
