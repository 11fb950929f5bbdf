/*
 * Gives every callback an empty body, so a subclass overrides only the events it cares about and
 * the rest are ignored. Being abstract, it is used only through a subclass.
 */
package com.fendatra.network.interfaces.conn;

import com.fendatra.network.entity.OriginReadData;
import com.fendatra.network.entity.SocketAddress;

/**
 * ISocketActionListener with empty methods, to override only the events needed.
 */
public abstract class SocketActionListener implements ISocketActionListener {
    @Override
    public void onSocketConnSuccess(SocketAddress socketAddress) {
    }

    @Override
    public void onSocketConnFail(SocketAddress socketAddress, boolean isNeedReconnect) {
    }

    @Override
    public void onSocketDisconnect(SocketAddress socketAddress, boolean isNeedReconnect) {
    }

    @Override
    public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
    }
}
