/*
 * Adapts MINA's IoHandler events to the narrower HandlerListener interface, logging each event and
 * passing it on to one listener if set. Received and sent messages are narrowed to
 * CommunicationData, and any other object is passed on as null. ConnectClient and ConnectServer
 * each create one handler and register their own listener before the connector or acceptor starts,
 * so every session event of that endpoint goes through it.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class TransferControlHandler extends IoHandlerAdapter {
    private static final String TAG = "TransferControl";
    /**
     * Null until setHandlerListener is called; events arriving earlier are only logged.
     */
    private HandlerListener listener;

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        Log.d(TAG, "sessionCreated");
        if (listener != null) {
            listener.sessionCreated(session);
        }
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        Log.d(TAG, "sessionOpened");
        if (listener != null) {
            listener.sessionOpened(session);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Log.d(TAG, "sessionClosed");
        if (listener != null) {
            listener.sessionClosed(session);
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        Log.d(TAG, "sessionIdle status: " + status.toString());
        if (listener != null) {
            listener.sessionIdle(session, status);
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        Log.d(TAG, "messageSent message: " + message.toString());
        if (listener != null) {
            // A sent object that is not CommunicationData reaches the listener as null.
            CommunicationData data = null;
            if (message instanceof CommunicationData) {
                data = (CommunicationData) message;
            }
            listener.messageSent(session, data);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        Log.d(TAG, "messageReceived message: " + message.toString());
        if (listener != null) {
            CommunicationData data = null;
            if (message instanceof CommunicationData) {
                data = (CommunicationData) message;
            }
            listener.messageReceived(session, data);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // Errors are logged even without a listener; the decoder's exception for invalid lengths
        // is reported through this callback.
        Log.e(TAG, "exceptionCaught cause: " + cause);
        if (listener != null) {
            listener.exceptionCaught(session, cause);
        }
    }

    public void setHandlerListener(HandlerListener listener) {
        this.listener = listener;
    }

    /**
     * Mirrors IoHandler's callbacks, but without checked exceptions and with messages already
     * typed.
     */
    public interface HandlerListener {
        void sessionCreated(IoSession session);

        void sessionOpened(IoSession session);

        void sessionClosed(IoSession session);

        void sessionIdle(IoSession session, IdleStatus status);

        void messageSent(IoSession session, CommunicationData data);

        void messageReceived(IoSession session, CommunicationData data);

        void exceptionCaught(IoSession session, Throwable cause);
    }
}
