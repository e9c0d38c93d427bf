/*
 * Tests the settings screens: summaries in the app's own SettingsActivity, the shared folder
 * chooser that lists, makes and picks folders under external storage, and the rules of the SMTP
 * screen for provider, port, authentication and password. setUp resets singletons, mounts storage
 * and keeps the default shared preferences, so tests can check what each screen stored. Values are
 * changed through the preference objects' setters, which persist them. The tests then check the
 * stored values, summaries and enabled states that the screens derive.
 */
package com.galtanix.lntotext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galtanix.commons.ResourceIds.Ids;
import com.galtanix.commons.ResourceIds.Strings;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sdio.FileAdapter;
import com.galtanix.mail.SmtpSettings;
import com.galtanix.mail.SmtpSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("deprecation")
    private static ListPreference list(PreferenceActivity a, String key) {
        return (ListPreference) a.findPreference(key);
    }

    @Test
    public void settingsSummariesFollowDateFormatAndSort1() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Calendar cal = Calendar.getInstance();
        // The expected summary is the chosen pattern applied to December 31 of the current year at
        // 13:00. Day 31 and month 12 cannot be mistaken for each other, so a swapped day and month
        // would show.
        cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 0, 0);
        list(a, "date_format").setValue("dd/MM/yyyy");
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(cal.getTime()), list(a, "date_format").getSummary());

        ListPreference sort2 = list(a, "sort2");
        sort2.setValue("type DESC");
        assertEquals("Type, sent first", sort2.getSummary());
        // Making "type" the first sort key removes the type entries from sort2's choices. The
        // earlier "type DESC" is reset to "", and the summary shows the undefined text.
        list(a, "sort1").setValue("type");
        assertEquals(Arrays.asList("", "timestamp,_id", "timestamp DESC,_id DESC", "_id", "_id DESC"),
                Arrays.asList(sort2.getEntryValues()));
        assertEquals("", prefs.getString("sort2", null));
        assertEquals(a.getString(R.string.undefined), sort2.getSummary());
    }

    /**
     * Opens the make-folder dialog, fills the edit text that is the dialog's whole view, and
     * confirms it.
     */
    private static AlertDialog typeFolderName(Activity a, String name) {
        a.findViewById(Ids.sdio_choose_folder_make).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        TestSupport.click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * Joins the listed file names with spaces; an empty folder gives "".
     */
    private static String names(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(((File) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void chooseFolderListsMakesNavigatesAndStores() {
        File root = Environment.getExternalStorageDirectory();
        // b is made before a, so the "a b" listing shows sorting by name rather than by creation
        // order.
        assertTrue(new File(root, "b").mkdir() && new File(root, "a").mkdir());
        Activity a = Robolectric.buildActivity(ChooseFolderActivity.class).setup().get();
        ListView list = a.findViewById(Ids.sdio_choose_folder_list);
        assertTrue(list.getAdapter() instanceof FileAdapter);
        assertEquals("a b", names(list));

        // A blank name makes no folder. A new dialog that is showing replaces the first one
        // instead.
        AlertDialog first = typeFolderName(a, " ");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        typeFolderName(a, "new");
        assertTrue(new File(root, "new").isDirectory());
        assertEquals("a b new", names(list));
        // An existing name is refused with the folder-exists message naming it.
        typeFolderName(a, "a");
        assertEquals(a.getString(Strings.sdio_folder_exist, "a"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Position 2 is the empty "new" folder; entering it lists nothing, and up returns to the
        // root listing.
        list.performItemClick(null, 2, 2);
        assertEquals("", names(list));
        a.findViewById(Ids.sdio_choose_folder_up).performClick();
        assertEquals("a b new", names(list));
        list.performItemClick(null, 2, 2);
        a.findViewById(Ids.sdio_choose_folder_ok).performClick();
        // The chosen folder is stored relative to the storage root, with a leading slash.
        assertEquals("/new", prefs.getString("sdio_choose_folder", null));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void smtpProviderPortAuthAndPassword() {
        SmtpSettingsActivity a = Robolectric.buildActivity(SmtpSettingsActivity.class).setup().get();
        EditTextPreference host = (EditTextPreference) a.findPreference("mail_smtp_host");
        EditTextPreference port = (EditTextPreference) a.findPreference("mail_smtp_port");
        ListPreference security = list(a, "mail_smtp_security");
        CheckBoxPreference auth = (CheckBoxPreference) a.findPreference("mail_smtp_auth");
        EditTextPreference user = (EditTextPreference) a.findPreference("mail_smtp_username");
        EditTextPreference password = (EditTextPreference) a.findPreference("mail_smtp_password");

        port.setText("587");
        list(a, "mail_smtp_provider").setValue("gmail");
        // A known provider fixes host, port, security and authentication and disables them. It
        // forces security to ssl and authentication on, so user name and password stay enabled.
        assertFalse(host.isEnabled() || port.isEnabled() || security.isEnabled() || auth.isEnabled());
        assertEquals("ssl", prefs.getString("mail_smtp_security", null));
        assertTrue(prefs.getBoolean("mail_smtp_auth", false));
        assertTrue(user.isEnabled() && password.isEnabled());

        // Clearing the provider enables the fields again and resets them: port 25, no security and
        // no authentication. With authentication off, user name and password are disabled.
        list(a, "mail_smtp_provider").setValue("");
        assertTrue(host.isEnabled() && port.isEnabled() && security.isEnabled() && auth.isEnabled());
        assertEquals("25", prefs.getString("mail_smtp_port", null));
        assertEquals("", prefs.getString("mail_smtp_security", null));
        assertFalse(prefs.getBoolean("mail_smtp_auth", true));
        assertFalse(user.isEnabled() || password.isEnabled());

        // The inputs are zero, a non-number and a port above 65535. Setting 587 first shows that a
        // rejected value turns into 25 rather than keeping the previous port.
        for (String bad : new String[] { "0", "abc", "70000" }) {
            port.setText("587");
            port.setText(bad);
            assertEquals(bad, "25", prefs.getString("mail_smtp_port", null));
        }

        auth.setChecked(true);
        assertTrue(user.isEnabled() && password.isEnabled());
        password.setText("secret");
        // The stored form differs from the typed text and does not contain it.
        // SmtpSettings.getSmtpPassword still returns the original, and the summary shows six
        // stars.
        String stored = prefs.getString("mail_smtp_password", null);
        assertNotNull(stored);
        assertFalse(stored, stored.contains("secret"));
        assertEquals("secret", SmtpSettings.getSmtpPassword(a));
        assertEquals("******", password.getSummary());
    }
}
