package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerQualityReportTest {

    @Test
    public void firstBufferIsTimeSinceLoadingStart() {
        NewPlayerQualityReport report = new NewPlayerQualityReport(RuntimeEnvironment.getApplication());
        report.setSessionInfo(null, new TVK_PlayerVideoInfo(2, "v0001", ""), "sd", 0L, System.currentTimeMillis(), false);
        report.markVinfoRequest();
        long start = System.currentTimeMillis();
        report.markLoadingStart();
        report.onPrepared(0, 0, 0, 0, "");
        long elapsed = System.currentTimeMillis() - start;
        // step 6 sends the first buffer as bi
        assertTrue("bi " + report.getBi(), report.getBi() >= 0 && report.getBi() <= elapsed);
        assertTrue("first buffer " + report.getFirstBuffer(), report.getFirstBuffer() >= 0 && report.getFirstBuffer() <= elapsed);
    }
}
