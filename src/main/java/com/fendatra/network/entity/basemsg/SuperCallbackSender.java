/*
 * Subclasses define pack to turn the message into the bytes that represent it.
 */
package com.fendatra.network.entity.basemsg;

/**
 * Base of a message that packs itself into the bytes to send.
 */
public abstract class SuperCallbackSender {
    public abstract byte[] pack();
}
