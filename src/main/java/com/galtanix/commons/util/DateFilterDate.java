/*
 * Shows a labelled date row that opens a date picker when tapped and reports a newly picked date
 * to one listener. Registering itself as click listener makes the row clickable, so the base touch
 * handling turns a tap into onClick. The label and summary views are found on attach, and
 * setDate's text appears only once they exist.
 */
package com.galtanix.commons.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import java.text.DateFormat;
import java.util.Date;

public class DateFilterDate extends LinearLayout implements View.OnClickListener {
	public static interface OnDateChangedListener {
		public void onDateChanged(Date date);
	}

	private boolean attached;
	private TextView summaryView;
	private boolean pressed;

	private Date date;
	private int nameId;
	private OnDateChangedListener dateChangedListener;

	public DateFilterDate(Context context) {
		this(context, null);
	}

	public DateFilterDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public Date getDate() {
		return date;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			attached = true;
			if (nameId != 0) {
				TextView name = (TextView) findViewById(ResourceIds.Ids.date_filter_date_name);
				name.setText(nameId);
			}
			summaryView = (TextView) findViewById(ResourceIds.Ids.date_filter_date_summary);
			setDate(date);
		}
	}

	/**
	 * The picker is seeded from the current date, so a date must be set before the row is clicked,
	 * and the listener must be set because it is called without a null check.
	 */
	@Override
	public void onClick(View v) {
		DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Picker months start at 0 like Calendar's, and createDate gives local midnight,
				// matching the preset dates, so re-picking the same day compares equal and reports
				// nothing.
				Date date = DateUtils.createDate(year, monthOfYear, dayOfMonth);
				if (!date.equals(DateFilterDate.this.date)) {
					setDate(date);
					dateChangedListener.onDateChanged(date);
				}
			}
		}, DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDayOfMonth(date));
		dialog.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (attached) {
			attached = false;
		}
	}

	/**
	 * After ACTION_DOWN, events reach the base view, which clicks on release, only while pressed;
	 * once the base handling clears the pressed state the flag drops and later events are ignored.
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
		return pressed;
	}

	/**
	 * A null date is stored but leaves the previous text shown.
	 */
	public void setDate(Date date) {
		this.date = date;
		if ((this.date != null) && (summaryView != null)) {
			summaryView.setText(DateFormat.getDateInstance(DateFormat.FULL).format(this.date));
		}
	}

	public void setNameId(int nameId) {
		this.nameId = nameId;
	}

	public void setOnDateChangedListener(OnDateChangedListener l) {
		dateChangedListener = l;
	}
}
