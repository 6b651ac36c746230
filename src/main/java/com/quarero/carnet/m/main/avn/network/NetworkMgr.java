/*
 * Keeps one connectivity state (none, mobile or Wi-Fi) and pushes changes to registered observers.
 * A receiver for connectivity broadcasts recomputes the state from the active network. It notifies
 * observers only when the new value differs from the stored one. The static instance must be
 * created with check or init before getInstance is used, as HttpGetProfileV3 and HttpSign4Vehicle
 * require when they register.
 */
package com.quarero.carnet.m.main.avn.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe: 网络状态改变通知入口
 */
public class NetworkMgr {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_3G_4G = 0;
    public static final int NETWORK_WIFI = 1;
    public int networkStatus = NETWORK_NONE;
    public static NetworkMgr instance;
    public BroadcastReceiver receiver;
    public List<INetworkObserver> observers;
    public ConnectivityManager connectivityManager;
    public Context context;

    public synchronized void deleteObserver(INetworkObserver observer) {
        observers.remove(observer);
    }

    public NetworkMgr(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // connectivityManager is assigned first because updateStatus reads it. This initial value
        // lets addObserver report a real state before any broadcast arrives.
        networkStatus = updateStatus();
        this.context = context;
        this.observers = new ArrayList<>();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int status = updateStatus();
                    // Repeated broadcasts with the same state, such as two Wi-Fi events in a row,
                    // notify no one; a drop from Wi-Fi delivers -1.
                    if (networkStatus != status) {
                        networkStatus = status;
                        notifyObservers(networkStatus);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    public static void check(Context context) {
        if (instance == null) {
            init(context);
        }
    }

    public static NetworkMgr getInstance() {
        return instance;
    }

    /**
     * Unlike check, this replaces any existing instance unconditionally.
     */
    public static void init(Context context) {
        instance = new NetworkMgr(context);
    }

    public synchronized void addObserver(INetworkObserver observer) {
        if (observers.contains(observer) || observer == null) {
            return;
        }
        observers.add(observer);
        // New observers get the current state immediately, so one added while connected acts at
        // once.
        observer.update(networkStatus);
    }

    public final synchronized void notifyObservers(int networkStatus) {
        List<INetworkObserver> observersNew = new ArrayList<>();
        for (int i = 0; i < observers.size(); i++) {
            INetworkObserver observer = observers.get(i);
            if (!observersNew.contains(observer)) {
                observersNew.add(observer);
                observer.update(networkStatus);
                // Resetting i to 0 makes the increment resume at index 1, so the list is rescanned
                // after each notification. observersNew keeps any observer from being notified
                // twice in one pass.
                i = 0;
            }
        }
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public synchronized void stop() {
        observers.clear();
        // Nulling context makes a second stop skip unregisterReceiver.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public interface INetworkObserver {
        void update(int status);
    }

    public int updateStatus() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State state = info.getState();
            // Only a CONNECTED Wi-Fi or mobile network counts; any other type or state, or no
            // active network, gives NETWORK_NONE.
            if (state == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (state == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_3G_4G;
            }
        }
        return NETWORK_NONE;
    }

}
