package com.tencent.gamehelper.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.msdk.dns.DnsLookup;
import com.tencent.msdk.dns.HttpDnsResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The app's HTTP DNS asks the server its dnsconfig.ini names, and uses its answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        HttpDnsResolver.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void nameUnknownLocallyIsResolvedByHttpDns() {
        assertEquals("127.0.0.1", HttpDnsResolver.getInstance().getAddrByName("game.dns-test.example"));
        DnsLookup lookup = (DnsLookup) HttpDnsResolver.cache.get("game.dns-test.example");
        assertEquals("127.0.0.1", lookup.hdnsIp);
        assertNull(lookup.ldnsIp);
        assertEquals("60", lookup.ttl);
        assertEquals("/d?{dn=game.dns-test.example}", NetResult.request(server, "/d"));
    }
}
