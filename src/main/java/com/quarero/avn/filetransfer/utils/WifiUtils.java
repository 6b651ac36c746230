package com.quarero.avn.filetransfer.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * The head unit joins the phone's Wi-Fi, so the address it serves from is the one that handed it
 * its DHCP lease.
 */
public class WifiUtils {
    private static WifiUtils instance;
    private final WifiManager wifiManager;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtils(context);
        }
        return instance;
    }

    /**
     * The DHCP server's IPv4 address in dotted form; DhcpInfo holds it with the first byte lowest.
     */
    public String getServerIPAddress() {
        DhcpInfo info = wifiManager.getDhcpInfo();
        int ip = info == null ? 0 : info.serverAddress;
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
