/*
 * Drains a shared queue of MessageEntity objects and writes each one as a frame on the socket. It
 * handles one entry per pass after a one-second sleep, so three queued entries take about three
 * seconds. The frame layout mirrors what ReceiveThread reads: type byte, UTF key, UTF head and
 * long length, then a UTF file name for files, then the body. Entries with empty content, a
 * missing file or another type are polled and dropped. Any write failure stops the loop and closes
 * the socket, which also makes the paired receiver's reads fail.
 */
package com.quarero.lib.transfer.threads;

import android.text.TextUtils;
import android.util.Log;

import com.quarero.lib.transfer.entity.MessageEntity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Queue;

public class SendThread extends Thread {
    private String TAG = "SocketMessage";
    public DataOutputStream dout = null;
    private Socket socket;
    /**
     * Volatile so that setRun from Client or Server reaches this thread. The loop checks it once
     * per pass.
     */
    public volatile boolean isRun = true;
    private Queue<MessageEntity> messageQueue;
    /**
     * Kept in a field so that close() can release a file left open by a failed transfer.
     */
    public FileInputStream fin;

    public SendThread(Socket socket, Queue<MessageEntity> messageQueue) {
        this.socket = socket;
        this.messageQueue = messageQueue;
    }

    public void close() {
        try {
            if(dout != null) {
                dout.close();
            }
            if(fin != null) {
                fin.close();
            }
            if(socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close send socket");
        }
    }

    @Override
    public void run() {
        super.run();
        if (socket == null) {
            return;
        }
        while (isRun) {
            try {
                dout = new DataOutputStream(socket.getOutputStream());
                Thread.sleep(1000);
                // poll removes the entry before it is checked, so each continue below drops it
                // rather than retrying it.
                if(messageQueue.size() > 0) {
                    MessageEntity messageEntity = messageQueue.poll();
                    int type = messageEntity.getType();
                    if(TextUtils.isEmpty(messageEntity.getContent())) {
                        continue;
                    }

                    switch (type) {
                        case 0:
                            // A null key or head makes writeUTF throw NullPointerException, which
                            // ends the thread like any other failure.
                            dout.writeByte(type);
                            dout.writeUTF(messageEntity.getKey());
                            dout.writeUTF(messageEntity.getHead());
                            dout.flush();
                            String message = messageEntity.getContent();
                            // The length counts bytes in the platform default charset, so
                            // multi-byte characters make it larger than message.length().
                            dout.writeLong(message.getBytes().length);
                            dout.write(message.getBytes());
                            break;
                        case 1:
                            String filePath = messageEntity.getContent();
                            File mFile = new File(filePath);
                            if (!mFile.exists()) {
                                continue;
                            }
                            dout.writeByte(type);
                            dout.writeUTF(messageEntity.getKey());
                            dout.writeUTF(messageEntity.getHead());
                            fin = new FileInputStream(mFile);
                            byte[] by = new byte[1024];
                            int len;//每次读取1024字节的数据
                            dout.flush();
                            // The length is taken before reading. ReceiveThread reads exactly this
                            // many bytes, so it has to match what the loop below sends.
                            long fileLength = mFile.length();
                            dout.writeLong(fileLength);
                            dout.flush();
                            Log.d(TAG, "fileLength:" + fileLength);
                            // Only the bare name is sent, and the receiver saves the file under
                            // its own folder.
                            dout.writeUTF(mFile.getName());
                            dout.flush();
                            Log.d(TAG, "file.getName():" + mFile.getName());

                            // Copies in chunks of 1024 bytes until read returns -1 at end of file,
                            // flushing each chunk.
                            while ((len = fin.read(by, 0, 1024)) > 0) {
                                Log.d(TAG, "11111111111111111");
                                dout.write(by, 0, len);
                                dout.flush();//将上面存进去的数据刷新
                            }
                            fin.close();
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "send message error");
                isRun = false;
                close();
            }
        }
    }

    /**
     * Only clears the flag, so the loop ends after its current pass.
     */
    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

}
