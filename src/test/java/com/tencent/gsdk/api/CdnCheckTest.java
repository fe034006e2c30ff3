package com.tencent.gsdk.api;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gsdk.GSDKManager;
import com.tencent.gsdk.GSDKManagerTest;
import com.tencent.gsdk.SpeedManager;
import com.tencent.gsdk.jni.Speed;

import backend.ControlServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The CDN network check of a speed session: the CDN master names the edge, and the CDN timer
 * compares forwarding through it with the direct path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnCheckTest {
    private ControlServer master;
    private DatagramSocket edge;

    @Before
    public void setUp() throws Exception {
        GSDKManagerTest.useWifi();
        GSDKManager.Init(RuntimeEnvironment.getApplication(), "12345", false, 7, true, false);
        edge = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread echo = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[256];
                while (!edge.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        edge.receive(p);
                        edge.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        echo.setDaemon(true);
        echo.start();
        master = new ControlServer(0);
    }

    @After
    public void tearDown() throws Exception {
        GSDKJniApi._finishTimerTask();
        master.close();
        edge.close();
    }

    @Test
    public void forwardProbesThroughTheEdgeAreMeasured() throws Exception {
        master.answer = "{\"errno\":0,\"edge\":\"127.0.0.1:" + edge.getLocalPort() + "\"}";
        assertTrue(Speed.cdnReqCloudMaster("127.0.0.1", master.port(), 12345, "player") == 0);
        SpeedManager.getInstance().setDataKey("");

        GSDKJniApi._startTimerTask();
        for (int i = 0; i < 1500 && SpeedManager.getInstance().getDataKey().isEmpty(); i++)
            Thread.sleep(20);

        String forward = SpeedManager.getInstance().getDataKey();
        assertTrue(forward, forward.matches("(\\d+_)+"));
    }

    @Test
    public void aMasterThatRefusesGivesItsErrno() throws Exception {
        master.answer = "{\"errno\":53011}";
        assertTrue(Speed.cdnReqCloudMaster("127.0.0.1", master.port(), 12345, "player") == 53011);
    }
}
