/*
 * Reads framed messages from a connected socket and turns them into local broadcasts and
 * acknowledgements. Each frame is a type byte, a UTF key, a UTF head and a long body length. Type
 * 0 carries text, and type 1 adds a UTF file name before the file bytes, which are saved under
 * Constant.SAVE_FILE_PATH. A text body of exactly "0" or "1" is taken as an acknowledgement and
 * broadcast as a response. Other text and each received file are broadcast and answered through
 * the Client or Server singleton that the head selects. Any exception ends the loop and closes the
 * socket.
 */
package com.quarero.lib.transfer.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quarero.lib.transfer.Client;
import com.quarero.lib.transfer.Server;
import com.quarero.lib.transfer.constants.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

public class ReceiveThread extends Thread {
    private String TAG = "SocketMessage";
    /**
     * Volatile so that setRun from another thread is seen by the loop, which checks it only
     * between frames.
     */
    public volatile boolean isRun = true;
    public Socket socket;
    public Context context;
    public DataInputStream din = null;
    public FileOutputStream fout = null;
    public ByteArrayOutputStream os = null;

    public ReceiveThread(Socket socket, Context context) {
        this.socket = socket;
        this.context = context;
    }

    public void close() {
        try {
            if(din != null){
                din.close();
            }
            if(fout != null){
                fout.close();
            }
            if(os != null){
                os.close();
            }
            if(socket != null){
                socket.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close socket");
        }
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "receive thread is running");
        if (socket == null) {
            return;
        }
        // Handles one frame per pass, after a one-second sleep. When the peer closes the stream,
        // readByte throws EOFException, which lands in the catch below.
        while (isRun) {
            try {
                din = new DataInputStream(socket.getInputStream());
                Thread.sleep(1000);
                byte[] by = new byte[1024];
                int type = din.readByte();
                String key = din.readUTF();
                String carnet = din.readUTF();
                long length = din.readLong();
                Log.d(TAG, "type:" + type);
                switch (type) {
                    case 0:
                        os = new ByteArrayOutputStream();
                        // Worked example: a length of 2500 reads at most 1024, 1024 and 452 bytes,
                        // reaching a copyLength of 2500. A length of 0 asks for 0 bytes, gets 0
                        // and stops at once.
                        long copyLength = 0;
                        while (true) {
                            // Reads no further than this message, so a next one already buffered stays unread.
                            int len = din.read(by, 0, (int) Math.min(by.length, length - copyLength));
                            if (len == -1) { break; }
                            copyLength += len;
                            os.write(by, 0, len);
                            if (copyLength >= length) {
                                break;
                            }
                        }
                        // Decoded with the platform default charset, matching the getBytes() call
                        // in SendThread.
                        String message = os.toString();
                        if (message.equals("0") || message.equals("1")) {
                            sendResponseBroadCast(context, message, key);
                        } else {
                            // Head "server" means the frame came from the Server peer, so this
                            // side is the client and replies "0" through Client. Otherwise it
                            // replies "1" through Server. The reply reuses the key so the sender
                            // can match it to its message.
                            if (carnet.equals("server")) {
                                Client.getInstance().sendMessage(key, "0");
                            } else {
                                Server.getInstance().sendMessage(key, "1");
                            }
                            sendBroadCast(context, type, message, key);
                        }
                        Log.d(TAG, "message" + message);
                        break;
                    case 1:
                        String baseFileName = Constant.SAVE_FILE_PATH;
                        Log.d(TAG, "baseFileName = " + baseFileName);
                        String filePath = din.readUTF();
                        // only the bare file name is used so the peer cannot write outside the save directory
                        new File(baseFileName).mkdirs();
                        // An existing file with the same name is overwritten.
                        fout = new FileOutputStream(new File(baseFileName + new File(filePath).getName()));
                        long fileCopyLength = 0;
                        Log.d(TAG, "开始接收数据");
                        while (true) {
                            // Uses the same bounded read as for text, so bytes of the next frame
                            // are never written into the file.
                            int fileLen = din.read(by, 0, (int) Math.min(1024, length - fileCopyLength));
                            fileCopyLength += fileLen;
                            if (fileLen == -1) {
                                break;
                            }
                            fout.write(by, 0, fileLen);
                            if (fileCopyLength >= length) {
                                break;
                            }
                            fout.flush();
                        }
                        fout.close();
                        // Sent only after the full length or the end of stream is reached. The
                        // acknowledgement below follows the same head rule as text.
                        sendBroadCast(context, type, "文件传送成功哈哈哈", key);
                        if (carnet.equals("server")) {
                            Client.getInstance().sendMessage(key, "0");
                        } else {
                            Server.getInstance().sendMessage(key, "1");
                        }
                        Log.d(TAG, "完成接收");
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, "data transfer 传输数据 e");
                isRun = false;
                close();
            }
        }
    }

    /**
     * Sends an implicit broadcast with the message, type and key extras that MessageReceiver
     * reads.
     */
    public void sendBroadCast(Context context, int type, String message, String key) {
        Intent intent = new Intent();
        intent.setAction(Constant.RECEIVE_MESSAGE_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.MESSAGE, message);
        bundle.putInt(Constant.TYPE, type);
        bundle.putString(Constant.KEY, key);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Carries the key and the "0" or "1" reply, without a type extra.
     */
    public void sendResponseBroadCast(Context context, String message, String key) {
        Intent intent = new Intent();
        intent.setAction(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.MESSAGE, message);
        bundle.putString(Constant.KEY, key);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Only clears the flag. A read that is already blocked returns only when the socket is closed.
     */
    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }
}
