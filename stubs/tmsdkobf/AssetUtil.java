// Stand-in for the Wi-Fi SDK's internal asset helper (tmsdkobf): copies an asset into the app's
// files folder and gives its path, or null when the app ships no such asset.
package tmsdkobf;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtil {
	public static String extractAsset(Context context, String name, String dir) {
		File out = new File(new File(context.getFilesDir(), dir), name);
		try {
			InputStream in = context.getAssets().open(name);
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.warn("AssetUtil", "no asset " + name + ": " + e);
			return null;
		}
	}
}
