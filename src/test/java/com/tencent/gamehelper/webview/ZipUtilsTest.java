package com.tencent.gamehelper.webview;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Unpacking a downloaded offline web package (DownloadManager, WebViewFragment).
 */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aFileThatIsNoArchiveIsNotReportedAsUnpacked() throws Exception {
        File zip = dir.newFile("page.zip");
        FileOutputStream out = new FileOutputStream(zip);
        out.write("not an archive".getBytes("UTF-8"));
        out.close();

        assertFalse(ZipUtils.unzipFile(zip.getPath(), dir.newFolder("page").getPath()));
    }
}
