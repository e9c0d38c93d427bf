/*
 * Lets the user browse directories on external storage, create folders and pick one. The choice is
 * saved in the sdio_choose_folder preference as a path relative to the storage root and returned
 * to the caller as a File in the "folder" extra. onResume picks the starting folder once, from the
 * default_path extra or the saved preference. Every move goes through navigateTo and refreshList,
 * which check that storage is still mounted and rebuild the adapter. resolveFolder is static, so
 * other code can turn the saved preference into a directory without opening this screen.
 */
package com.galtanix.commons.sdio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds.Drawables;
import com.galtanix.commons.ResourceIds.Ids;
import com.galtanix.commons.ResourceIds.Layouts;
import com.galtanix.commons.ResourceIds.Strings;
import com.galtanix.commons.intent.DialogUtils;

import java.io.File;

public class ChooseFolderActivity extends Activity {

    private TextView pathLabel;
    private ListView listView;
    /**
     * Null until the first onResume with storage mounted; after that it is kept across pause and
     * resume, so returning to the screen stays in the same folder.
     */
    private File currentDir;
    private FileAdapter adapter;
    private String defaultPath;

    public static File getDefaultFolder(Context context) {
        // Uses the storage root "/" only when nothing has been saved yet; otherwise the saved
        // folder wins.
        return resolveFolder(context, "/");
    }

    public static File resolveFolder(Context context, String relativePath) {
        // A previously saved choice takes precedence. relativePath is only the first-time default,
        // and it is written to the preference at once, so later calls with a different
        // relativePath still return this first value.
        String choosedFolder = PreferenceManager.getDefaultSharedPreferences(context).getString("sdio_choose_folder", null);
        if (choosedFolder == null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("sdio_choose_folder", relativePath);
            editor.commit();
            choosedFolder = relativePath;
        }

        // new File(dir, "/") keeps a trailing slash on the JVM, so sub-folders got "//" paths.
        File result = new File(new File(Environment.getExternalStorageDirectory(), choosedFolder).getPath());

        // Only a path equal to relativePath is created on demand. For example, if "/Music" was
        // saved and later deleted, resolveFolder(ctx, "/Docs") does not recreate it, and the check
        // below returns the storage root.
        if (choosedFolder.equals(relativePath)) {
            if (!result.exists())
                result.mkdirs();
        }

        if (!result.exists() || !result.isDirectory())
            return Environment.getExternalStorageDirectory();
        else
            return result;
    }

    private void navigateTo(File folder) {
        if (checkStorageAvailable()) {
            currentDir = folder;
            refreshList();
        }
    }

    private boolean checkStorageAvailable() {
        if (StorageUtils.isExternalStorageMounted()) {
            return true;
        } else {
            // With storage missing, the alert's button closes the activity, because there is
            // nothing to browse.
            DialogUtils.showAlert(this, Strings.sdio_sd_unavailable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return false;
        }
    }

    private void refreshList() {
        // Guards against the folder being removed between visits by resetting to the storage root.
        if (!currentDir.exists() || !currentDir.isDirectory())
            currentDir = Environment.getExternalStorageDirectory();

        // listFiles returns null when the directory cannot be read; the list is then cleared, and
        // the item click listener ignores clicks while adapter is null.
        File[] files = currentDir.listFiles(ChooseFolderHelper.directoryFilter);
        if (files != null) {
            adapter = new FileAdapter(this, files);
            // Only directories pass the filter, so in practice the sort is case-insensitive by
            // name.
            adapter.sort(ChooseFolderHelper.folderFirstComparator);
        } else
            adapter = null;
        listView.setAdapter(adapter);

        pathLabel.setText(StorageUtils.getDisplayPath(this, currentDir));
    }

    private void showNewFolderDialog() {
        if (checkStorageAvailable()) {
            final EditText input = new EditText(this);
            input.setSingleLine();
            input.setHint("Folder name");
            input.selectAll();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(Drawables.sdio_folder);
            builder.setTitle(Strings.sdio_make_new_folder);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the characters \ / : * ? " < > |. If nothing is left, the dialog
                    // reopens instead of creating a folder.
                    String filename = input.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "").trim();

                    if (filename.length() == 0) {
                        showNewFolderDialog();
                    } else {
                        File file = new File(currentDir, filename);

                        if (file.exists()) {
                            DialogUtils.showAlert(ChooseFolderActivity.this, getString(Strings.sdio_folder_exist, filename));
                        } else {
                            // A failed mkdir gives no message; the list is refreshed only on
                            // success.
                            if (file.mkdir()) {
                                refreshList();
                            }
                        }
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.sdio_choose_folder);
        defaultPath = getIntent().getStringExtra("default_path");

        pathLabel = (TextView) findViewById(Ids.sdio_choose_folder_label);
        listView = (ListView) findViewById(Ids.sdio_choose_folder_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null)
                    navigateTo((File) adapter.getItem(position));
            }
        });

        ((Button) findViewById(Ids.sdio_choose_folder_up)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getRelativePath returns "/" at the storage root, so Up stops there instead of
                // leaving external storage.
                if (!StorageUtils.getRelativePath(currentDir).equals("/"))
                    navigateTo(currentDir.getParentFile());
            }
        });

        ((Button) findViewById(Ids.sdio_choose_folder_make)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNewFolderDialog();
            }
        });

        ((Button) findViewById(Ids.sdio_choose_folder_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChooseFolderActivity.this).edit();
                // Stored relative to the storage root so that resolveFolder can rebuild it against
                // Environment.getExternalStorageDirectory().
                editor.putString("sdio_choose_folder", StorageUtils.getRelativePath(currentDir));
                editor.commit();

                Intent result = new Intent();
                Bundle bundle = new Bundle();
                // File is Serializable, so the caller reads it back with
                // getSerializableExtra("folder").
                bundle.putSerializable("folder", currentDir);
                result.putExtras(bundle);
                ChooseFolderActivity.this.setResult(RESULT_OK, result);
                ChooseFolderActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkStorageAvailable()) {
            // Only the first resume chooses the starting folder; later resumes just refresh the
            // current one.
            if (currentDir == null) {
                if (defaultPath != null)
                    currentDir = resolveFolder(this, defaultPath);
                else
                    currentDir = getDefaultFolder(this);
            }
            refreshList();
        }
    }
}
