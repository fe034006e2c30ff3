package ni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Compressing a picture to a JPEG file and decoding it again, as ClipImageActivity does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JpegTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compressesAndDecodes() {
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(tmp.getRoot(), "clip.jpg");

		assertEquals(0, Jpeg.compress(picture, 90, file.toString()));

		Bitmap decoded = Jpeg.decode(file.toString());
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
		assertTrue(Color.red(decoded.getPixel(20, 15)) > 200);
	}

	@Test
	public void unwritableFileGivesMinusOne() {
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

		assertEquals(-1, Jpeg.compress(picture, 90, new File(tmp.getRoot(), "no/such/dir/x.jpg").toString()));
	}

	@Test
	public void missingFileDecodesToNull() {
		assertEquals(null, Jpeg.decode(new File(tmp.getRoot(), "none.jpg").toString()));
	}
}
