/*
 * Tests the main screen under Robolectric: sharing history files into it, filter rows that open
 * other screens for a result, the choice dialogs, export to each file type, clearing history in
 * settings, and the about dialog. Each test resets the singletons and mounts storage first. Most
 * then call shareHistories, which imports a two-person history of three messages and a
 * three-sender group of three, giving the six-message baseline that later counts are measured
 * against. Screens opened for a result are built from the recorded intent, and their result is fed
 * back through returnResult, which resumes the main screen so it counts again.
 */
package com.galtanix.lntotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;
import com.galtanix.commons.util.DateFilterActivity;
import com.galtanix.commons.util.DateFilterDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/** The main screen as the launcher or a share starts it, with the screens and dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Three messages on one day from three different senders, in a chat named Friends. Imported
     * together with HISTORY it brings the total to 3 + 3 = 6.
     */
    private static final String GROUP = "Friends\nSaved\n2024/02/01(Thu)\n8:00\tAnn\ta\n8:01\tBen\tb\n8:02\tCid\tc\n";
    /**
     * Kept so tests can pause and resume the same activity instance that the shadows recorded
     * starts on.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new data folder, so singletons left over from the previous test are
        // cleared before anything opens the database.
        TestSupport.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Unlike waitForCount, this fails at once with no text if the condition never holds within
     * idleUntil's 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(TestSupport.idleUntil(condition));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String found(int count) {
        // Builds the expected text from the same plural resource the screen uses. The count is
        // passed both as the quantity and as the format argument, so found(6) reads as the
        // six-message wording in the current locale.
        return activity.getResources().getQuantityString(R.plurals.found_msg, count, String.valueOf(count));
    }

    private void waitForCount(int count) throws InterruptedException {
        // The result of idleUntil is ignored on purpose. The following assertEquals then reports
        // the expected and the actual text when the wait times out.
        TestSupport.idleUntil(() -> text(R.id.count_text).equals(found(count)));
        assertEquals(found(count), text(R.id.count_text));
    }

    /** Shares both histories, as a chat app would, and waits for the import and the count. */
    private void shareHistories() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Both files go in one ACTION_SEND_MULTIPLE as an ArrayList of Uris in EXTRA_STREAM.
        // group.txt comes last, which is why the last-import row later names it.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<Uri>(Arrays.asList(TestSupport.writeFile(dir, "alice.txt", TestSupport.HISTORY), TestSupport.writeFile(dir, "group.txt", GROUP))));
        start(intent);
        waitForCount(6);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked right away.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Returns a started screen's result to the main screen, which resumes and counts again. */
    private void returnResult(Intent started, Activity screen) {
        // Passes on whatever result code and data the other screen set. A screen that finished
        // without setting one leaves RESULT_CANCELED, which the tests use to act out the back key.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The resume is what makes the main screen count again, so callers wait for the new count
        // after this.
        controller.resume();
    }

    @Test
    public void sharedHistoryIsImportedAndCounted() throws Exception {
        shareHistories();
        // The two files were shared in one intent, and the row names the last one in the list.
        assertEquals(activity.getString(R.string.last_imported_file, "group.txt"), text(R.id.last_import_text));
        assertTrue(activity.findViewById(R.id.export_button).isEnabled());
    }

    @Test
    public void emptySharedFileShowsTheErrorAndTheScreenStaysUsable() throws Exception {
        // An empty file is the failing input: the import reports an error and adds no messages.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM,
                TestSupport.writeFile(RuntimeEnvironment.getApplication().getCacheDir(), "empty.txt", "")));
        // Waits until the latest dialog is showing an error message that contains "Exception".
        // Then the test checks that the count settles at zero and that export stays disabled.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && shadowOf(latestDialog()).getMessage() != null
                && shadowOf(latestDialog()).getMessage().toString().contains("Exception"));
        waitForCount(0);
        assertFalse(activity.findViewById(R.id.export_button).isEnabled());
        assertEquals(activity.getString(R.string.last_imported_file_none), text(R.id.last_import_text));
    }

    /** Checks a filter row's box, which opens its screen for a result while the main screen pauses. */
    private Intent check(int checkbox) {
        activity.findViewById(checkbox).performClick();
        // Mimics the main screen going behind the screen it started, so that the resume in
        // returnResult completes a real pause and resume pair.
        controller.pause();
        // Reading the next started activity takes it off the shadow's queue, so each call to check
        // sees only the start its own click made.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void chatFilterTakesTheChatPickedInTheListAndKeepsOffOnBack() throws Exception {
        shareHistories();
        Intent started = check(R.id.chat_filter_checkbox);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, started).setup().get();
        ListView listView = list.getListView();
        // Newest chat first, with its last message and the group icon.
        View first = listView.getChildAt(0);
        assertEquals("Friends", ((TextView) first.findViewById(R.id.chat_item_name)).getText().toString());
        assertEquals("c", ((TextView) first.findViewById(R.id.chat_item_msg)).getText().toString());
        // Position 1 is the older two-person chat, below the newer group. performItemClick returns
        // true only when a listener handled the click. Picking this chat leaves its 3 messages out
        // of the 6.
        assertTrue(shadowOf(listView).performItemClick(1));
        returnResult(started, list);
        assertEquals(activity.getString(R.string.commons_yes) + ", Chat history with Alice", text(R.id.chat_filter_summary));
        waitForCount(3);

        // Unchecking turns the filter off directly, without opening the list, so the count goes
        // back to 6.
        activity.findViewById(R.id.chat_filter_checkbox).performClick();
        waitForCount(6);
        started = check(R.id.chat_filter_checkbox);
        list = Robolectric.buildActivity(ChatListActivity.class, started).setup().get();
        // Finishing without setting a result acts like the back key. The result arrives as
        // canceled, and the filter must stay off with its box unchecked.
        list.finish();
        returnResult(started, list);
        assertEquals(activity.getString(R.string.filter_chat_no), text(R.id.chat_filter_summary));
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.chat_filter_checkbox)).isChecked());
    }

    @Test
    public void dateFilterTakesTheRangeSetInItsScreen() throws Exception {
        shareHistories();
        Intent started = check(ResourceIds.Ids.date_filter_checkbox);
        ActivityController<DateFilterActivity> dates = Robolectric.buildActivity(DateFilterActivity.class, started).setup();
        ((DateFilterDate) dates.get().findViewById(ResourceIds.Ids.date_filter_start_date)).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 0 is January and the start date is
        // 2024-01-02. From that date on, one message of the two-person chat and all three group
        // messages remain: 1 + 3 = 4.
        picker.updateDate(2024, 0, 2);
        TestSupport.click(picker, DialogInterface.BUTTON_POSITIVE);
        dates.get().findViewById(ResourceIds.Ids.date_filter_ok).performClick();
        // Paused before the result is delivered, as a finishing screen would be.
        dates.pause();
        returnResult(started, dates.get());
        waitForCount(4);

        // Unchecking clears the range, so the full count of 6 and the "no date filter" summary
        // come back.
        activity.findViewById(ResourceIds.Ids.date_filter_checkbox).performClick();
        waitForCount(6);
        assertEquals(activity.getString(ResourceIds.Strings.filter_date_no), text(ResourceIds.Ids.date_filter_summary));
    }

    @Test
    public void typeFileTypeAndExportTypeDialogsChangeTheirRows() throws Exception {
        shareHistories();
        activity.findViewById(R.id.type_filter).performClick();
        // Item 2 of the type dialog leaves 4 of the 6 messages. The summary then shows the
        // key-array entry at the same index.
        shadowOf(latestDialog()).clickOnItem(2);
        waitForCount(4);
        assertEquals(activity.getResources().getStringArray(R.array.type_filter_keys)[2], text(R.id.type_filter_summary));

        activity.findViewById(R.id.file_type).performClick();
        // Index 3 of the file-type dialog is checked only through the summary text at that index
        // of file_type_sums.
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals(activity.getResources().getStringArray(R.array.file_type_sums)[3], text(R.id.file_type_summary));

        activity.findViewById(R.id.export_type).performClick();
        // Export type 1 also switches the export button's label to the email wording, besides
        // changing the summary.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.export_to_email), text(R.id.export_button));
        assertEquals(activity.getResources().getStringArray(R.array.export_type_keys)[1], text(R.id.export_type_summary));
    }

    /**
     * Picks a file type by its dialog index, presses export, types a base name into the save-as
     * dialog and confirms. It then returns the path that the app reports as saved. The app adds
     * the extension itself: "all" with type 0 becomes all.txt.
     */
    private File exportAs(int fileType, String name) throws Exception {
        activity.findViewById(R.id.file_type).performClick();
        shadowOf(latestDialog()).clickOnItem(fileType);
        activity.findViewById(R.id.export_button).performClick();
        AlertDialog saveAs = latestDialog();
        ((EditText) saveAs.findViewById(ResourceIds.Ids.sdio_saveas_dialog_file)).setText(name);
        TestSupport.click(saveAs, DialogInterface.BUTTON_POSITIVE);
        return waitForSaved();
    }

    private File waitForSaved() throws InterruptedException {
        // A finished export is recognized by the "Saved to " prefix on the dialog message, and the
        // rest of the message is taken as the file path.
        waitFor(() -> latestDialog().isShowing() && shadowOf(latestDialog()).getMessage() != null
                && shadowOf(latestDialog()).getMessage().toString().startsWith("Saved to "));
        File file = new File(shadowOf(latestDialog()).getMessage().toString().substring("Saved to ".length()));
        // Dismissed so that the next waitForSaved does not match this same dialog, still showing
        // its old message, before the new export ends.
        latestDialog().dismiss();
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportWritesEachFormatToTheFolderAndAsksBeforeOverwriting() throws Exception {
        shareHistories();
        // Exports land in DEFAULT_FOLDER under the external storage root, so the returned paths
        // can be compared against files built here.
        File folder = new File(Environment.getExternalStorageDirectory(), MainActivity.DEFAULT_FOLDER);
        File txt = exportAs(0, "all");
        assertEquals(new File(folder, "all.txt"), txt);
        // Type 0 writes one tab-separated line per message ending in CRLF, in the order date,
        // time, direction, chat, sender and text. A message's own line break stays inside its text
        // field.
        assertTrue(read(txt).contains("2024-01-01\t09:06:00\tout\tChat history with Alice\tBob\tHi there\nsecond line\r\n"));
        // Type 1 quotes the text fields but leaves the direction word bare. The markup characters
        // in a message are written as they are.
        assertTrue(read(exportAs(1, "all")).contains("\"2024-01-01\",\"09:05:00\",in,\"Chat history with Alice\",\"Alice\",\"Hello & <b>hi</b>\""));
        // Type 2 produces a zip archive with a worksheet entry. The group's chat name appears in
        // it as an inline string that keeps its spaces.
        try (ZipFile xlsx = new ZipFile(exportAs(2, "all"))) {
            assertTrue(new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8)
                    .contains("<t xml:space=\"preserve\">Friends</t>"));
        }
        // Type 3 is a chat-style page: own messages sit in "out" bubbles, and a total line counts
        // all six messages.
        String chat = read(exportAs(3, "chat"));
        assertTrue(chat.contains("<div class=\"bubble out\">Hi there"));
        assertTrue(chat.contains("Total 6 Messages"));
        String table = read(exportAs(4, "all"));
        // Type 4 writes a table with the message text HTML-escaped, so & and < become entities.
        // Its file for the name "all" is all.html.
        assertTrue(table.contains("<td>Chat history with Alice</td><td>Alice</td><td class=\"msg\">Hello &amp; &lt;b&gt;"));

        // Type 4 is still selected, so saving as "all" again collides with all.html. The app asks
        // with the file-exists message before writing anything.
        activity.findViewById(R.id.export_button).performClick();
        AlertDialog saveAs = latestDialog();
        ((EditText) saveAs.findViewById(ResourceIds.Ids.sdio_saveas_dialog_file)).setText("all");
        TestSupport.click(saveAs, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(ResourceIds.Strings.sdio_file_exist, "all.html"), shadowOf(latestDialog()).getMessage().toString());
        // Deleting the old file first proves that the content read afterwards comes from the write
        // the confirm starts.
        new File(folder, "all.html").delete();
        TestSupport.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(read(waitForSaved()).contains("Total 6 Messages"));
    }

    @Test
    public void clearHistoryInSettingsEmptiesTheCount() throws Exception {
        shareHistories();
        // Menu item 1 opens the settings screen. Pausing mimics the main screen going behind it.
        shadowOf(activity).clickMenuItem(1);
        controller.pause();
        Intent started = shadowOf(activity).getNextStartedActivity();
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        android.preference.Preference clear = settings.findPreference("clear_history");
        // Calls the preference's click listener directly, as a tap would. The confirm dialog it
        // opens is accepted on the next line.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        TestSupport.click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The resume makes the main screen count again over the cleared data, so the count is 0
        // and the last-import row shows none.
        controller.resume();
        waitForCount(0);
        assertEquals(activity.getString(R.string.last_imported_file_none), text(R.id.last_import_text));
    }

    @Test
    public void aboutDialogShowsNameWithVersionAndOpensItsLinks() throws Exception {
        // The about dialog needs no imported data, so a plain ACTION_MAIN start is enough.
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity).clickMenuItem(2);
        AlertDialog about = latestDialog();
        // The title is the app name, then a space and the version name.
        assertEquals(activity.getString(R.string.app_name) + " 1.0", shadowOf(about).getTitle().toString());
        // The dialog's view holds a column as its first child. Children 3 and 4 of that column are
        // links: the first opens the store page for this package, and the second starts a view
        // intent.
        ViewGroup column = (ViewGroup) ((ViewGroup) shadowOf(about).getView()).getChildAt(0);
        column.getChildAt(3).performClick();
        assertEquals(Uri.parse("market://details?id=com.galtanix.lntotext"), shadowOf(activity).getNextStartedActivity().getData());
        column.getChildAt(4).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
