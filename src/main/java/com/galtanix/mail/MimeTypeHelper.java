package com.galtanix.mail;

import java.io.File;

import javax.activation.MimetypesFileTypeMap;

/**
 * Looks up MIME types by file extension, with a few extra types registered at class load.
 */
public class MimeTypeHelper {
	private static final MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();

	static {
		// populate with some default mime types by which we can recognize (mime type: extensions)
		mimeTypes.addMimeTypes("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet xlsx");
		mimeTypes.addMimeTypes("text/csv csv");
		mimeTypes.addMimeTypes("text/html htm html");
		mimeTypes.addMimeTypes("text/plain txt");
	}

	public static String getMimeType(File file) {
		// The name is lowercased first, so "REPORT.CSV" maps to text/csv.
		return mimeTypes.getContentType(file.getName().toLowerCase());
	}

}
