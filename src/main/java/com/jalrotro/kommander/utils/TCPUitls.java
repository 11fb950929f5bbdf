/*
 * Reads the device's Wi-Fi IPv4 address as a packed int, turns such ints into dotted text or four
 * octets, and probes whether a server answers within 1.5 seconds.
 */
package com.jalrotro.kommander.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalrotro.kommander.AppConst;
import com.jalrotro.kommander.model.KServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPUitls {

    public static int getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }

    public static String int2Ip(int addr) {
        return (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 24) & 0xFF);
    }

    public static boolean canConnected(KServer host) {
        // A positive type uses InetAddress reachability; otherwise it tries a TCP connect to
        // AppConst.PORT_WS. Both block the calling thread for up to 1500 ms.
        if (host.getType() > 0)
            try {
                return InetAddress.getByName(host.getIp()).isReachable(1500);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            return canConnected(host.getIp(), AppConst.PORT_WS);
        return false;
    }

    public static boolean canConnected(String ip, int port) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), 1500);
            socket.close();
            return true;
        } catch (Exception e) {
            // Any failure, including a timeout or an unresolvable host, counts as not connectable.
            return false;
        }
    }

    public static int[] int2Ips(int addr) {
        return new int[]{addr & 0xFF, (addr >> 8) & 0xFF,
                (addr >> 16) & 0xFF, (addr >> 24) & 0xFF};
    }
}
