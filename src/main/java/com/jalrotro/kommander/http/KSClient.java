/*
 * Talks to a controller over UDP on port 1001. login runs a connect handshake, picks a per-model
 * handler from the reported type and, for real hosts, settles a mode type. send wraps each command
 * in an Observable on RxJava's single scheduler, so commands go out one at a time. _send lazily
 * opens the socket, starts the receive thread and installs a callback backed by a latch that
 * counts the expected reply packets. The receive loop passes each datagram to onMessage, which
 * reassembles multi-packet replies and routes them to that callback or, by reflection, to the
 * handler; the socket, callback, isRunning and the reassembly buffer are shared between the two
 * threads.
 */
package com.jalrotro.kommander.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.Constants;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.BaseCode;
import com.jalrotro.kommander.cmd.C01Connect;
import com.jalrotro.kommander.cmd.KS5000E;
import com.jalrotro.kommander.cmd.KS9000;
import com.jalrotro.kommander.cmd.KS9000Pro;
import com.jalrotro.kommander.cmd.KS9000Separ;
import com.jalrotro.kommander.cmd.LayerCmd;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.widget.KsModeDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KSClient implements IKSClient, Runnable, Closeable {

    /**
     * Stays null in display mode; send checks displayMode before calling _send, and _login runs
     * only for a real host, so this field is never read while it is null.
     */
    private InetSocketAddress address;
    /**
     * Opened lazily by _send and set to null by close; the receive thread blocks on it.
     */
    DatagramSocket socket;
    /**
     * Type reported at login and 0 before that; onMessage reads it to decide whether a cmd 5 reply
     * whose total is 0 is a single packet.
     */
    public int type = 0;
    byte[] buf = new byte[1024];
    /**
     * Set by _send for the command that is waiting for replies and cleared when that command
     * finishes; readers copy it to a local first because the sending thread can clear it at any
     * moment.
     */
    MessageCallback callback = null;
    private boolean isRunning = false;
    /**
     * Reassembly buffer used by both the cmd 5 path and the cmd 0xC0 path, and written only from
     * the receive thread.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    SparseArray<Method> methods = new SparseArray<>();
    /**
     * Per-model handler chosen in _login; while it is null, decoded replies reach only a pending
     * callback.
     */
    private Object processer;
    final boolean displayMode;

    public KSClient(String host, int port) {
        displayMode = host == null;
        if (host != null) {
            address = new InetSocketAddress(host, port);
        }
    }


    /**
     * Blocks until the command's replies arrive: every reply routed to callback is fed to
     * cmd.process and counts the latch down, so a command that expects 3 packets returns after the
     * third one.
     */
    private void _send(BaseCode cmd) throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
        }
        if (!isRunning) new Thread(this).start();


        CountDownLatch countDownLatch = new CountDownLatch(cmd.getReceivePackNum());
        callback = (message) -> {
            TLog.e("receive-process", message);
            cmd.process(message);
            countDownLatch.countDown();
        };
        byte[] value = cmd.getValue();
        DatagramPacket sendPacket = new DatagramPacket(value, value.length, address.getAddress(), address.getPort());
        socket.send(sendPacket);

        // No reply is expected, and because this pause holds the single scheduler, the next queued
        // send also waits 150 ms.
        if (cmd.getReceivePackNum() == 0) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Waits up to cmd.timeOut seconds; on expiry the socket is closed, which also ends
                // the receive thread, and KommanderError(-3) reaches the subscriber.
                if (!countDownLatch.await(cmd.timeOut, TimeUnit.SECONDS)) {
                    close();
                    throw new KommanderError(-3);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                TLog.e(e);
            } finally {
                // Clearing the callback keeps late replies from reaching this command after it has
                // returned.
                callback = null;
            }
        }
    }

    /**
     * 接收控制器返回的消息
     */
    @Override
    public void run() {
        isRunning = true;
        byte[] buffer = new byte[1024 + 50];
        try {
            while (true) {
                // close clears isRunning; a receive error, including the one raised when close
                // shuts the socket, just loops back to this check.
                if (!isRunning) return;
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    // The buffer is reused for every packet, so each datagram is copied to its
                    // exact length before it is handled.
                    onMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
                } catch (IOException e) {
                    continue;
                }
            }
        } catch (Exception e) {
            TLog.e(2, e);
            e.printStackTrace();
        } finally {
            // Any other exception ends the thread, and the socket is closed so that the next _send
            // reopens it and starts a new thread.
            isRunning = false;
            close();
        }
    }

    private void onMessage(final byte[] message) {
        TLog.i("receive=>", message);

        if (message.length == 0) return;

        // A first byte of 0xE9 skips framing: the whole datagram goes to the pending callback, or
        // is dropped when there is none.
        if (message[0] == (byte) 0xE9) {
            MessageCallback callback = this.callback;
            if (callback != null) callback.onMessage(message);
            return;
        }


        // Framed replies use byte 2 for the command, bytes 3-4 for the length, a payload starting
        // at byte 5 and 3 trailing bytes; anything shorter than that layout is dropped.
        if (message.length < 8) return;
        int len = BaseCode.toShort(message[3], message[4]);
        int cmd = message[2] & 0xFF;
        byte[] data;
        // Command 5 may span several packets: byte 1 is the part count and byte 5 the 1-based part
        // index.
        if (cmd == 5) {
            int total = message[1] & 0xFF;
            // A total of 0 means one packet, except for types 1 and 5, where byte 5 is still
            // treated as a part index.
            if (total == 0 && this.type != 1 && this.type != 5) {
                data = Arrays.copyOfRange(message, 5, message.length - 3);
            } else {
                // A frame is dropped when its declared length is under 9 or exceeds the datagram
                // by more than 3 bytes, which keeps the write below inside the array.
                if (len < 9 || len - 3 > message.length) return;
                int idx = message[5] & 0xFF;
                if (idx == 1) outputStream.reset();
                // Appends len - 9 bytes starting at offset 6; for example, len 20 adds 11 bytes.
                outputStream.write(message, 6, len - 6 - 3);
                // Part 1 has already reset the buffer; with total 3, parts 1 and 2 return here and
                // part 3 dispatches all three payloads joined together.
                if (idx < total) return;
                data = outputStream.toByteArray();
                outputStream.reset();
            }

        } else if (cmd == 0xC0) {
            // sliced response: collect every slice, requesting the next one until the last arrives
            if (message.length < 13) return;
            // Byte 5 must be 0xFF; bytes 6-7 give the slice count and bytes 8-9 the 0-based slice
            // number.
            int sliceMarker = message[5] & 0xFF;
            if (sliceMarker != 0xFF) return;
            int totalSlice  = BaseCode.toShort(message[6], message[7]);
            int currentSlice = BaseCode.toShort(message[8], message[9]);
            TLog.e(totalSlice, currentSlice, message.length, message);
            if (currentSlice == 0) outputStream.reset();
            outputStream.write(message, 10, message.length - 13);

            // With 3 slices, slices 0 and 1 each request the next slice directly from this receive
            // thread, outside _send and its latch, and slice 2 dispatches the joined bytes.
            if (currentSlice < totalSlice - 1) {
                try {
                    byte[] next = LayerCmd.getName(currentSlice + 1).getValue();
                    socket.send(new DatagramPacket(next, next.length, address.getAddress(), address.getPort()));
                } catch (IOException e) {
                     e.printStackTrace();
                }
                return;
            }
            data = outputStream.toByteArray();
        } else {
            data = Arrays.copyOfRange(message, 5, message.length - 3);
        }
        TLog.i(cmd, data);
        process(cmd, data);
    }

    /**
     * Command 13 goes to a waiting sender when there is one; every other command, and 13 when
     * nothing is waiting, goes to processer.
     */
    private void process(int cmd, byte[] data) {
        if (cmd == 13) {
            MessageCallback callback = this.callback;
            if (callback != null) {
                callback.onMessage(data);
                return;
            }
        }
        if (processer == null) {
            TLog.e("not support", data);
            return;
        }
        Method method = methods.get(cmd);
        if (method == null) {
            // The command becomes lowercase hex without padding, so cmd 5 looks up process5 and
            // cmd 0xC0 looks up processc0; the method must be public and take byte[].
            String cmdF = "process" + Integer.toString(cmd, 16);
            try {
                method = processer.getClass().getMethod(cmdF, byte[].class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (method == null) {
            TLog.e("not support", data);
            return;
        }
        // Errors from the call, including those thrown inside the handler, are only printed, so
        // the receive loop keeps running.
        try {
            method.invoke(processer, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the C01Connect handshake on the caller's thread; a missing result or a type that
     * setType rejects makes it return quietly, with processer still null.
     */
    private static void _login(KSClient client, KServer server) throws IOException {
        C01Connect conn = C01Connect.create();
        client._send(conn);
        byte[] data = conn.getResult();
        if (data == null) return;
        Integer oldType = server.getType();
        if (!server.setType(data[0], data[1])) return;
        int newType = server.getType()    ;
        // A type that differs from the one stored earlier for this server clears the server's
        // name.
        if (oldType != null && oldType != newType) {
            client.type = 255;
            server.setServerName(null);
        }
        client.type = newType;
        // Types 3 and 4 share one handler, and any other value leaves processer null.
        switch (newType) {
            case 1:
                client.processer = new KS9000Separ();
                break;
            case 2:
                client.processer = new KS9000Pro();
                break;
            case 4:
            case 3:
                client.processer = new KS9000();
                break;
            case 5:
                client.processer = new KS5000E();
                break;
        }
    }


    /**
     * Emits the connected server on the main thread. A null hostIp builds an offline display-mode
     * server that plays the bundled demo resource; otherwise a real client logs in and its mode
     * comes from type, from the 255 rule, or from KsModeDialog.
     */
    public static Observable<Optional<KServer>> login(Context context, String hostIp, Integer type) {
        if (hostIp == null) {
            return Observable.create((ObservableEmitter<Optional<KServer>> emitter) -> {
                KSClient ks5000Client = new KSClient(null, 1001);
                KServer server = new KServer();
                server.setPlayUrl("android.resource://" + context.getPackageName() + '/' + R.raw.demo);
                server.setType((byte) 160, (byte) 5);
                server.setObj(ks5000Client);
                KSData.switchTo(server);
                emitter.onNext(Optional.of(server));
                emitter.onComplete();
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return Observable.<Optional<KServer>>create(emitter -> {
                KSClient ks9000Client = new KSClient(hostIp, 1001);
                // Reuses the record already known for this IP, so that _login can compare the new
                // type with the stored one.
                KServer server = KommanderMgr.get().getServer(hostIp);
                if (server == null) {
                    server = new KServer();
                    server.setIp(hostIp);
                }
                try {
                    _login(ks9000Client, server);
                } catch (Exception e) {
                    ks9000Client.close();
                    emitter.onError(e);
                    emitter.onComplete();
                    return;
                }
                if (TextUtils.isEmpty(server.getPlayUrl())) {
                    server.setPlayUrl(Constants.AUX_ADDRESS);
                }
                server.setObj(ks9000Client);
                emitter.onNext(Optional.ofNullable(server));
                emitter.onComplete();
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                    .flatMap(serverOption -> {
                        // An explicit type takes precedence over the other rules and skips the
                        // dialog.
                        if (type != null) {
                            serverOption.get().setModeType(type);
                            KSData.switchTo(serverOption.get());
                            return Observable.just(serverOption);
                        }
                        // Server type 255 sets mode 4 without asking.
                        if (serverOption.get().getType() == 255) {
                            serverOption.get().setModeType(4);
                            KSData.switchTo(serverOption.get());
                            return Observable.just(serverOption);
                        }
                        // Otherwise the result waits on the dialog: a selection sets the mode,
                        // switches KSData and completes the subject, so a later dismissal raises
                        // nothing; a dismissal before any selection fails with KommanderError(-4).
                        PublishSubject<Optional<KServer>> publisher = PublishSubject.create();
                        final KsModeDialog ksModeDialog = new KsModeDialog(context);
                        ksModeDialog.setOnSelectListener(mode -> {
                            serverOption.get().setModeType(mode);
                            KSData.switchTo(serverOption.get());
                            publisher.onNext(serverOption);
                            publisher.onComplete();
                            return null;
                        });
                        ksModeDialog.setOnDismissListener(dialog -> {
                            if (!publisher.hasComplete())
                                publisher.onError(new KommanderError(-4));
                        });
                        return publisher;
                    }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    public void close(){
        isRunning = false;
        // The field is copied first so that a concurrent close cannot set it to null between the
        // check and the call; closing it makes a blocked receive throw, and run then sees
        // isRunning false and exits.
        DatagramSocket socket = this.socket;
        if (socket != null) {
            socket.close();
            this.socket = null;
        }
    }

    @Override
    public <T extends BaseCode> Observable<T> send(T cmd) {
        TLog.i(cmd.getValue());
        return Observable.<T>create(emitter -> {
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            _send(cmd);
            emitter.onNext(cmd);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public <T extends BaseCode> Observable<T> send(T cmd, long delay) {
        TLog.e(cmd.getValue());
        return Observable.<T>create(emitter -> {
            try {
                Thread.sleep(delay);
            } catch (Exception ignored) {
            }
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            _send(cmd);
            emitter.onNext(cmd);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Receives raw frames or decoded payloads for the command that is waiting in _send.
     */
    private interface MessageCallback {
        void onMessage(byte[] data);
    }
}
