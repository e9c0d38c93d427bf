/*
 * Builds the app's dialogs and posts worker messages to a Handler. The about dialog is assembled
 * in code as a vertical layout of text lines and link buttons inside a scroll view, titled with
 * the app label and installed version. Three single-choice dialogs write the picked index, or the
 * string value at that index, into a settings object owned by the caller, then dismiss themselves.
 * The caller reads the new choice from that object after the dialog closes. The two send methods
 * wrap a value in a Message with a fixed what code, so the receiving Handler can tell progress
 * from status.
 */
package com.galtanix.lntotext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtanix.commons.intent.IntentHelper;
import com.galtanix.commons.intent.MarketLauncher;

public class DialogHelper {
	public static AlertDialog createAboutDialog(final Activity activity, int titleRes, int iconRes) {
		TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });

		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.gravity = android.view.Gravity.CENTER_HORIZONTAL;

        TextView textView1 = new TextView(activity);
        textView1.setLayoutParams(param);
        textView1.setText("Copyright (c) 2017 Example Studio");
        // fallback color is opaque-less white (0x00FFFFFF)
        textView1.setTextColor(ta.getColor(0, 0xFFFFFF));
        textView1.setTextSize(18);
        layout.addView(textView1);

        // From here on the TypedArray must not be read again.
        ta.recycle();
        // One LayoutParams instance with a 10 px top margin is shared by both link lines and both
        // buttons, so editing it changes all four.
        param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        param.topMargin = 10;

        TextView textView2 = new TextView(activity);
        textView2.setLayoutParams(param);
        // The auto-link mask makes the web address a tappable link inside plain text.
        textView2.setAutoLinkMask(Linkify.WEB_URLS);
        textView2.setText("www.app-maker.example");
        textView2.setTextSize(18);
        layout.addView(textView2);

        TextView textView3 = new TextView(activity);
        textView3.setLayoutParams(param);
        textView3.setAutoLinkMask(Linkify.WEB_URLS);
        textView3.setText("www.app-maker.example/privacy/");
        textView3.setTextSize(18);
        layout.addView(textView3);

        Button button1 = new Button(activity);
        button1.setLayoutParams(param);
        button1.setCompoundDrawablePadding(4);
        button1.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.commons_star), null, null, null);
        button1.setText(R.string.commons_rate_it);
        button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is handed to the market launcher with the activity as context, and the
				// dialog stays open.
				MarketLauncher.openMarketPage(activity);
			}
		});
        layout.addView(button1);

        Button button2 = new Button(activity);
        button2.setCompoundDrawablePadding(4);
        button2.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.commons_fb), null, null, null);
        button2.setLayoutParams(param);
        button2.setText(R.string.commons_fb);
        button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                IntentHelper.openUri(activity, "http://www.facebook.com/ExamplePage");
			}
		});
        layout.addView(button2);

        ScrollView scrollView = new ScrollView(activity);
        // The scroll view lets the content scroll when the dialog is shorter than the layout, for
        // example in landscape.
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(iconRes);
		// If the package lookup fails, the title is never set, so the dialog shows only the icon
		// and the content.
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			builder.setTitle(activity.getString(titleRes) + " " + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		builder.setView(scrollView);
		// A null listener is enough, because the neutral button dismisses the dialog on its own.
		builder.setNeutralButton(R.string.commons_close, null);
		return builder.create();
	}

	/**
	 * resId names the label array, and exportType's current value is the preselected row index. On
	 * a tap, the index is stored, the caller's button is relabeled from exportType, and the dialog
	 * closes.
	 */
	public static AlertDialog createExportDialog(Context context, final ExportType exportType, final Button button, int resId, boolean showTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (showTitle) builder.setTitle(R.string.export_to);
        builder.setSingleChoiceItems(resId, exportType.getValue(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int value) {
				exportType.setValue(value);
				button.setText(exportType.getText());
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Uses two parallel arrays: resId holds the labels shown, and valuesResId holds the values
	 * stored. The values array is read on each tap and indexed by the tapped row, so it needs at
	 * least as many entries as the label array. With three labels, tapping row 2 stores values[2].
	 */
	public static AlertDialog createFileTypeDialog(final Context context, final FileType fileType, int resId, final int valuesResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_type);
		builder.setSingleChoiceItems(resId, fileType.getCheckedItem(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int value) {
				String[] values = context.getResources().getStringArray(valuesResId);
				fileType.setValue(values[value]);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	public static AlertDialog createTypeFilterDialog(final Context context, final TypeFilter typeFilter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.filter_type);
		// The tapped row index itself becomes the filter type, so reordering type_filter_keys
		// changes which type each row stores.
		builder.setSingleChoiceItems(R.array.type_filter_keys, typeFilter.getType(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int value) {
				typeFilter.setType(value);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * Progress travels in arg1 under what code 3. obtainMessage takes a pooled Message already
	 * targeted at this handler.
	 */
	public static void sendProgressMessage(Handler handler, int progress) {
		Message msg = handler.obtainMessage(3);
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	/**
	 * Status text travels in obj under what code 1, so the receiver tells it apart from progress
	 * by what.
	 */
	public static void sendStatusMessage(Handler handler, String status) {
		Message msg = handler.obtainMessage(1);
		msg.obj = status;
		handler.sendMessage(msg);
	}
}
