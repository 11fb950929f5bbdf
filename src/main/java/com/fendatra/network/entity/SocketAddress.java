package com.fendatra.network.entity;

/**
 * Host and port of one connection. {@link #getAddress()} ("ip:port") is the key EasySocket uses
 * to tell its connections apart.
 */
public class SocketAddress {
    private final String ip;
    private final int port;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getAddress() {
        return ip + ":" + port;
    }
}
