/*
 * Logs the key of each acknowledgement broadcast that ReceiveThread.sendResponseBroadCast sends
 * when a "0" or "1" reply arrives; the message extra is not read.
 */
package com.quarero.lib.transfer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ResponseReceiver extends BroadcastReceiver {
    private final String TAG = "ResponseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.quarero.carnet.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            Log.d(TAG, "response key:" + key);
        }
    }
}
