/*
 * A settings row holding a type filter value of 0, 1 or 2, stored under "type_filter". The
 * constructor loads the stored value, and saveState writes it back. setType normalizes the value
 * and calls the checked-change listener when it changes. Once the summary view is found on attach,
 * setType also shows the name from type_filter_keys at that index.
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

public class TypeFilter extends LinearLayout {

    private Context context;
    /**
     * Starts at -1, which setType never stores, so the constructor's first call always counts as a
     * change and leaves type at 0, 1 or 2.
     */
    private int type = -1;
    private TextView summaryView;
    private boolean attached;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private boolean touchHandled;

    public TypeFilter(Context context) {
        this(context, null);
    }

    public TypeFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // No listener is set during construction, so this first change notifies nobody.
        setType(sharedPrefs.getInt("type_filter", 0));
    }

    public void saveState(SharedPreferences.Editor editor) {
        editor.putInt("type_filter", type);
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;

            summaryView = (TextView) findViewById(R.id.type_filter_summary);

            // Re-applies the loaded type so the summary shows it; the value does not change, so
            // the listener is not called.
            setType(type);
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

    public void setType(int newType) {

        boolean update = (newType != type);

        if (update) {
            // Anything other than 1 or 2 becomes 0; for example, a stored 5 loads as 0.
            if (newType == 1) {
                type = 1;
            }
            else if (newType == 2) {
                type = 2;
            }
            else {
                type = 0;
            }
            if (checkedChangeListener != null) {
                // The listener gets a null button and true, so it must call getType to learn the
                // new value.
                checkedChangeListener.onCheckedChanged(null, true);
            }
        }

        if (summaryView != null) {
            String[] names = getResources().getStringArray(R.array.type_filter_keys);
            // type is 0 to 2 here, so the array needs three entries.
            summaryView.setText(names[type]);
        }
    }

}
