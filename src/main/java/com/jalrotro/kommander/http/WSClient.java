/*
 * Carries JSON command messages over a WebSocket to a control server and turns its replies and
 * pushed notifications into return values or EventBus events. A request goes through _send, which
 * registers a callback under the message's identificationID, sends the message, and blocks on a
 * latch until onMessage routes a reply with the same ID or the message's timeout passes. The typed
 * and Observable overloads build on _send and move the blocking onto the io scheduler. Messages
 * without an ID are decoded by type and posted on EventBus, and disconnect notices also fail every
 * pending request. The static login chain connects, authenticates, retries or asks the user, picks
 * a working mode and attaches the connected client to the returned KServer.
 */
package com.jalrotro.kommander.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloMsg;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.Monitor;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.TempBox;
import com.jalrotro.kommander.model.action.KommanderUpdateProgFileAction;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.utils.MyCatchUtil;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.widget.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance wraps one socket connection. The login chain builds a new instance for every
 * connection attempt and closes the previous one before connecting again.
 */
public class WSClient extends WebSocketClient implements Closeable {

    /**
     * Default port used by the one-argument constructor and the shorter login overloads. Because
     * the constructor sets isKapollo only for port 1704, clients on this port always report false.
     */
    private static final int PORT = 1702;
    /**
     * Maps a message type to the JSON key that holds its payload. It is static, so all instances
     * share it, and onMessage adds entries at runtime once it finds a fallback key for an unknown
     * type.
     */
    static final Map<String, String> keyMap = new HashMap<>();

    static {
        keyMap.put("KapolloMsg_GetDeviceFeatureInfo", "paramList");
        keyMap.put("KapolloMsg_UpdateDeviceListFeatureInfo", "FeatureInfoList");
        keyMap.put("KapolloMsg_GetDeviceListFeatureInfo", "FeatureInfoList");
        keyMap.put("KapolloMsg_InformAlarm", "InformAlarmList");
        keyMap.put("KapolloMsg_GetVenueMapImage", "image");
    }

    /**
     * Copied into every WsDisConnectEvent this client posts, so listeners can tell which kind of
     * connection dropped.
     */
    private boolean isKapollo = false;

    /**
     * 用来调试项目
     */
    public static WSClient debug() {
        WSClient client = new WSClient("0.0.0.0");
        client.offline(true);
        KServer kServer = new KServer();
        kServer.setType(0);
        kServer.setModeType(2);
        kServer.setSupportMode(2);
        kServer.setServerName("TEST");
        kServer.setIp("0.0.0.0");
        KommanderMgr.get().updateServer(kServer);
        return client;
    }

    /**
     * Pending requests keyed by identificationID. _send adds an entry before sending and removes
     * it after waiting, while onMessage reads the map on the socket thread. Iterating over the
     * values is wrapped in synchronized(msgCallBack), as Collections.synchronizedMap requires.
     */
    private final Map<String, MessageCallback> msgCallBack = Collections.synchronizedMap(new HashMap<>());

    /**
     * 没有服务器的模拟标志
     */
    public final boolean displayMode;
    /**
     * Checked first in _send. It is set by offline() and by the null-IP login path, and onOpen
     * clears it.
     */
    private boolean isOffline = false;

    public boolean isOffline() {
        return isOffline;
    }

    /**
     * 在没有服务器的情况下设置这个
     */
    public void offline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    WSClient(String serverIp, int port) {
        // With a null serverIp the string concatenation yields the literal host "null"; such
        // clients serve only as display-mode objects.
        super(URI.create("ws://" + serverIp + ":" + port));
        isKapollo = port == 1704;
        displayMode = serverIp == null;
    }

    private WSClient(String serverIp) {
        this(serverIp, PORT);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // A completed handshake clears the offline flag, so a client that was marked offline can
        // send again. The handshake object itself is posted for EventBus listeners.
        isOffline = false;
        EventBus.getDefault().post(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        TLog.i("onMessage", message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing code reads as 0. _send treats 1 as success, and 0 as success only for
            // thumbnail requests.
            int code = jsonObject.optInt("code", 0);
            // The type comes from "KommanderMsg", or from "KapolloMsg" when that is empty, so one
            // handler serves both message families.
            String msgType = jsonObject.optString("KommanderMsg");
            if (TextUtils.isEmpty(msgType)) {
                msgType = jsonObject.optString("KapolloMsg");
            }
            // Example: an unmapped type whose JSON has "MediaLibs" but no "data". The loop checks
            // "data", then "MediaLibs", picks it and caches it for that type. If none of the four
            // keys exists, "data" is used without caching, so the search runs again for the next
            // message of that type.
            String dataKey = keyMap.get(msgType);
            if (dataKey == null) {
                String[] keyArray = {"data", "MediaLibs", "ModuleList", "DevList"};
                // 没有找到任何键时默认使用 "data"
                dataKey = "data";
                for (String key : keyArray) {
                    if (jsonObject.has(key)) {
                        dataKey = key;
                        keyMap.put(msgType, key);
                        break;
                    }
                }
            }
            // opt returns null when the key is absent, so data can be null from here on.
            Object data = jsonObject.opt(dataKey);
            // A reply to a request carries identificationID. It goes only to the matching callback
            // and is never posted on EventBus. If the request already timed out and removed its
            // callback, the reply is dropped.
            String identificationID = jsonObject.optString("identificationID", null);
            if (identificationID != null) {
                MessageCallback callback = msgCallBack.get(identificationID);
                if (callback != null) {
                    callback.onMessage(code, data);
                }
            } else if ("KommanderMsg_DisconnectWebSocket".equals(msgType)) {
                KommanderError error = new KommanderError(0, msgType, (JSONObject) data);
                synchronized (msgCallBack) {
                    for (MessageCallback callback : msgCallBack.values()) {
                        callback.onMessage(0, error);
                    }
                }
                EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, false, data));
            } else if ("KapolloMsg_DisconnectWebSocket".equals(msgType)) {
                KommanderError error = new KommanderError(0, msgType, (JSONObject) data);
                synchronized (msgCallBack) {
                    for (MessageCallback callback : msgCallBack.values()) {
                        callback.onMessage(0, error);
                    }
                }
                EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, false, data));
            } else {
                // Unsolicited pushes: each case decodes the payload into model objects before
                // posting, and anything unlisted falls to the generic action.
                switch (msgType) {
                    case "KommanderMsg_UpdateViewCanvasInfo":
                        // Posts the CanvasPosition object itself, so subscribers match on that
                        // class rather than on a KommanderAction.
                        EventBus.getDefault().post(GsonUtil.defaultGson().fromJson(data.toString(), CanvasPosition.class));
                        break;
                    case "KommanderMsg_UpdateProgFileList":
                        // A null payload still posts an action, with a null list.
                        if (data == null) {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction(null));
                        } else {
                            EventBus.getDefault().post(new KommanderUpdateProgFileAction((List) GsonUtil.defaultGson().fromJson(data.toString(), new TypeToken<List<ProgramFile>>() {
                            }.getType())));
                        }
                        break;
                    case "KommanderMsg_UpdateMediaLibs":
                        if (data == null) {
                            EventBus.getDefault().post(new KommanderAction(msgType, (Object) null));
                        } else {
                            EventBus.getDefault().post(new KommanderAction(msgType, (Object) GsonUtil.defaultGson().fromJson(data.toString(), new TypeToken<List<MediaLib>>() {
                            }.getType())));
                        }
                        break;
                    // Each file in the pushed list is posted as its own event, in list order.
                    case "KommanderMsg_filePositionChanged":
                        List<ProgramFile> files = GsonUtil.defaultGson().fromJson(data.toString(), new TypeToken<List<ProgramFile>>() {
                        }.getType());
                        for (ProgramFile file : files) {
                            EventBus.getDefault().post(file);
                        }
                        break;
                    // Builds a map from each box's guid to box.toArray(); a later box with the
                    // same guid overwrites an earlier one. A null payload posts nothing at all.
                    case "KapolloMsg_UpdateDeviceListFeatureInfo":
                        if (data != null) {
                            List<TempBox> devList = GsonUtil.defaultGson().fromJson(data.toString(), new TypeToken<List<TempBox>>() {
                            }.getType());
                            Map<String, Object> result = new HashMap<>();
                            for (TempBox box : devList) {
                                result.put(box.getGuid(), box.toArray());
                            }
                            EventBus.getDefault().post(new KommanderAction(msgType, result));
                        }
                        break;
                    default:
                        // The cast picks the KommanderAction constructor that takes a JSONObject.
                        // Arrays, strings and null use the Object overload instead.
                        if (data instanceof JSONObject) {
                            EventBus.getDefault().post(new KommanderAction(msgType, (JSONObject) data));
                        } else {
                            EventBus.getDefault().post(new KommanderAction(msgType, data));
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        //1000 正常关闭 server 端收到一个特殊的请求，server 希望连接关闭
        //1006 是一个保留代码，默认没有使用在连接突然丢失的情况下（如连接时崩溃，或者网络错误被强行终止）
        if (remote) {
            if(code == 1006){
                //网络错误
                EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, true, null));
            }else{
                EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, false, null));
            }
        }else{
            if(code != 1000){
                EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, true, null));
            }
        }

    }

    @Override
    public void onError(Exception ex) {
        // Errors are only logged here. Pending callbacks are not woken by this method.
        ex.printStackTrace();
        TLog.i("onError", ex);
    }

    /**
     * Serializes the message with Gson and sends it as text. If the socket is not connected, a
     * close event flagged true is posted and a KommanderError with the localized connection-lost
     * text is thrown, so both EventBus listeners and the caller see the failure.
     */
    public void send(KommanderMsg msg) {
        try {
            String json = GsonUtil.defaultGson().toJson(msg);
            TLog.i("send", json);
            send(json);
        } catch (NotYetConnectedException | WebsocketNotConnectedException ignore) {
            EventBus.getDefault().post(WsDisConnectEvent.close(isKapollo, true, null));
            throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.error_connect_break));
        }

    }

    /**
     * Blocking request and reply, matched by identificationID. Call it off the main thread, since
     * it waits up to msg.timeout seconds. It returns the raw payload, which may be a JSONObject, a
     * JSONArray or null, and it throws KommanderError on refusal (the server code), on timeout
     * (-2), when offline (-4) or on a closed socket (-1).
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "unchecked"})
    <T> T _send(KommanderMsg msg) {
        // The offline check comes first, so an offline client reports -4 even when its socket is
        // also closed.
        if (isOffline()) {
            TLog.e(msg);
            throw new KommanderError(-4);
        }
        if (isClosed() || isClosing()) {
            throw new KommanderError(-1);
        }
        // The latch has a count of one and is released only by the callback, once a reply or a
        // disconnect notice arrives.
        final CountDownLatch latch = new CountDownLatch(1);
        final TempData<T> tempData = new TempData<>();
        final MessageCallback callback = new MessageCallback() {
            @Override
            public boolean onMessage(int code, Object data) {
                // Example: a reply {code:1, data:{...}} stores the payload. A reply with code 3
                // and an object payload becomes KommanderError(3, cmd, payload). A disconnect
                // notice arrives with code 0 and a KommanderError, which is kept as it is.
                if (code == 1 || (code == 0 && "KommanderMsg_GetThumbnailImage".equals(msg.getCmd()))) {
                    tempData.data = (T) data;
                } else if (data instanceof KommanderError) {
                    tempData.error = (KommanderError) data;
                } else {
                    tempData.error = new KommanderError(code, msg.getCmd(), (JSONObject) data);
                }
                // TempData starts with timeOut true, and only this callback clears it. If it is
                // still true after the wait, no reply came.
                tempData.timeOut = false;
                latch.countDown();
                return true;
            }
        };
        // The callback is registered before sending, so a reply that arrives very quickly still
        // finds it.
        msgCallBack.put(msg.getIdentificationID(), callback);
        send(msg);
        try {
            // Returns on reply or after msg.timeout seconds. An interrupt is only logged, and
            // without a reply it ends up reported as a timeout.
            latch.await(msg.timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Removed whether or not a reply came, so late replies for this ID are dropped in
        // onMessage.
        msgCallBack.remove(msg.getIdentificationID());
        // The error is checked before the timeout flag, so a refusal is reported with its own code
        // rather than -2.
        if (tempData.error != null) {
            throw tempData.error;
        }
        if (tempData.timeOut) {
            throw new KommanderError(-2);
        }
        // May be null when the reply had no field under the chosen payload key.
        return tempData.data;
    }

    /**
     * Returns JSON payloads unchanged for Object, JSONObject and JSONArray targets. Other types
     * are rebuilt by Gson from data.toString(); for example, a JSONArray of libraries becomes
     * List<MediaLib>. A null payload returns null without parsing.
     */
    private <T> T _send(KommanderMsg msg, Type baseActionType) throws TimeoutException {
        Object data = _send(msg);
        if (data == null) return null;
        if (baseActionType == Object.class || baseActionType == JSONObject.class || baseActionType == JSONArray.class) {
            return (T) data;
        } else {
            return GsonUtil.defaultGson().fromJson(data.toString(), baseActionType);
        }
    }

    <T> T _send(KommanderMsg msg, Class<T> type) throws TimeoutException {
        // Same as the Type variant, except that a String target is also passed through without
        // Gson parsing.
        Object data = _send(msg);
        if (data == null) return null;
        if (type == Object.class || type == String.class || type == JSONObject.class || type == JSONArray.class) {
            return (T) data;
        } else {
            return GsonUtil.defaultGson().fromJson(data.toString(), type);
        }
    }


    /**
     * 界面调用此方法将自动在异步线程执行
     *
     * @param msg            消息
     * @param baseActionType 接受类型
     * @param <T>            期望的类型
     * @return 返回值
     */
    public <T> Observable<Optional<T>> send(final KommanderMsg msg, final Type baseActionType) {
        // The result is wrapped in Optional because RxJava 2 rejects null items. The blocking
        // _send runs on the io scheduler, and anything it throws inside create reaches the
        // subscriber's onError on the main thread.
        return Observable.create((ObservableOnSubscribe<Optional<T>>) emitter -> emitter.onNext(Optional.ofNullable(_send(msg, baseActionType))))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<Optional<T>> send(final KommanderMsg msg, final Class<T> type) {
        return Observable.create((ObservableOnSubscribe<Optional<T>>) emitter -> {
            emitter.onNext(Optional.ofNullable(_send(msg, type)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> sendNoReturn(final KommanderMsg msg) {
        // Fire and forget: emits true once the text is handed to the socket. No callback is
        // registered, so a reply carrying an ID is dropped.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            send(msg);
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Accepts only a two-part "major.minor" version with major 1 and minor at most 0. Example:
     * "1.0" passes. "1.1", "2.0", "1.0.3", null or non-numeric parts throw KommanderError(-6) with
     * the product name in the message, which login shows in a dialog.
     */
    private static boolean checkVersion1(Context context, String more, String name) {
        if (more != null) {
            String[] version = more.split("\\.");
            if (version.length == 2) {
                try {
                    int vMajor = Integer.parseInt(version[0]);
                    int vMinor = Integer.parseInt(version[1]);
                    if (vMajor == 1 && vMinor <= 0) {
                        return true;
                    }
                } catch (NumberFormatException ignorable) {
                }
            }
        }
        throw new KommanderError(-6, AppApplication.Companion.getInstance().getString(R.string.message_version_conflict, name));
    }


    /**
     * 登陆软件
     *
     * @param serverIp 服务器IP
     * @param username 用户名
     * @param password 密码
     * @param context  提示的上下文
     * @param modeType 期望的模式
     * @return 服务器信息，并且已经连上
     */
    public static Observable<Optional<KServer>> login(String serverIp, String username, String password,
                                                      Integer modeType, Context context) {
        // Uses the default port and an offlineMode function that always answers false.
        return login(serverIp, username, password, modeType, context, wsClient -> false);
    }

    private static Observable<Optional<KServer>> loginWidth(TempData<WSClient> refService, String serverIp, int port,
                                                            String username, String password, Integer modeType,
                                                            Context context, Function<WSClient, Boolean> offlineMode) {
        // forceLogin and retryCount are created once per call and captured by the lambdas, so
        // their values carry over when retryWhen resubscribes to the connect block.
        TempData<Boolean> forceLogin = new TempData<>();
        TempData<Integer> retryCount = new TempData<>();
        retryCount.data = 1;//被占用时先重试一次
        forceLogin.data = false;
        return Observable.create((ObservableOnSubscribe<Optional<KServer>>) emitter -> {
            // Each resubscription closes the previous attempt's client first. refService always
            // points at the newest one, which the later login stages use.
            if (refService.data != null) {
                refService.data.closeBlocking();
            }
            WSClient wsClient = new WSClient(serverIp, port);
            refService.data = wsClient;
            try {
                // Waits up to four seconds for the handshake. If it fails, the client is closed
                // and the error is -2, which login may turn into offline mode.
                boolean connected = wsClient.connectBlocking(4, TimeUnit.SECONDS);
                if (!connected) {
                    wsClient.close();
                    emitter.onError(new KommanderError(-2));
                    return;
                }
            } catch (Exception ignorable) {
                wsClient.close();
                ignorable.printStackTrace();
                return;
            }
            // Carries this device's id and the forceLogin flag. The flag becomes true only after
            // the seize handling below.
            KommanderMsg authentication = KommanderMsg.authentication(serverIp, username, password, KommanderMgr.get().getDeviceId(
            ), forceLogin.data, 0);
            Optional<KServer> serverO = Optional.ofNullable(wsClient._send(authentication, KServer.class));
            serverO.get().setIp(serverIp);
            serverO.get().setPassword(password);
            serverO.get().setUsername(username);
            serverO.get().setType(0);
            // A null requested mode is stored as 0 on the returned server.
            if (modeType == null) {
                serverO.get().setModeType(0);
            } else {
                serverO.get().setModeType(modeType);
            }
            // Throwing here inside create routes the -6 error to onError, and the outer retryWhen
            // in login shows it to the user.
            checkVersion1(context, serverO.get().getProtocolVersion(), serverO.get().getProductName());
            emitter.onNext(serverO);
            emitter.onComplete();
        }).retryWhen(observable -> observable.flatMap((Function<Throwable, Observable<Boolean>>) throwable -> {
            if (throwable instanceof KommanderError) {
                KommanderError kError = (KommanderError) throwable;
                if (kError.code == 2) {
                    return Observable.create((ObservableOnSubscribe<Boolean>) subject -> {
                        if (kError.code == 2) {
                            // retryCount starts at 1, so the first code-2 refusal just waits one
                            // second and retries with the same flags. A later refusal goes on to
                            // the deviceid check.
                            if (retryCount.data > 0) {
                                retryCount.data--;
                                Observable.timer(1, TimeUnit.SECONDS).subscribe(aLong -> {
                                    subject.onNext(true);
                                    subject.onComplete();
                                }, throwable1 -> subject.onError(new KommanderError(-4)));
                                return;
                            }
                            // If the error data names this same device, the attempt is repeated
                            // with forceLogin set and no prompt. Otherwise a dialog shows the
                            // other device id and lets the user choose.
                            String deviceId = kError.data.optString("deviceid");
                            if (KommanderMgr.get().getDeviceId().equals(deviceId)) {
                                forceLogin.data = true;
                                subject.onNext(true);
                                subject.onComplete();
                            } else {
                                AlertDialog dialog = new AlertDialog(context)
                                        .setMessage(AppApplication.Companion.getInstance().
                                                getString(R.string.message_tip_connect_seize, deviceId))
                                        .setPositiveButton(AppApplication.Companion.getInstance().getString
                                                (R.string.go_on), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Continue sets forceLogin before signalling, so the
                                                // next attempt's authentication message asks to take
                                                // the session over.
                                                forceLogin.data = true;
                                                dialogInterface.dismiss();
                                                subject.onNext(true);
                                                subject.onComplete();
                                            }
                                        })
                                        .setNegativeButton(AppApplication.Companion.getInstance().getString(R.string.cancel), null);
                                // Any other dismissal ends login with -4. After Continue the
                                // emitter has already completed, and RxJava disposes it on
                                // completion, so the check skips the error.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (!subject.isDisposed()) {
                                            subject.onError(new KommanderError(-4));
                                        }
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
                } else {
                    return Observable.error(throwable);
                }
            } else {
                return Observable.error(throwable);
            }
        }));

    }


    /**
     * Resolves the working mode, treating supportMode as bit flags. Example: supportMode 6 with
     * modeType 2 gives 2&6=2, so 2 is used; modeType 1 gives 1&6=0 and an error. modeType 0 passes
     * the bit test and falls through. A single supported mode (1, 2 or 4) is used as it is, and
     * other combinations consult a stored preference.
     */
    private static Observable<Integer> chooseServerType(Context context, Optional<KServer> serverO) {
        KServer kServer = serverO.get();
        int serverType = kServer.getSupportMode();
        // A server that supports no mode ends login with a -6 error, which login shows in a
        // dialog.
        if (serverType == 0) {
            return Observable.error(new KommanderError(-6, context.getString(R.string.tip_kommander_mode_none)));
        }
        if (kServer.getType() != null) {
            Integer type = kServer.getModeType();
            if (type == null || (type & serverType) != type) {
                return Observable.error(new KommanderError(-6, context.getString(R.string.tip_kommander_mode_none_limit)));
            } else {
                if (type != 0) {
                    return Observable.just(type);
                }
            }
        }
        if (serverType == 1 || serverType == 2 || serverType == 4) {
            return Observable.just(serverType);
        } else {
            TLog.e(Thread.currentThread().getName());
            return Observable.create((ObservableOnSubscribe<Integer>) (emitter) -> {
                // The stored preference decides between 1 and 4 when the supportMode value has
                // more than one bit set.
                emitter.onNext(MmkvHelper.Companion.getInstance().getBoolean("isAdminKommanderModel",false) ? 1 : 4);
                emitter.onComplete();
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
        }

    }

    /**
     * Asks the user to switch the server's role. Confirming sends roleChange(true) over the
     * connected client and continues with the same server data. Any other dismissal fails with -4.
     */
    private static Observable<Optional<KServer>> changeRoleType(Context context, WSClient wsClient, Optional<KServer> serverO) {
        return Observable.create((ObservableOnSubscribe<Optional<KServer>>) emitter -> {
            AlertDialog dialog = new AlertDialog(context)
                    .setMessage("当前服务器工作在【备端】")
                    .setPositiveButton("切换为主端", (dialogInterface, i) -> {
                        wsClient.send(KommanderMsg.roleChange(true));
                        dialogInterface.dismiss();
                        emitter.onNext(serverO);
                        emitter.onComplete();
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            dialog.show();
            dialog.setOnDismissListener(dialogInterface -> {
                if (!emitter.isDisposed()) {
                    emitter.onError(new KommanderError(-4));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * 登陆
     *
     * @param serverIp    服务器IP
     * @param username    用户名
     * @param password    密码
     * @param modeType    期望的模式
     * @param context     弹出界面的context
     * @param offlineMode 判断是否离线模式
     * @return 数据
     */
    public static Observable<Optional<KServer>> login(String serverIp, String username, String password,
                                                      Integer modeType, Context context,
                                                      Function<WSClient, Boolean> offlineMode) {
        // Delegates with the default port. The client's own Kapollo flag is derived from the port
        // in the constructor.
        return login(serverIp, PORT, username, password, modeType, context, false, offlineMode);
    }

    /**
     * 登陆
     *
     * @param serverIp    服务器IP
     * @param username    用户名
     * @param password    密码
     * @param offlineMode 判断是否离线模式
     * @return 数据
     */
    public static Observable<Optional<KServer>> login(String serverIp, int port, String username, String password,
                                                      Integer modeType, Context context, boolean isKapollo,
                                                      Function<WSClient, Boolean> offlineMode) {
        // A null IP skips the network entirely: it emits a KServer in mode 1 whose client is in
        // display mode and marked offline.
        if (serverIp == null) {
            return Observable.create(emitter -> {
                KServer kServer = new KServer();
                kServer.setType(0);
                kServer.setModeType(1);
                WSClient data = new WSClient(null, port);
                data.isOffline = true;//赋值为离线
                kServer.setObj(data);
                emitter.onNext(Optional.of(kServer));
            });
        }
        // Shared by every stage below, so role change, mode announcement and cleanup all act on
        // the client made by the latest connection attempt.
        TempData<WSClient> refService = new TempData<>();
        return loginWidth(refService, serverIp, port, username, password, modeType, context, offlineMode)
                .flatMap((Function<Optional<KServer>, ObservableSource<Optional<KServer>>>)
                        optional -> {
                            // A server reporting role 4 goes through the role-change dialog before
                            // mode selection.
                            if (optional.get().getRole() == 4) {
                                return changeRoleType(context, refService.data, optional);
                            } else {
                                return Observable.just(optional);
                            }
                        }).flatMap((Function<Optional<KServer>, ObservableSource<Optional<KServer>>>) optional -> {
                    // A modeType extra on the launching Activity overrides chooseServerType. Mode
                    // 1 is never announced to the server, while any other mode is sent with
                    // loginMode. Send failures are only logged, so login still succeeds. Example:
                    // extra 2 leads to loginMode(2) and a KServer with modeType 2.
                    int mode = getModeTypeFromContext(context);
                    if (mode != 0) {
                        try {
                            if (mode != 1) {
                                refService.data.send(KommanderMsg.loginMode(mode));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        optional.get().setType(0);
                        optional.get().setModeType(mode);
                        // Attaching the client through setObj is how callers get the connected
                        // WSClient back from login.
                        optional.get().setObj(refService.data);
                        return Observable.just(optional);
                    } else {
                        return chooseServerType(context, optional).flatMap((Function<Integer, ObservableSource<Optional<KServer>>>) type -> {
                            try {
                                if (type != 1) {//还得告诉服务器
                                    refService.data.send(KommanderMsg.loginMode(type));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            optional.get().setType(0);
                            optional.get().setModeType(type);
                            optional.get().setObj(refService.data);
                            return Observable.just(optional);
                        });
                    }
                })
                .retryWhen(observable -> observable.flatMap((Function<Throwable, Observable<Boolean>>) throwable -> {
                    if (throwable instanceof KommanderError) {
                        KommanderError error = (KommanderError) throwable;
                        if (error.code == -6) {
                            return Observable.create((ObservableOnSubscribe<Boolean>) subject -> {
                                AlertDialog dialog = new AlertDialog(context)
                                        .setMessage(error.toString())
                                        .setPositiveButton(R.string.close, null);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        subject.onError(new KommanderError(-4));
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }).subscribeOn(AndroidSchedulers.mainThread());
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                }))
                .onErrorResumeNext(throwable -> {
                    // If connecting failed or timed out (-2) and mode 2 was requested, login falls
                    // back to the server record held by KommanderMgr and attaches an offline
                    // client to it, instead of failing.
                    if (throwable instanceof KommanderError &&
                            ((KommanderError) throwable).code == -2 &&
                            modeType != null && modeType == 2) {
                        //指定该模式并且连不上服务器时使用离线模式
                        KServer kServer = KommanderMgr.get().getServer(serverIp, username, modeType);
                        // Normally the client from the failed attempt is reused and just marked
                        // offline. A new one is built only if no attempt ever created one.
                        if (refService.data == null) {
                            refService.data = new WSClient(serverIp);
                            TLog.e("offline");
                        }
                        refService.data.offline(true);
                        kServer.setObj(refService.data);
                        return Observable.just(Optional.of(kServer));
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .doOnError(throwable -> {
                    // On any remaining error the latest client is closed, so a failed login leaves
                    // no open socket.
                    if (refService.data != null) {
                        refService.data.close();
                    }
                }).doOnNext((Consumer<Optional<KServer>>)
                kServerOptional -> {
                })
                .doOnDispose(() -> {
                    // Disposing the subscription closes whatever client the latest attempt
                    // created.
                    TLog.e("=========================================");
                    if (refService.data == null) {
                        return;
                    }
                    refService.data.close();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ProjectInfo> refreshAll() {
        // Runs the chain of blocking requests in _getProjectInfo on the io thread. Any request
        // failure reaches onError.
        return Observable.create((ObservableOnSubscribe<ProjectInfo>) emitter -> emitter.onNext(_getProjectInfo())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses a bundled asset into ProjectInfo for display mode. It never returns null: a read
     * failure is logged and a RuntimeException is thrown.
     */
    public static ProjectInfo getDisplayProjectInfo(String name) {
        InputStream is = null;
        try {
            is = AppApplication.Companion.getInstance().getAssets().open(name);
            return GsonUtil.parseFromFile(is, ProjectInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new RuntimeException("演示模式异常");
    }

    /**
     * Requests are sent one after another, each waiting for its own reply before the next goes
     * out. A failure in any of them except the selected-file query aborts the whole refresh. List
     * requests get a six-second wait through timeout(6).
     */
    private ProjectInfo _getProjectInfo() throws TimeoutException, JSONException {
        if (displayMode) {
            return getDisplayProjectInfo("kommander/project.json");
        }
        ProjectInfo projectInfo = new ProjectInfo();
        JSONObject projectName = _send(KommanderMsg.projectInfo().timeout(6));
        if (projectName == null) {
            projectInfo.setProjectName(null);
        } else {
            projectInfo.setProjectName(projectName.optString("projectName"));
        }
        // With no project open, the remaining queries are skipped and an object with only a null
        // name is returned.
        if (projectInfo.getProjectName() == null) return projectInfo;
        projectInfo.setMediaLibs(_send(KommanderMsg.mediaLibs().timeout(6), new TypeToken<List<MediaLib>>() {
        }.getType()));
        JSONObject idObj = _send(KommanderMsg.getPrePlanUsingMark());
        projectInfo.setOutPutingPrePlanId(idObj.optString("outPutingPrePlanId"));
        projectInfo.setEditingPrePlanId(idObj.optString("editingPrePlanId"));
        projectInfo.setBlackScreen(((JSONObject) _send(KommanderMsg.blackScreen())).optBoolean("blackscreen"));
        projectInfo.setMute(((JSONObject) _send(KommanderMsg.mute())).optBoolean("mute"));
        projectInfo.setVolume(((JSONObject) _send(KommanderMsg.volume())).optInt("volume"));
        projectInfo.setCanvasPosition(_send(KommanderMsg.canvasPosition(), CanvasPosition.class));
        projectInfo.setProgramFiles(_send(KommanderMsg.programFileList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType()));
        // Screens are decoded with the same ProgramFile element type as program files.
        projectInfo.setScreens(_send(KommanderMsg.updateScreenList().timeout(6), new TypeToken<List<ProgramFile>>() {
        }.getType()));
        projectInfo.setMonitors(_send(KommanderMsg.getMonitors().timeout(6), new TypeToken<List<Monitor>>() {
        }.getType()));
        // getBoolean throws JSONException when realMode is missing, unlike the opt* reads around
        // it, so that case fails the whole refresh.
        projectInfo.setRealMode(((JSONObject) _send(KommanderMsg.getPretidingMode())).getBoolean("realMode"));
        projectInfo.setLotteryState(((JSONObject) _send(KommanderMsg.getLotteryState())).optInt("state"));
        try {
            // A failure fetching the selected file is ignored and leaves it unset.
            projectInfo.setSelectFile(((JSONObject) _send(KommanderMsg.getSelectFile())).optString("id"));
        } catch (Exception ignore) {
        }
        return projectInfo;
    }

    public Observable<List<FunctionTab>> refreshZKAll() {
        // Fetches the function tabs on the io thread and decodes the payload into a list of
        // FunctionTab.
        return Observable.create((ObservableOnSubscribe<List<FunctionTab>>) emitter -> emitter.onNext(_send(KommanderMsg.getFunTab(), new TypeToken<List<FunctionTab>>() {
        }.getType()))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void loadModuleIcon(FunctionTab funTab, ImageView into) {
        // A cached drawable is applied right away and no request is made.
        Drawable drawable = MyCatchUtil.get().getModuleIcon(funTab.getIconGuid());
        if (drawable != null) {
            into.setBackground(drawable);
            return;
        }
        // The view is tagged with this guid. The async result is applied only if the tag still
        // holds the same guid object, so a view rebound to another tab meanwhile keeps its new
        // icon.
        into.setTag(funTab.getIconGuid());
        Observable.create((ObservableOnSubscribe<Drawable>) emitter -> {
            JSONObject json;
            if (displayMode) {
                json = new JSONObject();
                // In display mode the icon asset is a two-element string array: the first entry
                // fills the normal image, the second the selected image.
                String[] strings = GsonUtil.parseFromAsset(AppApplication.Companion.getInstance(), "kapollo/icon/" + funTab.getIconGuid(), String[].class);
                json.put("normalNormalImage", strings[0]);
                json.put("selectNormalImage", strings[1]);
            } else {
                json = _send(KapolloMsg.getModuleIcon(funTab.getIconGuid()));
            }
            // updateModuleIcon builds the drawable from the JSON and caches it, so later calls
            // take the early return above.
            emitter.onNext(MyCatchUtil.get().updateModuleIcon(funTab.getIconGuid(), json));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) throws Exception {
                        if (funTab.getIconGuid() == into.getTag()) {
                            into.setBackground(drawable);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TLog.e(throwable);
                        if (funTab.getIconGuid() == into.getTag()) {
                            // On failure the view is cleared rather than left showing a previous
                            // tab's icon.
                            into.setBackground(null);
                        }
                    }
                });
    }

    /**
     * Reads an asset into a string using available() as the buffer size and the platform default
     * charset. It returns null when the asset cannot be opened or read.
     */
    public static String readString(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = AppApplication.Companion.getInstance().getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String loadLocalImage(Media media) {
        // Stores the result on the media object, so only the first call reads the asset. It
        // returns null when the asset is missing.
        if (media.getThumb() != null) {
            return media.getThumb();
        }
        media.setThumb(readString("kommander/media/" + media.getId()));
        return media.getThumb();
    }

    public void loadImage(Media media, ImageView into, Consumer<? super Throwable> error) {
        // Tagging the view with the media id lets stale results for a recycled view be ignored in
        // the subscriber.
        into.setTag(media.getId());
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            // A thumbnail already stored on the media skips both the asset read and the server
            // request.
            String localBase64 = media.getThumb();
            if (localBase64 != null) {
                emitter.onNext(MyCatchUtil.base64ToBitmap(localBase64));
            } else {
                String base64;
                if (displayMode) {
                    base64 = loadLocalImage(media);
                } else {
                    JSONObject json = _send(KommanderMsg.thumb(media.getId()));
                    base64 = json.optString("image");
                }
                // Kept on the media object so later loads of the same item decode it without
                // another request.
                media.setThumb(base64);
                emitter.onNext(MyCatchUtil.base64ToBitmap(base64));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (media.getId().equals(into.getTag())) {
                        into.setImageDrawable(null);
                        into.setBackground(new BitmapDrawable(into.getResources(), bitmap));
                    }
                }, throwable -> {
                    if (media.getId().equals(into.getTag())) {
                        if (error == null) {
                            into.setImageDrawable(null);
                            // Without an error callback a load-failure drawable is shown. With
                            // one, the callback alone handles the failure.
                            into.setBackgroundResource(R.drawable.img_loadfail);
                        } else {
                            error.accept(throwable);
                        }
                    }
                });
    }


    public void loadMonitorImage(String monitorId, View view, Consumer<? super Throwable> error) {
        // Unlike loadImage, nothing is cached and there is no tag check: every call asks the
        // server, and the latest result to arrive sets the background.
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            JSONObject json = _send(KommanderMsg.getMonitorThumbnail(monitorId));
            emitter.onNext(MyCatchUtil.base64ToBitmap(json.optString("image")));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> view.setBackground(new BitmapDrawable(view.getResources(), bitmap))
                        , throwable -> {
                            if (error == null) {
                                view.setBackgroundResource(R.drawable.img_loadfail);
                            } else {
                                error.accept(throwable);
                            }
                        });
    }

    public void loadImage(Media media, ImageView into) {
        // Passing null selects the default load-failure drawable.
        loadImage(media, into, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Mutable holder, used as the result box for _send and as shared state captured by login's
     * lambdas. timeOut starts true and is cleared only when a reply arrives.
     */
    public static final class TempData<T> {
        KommanderError error;
        boolean timeOut = true;
        T data;
    }

    /**
     * Called on the socket thread with the server code and payload, or with code 0 and a
     * KommanderError when the server announces a disconnect.
     */
    private interface MessageCallback {
        /**
         * @param code 返回码
         * @param data 返回的数据或者异常
         */
        boolean onMessage(int code, Object data);
    }

    /**
     * Returns 0 when the context is not an Activity or has no modeType extra. login treats 0 as
     * "let chooseServerType decide".
     */
    private static int getModeTypeFromContext(Context context) {
        int modeType = 0;
        if (context instanceof Activity) {
            modeType = ((Activity) context).getIntent().getIntExtra("modeType", 0);
        }
        return modeType;
    }
}
