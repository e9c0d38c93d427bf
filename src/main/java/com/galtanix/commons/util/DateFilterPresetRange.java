/*
 * Holds the selected preset index, shows its text from the preset-keys string array and reports
 * changes to one listener. The index starts from the stored preference with 4 as default, and
 * saveState writes it back under the key DateFilter reads.
 */
package com.galtanix.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

public class DateFilterPresetRange extends LinearLayout {
	private boolean attached;
	private TextView summaryView;
	private boolean pressed;
	/**
	 * No preset is -1, so the constructor's first setPresetRange always counts as a change.
	 */
	private int presetRange = -1;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public DateFilterPresetRange(Context context) {
		this(context, null);
	}

	public DateFilterPresetRange(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		setPresetRange(prefs.getInt("date_filter_preset_range", 4));
	}

	public void saveState(SharedPreferences.Editor edit) {
		edit.putInt("date_filter_preset_range", presetRange);
	}

	public int getPresetRange() {
		return presetRange;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			attached = true;
			summaryView = (TextView) findViewById(ResourceIds.Ids.date_filter_preset_range_summary);
			// Replays the index only to fill the summary; it is unchanged, so no listener fires.
			setPresetRange(presetRange);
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
			pressed = true;
		}
		if (pressed)
			super.onTouchEvent(event);
		if (!isPressed()) {
			setPressed(false);
			pressed = false;
		}
		return pressed;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		checkedChangeListener = l;
	}

	/**
	 * Indexes outside 0 to 8, e.g. 9 or -1, become 4; the listener gets a null button and true
	 * only on a real change, and the summary indexes the keys array, which needs at least nine
	 * entries.
	 */
	public void setPresetRange(int presetRange) {
		// out-of-range values fall back to the default preset
		if ((presetRange < 0) || (presetRange > 8)) {
			presetRange = 4;
		}
		boolean changed = presetRange != this.presetRange;
		if (changed) {
			this.presetRange = presetRange;
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(null, true);
			}
		}
		if (summaryView != null) {
			String[] keys = getResources().getStringArray(ResourceIds.Arrays.date_filter_preset_range_keys);
			summaryView.setText(keys[this.presetRange]);
		}
	}
}
