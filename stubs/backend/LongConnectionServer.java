/*
 * Stand-in for the server end of the app's chat long connection (GlobalConfig's tcp host and
 * port, used by ClientLongConnectionService). A plain TCP server on 127.0.0.1, in memory: frames
 * are JSON objects, one a line, {"cmd": ..., "data": {...}}. A client logs in with a "login" frame
 * carrying its userId; push(userId, cmd, data) sends a frame to that user's connections (or to
 * all, for a null userId), e.g. "chatMessage" with {"gameId", "notify", "param": [messages]}. As the
 * app reads a message (ChatMsgHelper.mapC2cType), one to or from a role its user has bound carries
 * "c2c" (3 role to user, with "toUserId"; 2 user to role); one without "c2c" is role to role.
 * Every frame received is kept, newest last.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LongConnectionServer {
    private ServerSocket server;
    private final Map<Socket, String> clients = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.put(s, "");
                    Thread t = new Thread(() -> read(s), "long-connection-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "long-connection-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : clients.keySet()) {
            s.close();
        }
        clients.clear();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject frame = new JSONObject(line);
                    synchronized (received) {
                        received.add(frame);
                    }
                    if ("login".equals(frame.optString("cmd"))) {
                        JSONObject data = frame.optJSONObject("data");
                        clients.put(s, data != null ? data.optString("userId") : "");
                    }
                } catch (JSONException ignored) {
                    // not a frame
                }
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            clients.remove(s);
        }
    }

    /** Sends a frame to the connections logged in as userId (all of them for null); answers how many. */
    public int push(String userId, String cmd, JSONObject data) throws JSONException {
        byte[] line = (new JSONObject().put("cmd", cmd).put("data", data).toString() + "\n").getBytes(StandardCharsets.UTF_8);
        int sent = 0;
        for (Map.Entry<Socket, String> e : clients.entrySet()) {
            if (userId == null || userId.equals(e.getValue())) {
                try {
                    OutputStream out = e.getKey().getOutputStream();
                    synchronized (e.getKey()) {
                        out.write(line);
                        out.flush();
                    }
                    sent++;
                } catch (IOException ignored) {
                    clients.remove(e.getKey());
                }
            }
        }
        return sent;
    }

    /** The users logged in now. */
    public List<String> users() {
        return new ArrayList<>(clients.values());
    }

    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
