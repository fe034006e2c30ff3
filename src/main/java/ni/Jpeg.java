/*
 * Writes a Bitmap to a JPEG file, using the native android_jpeg library when it loaded. Otherwise
 * it falls back to Bitmap.compress. The static flags compatible and tested are shared by all
 * calls. The first native compress is checked once by decoding the output and measuring its mean
 * squared error against the source. A failed check switches every later call to the SDK path.
 * Results are 0 on success; the SDK path returns -1 on failure.
 */
package ni;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Jpeg {
	private static native int nativeCompress(Bitmap bitmap, int quality, String outFileName);

	private static native float nativeMse(Bitmap bitmap1, Bitmap bitmap2);
	
	/**
	 * Cleared when the library fails to load or when the first-call quality check fails, and never
	 * set again.
	 */
	private static boolean compatible = true;
	private static boolean tested = false;
	
	static {
		try {
			System.loadLibrary("android_jpeg");
		} catch (UnsatisfiedLinkError e) {
			compatible = false;
		}
	}
	
	public static int compress(Bitmap bitmap, int quality, String outFileName) {
		int ret;
		if (compatible) {
			if (bitmap == null || outFileName == null) {
				throw new NullPointerException();
			}
	
			if (bitmap.isRecycled()) {
				throw new IllegalStateException("Can't compress a recycled bitmap");
			}
	
			if (quality < 0 || quality > 100) {
				throw new IllegalArgumentException("quality must be 0..100");
			}
	
			if ("".equals(outFileName)) {
				throw new IllegalArgumentException("outFileName is empty");
			}
			ret = nativeCompress(bitmap, quality, outFileName);
			// 若与sdk方式id出入较大,则采用sdk的compress方式,保证画质
			if (!tested) {
				tested = true;
				compatible = (ret == 0);
				if (compatible) {
					Bitmap bit = decode(outFileName);
					if (bit != null) {
						float mse = nativeMse(bitmap, bit);
						// The decoded copy is only needed for the comparison, so it is recycled
						// right away.
						bit.recycle();
						if (mse >= 0f && mse < 10f) {
							return ret;
						}
					}
					compatible = false;
				}
				Log.e("sdkJpeg", "Use SDK JPEG compress method instead of libandroid_jpeg.");
				ret = sdkCompress(bitmap, quality, outFileName);
			}
		} else {
			// On this path the argument checks above are skipped.
			ret = sdkCompress(bitmap, quality, outFileName);
		}
		return ret;
	}
	
	/**
	 * Returns 0 when Bitmap.compress reports success, and -1 otherwise, including when the file
	 * cannot be opened.
	 */
	public static int sdkCompress(Bitmap bitmap, int quality, String outFileName) {
		boolean ret = false;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(new File(outFileName));
			ret = bitmap.compress(CompressFormat.JPEG, quality, stream);
		} catch (FileNotFoundException e) {
			Log.e("sdkJpeg", e.toString());
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		return ret ? 0 : -1;
	}
	
	@TargetApi(10)
	public static Bitmap decode(String filename) {
		Options options = new Options();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			options.inPreferQualityOverSpeed = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError error) {
			Log.e("decodeJpeg", error.toString());
		}
		return bitmap;
	}
	
	public static float mse(Bitmap bitmap1, Bitmap bitmap2) {
		if (bitmap1 == null || bitmap2 == null) {
			throw new NullPointerException();
		}
		if (bitmap1.isRecycled() || bitmap2.isRecycled()) {
			throw new IllegalStateException("Can't compare recycled bitmaps");
		}
		return nativeMse(bitmap1, bitmap2);
	}
}
