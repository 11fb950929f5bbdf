// Stand-in for the Kommander media/display server: the WSClient JSON protocol over WebSocket (ws://127.0.0.1:1702),
// answered from a project state loaded from kommander-server.json, with changes pushed to all logged-in clients.
package standin.kommander;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class KommanderServer {
    public static final int DEFAULT_PORT = 1702;
    public static final String DATA_FILE = "kommander-server.json";

    // ---- state, as stored in the data file (JSON names are the ones the client reads with Gson)
    public static class State {
        public String username, password, productName, protocolVersion, serverName, playUrl;
        public int supportMode, role, maxConnections = 4;
        public boolean showPreediting, showUpdate, isNotTimeLine, homePageSwitch;
        public String sessionDeviceId;
        public Project project;
    }

    public static class Project {
        public String projectName;
        public List<MediaLib> mediaLibs = new ArrayList<>();
        public Map<String, List<ProgramFile>> presets = new LinkedHashMap<>();
        public List<ProgramFile> windows = new ArrayList<>();
        public List<ProgramFile> output;
        public List<ProgramFile> screens = new ArrayList<>();
        public CanvasPosition canvas = new CanvasPosition();
        public List<Monitor> monitors = new ArrayList<>();
        public boolean monitorsOn = true, mute, blackscreen, realMode;
        public int volume, lotteryState, light, contrast, userMode = 1;
        public String editingPrePlanId = "", outPutingPrePlanId = "", selectFile = "";
        public JsonArray schedule = new JsonArray();
    }

    public static class Media {
        public String id, name, thumb, url;
        public int type;
        public boolean isGroup, isInsert;
        public List<Media> data;
    }

    public static class MediaLib {
        @SerializedName("MediaGroup") public String name;
        @SerializedName("MediaGrouptype") public int type;
        public List<Media> data = new ArrayList<>();
    }

    public static class PointRect {
        @SerializedName("leftTop.x") public float ltX;
        @SerializedName("leftTop.y") public float ltY;
        @SerializedName("rightTop.x") public float rtX;
        @SerializedName("rightTop.y") public float rtY;
        @SerializedName("leftBottom.x") public float lbX;
        @SerializedName("leftBottom.y") public float lbY;
        @SerializedName("rightBottom.x") public float rbX;
        @SerializedName("rightBottom.y") public float rbY;
    }

    /** A window on the canvas (also used for screens). duration (ms) is this stand-in's own field. */
    public static class ProgramFile {
        public String id, name;
        public Media media;
        public PointRect position;
        public int volume;
        public boolean bMute;
        public Integer duration;
    }

    public static class CanvasPosition {
        public float x, y, nx, ny, w = 1920, h = 1080;
    }

    public static class Monitor {
        public String guid, name;
    }

    /** Per-connection login state. */
    static class Session {
        boolean auth;
        String deviceId;
        int mode;
    }

    /** Per-window play state: 0 none, 1 play, 2 pause, 3 stop; pos in ms at time since. */
    static class Play {
        int state, pos;
        long since;
    }

    static class Fail extends RuntimeException {
        final int code;
        final JsonObject data;

        Fail(int code, JsonObject data) {
            this.code = code;
            this.data = data;
        }
    }

    private static final Gson gson = new Gson();
    private static final int MT_PREVPLAN = 0x20000, MT_OFFICE = 0xe040, MT_BROWSER = 4096;

    private final State state;
    private final WebSocketServer ws;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Play> plays = new HashMap<>();
    private final Map<String, Integer> pages = new HashMap<>();
    private String holder;
    private volatile Exception startError;

    public KommanderServer(State state, int port) {
        this.state = state;
        this.holder = state.sessionDeviceId;
        Project p = state.project;
        if (p != null && p.output == null) p.output = copy(p.windows);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Session());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (KommanderServer.this) {
                    Session s = conn.getAttachment();
                    if (s != null && s.auth) {
                        s.auth = false;
                        if (s.deviceId != null && s.deviceId.equals(holder) && sessions(holder).isEmpty()) holder = null;
                    }
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                KommanderServer.this.onMessage(conn, message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) startError = ex;
                ex.printStackTrace();
                started.countDown();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
    }

    public KommanderServer(Path dataFile, int port) throws IOException {
        this(load(dataFile), port);
    }

    public KommanderServer(int port) throws IOException {
        this(load(null), port);
    }

    public KommanderServer() throws IOException {
        this(DEFAULT_PORT);
    }

    /** Reads the data file; null means the kommander-server.json beside this class (class path, then source tree). */
    public static State load(Path dataFile) throws IOException {
        if (dataFile != null) {
            try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                return gson.fromJson(r, State.class);
            }
        }
        InputStream in = KommanderServer.class.getResourceAsStream(DATA_FILE);
        if (in == null) return load(Paths.get("stubs/server/standin/kommander", DATA_FILE));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(r, State.class);
        }
    }

    /** Starts listening and returns once the port is bound. */
    public void start() throws InterruptedException {
        ws.start();
        started.await();
        if (startError != null) throw new IllegalStateException("cannot listen", startError);
        // The library's selector, as it ends a write on a connection, can clear the write interest that a frame queued
        // meanwhile has just set, and that frame would wait for the connection's next write: ask again for what waits.
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket c : ws.getConnections()) {
                if (c.hasBufferedData()) ws.onWriteDemand(c);
            }
        }, 10, 10, TimeUnit.MILLISECONDS);
    }

    public void stop() throws InterruptedException {
        flusher.shutdownNow();
        ws.stop(1000);
    }

    public State getState() {
        return state;
    }

    /** Pushes KommanderMsg_DisconnectWebSocket {discode, deviceid} to every logged-in client and logs them out. */
    public synchronized void disconnectAll(int discode, String deviceid) {
        JsonObject data = new JsonObject();
        data.addProperty("discode", discode);
        data.addProperty("deviceid", deviceid == null ? "" : deviceid);
        for (WebSocket c : sessions(null)) {
            send(c, "KommanderMsg_DisconnectWebSocket", null, 1, data);
            ((Session) c.getAttachment()).auth = false;
        }
        holder = null;
    }

    // ---- wire

    private synchronized void onMessage(WebSocket conn, String message) {
        JsonObject req;
        try {
            req = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cmd = req.has("KommanderMsg") ? req.get("KommanderMsg").getAsString() : str(req, "KapolloMsg");
        String id = str(req, "identificationID");
        JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
        Session s = conn.getAttachment();
        try {
            if (!s.auth && !"KommanderMsg_Authentication".equals(cmd)) throw fail(0, "not logged in");
            send(conn, cmd, id, 1, handle(conn, s, cmd, p));
        } catch (Fail f) {
            // a failed reply is not code 1 (success); the client reads the error code from data.error
            if (f.data != null) f.data.addProperty("error", f.code);
            send(conn, cmd, id, 0, f.data);
        }
    }

    private static void send(WebSocket c, String cmd, String id, int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("KommanderMsg", cmd);
        o.addProperty("code", code);
        if (id != null) o.addProperty("identificationID", id);
        if (data != null) o.add("data", data);
        if (c.isOpen()) c.send(o.toString());
    }

    /** Pushes to every logged-in client except {@code except} (null: all). */
    private void push(String cmd, Object data, WebSocket except) {
        JsonElement d = data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data);
        for (WebSocket c : sessions(null)) {
            if (c != except) send(c, cmd, null, 1, d);
        }
    }

    /** Logged-in connections, of one device if deviceId is not null. */
    private List<WebSocket> sessions(String deviceId) {
        List<WebSocket> out = new ArrayList<>();
        for (WebSocket c : ws.getConnections()) {
            Session s = c.getAttachment();
            if (s != null && s.auth && (deviceId == null || deviceId.equals(s.deviceId))) out.add(c);
        }
        return out;
    }

    // ---- messages

    private JsonElement handle(WebSocket conn, Session s, String cmd, JsonObject p) {
        Project pr = state.project;
        if (pr == null && !cmd.equals("KommanderMsg_Authentication") && !cmd.equals("KommanderMsg_LoginMode")
                && !cmd.equals("KommanderMsg_RoleChange") && !cmd.equals("KommanderMsg_ProjectInfo")) {
            throw fail(0, "no project");
        }
        switch (cmd) {
            case "KommanderMsg_Authentication": {
                if (!eq(state.username, str(p, "username"))) throw fail(3, "wrong username");
                if (!eq(state.password, str(p, "password"))) throw fail(1, "wrong password");
                String dev = str(p, "deviceid");
                if (holder != null && !holder.equals(dev)) {
                    if (!bool(p, "seize")) throw fail(2, obj("deviceid", holder));
                    for (WebSocket c : sessions(holder)) {
                        send(c, "KommanderMsg_DisconnectWebSocket", null, 1, obj("discode", 3, "deviceid", dev));
                        ((Session) c.getAttachment()).auth = false;
                    }
                }
                List<WebSocket> same = sessions(dev);
                same.remove(conn);
                if (same.size() >= state.maxConnections) throw fail(4, "too many connections");
                holder = dev;
                s.auth = true;
                s.deviceId = dev;
                s.mode = 1;
                return obj("serverName", state.serverName, "productName", state.productName,
                        "protocolVersion", state.protocolVersion, "supportMode", state.supportMode,
                        "playUrl", state.playUrl, "showPreediting", state.showPreediting,
                        "showUpdate", state.showUpdate, "role", state.role,
                        "isNotTimeLine", state.isNotTimeLine, "homePageSwitch", state.homePageSwitch);
            }
            case "KommanderMsg_LoginMode":
                s.mode = num(p, "type");
                return null;
            case "KommanderMsg_RoleChange":
                if (bool(p, "Switch")) state.role = 0;
                return obj("role", state.role);
            case "KommanderMsg_ProjectInfo":
                return pr == null || pr.projectName == null ? null : obj("projectName", pr.projectName);
            case "KommanderMsg_GetMediaLibs":
                return gson.toJsonTree(pr.mediaLibs);
            case "KommanderMsg_GetPrePlanUsingMark":
                return mark();
            case "KommanderMsg_GetBlackScreen":
                return obj("blackscreen", pr.blackscreen);
            case "KommanderMsg_UpdateBlackScreen":
                pr.blackscreen = bool(p, "blackscreen");
                push("KommanderMsg_UpdateBlackScreen", obj("blackscreen", pr.blackscreen, "blackscreenSwitching", false), null);
                return obj("blackscreen", pr.blackscreen);
            case "KommanderMsg_Mute":
                if (p.has("mute")) {
                    pr.mute = bool(p, "mute");
                    push(cmd, obj("mute", pr.mute), null);
                }
                return obj("mute", pr.mute);
            case "KommanderMsg_Volume":
                if (p.has("volume")) {
                    pr.volume = clamp(num(p, "volume"), 0, 100);
                    push(cmd, obj("volume", pr.volume), null);
                }
                return obj("volume", pr.volume);
            case "KommanderMsg_GetViewCanvasInfo":
                return gson.toJsonTree(pr.canvas);
            case "KommanderMsg_UpdateViewCanvasInfo":
                pr.canvas.x = num(p, "cavasXOffset");
                pr.canvas.y = num(p, "cavasYOffset");
                push(cmd, pr.canvas, null);
                return null;
            case "KommanderMsg_CanvasScaleChanged": {
                float f = num(p, "scaleAdd") > 0 ? 0.8f : 1.2f;
                pr.canvas.w *= f;
                pr.canvas.h *= f;
                push("KommanderMsg_UpdateViewCanvasInfo", pr.canvas, null);
                return null;
            }
            case "KommanderMsg_UpdateProgFileList":
                return gson.toJsonTree(pr.windows);
            case "KommanderMsg_UpdateScreenList":
                return gson.toJsonTree(pr.screens);
            case "KommanderMsg_Monitors":
                return gson.toJsonTree(pr.monitors);
            case "KommanderMsg_GetPretidingMode":
                return obj("realMode", pr.realMode);
            case "KommanderMsg_SetPretidingMode":
                pr.realMode = bool(p, "realMode");
                push(cmd, obj("realMode", pr.realMode), null);
                return null;
            case "KommanderMsg_GetLotteryState":
                return obj("state", pr.lotteryState);
            case "KommanderMsg_UpdateLotteryState":
                // 0 = ready to start, 2 = running; other states are busy and are left alone
                if (pr.lotteryState == 0 || pr.lotteryState == 2) {
                    pr.lotteryState = 2 - pr.lotteryState;
                    push(cmd, obj("state", pr.lotteryState), null);
                }
                return obj("state", pr.lotteryState);
            case "KommanderMsg_GetCurSelectFile":
                return obj("id", pr.selectFile);
            case "KommanderMsg_SetCurSelectFile":
                pr.selectFile = str(p, "id") == null ? "" : str(p, "id");
                push(cmd, obj("id", pr.selectFile), conn);
                return null;
            case "KommanderMsg_GetThumbnailImage": {
                Media m = findMedia(str(p, "id"));
                if (m == null) throw fail(5, "no such media");
                return obj("image", m.thumb != null ? m.thumb : thumbnail(m.name, m.id));
            }
            case "KommanderMsg_GetMonitorThumbnail":
                for (Monitor m : pr.monitors) {
                    if (m.guid.equals(str(p, "guid"))) return obj("image", thumbnail(pr.monitorsOn ? m.name : "off", m.guid));
                }
                throw fail(5, "no such monitor");
            case "KommanderMsg_GetProgFilePlayState": {
                ProgramFile w = window(str(p, "id"));
                Play pl = play(w.id);
                return obj("curPos", pos(w, pl), "duration", dur(w), "state", pl.state);
            }
            case "KommanderMsg_SetProgFilePlayState":
                setPlay(window(str(p, "id")), num(p, "playState"));
                return null;
            case "KommanderMsg_Play":
            case "KommanderMsg_Pause":
            case "KommanderMsg_Stop": {
                int st = cmd.endsWith("Play") ? 1 : cmd.endsWith("Pause") ? 2 : 3;
                for (ProgramFile w : bool(p, "onlySetReal") ? pr.output : pr.windows) setPlay(w, st);
                return null;
            }
            case "KommanderMsg_ProgFileSeek": {
                ProgramFile w = window(str(p, "id"));
                Play pl = play(w.id);
                pl.pos = clamp(Integer.parseInt(str(p, "pos")), 0, dur(w));
                pl.since = System.currentTimeMillis();
                pushPlay(w, pl);
                return null;
            }
            case "KommanderMsg_GetProgFileVolume":
                return obj("volume", window(str(p, "id")).volume);
            case "KommanderMsg_SetProgFileVolume": {
                ProgramFile w = window(str(p, "id"));
                w.volume = clamp(num(p, "volume"), 0, 100);
                return obj("volume", w.volume);
            }
            case "KommanderMsg_SetProgFileMute": {
                ProgramFile w = window(str(p, "id"));
                w.bMute = bool(p, "bMute");
                push(cmd, obj("id", w.id, "bMute", w.bMute), null);
                return null;
            }
            case "KommanderMsg_PrevPage":
            case "KommanderMsg_NextPage": {
                int step = cmd.endsWith("PrevPage") ? -1 : 1;
                List<ProgramFile> targets = new ArrayList<>();
                if (bool(p, "isGlobalTurnPage")) {
                    for (ProgramFile w : pr.windows) if ((w.media.type & MT_OFFICE) != 0) targets.add(w);
                } else {
                    targets.add(window(str(p, "id")));
                }
                for (ProgramFile w : targets) pages.put(w.id, Math.max(0, pages.getOrDefault(w.id, 0) + step));
                return null;
            }
            case "KommanderMsg_ScrollUp":
            case "KommanderMsg_ScrollDown": {
                Media m = findMedia(str(p, "guid"));
                if (m == null || m.type != MT_BROWSER) throw fail(5, "no such web page");
                pages.put(m.id, pages.getOrDefault(m.id, 0) + (cmd.endsWith("Up") ? -1 : 1));
                return null;
            }
            case "KommanderMsg_SetBrowserUrl": {
                String mid = str(p, "id"), url = str(p, "url");
                Media lib = findMedia(mid);
                if (lib == null) throw fail(5, "no such web page");
                lib.url = url;
                for (ProgramFile w : pr.windows) if (mid.equals(w.media.id)) w.media.url = url;
                push(cmd, obj("id", mid, "url", url), conn);
                return null;
            }
            case "KommanderMsg_DropFile": {
                Media m = findMedia(str(p, "id"));
                if (m == null || m.isGroup) throw fail(5, "no such media");
                CanvasPosition c = pr.canvas;
                float cx = c.x - c.nx + c.w * (float) dbl(p, "x-ratio"), cy = c.y - c.ny + c.h * (float) dbl(p, "y-ratio");
                float hw = c.w / 8, hh = c.h / 8;
                ProgramFile w = new ProgramFile();
                w.id = UUID.randomUUID().toString();
                w.name = m.name;
                w.media = gson.fromJson(gson.toJson(m), Media.class);
                w.position = rect(cx - hw, cy - hh, cx + hw, cy + hh);
                w.volume = 100;
                pr.windows.add(w);
                windowsChanged();
                return null;
            }
            case "KommanderMsg_ReplaceWindowsForWindows": {
                ProgramFile w = window(str(p, "windowsId"));
                Media m = findMedia(str(p, "mediaId"));
                if (m == null || m.isGroup) throw fail(5, "no such media");
                w.media = gson.fromJson(gson.toJson(m), Media.class);
                w.name = m.name;
                plays.remove(w.id);
                windowsChanged();
                return null;
            }
            case "KommanderMsg_filePositionChanged": {
                ProgramFile w = window(str(p, "id"));
                w.position = gson.fromJson(p, PointRect.class);
                List<ProgramFile> one = new ArrayList<>();
                one.add(w);
                if (pr.realMode) pr.output = copy(pr.windows);
                push(cmd, one, conn);
                return null;
            }
            case "KommanderMsg_LayerAdjust": {
                // the last window is the top layer; 3/4 move the way the client moves its own list
                ProgramFile w = window(str(p, "id"));
                int i = pr.windows.indexOf(w), n = pr.windows.size();
                int to = switch (num(p, "layerAdjust")) {
                    case 1 -> n - 1;
                    case 2 -> 0;
                    case 3 -> Math.min(i + 1, n - 1);
                    case 4 -> Math.max(i - 1, 0);
                    default -> throw fail(5, "bad layerAdjust");
                };
                pr.windows.remove(i);
                pr.windows.add(to, w);
                windowsChanged();
                return null;
            }
            case "KommanderMsg_DeleteProgFile":
                pr.windows.remove(window(str(p, "id")));
                if (str(p, "id").equals(pr.selectFile)) pr.selectFile = "";
                windowsChanged();
                return null;
            case "KommanderMsg_ClearFileOnCanvas":
                pr.windows.clear();
                pr.selectFile = "";
                windowsChanged();
                return null;
            case "KommanderMsg_AddPreplan": {
                Media m = new Media();
                m.id = UUID.randomUUID().toString();
                m.name = str(p, "name") == null || str(p, "name").isEmpty() ? "Preset " + (pr.presets.size() + 1) : str(p, "name");
                m.type = MT_PREVPLAN;
                MediaLib lib = presetLib();
                if (lib.data == null) lib.data = new ArrayList<>();
                lib.data.add(m);
                pr.presets.put(m.id, copy(pr.windows));
                pr.editingPrePlanId = m.id;
                push("KommanderMsg_MediaLibsChanged", new JsonObject(), conn);
                push("KommanderMsg_UpdatePrePlanUsingMark", mark(), null);
                return gson.toJsonTree(m);
            }
            case "KommanderMsg_UpdatePreplan":
                preset(str(p, "id"));
                pr.presets.put(str(p, "id"), copy(pr.windows));
                return null;
            case "KommanderMsg_PlayPrePlan": {
                String pid = str(p, "id");
                List<ProgramFile> saved = preset(pid);
                boolean onlyReal = bool(p, "onlySetReal");
                if (!onlyReal) {
                    pr.windows = copy(saved);
                    pr.editingPrePlanId = pid;
                }
                if (onlyReal || pr.realMode) {
                    pr.output = copy(saved);
                    pr.outPutingPrePlanId = pid;
                }
                if (!onlyReal) windowsChanged();
                push("KommanderMsg_UpdatePrePlanUsingMark", mark(), null);
                return null;
            }
            case "KommanderMsg_OutPutToEchoWindow":
                pr.output = copy(pr.windows);
                pr.outPutingPrePlanId = pr.editingPrePlanId;
                push("KommanderMsg_UpdatePrePlanUsingMark", mark(), null);
                return null;
            case "KommanderMsg_CopyOutPutToEdit":
                pr.windows = copy(pr.output);
                pr.editingPrePlanId = pr.outPutingPrePlanId;
                windowsChanged();
                push("KommanderMsg_UpdatePrePlanUsingMark", mark(), null);
                return null;
            case "KommanderMsg_UpdateStateChanged":
                push("KommanderMsg_UpdateMediaLibs", pr.mediaLibs, null);
                return null;
            case "KommanderMsg_EnableAllMonitor":
                pr.monitorsOn = bool(p, "bOpen");
                return null;
            case "KommanderMsg_SetScreenLight":
                pr.light = clamp(num(p, "light"), -100, 100);
                return null;
            case "KommanderMsg_SetScreenContrast":
                pr.contrast = clamp(num(p, "contrast"), -100, 100);
                return null;
            case "KommanderMsg_GetScreenContrastLight":
                return obj("light", pr.light, "contrast", pr.contrast);
            case "KommanderMsg_GetUserMode":
                return obj("userMode", pr.userMode);
            case "KommanderMsg_UpdateUserMode":
                pr.userMode = clamp(num(p, "userMode"), 1, 32);
                return obj("userMode", pr.userMode);
            case "KommanderMsg_GetSchedule":
                return pr.schedule;
            default:
                throw fail(0, "unknown message " + cmd);
        }
    }

    // ---- state helpers

    /** After any change to the edited windows: mirror them to the output in real (PGM) mode and push the list. */
    private void windowsChanged() {
        Project pr = state.project;
        if (pr.realMode) pr.output = copy(pr.windows);
        push("KommanderMsg_UpdateProgFileList", pr.windows, null);
    }

    private JsonObject mark() {
        return obj("outPutingPrePlanId", state.project.outPutingPrePlanId, "editingPrePlanId", state.project.editingPrePlanId);
    }

    private ProgramFile window(String id) {
        Project pr = state.project;
        for (List<ProgramFile> list : List.of(pr.windows, pr.output)) {
            for (ProgramFile w : list) if (w.id.equals(id)) return w;
        }
        throw fail(5, "no such window " + id);
    }

    private List<ProgramFile> preset(String id) {
        List<ProgramFile> saved = state.project.presets.get(id);
        if (saved == null) throw fail(5, "no such preset " + id);
        return saved;
    }

    private MediaLib presetLib() {
        for (MediaLib lib : state.project.mediaLibs) if (lib.type == 8) return lib;
        MediaLib lib = new MediaLib();
        lib.name = "Presets";
        lib.type = 8;
        state.project.mediaLibs.add(lib);
        return lib;
    }

    private Media findMedia(String id) {
        if (id == null) return null;
        for (MediaLib lib : state.project.mediaLibs) {
            Media m = findMedia(lib.data, id);
            if (m != null) return m;
        }
        for (ProgramFile w : state.project.windows) if (w.media != null && id.equals(w.media.id)) return w.media;
        return null;
    }

    private static Media findMedia(List<Media> list, String id) {
        if (list == null) return null;
        for (Media m : list) {
            if (id.equals(m.id)) return m;
            Media sub = findMedia(m.data, id);
            if (sub != null) return sub;
        }
        return null;
    }

    private Play play(String id) {
        return plays.computeIfAbsent(id, k -> new Play());
    }

    private static int dur(ProgramFile w) {
        return w.duration == null ? 0 : w.duration;
    }

    private static int pos(ProgramFile w, Play pl) {
        if (pl.state != 1) return pl.pos;
        return (int) Math.min(dur(w), pl.pos + System.currentTimeMillis() - pl.since);
    }

    private void setPlay(ProgramFile w, int st) {
        if (st < 1 || st > 3) throw fail(5, "bad playState");
        Play pl = play(w.id);
        pl.pos = st == 3 ? 0 : pos(w, pl);
        pl.since = System.currentTimeMillis();
        pl.state = st;
        pushPlay(w, pl);
    }

    private void pushPlay(ProgramFile w, Play pl) {
        push("KommanderMsg_UpdateProgFilePlayState",
                obj("id", w.id, "curPos", String.valueOf(pos(w, pl)), "duration", String.valueOf(dur(w)), "state", pl.state), null);
    }

    private static List<ProgramFile> copy(List<ProgramFile> list) {
        return gson.fromJson(gson.toJson(list), new TypeToken<List<ProgramFile>>() {
        }.getType());
    }

    private static PointRect rect(float l, float t, float r, float b) {
        PointRect p = new PointRect();
        p.ltX = p.lbX = l;
        p.rtX = p.rbX = r;
        p.ltY = p.rtY = t;
        p.lbY = p.rbY = b;
        return p;
    }

    /** A small PNG (base64) with a colour taken from the id and the name written on it. */
    private static String thumbnail(String name, String id) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(id.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.drawString(name == null ? id : name, 8, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---- JSON helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Fail fail(int code, String msg) {
        return new Fail(code, obj("msg", msg));
    }

    private static Fail fail(int code, JsonObject data) {
        return new Fail(code, data);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int num(JsonObject o, String k) {
        return (int) Math.round(dbl(o, k));
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) throw fail(5, "missing " + k);
        return e.getAsDouble();
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Usage: KommanderServer [dataFile] [port]. Stdin: "disconnect [discode] [deviceid]", "quit". */
    public static void main(String[] args) throws Exception {
        Path file = args.length > 0 ? Paths.get(args[0]) : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        KommanderServer server = new KommanderServer(load(file), port);
        server.start();
        System.out.println("Kommander stand-in on ws://127.0.0.1:" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+");
            if (a[0].equals("disconnect")) {
                server.disconnectAll(a.length > 1 ? Integer.parseInt(a[1]) : 2, a.length > 2 ? a[2] : "");
            } else if (a[0].equals("quit")) {
                break;
            } else if (!a[0].isEmpty()) {
                System.out.println("commands: disconnect [discode] [deviceid] | quit");
            }
        }
        server.stop();
    }
}
