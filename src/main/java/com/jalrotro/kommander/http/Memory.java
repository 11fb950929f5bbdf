/*
 * Reads a 4-byte int at an offset in the given byte order; if fewer than four bytes remain there,
 * it throws.
 */
package com.jalrotro.kommander.http;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Memory {

    public static int peekInt(byte[] src, int offset, ByteOrder order) {
        return ByteBuffer.wrap(src, offset, 4).order(order).getInt();
    }
}
