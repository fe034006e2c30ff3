package com.tencent.gamehelper.ui.chat.longconnection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.ChatMessageNetScene;
import com.tencent.gamehelper.netscene.OfficialMessageNetScene;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The chat long connection: a TCP socket to GlobalConfig's tcp host and port over which the server
 * pushes chat and official messages. Frames are JSON objects, one a line, {"cmd": ..., "data": {...}}.
 * The client opens with "login" (userId, token) and sends "chatroom" to be told of chat-room
 * messages; the server pushes "chatMessage" and "officialmessage" frames, handed to the scenes of
 * the same command, as a polled reply of theirs would be.
 */
public class ClientLongConnectionService extends Service {
    private static final String TAG = "ClientLongConnection";
    public static final String ACTION_OPEN = "com.tencent.gamehelper.longconnection.OPEN";
    public static final String ACTION_CONNECT_CHATROOM = "com.tencent.gamehelper.longconnection.CHATROOM";
    public static final String ACTION_CLOSE = "com.tencent.gamehelper.longconnection.CLOSE";
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    private Socket socket;
    private Thread reader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void startOpenConnection(Context context) {
        start(context, ACTION_OPEN);
    }

    public static void startConnectChatRoom(Context context) {
        start(context, ACTION_CONNECT_CHATROOM);
    }

    public static void startCloseConnection(Context context) {
        start(context, ACTION_CLOSE);
    }

    private static void start(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ClientLongConnectionService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            TLog.e(TAG, "start " + action + " failed: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : ACTION_OPEN;
        if (ACTION_CLOSE.equals(action)) {
            close();
            stopSelf();
            return START_NOT_STICKY;
        }
        open(ACTION_CONNECT_CHATROOM.equals(action));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    private synchronized void open(final boolean chatRoom) {
        if (reader != null && reader.isAlive()) {
            if (chatRoom) {
                send(frame("chatroom", new JSONObject()));
            }
            return;
        }
        final AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        if (account == null || !account.isLogin) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(account.userId, account.token, chatRoom);
            }
        }, TAG);
        reader.start();
    }

    private void readLoop(String userId, String token, boolean chatRoom) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(GlobalConfig.getTcpHost(), GlobalConfig.getTcpPort()), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
            }
            JSONObject login = new JSONObject();
            login.put("userId", userId);
            login.put("token", token);
            writeLine(s, frame("login", login));
            if (chatRoom) {
                writeLine(s, frame("chatroom", new JSONObject()));
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                try {
                    dispatch(new JSONObject(line));
                } catch (Exception e) {
                    TLog.e(TAG, "bad frame: " + line);
                }
            }
        } catch (Exception e) {
            TLog.e(TAG, "connection ended: " + e);
        } finally {
            synchronized (this) {
                if (socket == s) {
                    socket = null;
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Hands a pushed frame to the scene of its command, on the main thread. */
    private void dispatch(JSONObject frame) {
        final String cmd = frame.optString("cmd");
        final JSONObject data = frame.optJSONObject("data") != null ? frame.optJSONObject("data") : new JSONObject();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("chatMessage".equals(cmd)) {
                    new ChatMessageNetScene().parseResult(0, 0, "", data);
                } else if ("officialmessage".equals(cmd)) {
                    new OfficialMessageNetScene().parseResult(0, 0, "", data);
                } else {
                    TLog.i(TAG, "frame not handled: " + cmd);
                }
            }
        });
    }

    private static String frame(String cmd, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("data", data);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    private void send(final String line) {
        final Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLine(s, line);
                } catch (IOException e) {
                    TLog.e(TAG, "send failed: " + e);
                }
            }
        }).start();
    }

    private static void writeLine(Socket s, String line) throws IOException {
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        reader = null;
    }
}
