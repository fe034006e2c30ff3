/*
 * Compresses a list of local images into an output folder and reports the outcome to one
 * OnCompressListener. compressFromTim either hands the sources back unchanged or runs a chain of
 * stages. The stages are: clear the png subfolder, convert content-detected PNGs to JPEG there,
 * clear the output folder, compress each image with TIMImageUploader, then retry failures with
 * compressImgWithJpeg. Each stage is a Runnable whose listener starts the next stage once a
 * synchronized result list holds as many entries as the stage's input. The first FileClearTask
 * goes to a single-thread executor, and every later stage runs inline on that thread, so the
 * stages never overlap.
 */
package com.tencent.gamehelper.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.TIMImageUploader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.PNGFile;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ni.Jpeg;

public class CompressPicManager {

    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance never
     * hands out a partly built instance.
     */
    private static volatile CompressPicManager instance;
    /**
     * Folder-size limit in bytes (20 * 1024 * 1024 = 20,971,520). FileClearTask compares it
     * against the total size of a folder's files, and uses it for both the png subfolder and the
     * output folder.
     */
    private static long PNG_DIR_DELETE_SIZE = 20 * 1024*1024;
    private static long JPG_DIR_DELETE_SIZE = 5 * 1024*1024;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, keeps two racing first callers from building two managers.
     */
    public static CompressPicManager getInstance() {
        if (instance == null) {
            synchronized (CompressPicManager.class) {
                if (instance == null) {
                    instance = new CompressPicManager();
                }
            }
        }
        return instance;
    }


    /**
     * A single worker thread, so FileClearTask runs from separate compressFromTim calls queue up
     * and execute one after another in submission order.
     */
    private Executor taskExecutor;

    private CompressPicManager() {
        taskExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 对外的顶层压缩函数，输出结果为按照传入参数的顺序
     */
    public void compressFromTim(final List<CompressImg> compressList, final String outpath, final OnCompressListener listener,boolean compress) {

        // With no listener there is nowhere to report to, so the call does nothing at all, not
        // even a log line.
        if (listener == null) {
            return;
        }

        // Empty or null input fails at once with code 2 on the caller's thread, before the
        // compress flag or outpath is checked.
        if (compressList == null || compressList.size() <= 0) {
            TLog.d("ABC", "图片地址为空");
            listener.onFailed(compressList, 2, "图片地址为空！");
            return;
        }

        // The flag gates all compression: with false, which the three-argument
        // overload passes, every image is returned unchanged.
        if (!compress){
            handleWithNoCompress(compressList, listener);
            return;
        }

        // outpath is checked only on the compressing path. A null outpath fails with code 3, also
        // on the caller's thread.
        if (outpath == null) {
            TLog.d("ABC", "存储文件夹路径为空");
            listener.onFailed(compressList, 3, "存储文件夹路径为空");
            return;
        }

        String pngDir;
        // PNG conversions go in a png subfolder of outpath, whether or not outpath ends with a
        // slash. For example, "/data/out/" and "/data/out" both give "/data/out/png/".
        if (outpath.lastIndexOf("/") == outpath.length() -1) {
            pngDir = outpath + "png/";
        }else {
            pngDir = outpath + "/png/";
        }

        //如果列表中有png图片时：
        //1. 将pngList中的png图片转换为jpg图片，并更新在compressList列表中
        //2. 将compressList列表中的所有jpg图片进行压缩
        final List<PNGFile> pngList = findPNGList(compressList, pngDir);
        // When at least one PNG was found, the png folder is cleared on the executor thread, then
        // conversion and compression follow inline on that same thread. Either cleanup result
        // leads on to png2jpg.
        if (pngList.size() > 0) {
            //如果有png图片，则删除之前缓存的png文件图片
            FileClearTask task = new FileClearTask(pngDir, new OnFileDeleteListener() {
                @Override
                public void onSuccess() {
                    png2jpg(pngList, compressList, outpath, listener);
                }

                @Override
                public void onFailed() {
                    png2jpg(pngList, compressList, outpath, listener);
                }
            });
            taskExecutor.execute(task);
        } else {
        //如果没有png图片时，则直接压缩compressList列表中所有图片
            compressJPGPics(compressList, outpath, listener, taskExecutor);
        }
    }

    /**
     * Three-argument entry point: it always skips compression.
     */
    public void compressFromTim(List<CompressImg> compressList, String outpath, OnCompressListener listener) {
        compressFromTim(compressList,outpath,listener,false);
    }

    //--------------------------------------------------判断是否要压缩格式--------------------------------------------------------

    private void handleWithNoCompress(List<CompressImg> compressList, OnCompressListener listener) {
        // Runs synchronously on the caller's thread. Each non-null entry gets outPath set to its
        // own source and its width and height read from that file. The same list object, in its
        // original order, goes to onSuccess. Null entries are left as they are.
        for (int i = 0; i < compressList.size(); i++) {
            CompressImg compressImg = compressList.get(i);
            if (compressImg != null) {
                compressImg.outPath = compressImg.srcPath;
                int[] size = BitmapUtils.getBitmapSize(compressImg.srcPath);
                compressImg.width = size[0];
                compressImg.height = size[1];
            }
        }
        listener.onSuccess(compressList);
    }

    //--------------------------------------------------处理PNG格式--------------------------------------------------------

    /**
     * 1.寻找列表中所有PNG类型的图片
     * @param compressList
     * @param outDir
     * @return
     */
    private List<PNGFile> findPNGList(List<CompressImg> compressList, String outDir) {
        // Walks compressList by index. Each entry whose content is detected as PNG yields a
        // PNGFile that remembers its index. The png output folder is created the first time a PNG
        // is found.
        List<PNGFile> pngList = new ArrayList<>();
        if (compressList != null) {
            for (int i = 0; i < compressList.size(); i++) {
                CompressImg compressImg = compressList.get(i);
                if (compressImg != null) {
                    String srcPath = compressImg.srcPath;
                    File file = new File(srcPath);
                    // The base name comes first from FileUtils.readText on the source file. Only
                    // when that gives null or empty text is it taken from the file name. The name
                    // loses everything after its last dot unless the dot is first or absent:
                    // "a.b.png" gives "a.b", while ".png" and "raw" stay whole.
                    String baseName = FileUtils.readText(file);
                    if (baseName == null || TextUtils.isEmpty(baseName)) {
                        if (file.getName().lastIndexOf(".") <= 0) {
                            baseName = file.getName();
                        }else {
                            baseName = file.getName().substring(0, file.getName().lastIndexOf("."));
                        }
                    }
                    try {
                        // The type is found from the file's content, not its extension, so a PNG
                        // named "x.jpg" is still converted.
                        String type = ImageUtil.detectImageType(new FileInputStream(file));
                        if (type != null) {
                            if (TextUtils.equals(type, "png")) {
                                File outDirFile = new File(outDir);
                                if (!outDirFile.exists()) {
                                    outDirFile.mkdirs();
                                }
                                // The converted file path is outDir + baseName + ".jpg". For
                                // example, "/data/out/png/" + "IMG_1" gives
                                // "/data/out/png/IMG_1.jpg". Two sources with the same base name
                                // map to the same path.
                                String newImgPath = outDir + baseName + ".jpg";
                                // Index i ties the converted file back to its slot in
                                // compressList. The value 2000 is passed to PNG2JPGTask as its
                                // maxLineLength.
                                PNGFile pngFile = new PNGFile(srcPath, newImgPath, 2000, i);
                                pngList.add(pngFile);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A source that cannot be opened is simply not treated as a PNG. It stays
                        // in compressList, and its compression task reports it as failed later.
                        e.printStackTrace();
                    }
                }
            }
        }
        return pngList;
    }

    /**
     * 2. 将png转换为jpg，并更新到compressList中
     * @param pngList
     * @param compressList
     * @param outpath
     * @param listener
     */
    private void png2jpg(final List<PNGFile> pngList, final List<CompressImg> compressList, final String outpath, final OnCompressListener listener) {
        // Collects one entry per finished conversion, success or failure. Compression starts only
        // when its size reaches pngList.size(), so it starts once, after the last conversion.
        final List<String> resultList = Collections.synchronizedList(new ArrayList<String>());
        for (final PNGFile pngFile : pngList) {
            PNG2JPGTask pngTask = new PNG2JPGTask(pngFile.srcPath, pngFile.outPath, pngFile.maxLineLength, new OnJPGTranslateListener() {
                @Override
                public void onSuccess(String successPNGScrPath, String successPNGOutPath) {
                    TLog.d("ABC", "SuccessPNGScrPath=" + successPNGScrPath + "; SuccessPNGOutPath=" + successPNGOutPath);
                    // pngFile.position is the index recorded by findPNGList, so compressList must
                    // keep its order between detection and conversion.
                    CompressImg imgCompress = compressList.get(pngFile.position);
                    if (imgCompress == null) {
                        TLog.d("ABC", "compress=null");
                        return;
                    }
                    // From here on this entry's source is the converted JPEG, so the compression
                    // stage reads that file instead of the PNG.
                    imgCompress.srcPath = successPNGOutPath;
                    resultList.add(successPNGOutPath);
                    TLog.d("ABC", "resultSize=" + resultList.size() + "; pngList.Size=" + pngList.size());
                    if (resultList.size() == pngList.size()) {
                        compressJPGPics(compressList, outpath, listener);
                    }
                }

                @Override
                public void onFailed(String failedPNGScrPath) {
                    TLog.d("ABC", "FailedPNGScrPath=" + failedPNGScrPath);
                    // An empty string stands for a failed conversion so the count still reaches
                    // pngList.size(). The entry keeps its PNG source and is compressed from the
                    // PNG.
                    resultList.add("");
                    if (resultList.size() == pngList.size()) {
                        compressJPGPics(compressList, outpath, listener);
                    }
                }
            });
            // run() is called directly, so conversions happen one by one on the current thread.
            // That thread is the executor thread when reached through FileClearTask. The last
            // callback then starts compression inline via the three-argument compressJPGPics.
            pngTask.run();
        }
    }

    //--------------------------------------------------处理JPG压缩--------------------------------------------------------
    private void compressJPGPics(final List<CompressImg> compressList, final String outpath, final OnCompressListener listener, Executor executor) {

        // Clears outpath first (when its files exceed the size limit) and then compresses every
        // entry. The compression goes ahead whether the cleanup succeeded or failed.
        if (compressList.size() > 0) {
            FileClearTask task = new FileClearTask(outpath, new OnFileDeleteListener() {
                @Override
                public void onSuccess() {
                    compressFromTimWithoutPNG(compressList, outpath, listener);
                }

                @Override
                public void onFailed() {
                    compressFromTimWithoutPNG(compressList, outpath, listener);
                }
            });

            // A null executor means the caller is already on the worker thread, as with the call
            // from png2jpg, so the cleanup and compression run inline. Otherwise they are queued.
            if (executor == null) {
                task.run();
            }else {
                executor.execute(task);
            }
        } else if (listener != null){
            // An empty list is reported as failure code 2, but only when a listener exists.
            listener.onFailed(compressList, 2, "压缩图片为空");
        }
    }

    /**
     * Inline variant used after PNG conversion, so the compression step stays on the thread that
     * finished the conversions.
     */
    private void compressJPGPics(final List<CompressImg> compressList, final String outpath, final OnCompressListener listener) {
        compressJPGPics(compressList,outpath,listener,null);
    }

    /**
     * 压缩本地图片
     * @param compressList
     * @param outpath
     * @param listener
     */
    public void compressFromTimWithoutPNG(final List<CompressImg> compressList, final String outpath, final OnCompressListener listener) {

        // Collects each non-null entry once its task reports, whether the task succeeded or
        // failed. The final decision is made in the callback that brings its size up to
        // compressList.size().
        final List<CompressImg> resultCompressList = Collections.synchronizedList(new ArrayList<CompressImg>());

        for (int i = 0; i < compressList.size(); i++) {

            final CompressImg compressImg = compressList.get(i);
            if (compressImg != null) {
                final String srcPath = compressImg.srcPath;
                // Each task writes into outpath under the source's base name with the detected
                // type as extension. It calls back synchronously before compressTask.run()
                // returns.
                TIMCompressTask compressTask = new TIMCompressTask(srcPath, outpath, new OnTimTaskListener() {
                    @Override
                    public void onSuccess(String successCompressSrcPath, String successCompressOutPath) {
                        // Success stores the new path on the entry and reads the compressed file's
                        // dimensions into width and height.
                        compressImg.outPath = successCompressOutPath;
                        int[] size = BitmapUtils.getBitmapSize(successCompressOutPath);
                        compressImg.width = size[0];
                        compressImg.height = size[1];
                        resultCompressList.add(compressImg);
                        TLog.d("ABC", "SuccessCompressSrcPath=" + successCompressSrcPath + "; SuccessCompressOutPath=" + successCompressOutPath);
                        TLog.d("ABC", "resultCompressList.Size=" + resultCompressList.size() + "; compressList.Size=" + compressList.size());
                        if (resultCompressList.size() == compressList.size()) {
                            // Callbacks arrive in list order here, but sorting by position puts
                            // the result in the order the positions give, with null entries first.
                            Collections.sort(resultCompressList,new CompressImgComparator());
                            if (listener != null) {
                                boolean compressFailed = false;
                                for (CompressImg compressImg1 : resultCompressList) {
                                    // An entry whose outPath is still null or empty came from a
                                    // failed task, because onFailed never sets outPath. One such
                                    // entry turns the whole batch into the fallback path.
                                    if (compressImg1.outPath == null || TextUtils.isEmpty(compressImg1.outPath)) {
                                        compressFailed = true;
                                        break;
                                    }
                                }
                                if (!compressFailed) {
                                    TLog.d("ABC", "压缩成功");
                                    listener.onSuccess(resultCompressList);
                                }else{
                                    TLog.d("ABC", "压缩失败");
                                    List<CompressImg> failedCompressList = new ArrayList<>();
                                    List<CompressImg> successCompressList = new ArrayList<>();
                                    for (CompressImg compressImg1 : resultCompressList) {
                                        if (compressImg1.outPath != null && !TextUtils.isEmpty(compressImg1.outPath)) {
                                            successCompressList.add(compressImg1);
                                        }else {
                                            failedCompressList.add(compressImg1);
                                        }
                                    }
                                    // Successful entries are kept as they are. Only the failed
                                    // ones are redone with compressImgListWithJpeg, and the
                                    // listener is called from there.
                                    compressImgListWithJpeg(failedCompressList, successCompressList, outpath, resultCompressList.size(),listener);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(String failedCompressSrcPath) {
                        TLog.d("ABC", "FailedCompressSrcPath=" + failedCompressSrcPath);
                        // A failed entry is still counted, without an outPath, so the batch can
                        // finish. If this is the last callback, the successes and failures are
                        // split the same way as in onSuccess.
                        resultCompressList.add(compressImg);
                        if (resultCompressList.size() == compressList.size() && listener != null) {
                            TLog.d("ABC", "压缩失败2");
                            List<CompressImg> failedCompressList = new ArrayList<>();
                            List<CompressImg> successCompressList = new ArrayList<>();
                            for (CompressImg compressImg1 : resultCompressList) {
                                if (compressImg1.outPath != null && !TextUtils.isEmpty(compressImg1.outPath)) {
                                    successCompressList.add(compressImg1);
                                }else {
                                    failedCompressList.add(compressImg1);
                                }
                            }
                            compressImgListWithJpeg(failedCompressList, successCompressList, outpath, resultCompressList.size(),listener);
                        }
                    }
                });
                // Runs inline, so all tasks for the list finish before this method returns.
                compressTask.run();
            }
        }
    }

    private void compressImgListWithJpeg(List<CompressImg> failedCompressList, final List<CompressImg> successCompressList, final String outPath, final int totalSize, final OnCompressListener listener) {

        // The synchronized wrapper writes through to successCompressList. It starts with the
        // already compressed entries, and each retry adds one. For example, with 5 images and 3
        // TIM successes, it starts at 3 and reaches totalSize 5 after both retries.
        final List<CompressImg> synResultImgList = Collections.synchronizedList(successCompressList);

        for (final CompressImg compressImg : failedCompressList) {
            // The retry reads the entry's current srcPath, which is the converted JPEG for a PNG
            // that converted. It writes into the same output folder.
            JpegTask jpegTask = new CompressPicManager.JpegTask(compressImg.srcPath, outPath, new OnJpegCompressListener() {
                @Override
                public void onSuccess(String successCompressSrcPath, String successCompressOutPath) {
                    compressImg.outPath = successCompressOutPath;
                    synResultImgList.add(compressImg);
                    // totalSize counts both the kept successes and the retries, so the listener
                    // fires once after the last retry finishes, with failure when an earlier retry
                    // left its entry without outPath. If failedCompressList is empty, nothing in
                    // this method calls the listener.
                    if (synResultImgList.size() == totalSize) {
                        Collections.sort(synResultImgList, new CompressImgComparator());
                        for (CompressImg compressImg1 : synResultImgList) {
                            // Even when this retry succeeded, one entry left without an outPath by
                            // an earlier failed retry makes the whole batch fail with code 1.
                            if (TextUtils.isEmpty(compressImg1.outPath)) {
                                listener.onFailed(synResultImgList, 1, "图片压缩错误");
                                return;
                            }
                        }
                        TLog.d("ABC", "使用Jpeg压缩成功");
                        listener.onSuccess(synResultImgList);
                    }
                }

                @Override
                public void onFailed(String failedCompressSrcPath) {
                    // A failed retry is still counted without an outPath. If it is the last one,
                    // the batch fails with code 1 and the list is not sorted.
                    synResultImgList.add(compressImg);
                    if (synResultImgList.size() == totalSize) {
                        listener.onFailed(synResultImgList, 1, "图片压缩错误");
                    }
                }
            });
            // Retries also run inline, one after another, on the current thread.
            jpegTask.run();
        }
    }

    //--------------------------------------------------图片压缩任务--------------------------------------------------------

    public static class TIMCompressTask implements Runnable {

        String path;
        String outPath;
        OnTimTaskListener mListener;

        public TIMCompressTask(String path, String outPath, OnTimTaskListener listener) {
            this.path = path;
            this.outPath = outPath;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // The base name follows the same rule as findPNGList: text from FileUtils.readText, or
            // else the file name without its last extension.
            File file = new File(path);
            String baseName = FileUtils.readText(file);
            if (baseName == null || TextUtils.isEmpty(baseName)) {
                baseName = file.getName();
                if (baseName.lastIndexOf(".") > 0) {
                    baseName = baseName.substring(0, baseName.lastIndexOf("."));
                }
            }

            try {
                // The type is detected from content again. A file whose type is not recognised
                // fails without any compression attempt.
                String type = ImageUtil.detectImageType(new FileInputStream(file));
                if (type != null) {
                    // The output name is the base name, then the detected type, inside outPath
                    // whether or not outPath ends with a separator.
                    String newImgPath = new File(outPath, baseName + "." + type).getPath();
                    // The compressed file is written to newImgPath. The source file is left in
                    // place.
                    int result = TIMImageUploader.getInstance().compressPic(path, newImgPath, 1);
                    TLog.d("ABC", "srcPath=" + path + "; result=" + result);
                    // Any result other than 0 from compressPic is a failure, so every entry counts
                    // toward completion.
                    if (mListener != null && result == 0) {
                        mListener.onSuccess(path, newImgPath);
                    } else if (mListener != null) {
                        mListener.onFailed(path);
                    }
                } else if (mListener != null) {
                    mListener.onFailed(path);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                TLog.d("ABC", "fileNofound");
                if (mListener != null) {
                    mListener.onFailed(path);
                }
            }
        }
    }

    public static class PNG2JPGTask implements Runnable {
        String path;
        int maxLineLength;
        String newImgPath;
        OnJPGTranslateListener mListener;
        public PNG2JPGTask(String path, String newImgPath, int maxLineLength, OnJPGTranslateListener listener) {
            this.path = path;
            this.maxLineLength = maxLineLength;
            this.newImgPath = newImgPath;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Writes a JPEG of the PNG to newImgPath, passing the maxLineLength limit through. A
            // result of 0 means success and any other value means failure.
            int result = ImageUtil.saveJpegOnWhiteBackground(path, maxLineLength, newImgPath);
            if (result == 0) {
                if (mListener != null) {
                    mListener.onSuccess(path, newImgPath);
                }
            }else if (mListener != null){
                mListener.onFailed(path);
            }
        }
    }

    public static class FileClearTask implements Runnable{
        String fileDir;
        OnFileDeleteListener mListener;


        public FileClearTask(String fileDir, OnFileDeleteListener listener) {
            this.fileDir = fileDir;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Makes sure the folder exists, then clears its entries only when their combined size
            // exceeds PNG_DIR_DELETE_SIZE. Every outcome ends in exactly one listener call.
            File dir = new File(fileDir);
            // A missing folder is made first, so the chained conversion or compression has a
            // folder to write to.
            if (dir.exists() || dir.mkdirs()) {
                File[] listFiles = dir.listFiles();
                // Sums the sizes of the entries directly inside the folder. For example, 30 files
                // of 1 MiB total 31,457,280 bytes, which is above 20,971,520, so every entry is
                // deleted.
                int length = 0;
                for (File file : listFiles) {
                    length += file.length();
                }
                boolean result = true;
                if (length > PNG_DIR_DELETE_SIZE) {
                    for (File file: listFiles) {
                        // Deleting goes on after a failure, so as many entries as possible are
                        // removed. A single failure turns the result into onFailed.
                        if (!file.delete()) {
                            result = false;
                        }
                    }
                }

                if (mListener != null) {
                    if (result) {
                        mListener.onSuccess();
                    }else {
                        mListener.onFailed();
                    }
                }
            } else if (mListener != null) {
                // Reached only when the folder is missing and cannot be created.
                mListener.onFailed();
            }
        }
    }
    //--------------------------------------------------使用jpeg压缩--------------------------------------------------------


    public int compressImgWithJpeg(String path, String outPath) {

        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight, and bmp
        // stays without pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        int[] screenSize = DeviceInfo.getInstance().getScreenSize();

        // The target box is 80% of the screen. For example, a 1080x1920 screen gives 864x1536 and
        // maxRatio 0.5625.
        float maxWidth = (float) (screenSize[0] * 0.8);
        float maxHeight = (float) (screenSize[1] * 0.8);

        float actualRatio = actualWidth * 1.0f / actualHeight * 1.0f;
        float maxRatio = maxWidth * 1.0f / maxHeight * 1.0f;

        // Only images larger than the box in either dimension are scaled down, keeping their
        // aspect ratio. A 3000x4000 image (ratio 0.75, wider than the box) becomes 864 wide and
        // (864/3000)*4000 = 1152 high. A 1000x4000 image (ratio 0.25) becomes 1000*(1536/4000) =
        // 384 wide and 1536 high.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            //宽短
            if (actualRatio < maxRatio) {
                actualWidth = (int) (actualWidth * (maxHeight / actualHeight));
                actualHeight = (int) maxHeight;
            } else if (actualRatio > maxRatio) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        // Picks a power-based subsample from the original bounds and the target size, so the full
        // decode below loads a smaller bitmap.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, actualWidth, actualHeight);
        // The second decode loads pixels with the subsample applied, using a 16 KiB temporary
        // buffer.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16*1024];
        try{
            // If the decode runs out of memory or cannot read the file, bmp is null and the
            // result stays -1.
            bmp = BitmapFactory.decodeFile(path,options);
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
        File newImg = new File(outPath);
        int result = -1;
        try {
            // createNewFile leaves an existing file in place. It only ensures the output path
            // exists before Jpeg.compress writes the decoded bitmap there.
            newImg.createNewFile();
            // 0 means success to JpegTask, and -1 stays if the file cannot be created or the
            // picture was not decoded.
            result = bmp == null ? -1 : Jpeg.compress(bmp,100, newImg.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    //----------------------------------------Interface---定义回调方法的接口---------------------------------------------------------------
    //图片压缩结束后的回调
    public interface OnCompressListener {
        /**
         * 图片压缩成功，返回结果compressList
         * @param compressList
         */
        void onSuccess(List<CompressImg> compressList);

        /**
         * 图片压缩失败，返回失败列表和失败信息
         * @param tempAllImgList
         * @param code
         * @param failedMsg
         */
        void onFailed(List<CompressImg> tempAllImgList, int code, String failedMsg);
    }

    //图片压缩任务结束后的回调
    public interface OnTimTaskListener {
        /**
         * 单张图片压缩成功，返回源地址与结果地址
         * @param successCompressSrcPath
         * @param successCompressOutPath
         */
        void onSuccess(String successCompressSrcPath, String successCompressOutPath);

        /**
         * 单张图片压缩失败，返回源地址
         * @param failedCompressSrcPath
         */
        void onFailed(String failedCompressSrcPath);
    }

    //png转换成jpg任务结束后的回调
    public interface OnJPGTranslateListener {
        /**
         * 单张图片转换成功，返回源地址与转换后的地址
         * @param successScrPath
         * @param successOutPath
         */
        void onSuccess(String successScrPath, String successOutPath);

        /**
         * 单张图片转换失败，返回源地址
         * @param failedScrPath
         */
        void onFailed(String failedScrPath);
    }

    /**
     * Outcome of FileClearTask. Both callers in this class carry on the same way after either
     * call.
     */
    public interface OnFileDeleteListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Per-image result of JpegTask: success gives the source and the new path, failure gives only
     * the source path.
     */
    public interface OnJpegCompressListener {
        void onSuccess(String successScrPath, String successOutPath);

        void onFailed(String failedCompressSrcPath);
    }

    /**
     * Orders entries by ascending position, with null entries before all others. It is used to
     * restore list order before results reach OnCompressListener.
     */
    private static class CompressImgComparator implements Serializable, Comparator<CompressImg> {

        @Override
        public int compare(CompressImg img1, CompressImg img2) {
            if (img1 == null && img2 == null) {
                return 0;
            }

            if (img1 == null) {
                return -1;
            }

            if (img2 == null){
                return 1;
            }

            if (img1.position < img2.position) return -1;
            if (img1.position > img2.position) return 1;
            return 0;
        }
    }


    /**
     * This is an inner class, not a static nested one, because it calls compressImgWithJpeg on the
     * enclosing manager.
     */
    public class JpegTask implements Runnable {
        String path;
        String outPath;
        OnJpegCompressListener listener;

        public JpegTask(String path, String outPath, OnJpegCompressListener listener) {
            this.path = path;
            this.outPath = outPath;
            this.listener = listener;
        }

        @Override
        public void run() {
            File file = new File(path);
            // Unlike TIMCompressTask, the base name here comes only from the file name, with the
            // part after the last dot dropped.
            String baseName = file.getName();
            if (baseName.lastIndexOf(".") > 0) {
                baseName = baseName.substring(0, baseName.lastIndexOf("."));
            }

            try {
                String type = ImageUtil.detectImageType(new FileInputStream(file));
                if (type != null) {
                    // The extension is the detected source type, so a retried PNG source keeps a
                    // .png name even though its content is written by Jpeg.compress.
                    String newImgPath = new File(outPath, baseName + "." + type).getPath();
                    int result = CompressPicManager.this.compressImgWithJpeg(path, newImgPath);
                    if (result == 0) {
                        if (listener != null) {
                            listener.onSuccess(path,newImgPath);
                        }
                    }else {
                        if (listener != null) {
                            listener.onFailed(path);
                        }
                    }
                }else {
                    if (listener != null) {
                        listener.onFailed(path);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(path);
                }
            }
        }
    }
}
