/*
 * Holds the address and reply charset for one connection. The Builder sets only the address, so
 * the charset keeps its UTF-8 default.
 */
package com.fendatra.network.config;

import com.fendatra.network.entity.SocketAddress;

/**
 * Settings of one connection.
 */
public class EasySocketOptions {
    private SocketAddress socketAddress;
    /**
     * Charset the app decodes server replies with. UTF-8: the server answers in UTF-8 (the
     * requests themselves are sent as UTF-16BE by AbsRequest, which does not read this).
     */
    private String charsetName = "UTF-8";

    public SocketAddress getSocketAddress() {
        return socketAddress;
    }

    public String getCharsetName() {
        return charsetName;
    }

    /**
     * Always null: no message protocol is set, so reads are handed over as they come and the app
     * splits the frames itself (SocketService).
     */
    public Object getMessageProtocol() {
        return null;
    }

    public static class Builder {
        /**
         * build hands out this same object every time, so the builder and every result it returned
         * share one instance.
         */
        private final EasySocketOptions options = new EasySocketOptions();

        public Builder setSocketAddress(SocketAddress socketAddress) {
            options.socketAddress = socketAddress;
            return this;
        }

        public EasySocketOptions build() {
            return options;
        }
    }
}
