/*
 * Drives the main screen by hand inside Robolectric, then dumps what it shows. The single test
 * mounts external storage and builds MainActivity from an intent picked by the "chat" system
 * property: a launcher start, or a one-file share. It idles the main looper until the count row
 * has a settled result, prints each summary row's text, and renders the window's decor view into a
 * PNG. The 360x640 dp qualifiers and native graphics mode give the drawing real pixels at a phone
 * size.
 */
package com.galtanix.lntotext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The run command (left out of the plain test run): `mvn -B -q test -Dtest=Launch [-Dchat=file]`.
 * It does the host's part only: mounts external storage, starts MainActivity as the launcher does,
 * or shares the given chat history to it, then prints the main screen and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void launch() throws Exception {
        // Set before the activity is built, so anything it checks while starting sees storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String chat = System.getProperty("chat");
        // Without the property this is a plain launcher start. With it, the path becomes an
        // absolute file Uri, so a relative -Dchat value resolves against the working directory.
        Intent intent = chat == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(chat).getAbsoluteFile()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.count_text);
        String searching = activity.getString(R.string.searching);
        // A non-empty count that is no longer the searching text means counting has finished. On a
        // share, the test also waits for the last-import row to show, so the import is done. The
        // boolean from idleUntil is ignored, so after 10 s whatever is on screen gets printed.
        TestSupport.idleUntil(() -> count.getText().length() > 0 && !count.getText().toString().equals(searching)
                && (chat == null || activity.findViewById(R.id.last_import_text).isShown()));
        // ids and labels are parallel arrays, and index i of labels names index i of ids. A new
        // row must be added to both at the same position.
        int[] ids = { R.id.chat_filter_summary, ResourceIds.Ids.date_filter_summary, R.id.type_filter_summary, R.id.file_type_summary,
                R.id.export_type_summary, R.id.export_button, R.id.count_text, R.id.last_import_text };
        String[] labels = { "Chat filter", "Date filter", "Type filter", "File type", "Export to", "Export button", "Count", "Last import" };
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
        }
        View root = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its width and height are the window size
        // set by the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect. The relative path
            // resolves against the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/launch.png");
    }
}
