/*
 * Stand-in for the speed SDK's control server (the cloud config, speed session and CDN master
 * server that libgsdk.so asks on port 31002; see com.tencent.gsdk.jni.SpeedNative): reads one JSON
 * line a connection, keeps it, and answers with the configured JSON line. The start's Backend
 * starts it with the data file's "speedControl" config.
 */
package backend;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlServer implements AutoCloseable {
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public volatile String answer = "{\"errno\":0}";
    private final ServerSocket server;

    public ControlServer(int port) throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                        requests.add(new JSONObject(line));
                        OutputStream out = s.getOutputStream();
                        out.write((answer + "\n").getBytes("UTF-8"));
                        out.flush();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "control-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
