package com.quarero.avn.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 系统通讯录变化监听
 */
public class ContactsObserver extends ContentObserver {

    public Handler handler;
    public ContactsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Message what 2 signals a contacts change; call log changes send 1.
        handler.sendEmptyMessage(2);
    }
}
