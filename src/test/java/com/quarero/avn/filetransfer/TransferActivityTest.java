/*
 * Robolectric tests of the file transfer screen over a fixed storage tree: a Music folder with one
 * song, plus notes.txt and backup.zip at the root. Each test opens the activity, either directly
 * or through the app's start path. AppHost.run is polled until the list is loaded and laid out,
 * and rows are then driven by click and long click. The sending test sets WifiManager's DHCP info
 * and connects the project's ConnectClient as the head unit. It exchanges protocol messages with
 * the screen and downloads the served files through the URLs it is sent.
 */
package com.quarero.avn.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quarero.avn.filetransfer.control.ConnectConfig;
import com.quarero.avn.filetransfer.control.transfer.ConnectClient;
import com.quarero.avn.filetransfer.control.transfer.IConnectListener;
import com.quarero.avn.filetransfer.control.transfer.protocol.CommunicationData;
import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.BootActivity;
import com.quarero.carnet.m.main.avn.MainActivity;
import com.quarero.carnet.m.main.avn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    /**
     * Set by open(Intent), which every test calls, so close() can always tear it down.
     */
    private ActivityController<TransferActivity> controller;
    /**
     * Only openFromStart sets this, which is why close() checks it for null.
     */
    private ActivityController<MainActivity> main;
    private TransferActivity screen;
    private File root;

    /**
     * Creates missing parent folders and writes the text as UTF-8, replacing any earlier content.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs before each test, so every listing starts from the same three root entries.
     */
    @Before
    public void open() throws Exception {
        root = Environment.getExternalStorageDirectory();
        write(new File(root, "Music/song.mp3"), "la la la");
        write(new File(root, "notes.txt"), "first file, sent byte for byte");
        write(new File(root, "backup.zip"), "PK second file");
    }

    /**
     * setup() drives create, start and resume; showList then waits for the adapter and its first
     * rows.
     */
    private void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(TransferActivity.class, intent).setup();
        screen = controller.get();
        showList();
    }

    /** As a user reaches it: from the icon, past consent and the splash, then the file entry. */
    private void openFromStart() throws Exception {
        // Each AppHost.nextStarted call hands over the intent the previous screen started, which
        // builds the next screen in turn.
        AppHost.startProcess();
        Robolectric.buildActivity(BootActivity.class).setup();
        AppHost.run(300);
        main = Robolectric.buildActivity(MainActivity.class, AppHost.nextStarted()).setup();
        AppHost.run(100);
        // The file button starts the transfer screen; its intent is taken at the next nextStarted
        // call.
        main.get().findViewById(R.id.btn_file).performClick();
        AppHost.run(100);
        open(AppHost.nextStarted());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    /** Waits for the listing and lays the list out, as a screen would. */
    private void showList() throws InterruptedException {
        // Polls at most 100 rounds of 20 ms. Each round measures and lays the list out at 480 by
        // 800, since row() only sees attached children. Hitting the limit does not fail here; the
        // next lookup or assertion does.
        for (int i = 0; i < 100 && (screen.adapter == null || screen.recyclerView.getChildCount() == 0); i++) {
            AppHost.run(20);
            screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.recyclerView.layout(0, 0, 480, 800);
        }
    }

    /**
     * Searches only the attached child views by their tvName text, so a row scrolled out of the
     * 800 px layout is reported as not listed.
     */
    private View row(String name) {
        RecyclerView list = screen.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Records the current path, runs the action, then waits up to 100 rounds of 20 ms for the path
     * to change before relisting.
     */
    private void enter(Runnable action) throws InterruptedException {
        String before = screen.currentPath;
        action.run();
        for (int i = 0; i < 100 && before.equals(screen.currentPath); i++) AppHost.run(20);
        showList();
    }

    @Test
    public void browsesFoldersAndChecksFilesInEditMode() throws Exception {
        open(null);
        // The folder is listed ahead of the two files.
        assertEquals("Music", screen.adapter.visibleFiles.get(0).fileName);
        enter(() -> row("Music").performClick());
        assertEquals(new File(root, "Music").getAbsolutePath(), screen.currentPath);
        assertEquals("song.mp3", screen.adapter.visibleFiles.get(0).fileName);
        enter(screen::onBackPressed);
        assertEquals(root.getAbsolutePath(), screen.currentPath);

        // The long click enters edit mode and ticks notes.txt; the run and relist that follow
        // rebind the rows before the next click.
        row("notes.txt").performLongClick();
        assertTrue(screen.adapter.isEditMode());
        assertEquals(View.VISIBLE, screen.editBar.getVisibility());
        AppHost.run(20);
        showList();
        row("backup.zip").performClick();
        // Count 2: notes.txt from the long click plus backup.zip.
        assertEquals(2, screen.adapter.getSelectedNum());
        row("Music").performClick();
        // This click is made without enter(), so no wait is needed when the path does not change.
        assertEquals("folders do not open in edit mode", root.getAbsolutePath(), screen.currentPath);

        screen.findViewById(R.id.btnSelectNone).performClick();
        assertEquals(0, screen.adapter.getSelectedNum());
        screen.findViewById(R.id.btnSelectAll).performClick();
        // Music is the only folder, so select all ticks just the two files.
        assertEquals("folders are not ticked", 2, screen.adapter.getSelectedNum());
        screen.filesOnlyBox.performClick();
        assertEquals(2, screen.adapter.getItemCount());

        // Back leaves edit mode instead of going up, and the count returns to 3 with Music shown
        // again.
        screen.onBackPressed();
        assertFalse(screen.adapter.isEditMode());
        assertEquals(3, screen.adapter.getItemCount());
    }

    @Test
    public void sendingWithNoHeadUnitShowsTheGuide() throws Exception {
        open(null);
        screen.findViewById(R.id.btnSend).performClick();
        // Nothing is connected in this test, so sending opens the guide dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
    }

    /** The head unit's side, through the project's own ConnectClient. */
    static class HeadUnit implements IConnectListener {
        /**
         * Each received message is copied into a new CommunicationData before it is queued.
         */
        final BlockingQueue<CommunicationData> received = new LinkedBlockingQueue<>();
        volatile boolean connected;
        public void onConnected() { connected = true; }
        public void onDisConnect() { connected = false; }
        public void onException(Throwable e) { }
        public void onReceiveMsg(CommunicationData msg) {
            received.add(new CommunicationData(msg.type, msg.content));
        }

        /**
         * Polls up to 200 rounds, each with 10 ms of AppHost time and a 10 ms queue wait. Messages
         * of other types are discarded, and an AssertionError is thrown if none matches.
         */
        CommunicationData next(String type) throws InterruptedException {
            for (int i = 0; i < 200; i++) {
                AppHost.run(10);
                CommunicationData msg = received.poll(10, TimeUnit.MILLISECONDS);
                if (msg != null && type.equals(msg.type)) return msg;
            }
            throw new AssertionError("no " + type + " message");
        }
    }

    /**
     * Reads the whole response body into memory.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }


    @Test
    public void sendsCheckedFilesToTheHeadUnitWithProgressErrorsAndCancel() throws Exception {
        // The head unit joined this phone's Wi-Fi: the DHCP server it knows is 127.0.0.1.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The full start path is used here because the banner assertion below depends on the
        // consent flow having run.
        openFromStart();
        AppHost.run(300);
        HeadUnit head = new HeadUnit();
        ConnectClient client = new ConnectClient(RuntimeEnvironment.getApplication());
        client.setCommunicationListener(head);
        try {
            // Once connected, the first message the screen sends is a free-space request.
            assertEquals(ConnectConfig.TYPE_FREE_SPACE, head.next(ConnectConfig.TYPE_FREE_SPACE).type);
            assertTrue(ConnectConfig.isServerConnected);
            // 1048576 bytes is shown as "1.00 MB".
            client.sendMsg(new CommunicationData(ConnectConfig.TYPE_FREE_SPACE, "{\"freeSpace\":1048576}"));
            AppHost.waitUntil("free space shown", () -> screen.freeSpaceText.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.free_space, "1.00 MB"), screen.freeSpaceText.getText().toString());

            row("notes.txt").performLongClick();
            AppHost.run(20);
            showList();
            row("backup.zip").performClick();
            screen.findViewById(R.id.btnSend).performClick();
            // The list holds one URL per ticked file, in listing order. backup.zip comes first
            // even though notes.txt was ticked first, and each URL is checked by downloading it.
            List<String> urls = new Gson().fromJson(head.next(ConnectConfig.TYPE_FILE_LIST).content, List.class);
            assertEquals(2, urls.size());
            assertTrue(urls.get(0), urls.get(0).endsWith(":7100/backup.zip"));
            assertArrayEquals("PK second file".getBytes(StandardCharsets.UTF_8), download(urls.get(0)));
            assertArrayEquals("first file, sent byte for byte".getBytes(StandardCharsets.UTF_8), download(urls.get(1)));

            SendingDialog dialog = screen.sendingDialog;
            assertTrue(dialog.isShowing());
            assertEquals("consent was given, so the dialog holds a banner",
                    1, ((FrameLayout) dialog.findViewById(R.id.fl_dialog_ad_container)).getChildCount());
            // Before any progress arrives, the text reads file 1 of 2.
            assertEquals(screen.getString(R.string.sending_file, 1, 2), dialog.sendingText.getText().toString());
            // index 2 moves the text to file 2 of 2, and percentage 40 sets the bar.
            client.sendMsg(new CommunicationData(ConnectConfig.TYPE_PERCENTAGE, "{\"index\":2,\"total\":2,\"percentage\":40}"));
            AppHost.waitUntil("progress shown", () -> dialog.progressBar.getProgress() == 40);
            assertEquals(screen.getString(R.string.sending_file, 2, 2), dialog.sendingText.getText().toString());

            dialog.cancelText.performClick();
            assertFalse(dialog.isShowing());
            // Cancel closes the dialog and tells the head unit, with this fixed body.
            assertEquals("{description:\"user cancel\"}", head.next(ConnectConfig.TYPE_CANCEL).content);

            // Sent again, the head unit reports an error: it is shown and the dialog closes.
            screen.findViewById(R.id.btnSend).performClick();
            // Only the arrival of the resend's file list is needed; its content is not checked
            // again.
            head.next(ConnectConfig.TYPE_FILE_LIST);
            // The description of the error message is what the toast shows.
            client.sendMsg(new CommunicationData(ConnectConfig.TYPE_EXCEPTION, "{\"code\":3,\"description\":\"Disk full\"}"));
            AppHost.waitUntil("sending ended", () -> !screen.sendingDialog.isShowing());
            assertEquals("Disk full", ShadowToast.getTextOfLatestToast());

            // And a third time it completes: the last file at 100 ends the sending.
            screen.findViewById(R.id.btnSend).performClick();
            head.next(ConnectConfig.TYPE_FILE_LIST);
            // The last file (index 2 of 2) at 100 ends the sending, closes the dialog and leaves
            // edit mode.
            client.sendMsg(new CommunicationData(ConnectConfig.TYPE_PERCENTAGE, "{\"index\":2,\"total\":2,\"percentage\":100}"));
            AppHost.waitUntil("sending ended", () -> !screen.sendingDialog.isShowing());
            assertFalse(screen.adapter.isEditMode());
            assertNotNull(screen.fileServer);
        } finally {
            // Closing in finally stops the client's thread even when an assertion fails.
            client.closeConnectThread();
        }
    }
}
