package com.quarero.lib.transfer;

import static org.junit.Assert.assertArrayEquals;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {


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
        List<String> messages = collect(Constant.RECEIVE_MESSAGE_ACTION);
        List<String> responses = collect(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        Client head = Client.getInstance();
        head.startClient("127.0.0.1", RuntimeEnvironment.getApplication());
        String text = KEY_ENUM.CAR_MESSAGE.toString();

        head.sendMessage(text, "hello phone");
        AppHost.waitUntil("phone got it", () -> messages.contains(text + "=hello phone"));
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
        assertArrayEquals(content, Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, log.getName()).toPath()));

        head.close();
        phone.pause().stop().destroy();
    }
}
