// Stand-in for a KS video processor on UDP (127.0.0.1:1001): answers the KS connect frame
// E9 <id> 01 00 00 <sum> 0D 0A with E9 <frameId> 01 <product> <proto> <sum> 0D 0A, from its settings.
package standin.kommander;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class KsDevice {
    public static final int DEFAULT_PORT = 1001;

    private final int port;
    private final byte product, proto, frameId;
    private DatagramSocket socket;

    /** product/proto are the bytes KServer.setType reads (e.g. 160/1 KS9000, 17/0 KS948, 26/0 KS5000E). */
    public KsDevice(int port, int product, int proto, int frameId) {
        this.port = port;
        this.product = (byte) product;
        this.proto = (byte) proto;
        this.frameId = (byte) frameId;
    }

    public KsDevice(int product, int proto) {
        this(DEFAULT_PORT, product, proto, 1);
    }

    public void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "KsDevice:" + port);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (socket != null) socket.close();
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
                byte[] f = in.getData();
                // short frame, main code 1 = connect
                if (in.getLength() >= 8 && f[0] == (byte) 0xE9 && f[2] == 0x01) {
                    byte[] out = {(byte) 0xE9, frameId, 0x01, product, proto, 0, 0x0D, 0x0A};
                    for (int i = 0; i < 5; i++) out[5] += out[i];
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** Usage: KsDevice [product] [proto] [port] [frameId]; runs until stdin closes or "quit". */
    public static void main(String[] args) throws Exception {
        KsDevice d = new KsDevice(args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT,
                args.length > 0 ? Integer.parseInt(args[0]) : 160, args.length > 1 ? Integer.parseInt(args[1]) : 1,
                args.length > 3 ? Integer.parseInt(args[3]) : 1);
        d.start();
        System.out.println("KS stand-in on udp 127.0.0.1:" + d.port);
        Sv16Device.waitForQuit();
        d.stop();
    }
}
