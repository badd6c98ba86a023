/*
 * The constructor binds a loopback port and starts serve on its own thread, and url builds
 * addresses on that port. serve handles one connection at a time. For each one it reads the
 * request line, the headers and exactly Content-Length characters of body, writes a JSON echo, and
 * closes the socket. refused gives an address with no listener.
 */
package testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Test helper: an HTTP/1.0 server on 127.0.0.1 that answers each request with what it received
 * (method, path, query, body, headers with lower-case names). The status is the number after
 * /status/ in the path, else 200, and is also sent in a lower-case "status" header unless the path
 * starts with /nostatus.
 */
public class EchoServer {
    private final ServerSocket socket;

    public EchoServer() throws IOException {
        // Port 0 lets the system choose a free port; 50 is the backlog of waiting connections.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "echo");
        // A daemon thread, so the endless accept loop does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    private void serve() {
        while (true) {
            try (Socket client = socket.accept()) {
                // ISO-8859-1 maps one byte to one char, so the Content-Length in bytes equals the
                // number of chars to read.
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                // If a client closes without sending a line, readLine gives null; the resulting
                // exception is caught below and that connection gets no answer.
                String[] request = in.readLine().split(" ");
                JSONObject headers = new JSONObject();
                int length = 0;
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    String[] header = line.split(":\\s*", 2);
                    headers.put(header[0].toLowerCase(), header[1]);
                    // The body length comes only from this header; without it the body is read as
                    // empty.
                    if (header[0].equalsIgnoreCase("Content-Length")) length = Integer.parseInt(header[1]);
                }
                char[] body = new char[length];
                // read may return fewer chars than asked for, so it loops until length chars are
                // in.
                for (int read = 0; read < length; ) read += in.read(body, read, length - read);
                String[] target = request[1].split("\\?", 2);
                String path = target[0];
                // For example, /status/404 gives 404, while /status/abc throws, and that request
                // gets no answer.
                int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
                byte[] answer = new JSONObject().put("method", request[0]).put("path", path)
                        .put("query", target.length > 1 ? target[1] : "").put("body", new String(body))
                        .put("headers", headers).toString().getBytes(StandardCharsets.UTF_8);
                // For GET /status/503?a=1 the head is "HTTP/1.0 503 Echo" with a "status: 503"
                // header, and the JSON has query "a=1".
                String head = "HTTP/1.0 " + status + " Echo\r\nContent-Type: application/json\r\n"
                        + (path.startsWith("/nostatus") ? "" : "status: " + status + "\r\n")
                        + "Content-Length: " + answer.length + "\r\n\r\n";
                OutputStream out = client.getOutputStream();
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(answer);
            } catch (Exception e) {
                // A failure ends only that exchange; the loop returns only once the server socket
                // is closed.
                if (socket.isClosed()) return;
            }
        }
    }

    /** An address where nothing listens: connections to it are refused. */
    public static String refused() throws IOException {
        // The socket is closed on return, so nothing listens on that port unless another process
        // takes it.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }
}
