/*
 * Opens a TCP connection to a device, writes request packets and reads reply packets, and wraps
 * this in RxJava observables. Work runs on the shared single background scheduler, and results are
 * delivered on the Android main thread. connect creates the socket lazily. _send connects when
 * needed, discards unread bytes, writes the packet, and reads a reply only if the packet expects
 * one. A socket error or timeout while sending closes the client, so the next call reconnects. A
 * static five-entry LRU cache keyed by address hands out shared clients. login probes a device
 * with Cmd1 to learn its type and attaches a client to it. sync queries several commands to
 * rebuild the shared screen and source data and posts them on EventBus.
 */
package com.jalrotro.kommander.http;

import android.content.Context;
import android.util.LruCache;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.cmd.KSv8p;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.sv16.BaseCmd;
import com.jalrotro.kommander.cmd.sv16.Cmd1;
import com.jalrotro.kommander.cmd.sv16.Cmd81;
import com.jalrotro.kommander.cmd.sv16.Cmd82;
import com.jalrotro.kommander.cmd.sv16.Cmd83;
import com.jalrotro.kommander.cmd.sv16.Cmd89;
import com.jalrotro.kommander.cmd.sv16.Cmd90;
import com.jalrotro.kommander.event.KsDataEvent;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.TcpPackage;
import com.jalrotro.kommander.utils.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TcpClient implements Closeable {
    public static final int PORT = 18100;

    /**
     * At most five clients are kept, and entryRemoved closes any client that the cache evicts,
     * removes or replaces, so a dropped entry does not leave its socket open.
     */
    private static final LruCache<InetSocketAddress, TcpClient> lruCache = new LruCache<InetSocketAddress, TcpClient>(5) {
        @Override
        protected void entryRemoved(boolean evicted, InetSocketAddress key, TcpClient oldValue, TcpClient newValue) {
            oldValue.close();
        }
    };

    /**
     * Returns the cached client for this address, or creates and caches a new one. It does not
     * connect, so the first send opens the socket.
     */
    public static TcpClient get(String host, int port){
        InetSocketAddress address = new InetSocketAddress(host, port);
        TcpClient client = lruCache.get(address);
        if(client==null){
            client = new TcpClient(address);
            lruCache.put(address, client);
        }
        return client;
    }

    public TcpClient(String host) {
        this(host, PORT);
    }

    public TcpClient(String host, int port) {
        this(new InetSocketAddress(host, port));
    }

    public TcpClient(InetSocketAddress inetSocketAddress) {
        this.inetSocketAddress = inetSocketAddress;
    }

    final InetSocketAddress inetSocketAddress;

    /**
     * connect sets socket, in and out together, and close clears them together. A null socket is
     * how the other methods know they must reconnect.
     */
    Socket socket;
    MyDateInputStream in;
    OutputStream out;

    public void connect() throws IOException {
        // The early return stops repeated calls from opening a second socket while one is still
        // connected.
        if (socket != null && socket.isConnected()) return;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.setReuseAddress(true);
            socket.setKeepAlive(true);

            TLog.e(1, socket.isBound(), socket.isConnected());
            // Connecting waits at most 6000 ms. The 3000 ms read timeout set next bounds every
            // reply read in _send, which turns a timeout into a close followed by a rethrow.
            socket.connect(inetSocketAddress, 6000);
            TLog.e(2, socket.isBound(), socket.isConnected());
            socket.setSoTimeout(3000);

            in = new MyDateInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        } catch (SocketException e) {
            e.printStackTrace();
            // On a socket error the half-built state is torn down before rethrowing, so the next
            // call starts again from a null socket.
            close();
            throw e;
        }
    }

    /**
     * Closes in, then flushes and closes out, then closes the socket. An IOException is only
     * printed, and the finally block nulls all three fields either way.
     */
    @Override
    public void close() {
        try {
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            socket = null;
            in = null;
            out = null;
        }
    }

    public TcpPackage _send(TcpPackage tp) throws IOException {
        if (socket == null || !socket.isConnected()) {
            connect();
        }
        try{
            // Drops any bytes still unread, such as a late reply to an earlier command, so the
            // reply read below belongs to this packet.
            in.skip(in.available());
            TLog.e(tp.data());
            out.write(tp.data());
            out.flush();
            // A packet that expects no reply returns itself, so the typed _send compares the
            // packet with itself and its id check passes.
            if (!tp.hasReturn()) return tp;
            return new TcpPackage(in);

        }catch (SocketTimeoutException | SocketException e){
            close();
            throw e;
        }
    }

    /**
     * Wraps the command's code and payload in a packet and sends it. A reply whose id differs from
     * the sent packet's is rejected, and BaseCmd.process turns a matching reply into a command
     * object.
     */
    public <T extends BaseCmd> T _send(T cmd) throws IOException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        TcpPackage tpSend = new TcpPackage(0, (byte) 0, cmd.getCmd(), cmd.getBytes());
        TcpPackage tpRecv = _send(tpSend);
        if (tpSend.getId() != tpRecv.getId()) throw new IOException("package id not match");
        return BaseCmd.process(tpRecv);
    }

    /**
     * Opens a fresh connection outside the cache. It reuses the KServer already known for this ip
     * or makes a new one, and asks with Cmd1 what kind of device it is.
     */
    public static Observable<Optional<KServer>> login(Context context, final String ip, Integer port) {
        return Observable.create(new ObservableOnSubscribe<Optional<KServer>>() {
            @Override
            public void subscribe(ObservableEmitter<Optional<KServer>> emitter) throws Exception {
                TcpClient cc = new TcpClient(ip);
                KServer server = KommanderMgr.get().getServer(ip);
                if (server == null) {
                    server = new KServer();
                    server.setIp(ip);
                }

                if (cc.socket == null || !cc.socket.isConnected()) {
                    cc.connect();
                }
                Cmd1 tp = cc._send(new Cmd1());
                byte[] recv = tp.getBytes();
                if(recv==null){
                    throw new RuntimeException("connect failed");
                }
                // A two-byte reply supplies both type bytes; any other length uses the first byte
                // plus 0.
                if (recv.length == 2) {
                    server.setType(recv[0], recv[1]);
                } else {
                    server.setType(recv[0], (byte) 0);
                }
                // Type 6 keeps this connection as the server's client. Every other type closes it
                // and attaches a KSTcpClient on the default port, with a KSv8p processer for type
                // 7.
                if (server.getType().intValue() == 6) {
                    server.setObj(cc);
                } else {
                    cc.close();
                    KSTcpClient client = new KSTcpClient(ip, PORT);
                    if (server.getType().intValue() == 7) {
                        client.processer = new KSv8p();
                    }
                    server.setObj(client);
                }
                emitter.onNext(Optional.ofNullable(server));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * retry(1) subscribes once more after an error. Because _send closed the socket on a socket
     * failure, the second attempt reconnects.
     */
    public <T extends BaseCmd> Observable<T> send(T cmd) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                emitter.onNext(_send(cmd));
                emitter.onComplete();
            }
        }).retry(1).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<TcpPackage> send(TcpPackage tp) {
        return Observable.create(new ObservableOnSubscribe<TcpPackage>() {
            @Override
            public void subscribe(ObservableEmitter<TcpPackage> emitter) throws Exception {
                emitter.onNext(_send(tp));
                emitter.onComplete();
            }
        }).retry(1).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rebuilds the shared screen model by querying in a fixed order: Cmd81 for the layout mode,
     * Cmd83 for sizes, Cmd89 for layers, Cmd90 for sources, then Cmd82 for frame rate and
     * resolution.
     */
    public Observable<Boolean> sync() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Only a null socket triggers connect here; _send still reconnects when the socket
                // exists but is not connected.
                if (socket == null) {
                    connect();
                }
                Screen screen;
                // The new Screen is published in KSData first and filled in place afterwards, so
                // readers of KSData see it change as the replies arrive.
                KSData.get().screens = Collections.singletonList(screen = new Screen());
                Cmd81 cmd81 = _send(new Cmd81());
                Cmd83 cmd83 = _send(new Cmd83());
                int[][] size = cmd83.screenSize();
                // size[i] holds a width at [0] and a height at [1]. Mode 0 is four columns in one
                // row, mode 1 is one column of four rows, and mode 2 is a two-by-two grid. For
                // example, mode 2 with sizes {{1920,1080},{1280,1080},{1920,720},...} gives
                // colWidth {1920,1280} and rowHeight {1080,720}.
                switch (cmd81.mode()) {
                    case 0:
                        screen.colWidth = new int[4];
                        screen.rowHeight = new int[]{size[0][1]};
                        for (int i = 0; i < 4; i++) {
                            screen.colWidth[i] = size[i][0];
                        }
                        break;
                    case 2:
                        screen.colWidth = new int[]{size[0][0], size[1][0]};
                        screen.rowHeight = new int[]{size[0][1], size[2][1]};
                        break;
                    case 1:
                        screen.colWidth = new int[]{size[0][0]};
                        screen.rowHeight = new int[4];
                        for (int i = 0; i < 4; i++) {
                            screen.rowHeight[i] = size[i][1];
                        }
                        break;
                }
                Cmd89 cmd89 = _send(new Cmd89());

                screen.layers = cmd89.layers();

                Cmd90 cmd90 = _send(new Cmd90());
                // The whole result of sources() becomes the single element of this list.
                List sources = Collections.singletonList(cmd90.sources());
                KSData.get().sources = sources;
                EventBus.getDefault().post(new KsDataEvent.SourceEvent(sources));
                EventBus.getDefault().post(new KsDataEvent.ScreenEvent(KSData.get().screens));
                // true is emitted once layers and sources are published. Frame rate and resolution
                // are filled in after subscribers already have it.
                emitter.onNext(true);

                Cmd82 cmd82 = _send(new Cmd82());
                screen.hz = cmd82.frame();
                screen.setResolution(cmd82.resolution());

                emitter.onComplete();
            }
        }).retry(1).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }


}
