/*
 * Tracks unanswered heartbeats in one atomic counter used by three threads: the io thread calls
 * nextBeat before each beat, the reader thread calls onReceive for each chunk, and a new
 * connection calls reset. The listener decides which chunks are server heartbeats; any other chunk
 * leaves the count unchanged.
 */
package com.fendatra.network.connection.heartbeat;

import com.fendatra.network.entity.OriginReadData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Heartbeat of one connection: EasySocket sends the frame every {@link #INTERVAL_MS} while the
 * connection is open. A read chunk the listener accepts as the server's heartbeat clears the count
 * of unanswered beats; once {@link #MAX_LOST_BEATS} beats are unanswered the connection is treated
 * as dropped.
 */
public class HeartManager {
    public static final long INTERVAL_MS = 5000;
    public static final int MAX_LOST_BEATS = 3;

    private final byte[] heartbeatFrame;
    private final HeartbeatListener listener;
    private final AtomicInteger lostBeats = new AtomicInteger();

    public HeartManager(byte[] heartbeatFrame, HeartbeatListener listener) {
        this.heartbeatFrame = heartbeatFrame;
        this.listener = listener;
    }

    public byte[] getHeartbeatFrame() {
        return heartbeatFrame;
    }

    /**
     * Counts one more beat about to be sent. Returns false when too many beats went unanswered.
     */
    public boolean nextBeat() {
        // getAndIncrement compares the value before adding one. Calls that see 0, 1 and 2 return
        // true, and the fourth sees 3 and returns false. The count keeps growing until onReceive
        // or reset sets it back to 0.
        return lostBeats.getAndIncrement() < MAX_LOST_BEATS;
    }

    /** Checks a read chunk; a server heartbeat clears the count. */
    public void onReceive(OriginReadData data) {
        if (listener.isServerHeartbeat(data)) {
            lostBeats.set(0);
        }
    }

    /** Clears the count, e.g. after a new connection is opened. */
    public void reset() {
        lostBeats.set(0);
    }

    public interface HeartbeatListener {
        /**
         * Whether this read chunk is the server's reply to a heartbeat. Called on the read thread.
         */
        boolean isServerHeartbeat(OriginReadData orginReadData);
    }
}
