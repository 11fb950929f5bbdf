/*
 * Keeps one Connection per address key in a concurrent map. Every public method looks its
 * Connection up with find, which logs and returns null for an unknown or null key, so a call for
 * an absent connection does nothing. Each Connection uses three kinds of thread: a new reader
 * thread per connect attempt, a single io thread that runs writes, disconnects and heartbeat ticks
 * in order, and the main thread for listener events. Its socket, connecting flag and attempt
 * number are guarded by the Connection's own lock.
 */
package com.fendatra.network;

import android.content.Context;

import com.fendatra.network.config.EasySocketOptions;
import com.fendatra.network.connection.dispatcher.MainThreadExecutor;
import com.fendatra.network.connection.heartbeat.HeartManager;
import com.fendatra.network.entity.OriginReadData;
import com.fendatra.network.entity.SocketAddress;
import com.fendatra.network.interfaces.conn.ISocketActionListener;
import com.fendatra.network.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * TCP connections to several addresses at once, each keyed by {@link SocketAddress#getAddress()}.
 * One of them is the default connection (made by {@link #createConnection}); the methods without
 * an address act on it.
 * <p>
 * A connection reads on its own thread and hands every chunk read to its listeners as
 * {@link OriginReadData}; all listener events arrive on the main thread. Writes go out in order on
 * a per-connection thread. A connection that drops is not reopened by itself: it is reopened by
 * {@link #connect(String)} or {@link #disconnect(String, boolean)} with isNeedReconnect true.
 */
public class EasySocket {
    /**
     * Used both as the connect timeout and as the longest time destroyConnection waits for the io
     * thread to finish.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Upper bound of one read, 65,536 bytes, so a longer burst arrives as several chunks.
     */
    private static final int READ_BUFFER_SIZE = 64 * 1024;
    private static final EasySocket INSTANCE = new EasySocket();
    /**
     * Shared by all connections, so events of different addresses queue on the main thread in the
     * order they were posted.
     */
    private static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();

    /**
     * Concurrent because find reads it from whatever thread calls in, while create and destroy
     * change it.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    /**
     * Null until createConnection, and until then the no-address methods find nothing and only
     * log.
     */
    private volatile String defaultAddress;
    /**
     * Until createConnection this holds options with no socket address and the default charset.
     */
    private volatile EasySocketOptions defOptions = new EasySocketOptions.Builder().build();

    public static EasySocket getInstance() {
        return INSTANCE;
    }

    /** Options of the default connection (charset used to decode replies). */
    public EasySocketOptions getDefOptions() {
        return defOptions;
    }

    /**
     * Makes the connection to options' address the default one and opens it. A previous default
     * connection is destroyed.
     */
    public void createConnection(EasySocketOptions options, Context context) {
        // The old default connection is torn down first, even when the new options name the same
        // address, so at most one default exists.
        if (defaultAddress != null) {
            destroyConnection(defaultAddress);
        }
        defOptions = options;
        // The key is set before the open starts, so no-address calls made right after this one
        // find the new connection.
        defaultAddress = options.getSocketAddress().getAddress();
        createSpecifyConnection(options, context);
    }

    /**
     * Opens a further connection to options' address (replacing one to the same address).
     */
    public void createSpecifyConnection(EasySocketOptions options, Context context) {
        SocketAddress address = options.getSocketAddress();
        // A connection already stored under this key is closed and dropped together with its
        // listeners. The new one starts with none, so listeners must be subscribed after each
        // create.
        destroyConnection(address.getAddress());
        Connection connection = new Connection(address);
        // Stored before connect, so listeners subscribed right after still get the open's events:
        // post reads the listener list only when the event runs on the main thread.
        connections.put(address.getAddress(), connection);
        connection.connect();
    }

    public void subscribeSocketAction(ISocketActionListener listener) {
        subscribeSocketAction(listener, defaultAddress);
    }

    public void subscribeSocketAction(ISocketActionListener listener, String address) {
        Connection connection = find(address);
        // A listener already in the list is not added twice, so it gets each event once. For an
        // unknown address nothing is added.
        if (connection != null && !connection.listeners.contains(listener)) {
            connection.listeners.add(listener);
        }
    }

    public void upMessage(byte[] message) {
        upMessage(message, defaultAddress);
    }

    public void upMessage(byte[] message, String address) {
        Connection connection = find(address);
        if (connection != null) {
            // Queued on the connection's io thread and sent after anything queued before it. If
            // the socket is not open when it runs, the bytes are logged and discarded, not kept
            // for later.
            connection.write(message);
        }
    }

    /** Opens the default connection again if it is not open or opening. */
    public void connect() {
        connect(defaultAddress);
    }

    public void connect(String address) {
        Connection connection = find(address);
        if (connection != null) {
            connection.connect();
        }
    }

    public void disconnect(boolean isNeedReconnect) {
        disconnect(defaultAddress, isNeedReconnect);
    }

    /** Closes the connection; with isNeedReconnect it is opened again at once. */
    public void disconnect(String address, boolean isNeedReconnect) {
        Connection connection = find(address);
        if (connection != null) {
            connection.disconnect(isNeedReconnect);
        }
    }

    public void destroyConnection() {
        destroyConnection(defaultAddress);
    }

    /**
     * Closes the connection once the frames written before are sent, stops its heartbeat and
     * forgets it; returns when it is closed.
     */
    public void destroyConnection(String address) {
        if (address == null) {
            return;
        }
        // Removed from the map first, so later calls by address no longer reach a connection whose
        // io is being shut down and would refuse new tasks.
        Connection connection = connections.remove(address);
        if (connection != null) {
            // disconnect is queued on io before shutdown, so it still runs after the queued
            // writes. shutdown also cancels the periodic heartbeat task.
            connection.disconnect(false);
            connection.io.shutdown();
            try {
                // Blocks the caller for up to 5000 ms; after that it returns even if io is still
                // busy.
                connection.io.awaitTermination(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt status is restored so the caller's thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sends heartbeatFrame on the connection every {@link HeartManager#INTERVAL_MS} while it is
     * open; see {@link HeartManager} for when it counts as dropped.
     */
    public void startHeartBeat(byte[] heartbeatFrame, String address, HeartManager.HeartbeatListener listener) {
        Connection connection = find(address);
        if (connection != null) {
            // Replaces any heartbeat already scheduled on the connection. The new HeartManager
            // starts with a count of 0.
            connection.startHeartbeat(new HeartManager(heartbeatFrame, listener));
        }
    }

    private Connection find(String address) {
        // A null address, as the no-address methods pass before createConnection, counts as not
        // found.
        Connection connection = address == null ? null : connections.get(address);
        if (connection == null) {
            LogUtil.e("no connection to " + address);
        }
        return connection;
    }

    /**
     * Lets post deliver any one callback to every listener through a single method.
     */
    private interface Event {
        void fire(ISocketActionListener listener);
    }

    private static final class Connection {
        final SocketAddress address;
        /**
         * Copy-on-write so post can iterate on the main thread while subscribeSocketAction adds
         * from another thread.
         */
        final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
        /** Writes and heartbeats, one at a time. */
        final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor();
        /**
         * Non-null only while the socket is open. The reader thread sets it on success and
         * disconnect or dropped clears it, always under this object's lock.
         */
        private Socket socket;
        /**
         * True from connect until the attempt succeeds, fails or is cancelled. Together with
         * socket it stops a second connect from starting another thread.
         */
        private boolean connecting;
        /** Bumped by each connect and disconnect, so a stale connect attempt is dropped. */
        private int attempt;
        /**
         * Volatile because the reader thread reads it without the lock while startHeartbeat may
         * swap it.
         */
        private volatile HeartManager heartManager;
        /**
         * Touched only inside the synchronized startHeartbeat.
         */
        private ScheduledFuture<?> heartbeatTask;

        Connection(SocketAddress address) {
            this.address = address;
        }

        synchronized void connect() {
            // While open or opening a second call is ignored, so repeated connect calls start at
            // most one reader thread.
            if (socket != null || connecting) {
                return;
            }
            connecting = true;
            // The attempt number is captured for the thread. Example: connect makes it 1, a
            // disconnect before the socket connects makes it 2, and the thread, still holding 1,
            // then discards its socket.
            final int thisAttempt = ++attempt;
            // The blocking connect and then the read loop run on this new thread, which ends when
            // reading ends.
            new Thread(() -> connectAndRead(thisAttempt), "EasySocket " + address.getAddress()).start();
        }

        private void connectAndRead(int thisAttempt) {
            Socket s = new Socket();
            try {
                // Blocks for up to 5000 ms. The InetSocketAddress is built inside the try, so a
                // port such as 70000 throws IllegalArgumentException and is reported as a failed
                // attempt too.
                s.connect(new InetSocketAddress(address.getIp(), address.getPort()), CONNECT_TIMEOUT_MS);
            } catch (IOException | RuntimeException e) {
                close(s);
                synchronized (this) {
                    // A cancelled attempt leaves connecting alone, since it may belong to a newer
                    // attempt, and reports nothing.
                    if (thisAttempt != attempt) {
                        return;
                    }
                    connecting = false;
                }
                LogUtil.e("connect to " + address.getAddress() + " failed: " + e);
                // Reported with isNeedReconnect false, because nothing here retries the attempt.
                post(l -> l.onSocketConnFail(address, false));
                return;
            }
            synchronized (this) {
                if (thisAttempt != attempt) {
                    // The connection was disconnected while this connect was in flight, so the
                    // fresh socket is closed and no success is reported.
                    close(s);
                    return;
                }
                connecting = false;
                socket = s;
            }
            HeartManager heart = heartManager;
            if (heart != null) {
                // Beats left unanswered on an earlier socket must not count against this one.
                heart.reset();
            }
            // Posted before the first chunk, so listeners see success ahead of any response from
            // this socket.
            post(l -> l.onSocketConnSuccess(address));
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            try {
                InputStream in = s.getInputStream();
                int n;
                // read returns -1 when the peer closes its side and throws once the socket is
                // closed locally; either way the loop ends.
                while ((n = in.read(buffer)) != -1) {
                    if (n == 0) {
                        continue;
                    }
                    // Copied to exactly n bytes because buffer is reused by the next read. A
                    // 12-byte read yields a 12-byte array, not 65,536.
                    OriginReadData data = new OriginReadData(Arrays.copyOf(buffer, n));
                    heart = heartManager;
                    if (heart != null) {
                        // Checked on this reader thread before the chunk is posted, so a server
                        // heartbeat clears the count at once.
                        heart.onReceive(data);
                    }
                    // The same data object goes to every listener.
                    post(l -> l.onSocketResponse(address, data));
                }
            } catch (IOException e) {
                LogUtil.e("read from " + address.getAddress() + " ended: " + e);
            }
            // Reached on both a normal end and an error. dropped reports nothing if disconnect has
            // already cleared this socket.
            dropped(s);
        }

        /** The socket s closed without disconnect() being called. */
        private void dropped(Socket s) {
            synchronized (this) {
                // Only the first failure path for a socket gets past here, whether read end, write
                // error or lost heartbeat, so onSocketDisconnect is posted once.
                if (socket != s) {
                    return;
                }
                socket = null;
            }
            close(s);
            post(l -> l.onSocketDisconnect(address, false));
        }

        /** Runs on io, behind the frames written before it, so they are sent first. */
        void disconnect(boolean isNeedReconnect) {
            io.execute(() -> {
                Socket s;
                synchronized (this) {
                    s = socket;
                    socket = null;
                    connecting = false;
                    // Bumping attempt cancels a connect still in flight, because the reader thread
                    // compares it.
                    attempt++;
                }
                // With no open socket, for example while still connecting, no disconnect event is
                // posted, yet isNeedReconnect still starts a new attempt.
                if (s != null) {
                    close(s);
                    post(l -> l.onSocketDisconnect(address, isNeedReconnect));
                }
                if (isNeedReconnect) {
                    // Called on io with connecting already cleared above, so this starts a fresh
                    // reader thread.
                    connect();
                }
            });
        }

        void write(byte[] bytes) {
            io.execute(() -> {
                Socket s;
                synchronized (this) {
                    // The socket is read under the lock but written outside it, so a slow send
                    // does not block connect or disconnect.
                    s = socket;
                }
                if (s == null) {
                    LogUtil.e("not connected to " + address.getAddress() + ", " + bytes.length + " bytes not sent");
                    return;
                }
                send(s, bytes);
            });
        }

        /** Runs on io. One write() per frame. */
        private void send(Socket s, byte[] bytes) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                // On failure the socket is treated as dropped and closed, which also ends the
                // reader thread's loop.
                out.flush();
            } catch (IOException e) {
                LogUtil.e("write to " + address.getAddress() + " failed: " + e);
                dropped(s);
            }
        }

        synchronized void startHeartbeat(HeartManager heart) {
            if (heartbeatTask != null) {
                // cancel(false) lets a tick that is already running finish but stops later ones,
                // so only one heartbeat schedule is live.
                heartbeatTask.cancel(false);
            }
            heartManager = heart;
            // Runs on io, so a beat never interleaves with a frame being written. The fixed delay
            // counts from the end of each tick.
            heartbeatTask = io.scheduleWithFixedDelay(() -> {
                Socket s;
                synchronized (this) {
                    s = socket;
                }
                if (s == null) {
                    // With no socket, before connecting or after a drop, the tick is skipped
                    // without counting a beat.
                    return;
                }
                // nextBeat counts before sending. With no server reply, ticks at about 5, 10 and
                // 15 s send beats and the tick at about 20 s drops the socket.
                if (!heart.nextBeat()) {
                    LogUtil.e("heartbeat of " + address.getAddress() + " lost");
                    dropped(s);
                    return;
                }
                send(s, heart.getHeartbeatFrame());
            }, HeartManager.INTERVAL_MS, HeartManager.INTERVAL_MS, TimeUnit.MILLISECONDS);
        }

        /** Delivers the event on the main thread to the listeners subscribed by then. */
        private void post(Event event) {
            // Listeners are read when this task runs on the main thread, not when it is posted.
            MAIN_THREAD.execute(() -> {
                for (ISocketActionListener listener : listeners) {
                    event.fire(listener);
                }
            });
        }

        private static void close(Socket s) {
            try {
                // Close errors are ignored because the socket is being discarded either way.
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
