/*
 * Copies a raw resource, or an asset file or whole asset directory tree, onto the file system, and
 * lists the names in one asset directory filtered by suffix. Every method catches its own I/O
 * errors and logs them, so callers get no exception: a failed copy just leaves a partial or
 * missing target, and a failed listing returns what was gathered.
 */
package com.quarero.carnet.mr.a.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetsUtil {

    /**copy文件*/
    public static void copyFilesFromAssets(Context context, int resId, String filePath) {
    	// Try-with-resources closes both streams even when a read or write fails, closing the
    	// output first.
    	try (InputStream in = context.getResources().openRawResource(resId);
    		OutputStream out = new FileOutputStream(new File(filePath))) {
    		byte[] buffer=new byte[1024];
    		int len;
    		// read returns -1 at end of stream, and only len bytes are written, so a short final
    		// chunk is copied exactly.
    		while((len = in.read(buffer)) != -1){
    			out.write(buffer,0,len);
    		}
    		out.flush();
    	} catch (Exception e) {
    		Log.e("wcs", e.getMessage());
    		e.printStackTrace();
    	}
    }

    /**copy文件*/
    public static void copyFilesFromAssets(Context context, String oldPath, String filePath) {
    	try {
    		// Asset listing cannot tell a file from an empty directory: both give zero entries and
    		// take the file branch. For oldPath "fonts" holding "a.ttf", the target directory is
    		// made, then the call recurses on "fonts/a.ttf", which lists empty and is copied.
    		String[] files = context.getAssets().list(oldPath);
    		if(files.length > 0) {
    			File targetFile = new File(filePath);
    			// mkdirs also creates missing parents, and its result is not checked, so an
    			// existing directory is fine.
    			targetFile.mkdirs();
    			for(String file : files)
    				copyFilesFromAssets(context, oldPath + "/" + file, filePath + "/" + file);
    		}
    		else {
    			// FileOutputStream opens without append, so an existing file at filePath is
    			// overwritten.
    			try (InputStream in = context.getAssets().open(oldPath);
    				OutputStream out = new FileOutputStream(new File(filePath))) {
    				byte[] buffer=new byte[1024];
    				int len;
    				while((len = in.read(buffer)) != -1){
    					out.write(buffer,0,len);
    				}
    				out.flush();
    			}
    		}
    	} catch (Exception e) {
    		Log.e("wcs", e.getMessage());
    		e.printStackTrace();
    	}
    }

    /**获取当前目录下所有的文件夹列表方法 也可以获取文件 可以用来获取所有的文件夹的路径*/
    public static ArrayList<File> getFileList(Context context, boolean bIsShow, String strPath, String ext) {
        ArrayList<File> myFile =new ArrayList<File>();
        try {
            String[] list= context.getResources().getAssets().list(strPath);
            for(int i=0; i<list.length; ++i) {
                // Only the entry name is lowercased, so ext must be lowercase to match: ".png"
                // matches "Icon.PNG" but ".PNG" matches nothing. "*" accepts every entry.
                if(list[i].toLowerCase().endsWith(ext)||ext.equals("*")) {
                    // The File is built from the bare entry name, without strPath, so it holds a
                    // relative path.
                    myFile.add(new File(list[i]));
                    if(bIsShow) {
                    	System.out.println(list[i]);
                    }
                }
            }
        }   catch (IOException e) { 
        	e.printStackTrace();
        }
        return  myFile;
    }
    /**获取当前目录下所有的文件夹列表方法 也可以获取文件 可以用来获取所有的文件夹的路径*/
    public static String[] getFileStrings(Context context, boolean bIsShow, String strPath, String ext) {
        ArrayList<String> myFile =new ArrayList<String>();
        try {
            String[] list= context.getResources().getAssets().list(strPath);
            for(int i=0; i<list.length; ++i) {
                if(list[i].toLowerCase().endsWith(ext) || ext.equals("*")) {
                    myFile.add(list[i]);
                    if(bIsShow) {
                    	System.out.println(list[i]);
                    }
                }
            }
        } catch (IOException e) { 
        	e.printStackTrace();
        }
        // Passing a zero-length array lets toArray allocate an array of exactly the matched count.
        return  myFile.toArray(new String[0]);
    }

	public static String[] getSubArray(){
    	String[] myArrray = {"D ","A ","B ","C "};        
         // copyOf with length 2 keeps the first two elements, giving {"D ","A "}, which the loop
         // prints as "D ,A ,".
         myArrray = Arrays.copyOf(myArrray, 2); 
         for(int j=0; j<myArrray.length; j++) {
         	System.out.print(myArrray[j]+",");       
         }
         System.out.println("");
         return myArrray;
    }
}
