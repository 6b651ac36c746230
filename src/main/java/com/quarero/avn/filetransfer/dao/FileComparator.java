package com.quarero.avn.filetransfer.dao;

import com.quarero.avn.filetransfer.dao.bean.FileInfo;

import java.util.Comparator;

/**
 * Directories come before files, and names within each group compare ignoring case.
 */
public class FileComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo arg0, FileInfo arg1) {
        if (arg0.isDir == arg1.isDir) {
            return arg0.fileName.compareToIgnoreCase(arg1.fileName);
        } else {
            return arg0.isDir ? -1 : 1;
        }
    }
}
