package com.tencent.gamehelper.start;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;

import backend.BackendServer;
import backend.ControlServer;
import backend.LongConnectionServer;

/**
 * Starts the backend stand-in server (stubs/backend) on 127.0.0.1 and points the app's own host
 * setting at it; used by the start and by tests that send requests.
 * - GlobalConfig's API base URL (read by every scene's getFullUrl and the uploaders) becomes the
 *   server's address, and its TCP host and port point at the long-connection stand-in
 *   (stubs/backend/LongConnectionServer) on 127.0.0.1;
 * - the video player's config, video-info and ad servers point at it too;
 * - the host manager stand-in (com.tencent.host) resolves the fixed addresses some scenes name
 *   (pay, comment services) to the same server, so no fixed address is ever called;
 * - the HTTP DNS server named in the app's assets/dnsconfig.ini (127.0.0.1 and a port read from
 *   that file only) is answered by the same server;
 * - the speed SDK's control hosts point at its control server stand-in (stubs/backend/ControlServer)
 *   on 127.0.0.1:31002, the port the SDK names, answering the data file's "speedControl" config.
 * The start calls it before the application starts (no context yet), so what the application's own
 * start asks (player config, speed SDK) goes to the stand-in, and again with the application:
 * GlobalConfig's hosts and HTTP DNS are set once the application has made GlobalConfig readable.
 */
public final class Backend {
    private static final String GLOBAL_CONFIG = "com.tencent.gamehelper.global.GlobalConfig";
    private static BackendServer server;
    private static LongConnectionServer longConnection;
    private static ControlServer speedControl;
    private static int tcpPort;
    private static boolean appPointed;

    private Backend() {}

    /** context: the application, or null before it starts (then GlobalConfig and HTTP DNS wait). */
    public static synchronized BackendServer start(Context context) {
        try {
            if (server == null) {
                server = new BackendServer(dataFile());
                String address = server.start();
                longConnection = new LongConnectionServer();
                tcpPort = longConnection.start();
                server.relayTo(longConnection);
                System.setProperty("com.tencent.host.resolve", address);
                // the video player's config, video-info and ad servers
                com.tencent.qqlive.mediaplayer.config.TencentVideo.UrlBuilder.setConfigServer(address);
                com.tencent.ads.service.AdConfig.getInstance().setServer(address);
                com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vinfoServer = address + "/getvinfo";
                com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vinfoBkServer = address + "/getvinfo";
                startSpeedControl();
                System.out.println("=== backend stand-in on " + address + ", long connection on 127.0.0.1:" + tcpPort);
            }
            if (context != null && !appPointed) {
                listenForHttpDns(context);
                setHost(server.getAddress(), tcpPort);
                appPointed = true;
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The speed SDK's control server stand-in; a taken port is only noted. */
    private static void startSpeedControl() throws Exception {
        try {
            speedControl = new ControlServer(com.tencent.gsdk.GSDKInnerConst.CONTROLPORT);
        } catch (java.io.IOException e) {
            System.out.println("=== speed control port 127.0.0.1:" + com.tencent.gsdk.GSDKInnerConst.CONTROLPORT
                    + " is taken; the speed SDK's queries go unanswered");
            return;
        }
        speedControl.answer = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(dataFile().toPath()),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("speedControl").toString();
        com.tencent.gsdk.SpeedManager.controlHostMna = "127.0.0.1";
        com.tencent.gsdk.SpeedManager.controlHostMocmna = "127.0.0.1";
    }

    public static synchronized void stop() {
        if (server != null) {
            java.util.List<String> requests = server.getRequests();
            System.out.println("=== backend stand-in answered " + requests.size() + " requests");
            for (String request : requests) {
                System.out.println("    " + (request.length() > 160 ? request.substring(0, 160) + "..." : request));
            }
            server.stop();
            server = null;
        }
        if (longConnection != null) {
            try {
                longConnection.stop();
            } catch (java.io.IOException ignored) {
                // already closed
            }
            longConnection = null;
        }
        if (speedControl != null) {
            try {
                speedControl.close();
            } catch (Exception ignored) {
                // already closed
            }
            speedControl = null;
        }
        appPointed = false;
        System.clearProperty("com.tencent.host.resolve");
    }

    public static synchronized BackendServer server() {
        return server;
    }

    public static synchronized LongConnectionServer longConnection() {
        return longConnection;
    }

    /** The long connection's port, for a second client's connection. */
    public static synchronized int tcpPort() {
        return tcpPort;
    }

    public static synchronized ControlServer speedControl() {
        return speedControl;
    }

    /**
     * The app's HTTP DNS (com.tencent.msdk.dns) asks the server its assets/dnsconfig.ini names
     * (HTTP_DNS=127.0.0.1:port); the stand-in answers there too. A taken port is only noted.
     */
    private static void listenForHttpDns(Context context) {
        String host = com.tencent.msdk.dns.DnsConfig.readConfig(context, com.tencent.msdk.dns.DnsConfig.configFileName, "HTTP_DNS");
        if (host.startsWith("127.0.0.1:")) {
            int port = Integer.parseInt(host.substring("127.0.0.1:".length()));
            if (!server.listenForHttpDns(port)) {
                System.out.println("=== HTTP DNS port 127.0.0.1:" + port + " is taken; HTTP DNS lookups go unanswered");
            }
        }
    }

    private static File dataFile() {
        File dir = new File(System.getProperty("user.dir"));
        for (; dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/backend/data.json");
            if (file.isFile()) {
                return file;
            }
        }
        throw new IllegalStateException("stubs/backend/data.json not found");
    }

    /** GlobalConfig keeps the hosts in private statics with no setter; they are set here. */
    private static void setHost(String address, int tcpPort) throws Exception {
        Class<?> config;
        try {
            config = Class.forName(GLOBAL_CONFIG);
        } catch (ClassNotFoundException e) {
            return; // app code not in the build yet
        }
        set(config, "apiBaseUrl", address);
        // All three are set: GlobalConfig re-reads its fixed hosts when any of them is unset.
        set(config, "tcpHost", "127.0.0.1");
        set(config, "tcpPort", tcpPort);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
