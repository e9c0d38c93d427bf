/*
 * List helpers for the folder chooser: a filter that keeps visible directories, and a comparator
 * that puts directories before files and then orders by lowercase name.
 */
package com.galtanix.commons.sdio;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.Locale;

public class ChooseFolderHelper {
    public static final Comparator<File> folderFirstComparator = new Comparator<File>() {
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && file2.isFile())
                return -1;
            else if (file1.isFile() && file2.isDirectory())
                return 1;
            else
                return file1.getName().toLowerCase(Locale.US).compareTo(file2.getName().toLowerCase(Locale.US));
        }
    };

    public static final FileFilter directoryFilter = new FileFilter() {
        public boolean accept(File nextFile) {
            return nextFile.isDirectory() && !nextFile.isHidden();
        }
    };
}
