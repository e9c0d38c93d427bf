/*
 * Writes exported messages as a UTF-8 CSV file, one row per message under a fixed header. The base
 * constructor opens the file and may write a byte order mark. The PrintWriter here wraps that same
 * stream, so the mark comes before the header. Callers add rows with writeMessage and must finish
 * with close, which reports any failed write as an IOException.
 */
package com.galtanix.lntotext.export;

import android.content.Context;

import com.galtanix.commons.text2.CsvUtils;
import com.galtanix.lntotext.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class CsvFileExporter extends ExportWriter {
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private String newLine;
	private PrintWriter writer;

	public CsvFileExporter(Context context, File file) throws IOException {
		super(context, file);
		dateFormat = Prefs.getDateFormat(context);
		timeFormat = Prefs.getTimeFormat(context);
		newLine = Prefs.getNewLine(context);
		writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
		// These header columns must match the six fields writeMessage emits, in the same order.
		writer.write("Date,Time,Type,Number,Name,Message");
		writer.write(newLine);
	}

	@Override
	public void close() throws IOException {
		close(writer);
	}

	@Override
	public void writeMessage(Date date, int type, String number, String name, CharSequence message) {
		// Date and time come from the same Date, formatted into two columns with the user's
		// patterns.
		writer.write(CsvUtils.quote(dateFormat.format(date)));
		writer.write(',');
		writer.write(CsvUtils.quote(timeFormat.format(date)));
		writer.write(',');
		// Type 1 is written as 'out' and every other value as 'in'. This fixed word needs no
		// quoting.
		writer.write((type == 1) ? "out" : "in");
		writer.write(',');
		writer.write(CsvUtils.quote(number));
		writer.write(',');
		writer.write(CsvUtils.quote(name));
		writer.write(',');
		writer.write(CsvUtils.quote(message.toString()));
		writer.write(newLine);
	}
}
