/*
 * A settings row that shows whether a single chat is chosen as a filter, and which chat it is. The
 * constructor reads the chat id from the "chat_filter" shared preference, where -1 means no chat,
 * and saveCId writes it back. The child views are looked up once the row is attached. From then
 * on, setCId keeps the checkbox and the summary text in step with the id. Taps, Enter and D-pad
 * center all end in a click on the checkbox. Checking it hands the click to the listener given to
 * setOnClickListener. Unchecking it clears the id and reports false to the checked-change
 * listener.
 */
package com.galtanix.lntotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.lntotext.data.ChatFilterStore;

public class ChatFilter extends LinearLayout {

    private Context context;
    /**
     * Selected chat id, or -1 for no filter; setCId checks the box whenever it is not -1.
     */
    private long cId = -1;
    private CheckBox checkBox;
    private TextView summaryView;
    private boolean attached;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnClickListener clickListener;

    private boolean touchHandled;

    public ChatFilter(Context context) {
        this(context, null);
    }

    public ChatFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The child views have not been looked up yet, so this call only stores the id;
        // onAttachedToWindow applies it to the views.
        setCId(sharedPrefs.getLong("chat_filter", -1));
    }

    public void reloadCId() {
        // Running setCId again refreshes the summary and re-reads the chat name from
        // ChatFilterStore; with no filter there is nothing to refresh.
        if (cId != -1) {
            setCId(cId);
        }
    }

    public void saveCId(SharedPreferences.Editor editor) {
        if (cId != -1) {
            editor.putLong("chat_filter", cId);
        }
        else {
            // Removing the key still reads back as -1, because the constructor uses -1 as its
            // default.
            editor.remove("chat_filter");
        }
    }

    public long getCId() {
        return cId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag makes the lookups and listener wiring run once per attachment;
        // onDetachedFromWindow clears it so that a later attach repeats them.
        if (!attached) {
            attached = true;

            summaryView = (TextView) findViewById(R.id.chat_filter_summary);

            checkBox = (CheckBox) findViewById(R.id.chat_filter_checkbox);
            // performClick on a CompoundButton toggles its state before this listener runs, so
            // isChecked already shows the new state.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        // Nothing on this path changes the chat id; choosing a chat is left to the
                        // outside listener.
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                    } else {
                        setCId(-1);
                        if (checkedChangeListener != null) {
                            checkedChangeListener.onCheckedChanged(checkBox, false);
                        }
                    }
                }
            });
            // The box takes no touches itself; onTouchEvent and onKeyUp drive it through
            // performClick instead.
            checkBox.setClickable(false);
            // Applies the id read in the constructor now that the checkbox and summary exist.
            setCId(cId);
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                checkBox.performClick();
                handled = true;
                break;

            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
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

        // Once the view is no longer pressed, tracking stops, so the rest of the gesture is not
        // forwarded and no click fires.
        if (!isPressed()) {
            setPressed(false);
            touchHandled = false;
        }

        checkBox.setPressed(touchHandled);

        if (event.getAction() == MotionEvent.ACTION_UP && touchHandled) {
            checkBox.performClick();
        }

        // Returning true after ACTION_DOWN keeps the rest of the gesture coming to this view.
        return touchHandled;
    }

    public void setCId(long cId) {
        this.cId = cId;
        if (checkBox != null) {
            checkBox.setChecked(this.cId != -1);
        }
        if (summaryView != null) {
            if (this.cId != -1) {
                // Example: cId 7 shows the commons_yes text, then a comma and a space, then the
                // name ChatFilterStore gives for 7.
                String chatName = ChatFilterStore.getInstance(context).getChatName(this.cId);
                summaryView.setText(context.getString(R.string.commons_yes) + ", " + chatName);
            }
            else {
                summaryView.setText(context.getString(R.string.filter_chat_no));
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
