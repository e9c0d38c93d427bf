/*
 * Drives the app's mail paths end to end under Robolectric against an in-process GreenMail SMTP
 * server bound to the loopback address. startServer must run first in each test: it starts the
 * server on a system-chosen port and overwrites the SMTP preferences to point at it, and only
 * after that may a test change further keys. Tests then open the SMTP settings screen or the main
 * screen and press through dialogs via ShadowAlertDialog. They poll with TestSupport.idleUntil
 * until a toast or alert appears, then inspect the MimeMessage GreenMail captured. tearDown stops
 * the server the test started.
 */
package com.galtanix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanix.commons.crypto.StringCipher;
import com.galtanix.lntotext.MainActivity;
import com.galtanix.lntotext.R;
import com.galtanix.lntotext.TestSupport;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

/** Sends through the app's screens to a GreenMail SMTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Compared with the string form of the first TO recipient, so the app must write it unchanged.
     */
    private static final String TO = "reader@example.com";
    /** A valid address with a plus sign and a top-level domain longer than four letters. */
    private static final String TAGGED = "reader+chats@example.museum";
    private Application app;
    /**
     * Null until startServer runs; tearDown checks for null, so a test that never starts a server
     * still tears down cleanly.
     */
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // exportByEmailSendsTheCsvFile reads the exported file back from external storage, so
        // storage is reported as mounted before every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (greenMail != null) greenMail.stop();
    }

    private void startServer(GreenMailConfiguration config, boolean auth, String user, String password) {
        // Port 0 lets the system pick a free port, and the real one is read back after start; if
        // it were 54321, the saved mail_smtp_port would be the string "54321".
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).withConfiguration(config);
        greenMail.start();
        // commit writes synchronously, so screens built afterwards see these values. The password
        // is stored only in StringCipher-encrypted form, and a null password stays null rather
        // than being encrypted.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("mail_smtp_provider", "")
                .putString("mail_smtp_host", "127.0.0.1")
                .putString("mail_smtp_port", String.valueOf(greenMail.getSmtp().getPort()))
                .putString("mail_smtp_security", "")
                .putBoolean("mail_smtp_auth", auth)
                .putString("mail_smtp_username", user)
                .putString("mail_smtp_password", password == null ? null : StringCipher.getInstance(app).encrypt(password))
                .commit();
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here to keep a progress dialog
        // shown during sending from counting as a result. Null means no result dialog is visible,
        // which is what the idleUntil polls wait on.
        if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) return null;
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    private static void clickOk() {
        // Acts on whichever dialog was shown last, so callers must call it right after the dialog
        // they mean has appeared.
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private void clickTestEntry() {
        SmtpSettingsActivity activity = Robolectric.buildActivity(SmtpSettingsActivity.class).setup().get();
        android.preference.Preference test = activity.findPreference("test");
        assertTrue("test entry enabled", test.isEnabled());
        // The listener is invoked directly with the preference, with no view click. The assertion
        // above fails first if the test entry is disabled.
        test.getOnPreferenceClickListener().onPreferenceClick(test);
        clickOk(); // the address dialog, prefilled with the saved address
    }

    private MainActivity importedMainScreen() throws Exception {
        // Both keys are saved before the activity is built; the export test expects a .csv
        // attachment under these settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("export_type", 1).putString("file_type", "csv").commit();
        Intent intent = new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, TestSupport.writeFile(app.getCacheDir(), "alice.txt", TestSupport.HISTORY));
        // The history file reaches MainActivity as an ACTION_SEND stream, the way a share from
        // another app delivers it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.count_text);
        String found = app.getResources().getQuantityString(R.plurals.found_msg, 3, "3");
        // Waits until the count text equals the plural for 3 found items, formatted with "3", and
        // the export button is enabled, so TestSupport.HISTORY must yield exactly three items.
        assertTrue("count shown", TestSupport.idleUntil(() -> found.contentEquals(count.getText()) && activity.findViewById(R.id.export_button).isEnabled()));
        return activity;
    }

    @Test
    public void testEmailArrivesAtSavedAddress() throws Exception {
        // Without auth, user and password stay null, so nothing is encrypted.
        startServer(GreenMailConfiguration.aConfig(), false, null, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mail_email", TO).commit();
        clickTestEntry();
        // Either result ends the wait. The next line then rejects an alert, so an error dialog
        // fails the test instead of passing as a result.
        assertTrue("result shown", TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || alertText() != null));
        assertEquals(null, alertText());
        // Waits up to 10000 ms for one message.
        assertTrue("mail received", greenMail.waitForIncomingEmail(10000, 1));
        assertEquals(app.getString(Resources.Strings.mail_sent_success), ShadowToast.getTextOfLatestToast());
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals(TO, message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(app.getString(Resources.Strings.mail_test_subject), message.getSubject());
        // The test mail arrives as a multipart whose first part carries the body text.
        Multipart multipart = (Multipart) message.getContent();
        assertEquals(app.getString(Resources.Strings.mail_test_body), multipart.getBodyPart(0).getContent());
    }

    @Test
    public void wrongPasswordShowsIncorrectAuth() throws Exception {
        // GreenMail knows the login sender with right-secret, while the app is given wrong-secret.
        // Authentication must therefore fail, the incorrect-auth alert must show, and nothing may
        // be delivered.
        startServer(GreenMailConfiguration.aConfig().withUser("sender@example.com", "sender", "right-secret"), true, "sender", "wrong-secret");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mail_email", TO).commit();
        clickTestEntry();
        String expected = app.getString(Resources.Strings.mail_incorrect_auth);
        // The poll's result is not asserted; if the alert never came, the equality check below
        // fails and shows the actual text.
        TestSupport.idleUntil(() -> alertText() != null);
        assertEquals(expected, alertText());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void exportByEmailSendsTheCsvFile() throws Exception {
        startServer(GreenMailConfiguration.aConfig(), false, null, null);
        MainActivity activity = importedMainScreen();
        activity.findViewById(R.id.export_button).performClick();
        // Running the main looper lets the click's posted work show the address dialog before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // TAGGED is typed into the address field, so the address check must accept a plus sign and
        // a long top-level domain for the flow to reach the next dialog.
        AlertDialog addressDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) addressDialog.findViewById(Resources.Ids.mail_email_dialog_email)).setText(TAGGED);
        clickOk();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog means the address was accepted. The file name typed into it has no
        // extension, yet the subject and attachment name must come out as history.csv.
        assertTrue("send-to dialog", nameDialog != addressDialog);
        ((EditText) nameDialog.findViewById(Resources.Ids.mail_sendto_dialog_file)).setText("history");
        clickOk();
        assertTrue("mail received", greenMail.waitForIncomingEmail(10000, 1));
        // Success is reported here in an alert, while the settings test entry reports it in a
        // toast.
        TestSupport.idleUntil(() -> alertText() != null);
        assertEquals(app.getString(Resources.Strings.mail_sent_success), alertText());

        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals(TAGGED, message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("history.csv", message.getSubject());
        // The CSV is expected as the second body part, marked as an attachment.
        Part attachment = ((Multipart) message.getContent()).getBodyPart(1);
        assertEquals(Part.ATTACHMENT, attachment.getDisposition());
        assertEquals("history.csv", attachment.getFileName());
        assertTrue(attachment.getContentType(), attachment.isMimeType("text/csv"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        attachment.getDataHandler().writeTo(bytes);
        String csv = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // The attachment must match, byte for byte, the file written under BackupTextForLINE on
        // external storage.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "BackupTextForLINE"), "history.csv");
        assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), csv);
        // Rows end in CRLF and text fields are quoted, so the HTML-like text and the line break
        // inside Bob's message each stay within one quoted field.
        assertTrue(csv, csv.startsWith("Date,Time,Type,Number,Name,Message\r\n"));
        assertTrue(csv, csv.contains("\"2024-01-01\",\"09:05:00\",in,"));
        assertTrue(csv, csv.contains(",\"Alice\",\"Hello & <b>hi</b>\"\r\n"));
        assertTrue(csv, csv.contains(",out,") && csv.contains(",\"Bob\",\"Hi there\nsecond line\"\r\n"));
        assertTrue(csv, csv.endsWith(",\"Alice\",\"Bye\"\r\n"));
        // Splitting on CRLF gives the header plus three rows. Bob's inner line break is a bare LF
        // and does not split, and split drops the empty piece after the final CRLF, so the count
        // is 4.
        assertEquals(4, csv.split("\r\n").length);
    }

    @Test
    public void exportWithoutHostShowsSmtpUnavailable() throws Exception {
        startServer(GreenMailConfiguration.aConfig(), false, null, null);
        // Only the host is removed after startServer, so every other SMTP setting stays valid and
        // the missing-host case is tested alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("mail_smtp_host").putString("mail_email", TO).commit();
        MainActivity activity = importedMainScreen();
        activity.findViewById(R.id.export_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unavailable alert is expected right after the click and one looper pass, and the
        // 1000 ms wait below must see no message.
        assertEquals(app.getString(Resources.Strings.mail_smtp_unavailable), alertText());
        assertFalse("nothing sent", greenMail.waitForIncomingEmail(1000, 1));
    }
}
