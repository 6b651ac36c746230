/*
 * Orders FileInfo entries with directories before files, and entries of the same kind by file
 * name, ignoring case.
 */
package com.quarero.avn.filetransfer.dao;

import com.quarero.avn.filetransfer.dao.bean.FileInfo;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo first, FileInfo second) {
        if (first.isDir == second.isDir) {
            return first.fileName.compareToIgnoreCase(second.fileName);
        } else {
            // In a mixed pair the directory sorts first, whichever argument it is.
            return first.isDir ? -1 : 1;
        }
    }
}
