/*
 * Accepts control connections on CommunicationProtocol.PORT with MINA, using the framed codec plus
 * a heartbeat filter, and reports session events to one IConnectListener. The constructor starts a
 * thread that configures and binds the acceptor. session is set when a session opens and refreshed
 * on every sent or received message, so sendMsg and getServerIp act on the most recently active
 * peer. closeConnectThread unbinds and disposes the acceptor, after which this object accepts
 * nothing more.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationProtocol;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ConnectServer {
    private static final String TAG = "ConnectServer";
    private ServerAcceptThread acceptThread;
    private IConnectListener listener;
    /**
     * Last session seen by a handler callback; it stays set after that session closes, so sendMsg
     * and getServerIp check isConnected.
     */
    private IoSession session;

    public ConnectServer() {
        Log.d(TAG, "ConnectServer");
        acceptThread = new ServerAcceptThread();
        acceptThread.start();
    }

    public void closeConnectThread() {
        if (acceptThread != null) {
            acceptThread.interrupt();
            acceptThread.unbindAcceptor();
        }
    }

    public String getServerIp() {
        String ip = null;
        if (session != null && session.isConnected()) {
            // The local end of the session is the address the peer reached this device on; with no
            // connected session the method returns null.
            InetSocketAddress address = (InetSocketAddress) session.getLocalAddress();
            ip = address.getAddress().getHostAddress();
        }
        return ip;
    }

    public void sendMsg(CommunicationData msg) {
        if (session != null && session.isConnected()) {
            session.write(msg);
        }
    }

    public void setCommunicationListener(IConnectListener listener) {
        this.listener = listener;
    }

    private class ServerAcceptThread extends Thread {
        private NioSocketAcceptor acceptor;

        @Override
        public void run() {
            super.run();
            try {
                Log.d(TAG, "ConnectServer ConnectThread run begin");
                acceptor = new NioSocketAcceptor();

                TransferControlHandler handler = new TransferControlHandler();
                handler.setHandlerListener(handlerListener);
                acceptor.setHandler(handler);
                acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TransferControlCodecFactory()));
                // Heartbeat requests are sent after 5 s without traffic in either direction, and
                // the peer has 10 s to answer with a Heartbeat message carrying ok.
                KeepAliveFilter heartbeat = new KeepAliveFilter(new TransferKeepAliveFactory(), IdleStatus.BOTH_IDLE);
                heartbeat.setRequestInterval(5);
                heartbeat.setRequestTimeout(10);
                acceptor.getFilterChain().addLast("heartbeat", heartbeat);

                // The idle time for both directions is set to 11 s, one second past the heartbeat
                // timeout.
                acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 11);
                // Address reuse lets the port be bound again soon after an earlier acceptor
                // released it.
                acceptor.getSessionConfig().setReuseAddress(true);
                acceptor.setReuseAddress(true);
                // Binds the protocol port on all local interfaces; a bind failure is only logged,
                // leaving the server without a listener.
                acceptor.bind(new InetSocketAddress(CommunicationProtocol.PORT));
                Log.d(TAG, "ConnectServer ConnectThread bind");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "ConnectServer exception: " + e.getMessage());
            }
        }

        public void unbindAcceptor() {
            if (acceptor != null) {
                // Unbinding closes the listening port before dispose releases the acceptor's I/O
                // resources.
                acceptor.unbind();
                acceptor.dispose();
                Log.d(TAG, "ConnectServer ConnectThread unbind");
            }
        }
    }

    TransferControlHandler.HandlerListener handlerListener = new TransferControlHandler.HandlerListener() {
        @Override
        public void sessionCreated(IoSession session) {

        }

        @Override
        public void sessionOpened(IoSession session) {
            // The newest opened session becomes the target of sendMsg.
            ConnectServer.this.session = session;
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            if (listener != null) {
                listener.onDisConnect();
            }
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) {
            // Closes only when idle both ways, after queued writes are flushed.
            if (session.isBothIdle()) {
                session.closeOnFlush();
                Log.d(TAG, "ConnectServer sessionIdle: " + status.toString());
            }
        }

        @Override
        public void messageSent(IoSession session, CommunicationData message) {
            // Refreshing on sent and received messages keeps sendMsg pointed at the session with
            // the latest traffic.
            ConnectServer.this.session = session;
        }

        @Override
        public void messageReceived(IoSession session, CommunicationData message) {
            ConnectServer.this.session = session;
            if (listener != null) {
                listener.onReceiveMsg(message);
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            if (listener != null) {
                listener.onException(cause);
            }
        }
    };
}
