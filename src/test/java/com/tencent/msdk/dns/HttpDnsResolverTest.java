package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A lookup runs the HTTP DNS and the local DNS side by side; without an HTTP DNS answer (no
 * server on the port dnsconfig.ini names) the local answer is handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsResolverTest {

    @Before
    public void setUp() {
        // no HTTP DNS server: a backend stand-in an earlier test left running would answer
        com.tencent.gamehelper.start.Backend.stop();
        HttpDnsResolver.getInstance().init(RuntimeEnvironment.getApplication());
        HttpDnsResolver.cache.clear();
    }

    @Test
    public void localAnswerIsUsedWhenHttpDnsGivesNone() {
        assertEquals("127.0.0.1", HttpDnsResolver.getInstance().getAddrByName("localhost"));
        DnsLookup lookup = (DnsLookup) HttpDnsResolver.cache.get("localhost");
        assertNull(lookup.hdnsIp);
        assertEquals("127.0.0.1", lookup.ldnsIp);
    }

    @Test
    public void nullDomainGivesNoAddress() {
        assertNull(HttpDnsResolver.getInstance().getAddrByName(null));
    }
}
