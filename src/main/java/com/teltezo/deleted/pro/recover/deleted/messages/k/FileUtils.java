/*
 * Lists two directories, joins their entries into one array and sorts it newest first by
 * last-modified time. A path that is missing or not a directory yields null from listDirectory,
 * and the merge treats it as empty. The caller therefore gets an empty list, never null, when
 * neither directory has entries.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.k;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    public static ArrayList<File> getMergedFiles(String firstFilePath, String secondFilePath) {
        File[] firstListFiles = listDirectory(firstFilePath);
        File[] secondListFiles = listDirectory(secondFilePath);

        // The total length counts a null listing as 0; for example, listings of 3 and null give 3.
        File[] files = new File[(((firstListFiles != null ? firstListFiles.length : 0) + (secondListFiles != null ? secondListFiles.length : 0)))];
        if (files.length > 0) {
            File[] mergedFiles;
            // When one side supplies every entry, only that side is copied, since the other is
            // null or empty.
            if (files.length == (firstListFiles != null ? firstListFiles.length : 0)) {
                System.arraycopy(firstListFiles, 0, files, 0, (firstListFiles != null ? firstListFiles.length : 0));
                mergedFiles = files;
            } else if (files.length == (secondListFiles != null ? secondListFiles.length : 0)) {
                System.arraycopy(secondListFiles, 0, files, 0, (secondListFiles != null ? secondListFiles.length : 0));
                mergedFiles = files;
            } else {
                // Entries of the second directory come first
                for (int i = 0; i < files.length; i++) {
                    // Past the end of the second listing, subtracting its length indexes into the
                    // first; lengths 2 and 1 give [s0, s1, f0] before sorting.
                    if (i < (secondListFiles != null ? secondListFiles.length : 0)) {
                        files[i] = secondListFiles[i];
                    } else {
                        files[i] = firstListFiles[i - (secondListFiles != null ? secondListFiles.length : 0)];
                    }
                }
                mergedFiles = files;
            }
            List<File> mergedList = sortFiles(mergedFiles);
            return mergedList != null ? new ArrayList<>(mergedList) : new ArrayList<File>();
        }
        return new ArrayList<>();
    }

    private static List<File> sortFiles(File[] mergedFiles) {
        if (mergedFiles == null) {
            return null;
        }
        if (mergedFiles.length > 1) {
            // Sorts the merged array in place, newest lastModified first.
            Arrays.sort(mergedFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
        // asList wraps the array in a fixed-size list, which getMergedFiles copies into a
        // resizable ArrayList.
        return Arrays.asList(mergedFiles);
    }

    private static File[] listDirectory(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return dir.listFiles();
        }
        return null;
    }
}
