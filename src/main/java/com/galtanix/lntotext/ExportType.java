/*
 * A settings row for choosing how an export is delivered: value 0 means SD card and 1 means email.
 * The constructor reads the value from the "export_type" preference, and saveState writes it back.
 * setValue normalizes the value and calls the checked-change listener when it changes. Once the
 * summary view is found on attach, setValue also shows the matching name from the export_type_keys
 * array.
 */
package com.galtanix.lntotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExportType extends LinearLayout {

    private Context context;
    /**
     * Always 0 or 1 after setValue; because it starts at 0, a stored 0 counts as no change.
     */
    private int value;
    private TextView summaryView;
    private boolean attached;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private boolean touchHandled;

    public ExportType(Context context) {
        this(context, null);
    }

    public ExportType(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        setValue(sharedPrefs.getInt("export_type", 0));
    }

    public void saveState(SharedPreferences.Editor editor) {
        editor.putInt("export_type", value);
    }

    public CharSequence getText() {
        CharSequence text;
        // Any value other than 1 reads as SD card.
        if (value == 1) {
            text = context.getText(R.string.export_to_email);
        }
        else {
            text = context.getText(R.string.export_to_sd_card);
        }
        return text;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;

            summaryView = (TextView) findViewById(R.id.export_type_summary);

            // Fills the summary now that the view exists; the value does not change, so the
            // listener is not called.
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
        // ACTION_DOWN starts press tracking, events reach super only while tracking lasts, and
        // tracking ends once the view is no longer pressed.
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

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    public void setValue(int newValue) {

        // Example: with value 0, newValue 1 stores 1 and calls the listener; a later newValue 1
        // only refreshes the summary.
        boolean update = (newValue != value);

        if (update) {
            if (newValue == 1) {
                value = 1;
            }
            else {
                value = 0;
            }
            if (checkedChangeListener != null) {
                // The listener gets no button and only true, so it learns that the value changed
                // but must call getValue to learn the new value.
                checkedChangeListener.onCheckedChanged(null, true);
            }
        }

        if (summaryView != null) {
            // The array is found by name at run time and indexed by value, so it needs at least
            // two entries.
            int resId = getResources().getIdentifier("export_type_keys", "array", context.getPackageName());
            String[] names = getResources().getStringArray(resId);
            summaryView.setText(names[value]);
        }
    }

}
