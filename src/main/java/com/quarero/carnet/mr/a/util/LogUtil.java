package com.quarero.carnet.mr.a.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Calendar;

public class LogUtil {
    /**
     * When true, exceptions go to logcat and are appended to the crash file. When false, they are
     * only printed.
     */
    private static Boolean MYLOG_SWITCH = true;
    public static void LogException(Exception paramException) {
    	Log.e("wcw", "LogException 1");
    	if(MYLOG_SWITCH) {
    		StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		paramException.printStackTrace(pw);
    		String str = sw.toString();
    		Log.e("wcw", str);
    		writeException(str);
    	}
    	else {
    		paramException.printStackTrace();
    	}
    }

    public static void i(String paramString1, String paramString2) {
    	// A null paramString2 throws here.
    	Log.i(paramString1,paramString2.toString());
    }
    
    public static void writeException(String paramString) {
        try {
        	Log.e("wcw", "writeException begin");
            // Nothing is written unless external storage is mounted, and no error is reported in
            // that case.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();
                Calendar localtime = Calendar.getInstance();
                localtime.get(Calendar.YEAR);
                localtime.get(Calendar.MONTH);
                localtime.get(Calendar.DAY_OF_MONTH);
                localtime.get(Calendar.DAY_OF_WEEK);
                localtime.get(Calendar.HOUR_OF_DAY);//时
                localtime.get(Calendar.MINUTE);//分
                localtime.get(Calendar.SECOND);//秒
                String dirt = sdCard.getCanonicalPath();
                dirt += "/carnet/crash/";
                File file = new File(dirt);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = sdCard.getCanonicalPath();
                // Every call appends to this same file with no separator, so consecutive traces
                // run together.
                path += "/carnet/crash/1.txt";
                Log.e("wcw", "writeException path="+path);
                Log.e("wcw", "writeException content="+paramString);
                File filefile = new File(path);
                try (RandomAccessFile accessFile = new RandomAccessFile(filefile , "rw")) {
                    // Seeking to the current length makes the write append instead of overwriting
                    // earlier traces.
                    accessFile.seek(filefile.length());
                    Log.e("wcw", "writeException content"+paramString.toString());
                    accessFile.write(paramString.getBytes());
                }
            }
        } catch (Exception ex) {
        	Log.e("wcw", "writeException1 "+ex.toString());
            ex.printStackTrace();
        }
        Log.e("wcw", "writeException end");
    }
}
