package com.zenvelia.supportjar.utils;

import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

/** Packing the dump folders into the dump archive. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a log folder not made yet (no log written so far) is passed before the crash folder */
	@Test
	public void aFolderNotMadeYetLeavesTheOthersInTheArchive() throws Exception {
		File crash = tmp.newFolder("crash");
		try (FileOutputStream out = new FileOutputStream(new File(crash, "crash-1.txt"))) {
			out.write("stack".getBytes("UTF-8"));
		}
		String prefix = new File(tmp.getRoot(), "dump").getPath();
		FileUtil.zipFolder(prefix, new File(tmp.getRoot(), "log").getPath(), crash.getPath());
		try (ZipFile zip = new ZipFile(prefix + "0.zip")) {
			assertNotNull(zip.getEntry("crash" + File.separator + "crash-1.txt"));
		}
	}
}
