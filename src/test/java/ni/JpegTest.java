package ni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.gamehelper.manager.CompressPicManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Compressing a picked picture to a JPEG file as CompressPicManager does for uploads, and decoding
 * it again as ClipImageActivity does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JpegTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a red 40x30 picture on disk, as the image picker hands it over */
	private String picture() throws Exception {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(tmp.getRoot(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.toString();
	}

	@Test
	public void compressesAndDecodes() throws Exception {
		File file = new File(tmp.getRoot(), "clip.jpg");

		assertEquals(0, CompressPicManager.getInstance().compressImgWithJpeg(picture(), file.toString()));

		Bitmap decoded = Jpeg.decode(file.toString());
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
		assertTrue(Color.red(decoded.getPixel(20, 15)) > 200);
	}

	@Test
	public void unwritableFileGivesMinusOne() throws Exception {
		assertEquals(-1, CompressPicManager.getInstance().compressImgWithJpeg(picture(),
				new File(tmp.getRoot(), "no/such/dir/x.jpg").toString()));
	}

	@Test
	public void missingFileDecodesToNull() {
		assertEquals(null, Jpeg.decode(new File(tmp.getRoot(), "none.jpg").toString()));
	}
}
