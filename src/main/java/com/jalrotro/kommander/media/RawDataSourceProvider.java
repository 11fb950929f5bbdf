/*
 * Holds a whole raw resource in memory and hands the player byte ranges from it by position.
 */
package com.jalrotro.kommander.media;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Serves the bytes of a raw resource (R.raw.*) to the player.
 */
public class RawDataSourceProvider implements IMediaDataSource {
    private byte[] data;

    private RawDataSourceProvider(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the whole raw resource into memory.
     */
    public static RawDataSourceProvider create(Context context, int rawId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1, so the resource length need not be
            // known in advance.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new RawDataSourceProvider(out.toByteArray());
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // Returns -1 to mark the end of data. For example, with 10 bytes, position 8 and size 4,
        // it copies 2 bytes and returns 2.
        if (position >= data.length) return -1;
        int count = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
        // An empty array rather than null, so later reads return -1 and getSize returns 0 instead
        // of throwing.
        data = new byte[0];
    }
}
