package com.tencent.gamehelper.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.netscene.NetResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Compressing the pictures a moment is posted with, as the composer asks it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressPicManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the listener's answer: onSuccess gives 0, onFailed its code */
	private volatile Integer reported;

	private CompressImg picked(File file, int position) {
		CompressImg img = new CompressImg();
		img.srcPath = file.getPath();
		img.position = position;
		return img;
	}

	/** a red 8x8 JPEG picture, as the album hands it over */
	private CompressImg picture(String name, int position) throws Exception {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picked(file, position);
	}

	/** a picked file no decoder reads (a broken download) */
	private CompressImg broken(String name, int position) throws Exception {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		return picked(file, position);
	}

	private int compress(CompressImg... imgs) throws Exception {
		return compressInto(tmp.newFolder("out").getPath() + "/", imgs);
	}

	private int compressInto(String out, CompressImg... imgs) throws Exception {
		List<CompressImg> list = new ArrayList<>();
		for (CompressImg img : imgs) list.add(img);
		CompressPicManager.getInstance().compressFromTim(list, out, new CompressPicManager.OnCompressListener() {
			@Override
			public void onSuccess(List<CompressImg> compressList) {
				reported = 0;
			}

			@Override
			public void onFailed(List<CompressImg> tempAllImgList, int code, String failedMsg) {
				reported = code;
			}
		}, true);
		NetResult.waitFor(() -> reported != null);
		return reported;
	}

	@Test
	public void aPictureNoDecoderReadsIsReportedAsFailed() throws Exception {
		assertEquals(1, compress(broken("broken.jpg", 0)));
	}

	@Test
	public void aBrokenPictureBeforeAGoodOneFailsTheBatch() throws Exception {
		assertEquals(1, compress(broken("broken.jpg", 0), picture("good.jpg", 1)));
	}

	/** the avatar's folder is given without a trailing separator, as the moment header gives it */
	@Test
	public void aFolderWithoutTrailingSeparatorHoldsThePicture() throws Exception {
		CompressImg img = picture("photo.jpg", 0);
		File out = tmp.newFolder("files");
		assertEquals(0, compressInto(out.getPath(), img));
		assertEquals(out, new File(img.outPath).getParentFile());
		assertTrue(new File(img.outPath).isFile());
	}

	/** the first picture of a new user goes to an output folder that is not made yet */
	@Test
	public void aFolderNotMadeYetIsMadeAndHoldsThePicture() throws Exception {
		CompressImg img = picture("first.jpg", 0);
		File out = new File(tmp.getRoot(), "new");
		assertEquals(0, compressInto(out.getPath() + "/", img));
		assertEquals(out, new File(img.outPath).getParentFile());
		assertTrue(new File(img.outPath).isFile());
	}

	/** a picked picture that was deleted before the post is sent */
	@Test
	public void aPictureDeletedAfterPickingIsReportedAsFailed() throws Exception {
		assertEquals(1, compress(picked(new File(tmp.getRoot(), "deleted.jpg"), 0)));
	}
}
