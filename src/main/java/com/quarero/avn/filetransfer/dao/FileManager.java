/*
 * Lists the non-hidden entries of one directory as FileInfo records, either directly or on a
 * background thread. HandleFileDir calls onStart on the caller's thread. It then starts a new
 * thread that builds the list through getFileList and sorts it with FileComparator, so directories
 * come first and then names in case-insensitive order. Finally it passes the list to
 * onConvertComplete on that worker thread, so a listener that updates views has to switch to the
 * UI thread itself.
 */
package com.quarero.avn.filetransfer.dao;

import com.quarero.avn.filetransfer.dao.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManager {

    public interface FileConvertListener {
        void onStart();

        void onConvertComplete(List<FileInfo> list);
    }

    public static void HandleFileDir(final String path, final FileConvertListener listener) {
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileInfo> list = getFileList(new File(path));
                Collections.sort(list, new FileComparator());
                listener.onConvertComplete(list);
            }
        }).start();
    }

    public static List<FileInfo> getFileList(File f) {
        return listFileInfos(f);
    }

    public static List<FileInfo> listFileInfos(File file) {
        File[] listFiles = file.listFiles();
        List<FileInfo> fileInfos = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read, and the
        // result is then an empty list.
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                FileInfo fileInfo = new FileInfo();
                File f = listFiles[i];
                if (!f.isHidden()) {
                    fileInfo.fileName = f.getName();
                    fileInfo.filePath = f.getAbsolutePath();
                    fileInfo.isDir = f.isDirectory();
                    fileInfo.lastPath = f.getParent();
                    fileInfo.fileTime = f.lastModified();
                    // Directories keep fileSize at 0, the field's default.
                    if (!f.isDirectory()) {
                        fileInfo.fileSize = f.length();
                    }
                    fileInfos.add(fileInfo);
                }
            }
        }
        return fileInfos;
    }
}
