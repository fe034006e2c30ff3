/*
 * Lets the user crop an image file and saves the crop as a JPEG in the head directory. start()
 * launches it for a result with the source path and an output file name. onCreate checks the
 * source, loads a screen-sized copy turned to match its EXIF orientation, and hands it to
 * ClipImageLayout, which takes its shape from a "shapeType" extra. Tapping OK takes the clipped
 * bitmap, writes it to resultPath at a size-based quality and returns that path as
 * KEY_CROP_IMAGE_RESULT_PATH. Loading also writes an intermediate JPEG to resultPath, so on
 * success the same file is written twice.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ni.Jpeg;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A null activity is ignored. The result name is a file name joined to the head directory, not
	 * a full path; this method does not set the shapeType extra, so launches through it use shape
	 * 0.
	 */
	public static void start(Activity act, String originPath, String resultPath, int requestCode) {
        if (act != null) {
            Intent cropImageIntent = new Intent(act, ClipImageActivity.class);
            cropImageIntent.putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", originPath);
            cropImageIntent.putExtra("KEY_CROP_IMAGE_RESULT_NAME", resultPath);
            act.startActivityForResult(cropImageIntent, requestCode);
        }
	}

	private ClipImageLayout clipLayout = null;
	private String resultPath;
	/**
	 * Set by saveBitmap and checked right after it in onClick.
	 */
	private boolean saveFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		clipLayout = ((ClipImageLayout) findViewById(R.id.clip_image_layout));
        final String originPath = getIntent().getStringExtra("KEY_CROP_IMAGE_ORIGIN_PATH");
		final String resultName = getIntent().getStringExtra("KEY_CROP_IMAGE_RESULT_NAME");
        final int shapeType = getIntent().getIntExtra("shapeType", 0);
		// resultPath must be set before loadScaledBitmap runs, because that method writes to it.
		resultPath = DirManager.getHeadDir() + resultName;

        // The directory is created first so both writes to resultPath can create their file.
        File headDir = new File(DirManager.getHeadDir());
        if (!headDir.exists()) {
            headDir.mkdirs();
        }

        // On a bad source the activity finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (!checkImageFile(originPath)) {
            finish();
            return;
        }

        Bitmap bitmap = loadScaledBitmap(originPath);

        if (null == bitmap) {
            finish();
            return;
        }

        clipLayout.setShapeType(shapeType);
        clipLayout.setImage(bitmap);

        findViewById(R.id.clip_image_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.clip_image_ok_btn) {
			Bitmap bitmap = clipLayout.getClipBitmap();

			// When the layout yields no bitmap, the tap is ignored and the screen stays open.
			if (null == bitmap) {
				return;
			}

			saveBitmap(bitmap);
			// A failed save finishes without setResult, so the caller gets RESULT_CANCELED instead
			// of a path.
			if (saveFailed) {
				finish();
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("KEY_CROP_IMAGE_RESULT_PATH", resultPath);
			setResult(Activity.RESULT_OK, intent);
		}
		// Reached after a successful save, and also for any other view id routed here.
		finish();
	}

    /**
     * Shows a toast and returns false for a null path, a missing file, or a file whose bounds
     * cannot be decoded.
     */
    private boolean checkImageFile(String originPath) {
        if (originPath == null) {
            showToast("获取图片出错");
            return false;
        } else {
            File file = new File(originPath);
            if (!file.exists()) {
                showToast("文件不存在");
                return false;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A bounds-only decode reads width and height without allocating pixels; -1 means
                // the decoder could not read the file as an image.
                BitmapFactory.decodeFile(file.getPath(), options);

                if (options.outWidth == -1 || options.outHeight == -1) {
                    showToast("不是图片格式");
                    return false;
                }
            }
        }
        return true;
    }

	/**
	 * Encodes once in memory at quality 100 only to measure the size, then picks a quality that
	 * aims near 250000 bytes.
	 */
	private void saveBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] data = baos.toByteArray();
		int dataSize = data.length;
		// An empty encode falls back to 250000, which gives quality 100 below.
		if (dataSize <= 0) {
			dataSize = 250000;
		}
		// 根据图片大小属性，设置压缩质量
		int quality = (int)((250000.0f / dataSize) * 100);
		if (quality > 100) {
			quality = 100;
		} else if (quality < 40) {
			quality = 40;
		}

		File file = new File(resultPath);
		try
        {
			file.createNewFile();
			// Any nonzero result from Jpeg.compress counts as a failure.
			saveFailed = Jpeg.compress(bitmap, quality, file.toString()) != 0;
		} catch (IOException e) {
			e.printStackTrace();
			saveFailed = true;
		}
	}

    /**
     * Decodes filePath sampled down, draws it scaled into a bitmap no larger than 80% of the
     * screen, and turns it to match its EXIF orientation. It then writes that bitmap to resultPath
     * at quality 100 and returns the result of decoding that file. Returns null when the bounds
     * cannot be read or the full decode yields nothing.
     */
    public Bitmap loadScaledBitmap(String filePath) {
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set only the options are filled; bmp is replaced by the real
        // decode later.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        if (actualHeight <= 0 || actualWidth <= 0) {
            return scaledBitmap;
        }

        // Example: a 1080x1920 screen gives limits of 864x1536 and a maxRatio of 0.5625.
        int[] screenSize = DeviceInfo.getInstance().getScreenSize();
        float maxWidth = (float) (screenSize[0] * 0.8);
        float maxHeight = (float) (screenSize[1] * 0.8);

        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // An image narrower than the limit box is bound by height and a wider one by width,
            // keeping its ratio. For a 3000x4000 image, imgRatio 0.75 exceeds 0.5625, so the scale
            // is 864/3000 = 0.288 and the target becomes 864x1152. Images already inside the
            // limits keep their size.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // An out-of-memory error is logged and leaves bmp as the null returned by the bounds
            // decode, which makes the method return null below.
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight describe the sampled bitmap, so
        // these ratios stretch whatever size it came out at onto the target, 864x1152 in the
        // example.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the center while the bitmap is drawn centered on the same point makes it
        // fill the target exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);

        if (bmp == null) {
            return null;
        }
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // The orientation is read from the original file's EXIF data.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // These orientations are turned by 90, 180 and 270 degrees; other values keep the bitmap
            // as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // createBitmap with the rotation matrix returns a new bitmap, and 90 or 270 degrees
            // swap its sides: with ROTATE_90, 864x1152 becomes 1152x864. If the EXIF read fails,
            // the bitmap stays unrotated.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This intermediate file is the same one saveBitmap later overwrites with the crop.
        File file = new File(resultPath);
        try {
            file.createNewFile();
            Jpeg.compress(scaledBitmap, 100, file.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The returned bitmap is the re-decoded JPEG, not scaledBitmap itself.
        return Jpeg.decode(resultPath);
    }

    /**
     * Starts from the smaller of the rounded source-to-request ratios, then raises the sample size
     * while the sampled pixel count exceeds twice the requested area.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Example: 3000x4000 against 864x1152 gives both ratios as round(3.47) = 3; 12,000,000 / 9
        // ≈ 1,333,333 is below the cap of 1,990,656, so 3 is returned.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // The loop also covers images inside the request, where inSampleSize starts at 1 and the
        // cap check decides whether it grows.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
