/*
 * Keeps a MINA client connection to the server IP from WifiUtils on CommunicationProtocol.PORT,
 * retrying every five seconds until a session opens or the client is closed. The constructor
 * starts a worker thread that builds the connector and runs the retry loop, and a closed session
 * starts the same loop again on a new thread. Session events reach the IConnectListener through
 * the handlerListener adapter, and sendMsg writes only while a session is connected.
 * closeConnectThread sets the closed flag first so retry loops stop, then disposes the connector.
 */
package com.quarero.avn.filetransfer.control.transfer;

import android.content.Context;
import android.util.Log;

import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationProtocol;
import com.quarero.avn.filetransfer.utils.WifiUtils;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectClient {
    private static final String TAG = "ConnectClient";
    private ClientConnectThread connectThread;
    private Context context;

    private IConnectListener listener;

    /**
     * Set by closeConnectThread and checked before each retry; once true no further attempt
     * starts.
     */
    private boolean closed = false;

    public ConnectClient(Context context) {
        this.context = context;
        closed = false;
        // The thread starts in the constructor, so events that fire before
        // setCommunicationListener is called are not reported.
        connectThread = new ClientConnectThread();
        connectThread.start();
    }

    public void closeConnectThread() {
        closed = true;
        if (connectThread != null) {
            // interrupt only cuts short a pending sleep; with the connector disposed and nulled,
            // connect returns true, so the loop ends either way.
            connectThread.interrupt();
            connectThread.disconnect();
        }
    }

    public void sendMsg(CommunicationData msg) {
        // Forwards to the worker's session; messages are dropped while no session is connected.
        connectThread.send(msg);
    }

    public void setCommunicationListener(IConnectListener listener) {
        this.listener = listener;
    }

    private class ClientConnectThread extends Thread {
        private NioSocketConnector connector;
        private IoSession session;

        @Override
        public void run() {
            super.run();
            connector = new NioSocketConnector();
            TransferControlHandler handler = new TransferControlHandler();
            handler.setHandlerListener(handlerListener);
            connector.setHandler(handler);
            // Unlike the server, no keep-alive filter is added on this side.
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TransferControlCodecFactory()));

            reconnect();
        }

        public void disconnect() {
            if (connector != null) {
                connector.dispose();
                connector = null;
                Log.d(TAG, "ConnectThread disConnect");
            }
        }

        public void reconnect() {
            boolean reconnectFlag = false;
            // Loops until a session opens or closed is set, sleeping five seconds after every
            // attempt, including the successful one, so reconnect returns about 5 s after
            // connecting.
            while (!reconnectFlag && !closed) {
                reconnectFlag = connect();
                Log.d(TAG, "reConnect");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean connect() {
            if (connector == null) {
                Log.e(TAG, "connect connector is null.");
                // Reporting success with no connector makes callers stop retrying after
                // disconnect.
                return true;
            }
            String ip = WifiUtils.getInstance(context).getServerIPAddress();
            InetSocketAddress connectAdr = new InetSocketAddress(ip, CommunicationProtocol.PORT);
            try {
                ConnectFuture future = connector.connect(connectAdr);
                // Blocks this thread until the attempt finishes; a failed attempt that throws is
                // reported as false.
                future.awaitUninterruptibly();
                session = future.getSession();
                Log.d(TAG, "connect ioSession: " + session);
            } catch (Exception e) {
                Log.e(TAG, "connect exception: " + e.toString());
                return false;
            }
            return session != null;
        }

        public void send(CommunicationData data) {
            // Writes are dropped silently before the first session opens and after it closes.
            if (session != null && session.isConnected()) {
                session.write(data);
            }
        }
    }

    TransferControlHandler.HandlerListener handlerListener = new TransferControlHandler.HandlerListener() {
        @Override
        public void sessionCreated(IoSession session) {
            Log.d(TAG, "ConnectThread sessionCreated");
        }

        @Override
        public void sessionOpened(IoSession session) {
            if (listener != null) {
                listener.onConnected();
                Log.d(TAG, "ConnectThread sessionOpened");
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            // Listeners hear of the loss before reconnecting begins.
            if (listener != null) {
                listener.onDisConnect();
                Log.d(TAG, "ConnectThread sessionClosed");
            }
            // Reconnects off the I/O thread, which must not block waiting for the new session.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // reconnect checks the shared closed flag first, so a client closed meanwhile
                    // makes no new attempt.
                    connectThread.reconnect();
                }
            }).start();
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) {
        }

        @Override
        public void messageSent(IoSession session, CommunicationData message) {

        }

        @Override
        public void messageReceived(IoSession session, CommunicationData message) {
            // The handler passes a non-CommunicationData message here as null.
            if (listener != null) {
                listener.onReceiveMsg(message);
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            if (listener != null) {
                listener.onException(cause);
                Log.d(TAG, "ConnectThread exceptionCaught: " + cause + " session: " + session);
            }
        }
    };
}
