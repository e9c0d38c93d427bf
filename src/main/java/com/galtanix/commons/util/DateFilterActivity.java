/*
 * Lets the user choose a preset range or custom start and end dates, kept consistent across a
 * preset row, two date rows and a single-choice dialog. onResume derives the shown dates from the
 * preset, preset changes resync them, and picking a date switches to the custom preset 0. onPause
 * writes the preset, plus the custom dates for preset 0, to the default shared preferences where
 * DateFilter reads them; the OK result carries no data, so the choice travels only through those
 * preferences.
 */
package com.galtanix.commons.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.galtanix.commons.ResourceIds;

import java.util.Date;

public class DateFilterActivity extends Activity {
	private DateFilterPresetRange presetRangeView;
	private DateFilterDate startDateView;
	private DateFilterDate endDateView;
	private Button okButton;

	/**
	 * A missing or reversed range, such as preset 0 with no stored dates, drops the cached dialog
	 * so the next showDialog rebuilds it, resets the preset to 4, whose range is always valid, and
	 * syncs again.
	 */
	private void syncDatesToPreset() {
		int presetRange = presetRangeView.getPresetRange();
		Date startDate = DateFilter.presetStartDate(this, presetRange);
		Date endDate = DateFilter.presetEndDate(this, presetRange);
		if ((startDate == null) || (endDate == null) || !(startDate.equals(endDate) || startDate.before(endDate))) {
			// invalid range: fall back to the default preset
			removeDialog(0);
			presetRangeView.setPresetRange(4);
			syncDatesToPreset();
		}
		else {
			startDateView.setDate(startDate);
			endDateView.setDate(endDate);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layouts.date_filter_main);
		presetRangeView = (DateFilterPresetRange) findViewById(ResourceIds.Ids.date_filter_preset_range);
		presetRangeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		presetRangeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// preset 0 is the custom range, which keeps the picked dates
				if (presetRangeView.getPresetRange() != 0) {
					syncDatesToPreset();
				}
			}
		});
		startDateView = (DateFilterDate) findViewById(ResourceIds.Ids.date_filter_start_date);
		startDateView.setNameId(ResourceIds.Strings.start_date);
		startDateView.setOnDateChangedListener(new DateFilterDate.OnDateChangedListener() {
			@Override
			public void onDateChanged(Date date) {
				// Removing the cached dialog makes it reopen with the custom preset checked, and
				// preset 0 keeps the preset listener from overwriting the picked dates.
				removeDialog(0);
				presetRangeView.setPresetRange(0);
				// setDate does not fire the other row's listener, so this cannot loop; a start
				// picked on the 10th while the end is the 5th of the same month moves the end to
				// the 10th.
				if (date.after(endDateView.getDate())) {
					endDateView.setDate(date);
				}
			}
		});
		endDateView = (DateFilterDate) findViewById(ResourceIds.Ids.date_filter_end_date);
		endDateView.setNameId(ResourceIds.Strings.end_date);
		endDateView.setOnDateChangedListener(new DateFilterDate.OnDateChangedListener() {
			@Override
			public void onDateChanged(Date date) {
				removeDialog(0);
				presetRangeView.setPresetRange(0);
				// Likewise an end before the start pulls the start back to it, keeping start no
				// later than end.
				if (date.before(startDateView.getDate())) {
					startDateView.setDate(date);
				}
			}
		});
		okButton = (Button) findViewById(ResourceIds.Ids.date_filter_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ResourceIds.Strings.preset_range);
			// showDialog caches the dialog, so the checked row is the preset at creation time;
			// choosing a row sets the preset, whose change listener resyncs the dates unless row 0
			// is chosen.
			builder.setSingleChoiceItems(ResourceIds.Arrays.date_filter_preset_range_keys, presetRangeView.getPresetRange(), new
					DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							presetRangeView.setPresetRange(which);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		presetRangeView.saveState(edit);
		// Custom dates are stored as epoch milliseconds only for preset 0; otherwise they are
		// removed so no stale custom range remains.
		if (presetRangeView.getPresetRange() == 0) {
			edit.putLong("date_filter_start_date", startDateView.getDate().getTime());
			edit.putLong("date_filter_end_date", endDateView.getDate().getTime());
		}
		else {
			edit.remove("date_filter_start_date");
			edit.remove("date_filter_end_date");
		}
		edit.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return, so presets relative to today are recomputed from the current day.
		syncDatesToPreset();
	}
}
