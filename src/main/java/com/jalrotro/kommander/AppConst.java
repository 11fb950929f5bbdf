/*
 * App-wide constants: a port, two URLs, an update-check period of one day in milliseconds, and a
 * proxy hook returning null.
 */
package com.jalrotro.kommander;

import java.net.InetSocketAddress;

public interface AppConst {
    int PORT_WS = 1702;

    String BASE_URL = "http://www.vendor.example";

    String UPDATE_CHECK_URL = "http://203.0.113.10/upgrade-check?appid=YOUR_APP_ID&ver=4.0.0";
    long UPDATE_CHECK_FEQ = 1000 * 60 * 60 * 24;

    static InetSocketAddress testProxy() {
    return null;
    }

}
