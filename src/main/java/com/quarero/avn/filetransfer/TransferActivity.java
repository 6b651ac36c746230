/*
 * Lets the user browse external storage, check files and hand them to a connected head unit.
 * onCreate lists the storage root, starts an HTTP server rooted there on FILE_SERVER_PORT, and
 * starts ConnectServerManager with this activity as its listener; onDestroy undoes all three.
 * Sending passes the checked paths to ConnectServerManager.sendFileList and opens a SendingDialog.
 * The head unit's replies come through onReceiveMsg, which moves to the main thread and routes
 * free-space, percentage and exception messages to the show methods. The adapter is rebuilt on
 * every folder change, and edit mode controls the edit bar.
 */
package com.quarero.avn.filetransfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.avn.filetransfer.control.ConnectConfig;
import com.quarero.avn.filetransfer.control.ConnectServerManager;
import com.quarero.avn.filetransfer.control.bean.ExceptionBean;
import com.quarero.avn.filetransfer.control.bean.FreeSpaceBean;
import com.quarero.avn.filetransfer.control.transfer.IConnectListener;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.avn.filetransfer.dao.FileManager;
import com.quarero.avn.filetransfer.dao.bean.FileInfo;
import com.quarero.avn.filetransfer.utils.FileUtils;
import com.quarero.carnet.m.main.avn.R;

import fi.iki.elonen.SimpleWebServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File transfer screen: browses external storage and sends the checked files to the head unit,
 * which connects to ConnectServerManager's port as a client and downloads them from this phone's
 * HTTP server on FILE_SERVER_PORT, the URLs that sendFileList names.
 */
public class TransferActivity extends Activity implements IConnectListener, FileAdapter.FileOperateListener {
    public static final String TAG = "TransferActivity";
    public static final int FILE_SERVER_PORT = 7100;

    /**
     * Top of browsing and the web server's root directory; Back pressed while here leaves the
     * screen.
     */
    public String rootPath;
    /**
     * Null until the first listing arrives, so Back pressed before then just leaves the screen.
     */
    public String currentPath;
    public RecyclerView recyclerView;
    public TextView pathText;
    public TextView freeSpaceText;
    public View editBar;
    public CheckBox filesOnlyBox;
    /**
     * Replaced on every openFolder and null until the first listing is posted back, which
     * onBackPressed and sendCheckedFiles test for.
     */
    public FileAdapter adapter;
    /**
     * The latest dialog; showProgress ignores progress unless this one is showing.
     */
    public SendingDialog sendingDialog;
    public SimpleWebServer fileServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        recyclerView = findViewById(R.id.rvFiles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pathText = findViewById(R.id.tvPath);
        freeSpaceText = findViewById(R.id.tvFreeSpace);
        editBar = findViewById(R.id.llEdit);
        filesOnlyBox = findViewById(R.id.cbFilesOnly);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCheckedFiles();
            }
        });
        findViewById(R.id.btnSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the check state does not redraw the rows, so each button also calls
                // notifyDataSetChanged.
                adapter.setCheckState();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btnSelectNone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resetCheckState();
                adapter.notifyDataSetChanged();
            }
        });
        filesOnlyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setShowFilesOnly(filesOnlyBox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });

        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // openFolder only starts the listing; adapter and currentPath stay null until its result
        // is posted back to the main thread.
        openFolder(rootPath);
        // A null host makes NanoHTTPD bind every interface, so the head unit on the Wi-Fi can
        // reach it; the last argument is the quiet flag, which stops per-request logging.
        fileServer = new SimpleWebServer(null, FILE_SERVER_PORT, new File(rootPath), true);
        try {
            // A failed start, for example with the port already in use, is only logged: browsing
            // still works, but the head unit cannot fetch the files.
            fileServer.start();
        } catch (IOException e) {
            Log.e(TAG, "file server not started: " + e);
        }

        // The listener is set before start, so messages from the new link already reach this
        // activity.
        ConnectServerManager.getInstance().setConnectListener(this);
        ConnectServerManager.getInstance().start();
        // Uses whatever free space was cached from an earlier answer; a later FreeSpace message
        // calls this again.
        showFreeSpace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener before stop keeps late link callbacks from reaching a destroyed
        // activity.
        ConnectServerManager.getInstance().setConnectListener(null);
        ConnectServerManager.getInstance().stop();
        fileServer.stop();
        if (sendingDialog != null) sendingDialog.dismiss();
    }

    /** Lists a folder; the list comes back off the main thread and is shown on it. */
    public final void openFolder(final String path) {
        FileManager.HandleFileDir(path, new FileManager.FileConvertListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onConvertComplete(final List<FileInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentPath changes only once the listing has arrived, so while a
                        // listing is pending, Back still works from the old folder.
                        currentPath = path;
                        pathText.setText(path);
                        // A fresh adapter for each folder; setEditMode(false) resets edit mode and
                        // the files-only filter before the adapter is attached.
                        adapter = new FileAdapter(TransferActivity.this, list, TransferActivity.this);
                        setEditMode(false);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    public final void setEditMode(boolean editMode) {
        adapter.enterEditMode(editMode);
        editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Leaving edit mode also unchecks files-only, so folders show again once the edit bar is
        // hidden.
        if (!editMode && filesOnlyBox.isChecked()) {
            filesOnlyBox.setChecked(false);
            adapter.setShowFilesOnly(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(FileInfo fileInfo, boolean editMode) {
        // Taps never navigate in edit mode, and a tap on a file never navigates.
        if (!editMode && fileInfo.isDir) {
            openFolder(fileInfo.filePath);
        }
    }

    @Override
    public void onLongClick(FileInfo fileInfo) {
        // A long press only enters edit mode; Back or a finished send leaves it.
        if (!adapter.isEditMode()) {
            setEditMode(true);
        }
    }

    /** Back leaves edit mode first, then goes up a level, and leaves the screen at the root. */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            setEditMode(false);
        } else if (currentPath != null && !currentPath.equals(rootPath)) {
            // For example, /storage/emulated/0/Music goes to /storage/emulated/0. Browsing only
            // goes down from rootPath, so going up ends at rootPath, and the next Back exits.
            openFolder(new File(currentPath).getParent());
        } else {
            super.onBackPressed();
        }
    }

    /** With no head unit connected, the guide shows how to connect one instead. */
    public final void sendCheckedFiles() {
        if (!ConnectConfig.isServerConnected) {
            new GuideDialog(this).show();
            return;
        }
        // A missing adapter counts as nothing checked, so that case ends at the toast.
        List<FileInfo> checked = adapter == null ? new ArrayList<FileInfo>() : adapter.getAllCheckedFiles();
        if (checked.isEmpty()) {
            Toast.makeText(this, R.string.no_file_checked, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> paths = new ArrayList<>();
        for (FileInfo fileInfo : checked) {
            paths.add(fileInfo.filePath);
        }
        // The list goes out before the dialog opens, and the dialog starts at file 1 of n with 0%;
        // three paths show 1/3 until the first percentage message arrives.
        ConnectServerManager.getInstance().sendFileList(paths);
        sendingDialog = new SendingDialog(this);
        sendingDialog.setSendingIndex(1, paths.size());
        sendingDialog.setProgress(0);
        sendingDialog.setClickListener(new SendingDialog.ClickListener() {
            @Override
            public void onCancel() {
                // Cancel only sends the cancel request to the head unit.
                ConnectServerManager.getInstance().sendCancelDownload();
            }
        });
        sendingDialog.show();
    }

    public final void showFreeSpace() {
        FreeSpaceBean bean = ConnectServerManager.freeSpaceBean;
        // With no cached answer the text keeps its layout visibility. A freeSpace of 5368709120
        // shows as "5.00 GB".
        if (bean != null) {
            freeSpaceText.setText(getString(R.string.free_space, FileUtils.formatFileSize(bean.freeSpace)));
            freeSpaceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Percentage content is {"index":1,"total":2,"percentage":40}: file index of total, and that
     * file's progress. The last file at 100 ends the sending.
     */
    public final void showProgress(String content) {
        // Progress that arrives after the dialog was dismissed, or before any dialog exists, is
        // dropped.
        if (sendingDialog == null || !sendingDialog.isShowing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            int index = json.getInt("index");
            int total = json.getInt("total");
            int percentage = json.getInt("percentage");
            sendingDialog.setSendingIndex(index, total);
            sendingDialog.setProgress(percentage);
            // With total 3, {"index":3,"total":3,"percentage":100} closes the dialog and leaves
            // edit mode, while index 2 at 100 only updates it.
            if (index == total && percentage >= 100) {
                sendingDialog.dismiss();
                setEditMode(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad percentage: " + content);
        }
    }

    public final void showException(String content) {
        // When fromJson gives null there is no toast, but the dialog is closed either way.
        ExceptionBean bean = ExceptionBean.fromJson(content);
        if (bean != null) {
            Toast.makeText(this, bean.description, Toast.LENGTH_LONG).show();
        }
        if (sendingDialog != null) sendingDialog.dismiss();
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "head unit connected");
    }

    @Override
    public void onDisConnect() {
        Log.d(TAG, "head unit disconnected");
    }

    @Override
    public void onException(Throwable e) {
        Log.e(TAG, "link exception: " + e);
    }

    @Override
    public void onReceiveMsg(final CommunicationData msg) {
        if (msg == null) {
            return;
        }
        // The callback's thread is not assumed to be the main one, so type and content are copied
        // and the UI work is posted.
        final String type = msg.type;
        final String content = msg.content;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Free space reads the cached ConnectServerManager.freeSpaceBean instead of
                // content, so the manager must store the bean before it notifies. Unknown types
                // are ignored.
                if (ConnectConfig.TYPE_FREE_SPACE.equals(type)) {
                    showFreeSpace();
                } else if (ConnectConfig.TYPE_PERCENTAGE.equals(type)) {
                    showProgress(content);
                } else if (ConnectConfig.TYPE_EXCEPTION.equals(type)) {
                    showException(content);
                }
            }
        });
    }
}
