package com.tencent.gsdk.qos;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
/**
 * QoS adjust (doQos, as a delay jump asks for it) and cancel (doUnQos, as a speed session ends)
 * against a QoS server on 127.0.0.1.
 */
public class QosHelperTest {
    private HttpServer server;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private volatile String terms = "{\"result\":0,\"adjFlag\":1,\"ensureAdj\":80,\"secondReqInfo\":\"\"}";
    private volatile int startResult = 0;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[512];
                    int n;
                    while ((n = in.read(b)) > 0)
                        buf.write(b, 0, n);
                    JSONObject req = new JSONObject(buf.toString("UTF-8"));
                    requests.add(req);
                    String answer;
                    switch (req.getInt("type")) {
                        case 1: answer = terms; break;
                        case 2: answer = "{\"result\":" + startResult + ",\"sessionId\":\"s-" + req.getString("openid") + "\"}"; break;
                        default: answer = "{\"result\":0}";
                    }
                    byte[] out = answer.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, out.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
        QosHelper.SvrIp = "127.0.0.1:" + server.getAddress().getPort();
        QosHelper.init("12345", "2.3.0");
        QosHelper.setUserName("player");
        QosHelper.sQosRsp1 = null;
        QosHelper.sQosRsp3 = null;
        QosHelper.clearFlag();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(boolean[] flag, Runnable check) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            check.run();
            if (flag[0])
                return;
            Thread.sleep(20);
        }
    }

    @Test
    public void adjustThenCancel() throws Exception {
        final boolean[] ok = {false};
        QosHelper.doQos(150, -60, Arrays.asList("10.1.2.3", "10.1.2.4"));
        waitFor(ok, new Runnable() {
            public void run() {
                ok[0] = QosHelper.QosWorked != 0 && !QosHelper.isDoingReqQos;
            }
        });

        assertEquals(1, QosHelper.QosWorked);
        assertEquals("s-player", QosHelper.QosSid);
        assertEquals(80, QosHelper.QosAdj);
        JSONObject start = requests.get(1);
        assertEquals(2, start.getInt("type"));
        assertEquals("10.1.2.3", start.getJSONArray("ips").getString(0));

        // a second jump in the same session asks nothing more
        QosHelper.doQos(300, -60, Arrays.asList("10.1.2.3"));
        Thread.sleep(200);
        assertEquals(2, requests.size());

        ok[0] = false;
        QosHelper.doUnQos();
        waitFor(ok, new Runnable() {
            public void run() {
                ok[0] = QosHelper.sQosRsp3 == null && !QosHelper.isDoingReqUnQos;
            }
        });
        JSONObject cancel = requests.get(2);
        assertEquals(3, cancel.getInt("type"));
        assertEquals("s-player", cancel.getString("sessionId"));
    }

    private void jump(int delay) throws InterruptedException {
        final boolean[] ok = {false};
        final int before = requests.size();
        QosHelper.doQos(delay, -60, Arrays.asList("10.1.2.3"));
        waitFor(ok, new Runnable() {
            public void run() {
                ok[0] = !QosHelper.isDoingReqQos && (requests.size() > before || QosHelper.QosWorked == -2);
            }
        });
        Thread.sleep(50);
    }

    @Test
    public void fromTheFourthTryASmallDelayIsNotGuaranteed() throws Exception {
        startResult = 7; // the server turns the guarantee down
        jump(60);
        jump(60);
        jump(60);
        assertEquals(-1, QosHelper.QosWorked);
        int asked = requests.size();

        jump(60); // fourth try, 60 ms is below the 80 ms the terms guarantee

        assertEquals(-2, QosHelper.QosWorked);
        assertEquals(0, QosHelper.QosFlag);
        assertEquals(asked, requests.size());
    }

    @Test
    public void cancelWithoutAGuaranteeSendsNothing() throws Exception {
        QosHelper.doUnQos();
        // the cancel's own thread has ended
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("QosCancel".equals(t.getName()))
                t.join(30000);
        }
        assertEquals(0, requests.size());
    }

    @Test
    public void refusedTermsLeaveQosOff() throws Exception {
        terms = "{\"result\":5}";
        final boolean[] ok = {false};
        QosHelper.doQos(150, -60, Arrays.asList("10.1.2.3"));
        waitFor(ok, new Runnable() {
            public void run() {
                ok[0] = QosHelper.QosWorked != 0 && !QosHelper.isDoingReqQos;
            }
        });
        assertEquals(-1, QosHelper.QosWorked);
        assertEquals(1, requests.size());
    }
}
