/*
 * Exchanges binary framed packages, built by `TcpPackage` from `BaseCode` commands, over one TCP
 * connection. `_send` connects when needed, starts a `MyThread` reader and writes the package. It
 * then waits until the command's `getReceivePackNum` replies have reached the `callback` field or
 * its `timeOut` passes. The reader feeds each frame to `onMessage`, which reassembles multi-part
 * payloads in the shared `outputStream` and strips framing. Each result then goes either to the
 * pending callback or, by command number, to a method found by reflection on `processer`.
 */
package com.jalrotro.kommander.http;

import android.util.SparseArray;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.cmd.BaseCode;
import com.jalrotro.kommander.cmd.LayerCmd;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.TcpPackage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * KSTcpClient 会异步地得到消息
 */
public class KSTcpClient implements IKSClient, Closeable {
    public int type = 0;

    byte[] buf = new byte[1024];


    private interface MessageCallback {
        public void onMessage(byte[] content);
    }

    MessageCallback callback = null;
    Socket socket;
    private boolean isRunning = false;
    /**
     * This is the object that receives interpreted messages
     */
    Object processer;
    private final boolean displayMode;

    /**
     * Collects fragments across frames; in the shown code only the reader thread writes it,
     * through `onMessage`.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    SparseArray<Method> methods = new SparseArray<>();
    private InetSocketAddress address;

    public KSTcpClient(String host, int port) {
        displayMode = host == null;
        if (!displayMode)
            address = new InetSocketAddress(host,port);
    }

    private void _send(BaseCode bc) throws IOException {
        // A new socket connects with a 1.5 s timeout; on failure it is closed and the error
        // rethrown, and on success a reader thread bound to it starts.
        if (socket == null || socket.isClosed()) {
            socket = new Socket();
            try {
                socket.connect(address, 1500);
            } catch (IOException e) {
                close();
                throw e;
            }
            new MyThread(socket).start();
        }
        // Gives a just-started reader up to one second to begin before the request goes out.
        if (!isRunning) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // One count per expected reply packet; with zero the later `await` returns at once.
        final CountDownLatch countDownLatch = new CountDownLatch(bc.getReceivePackNum());
        // Each reply is processed by the command itself on the reader thread before the count
        // drops.
        callback = (content) -> {
            TLog.e("receive-process", content);
            bc.process(content);
            countDownLatch.countDown();
        };
        TLog.e(1,"d2, 02, 96, 49, 1c, 00, 00, 00, 00, 00, 00, 00, 01, 20, 08, 00, e9, 00, 05, 00, 00, ee, 0d, 0a, 2e, fd, 69, b6");
        TcpPackage tp = TcpPackage.create(bc);
        OutputStream outputStream = socket.getOutputStream();
        TLog.e(tp.data());
        try {
            outputStream.write(tp.data());
            outputStream.flush();
        } catch (SocketException e) {//socket可能意外断开
            try {
                socket.close();
            } catch (Exception e2) {

            }
            socket = null;
            throw e;
        }

        // Commands that expect no reply still pause 150 ms before returning.
        if (bc.getReceivePackNum() == 0) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // A timeout closes the connection and throws error -3.
            if (!countDownLatch.await(bc.timeOut, TimeUnit.SECONDS)) {
                close();
                throw new KommanderError(-3);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            callback = null;
        }

    }

    /**
     * Reader bound to one socket, so it can tell at exit whether that socket is still the current
     * one.
     */
    class MyThread extends Thread {
        final Socket client;

        public MyThread(Socket client) {
            this.client = client;
        }

        @Override
        public void run() {
            // An `IOException` gets one more `_run` on the same socket. At exit `close()` is used
            // only while this socket is current; otherwise only this socket is closed, so a newer
            // connection survives.
            try {
                _run();
            } catch(IOException e) {
                e.printStackTrace();
                try {
                    _run();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            } finally {
                if (socket == client) {
                    close();
                } else {
                    try {
                        client.close();
                    } catch (IOException ce) {
                        ce.printStackTrace();
                    }
                }
            }
        }

        /**
         * Marks the client running, then reads and dispatches one package at a time until the
         * socket closes or a read throws.
         */
        public void _run() throws IOException {
            InputStream ins = client.getInputStream();
            MyDateInputStream dis = new MyDateInputStream(ins);

            isRunning = true;
            while (client!=null &&!client.isClosed()) {
                byte[] content = TcpPackage.read(dis);
                TLog.e("read", content);
                onMessage(content);
            }
        }
    }

    private void onMessage(byte[] data) {
        TLog.e("receive=>", data);
        // Frames starting with byte 233 skip all parsing and go straight to the pending callback.
        if (data[0] == (byte)233) {
            MessageCallback callback = this.callback;
            if (callback != null) {
                callback.onMessage(data);
            }
            return;
        }
        // Frames shorter than 6 bytes are dropped; byte 2 is the command and bytes 3–4 the length.
        if (data.length < 6) return;
        int len = BaseCode.toShort(data[3], data[4]);
        int cmd = data[2] & 0xff;
        int multi;
        // For command 5, byte 1 is the part count. A count of 0, unless `type` is 1 or 5, means a
        // single frame whose payload lies between a 6-byte header and a 3-byte trailer. Otherwise
        // byte 5 is the 1-based part index: part 1 resets the buffer and parts are appended until
        // index reaches the count, so with 3 parts the third frame completes the payload.
        if (cmd == 5) {
            multi = data[1] & 0xff;
            if (multi == 0 && type!=1&& type!=5) {//分包指示器
                if (data.length < 9) return;
                data = Arrays.copyOfRange(data, 6, data.length - 3);
            } else {
                int index = data[5] & 0xff;

                if (index == 1) outputStream.reset();
                if (len < 9 || len > data.length) return;
                outputStream.write(data, 6, len - 6 - 3);
                if (index < multi) return;
                data = outputStream.toByteArray();
                outputStream.reset();
            }
        } else if (cmd == 190) {
            if (data.length < 13) return;
            if ((data[5] & 0xff) != 0xff) return;
            int total = BaseCode.toShort(data[6], data[7]);
            int fragment = BaseCode.toShort(data[8], data[9]);
            TLog.e(total, fragment, data.length, data);
            if (fragment == 0) outputStream.reset();
            outputStream.write(data, 10, data.length - 10 - 3);
            if (fragment != total - 1) {
                try {
                    socket.getOutputStream().write(TcpPackage.create(LayerCmd.getName(fragment + 1)).data());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            data = outputStream.toByteArray();
        } else {
            // Other commands drop a 5-byte header and 3-byte trailer; a frame under 8 bytes makes
            // `copyOfRange` throw and is passed on whole.
            try {
                data = Arrays.copyOfRange(data, 5, data.length - 3);
            } catch (Exception e) {
            }
        }
        TLog.e(cmd, data);
        process(cmd, data);
    }

    /**
     * Command 13 goes to the pending callback. Others go to a public `processer` method named
     * "process" plus the command in hex, so command 190 calls `processbe(byte[])`. Frames with no
     * such method are logged and dropped, and invocation errors are only printed.
     */
    private void process(int cmd, byte[] value) {
        if (cmd == 13 && callback != null) {
            callback.onMessage(value);
            return;
        }
        if (processer == null) {
            TLog.e("not support", value);
            return;
        }
        Method method = methods.get(cmd);
        if (method == null) {
            try {
                method = processer.getClass().getMethod("process" + Integer.toString(cmd, 16), byte[].class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (method == null) {
            TLog.e("not support", value);
            return;
        }
        try {
            method.invoke(processer, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void close() {
        // Dropping the flag and closing the socket ends the reader's loop; nulling the field makes
        // the next `_send` reconnect.
        isRunning = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    @Override
    public <T extends BaseCode> Observable<T> send(T cmd) {
        // send 方法：传入一个cmd,内部异步地返回所需的消息对象
        TLog.e(cmd.getValue());
        // Display mode completes without emitting; otherwise the command itself is emitted after
        // its replies have been processed into it.
        return Observable.<T>create(emitter -> {
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            _send(cmd);
            emitter.onNext(cmd);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public <T extends BaseCode> Observable<T> send(T cmd, long delay) {
        TLog.e(cmd.getValue());
        // Sleeps `delay` milliseconds on the shared single-thread scheduler before sending,
        // delaying other queued work; an interrupted sleep is ignored.
        return Observable.<T>create(emitter -> {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            _send(cmd);
            emitter.onNext(cmd);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
