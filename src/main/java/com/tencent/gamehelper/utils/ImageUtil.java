/*
 * Gathers static image helpers for the app: launching the gallery and camera, turning picked
 * content into file paths, uploading through TIMImageUploader with polled progress, shrinking
 * images into JPEG files in a posted task, showing images through Universal Image Loader with an
 * on-disk copy or as rounded GIFs, and drawing match-honor share cards from server data.
 * getImageDir supplies the camera directory that capture and compression both write into, and
 * callers fall back to app or source folders when it returns null. fetchMatchHonorImages drives
 * createHonorImage, and both build the same openId_roleId_time_honor.jpg name so cards already on
 * disk are not redrawn. Results come back through return values or listener callbacks, some of
 * them on a Timer or ThreadManager thread.
 */
package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageUploader;
import com.tencent.TIMValueCallBack;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SmobaAttainmentListScene;
import com.tencent.gamehelper.ui.chat.IndexListener;
import com.tencent.gamehelper.view.RoundedCornerRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Holds only static methods and no state; the nested callback and listener types exist to serve
 * the methods below.
 */
public class ImageUtil {

	/**
	 * Receives the honor-image directory from fetchMatchHonorImages once its network reply has
	 * been handled, whether or not any image was drawn.
	 */
	public interface ImageFileCallback
	{
		void onFileReady(File file);
	}

	/**
	 * Opens the system gallery for one image with request code 10000. The result arrives in
	 * onActivityResult of the fragment when isNewVersion is true and a fragment is given,
	 * otherwise in the activity's, and getPathFromUri can turn that Intent into a path. A null
	 * activity makes this a no-op even when a fragment is passed.
	 */
	public static void startPickImage(Activity activity, Fragment fragment, boolean isNewVersion)
	{
		if (activity == null)
			return;
		Intent picImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		picImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (isNewVersion && fragment != null)
		{
			fragment.startActivityForResult(picImage, 10000);
		}
		else
		{
			activity.startActivityForResult(picImage, 10000);
		}
	}

	/**
	 * Asks a camera app to write a new JPEG into the camera directory and returns that file's
	 * path, or null for a null activity. The result comes back with request code 10001 to the
	 * fragment or the activity, chosen the same way as in startPickImage.
	 */
	public static String startCaptureImage(Activity activity, Fragment fragment, boolean isNewVersion)
	{
		if (activity == null)
			return null;
		
		Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = null;
        Uri imageUri = null;
        String picDir = ImageUtil.getImageDir();
        // Falls back to the app's private files directory when external storage is not usable and
        // getImageDir returns null.
        if (TextUtils.isEmpty(picDir))
        {
            path = activity.getFilesDir().toString();
        }
        else 
        {
            path = picDir;
        }
        
        // The name has one-second resolution, yyyyMMddHHmmss plus .jpg, so captures within the
        // same second share a file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        File imageFile = new File(path, dateFormat.format(new Date()) + ".jpg");
        imageUri = Uri.fromFile(imageFile);
        if (imageUri == null)
        {
            return null;
        }
        takePic.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // resolveActivity is null when no app handles ACTION_IMAGE_CAPTURE; then nothing starts,
        // but the planned path is still returned, so callers should check that the file exists
        // before using it.
        if (takePic.resolveActivity(activity.getPackageManager()) != null) 
        {
			if (isNewVersion && fragment != null)
			{
				fragment.startActivityForResult(takePic, 10001);
			}
			else
			{
				activity.startActivityForResult(takePic, 10001);
			}
        }
        return imageUri.getPath();
	}
	
    /**
     * Turns the Intent returned by a gallery pick into a filesystem path. file: URIs give their
     * path directly; any other URI is queried for the MediaStore DATA column and the first row's
     * value is used. Returns null for a null context or Intent, a missing URI or a null cursor.
     */
    public static String getPathFromUri(Context context, Intent data) 
    {
        String path = null;
        if (context == null || data == null) 
        {
            return path;
        }
        Cursor cursor = null;
        try
        {
            Uri uri = data.getData();
            if (uri == null)
            {
                return path;
            }
            if ("file".equals(uri.getScheme()))
            {
                path = uri.getPath();
                return path;
            }
            ContentResolver conResolver = context.getContentResolver();
            String[] proj = { MediaStore.Images.Media.DATA};
            cursor = conResolver.query(uri, proj, null, null, null);
            if (cursor == null)
            {
                return path;
            }
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(proj[0]));
        }
        finally
        {
            // The finally block also runs for the early returns inside the try, so every cursor
            // that was opened gets closed.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return path;
    }
    /**
     * Lists the file paths of up to recentCount images on external storage, newest first by
     * modification time, with date taken and then id as tiebreakers. Returns an empty list, not
     * null, when the query finds nothing or returns no cursor.
     */
    public static List<String> getRecentImagePaths(Context context, int recentCount)
    {
        ArrayList<String> list = new ArrayList<>();
        String[] proj = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED};

        // The limit rides on the sort clause because this query call has no separate limit
        // argument; with recentCount 5 the clause becomes date_modified DESC, datetaken DESC, _id
        // DESC limit 5.
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC, "
                        + MediaStore.Images.Media.DATE_TAKEN + " DESC, "
                        + MediaStore.Images.Media._ID + " DESC"
                        + " limit " + recentCount;

        Cursor cur = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, orderBy);
        if (cur != null && cur.moveToFirst())
        {
            while (!cur.isAfterLast()) 
            {
                // Column 1 is DATA in proj, which holds the image's file path.
                list.add(cur.getString(1));
                cur.moveToNext();
            }
        }
        if (cur != null)
        {
            cur.close();
        }
        return list;
    }
    
    /**
     * 上传图片
     * @param fileName
     * @param callback
     * @return
     */
    public static boolean uploadImage(final String fileName, TIMValueCallBack<TIMImageElem> callback, int msgIndex, final IndexListener listener)
    {
    	// Submits the file to the IM image uploader and returns true when it hands back a positive
    	// task id. The caller's callback is wrapped so the finished flag is set before success or
    	// error is forwarded; msgIndex is passed through to the uploader.
    	final TIMImageUploader instance = TIMImageUploader.getInstance();
        final TIMValueCallBack<TIMImageElem> userCallback = callback;
        // Shared between the upload callbacks and the Timer thread, hence atomic; it lets polling
        // stop even if progress never reports exactly 100.
        final AtomicBoolean finished = new AtomicBoolean(false);
        final int uploadId = instance.submitUploadTask(fileName, new TIMValueCallBack<TIMImageElem>() {
            @Override
            public void onError(int code, String desc) {
                finished.set(true);
                if (userCallback != null) {
                    userCallback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(TIMImageElem elem) {
                finished.set(true);
                if (userCallback != null) {
                    userCallback.onSuccess(elem);
                }
            }
        }, msgIndex);
        // No timer is started for a non-positive id, so the listener receives no progress for a
        // rejected upload.
        if (uploadId > 0) {
        	// Polls progress every 300 ms from the Timer thread, so the listener is called off the
        	// UI thread. The timer stops when progress reaches exactly 100 or the upload has
        	// finished, whether or not a listener exists.
        	final Timer timer = new Timer();
        	timer.schedule(new TimerTask()
        	{
				@Override
				public void run() {
					int progress = instance.getUploadProgress(uploadId);
					if (listener != null) {
						listener.onIndexChanged(progress);
					}
					// The check comes after the listener call, so the last value read, 100
					// included, is still delivered before the timer cancels.
					if (progress == 100 || finished.get()) {
						timer.cancel();
					}
				}
        		
        	}, 0, 300);
        }
        return (uploadId > 0);
    }

    /**
     * Reads only the image header to get {width, height} without allocating pixels. Returns null
     * for a null or empty path; if the file cannot be decoded, the platform leaves both values at
     * -1.
     */
    public static int[] getImageSize(String filePath)
    {
    	if (TextUtils.isEmpty(filePath))
    	{
    		return null;
    	}
    	
    	int[] width_height = new int[2];
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true; // 不加载内存
    	BitmapFactory.decodeFile(filePath, options);
    	width_height[0] = options.outWidth;
    	width_height[1] = options.outHeight;
    	
    	return width_height;
    }
    
    /**
     * 压缩图片
     * @param context
     * @param fileName
     * @param maxFileSize 大小，单位字节
     */
    public static void compressImage(final Context context, final String fileName, final int maxFileSize, final ResultListener listener, final Bitmap bitmap)
    {
        // Work runs as a posted ThreadManager task, so the method returns at once and
        // listener.onResult later runs on that task's thread with a file Uri, or with null on any
        // failure.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
            	FileOutputStream fileOutputStream = null;
                try {
                    Bitmap srcBitmap;
                    // Without a bitmap the source is decoded from fileName; the null-name and
                    // negative-size checks apply only on this path.
                    if (null == bitmap) {
                        if (null == fileName || maxFileSize < 0) {
                            if (null != listener) {
                                listener.onResult(null);
                            }
                            return;
                        }
                        File srcImage = new File(fileName);
                        if (!srcImage.exists()) {
                            if (null != listener) {
                                listener.onResult(null);
                            }
                            return;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inScaled false keeps the decoded pixel size unchanged, and RGB_565
                        // stores two bytes per pixel, half of ARGB_8888, at the cost of alpha.
                        options.inScaled = false;
                        options.inPurgeable = true;
                        //这里可以根据实际需要改成ARGB_8888
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        srcBitmap = BitmapFactory.decodeFile(srcImage.getPath(), options);
                    } else {
                        srcBitmap = bitmap;
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    // When a file source already fits at quality 100, its own Uri is returned and
                    // no new file is written. A passed-in bitmap always gets a new file.
                    if (null == bitmap && byteArrayOutputStream.toByteArray().length <= maxFileSize) {
                        byteArrayOutputStream.close();
                        srcBitmap.recycle();
                        if (null != listener) {
                            listener.onResult(Uri.fromFile(new File(fileName)));
                        }
                        return;
                    }
                    // Quality steps through 100, 75, 50 and 25 and stops at 0, so there are at
                    // most four re-encodes and the output can still exceed maxFileSize. Example: a
                    // 900 KB encode with a 200 KB limit is retried at 100, 75, 50 and 25, and the
                    // quality-25 bytes are written even if they are still too big.
                    int quality = 100;
                    while (byteArrayOutputStream.toByteArray().length > maxFileSize && quality > 0) {
                        //压缩
                        byteArrayOutputStream.reset();
                        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                        quality -= 25;
                    }
                    byteArrayOutputStream.close();
                    // Output goes to the camera directory when available, otherwise beside the
                    // source file, or into app files when a bitmap was passed.
                    String path = getImageDir();
                    if (null == path) {
                        if (null == bitmap) {
                            path = new File(fileName).getParent();
                        } else {
                            path = context.getFilesDir().toString();
                        }
                    }
                    // The millisecond timestamp keeps names distinct across calls; an existing
                    // file with that name is deleted first.
                    File imageFile = new File(path, System.currentTimeMillis() + "_compressed.jpg");
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    imageFile.createNewFile();
                    fileOutputStream = new FileOutputStream(imageFile);
                    byte[] bytes = byteArrayOutputStream.toByteArray();
                    fileOutputStream.write(bytes);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    byteArrayOutputStream.close();
                    // The source bitmap is recycled here and on the fast path, including one the
                    // caller passed in, so callers must not draw it afterward.
                    srcBitmap.recycle();

                    if ( null != listener) {
                        listener.onResult(Uri.fromFile(imageFile));
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onResult(null);
                    }
                    e.printStackTrace();
                } finally {
                    if (null != fileOutputStream) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Returns DirManager's camera directory, creating it if needed, when external storage is
     * mounted or, on API levels above Froyo, is built in and not removable. Otherwise it returns
     * null, which callers treat as a cue to use a fallback folder.
     */
    public static String getImageDir()
    {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && !Environment.isExternalStorageRemovable()))
        {
            path = DirManager.getCameraDir();
            File dir = new File(path);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }

        return path;
    }

    /**
     * 图片文件，白色填充透明部分，die
     * @param filename
     * @param sampleSize
     * @param destPath die图片目标路径
     * @return -1 错误 0 正确
     */
    static public int saveJpegOnWhiteBackground(String filename, int sampleSize, String destPath)
    {
        // Returns -1 when decoding fails, leaving destPath untouched.
        Bitmap bm = BitmapUtils.decodeSampledBitmap(filename, sampleSize);
        if (bm == null)
        {
            LogUtil.error("Error", "bitmap转化失败！", null);
            return -1;
        }

        // create a mutable mbitmap
        Bitmap mBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        // drawColor overwrites every pixel of the copy with white; drawing the original over it
        // then blends transparent and semi-transparent areas onto white, since JPEG stores no
        // alpha.
        Canvas canvas = new Canvas(mBitmap);
        // 白色背景填充
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, 0, 0, null);

        // 保存jpeg，目标路径
        File destFile = new File(destPath);
        FileOutputStream fos = null;
        int ret = -1;
        try
        {
            fos = new FileOutputStream(destFile);
            // Written at quality 80; ret becomes 0 only after compress and flush complete without
            // an IOException.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            ret = 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                	fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Wraps a caller's listener for displayImageWithCache. On a successful load it saves the
     * bitmap as PNG to savePath, records the loaded URL under cacheKey in GlobalPreferences, and
     * only then forwards completion. Start, failure and cancellation are not forwarded to the
     * wrapped listener.
     */
    static class CacheSaveListener implements ImageLoadingListener
    {
        private String savePath;
        private String cacheKey;
        private ImageLoadingListener listener;

        public CacheSaveListener(String savePath, String cacheKey, ImageLoadingListener listener)
        {
            this.savePath = savePath;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        @Override
        public void onLoadingCancelled(String eventUrl, View view)
        {
        }

        @Override
        public void onLoadingFailed(String eventUrl, View view, FailReason reason)
        {
        }

        @Override
        public void onLoadingStarted(String eventUrl, View view)
        {
        }

        @Override
        public void onLoadingComplete(String eventUrl, View view, Bitmap bitmap)
        {
            // When the bitmap or savePath is missing, nothing is saved and the wrapped listener is
            // not told of completion either.
            if (bitmap != null && savePath != null && !TextUtils.isEmpty(savePath)) {
                FileUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.PNG);
                // A null or empty cacheKey skips the preference write, but the file is still
                // saved.
                if (cacheKey != null && !TextUtils.isEmpty(cacheKey)) {
                    GlobalPreferences.getInstance().putString(cacheKey, eventUrl);
                }

                if (listener != null) {
                    listener.onLoadingComplete(eventUrl, view, bitmap);
                }
            }
        }
    }

    /**
     * 自定义的显示图片接口，根据缓存路径是否存在而分别显示默认图片和缓存或新获取的图片
     * @param url       url路径
     * @param cacheName 缓存图片的名字
     * @param cacheKey  为null表示不需要缓存图片路径
     * @param imageViewRef ImageView
     * @param options   Options
     * @param listener  ImageLoadingListener
     */
    public static void displayImageWithCache(String url, String cacheName, String cacheKey, WeakReference<ImageView> imageViewRef, DisplayImageOptions options, final ImageLoadingListener listener)
    {
        // The view is held weakly, so a view that has already been collected ends the call with no
        // callbacks.
        ImageView iv = imageViewRef.get();
        if (iv == null)
            return;

        if (url != null && !TextUtils.isEmpty(url))
        {
            // When the cached file decodes, it is shown at once and listener.onLoadingComplete
            // fires synchronously on the calling thread; the URL is not fetched at all while that
            // file exists.
            String savePath = FileUtils.getCacheFilePath(cacheName);
            if (savePath != null) {
            	Bitmap bitmap = FileUtils.loadBitmap(savePath);
				if (null == bitmap) {
					ImageLoader.getInstance().displayImage(url, iv, options, new CacheSaveListener(savePath, cacheKey, listener));
				} else {
					iv.setImageBitmap(bitmap);

					if (listener != null) {
						listener.onLoadingComplete(url, iv, bitmap);
					}
				}
            } else {
                // With no cache path this is a plain load with the caller's listener and nothing
                // is saved.
                ImageLoader.getInstance().displayImage(url, iv, options, listener);
            }
        }
        else
        {
            // A null or empty URL is still passed on so ImageLoader can apply the options'
            // empty-URI handling; the listener is not called on this path.
            ImageLoader.getInstance().displayImage(url, iv, options);
        }
    }

    /**
     * Identifies an image by its first four bytes using the standard leading signatures of JPEG,
     * PNG, GIF and BMP, and returns "unknown" otherwise. The stream is always closed, and null
     * comes back on a read error.
     */
    public static String detectImageType(InputStream fileInputstream) {
        byte[] b = new byte[4];
        try {
            // A short read leaves the remaining bytes at zero, since the array starts zeroed.
            fileInputstream.read(b, 0, b.length);
            String type = bytesToHex(b);
            if(type == null) return null;
            type = type.toUpperCase();
            // contains is used rather than startsWith, so a signature may match anywhere in the
            // eight hex digits; the checks run in this order and the first match wins.
            if(type.contains("FFD8FF")) {
                return "jpg";
            } else if(type.contains("89504E47")) {
                return "png";
            } else if(type.contains("47494638")) {
                return "gif";
            } else if(type.contains("424D")) {
                return "bmp";
            } else {
                return "unknown";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputstream != null) {
                try {
                    fileInputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Formats bytes as lowercase two-digit hex, e.g. {0x0A, 0xFF} becomes "0aff". Masking with
     * 0xFF stops a negative byte such as -1 from sign-extending into "ffffffff". Returns null for
     * a null or empty array.
     */
    public static String bytesToHex(byte[] buffer) {
        StringBuilder sBuilder = new StringBuilder();
        String sTmp = null;
        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < buffer.length; i++) {
                sTmp = Integer.toHexString(0xFF & buffer[i]);
                // A value such as 0x0A gives "a", so a leading 0 keeps each byte at two
                // characters.
                if (sTmp.length() < 2)
                    sBuilder.append(0);// 补0
                sBuilder.append(sTmp);
            }
        } else {
            return null;
        }
        return sBuilder.toString();
    }

    //显示圆角gif图
    public static void displayGifImageWithCorner(String uri, GifImageView imageView, ImageLoadingListener listener, int cornerRadius, final int width){
        // Loads uri through ImageLoader without binding it to a view, then, after completion,
        // reads the file from the disc cache and sets it on imageView itself. GIFs become a
        // GifDrawable with a RoundedCornerRenderer built from cornerRadius and width, and other
        // formats become a plain Drawable. A null view returns before any loading.
        if(imageView==null){
            return;
        }
        TLog.d("ImageUtil"," displayGifImageWithCorner, uri="+uri);
        // NonViewAware with a 0x0 size means ImageLoader shows its decoded bitmap on no view, so
        // what ends up displayed is the drawable built from the cached file, animated if it is a
        // GIF.
        ImageSize size = new ImageSize(0, 0);// 图像适配器，支持任意类型的控件
        NonViewAware imageAware = new NonViewAware(size, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, imageAware, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(listener!=null){
                    listener.onLoadingStarted(imageUri,view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(listener!=null){
                    listener.onLoadingFailed(imageUri,view,failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The caller's listener is told of completion before the drawable is set on the
                // view.
                if(listener!=null){
                    listener.onLoadingComplete(imageUri,view,loadedImage);
                }

                // If the disc cache holds no file for the uri, the view keeps whatever it showed
                // before.
                File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
                if(file!=null) {
                    try {
                        // A fresh stream is opened only for sniffing the type; detectImageType
                        // closes it, and GifDrawable then reads the file on its own.
                        if ("gif".equals(detectImageType(new FileInputStream(file)))) {
                            //gif
                            GifDrawable gifFromFile = new GifDrawable(file);
                            // A cornerRadius of 0 shows the GIF without any transform.
                            if (cornerRadius != 0) {
                                RoundedCornerRenderer renderer = new RoundedCornerRenderer(cornerRadius, width);
                                gifFromFile.setTransform(renderer);
                            }
                            imageView.setImageDrawable(gifFromFile);
                        } else {
                            //非gif
                            imageView.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
                        }
                    } catch (Exception e) {
                        // Failures while decoding or setting the drawable are only printed, and
                        // the listener has already received onLoadingComplete.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(listener!=null){
                    listener.onLoadingCancelled(imageUri,view);
                }
            }
        });
    }

    //显示圆角gif图
    public static void displayGifImageWithRadius(String uri, GifImageView imageView, ImageLoadingListener listener, final int radius){
        // Follows the same flow as displayGifImageWithCorner, but rounds through
        // GifDrawable.setCornerRadius and needs no width.
        if(imageView==null){
            return;
        }
        TLog.d("ImageUtil"," displayGifImageWithCorner, uri="+uri);
        ImageSize size = new ImageSize(0, 0);// 图像适配器，支持任意类型的控件
        NonViewAware imageAware = new NonViewAware(size, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, imageAware, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if(listener!=null){
                    listener.onLoadingStarted(imageUri,view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(listener!=null){
                    listener.onLoadingFailed(imageUri,view,failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(listener!=null){
                    listener.onLoadingComplete(imageUri,view,loadedImage);
                }

                File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
                if(file!=null) {
                    try {
                        if ("gif".equals(detectImageType(new FileInputStream(file)))) {
                            //gif
                            GifDrawable gifFromFile = new GifDrawable(file);
                            // A radius of 0 leaves the corners square.
                            if (radius != 0) {
                                gifFromFile.setCornerRadius((float) radius);
                            }
                            imageView.setImageDrawable(gifFromFile);
                        } else {
                            //非gif
                            imageView.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(listener!=null){
                    listener.onLoadingCancelled(imageUri,view);
                }
            }
        });
    }

    /**
     * Requests the role's attainment list from startTime and, on reply, renders one share card per
     * match and honor into the temp honor directory, then hands that directory to callback. role
     * must be non-null, since its id is read before sending.
     */
    public static void fetchMatchHonorImages(final Context context, int gameId, String areaId, final Role role, long startTime, final ImageFileCallback callback) {
        SmobaAttainmentListScene scene = new SmobaAttainmentListScene(gameId, areaId, role.f_roleId, startTime);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object extra) {
                // The directory is created and callback is invoked on every reply, success or
                // error, so callers get the folder even when nothing new was drawn.
                String path = DirManager.getTempHonorDir();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                TLog.i("mvp", "result:" + errType + ", returnCode:" + errCode + ", openId:" + role.f_openId + ", roleId:" + role.f_roleIcon);
                // Only errType and errCode both 0 count as success, and data is read only then.
                if (errType == 0 && errCode == 0) {
                    JSONObject jsonObject = data.optJSONObject("data");
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null) {
                            TLog.i("mvp", "size:" + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                if (object != null) {
                                    int honor = 0;
                                    String id = object.optString("id");
                                    String pic = object.optString("heroPic");
                                    String roleName = object.optString("roleName");
                                    String mapName = object.optString("mapName");
                                    String time = object.optString("time");
                                    int red = object.optInt("selfCampKill");
                                    int blue = object.optInt("otherCampKill");
                                    String kda = object.optString("kdaDesc");
                                    JSONArray attainmentJsonArray = object.optJSONArray("attainment");
                                    int winOrLose = object.optInt("winOrLose");
                                    // Each entry in "attainment" is cast straight to Integer, so
                                    // non-integer values throw a ClassCastException. A missing
                                    // array is skipped.
                                    for (int j = 0; attainmentJsonArray != null && j < attainmentJsonArray.length(); j++) {
                                        honor = (Integer) attainmentJsonArray.opt(j);
                                        // Example: openId A, roleId 7, time T and honor 5 give
                                        // A_7_T_5.jpg, the same name createHonorImage writes, so a
                                        // card already on disk is not drawn again.
                                        String fileName = role.f_openId + "_" + role.f_roleId + "_" + time + "_" + honor + ".jpg";
                                        File honorFile = new File(path, fileName);
                                        if (!honorFile.exists()) {
                                            createHonorImage(context, path, id, pic, honor, roleName, mapName,
                                                    red, blue, kda, winOrLose, role.f_openId,
                                                    role.f_roleId, time);
                                        }
                                        // A file named from the match id and honor, such as
                                        // 42_5.jpg, is removed after the openId-based card has
                                        // been ensured.
                                        File staleFile = new File(path, id + "_" + honor + ".jpg");
                                        if (staleFile.exists()) {
                                            staleFile.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onFileReady(file);
                }
            }
        });
        // The listener is attached before sending; it runs whenever SceneCenter delivers the
        // reply.
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Draws a 510 by 306 share card: the hero picture stretched to fill it, the honor badge at the
     * top left, role name, map name and KDA text near the bottom, and a win or lose badge at the
     * lower right. It then writes the card as a quality-100 JPEG to openId_roleId_time_honor.jpg
     * in path and asks the media scanner to index it. Nothing happens if the picture cannot be
     * loaded.
     */
    public static void createHonorImage(Context context, String path, String id,String pic, int honor,
                                         String roleName, String mapName, int red, int blue, String kda,
                                         int winOrLose, String openId, long roleId, String time) {
        // loadImageSync blocks the calling thread until the picture is fetched or fails; a null
        // result skips all drawing and writing.
        Bitmap bitmap = MyImageLoader.getInstance(context, MyImageLoader.Type.NORMAL)
                .loadImageSync(pic, MyImageLoader.nonMemoryCacheOptions);
        if (bitmap != null) {
            int honorRes = 0;
            // An honor value outside 1–7 leaves honorRes at 0, and decodeResource then yields
            // null. The overlay is then skipped.
            switch (honor) {
                case 1: {
                    honorRes = R.drawable.moment_honor_3kill;
                }
                break;
                case 2: {
                    honorRes = R.drawable.moment_honor_4kill;
                }
                break;
                case 3: {
                    honorRes = R.drawable.moment_honor_5kill;
                }
                break;
                case 4: {
                    honorRes = R.drawable.moment_honor_super;
                }
                break;
                case 5: {
                    honorRes = R.drawable.moment_honor_mvp;
                }
                break;
                case 6: {
                    honorRes = R.drawable.moment_honor_5s;
                }
                break;
                case 7: {
                    honorRes = R.drawable.moment_honor_6s;
                }
                break;
            }

            int result = R.drawable.moment_honor_fail;
            // Only winOrLose equal to 1 picks the success badge; any other value, 0 included,
            // shows the fail badge.
            if (winOrLose == 1) {
                result = R.drawable.moment_honor_success;
            }

            // The picture is stretched to exactly 510x306 regardless of its aspect ratio, and the
            // card is RGB_565, so it has no alpha channel.
            Bitmap back = Bitmap.createScaledBitmap(bitmap, 510, 306, false);
            Bitmap shareBitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(shareBitmap);
            canvas.drawBitmap(back, 0, 0, null);

            Bitmap honorBitmap = BitmapFactory.decodeResource(context.getResources(), honorRes);
            Bitmap honorBadge = null;
            if (honorBitmap != null) {
                // The badge is scaled to 300x75 and drawn flush with the top-left corner.
                honorBadge = Bitmap.createScaledBitmap(honorBitmap, 300, 75, false);
                canvas.drawBitmap(Bitmap.createScaledBitmap(honorBadge, 300, 75, false), 0, 0, null);
            }

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.WHITE);
            p.setTextSize(20);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            // Names over 10 characters are cut to their first 9 plus "...", so a 14-character name
            // becomes 12 characters. Text positions are fixed pixel coordinates on the 510x306
            // card.
            if (roleName.length() > 10) {
                roleName = roleName.substring(0, 9) + "...";
            }
            canvas.drawText(roleName, 15, 278, p);
            p.setTypeface(Typeface.DEFAULT);
            canvas.drawText(mapName, 205, 265, p);

            p.setTextSize(18);
            canvas.drawText(String.valueOf(kda), 205, 290, p);

            // The result badge is 100x45 at (390, 250), spanning x 390 to 490 and y 250 to 295,
            // inside the card.
            Bitmap resultBitmap = BitmapFactory.decodeResource(context.getResources(), result);
            Bitmap resultBadge = Bitmap.createScaledBitmap(resultBitmap, 100, 45, false);
            canvas.drawBitmap(resultBadge, 390, 250, null);

            FileOutputStream outputStream = null;
            // Uses the same name scheme that fetchMatchHonorImages checks; an existing file is
            // deleted first so the new card replaces it.
            File file = new File(path, openId + "_" + roleId + "_" + time + "_" + honor + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                Uri uri = Uri.fromFile(file);
                // The scan broadcast lets gallery apps pick up the new card; it is sent only if
                // creating and writing the file did not throw.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(intent);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The intermediate bitmaps are recycled after the write whether or not it succeeded;
            // honorBadge is recycled only when a badge bitmap was decoded.
            bitmap.recycle();
            back.recycle();
            if (honorBitmap != null) {
                honorBitmap.recycle();
                honorBadge.recycle();
            }
            resultBitmap.recycle();
            resultBadge.recycle();
            shareBitmap.recycle();
        }
    }
}
