/*
 * Callbacks through which a transport reports connection state, errors and decoded messages to its
 * owner.
 */
package com.quarero.avn.filetransfer.control.transfer;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;

public interface IConnectListener {
    void onConnected();

    void onDisConnect();

    void onException(Throwable e);

    void onReceiveMsg(CommunicationData msg);
}
