/*
 * Adds readINT to DataInputStream, whose own readInt is big-endian.
 */
package com.jalrotro.kommander.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInputStream that also reads little-endian ints.
 */
public class MyDateInputStream extends DataInputStream {

    public MyDateInputStream(InputStream in) {
        super(in);
    }

    public int readINT() throws IOException {
        int b0 = readUnsignedByte(), b1 = readUnsignedByte(), b2 = readUnsignedByte(), b3 = readUnsignedByte();
        // The first byte is the lowest, so bytes 01 02 00 00 give 513. A stream that ends early
        // throws EOFException.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }
}
