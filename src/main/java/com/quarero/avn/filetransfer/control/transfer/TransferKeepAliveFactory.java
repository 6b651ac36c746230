/*
 * Defines the heartbeat messages used by MINA's KeepAliveFilter: a request is a Heartbeat message
 * with content alive, and the answer has content ok. The filter asks isRequest and isResponse
 * about each message to recognise heartbeats, and calls getResponse to answer a peer's request.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class TransferKeepAliveFactory implements KeepAliveMessageFactory {
    private static final String TAG = "TransferKeepAlive";

    /**
     * Same text as ConnectConfig.TYPE_HEARTBEAT, kept as a separate constant.
     */
    private static final String TYPE_HEARTBEAT = "Heartbeat";
    private static final String ALIVE = "alive";
    private static final String OK = "ok";

    @Override
    public Object getRequest(IoSession session) {
        Log.d(TAG, "getRequest");
        return new CommunicationData(TYPE_HEARTBEAT, ALIVE);
    }

    @Override
    public Object getResponse(IoSession session, Object message) {
        Log.d(TAG, "getResponse message: " + message.toString());
        // The reply is the same whatever the request carried.
        return new CommunicationData(TYPE_HEARTBEAT, OK);
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        Log.d(TAG, "isRequest message: " + message.toString());
        if (message instanceof CommunicationData) {
            CommunicationData data = (CommunicationData) message;
            // type and content are used without null checks; decoded messages always carry both,
            // because the decoder builds them from byte arrays.
            if (data.type.equals(TYPE_HEARTBEAT)) {
                return data.content.equals(ALIVE);
            }
        }
        return false;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        Log.d(TAG, "isResponse message: " + message.toString());
        if (message instanceof CommunicationData) {
            CommunicationData data = (CommunicationData) message;
            if (data.type.equals(TYPE_HEARTBEAT)) {
                return data.content.equals(OK);
            }
        }
        return false;
    }
}
