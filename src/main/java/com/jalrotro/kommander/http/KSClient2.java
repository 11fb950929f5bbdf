/*
 * Talks to a device over UDP with JSON text commands: each request goes out as one datagram, and
 * the calling thread blocks until the receiver thread hands back the next datagram or two seconds
 * pass. `_send` opens the socket when needed and starts `run` on a new thread. `run` delivers each
 * packet through the single `callback` field, which `_send` sets before sending and clears
 * afterwards, so only one request can be outstanding at a time. `login` sends a connect command
 * and attaches the client to a `KServer`, and `sync` then reads inputs, screens, windows and
 * presets into `KSData`. Public operations run on `Schedulers.single()` and deliver on the Android
 * main thread.
 */
package com.jalrotro.kommander.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.cmd.kex.BaseKeCmd;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.CropSource;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;
import com.jalrotro.kommander.utils.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSClient2 implements Runnable, Closeable {

    public int type = 0;

    /**
     * Shared receive buffer of 32 KiB, reused by every `receive` call in `run`; a larger datagram
     * has its excess bytes discarded by `DatagramSocket`.
     */
    byte[] buf = new byte[1024 * 32];



    private interface MessageCallback {
        public void onMessage(byte[] content);
    }

    /**
     * Set only while a `_send` call is waiting; replies that arrive while it is null are dropped
     * in `onMessage`.
     */
    MessageCallback callback = null;
    DatagramSocket socket;
    private boolean isRunning = false;
    /**
     * True when the client was built with a null host; `address` then stays null and both `send`
     * overloads complete without emitting or sending anything.
     */
    final boolean displayMode;

    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


    SparseArray<Method> methods = new SparseArray<>();
    private InetSocketAddress address;

    public boolean displayMode() {
        return displayMode;
    }

    /**
     * A null host selects display mode; otherwise the host and port are kept as the destination
     * for every datagram.
     */
    public KSClient2(String host, int port) {
        displayMode = host == null;
        if (!displayMode)
            address = new InetSocketAddress(host, port);
    }

    /**
     * Retries exactly once when `_send` throws `KommanderError`, for example the -3 timeout. That
     * timeout has already closed the socket, so the second attempt opens a fresh socket and
     * receiver. A second failure, or any plain `IOException`, propagates to the caller.
     */
    private String _sendWithRetry(String cmd) throws IOException {
        try {
            return _send(cmd);
        } catch (KommanderError e) {
            return _send(cmd);
        }
    }

    private String _send(String value) throws IOException {
        // The socket is recreated after `close()`, which the timeout path and the end of `run`
        // both call.
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket();
        }
        // Starts a receiver only when none is marked running; `run` sets the flag itself once the
        // thread starts.
        if (!isRunning) {
            new Thread(this).start();
        }

        // One count for the single reply datagram this request expects.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final WSClient.TempData<String> tempData = new WSClient.TempData<>();
        // Runs on the receiver thread and decodes the reply with the platform default charset
        // before releasing the waiting sender.
        callback = (content) -> {
            tempData.data = new String(content);
            TLog.e("receive", content.length, tempData.data);
            countDownLatch.countDown();
        };
        byte[] buf = value.getBytes();
        TLog.e("send", buf.length, value);
        DatagramPacket dp = new DatagramPacket(buf, buf.length, address.getAddress(), address.getPort());
        socket.send(dp);
        try {
            // After 2 seconds without a reply, closes the socket, which also ends the receiver
            // loop, and throws error -3 so `_sendWithRetry` can try again.
            if (!countDownLatch.await(2, TimeUnit.SECONDS)) {
                close();
                throw new KommanderError(-3);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            TLog.e(e);
        } finally {
            // Clearing the callback here means a late reply cannot be mistaken for the answer to
            // the next request.
            callback = null;
        }
        return tempData.data;
    }

    @Override
    public void run() {
        // Receiver loop: each datagram becomes a byte array and is handed to `onMessage` until the
        // flag drops or the socket closes.
        isRunning = true;
        // Binds the loop to the socket that existed when it started, so a socket opened later by
        // `_send` is never read or closed by this thread.
        final DatagramSocket s = socket;
        try {
            while (isRunning && !s.isClosed()) {
                // A new packet object each time resets the length to the full buffer; the byte
                // array itself is shared.
                final DatagramPacket dp = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(dp);
                } catch (IOException e) {
                    continue;
                }
                // Copies only the received length, because the next `receive` overwrites the
                // shared buffer.
                onMessage(Arrays.copyOf(dp.getData(), dp.getLength()));
                TLog.e(buf.length, dp.getLength());
            }
        } catch (Exception e) {
            TLog.e(2, e);
            e.printStackTrace();
        } finally {
            // Tears down only if the field still holds this loop's socket; a newer socket and its
            // receiver stay untouched.
            if (socket == s) {
                isRunning = false;
                close();
            }
        }
    }

    private void onMessage(byte[] data) {
        // Reads the field once, so a concurrent clear in `_send` cannot null it between the check
        // and the call.
        MessageCallback callback = this.callback;
        if (callback != null) {
            callback.onMessage(data);
        }
    }


    /**
     * Sends the connect command and marks the server as `KServer.KEX`, naming it from `rsp.type`
     * or "KEX" when that key is absent. A null reply leaves the server unchanged.
     */
    private static void _login(KSClient2 client, KServer server) throws IOException, JSONException {
        String json = client._send(BaseKeCmd.connect());
        if (json == null) {
            return;
        }
        JSONObject jo = new JSONObject(json);
        server.setType(KServer.KEX);
        server.setServerName(jo.optJSONObject("rsp").optString("type", "KEX"));
    }

    /**
     * Rejects a null ip at once. Otherwise it connects on port 1702 and reuses the server already
     * known to `KommanderMgr` or makes a new one. On success it stores the client on it and
     * switches `KSData` to it. On any login failure the client is closed and the error is emitted.
     */
    public static Observable<Optional<KServer>> login(Context context, String ip, Integer mode) {
        if (ip==null) return Observable.error(new RuntimeException("not support"));
        return Observable.<Optional<KServer>>create(emitter -> {
            KSClient2 client = new KSClient2(ip, 1702);
            KServer server = KommanderMgr.get().getServer(ip);
            if (server == null) {
                server = new KServer();
                server.setIp(ip);
            }
            // The play URL uses the same ip with fixed port 19800 and a fixed path.
            server.setPlayUrl("http://" + ip + ":19800/live/brz.flv");
            try {
                _login(client, server);
            } catch (Exception e) {
                client.close();
                emitter.onError(e);
                emitter.onComplete();
                return;
            }
            // The open client, with its socket and receiver thread, now belongs to the server
            // object and stays open after this call.
            server.setObj(client);
            KSData.switchTo(server);
            emitter.onNext(Optional.ofNullable(server));
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ks -> {
                    // The Optional always holds the server here because the emitter only passes a
                    // non-null one; the mode type is set on the main thread.
                    ks.get().setModeType(1);
                    return Observable.just(ks);
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Dropping the flag and closing the socket ends the receiver loop; the field is nulled so the
     * next `_send` opens a new socket.
     */
    @Override
    public void close() {
        isRunning = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Maps the device's numeric input type to a `Source.SourceType`; several codes share one type,
     * for example 12 and 13 both give DVI and 24 and 80–83 all give NET, and any unlisted code
     * gives DEFAULT.
     */
    private static Source.SourceType sourceType(int type) {
        switch (type) {
            case 100:
                return Source.SourceType.IP;
            case 50:
            case 51:
                return Source.SourceType.DP4K;
            case 52:
            case 53:
                return Source.SourceType.DP4K30;
            case 54:
            case 55:
                return Source.SourceType.HDMI4K;
            case 56:
                return Source.SourceType.HD4K;
            case 57:
                return Source.SourceType.HD4K30;
            case 11:
                return Source.SourceType.HDMI;
            case 12:
            case 13:
                return Source.SourceType.DVI;
            case 14:
                return Source.SourceType.VGA;
            case 15:
            case 16:
                return Source.SourceType.SDI;

            case 18:
                return Source.SourceType.SVIDEO;
            case 19:
                return Source.SourceType.DP;
            case 20:
                return Source.SourceType.FIBER;
            case 17:
                return Source.SourceType.YPBPR;
            case 22:
                return Source.SourceType.USB;
            case 23:
                return Source.SourceType.HS;
            case 24:
                return Source.SourceType.NET;
            case 80:
            case 81:
            case 82:
            case 83:
                return Source.SourceType.NET;
        }
        return Source.SourceType.DEFAULT;
    }

    /**
     * Replaces the cached device model in four ordered steps. It reads inputs, then screens, then
     * the windows of each screen, then presets, each through `_sendWithRetry` on the single
     * scheduler. A missing required key throws `JSONException`, which `Observable.create` turns
     * into an error.
     */
    public Observable<Boolean> sync() {
        return Observable.<Boolean>create(emitter -> {
            KsNameModel nameModel = new KsNameModel();
            KSData.get().ksNameModel(nameModel);
            SparseArray<SparseArray<String>> winInfo = new SparseArray<>();
            // All window names for this device go under key 0 of the name model.
            nameModel.winInfo.put(0, winInfo);

            String inputJson = _sendWithRetry("[{\"cmd\":\"get\",\"object\":\"input\",\"slot\":0}]");
            JSONObject inputObj = new JSONObject(inputJson).getJSONObject("rsp");

            JSONArray inputArr = inputObj.getJSONArray("inputArr");
            List<List<Source>> ml = new ArrayList<>(inputArr.length());
            // Defaults of 8 columns and 6 rows apply when the reply omits these keys.
            KSData.get().monitorColNum = inputObj.optInt("monitorColNum", 8);
            KSData.get().monitorRowNum = inputObj.optInt("monitorRowNum", 6);
            KSData.get().sources = ml;
            for (int i = 0; i < inputArr.length(); i++) {
                JSONObject group = inputArr.getJSONObject(i);
                // The device counts slots and channels from 1; the model stores them from 0, so
                // slot 1 becomes group 0.
                int groupId = group.getInt("slot") - 1;
                group.getInt("type");

                JSONArray chanArr = group.getJSONArray("chanArr");
                List<Source> sl = new ArrayList<>(chanArr.length());
                ml.add(sl);
                for (int j = 0; j < chanArr.length(); j++) {
                    JSONObject chan = chanArr.getJSONObject(j);
                    Source source = new Source();
                    sl.add(source);
                    source.groupId = groupId;
                    source.sourceId = chan.getInt("id") - 1;

                    source.width = chan.getInt("resolW");
                    source.height = chan.getInt("resolH");
                    source.framerate = chan.getInt("framerate");
                    // The source stores the enum's ordinal, not the raw device code.
                    source.type = sourceType(chan.getInt("type")).ordinal();

                    source.num = chan.getInt("cropNum");
                    JSONArray monitorArr = chan.optJSONArray("monitorArr");
                    if (monitorArr != null) {
                        source.monitor = new int[monitorArr.length()];
                        for (int k = 0; k < monitorArr.length(); k++) {
                            source.monitor[k] = monitorArr.getInt(k);
                        }
                    }
                    List<CropSource> cl = source.cropSources = new ArrayList<>(source.num);
                    JSONArray cropArr = chan.optJSONArray("cropArr");
                    // Without a `cropArr`, `cropNum` placeholder crops are made with ids from 1
                    // and their id as name; for example cropNum 3 yields crops "1", "2", "3" with
                    // no coordinates set.
                    if (cropArr == null) {
                        for (int k = 0; k < source.num; k++) {
                            CropSource crop = new CropSource();
                            crop.id = k + 1;
                            crop.name = String.valueOf(crop.id);
                            cl.add(crop);
                        }
                    } else {
                        // Reads exactly `cropNum` entries, so a `cropArr` shorter than that count
                        // throws `JSONException`.
                        for (int k = 0; k < source.num; k++) {
                            JSONObject cropObj = cropArr.getJSONObject(k);
                            CropSource crop = new CropSource();
                            crop.id = cropObj.getInt("id");

                            crop.x = cropObj.getInt("x");
                            crop.y = cropObj.getInt("y");
                            crop.w = cropObj.getInt("w");
                            crop.h = cropObj.getInt("h");
                            crop.name = cropObj.getString("name");
                            cl.add(crop);
                        }
                    }
                    SparseArray<String> sourceInfo = nameModel.sourceInfo.get(groupId);
                    if (sourceInfo == null) {
                        sourceInfo = new SparseArray<>();
                        nameModel.sourceInfo.put(groupId, sourceInfo);
                    }
                    // An empty name falls back to a 1-based label; group 0 with source 2 becomes
                    // "IN1-3".
                    String sourceName = chan.optString("name");
                    if (!TextUtils.isEmpty(sourceName)) {
                        sourceInfo.put(source.sourceId, sourceName);
                    } else {
                        sourceInfo.put(source.sourceId, "IN" + (groupId + 1) + "-" + (source.sourceId + 1));
                        TLog.e(source.name());
                    }
                }
            }

            String screenJson = _sendWithRetry("[{\"cmd\":\"get\",\"object\":\"screen\",\"screenId\":0}]");
            JSONArray screenArr = new JSONObject(screenJson).optJSONObject("rsp").optJSONArray("screenArr");
            List<Screen> screens = new ArrayList<>(screenArr.length());
            KSData.get().screens = screens;
            for (int i = 0; i < screenArr.length(); i++) {
                JSONObject so = screenArr.getJSONObject(i);
                Screen screen = new Screen();
                screens.add(screen);

                // `portArr` holds col×row entries in row-major order, each with width at index 0
                // and height at 1. Row heights come from the first entry of each row and column
                // widths from the first row. With col 2 and row 3, heights use indices 0, 2 and 4
                // and widths use 0 and 1.
                screen.colWidth = new int[so.getInt("col")];
                screen.rowHeight = new int[so.getInt("row")];
                JSONArray portArr = so.getJSONArray("portArr");
                for (int j = 0; j < screen.rowHeight.length; j++) {
                    JSONArray ja = portArr.getJSONArray(j * screen.colWidth.length);
                    screen.rowHeight[j] = ja.getInt(1);
                }
                for (int j = 0; j < screen.colWidth.length; j++) {
                    JSONArray ja = portArr.getJSONArray(j);
                    screen.colWidth[j] = ja.getInt(0);
                }
                TLog.e(screen.colWidth, screen.rowHeight);
                // The 1-based `screenId` becomes a 0-based flag; a missing id gives -1.
                screen.flag = so.optInt("screenId", 0) - 1;
                screen.brightness = so.optInt("bright", 0);
                screen.blackScreen = so.optInt("black", 0) == 1;
                screen.freezeScreen = so.optInt("freeze", 0) == 1;
                screen.name = so.optString("name", null);


                // Window query per screen, sent with the device's 1-based screen id rebuilt from
                // the flag.
                String winJson = _sendWithRetry(String.format("[{\"cmd\":\"get\",\"object\":\"window\",\"screenId\":%d,\"windowId\":0}]", screen.flag + 1));
                JSONObject winObj = new JSONObject(winJson).getJSONObject("rsp");
                int winNum = winObj.getInt("windowNum");
                screen.layers = new ArrayList<>(winNum);
                JSONArray winArr = winObj.getJSONArray("windowArr");
                SparseArray<String> screenWin = winInfo.get(screen.flag);
                if (screenWin == null) {
                    screenWin = new SparseArray<>();
                    winInfo.put(screen.flag, screenWin);
                }
                // Loops to `windowNum`, not to the array length, so a shorter `windowArr` throws.
                for (int j = 0; j < winNum; j++) {
                    JSONObject win = winArr.getJSONObject(j);
                    Layer layer = new Layer();
                    screen.layers.add(layer);
                    // Each layer records its screen's flag in `winId` and its own 0-based window
                    // id in `flag`.
                    layer.winId = screen.flag;
                    layer.flag = win.getInt("windowId") - 1;
                    screenWin.put(layer.flag, win.optString("name", null));
                    layer.order = win.getInt("layer");
                    layer.deviceType = 10;
                    JSONObject cropObj = win.getJSONObject("crop");
                    layer.crop = new Bound(cropObj.getInt("x"),
                            cropObj.getInt("y"),
                            cropObj.getInt("w"),
                            cropObj.getInt("h"));
                    JSONObject posObj = win.getJSONObject("position");
                    layer.pos = new Bound(posObj.getInt("x"),
                            posObj.getInt("y"),
                            posObj.getInt("w"),
                            posObj.getInt("h"));

                    JSONObject sourceObj = win.getJSONObject("source");
                    // Slot and channel are converted to 0-based; the crop index is kept as the
                    // device sends it.
                    layer.setSource(sourceObj.getInt("slot") - 1, sourceObj.getInt("channel") - 1);
                    layer.cropSource = sourceObj.getInt("crop");
                }
                // Layers end up in ascending order of their `layer` value.
                Collections.sort(screen.layers, (a, b) -> a.order - b.order);
            }

            String presetJson = _sendWithRetry("[{\"cmd\":\"get\",\"object\":\"preset\",\"presetId\":0}]");
            JSONObject presetObj = new JSONObject(presetJson).getJSONObject("rsp");
            JSONArray presetArr = presetObj.getJSONArray("presetArr");
            List<Preset> pl = new ArrayList<>(presetArr.length());
            for (int i = 0; i < presetArr.length(); i++) {
                Preset preset = new Preset();
                JSONObject po = presetArr.getJSONObject(i);
                preset.id = po.getInt("presetId");
                preset.setName(po.getString("name"));
                pl.add(preset);
            }
            // The preset list is replaced as a whole, and `activePresetId` must be present or the
            // sync fails.
            KSData.get().presets = pl;
            KSData.get().activePresetId = presetObj.getInt("activePresetId");

            emitter.onNext(true);
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends one raw command without retry and requires the reply's `rsp` to be the string "OK";
     * any other string is thrown as a `KommanderError` carrying it.
     */
    public Observable<Boolean> send(String value) {
        return Observable.<Boolean>create(emitter -> {
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            String reString = _send(value);
            String re = new JSONObject(reString).getString("rsp");
            if ("OK".equals(re)) {
                emitter.onNext(true);
                emitter.onComplete();
            } else {
                throw new KommanderError(re);
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sleeps `delay` milliseconds on the shared single-thread scheduler, which holds back other
     * work queued there. It then sends without looking at the reply and emits the command text
     * itself. An interrupted sleep is ignored.
     */
    public Observable<String> send(String value, long delay) {
        return Observable.<String>create(emitter -> {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {
            }
            if (displayMode) {
                emitter.onComplete();
                return;
            }
            _send(value);
            emitter.onNext(value);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
