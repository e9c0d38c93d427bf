package com.galtanix.lntotext;

import android.net.Uri;

import com.galtanix.commons.crypto.StringCipher;
import com.galtanix.lntotext.data.ChatFilterStore;
import com.galtanix.lntotext.data.ChatMessageStore;
import com.galtanix.lntotext.data.MessageDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The host's part for tests: fresh singletons for each test's new data folder, and input files. */
public final class TestSupport {
    /** One-to-one chat: Alice is the other person, so Bob's messages are the user's own (type 1). */
    public static final String HISTORY = "Chat history with Alice\nSaved on: 2024/01/03 10:00\n\n"
            + "2024/01/01(Mon)\n9:05\tAlice\tHello & <b>hi</b>\n9:06\tBob\tHi there\nsecond line\n"
            + "2024/01/02(Tue)\n10:00\tAlice\tBye\n";

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] { MessageDatabase.class, ChatFilterStore.class, ChatMessageStore.class, StringCipher.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static Uri writeFile(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }
}
