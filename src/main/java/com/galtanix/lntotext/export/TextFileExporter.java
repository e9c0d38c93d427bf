/*
 * Writes exported messages as a tab-separated UTF-8 text file with no header row, through a
 * PrintWriter over the base class's buffered file stream. Line breaks follow the user's new-line
 * setting. close must be called to flush the data and surface any failed write.
 */
package com.galtanix.lntotext.export;

import android.content.Context;

import com.galtanix.lntotext.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class TextFileExporter extends ExportWriter {
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private String newLine;
	private PrintWriter writer;

	public TextFileExporter(Context context, File file) throws IOException {
		super(context, file);
		dateFormat = Prefs.getDateFormat(context);
		timeFormat = Prefs.getTimeFormat(context);
		newLine = Prefs.getNewLine(context);
		writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
	}

	@Override
	public void close() throws IOException {
		close(writer);
	}

	@Override
	public void writeMessage(Date date, int type, String number, String name, CharSequence message) {
		// Fields are written unquoted, so a tab or line break inside a name or message appears in
		// the file as it is.
		writer.write(dateFormat.format(date));
		writer.write('\t');
		writer.write(timeFormat.format(date));
		writer.write('\t');
		// Type 1 becomes 'out' and any other value 'in', the same as in the CSV exporter.
		writer.write((type == 1) ? "out" : "in");
		writer.write('\t');
		writer.write(number);
		writer.write('\t');
		writer.write(name);
		writer.write('\t');
		writer.write(message.toString());
		writer.write(newLine);
	}
}
