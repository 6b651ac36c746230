/*
 * Turns an exception's stack trace into text, writes it to logcat and appends it to a crash file
 * on external storage. When the switch is off, it prints the trace to standard error instead.
 * writeException swallows its own errors, so logging a crash never throws a second exception.
 */
package com.quarero.carnet.mr.a.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

public class LogUtil {
    /**
     * Nothing in this class reassigns the flag, so LogException always takes the logcat-and-file
     * path.
     */
    private static Boolean MYLOG_SWITCH = true;
    public static void LogException(Exception exception) {
    	Log.e("wcw", "LogException 1");
    	if(MYLOG_SWITCH) {
    		// Printing into a StringWriter captures the full trace, including causes, as one
    		// string for both the log and the file.
    		StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		exception.printStackTrace(pw);
    		String str = sw.toString();
    		Log.e("wcw", str);
    		writeException(str);
    	}
    	else {
    		exception.printStackTrace();
    	}
    }

    public static void i(String tag, String msg) {
    	// A null msg throws here.
    	Log.i(tag,msg.toString());
    }
    
    public static void writeException(String text) {
        try {
        	Log.e("wcw", "writeException begin");
            // When external storage is not mounted, nothing is written and no error is raised.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();
                String dir = sdCard.getCanonicalPath();
                dir += "/carnet/crash/";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = sdCard.getCanonicalPath();
                path += "/carnet/crash/1.txt";
                Log.e("wcw", "writeException path="+path);
                Log.e("wcw", "writeException content="+text);
                File crashFile = new File(path);
                // Mode "rw" creates the file if it is absent, and seeking to its current length
                // makes each call append. No separator is added between entries, and getBytes uses
                // the platform default charset.
                try (RandomAccessFile accessFile = new RandomAccessFile(crashFile , "rw")) {
                    accessFile.seek(crashFile.length());
                    Log.e("wcw", "writeException content"+text);
                    accessFile.write(text.getBytes());
                }
            }
        } catch (Exception ex) {
        	Log.e("wcw", "writeException1 "+ex.toString());
            ex.printStackTrace();
        }
        Log.e("wcw", "writeException end");
    }
}
