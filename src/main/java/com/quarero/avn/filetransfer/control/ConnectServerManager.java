/*
 * Wraps one lazily created ConnectServer as a process-wide singleton and relays its connection
 * events to a single registered IConnectListener. On connect it sets the shared flag and asks the
 * peer for free space, and a FreeSpace message is parsed into the static freeSpaceBean before the
 * event is passed on. Outgoing requests for free space, the file list and cancel all go through
 * the server's sendMsg. So start must run before any send, and sends are dropped while no session
 * is connected.
 */
package com.quarero.avn.filetransfer.control;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.avn.filetransfer.TransferActivity;
import com.quarero.avn.filetransfer.control.bean.FreeSpaceBean;
import com.quarero.avn.filetransfer.control.transfer.ConnectServer;
import com.quarero.avn.filetransfer.control.transfer.IConnectListener;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConnectServerManager implements IConnectListener {
    private static final String TAG = "ConnectServerManager";
    private static ConnectServerManager instance = null;

    private ConnectServer server;

    public static FreeSpaceBean freeSpaceBean;
    private IConnectListener listener;

    public static ConnectServerManager getInstance() {
        if (instance == null) {
            instance = new ConnectServerManager();
        }
        return instance;
    }

    public void start() {
        // Repeated start calls reuse the existing server; constructing ConnectServer starts its
        // accept thread at once.
        if (server == null) {
            server = new ConnectServer();
            server.setCommunicationListener(this);
        }
    }

    public void stop() {
        if (server != null) {
            server.closeConnectThread();
            // Clearing the field lets a later start build a new server with a fresh acceptor.
            server = null;
        }
    }

    public void setConnectListener(IConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onException(Throwable e) {
        if (listener != null) {
            listener.onException(e);
        }
    }

    @Override
    public void onConnected() {
        ConnectConfig.isServerConnected = true;
        // Free space is requested as soon as a peer connects, before the outer listener is told.
        sendForFreeSpace();
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onDisConnect() {
        ConnectConfig.isServerConnected = false;
        if (listener != null) {
            listener.onDisConnect();
        }
    }

    @Override
    public void onReceiveMsg(CommunicationData msg) {
        // Only FreeSpace messages are cached here; every message, including null, is still
        // forwarded.
        if (msg != null && ConnectConfig.TYPE_FREE_SPACE.equals(msg.type)) {
            freeSpaceBean = FreeSpaceBean.fromJson(msg.content);
        }
        if (listener != null) {
            listener.onReceiveMsg(msg);
        }
    }

    /**
     * send request for free space
     */
    public void sendForFreeSpace() {
        CommunicationData data = new CommunicationData(ConnectConfig.TYPE_FREE_SPACE, null);
        server.sendMsg(data);
    }

    /**
     * send file list will be download
     */
    public void sendFileList(final List<String> fileList) {
        // The URL list is built on a new thread, so this method returns before anything is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> urlList = new ArrayList<>();
                // The host is the local address of the open control session, taken from
                // getServerIp.
                String urlHead = "http://" + ConnectServerManager.this.server.getServerIp() + ":" + TransferActivity.FILE_SERVER_PORT;
                Log.d(TAG, "测试:\nurlHead = " + urlHead + "\nip = " + server.getServerIp());

                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (String file : fileList) {
                    // Only lengths are compared; the first root.length() characters are dropped
                    // and the rest becomes the URL path. Example: root /storage/emulated/0 and
                    // file /storage/emulated/0/Music/a.mp3 give urlHead + /Music/a.mp3. Paths no
                    // longer than the root are logged and skipped.
                    if (root.length() < file.length()) {
                        String filePath = file.substring(root.length());
                        String fileUrl = urlHead + filePath;
                        Log.d(TAG, "测试:\nroot = " + root + "\nfile = " + file + "\nfilePath = " + filePath + "\nurlHead = " + urlHead + "\nfileUrl = " + fileUrl);
                        urlList.add(fileUrl);
                    } else {
                        Log.e(TAG, "sendFileList file error.");
                    }
                }
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // The list goes out as a JSON array of strings in the message content.
                String urlListStr = new Gson().toJson(urlList, type);
                CommunicationData data = new CommunicationData(ConnectConfig.TYPE_FILE_LIST, urlListStr);
                server.sendMsg(data);
            }
        }).start();
    }

    /**
     * send cancel download
     */
    public void sendCancelDownload() {
        // The content is fixed text giving the cancel reason.
        CommunicationData data = new CommunicationData(ConnectConfig.TYPE_CANCEL, "{description:\"user cancel\"}");
        server.sendMsg(data);
    }
}
