// Stand-in for a KEX video processor on UDP (127.0.0.1:1702): answers [{"cmd":"connect","object":"device"}]
// with {"rsp":{"type":"<type>"}} from its settings.
package standin.kommander;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class KexDevice {
    public static final int DEFAULT_PORT = 1702;

    private final int port;
    private final String type;
    private DatagramSocket socket;

    /** type: KE0, KE1, KE2, KE2_pro, KE3 or KE3_pro. */
    public KexDevice(int port, String type) {
        this.port = port;
        this.type = type;
    }

    public KexDevice(String type) {
        this(DEFAULT_PORT, type);
    }

    public void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "KexDevice:" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (socket != null) socket.close();
    }

    private void serve() {
        byte[] buf = new byte[32 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                JsonObject req;
                try {
                    JsonArray arr = JsonParser.parseString(new String(buf, 0, in.getLength(), StandardCharsets.UTF_8)).getAsJsonArray();
                    req = arr.get(0).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                if ("connect".equals(req.get("cmd").getAsString()) && "device".equals(req.get("object").getAsString())) {
                    JsonObject rsp = new JsonObject();
                    rsp.addProperty("type", type);
                    JsonObject out = new JsonObject();
                    out.add("rsp", rsp);
                    byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(b, b.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Usage: KexDevice [type] [port]; runs until stdin closes or "quit". */
    public static void main(String[] args) throws Exception {
        KexDevice d = new KexDevice(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, args.length > 0 ? args[0] : "KE1");
        d.start();
        System.out.println("KEX stand-in on udp 127.0.0.1:" + d.port);
        Sv16Device.waitForQuit();
        d.stop();
    }
}
