/*
 * Posts a JSON device profile to a fixed URL, triggered by connectivity. init registers the single
 * static instance with NetworkMgr, which calls update right away and again on each change. Every
 * connected status decrements retryCount and runs fetchProfile on a new thread. An HTTP 200 reply
 * is copied into the log, and the instance is then marked fetched and unregistered. A thrown
 * exception leaves it registered, so the next connection tries again.
 */
package com.quarero.carnet.m.main.avn.stat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quarero.carnet.m.main.avn.network.NetworkMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetProfileV3 implements NetworkMgr.INetworkObserver {
    public static final String TAG = "HttpGetProfileV3";

    public static final String PROFILE_URL = "http://mg.test.example/carNet/sc/mg/getProfileV3";
    /**
     * Once true, fetchProfile returns at once and releaseObserver is allowed to unregister.
     */
    public boolean profileFetched;
    /**
     * Retry budget, decremented by retry before each fetch, so starting from 1 the first connected
     * fetch already runs with 0.
     */
    public int retryCount = 1;

    public Context context;
    public static HttpGetProfileV3 instance;

    public HttpGetProfileV3(Context context) {
        Objects.requireNonNull(context, "Context is NULL");
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new HttpGetProfileV3(context);
        }

        // Runs on every init call. addObserver ignores a repeat; on a first registration it pushes
        // the current status, which may start a fetch immediately.
        NetworkMgr.getInstance().addObserver(instance);
    }

    public final void fetchProfile() {
        if (this.profileFetched) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(PROFILE_URL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // Write the request body
                    OutputStream os = connection.getOutputStream();
                    // If building the JSON fails, getRequestBody returns an empty string and that
                    // empty body is still posted. The default charset on Android is UTF-8.
                    os.write(getRequestBody().getBytes(Charset.defaultCharset()));
                    os.flush();
                    os.close();

                    // Get the response
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Read the response
                        readResponse(connection.getInputStream());

                        connection.disconnect();
                        HttpGetProfileV3.this.profileFetched = true;
                        HttpGetProfileV3.this.releaseObserver();
                    } else {
                        connection.disconnect();
                        // Trace: after one retry, retryCount is 0, so a non-200 reply marks the
                        // profile fetched and stops. Only a direct fetchProfile call made while
                        // retryCount is still 1 returns here and waits for the next connection.
                        if (retryCount > 0) {
                            return;
                        }
                        HttpGetProfileV3.this.profileFetched = true;
                        HttpGetProfileV3.this.releaseObserver();
                    }

                } catch (Exception e) {
                    // Failures such as a connection or write error leave profileFetched false, so
                    // the next connected update fetches again with retryCount one lower.
                    Log.d(TAG, "Error:" + e.getMessage());
                }
            }
        }).start();
    }

    public final void releaseObserver() {
        if (!profileFetched) {
            return;
        }

        // Nulling the static instance lets a later init build a fresh one with profileFetched
        // false.
        if (instance != null) {
            NetworkMgr.getInstance().deleteObserver(instance);
            instance = null;
        }
    }

    public final String getRequestBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apkVersion", StatsUtil.getAppVersionName(context));
            jsonObject.put("cid", "");
            jsonObject.put("deviceModuleType", Build.MODEL);
            jsonObject.put("deviceOsType", "ANDROID");
            jsonObject.put("deviceOsVersion", Build.VERSION.RELEASE);
            jsonObject.put("deviceSeriesNo", StatsUtil.getMobileSeriesNo(context));
            jsonObject.put("deviceType", "MOBILE");
            jsonObject.put("moduleInfo", "");
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("userName", "");
            jsonObject.put("icChip", "");
            jsonObject.put("solutionProvider", "");
            jsonObject.put("manufacturer", "");
            jsonObject.put("connectedDevice", new JSONObject());
            String result = jsonObject.toString();
            Log.d(TAG, "getProfileV3(): " + result);
            return result;

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return "";
    }

    public final void readResponse(InputStream inputStream) throws IOException {
        // Read the response
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine;
        // The body is only logged, never parsed or returned. The start marker is logged on the
        // first pass, and each line is logged with its prefix on the pass after it is read. For
        // lines a and b, the log shows the start marker, >>>>>>>>>a, >>>>>>>>>b and then the end
        // marker.
        StringBuilder response = new StringBuilder("-------start--------");
        while (true) {
            Log.d(TAG, response.toString());
            response = new StringBuilder();
            inputLine = reader.readLine();
            if (inputLine == null) {
                break;
            }

            response.append(">>>>>>>>>");
            response.append(inputLine);
        }

        reader.close();

        Log.d(TAG, "-------end--------");
    }

    public final void retry() {
        retryCount--;
        fetchProfile();
    }

    @Override
    public void update(int status) {
        switch (status) {
            case NetworkMgr.NETWORK_3G_4G:
            case NetworkMgr.NETWORK_WIFI:
                retry();
                break;
            default:
                break;
        }
    }
}
