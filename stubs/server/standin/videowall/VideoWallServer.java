// Stand-in for the video-wall control server that com.fendatra.main (SocketService, net/*) talks to:
// answers the main port from its own state (videowall.xml beside this file), pushes messages on the
// message port and streams small pictures on the echo port. Listens on 127.0.0.1 only.
package standin.videowall;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Settings (argument {@code key=value} or system property {@code videowall.key}): port (21750),
 * msgPort (21751), echoPort (21752), data (stubs/server/standin/videowall/videowall.xml), echoMs
 * (1000). Port 0 picks a free port.
 */
public class VideoWallServer {
    public static final long OK = 0x1000100000000L;
    public static final long NOT_LOGGED_IN = 0x1000100001011L;
    public static final long WRONG_PASSWORD = 0x1000100001002L;
    public static final long FAILED = 0x1000100000001L;

    static final int MAGIC = 34935, ECHO_MARK = 0x44556677, SHOW_PLAY_TOP = 0xA1;
    static final String ROOT_GROUP = "RT_SIGNAL.ROOT.ID";
    /** XStream's default name coder writes a field opt_type as element opt__type. */
    static final String OPT_TYPE = "record/opt_type | record/opt__type";
    /** Attributes and child elements of a resource that are the server's own state, never sent with it. */
    static final Set<String> STATE_ONLY = Set.of("groupid", "password", "brightness", "window", "osd");
    static final int ADD_RESOURCE = 0x10101, MODIFY_RESOURCE = 0x10102, DELETE_RESOURCE = 0x10103,
            CENTRAL_CONTRAL = 0x1010a, OPEN_WINDOW = 0x10201, MOVE_WINDOW = 0x10202, CLOSE_WINDOW = 0x10203,
            CHANGE_WINDOW_STYLE = 0x10204, REPLACED_WINDOW = 0x10206, DEVICE_WARN = 0x10901,
            DEVICE_EVENT = 0x10902, PDX_POWER_ACTION = 0x10911;
    static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        Object[] names = {0x1, "COMMAND_KEEP_LIFE", 0x1002, "COMMAND_USER_LOGIN", 0x1003, "COMMAND_USER_LOGOUT",
            0x2003, "COMMAND_ENUM_BASE_RESOURCE_BY_GROUP", 0x2004, "COMMAND_ENUM_ALL_BASE_RESOURCE",
            0x2005, "COMMAND_QUERY_RESOURCE", 0x2006, "COMMAND_ADD_RESOURCE", 0x3001, "COMMAND_CREATE_WINDOW",
            0x3002, "COMMAND_MOVE_WINDOW", 0x3003, "COMMAND_CLOSE_WINDOW", 0x3005, "COMMAND_ENUM_ALL_WINDOW",
            0x3009, "COMMAND_APPLY_MODE", 0x3010, "COMMAND_REPLACED_WINDOW", 0x3011, "COMMAND_SET_WINDOW_OPTION",
            0x3016, "COMMAND_PTZCONTROL", 0x3100, "COMMAND_GET_DEVICE_OSD", 0x3101, "COMMAND_SET_DEVICE_OSD",
            0x3102, "COMMAND_GET_DEVICE_IMAGE_DATA", 0x3103, "COMMAND_GET_DEVICE_FONT_LIST",
            0x4010, "COMMAND_GET_DEVICE_OPTION", 0x4011, "COMMAND_SET_DEVICE_OPTION", 0x5001, "COMMAND_QUERY_WARN",
            0x5002, "COMMAND_QUERY_EVENT", 0x5004, "COMMAND_QUERY_USER_LOG", 0x6007, "COMMAND_LED_POWER",
            0x6008, "COMMAND_LED_PWR_STATUS", 0x8001, "COMMAND_HANDLE_ECHO", 0x8100, "COMMAND_CENTER_CONTROL"};
        for (int i = 0; i < names.length; i += 2) NAMES.put((Integer) names[i], (String) names[i + 1]);
    }

    /** One main-port connection: who is logged in on it (user oid, or null) and from where. */
    static class Session {
        volatile String user;
        final String where;
        Session(String where) { this.where = where; }
    }

    private final Document db;
    private final Element root;
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private final int echoMillis = Integer.parseInt(System.getProperty("videowall.echoMs", "1000"));
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<OutputStream> msgOuts = new CopyOnWriteArrayList<>();
    private final Map<OutputStream, Set<String>> echoOids = new ConcurrentHashMap<>();
    private ServerSocket mainSocket, msgSocket, echoSocket;
    private ScheduledExecutorService echoTimer;
    private long startMillis;
    private int nextHandle = 1, echoTick;

    public VideoWallServer() throws Exception {
        this(Path.of(System.getProperty("videowall.data", "stubs/server/standin/videowall/videowall.xml")));
    }

    public VideoWallServer(Path dataFile) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setIgnoringComments(true);
        db = f.newDocumentBuilder().parse(dataFile.toFile());
        root = db.getDocumentElement();
        trim(root);
        for (Element w : xs(root, "item[@type='RT_WALL']/window/item")) nextHandle = Math.max(nextHandle, Integer.parseInt(w.getAttribute("handle")) + 1);
    }

    public void start(int port) throws IOException {
        start(port, 0, 0);
    }

    public synchronized void start(int port, int msgPort, int echoPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        mainSocket = new ServerSocket(port, 50, lo);
        msgSocket = new ServerSocket(msgPort, 50, lo);
        echoSocket = new ServerSocket(echoPort, 50, lo);
        startMillis = System.currentTimeMillis();
        accept(mainSocket, this::serveMain);
        accept(msgSocket, this::serveMsg);
        accept(echoSocket, this::serveEcho);
        echoTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, false));
        echoTimer.scheduleAtFixedRate(this::sendEcho, echoMillis, echoMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (echoTimer != null) echoTimer.shutdownNow();
        for (Closeable c : List.of(mainSocket, msgSocket, echoSocket)) close(c);
        for (Closeable c : open) close(c);
    }

    public int port() { return mainSocket.getLocalPort(); }
    public int msgPort() { return msgSocket.getLocalPort(); }
    public int echoPort() { return echoSocket.getLocalPort(); }

    /** The whole current state, in the data-file format. */
    public synchronized String stateXml() {
        return new String(bytes(root), StandardCharsets.UTF_8);
    }

    /** An XPath string value over the state, e.g. {@code count(item[@oid='RT_WALL.1']/window/item)}. */
    public synchronized String xpath(String expr) {
        return x(root, expr);
    }

    /** Records a device warning and pushes MESSAGE_DEVICE_WARN. */
    public synchronized void warn(String text) {
        Element log = kidOrNew(root, "warn");
        log.appendChild(E("item", "@type", "RT_PROCESSOR", "@device", x(root, "server/@name"), E("time", now()),
                E("code", 0), E("desc", db.createTextNode(text)), E("warnlevel", 1)));
        push(DEVICE_WARN, E("record", E("id", kids(log).size()), E("desc", db.createTextNode(text))));
    }

    /** Records a device event and pushes MESSAGE_DEVICE_EVENT. */
    public synchronized void event(String text) {
        Element log = kidOrNew(root, "event");
        int id = kids(log).size() + 1;
        log.appendChild(E("item", "@type", "RT_PROCESSOR", "@device", x(root, "server/@name"), E("time", now()),
                E("id", id), E("desc", db.createTextNode(text))));
        push(DEVICE_EVENT, E("record", E("id", id), E("desc", db.createTextNode(text))));
    }

    /** Deletes a user, ends its sessions and pushes MESSAGE_DELETE_RESOURCE (RT_USER). */
    public synchronized boolean deleteUser(String name) {
        Element u = user(name);
        if (u == null) return false;
        root.removeChild(u);
        for (Session s : sessions) if (u.getAttribute("oid").equals(s.user)) s.user = null;
        push(DELETE_RESOURCE, E("record", E("item", "@type", "RT_USER", "@oid", u.getAttribute("oid"))));
        return true;
    }

    /** Sets a user's password and pushes MESSAGE_MODIFY_RESOURCE (RT_USER). */
    public synchronized boolean changeUser(String name, String password) {
        Element u = user(name);
        if (u == null) return false;
        u.setAttribute("password", password);
        push(MODIFY_RESOURCE, E("record", E("item", "@type", "RT_USER", "@oid", u.getAttribute("oid"))));
        return true;
    }

    /**
     * Adds a resource, or replaces the one with the same oid, from its XML ({@code <item type=.. oid=..>}
     * as in the data file) and pushes MESSAGE_ADD_RESOURCE or MESSAGE_MODIFY_RESOURCE.
     */
    public synchronized void putResource(String itemXml) throws Exception {
        Element r = (Element) db.importNode(parse(itemXml), true);
        trim(r);
        Element old = resource(r.getAttribute("oid"), null);
        if (old != null) root.replaceChild(r, old); else root.appendChild(r);
        push(old != null ? MODIFY_RESOURCE : ADD_RESOURCE, E("record", "@action", old != null ? "modify" : "add",
                "@groupid", or(r.getAttribute("groupid"), ROOT_GROUP), out(r, "RT_DVS".equals(r.getAttribute("type")) ? "inportoutput" : "")));
    }

    /** Deletes a resource and pushes MESSAGE_DELETE_RESOURCE. */
    public synchronized boolean deleteResource(String oid) {
        Element r = resource(oid, null);
        if (r == null) return false;
        root.removeChild(r);
        push(DELETE_RESOURCE, E("record", "@action", "delete", E("item", "@type", r.getAttribute("type"), "@oid", oid)));
        return true;
    }

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int eq = a.indexOf('=');
            if (eq > 0) System.setProperty("videowall." + a.substring(0, eq), a.substring(eq + 1));
        }
        VideoWallServer s = new VideoWallServer();
        s.start(Integer.getInteger("videowall.port", 21750), Integer.getInteger("videowall.msgPort", 21751),
                Integer.getInteger("videowall.echoPort", 21752));
        System.err.println("videowall: 127.0.0.1 main " + s.port() + " msg " + s.msgPort() + " echo " + s.echoPort()
                + "; stdin: warn TEXT | event TEXT | deluser NAME | chuser NAME PASSWORD | putres ITEMXML | delres OID | state | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] p = line.trim().split(" ", 2);
            String arg = p.length > 1 ? p[1].trim() : "";
            switch (p[0]) {
                case "warn": s.warn(arg); break;
                case "event": s.event(arg); break;
                case "deluser": System.err.println(s.deleteUser(arg) ? "deleted" : "no such user"); break;
                case "chuser": {
                    String[] np = arg.split(" ", 2);
                    System.err.println(np.length == 2 && s.changeUser(np[0], np[1]) ? "changed" : "usage: chuser NAME PASSWORD");
                    break;
                }
                case "putres": s.putResource(arg); break;
                case "delres": System.err.println(s.deleteResource(arg) ? "deleted" : "no such resource"); break;
                case "state": System.out.println(s.stateXml()); break;
                case "quit": s.stop(); return;
                case "": break;
                default: System.err.println("commands: warn TEXT | event TEXT | deluser NAME | chuser NAME PASSWORD | putres ITEMXML | delres OID | state | quit");
            }
        }
        Thread.currentThread().join(); // stdin closed: keep serving
    }

    // ---- connections

    interface Serve { void serve(Socket s) throws Exception; }

    private void accept(ServerSocket ss, Serve how) {
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    open.add(s);
                    daemon(() -> {
                        try { how.serve(s); } catch (Exception ignored) { } finally { close(s); open.remove(s); }
                    }, true);
                } catch (IOException ignored) { }
            }
        }, true);
    }

    private void serveMain(Socket s) throws Exception {
        Session ses = new Session(s.getInetAddress().getHostAddress());
        sessions.add(ses);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                ByteBuffer h = readHeader(in);
                byte[] body = new byte[h.getInt(32)];
                in.readFully(body);
                byte[] reply = handle(ses, h.getInt(8), new String(body, StandardCharsets.UTF_16BE));
                out.write(frame(h.getInt(8), h.getInt(4), reply));
            }
        } finally {
            sessions.remove(ses);
        }
    }

    private void serveMsg(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        msgOuts.add(out);
        try {
            InputStream in = s.getInputStream();
            while (in.read() >= 0) { } // the app never writes here; wait for the close
        } finally {
            msgOuts.remove(out);
        }
    }

    private void serveEcho(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        Set<String> oids = ConcurrentHashMap.newKeySet();
        echoOids.put(out, oids);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                ByteBuffer h = readHeader(in);
                byte[] body = new byte[h.getInt(32)];
                in.readFully(body);
                Element req = parse(new String(body, StandardCharsets.UTF_16BE));
                String oid = x(req, "record/oid"), info = x(req, "record/info");
                if ("start".equals(info)) oids.add(oid); else oids.remove(oid);
                System.err.println("videowall: echo " + s.getInetAddress().getHostAddress() + " " + oid + " " + info);
            }
        } finally {
            echoOids.remove(out);
        }
    }

    /** Every echoMs: one picture frame per requested signal that is online. */
    private void sendEcho() {
        int tick = echoTick++;
        for (Map.Entry<OutputStream, Set<String>> e : echoOids.entrySet()) {
            for (String oid : e.getValue()) {
                if (!signalOnline(oid)) continue;
                try {
                    byte[] id = oid.getBytes(StandardCharsets.UTF_8), pic = picture(oid, tick);
                    ByteBuffer b = ByteBuffer.allocate(12 + id.length + pic.length).order(ByteOrder.LITTLE_ENDIAN);
                    b.putInt(ECHO_MARK).putInt(id.length).put(id).putInt(pic.length).put(pic);
                    synchronized (e.getKey()) { e.getKey().write(b.array()); }
                } catch (IOException x) {
                    echoOids.remove(e.getKey());
                }
            }
        }
    }

    private synchronized boolean signalOnline(String oid) {
        Element sig = resource(oid, "RT_SIGNAL");
        return sig != null && "true".equals(x(sig, "online"));
    }

    /** A 160x90 PNG in the signal's own colour with a white bar that moves each tick. */
    static byte[] picture(String oid, int tick) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int colour = (oid.hashCode() & 0x7f7f7f) | 0x303030, bar = (tick * 8) % 160;
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, x >= bar && x < bar + 8 ? 0xffffff : colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void push(int code, Element record) {
        byte[] f = frame(code, (int) System.nanoTime(), bytes(E("message", "@version", "1", record)));
        for (OutputStream o : msgOuts) {
            try {
                synchronized (o) { o.write(f); }
            } catch (IOException e) {
                msgOuts.remove(o);
            }
        }
        System.err.println("videowall: push 0x" + Integer.toHexString(code) + " to " + msgOuts.size());
    }

    static ByteBuffer readHeader(DataInputStream in) throws IOException {
        byte[] head = new byte[36];
        in.readFully(head);
        return ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** One frame: magic, pack id, command, five zero words, body length, body. */
    static byte[] frame(int command, int packId, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(36 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putInt(packId).putInt(command).position(32);
        b.putInt(body.length).put(body);
        return b.array();
    }

    // ---- requests

    private synchronized byte[] handle(Session ses, int cmd, String xml) {
        String name = NAMES.getOrDefault(cmd, "0x" + Integer.toHexString(cmd)), started = now(), who = ses.user;
        if (cmd == 0x1) { // KEEP_LIFE: header only, not in the user log
            System.err.println("videowall: " + ses.where + " " + name);
            return new byte[0];
        }
        Element reply;
        try {
            Element req = xml.isEmpty() ? E("request") : parse(xml);
            reply = ses.user == null && cmd != 0x1002 ? resp(NOT_LOGGED_IN) : answer(ses, name, req);
        } catch (Exception e) {
            System.err.println("videowall: " + name + ": " + e);
            reply = resp(FAILED);
        }
        String status = x(reply, "status");
        System.err.println("videowall: " + ses.where + " " + name + " -> 0x" + Long.toHexString(Long.parseLong(status)));
        if (who == null) who = ses.user;
        if (who != null) {
            kidOrNew(root, "log").appendChild(E("item", "@user", who, E("starttime", started), E("endtime", now()),
                    E("where", ses.where), E("action", name), E("status", status)));
        }
        return bytes(reply);
    }

    private Element answer(Session ses, String command, Element req) throws Exception {
        switch (command) {
            case "COMMAND_USER_LOGIN": {
                Element u = user(x(req, "record/user"));
                if (u == null || !u.getAttribute("password").equals(x(req, "record/password"))) return resp(WRONG_PASSWORD);
                ses.user = u.getAttribute("oid");
                Element srv = kid(root, "server");
                List<Object> rec = new ArrayList<>();
                for (String a : List.of("version", "ecn", "softversion", "licence", "authorzationStatus", "resttime")) rec.add(E(a, srv.getAttribute(a)));
                rec.add(E("StartupTime", startMillis / 1000));
                rec.add(E("RunningTime", (System.currentTimeMillis() - startMillis) / 1000));
                rec.add(E("MasterMsgPort", msgSocket.getLocalPort()));
                rec.add(E("EchoPort", echoSocket.getLocalPort()));
                rec.add(E("oid", ses.user));
                for (String a : List.of("broadcastoption", "ProductName", "ProductVersion")) rec.add(E(a, srv.getAttribute(a)));
                return resp(OK, rec);
            }
            case "COMMAND_USER_LOGOUT":
                ses.user = null;
                return resp(OK);
            case "COMMAND_ENUM_ALL_BASE_RESOURCE": {
                String type = x(req, "record/item/@type");
                List<Element> list = new ArrayList<>();
                for (Element r : resources(type)) list.add(out(r, "RT_DVS".equals(type) ? "inportoutput" : ""));
                return resp(OK, E("item", "@type", type, "@detail", or(x(req, "record/item/@detail"), "false"), E("list", list)));
            }
            case "COMMAND_ENUM_BASE_RESOURCE_BY_GROUP": {
                String g = or(x(req, "record/item/@groupid"), ROOT_GROUP);
                List<Element> groups = new ArrayList<>(), signals = new ArrayList<>();
                for (Element r : resources("RT_GROUP")) if (g.equals(or(r.getAttribute("groupid"), ROOT_GROUP))) groups.add(out(r));
                for (Element r : resources("RT_SIGNAL")) if (g.equals(or(r.getAttribute("groupid"), ROOT_GROUP))) signals.add(out(r));
                return resp(OK, E("item", "@type", or(x(req, "record/item/@type"), "RT_GROUP"), "@groupid", g,
                        "@detail", or(x(req, "record/item/@detail"), "false"), E("group", groups), E("list", signals)));
            }
            case "COMMAND_QUERY_RESOURCE": {
                Element r = resource(x(req, "record/item/@oid"), null);
                if (r == null) return resp(FAILED);
                return resp(OK, E("item", "@type", r.getAttribute("type"), "@detail", or(x(req, "record/item/@detail"), "true"), E("list", out(r))));
            }
            case "COMMAND_ADD_RESOURCE": {
                Element p = first(req, "record/item[@type='RT_MODE']/list/item");
                if (p == null || resource(x(p, "wallid"), "RT_WALL") == null) return resp(FAILED);
                Element plan = E("item", "@type", "RT_MODE", "@oid", p.getAttribute("oid"), "@name", p.getAttribute("name"),
                        E("wallid", x(p, "wallid")), E("closeDesktopType", x(p, "closeDesktopType")),
                        E("ReplaceMode", x(p, "ReplaceMode")), E("desktopmode", x(p, "desktopmode")),
                        E("extra", E("item", "@first", x(p, "extra/item/first"), E("second", E("item",
                                "@first", x(p, "extra/item/second/item/first"), "@second", x(p, "extra/item/second/item/second"))))),
                        kid(p, "window"));
                Element old = resource(p.getAttribute("oid"), null);
                if (old != null) root.replaceChild(plan, old); else root.appendChild(plan);
                push(old != null ? MODIFY_RESOURCE : ADD_RESOURCE, E("record", "@groupid", x(req, "record/item/@groupid"),
                        "@user", ses.user, out(plan)));
                return resp(OK);
            }
            case "COMMAND_ENUM_ALL_WINDOW": {
                Element wall = resource(x(req, "record/item/@oid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), windows(wall)));
            }
            case "COMMAND_CREATE_WINDOW": {
                Element wall = resource(x(req, "record/item/@oid"), "RT_WALL"), w = first(req, "record/item/window/item");
                if (wall == null || w == null || resource(x(w, "spathroad/item/src/@oid"), "RT_SIGNAL") == null) return resp(FAILED);
                Element r = rect(x(w, "left"), x(w, "top"), x(w, "width"), x(w, "height"));
                if (!onWall(wall, r)) return resp(FAILED);
                Element win = openWindow(wall, w.getAttribute("type"), kid(w, "spathroad"), r);
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), E("window", status(OK, win.getAttribute("handle")))));
            }
            case "COMMAND_MOVE_WINDOW": {
                Element wall = resource(x(req, "record/item/@oid"), "RT_WALL"), w = first(req, "record/item/window/item");
                String handle = x(req, "record/item/window/item/@handle");
                Element win = wall == null ? null : window(wall, handle);
                Element r = rect(x(w, "left"), x(w, "top"), x(w, "width"), x(w, "height"));
                if (win == null || !onWall(wall, r)) return resp(FAILED, E("item", "@oid", x(req, "record/item/@oid"), E("window", status(FAILED, handle))));
                win.replaceChild(r, kid(win, "wndrect"));
                push(MOVE_WINDOW, E("record", "@oid", wall.getAttribute("oid"), "@handle", handle, kid(win, "spathroad"), kid(win, "wndrect")));
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), E("window", status(OK, handle))));
            }
            case "COMMAND_CLOSE_WINDOW": {
                Element wall = resource(x(req, "record/item/@oid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                List<Element> wins = kids(windows(wall));
                if (!"2".equals(x(req, "record/item/WallDesktopmode"))) {
                    String handle = x(req, "record/item/window/item");
                    Element win = window(wall, handle);
                    if (win == null) return resp(FAILED, E("item", "@oid", wall.getAttribute("oid"), E("window", status(FAILED, handle))));
                    wins = List.of(win);
                }
                List<Element> done = new ArrayList<>();
                for (Element win : wins) {
                    closeWindow(wall, win);
                    done.add(status(OK, win.getAttribute("handle")));
                }
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), E("window", done)));
            }
            case "COMMAND_REPLACED_WINDOW": {
                Element wall = resource(x(req, "record/item/@oid"), "RT_WALL"), w = first(req, "record/item/window/item");
                Element win = wall == null || w == null ? null : window(wall, w.getAttribute("handle"));
                Element sig = resource(x(w, "spathroad/item/src/@oid"), "RT_SIGNAL");
                if (win == null || sig == null) return resp(FAILED);
                win.replaceChild(copy(kid(w, "spathroad")), kid(win, "spathroad"));
                // the request names the signal alone: its output and input come from the server's record
                Element src = first(win, "spathroad/item/src");
                src.setAttribute("channeloutput", x(sig, "output"));
                src.setAttribute("channel", x(sig, "matrixInport"));
                if (kid(w, "wndrect") != null) win.replaceChild(copy(kid(w, "wndrect")), kid(win, "wndrect"));
                push(REPLACED_WINDOW, E("record", "@oid", wall.getAttribute("oid"), renamed(win, "window")));
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), E("window", status(OK, win.getAttribute("handle")))));
            }
            case "COMMAND_SET_WINDOW_OPTION": {
                Element wall = resource(x(req, "record/@wallid"), "RT_WALL");
                Element win = wall == null ? null : window(wall, x(req, "record/@handle"));
                if (win == null) return resp(FAILED);
                int old = Integer.parseInt(x(win, "style")), style = Integer.parseInt(x(req, "record/option/@value"));
                if ("WinImageSetTop".equals(x(req, "record/option/@oid"))) windows(wall).appendChild(win); // topmost = last
                set(win, "style", style);
                push(CHANGE_WINDOW_STYLE, E("record", "@oid", wall.getAttribute("oid"), "@handle", win.getAttribute("handle"),
                        E("style", style), E("mask", old ^ style)));
                return resp(OK);
            }
            case "COMMAND_APPLY_MODE": {
                Element plan = resource(x(req, "record/item"), "RT_MODE");
                Element wall = plan == null ? null : resource(x(plan, "wallid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                for (Element win : kids(windows(wall))) closeWindow(wall, win);
                List<Element> pws = xs(plan, "window/item"), opened = new ArrayList<>();
                pws.sort((a, b) -> Integer.parseInt(or(a.getAttribute("z-order"), "0")) - Integer.parseInt(or(b.getAttribute("z-order"), "0")));
                for (Element pw : pws) {
                    Element win = openWindow(wall, pw.getAttribute("type"), kid(pw, "spathroad"), kid(pw, "wndrect"));
                    opened.add(status(OK, win.getAttribute("handle")));
                }
                return resp(OK, E("item", "@oid", wall.getAttribute("oid"), E("window", opened)));
            }
            case "COMMAND_GET_DEVICE_OSD": {
                Element wall = resource(x(req, "record/wallid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                return osdReply(wall, Integer.parseInt(or(x(req, OPT_TYPE), "3")));
            }
            case "COMMAND_SET_DEVICE_OSD": {
                Element wall = resource(x(req, "record/@wallid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                Element osd = kidOrNew(wall, "osd"), text = first(req, "record/text"), image = first(req, "record/image");
                if (text != null) replaceKid(osd, copy(text));
                if (image != null) {
                    Element img = copy(image), res = kid(img, "imageResData");
                    String data = res == null ? "" : x(res, "data");
                    if (!data.isEmpty()) {
                        String given = x(res, "name"), uri = "/data/OSDImage/" + System.currentTimeMillis()
                                + (given.lastIndexOf('.') > given.lastIndexOf('/') ? given.substring(given.lastIndexOf('.')) : ".png");
                        root.appendChild(E("osdimage", "@uri", uri, db.createTextNode(data)));
                        set(res, "name", uri);
                        set(res, "size", Base64.getMimeDecoder().decode(data).length);
                    } else if (res != null) { // the stored picture again: its own size
                        for (Element i : kids(root, "osdimage"))
                            if (i.getAttribute("uri").equals(x(res, "name"))) set(res, "size", Base64.getMimeDecoder().decode(i.getTextContent()).length);
                    }
                    if (res != null && kid(res, "data") != null) res.removeChild(kid(res, "data"));
                    replaceKid(osd, img);
                }
                return osdReply(wall, Integer.parseInt(or(x(req, OPT_TYPE), "3")));
            }
            case "COMMAND_GET_DEVICE_IMAGE_DATA": {
                for (Element i : kids(root, "osdimage")) if (i.getAttribute("uri").equals(x(req, "record/uri"))) return resp(OK, i.getTextContent());
                return resp(FAILED);
            }
            case "COMMAND_GET_DEVICE_FONT_LIST":
                return resp(OK, kids(kidOrNew(root, "fonts"), "item"));
            case "COMMAND_GET_DEVICE_OPTION": {
                Element wall = resource(x(req, "record/wallid"), "RT_WALL");
                if (wall == null) return resp(FAILED);
                return resp(OK, E("item", "@oid", x(wall, "pro/item/@oid"), "@type", "RT_PROCESSOR", E("option",
                        E("item", "@oid", "Brightnesspct", "@value", or(wall.getAttribute("brightness"), "0")))));
            }
            case "COMMAND_SET_DEVICE_OPTION": {
                Element wall = resource(x(req, "record/wallid"), "RT_WALL");
                int value = Integer.parseInt(x(req, "record/option/item[@oid='Brightnesspct']/@value"));
                if (wall == null || value < 0 || value > 100) return resp(FAILED);
                wall.setAttribute("brightness", String.valueOf(value));
                return resp(OK);
            }
            case "COMMAND_QUERY_WARN": return query(req, "warn", "time");
            case "COMMAND_QUERY_EVENT": return query(req, "event", "time");
            case "COMMAND_QUERY_USER_LOG": return query(req, "log", "starttime");
            case "COMMAND_LED_POWER": return power(req);
            case "COMMAND_LED_PWR_STATUS": {
                Element box = resource(x(req, "record/@oid"), "RT_DVS");
                if (box == null) return resp(FAILED);
                return resp(OK, "@type", "RT_DVS", "@oid", box.getAttribute("oid"), "@name", box.getAttribute("name"),
                        kid(box, "inportoutput"), kid(box, "ctrlstring"));
            }
            case "COMMAND_CENTER_CONTROL": return centerControl(req);
            case "COMMAND_PTZCONTROL": { // no camera here: accepted when the window shows a PTZ signal
                for (Element w : xs(root, "item[@type='RT_WALL']/window/item")) {
                    if (!w.getAttribute("handle").equals(x(req, "record/handle"))) continue;
                    Element sig = resource(x(w, "spathroad/item/src/@oid"), "RT_SIGNAL");
                    return resp(sig != null && "true".equals(x(sig, "PTZ")) ? OK : FAILED);
                }
                return resp(FAILED);
            }
            default:
                return resp(FAILED);
        }
    }

    private Element openWindow(Element wall, String type, Node spathroad, Node wndrect) {
        Element win = E("item", "@type", or(type, "WT_DSP"), "@handle", nextHandle++, spathroad, wndrect,
                E("style", SHOW_PLAY_TOP), E("WallDesktopmode", 0));
        windows(wall).appendChild(win);
        push(OPEN_WINDOW, E("record", "@oid", wall.getAttribute("oid"), renamed(win, "window")));
        return win;
    }

    private void closeWindow(Element wall, Element win) {
        windows(wall).removeChild(win);
        push(CLOSE_WINDOW, E("record", "@oid", wall.getAttribute("oid"), "@handle", win.getAttribute("handle"), "@type", win.getAttribute("type")));
    }

    /** A window must lie on its wall, with a size. */
    private boolean onWall(Element wall, Element rect) {
        int l = Integer.parseInt(x(rect, "left")), t = Integer.parseInt(x(rect, "top"));
        int w = Integer.parseInt(x(rect, "width")), h = Integer.parseInt(x(rect, "height"));
        return l >= 0 && t >= 0 && w > 0 && h > 0 && l + w <= Integer.parseInt(x(wall, "wallwidth"))
                && t + h <= Integer.parseInt(x(wall, "wallheight"));
    }

    private Element osdReply(Element wall, int optType) {
        Element osd = kidOrNew(wall, "osd");
        return resp(OK, "@wallid", wall.getAttribute("oid"), E("opt_type", optType),
                (optType & 2) != 0 ? kid(osd, "image") : null, (optType & 1) != 0 ? kid(osd, "text") : null);
    }

    /** Warn, event or user log: records in [starttime, endtime], newest first, one page. */
    private Element query(Element req, String kind, String timeField) throws Exception {
        long from = millis(x(req, "record/starttime"), Long.MIN_VALUE), to = millis(x(req, "record/endtime"), Long.MAX_VALUE);
        int begin = Integer.parseInt(or(x(req, "record/beginrecord"), "0")), max = Integer.parseInt(or(x(req, "record/maxcount"), "20"));
        List<Element> hits = new ArrayList<>();
        for (Element r : kids(kidOrNew(root, kind))) {
            long t = millis(x(r, timeField), 0);
            if (t >= from && t <= to) hits.add(0, r);
        }
        List<Element> page = hits.subList(Math.min(begin, hits.size()), Math.min(begin + max, hits.size()));
        return resp(OK, E("totalcount", hits.size()), E("beginrecord", begin), E("maxcount", max), E(kind, page));
    }

    /** LED_POWER on a power box (one channel or all) or on a wall (the box ports that feed it). */
    private Element power(Element req) {
        String oid = x(req, "record/@oid"), action = x(req, "record/action"), channel = x(req, "record/channel");
        Element target = resource(oid, null);
        if (target == null || !action.matches("DVS_POWER_(CHANNEL|ALL)_(ON|OFF)")) return resp(FAILED);
        boolean wall = "RT_WALL".equals(target.getAttribute("type")), all = action.startsWith("DVS_POWER_ALL");
        for (Element box : resources("RT_DVS")) {
            List<Element> changed = new ArrayList<>();
            for (Element port : xs(box, "inportoutput/item")) {
                if (wall ? "0".equals(x(port, "type")) && oid.equals(x(port, "devid"))
                        : box == target && (all || channel.equals(x(port, "channel")))) {
                    set(port, "status", action.endsWith("_ON") ? 1 : 0);
                    changed.add(port);
                }
            }
            if (!changed.isEmpty()) {
                Element item = out(box, "inportoutput");
                item.appendChild(E("inportoutput", changed));
                push(PDX_POWER_ACTION, E("record", item));
            }
        }
        return resp(OK);
    }

    /** CENTER_CONTROL: applies each item's action to the controller's state and pushes the new item states. */
    private Element centerControl(Element req) {
        Element c = resource(x(req, "record/oid"), "RT_CREATOR");
        if (c == null) return resp(FAILED);
        Element changed = E("item", "@type", "RT_CREATOR", "@oid", c.getAttribute("oid"), "@name", c.getAttribute("name"));
        for (String kind : List.of("light", "AC", "curtain", "volume", "screen")) {
            List<Element> done = new ArrayList<>();
            for (Element ri : xs(req, "record/" + kind + "/item")) {
                Element st = null;
                for (Element e : xs(c, kind + "/item")) if (e.getAttribute("oid").equals(ri.getAttribute("oid"))) st = e;
                if (st == null) return resp(FAILED);
                int value = Integer.parseInt(or(x(ri, "value"), "0")), cur = Integer.parseInt(or(x(st, "value"), "0"));
                boolean heat = "AC".equals(kind) && "1".equals(x(st, "tmode"));
                int min = Integer.parseInt(or(x(st, heat ? "minHeat" : "min"), "0")), max = Integer.parseInt(or(x(st, heat ? "maxHeat" : "max"), "0"));
                switch (x(ri, "action")) {
                    case "CTRL_LIGHT_COMM_ON": set(st, "value", max); break;
                    case "CTRL_LIGHT_COMM_OFF": set(st, "value", min); break;
                    case "CTRL_LIGHT_COMM_SET_VALUE": case "CTRL_AC_SET_VALUE": case "CTRL_VOLUME_SET_VALUE": set(st, "value", Math.max(min, Math.min(max, value))); break;
                    case "CTRL_VOLUME_UP": set(st, "value", Math.min(max, cur + 1)); break;
                    case "CTRL_VOLUME_DOWN": set(st, "value", Math.max(min, cur - 1)); break;
                    case "CTRL_AC_SET_TEMP_MODE_COOL": set(st, "tmode", 0); break;
                    case "CTRL_AC_SET_TEMP_MODE_HEAT": set(st, "tmode", 1); break;
                    default: break; // on/off, mute, curtain moves: nothing the app reads changes
                }
                done.add(st);
            }
            if (!done.isEmpty()) changed.appendChild(E(kind, done));
        }
        push(CENTRAL_CONTRAL, E("record", changed));
        return resp(OK);
    }

    // ---- state

    private Element user(String name) {
        for (Element u : kids(root, "user")) if (u.getAttribute("name").equals(name)) return u;
        return null;
    }

    private List<Element> resources(String type) {
        List<Element> list = new ArrayList<>();
        for (Element e : kids(root, "item")) if (e.getAttribute("type").equals(type)) list.add(e);
        return list;
    }

    /** The resource with this oid (and type, unless null), or null. */
    private Element resource(String oid, String type) {
        for (Element e : kids(root, "item")) {
            if (e.getAttribute("oid").equals(oid) && (type == null || type.equals(e.getAttribute("type")))) return e;
        }
        return null;
    }

    private Element windows(Element wall) {
        return kidOrNew(wall, "window");
    }

    private Element window(Element wall, String handle) {
        for (Element w : kids(windows(wall))) if (w.getAttribute("handle").equals(handle)) return w;
        return null;
    }

    /** A copy of a resource without its state-only parts and without {@code drop}. */
    private Element out(Element res, String... drop) {
        Element c = copy(res);
        Set<String> gone = new HashSet<>(STATE_ONLY);
        gone.addAll(List.of(drop));
        for (String a : gone) c.removeAttribute(a);
        for (Element k : kids(c)) if (gone.contains(k.getTagName())) c.removeChild(k);
        return c;
    }

    // ---- XML

    private Element resp(long status, Object... record) {
        Element r = E("response", "@version", "1", E("status", status), E("start", now()), E("end", now()));
        if (record.length > 0) r.appendChild(E("record", record));
        return r;
    }

    private Element status(long status, String handle) {
        return E("item", "@status", status, "@handle", handle);
    }

    private Element rect(String left, String top, String width, String height) {
        return E("wndrect", E("left", Integer.parseInt(left)), E("top", Integer.parseInt(top)),
                E("width", Integer.parseInt(width)), E("height", Integer.parseInt(height)));
    }

    /**
     * A new element. Parts: "@name", value = attribute; a Node or a collection of nodes = copies
     * appended as children (state is never moved); null = nothing; anything else = text.
     */
    private Element E(String name, Object... parts) {
        Element e = db.createElement(name);
        for (int i = 0; i < parts.length; i++) {
            Object p = parts[i];
            if (p instanceof String && ((String) p).startsWith("@")) e.setAttribute(((String) p).substring(1), String.valueOf(parts[++i]));
            else if (p instanceof Node) e.appendChild(copy((Node) p));
            else if (p instanceof Collection) for (Object n : (Collection<?>) p) e.appendChild(copy((Node) n));
            else if (p != null) e.appendChild(db.createTextNode(String.valueOf(p)));
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T copy(T n) {
        return (T) db.importNode(n, true);
    }

    private Element renamed(Element e, String name) {
        return (Element) db.renameNode(copy(e), null, name);
    }

    private void set(Element parent, String tag, Object value) {
        kidOrNew(parent, tag).setTextContent(String.valueOf(value));
    }

    private void replaceKid(Element parent, Element k) {
        Element old = kid(parent, k.getTagName());
        if (old != null) parent.replaceChild(k, old); else parent.appendChild(k);
    }

    private Element kidOrNew(Element parent, String tag) {
        Element k = kid(parent, tag);
        return k != null ? k : (Element) parent.appendChild(db.createElement(tag));
    }

    static Element kid(Element parent, String tag) {
        for (Element k : kids(parent)) if (k.getTagName().equals(tag)) return k;
        return null;
    }

    static List<Element> kids(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Element k : kids(parent)) if (k.getTagName().equals(tag)) list.add(k);
        return list;
    }

    static List<Element> kids(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    private String x(Node ctx, String expr) {
        try {
            return xpath.evaluate(expr, ctx);
        } catch (Exception e) {
            throw new IllegalArgumentException(expr, e);
        }
    }

    private List<Element> xs(Node ctx, String expr) {
        try {
            NodeList nl = (NodeList) xpath.evaluate(expr, ctx, XPathConstants.NODESET);
            List<Element> list = new ArrayList<>();
            for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
            return list;
        } catch (Exception e) {
            throw new IllegalArgumentException(expr, e);
        }
    }

    private Element first(Node ctx, String expr) {
        List<Element> l = xs(ctx, expr);
        return l.isEmpty() ? null : l.get(0);
    }

    static Element parse(String xml) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        trim(e);
        return e;
    }

    /** Drops whitespace-only text between elements. */
    static void trim(Node n) {
        for (Node k = n.getFirstChild(), next; k != null; k = next) {
            next = k.getNextSibling();
            if (k.getNodeType() == Node.TEXT_NODE && k.getTextContent().isBlank() && k.getParentNode().getChildNodes().getLength() > 1) n.removeChild(k);
            else trim(k);
        }
    }

    static byte[] bytes(Node n) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(n), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small things

    static String now() {
        return utc().format(new Date());
    }

    /** Unix seconds, or "yyyy-MM-dd HH:mm:ss" in UTC; empty gives {@code empty}. */
    static long millis(String time, long empty) throws Exception {
        if (time.isEmpty()) return empty;
        return time.matches("\\d+") ? Long.parseLong(time) * 1000 : utc().parse(time).getTime();
    }

    static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String or(String s, String dflt) {
        return s == null || s.isEmpty() ? dflt : s;
    }

    static Thread daemon(Runnable r, boolean start) {
        Thread t = new Thread(r, "videowall");
        t.setDaemon(true);
        if (start) t.start();
        return t;
    }

    static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) { }
    }
}
