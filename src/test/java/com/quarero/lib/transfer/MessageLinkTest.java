/*
 * Tests the transfer link between the head unit's Client and the Server that MainActivity opens,
 * over loopback inside one Robolectric process. Received messages from both directions arrive as
 * RECEIVE_MESSAGE_ACTION broadcasts and acknowledgements as RECEIVE_MESSAGE_RESPONSE_ACTION, and
 * collect gathers each as "key=message". The first test sends text both ways, sends a file, and
 * reconnects after the phone is rebuilt. The second writes raw frames over a plain socket to check
 * that frames arriving in one write are parsed one by one.
 */
package com.quarero.lib.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quarero.carnet.m.main.avn.AppHost;
import com.quarero.carnet.m.main.avn.MainActivity;
import com.quarero.lib.transfer.constants.Constant;
import com.quarero.lib.transfer.enums.KEY_ENUM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {


    /**
     * Each call registers its own receiver, so two lists for two actions fill independently; a
     * missing extra shows up as "null" in the pair because of string concatenation.
     */
    private static List<String> collect(String action) {
        List<String> seen = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getStringExtra(Constant.KEY) + "=" + intent.getStringExtra(Constant.MESSAGE));
            }
        }, new IntentFilter(action));
        return seen;
    }

    @Test
    public void textGoesBothWaysAndAFileFromTheHeadUnitIsSaved() throws Exception {
        // The receivers are registered before the phone and head start, so no early broadcast is
        // missed.
        List<String> messages = collect(Constant.RECEIVE_MESSAGE_ACTION);
        List<String> responses = collect(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        Client head = Client.getInstance();
        head.startClient("127.0.0.1", RuntimeEnvironment.getApplication());
        String text = KEY_ENUM.CAR_MESSAGE.toString();

        head.sendMessage(text, "hello phone");
        AppHost.waitUntil("phone got it", () -> messages.contains(text + "=hello phone"));
        // An acknowledgement of "1" is expected after the head's message and "0" after the
        // phone's.
        AppHost.waitUntil("phone acknowledged", () -> responses.contains(text + "=1"));

        Server.getInstance().sendMessage(text, "hello car");
        AppHost.waitUntil("head got it", () -> messages.contains(text + "=hello car"));
        AppHost.waitUntil("head acknowledged", () -> responses.contains(text + "=0"));

        File log = File.createTempFile("carlog", ".log");
        byte[] content = "engine log\nline two\n".getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), content);
        String logKey = KEY_ENUM.CAR_LOG.toString();
        head.sendFile(logKey, log.getAbsolutePath());
        AppHost.waitUntil("file acknowledged", () -> responses.contains(logKey + "=1"));
        // The file is saved under SAVE_FILE_PATH with the sent file's own name and must match it
        // byte for byte.
        assertArrayEquals(content, Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, log.getName()).toPath()));
        // Reading a FileInputStream after it is closed throws IOException, so this shows the send
        // thread closed the file when it finished.
        assertThrows("the sent file is closed", IOException.class, () -> head.sendThread.fin.read());

        // Closed, then started again, the head unit connects anew to the phone's new server.
        head.close();
        phone.pause().stop().destroy();
        // A new activity opens a new server, and the same Client singleton is started again
        // against it.
        phone = Robolectric.buildActivity(MainActivity.class).setup();
        head.startClient("127.0.0.1", RuntimeEnvironment.getApplication());
        head.sendMessage(text, "back again");
        AppHost.waitUntil("phone got it after the reconnect", () -> messages.contains(text + "=back again"));

        head.close();
        phone.pause().stop().destroy();
    }

    /**
     * Writes a type byte (0 for text and 1 for a file in these tests), the key, the fixed string
     * "client" (each writeUTF adds a 2-byte length), the body length as 8 bytes, the file name for
     * files only, then the body; for "one" this comes to 22 bytes plus the key's encoded length.
     */
    private static void frame(DataOutputStream out, int type, String key, byte[] body, String fileName) throws IOException {
        out.writeByte(type);
        out.writeUTF(key);
        out.writeUTF("client");
        out.writeLong(body.length);
        if (fileName != null) out.writeUTF(fileName);
        out.write(body);
    }

    @Test
    public void framesThatArriveTogetherAreReadApart() throws Exception {
        List<String> messages = collect(Constant.RECEIVE_MESSAGE_ACTION);
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        String text = KEY_ENUM.CAR_MESSAGE.toString();
        byte[] content = "gps track\n".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frames);
        // All three frames go out in one write, so the reader must split them by their length
        // fields and not by read boundaries.
        frame(out, 0, text, "one".getBytes(StandardCharsets.UTF_8), null);
        frame(out, 1, KEY_ENUM.CAR_LOG.toString(), content, "track.txt");
        frame(out, 0, text, "two".getBytes(StandardCharsets.UTF_8), null);
        // The socket opens only after AppHost.run(300), and port 21212 must be listening by then
        // or the Socket constructor throws.
        AppHost.run(300);
        try (Socket head = new Socket("127.0.0.1", 21212)) {
            head.getOutputStream().write(frames.toByteArray());
            // Waiting for the last text and then checking the first only works if the file frame
            // between them was read exactly to its stated length.
            AppHost.waitUntil("both messages came", () -> messages.contains(text + "=two"));
            assertTrue(messages.toString(), messages.contains(text + "=one"));
            assertArrayEquals(content, Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, "track.txt").toPath()));
        }
        phone.pause().stop().destroy();
    }
}
