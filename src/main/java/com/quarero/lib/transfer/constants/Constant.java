/*
 * Holds shared keys for broadcast extras, the broadcast action names, and the folder where
 * received files are saved.
 */
package com.quarero.lib.transfer.constants;

import android.os.Environment;

public class Constant {
    public final static String TYPE = "type";
    public final static String MESSAGE = "message";
    public final static String KEY = "key";
    public final static String FILEPATH = "file_path";
    public final static String HEAD = "head";
    /**
     * Evaluated once when the class loads. The trailing slash lets ReceiveThread append a file
     * name directly.
     */
    public final static String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/vt/logs/";
    public static final String SOLUTION_PROVIDER = "solutionProvider";
    public final static String RECEIVE_MESSAGE_ACTION = "com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION";
    public final static String RECEIVE_MESSAGE_RESPONSE_ACTION = "com.quarero.carnet.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION";
}
