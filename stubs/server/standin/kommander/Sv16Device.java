// Stand-in for an SV16/SV8P video processor on TCP (127.0.0.1:18100): TcpPackage framing
// (D2 02 96 49, LE length, LE id, 01 01, LE body length, body, 2E FD 69 B6); answers the Cmd1 connect
// with body E9 <dev> 01 <product> <proto> <sum> 0D 0A from its settings.
package standin.kommander;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Sv16Device {
    public static final int DEFAULT_PORT = 18100;
    public static final int SV16 = 0xF2, SV8P = 152;
    private static final byte[] HEAD = {(byte) 0xD2, 0x02, (byte) 0x96, 0x49};
    private static final byte[] TAIL = {0x2E, (byte) 0xFD, 0x69, (byte) 0xB6};

    private final int port;
    private final byte product, proto;
    private ServerSocket server;

    public Sv16Device(int port, int product, int proto) {
        this.port = port;
        this.product = (byte) product;
        this.proto = (byte) proto;
    }

    public Sv16Device(int product) {
        this(DEFAULT_PORT, product, 0);
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "Sv16Device:" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        if (server != null) server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "Sv16Device-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[8];
                in.readFully(head);
                ByteBuffer hb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int len = hb.getInt(4);
                if (hb.getInt(0) != ByteBuffer.wrap(HEAD).order(ByteOrder.LITTLE_ENDIAN).getInt() || len < 20 || len > 20 + 0xFFFF) return;
                byte[] f = new byte[len];
                System.arraycopy(head, 0, f, 0, 8);
                in.readFully(f, 8, len - 8);
                // processor package whose body is a frame E9 dev cmd ...; only cmd 1 (connect) is answered
                if (f[12] == 1 && len >= 28 && f[16] == (byte) 0xE9 && f[18] == 0x01) {
                    out.write(connectReply(ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN).getInt(8), f[17]));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // peer closed
        }
    }

    private byte[] connectReply(int id, byte dev) {
        byte[] body = {(byte) 0xE9, dev, 0x01, product, proto, 0, 0x0D, 0x0A};
        for (int i = 0; i < 5; i++) body[5] += body[i];
        ByteBuffer b = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(HEAD).putInt(20 + body.length).putInt(id).put((byte) 1).put((byte) 1).putShort((short) body.length);
        b.put(body).put(TAIL);
        return b.array();
    }

    /** Blocks until stdin closes or a "quit" line. */
    static void waitForQuit() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) return;
        }
    }

    /** Usage: Sv16Device [product: 242 SV16 | 152 SV8P] [proto] [port]; runs until stdin closes or "quit". */
    public static void main(String[] args) throws Exception {
        Sv16Device d = new Sv16Device(args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT,
                args.length > 0 ? Integer.parseInt(args[0]) : SV16, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        d.start();
        System.out.println("SV stand-in on tcp 127.0.0.1:" + d.port);
        waitForQuit();
        d.stop();
    }
}
