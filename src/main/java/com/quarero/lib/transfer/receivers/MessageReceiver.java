/*
 * Logs each received-message broadcast, reading the key, type and message extras that
 * ReceiveThread.sendBroadCast puts in.
 */
package com.quarero.lib.transfer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class MessageReceiver extends BroadcastReceiver {
    private final String TAG = "MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal equals Constant.RECEIVE_MESSAGE_ACTION. A missing type extra reads as 0.
        if (intent.getAction().equals("com.quarero.carnet.transfer.RECEIVE_MESSAGE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            int type = bundle.getInt("type");
            String message = bundle.getString("message");
            Log.d(TAG, "key:" + key + ",type:" + type + ",message:" + message);
        }
    }
}
