/*
 * Stand-in for the app's own backend server, which is not part of this project.
 *
 * The app appends query values unencoded (spaces, umlauts, "%", "|", ...), and the JVM's
 * HttpURLConnection sends them so. The JDK HttpServer cuts such a request line at the first space
 * or rejects it (URISyntaxException), so this socket sits in front of it: it percent-encodes the
 * bytes a URI may not hold, asks for "Connection: close" and then passes the bytes through.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class FrontDoor {

    private static final int MAX_HEAD = 64 * 1024;
    private final ServerSocket socket;
    private final int innerPort;
    private volatile boolean open = true;

    FrontDoor(int port, int innerPort) throws IOException {
        this.innerPort = innerPort;
        this.socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "stand-in-front-" + socket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (open) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (open) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            InputStream in = c.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            OutputStream toInner = inner.getOutputStream();
            toInner.write(rewriteHead(head));
            toInner.flush();
            Thread up = new Thread(() -> pump(in, toInner), "stand-in-up");
            up.setDaemon(true);
            up.start();
            pump(inner.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Reads up to and including the blank line that ends the headers, byte by byte. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int matched = 0;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) {
                return head.toByteArray();
            }
            if (head.size() > MAX_HEAD) {
                return null;
            }
        }
        return null;
    }

    private static byte[] rewriteHead(byte[] head) {
        String text = new String(head, StandardCharsets.ISO_8859_1);
        String[] lines = text.split("\r\n");
        StringBuilder out = new StringBuilder();
        String requestLine = lines[0];
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        if (first > 0 && last > first) {
            String uri = requestLine.substring(first + 1, last);
            out.append(requestLine, 0, first).append(' ').append(encodeUri(uri)).append(requestLine.substring(last));
        } else {
            out.append(requestLine);
        }
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
                out.append(lines[i]).append("\r\n");
            }
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Percent-encodes the bytes (ISO-8859-1 chars here, i.e. raw UTF-8 bytes) that java.net.URI
     * refuses, and a "%" that starts no valid escape. A leading "//" would read as a host, so it
     * becomes "/".
     */
    static String encodeUri(String uri) {
        while (uri.startsWith("//")) {
            uri = uri.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uri.length(); i++) {
            char ch = uri.charAt(i);
            boolean ok = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || "-._~!$&'()*+,;=:@/?".indexOf(ch) >= 0;
            if (ch == '%' && i + 2 < uri.length() && isHex(uri.charAt(i + 1)) && isHex(uri.charAt(i + 2))) {
                ok = true;
            }
            if (ok) {
                sb.append(ch);
            } else {
                sb.append('%').append(String.format("%02X", (int) ch & 0xFF));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }
}
