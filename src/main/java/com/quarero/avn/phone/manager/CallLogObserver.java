package com.quarero.avn.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 系统通话变化监听
 */
public class CallLogObserver extends ContentObserver {
    public Handler handler;
    public CallLogObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Message what 1 signals a call log change; contacts changes send 2.
        handler.sendEmptyMessage(1);
    }
}
