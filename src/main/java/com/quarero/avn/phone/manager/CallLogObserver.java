/*
 * Content observer that turns each onChange call into an empty MSG_UPDATE_CALL_LOG message on its
 * handler; because the handler is also passed to super, onChange is delivered on that handler's
 * thread.
 */
package com.quarero.avn.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

import com.quarero.avn.phone.RecentCallFragment;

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
        // Asks RecentCallFragment to reload; contacts changes send MSG_UPDATE_CONTACTS.
        handler.sendEmptyMessage(RecentCallFragment.MSG_UPDATE_CALL_LOG);
    }
}
