/*
 * Wraps bytes without copying: getBodyBytes returns the very array given to the constructor, so
 * listeners sharing one object share that array.
 */
package com.fendatra.network.entity;

/**
 * One chunk as read from the socket. No message protocol is applied, so a chunk may hold part of
 * a frame or several frames; the receiver reassembles them.
 */
public class OriginReadData {
    private final byte[] bodyBytes;

    public OriginReadData(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
