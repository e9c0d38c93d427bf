/*
 * Shared helpers for the Robolectric tests: a sample history, a singleton reset, waiting driven by
 * the main looper, dialog button clicks, and writing input files as file Uris. Robolectric gives
 * each test a new application data folder, so setUp methods clear the cached singletons before
 * anything opens storage. Waiting works by idling the main looper again and again, so that
 * callbacks posted to the main thread run while the test polls its condition.
 */
package com.galtanix.lntotext;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import com.galtanix.commons.crypto.StringCipher;
import com.galtanix.lntotext.data.ChatFilterStore;
import com.galtanix.lntotext.data.ChatMessageStore;
import com.galtanix.lntotext.data.MessageDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The host's part for tests: fresh singletons for each test's new data folder, and input files. */
public final class TestSupport {
    /** One-to-one chat: Alice is the other person, so Bob's messages are the user's own (type 1). */
    public static final String HISTORY = "Chat history with Alice\nSaved on: 2024/01/03 10:00\n\n"
            + "2024/01/01(Mon)\n9:05\tAlice\tHello & <b>hi</b>\n9:06\tBob\tHi there\nsecond line\n"
            + "2024/01/02(Tue)\n10:00\tAlice\tBye\n";

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        // Each listed class must keep a static field named exactly "instance". Renaming it makes
        // getDeclaredField throw and fails every test's setUp.
        for (Class<?> type : new Class<?>[] { MessageDatabase.class, ChatFilterStore.class, ChatMessageStore.class, StringCipher.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 s; says whether it holds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10,000 ms of wall-clock time from the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs callbacks already posted, such as results handed over
            // from background work, so a condition they satisfy is seen in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The deadline is checked after the condition, so a condition that comes true in the
            // last round still returns true.
            if (System.currentTimeMillis() > end) return false;
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(10);
        }
    }

    /** Clicks a dialog button; the dialog reports the click through the main looper. */
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog posts its click handling to the main looper, so idling here lets that run
        // before the caller looks at the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Uri writeFile(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Writes the text as UTF-8 and replaces any file of the same name; the return value is a
        // file Uri for it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }
}
