/*
 * A growable byte array that appends big-endian integers of one to four bytes. It exposes the
 * written prefix as an array, streams or text. Each write grows buf through ensureCapacity, stores
 * bytes starting at count, then advances count. reset only rewinds count, so old bytes stay in buf
 * until they are overwritten.
 */
package com.jalrotro.kommander.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple, fast byte array buffer.
 */
public class ByteArrayBuffer {

    private static final int CHUNK_SIZE = 4096;

    private int count;
    protected byte[] buf;

    public ByteArrayBuffer() {
        this(32);
    }

    /**
     * A non-positive size falls back to a 32-byte array.
     */
    public ByteArrayBuffer(int size) {
        if (size <= 0) {
            buf = new byte[32];
        } else {
            buf = new byte[size];
        }
    }

    public ByteArrayBuffer(byte[] buffer) {
        this(buffer, buffer.length);
    }

    /**
     * Uses the caller's array directly as storage and treats its first size bytes as already
     * written.
     */
    public ByteArrayBuffer(byte[] buffer, int size) {
        buf = buffer;
        count = size;
    }

    public final void write1(int byt) {
        int newcount = count + 1;
        ensureCapacity(newcount);
        buf[count] = (byte) byt;
        count = newcount;
    }

    /**
     * Stores the high byte first and drops bits above 16. For example, 0x1234 writes 0x12 then
     * 0x34.
     */
    public final void write2(int wical) {
        int newcount = count + 2;
        ensureCapacity(newcount);
        this.buf[count] = (byte) (wical >> 8);
        this.buf[count + 1] = (byte) wical;
        count = newcount;
    }

    public final void write3(int tri) {
        int newcount = count + 3;
        ensureCapacity(newcount);
        this.buf[count] = (byte) (tri >> 16);
        this.buf[count + 1] = (byte) (tri >> 8);
        this.buf[count + 2] = (byte) tri;
        count = newcount;
    }

    public final void write4(int icul) {
        write(icul, 4);
    }

    /**
     * The parameter count shadows the field, and this.count is the write position. The loop fills
     * from the last slot backwards, so 0x01020304 puts 0x04 at this.count+3 and 0x01 at
     * this.count.
     */
    private final void write(int value, int count) {

        int newcount = this.count + count;
        ensureCapacity(newcount);
        for (int i = 0; i < count; i++) {
            buf[this.count + count - 1 - i] = (byte) ((value >> (i * 8)) & 0xff);
        }
        this.count = newcount;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > buf.length) {
            // Doubles the array or jumps straight to minCapacity, whichever is larger. For
            // example, length 32 needing 33 grows to 64. Only the first count bytes are copied.
            byte[] newbuffer = new byte[Math.max((buf.length << 1), minCapacity)];
            System.arraycopy(buf, 0, newbuffer, 0, count);
            buf = newbuffer;
        }
    }

    /**
     * Writes in pieces of at most CHUNK_SIZE, so 10000 bytes go out as 4096, 4096 and 1808.
     */
    public final void writeTo(OutputStream out) throws IOException {
        int remaining = count;
        int off = 0;
        while (remaining > 0) {
            int chunk = remaining <= CHUNK_SIZE ? remaining : CHUNK_SIZE;
            out.write(buf, off, chunk);
            remaining -= chunk;
            off += chunk;
        }
    }

    public final void reset() {
        count = 0;
    }

    /**
     * When the buffer is exactly full, this returns the internal array itself, so changes to the
     * result also change the buffer. Otherwise it returns a trimmed copy.
     */
    public final byte[] toByteArray() {
        int oldcount = count;
        if (oldcount == buf.length) {
            return buf;
        } else {
            byte[] newbuffer = new byte[oldcount];
            System.arraycopy(buf, 0, newbuffer, 0, oldcount);
            return newbuffer;
        }
    }

    public final int size() {
        return this.count;
    }

    /**
     * Returns the whole backing array, including any bytes past size().
     */
    public final byte[] getRawData() {
        return this.buf;
    }

    public void close() throws IOException {
    }

    public final InputStream newInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }

    /**
     * offset and length are not checked against count, so they can reach stale bytes beyond it.
     */
    public final InputStream newInputStream(int offset, int length) {
        return new ByteArrayInputStream(buf, offset, length);
    }

    public String toString() {
        // Decodes the written bytes with the platform default charset.
        return new String(buf, 0, count);
    }
}
