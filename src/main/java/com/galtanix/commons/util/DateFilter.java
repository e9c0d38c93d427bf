/*
 * Shows a date filter row with a checkbox and a summary, and turns a stored preset index into a
 * start and end date. The preset index and the custom dates come from the default shared
 * preferences under keys that DateFilterPresetRange and DateFilterActivity write, while the enable
 * flag is read in the constructor and written by saveState. Child views are looked up only on
 * attach, so earlier calls just store state that the attach step replays. Touches and enter keys
 * on the row all end in one checkbox click handler.
 */
package com.galtanix.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFilter extends LinearLayout {
	private boolean attached;
	private CheckBox checkBox;
	private TextView summaryView;
	private boolean pressed;
	private boolean enabled;
	private Date startDate;
	private Date endDate;
	private int iconId;
	private View.OnClickListener clickListener;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * Maps a preset to the range's first day at local midnight: 1 today, 2 yesterday, 3, 4 and 5
	 * the last 7, 30 and 90 days counting today, 6 the first of last month, 7 the first of this
	 * month, 8 the first of January; 0 reads the custom date and gives null when it is absent or
	 * reading throws, as do unknown indexes.
	 */
	public static Date presetStartDate(Context context, int presetRange) {
		switch (presetRange) {
		case 0:
			// custom range stored in the preferences
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				long date = prefs.getLong("date_filter_start_date", -1);
				if (date != -1) {
					return new Date(date);
				}
			} catch (Exception e) {
			}
			return null;
		case 1:
			return DateUtils.getToday();
		case 2:
			return DateUtils.addDays(DateUtils.getToday(), -1);
		case 3:
			return DateUtils.addDays(DateUtils.getToday(), -6);
		case 4:
			return DateUtils.addDays(DateUtils.getToday(), -29);
		case 5:
			return DateUtils.addDays(DateUtils.getToday(), -89);
		case 6:
			// If today is the 15th, going back a month gives the 15th of last month and truncating
			// gives its 1st.
			return DateUtils.truncateToField(DateUtils.addMonths(DateUtils.getToday(), -1), Calendar.MONTH);
		case 7:
			return DateUtils.truncateToField(DateUtils.getToday(), Calendar.MONTH);
		case 8:
			return DateUtils.truncateToField(DateUtils.getToday(), Calendar.YEAR);
		default:
			return null;
		}
	}

	/**
	 * Gives the matching last day at local midnight: today for presets that run up to today,
	 * yesterday for 2, the stored custom date for 0, null otherwise.
	 */
	public static Date presetEndDate(Context context, int presetRange) {
		switch (presetRange) {
		case 0:
			// custom range stored in the preferences
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				long date = prefs.getLong("date_filter_end_date", -1);
				if (date != -1) {
					return new Date(date);
				}
			} catch (Exception e) {
			}
			return null;
		case 1:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			return DateUtils.getToday();
		case 2:
			return DateUtils.addDays(DateUtils.getToday(), -1);
		case 6:
			// The 15th of last month with its day raised to the month's last, e.g. the 28th of a
			// non-leap February, so preset 6 covers the whole previous month.
			return DateUtils.setFieldToMaximum(DateUtils.addMonths(DateUtils.getToday(), -1), Calendar.DAY_OF_MONTH);
		default:
			return null;
		}
	}

	public DateFilter(Context context) {
		this(context, null);
	}

	public DateFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		setEnable(prefs.getBoolean("date_filter_enable", false));
	}

	private void refreshPreset() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int presetRange = prefs.getInt("date_filter_preset_range", 4);
		startDate = presetStartDate(getContext(), presetRange);
		endDate = presetEndDate(getContext(), presetRange);
		if ((startDate == null) || (endDate == null) || startDate.after(endDate)) {
			// invalid range: fall back to the default preset
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("date_filter_preset_range", 4);
			edit.commit();
			// Preset 4 always yields today minus 29 days through today, so this second pass
			// succeeds and the recursion stops.
			refreshPreset();
		}
	}

	/**
	 * Only the enable flag is written; the caller owns the editor and must commit it.
	 */
	public void saveState(SharedPreferences.Editor edit) {
		edit.putBoolean("date_filter_enable", enabled);
	}

	public long getEndTime() {
		// Adding a day's milliseconds minus one turns the end day's midnight into its last
		// millisecond, 23:59:59.999 on a 24-hour day; -1 comes back once setEnable(false) has
		// nulled the dates.
		return endDate == null ? -1 : endDate.getTime() + 24 * 60 * 60 * 1000 - 1;
	}

	public long getStartTime() {
		return startDate == null ? -1 : startDate.getTime();
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guard is cleared on detach, so each new attach looks up the children again and
		// replays the icon and enable state.
		if (!attached) {
			attached = true;
			if (iconId != 0) {
				ImageView icon = (ImageView) findViewById(ResourceIds.Ids.date_filter_icon);
				icon.setImageResource(iconId);
			}
			summaryView = (TextView) findViewById(ResourceIds.Ids.date_filter_summary);
			checkBox = (CheckBox) findViewById(ResourceIds.Ids.date_filter_checkbox);
			// The checkbox has already toggled when this runs; checking it only forwards the
			// click, leaving setEnable(true) to the click listener's owner, while unchecking
			// disables at once and reports false.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (checkBox.isChecked()) {
						if (clickListener != null) {
							clickListener.onClick(view);
						}
					}
					else {
						setEnable(false);
						if (checkedChangeListener != null) {
							checkedChangeListener.onCheckedChanged(checkBox, false);
						}
					}
				}
			});
			// The checkbox ignores touches itself; it changes only through performClick from the
			// row's touch and key handlers.
			checkBox.setClickable(false);
			setEnable(enabled);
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			checkBox.performClick();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A press starts on ACTION_DOWN and later events reach the base view only while it lasts; if
	 * the base handling leaves the view unpressed the flag drops, so the following ACTION_UP does
	 * not click, and the checkbox mirrors the row's pressed state.
	 */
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
		checkBox.setPressed(pressed);
		if ((event.getAction() == MotionEvent.ACTION_UP) && pressed) {
			checkBox.performClick();
		}
		return pressed;
	}

	/**
	 * Enabling reloads the range through refreshPreset, which leaves both dates non-null for the
	 * summary; the one-date text is used when start equals end, as for presets 1 and 2.
	 */
	public void setEnable(boolean enable) {
		enabled = enable;
		if (checkBox != null) {
			checkBox.setChecked(enabled);
		}
		if (enabled) {
			refreshPreset();
		}
		else {
			startDate = endDate = null;
		}
		if (summaryView != null) {
			if (enabled) {
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
				if (startDate.equals(endDate)) {
					summaryView.setText(getContext().getString(ResourceIds.Strings.filter_date_yes1, dateFormat.format(startDate)));
				}
				else {
					summaryView.setText(getContext().getString(ResourceIds.Strings.filter_date_yes2, dateFormat.format(startDate), dateFormat.format(endDate)));
				}
			}
			else {
				summaryView.setText(getContext().getString(ResourceIds.Strings.filter_date_no));
			}
		}
	}

	/**
	 * Read only on attach, so it must be set before the view is attached.
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		checkedChangeListener = l;
	}

	/**
	 * Stored without passing it to the base view, so it runs only from the checkbox handler when
	 * the checkbox becomes checked.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}
}
