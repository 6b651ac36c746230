/*
 * Plain mutable record for one file system entry. FileManager fills only the name, path, directory
 * flag, parent path, time and size.
 */
package com.quarero.avn.filetransfer.dao.bean;

public class FileInfo {

    public int FileNum;
    public String fileName;//文件名
    public String filePath;//绝对路径
    public long fileSize;//文件大小
    public boolean isFile;
    public boolean isDir;//是否是文件夹
    public boolean isChecked;
    public boolean selected;
    public boolean canRead;
    public boolean canWrite;
    public String lastPath;//上一级路径
    public long fileTime;//文件最后一次修改时间
}
