package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in backend: the port the app talks to. A WebView sends some characters of a URL raw (the
 * braces of "json={}" in the dynamic page's query); the JDK server refuses such a request line (HTTP 400). This
 * front percent-encodes them in the request line and hands each request on to the JDK server, one a connection
 * ("Connection: close"), and its answer back.
 */
final class RawUrlFront {

    private static final String RAW = "{}|\\^`\"<>";

    private final ServerSocket socket;
    private final int target;

    RawUrlFront(int port, int target) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.target = target;
        Thread t = new Thread(this::acceptAll, "backend-front");
        t.setDaemon(true);
        t.start();
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> pass(client), "backend-front-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pass(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            StringBuilder out = new StringBuilder();
            String[] lines = head.split("\r\n");
            for (char ch : lines[0].toCharArray()) {
                out.append(RAW.indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            out.append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream toServer = server.getOutputStream();
            toServer.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toServer.flush();
            Thread body = new Thread(() -> copy(in, toServer), "backend-front-body");
            body.setDaemon(true);
            body.start();
            copy(server.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
            // the app or the JDK server closed the connection
        }
    }

    /** The request line and headers (ISO-8859-1, without the closing empty line), or null at the end. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last = 0;
        while ((b = in.read()) >= 0) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A) {
                String text = head.toString(StandardCharsets.ISO_8859_1);
                return text.substring(0, text.length() - 4);
            }
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
    }
}
