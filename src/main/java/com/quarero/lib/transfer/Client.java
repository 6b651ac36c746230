/*
 * Client side of a one-peer socket link on port 21212. A singleton queues outgoing text and file
 * messages and, once connected, hands one socket to a ReceiveThread and a SendThread. sendMessage
 * and sendFile only enqueue into a queue that survives reconnects, so entries added before
 * startClient connects are sent once the SendThread starts. startClient connects on a background
 * thread. close stops both threads and clears the socket so the next startClient dials again.
 */
package com.quarero.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;
import com.quarero.lib.transfer.threads.ReceiveThread;
import com.quarero.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Client {
    private final String TAG = "Client";
    private static final Client ourInstance = new Client();
    private Socket socket = null;
    /**
     * Every SendThread this class creates shares this queue. It is a concurrent queue because
     * callers add from any thread while the SendThread polls it.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<>();
    public ReceiveThread receiveThread;
    public SendThread sendThread;

    public static Client getInstance() {
        return ourInstance;
    }

    private Client() {
    }

    public void close() {
        if (receiveThread != null) {
            receiveThread.setRun(false);
            receiveThread.interrupt();
            // close() shuts the streams and the socket, and that is what ends a thread blocked in
            // a socket read. interrupt only cuts short its one-second sleep.
            receiveThread.close();
            receiveThread = null;
        }

        if (sendThread != null) {
            sendThread.setRun(false);
            sendThread.interrupt();
            sendThread.close();
            sendThread = null;
        }
        // The threads closed the socket; a later startClient connects a new one.
        socket = null;
    }

    public void sendFile(String key, String filePath) {
        MessageEntity messageEntity = new MessageEntity();
        // Type 1 makes SendThread read the file at filePath and stream it. The head "client" makes
        // the receiving side acknowledge through its Server singleton with "1".
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(filePath);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }

    public void sendMessage(String key, String message) {
        MessageEntity messageEntity = new MessageEntity();
        // Type 0 sends the text as a length-prefixed body. SendThread drops an entry whose message
        // is null or empty.
        messageEntity.setType(0);
        messageEntity.setKey(key);
        messageEntity.setContent(message);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }

    public void startClient(final String ip, final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries once a second until connected, and a connect or host lookup failure is
                // only logged. If socket is already set on entry, the loop exits at once and the
                // existing connection gets fresh threads. After a successful connect the loop
                // still sleeps one second before it breaks.
                while (true) {
                    try {
                        if (socket != null) {
                            break;
                        }
                        socket = new Socket(InetAddress.getByName(ip), 21212);
                    } catch (IOException e) {
                        Log.d(TAG, "client connect server error");
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Earlier threads are only flagged and interrupted, not closed. When the socket
                // was reused, closing them would close the socket the new threads are given.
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
