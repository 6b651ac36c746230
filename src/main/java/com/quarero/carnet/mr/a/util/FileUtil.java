package com.quarero.carnet.mr.a.util;

import java.io.File;

public class FileUtil {
    /** Deletes the folder and everything under it. */
    public static void delFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Creates the folder and its missing parents. */
    public static void createDirFile(String path) {
        new File(path).mkdirs();
    }

    public static void delFile(String path) {
        new File(path).delete();
    }
}
