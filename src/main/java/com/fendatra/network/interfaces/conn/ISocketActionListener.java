/*
 * Four callbacks cover one connection's life: open, failed attempt, close, and each chunk read.
 * The socket address comes with every call, so one listener can serve several connections.
 */
package com.fendatra.network.interfaces.conn;

import com.fendatra.network.entity.OriginReadData;
import com.fendatra.network.entity.SocketAddress;

/**
 * Connection events of one address, delivered on the main thread.
 */
public interface ISocketActionListener {
    /**
     * Arrives before any onSocketResponse from the same socket.
     */
    void onSocketConnSuccess(SocketAddress socketAddress);

    /**
     * The connection attempt failed; isNeedReconnect tells whether another attempt follows.
     */
    void onSocketConnFail(SocketAddress socketAddress, boolean isNeedReconnect);

    /**
     * An open connection was closed, by disconnect() or because it dropped (read end, write
     * error, missed heartbeats); isNeedReconnect tells whether it is being reopened.
     */
    void onSocketDisconnect(SocketAddress socketAddress, boolean isNeedReconnect);

    /**
     * A chunk of bytes read from the connection.
     */
    void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData);
}
