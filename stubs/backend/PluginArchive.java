/*
 * A plug-in archive for the X5 plug-in support (part of the backend stand-in): a binary manifest
 * naming the plug-in's first activity, plus assets, packed by aapt, as the plug-in download leaves
 * it on the device. The backend serves one as a download (/files/); tests build their own.
 */
package backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class PluginArchive {

	private static final String FRAMEWORK = System.getenv("ANDROID_FRAMEWORK_RES") != null
			? System.getenv("ANDROID_FRAMEWORK_RES") : "/usr/share/android-framework-res/framework-res.apk";

	private PluginArchive() {
	}

	/** distributeConfig: the lines of assets/distribute_path.txt, or null for none; version 7 (1.7). */
	public static File build(File dir, String packageName, String firstActivity, String distributeConfig)
			throws IOException, InterruptedException {
		return build(dir, packageName, firstActivity, distributeConfig, 7, "1.7");
	}

	/** As build, with the manifest's versionCode and versionName. */
	public static File build(File dir, String packageName, String firstActivity, String distributeConfig,
			int versionCode, String versionName) throws IOException, InterruptedException {
		File manifest = new File(dir, "AndroidManifest.xml");
		write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName
				+ "\"><application><activity android:name=\""
				+ firstActivity + "\"/></application></manifest>");
		File assets = new File(dir, "assets");
		assets.mkdirs();
		if (distributeConfig != null) {
			write(new File(assets, "distribute_path.txt"), distributeConfig);
		}
		File apk = new File(dir, packageName + ".apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A",
				assets.getPath(), "-I", FRAMEWORK, "-F", apk.getPath()).redirectErrorStream(true).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed for " + apk);
		}
		return apk;
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
