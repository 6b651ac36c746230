/*
 * Content observer that forwards each onChange call to its handler as an empty MSG_UPDATE_CONTACTS
 * message; because the handler is also passed to super, onChange is delivered on that handler's
 * thread.
 */
package com.quarero.avn.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

import com.quarero.avn.phone.ContactsFragment;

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
        // Asks ContactsFragment to reload; call log changes send MSG_UPDATE_CALL_LOG.
        handler.sendEmptyMessage(ContactsFragment.MSG_UPDATE_CONTACTS);
    }
}
