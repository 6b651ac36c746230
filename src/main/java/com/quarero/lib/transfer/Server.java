/*
 * Server side of the same link: a singleton listens on port 21212, accepts a single peer and then
 * runs a ReceiveThread and a SendThread over that socket. Outgoing messages go through the same
 * enqueue-only sendMessage and sendFile path with head "server", so the peer acknowledges through
 * its Client singleton. close stops both threads and closes the listening socket, which also makes
 * a pending accept fail.
 */
package com.quarero.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;
import com.quarero.lib.transfer.threads.ReceiveThread;
import com.quarero.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Server {
    private final String TAG = "Server";
    private static final Server ourInstance = new Server();
    private Socket socket = null;
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<>();
    public ServerSocket server;
    public ReceiveThread receiveThread;
    public SendThread sendThread;

    public static Server getInstance() {
        return ourInstance;
    }

    private Server() {
    }

    public void close() {
        Log.d(TAG, "close server start");
        if (receiveThread != null) {
            receiveThread.setRun(false);
            receiveThread.interrupt();
            receiveThread.close();
            receiveThread = null;
        }

        if (sendThread != null) {
            sendThread.setRun(false);
            sendThread.interrupt();
            sendThread.close();
            sendThread = null;
        }

        // Closing the ServerSocket while startServer is blocked in accept makes accept throw. That
        // thread then logs and returns without starting any threads.
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close server error");
        }
    }

    public void sendFile(String key, String filePath) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(filePath);
        // The head "server" makes the receiver reply with "0" through its Client queue.
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    public void sendMessage(String key, String message) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(0);
        messageEntity.setKey(key);
        messageEntity.setContent(message);
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    public void startServer(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "will start server");
                try {
                    // Binding throws an IOException if the port is still held, for example when
                    // startServer runs again before close(), and the thread then logs and returns.
                    // Only one accept is made, so a second peer is never taken. The ServerSocket
                    // stays open until close().
                    server = new ServerSocket(21212);
                    socket = server.accept();
                } catch (IOException e) {
                    Log.d(TAG, "server connect error");
                    return;
                }
                // Older threads are stopped by flag and interrupt only. The new pair shares the
                // freshly accepted socket.
                if (receiveThread != null) {
                    receiveThread.setRun(false);
                    receiveThread.interrupt();
                    receiveThread = null;
                }
                receiveThread = new ReceiveThread(socket, context);
                receiveThread.start();

                if (sendThread != null) {
                    sendThread.setRun(false);
                    sendThread.interrupt();
                    sendThread = null;
                }
                sendThread = new SendThread(socket, messageEntityQueue);
                sendThread.start();
            }
        }).start();
    }


}
