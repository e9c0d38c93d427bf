/*
 * A settings row for the export file format, stored under "file_type" with "txt" as the default.
 * setValue reduces any string to one of five codes (txt, csv, xlsx, htmlc or html) and sets
 * checkedItem to its position, 0 to 4. That position also indexes the file_type_sums summary
 * array. createExporter picks the ExportWriter for the code, and getExtension gives the file name
 * suffix. The summary view is found on attach and is filled then and on each later setValue.
 */
package com.galtanix.lntotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.lntotext.export.CsvFileExporter;
import com.galtanix.lntotext.export.ExportWriter;
import com.galtanix.lntotext.export.HtmlChatExporter;
import com.galtanix.lntotext.export.HtmlFileExporter;
import com.galtanix.lntotext.export.TextFileExporter;
import com.galtanix.lntotext.export.XlsxFileExporter;

import java.io.File;
import java.io.IOException;

public class FileType extends LinearLayout {

    protected Context context;
    protected String value;
    /**
     * Index 0 to 4 of the current code, in the same order as file_type_sums.
     */
    protected int checkedItem;
    protected TextView summaryView;
    private boolean attached;

    private boolean touchHandled;

    public FileType(Context context) {
        this(context, null);
    }

    public FileType(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // This runs before the summary view exists, so it only sets value and checkedItem.
        setValue(sharedPrefs.getString("file_type", "txt"));
    }

    /**
     * Any value without its own branch falls back to the text exporter. allMessageCount is passed
     * only to the xlsx and HTML exporters.
     */
    public ExportWriter createExporter(File outFile, int allMessageCount) throws IOException {
        ExportWriter writer;
        if ("csv".equals(this.value)) {
            writer = new CsvFileExporter(context, outFile);
        }
        else if ("xlsx".equals(this.value)) {
            writer = new XlsxFileExporter(context, outFile, allMessageCount);
        }
        else if ("htmlc".equals(this.value)) {
            writer = new HtmlChatExporter(context, outFile, allMessageCount);
        }
        else if ("html".equals(this.value)) {
            writer = new HtmlFileExporter(context, outFile, allMessageCount);
        }
        else {
            // setValue only ever stores one of the five codes, so this branch serves "txt".
            writer = new TextFileExporter(context, outFile);
        }
        return writer;
    }

    public void saveState(SharedPreferences.Editor editor) {
        editor.putString("file_type", value);
    }

    public int getCheckedItem() { return checkedItem; }

    public String getExtension() {
        String ext = value;

        // Both HTML variants write .html files: "htmlc" gives "html", while "csv" stays "csv".
        if ("htmlc".equals(value)) {
            ext = "html";
        }

        return ext;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;

            summaryView = (TextView) findViewById(R.id.file_type_summary);

            // Re-applies the current value so that the summary shows it now that the view has been
            // found.
            setValue(value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN starts tracking; returning true while tracking keeps the rest of the gesture
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            touchHandled = true;
        }

        if (touchHandled) {
            super.onTouchEvent(event);
        }

        if (!isPressed()) {
            setPressed(false);
            touchHandled = false;
        }

        return touchHandled;
    }

    public void setValue(String newValue) {

        // Set value
        if ("csv".equals(newValue)) {
            checkedItem = 1;
            value = "csv";
        }
        else if ("xlsx".equals(newValue)) {
            checkedItem = 2;
            value = "xlsx";
        }
        else if ("htmlc".equals(newValue)) {
            checkedItem = 3;
            value = "htmlc";
        }
        else if ("html".equals(newValue)) {
            checkedItem = 4;
            value = "html";
        }
        else {
            checkedItem = 0;
            value = "txt";
        }

        // Update summary text
        if (summaryView != null) {
            String[] names = getResources().getStringArray(R.array.file_type_sums);
            // checkedItem is always 0 to 4 here, so the array needs five entries.
            summaryView.setText(names[checkedItem]);
        }
    }

}
