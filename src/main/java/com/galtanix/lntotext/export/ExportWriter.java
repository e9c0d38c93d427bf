package com.galtanix.lntotext.export;

import android.content.Context;

import com.galtanix.lntotext.Prefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public abstract class ExportWriter {
	protected BufferedOutputStream output;

	public ExportWriter() {
	}

	/**
	 * Subclasses wrap output only after this constructor runs, so the optional byte order mark
	 * always comes first in the file.
	 */
	public ExportWriter(Context context, File file) throws IOException {
		// Creates or truncates the file, with an 8192-byte buffer.
		output = new BufferedOutputStream(new FileOutputStream(file), 8192);
		// UTF-8 byte order mark
		if (Prefs.getBom(context)) {
			output.write(0xef);
			output.write(0xbb);
			output.write(0xbf);
		}
	}

	public void close() throws IOException {
		// Errors on close are ignored.
		try {
			output.close();
		} catch (IOException e) {}
	}

	/**
	 * Closes a subclass's writer. PrintWriter only records a failed write, such as on full
	 * storage, so the failure is thrown here and the export does not end as saved.
	 */
	protected static void close(PrintWriter writer) throws IOException {
		writer.close();
		if (writer.checkError()) throw new IOException("Writing the file failed");
	}

	public abstract void writeMessage(Date date, int type, String number, String name, CharSequence message);
}
