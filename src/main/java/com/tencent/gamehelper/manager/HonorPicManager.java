/*
 * Keeps a local database of game screenshot records in step with the image files on disk, and
 * fills in missing role and hero details from the network. getNoneRoleInfoHonorPic scans the
 * picture tree and the MVP temp directory. It adds new files to HonorPicStorage, drops records
 * whose file is gone, trims the table to MAX_CNT and returns the records still lacking a role.
 * requestHonorPicExtraInfo sends those records' battle ids, grouped by openId, through
 * SceneCenter. It then copies the returned details in, burns a name watermark into each image and
 * hands the re-queried list for the role to its listener.
 */
package com.tencent.gamehelper.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.DateFormatter;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.LongParser;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.game.pluginmanager.honor.UploadManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AbsBizScene;
import com.tencent.gamehelper.netscene.HonorPicScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.honor_img.HonorPicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HonorPicManager {

    private static final String timeFormat = "HH:mm:ss";
    private static final String TAG = "HonorPicManager";
    /**
     * Created lazily by getInstance; constructing it already runs one full disk and database scan.
     */
    private static HonorPicManager sInstance;

    /**
     * Cap on kept records, applied by getNoneRoleInfoHonorPic.
     */
    public static final int MAX_CNT = 300;

    /**
     * Records with f_roleId <= 0 and an image type below the MVP value, as last returned by
     * getNoneRoleInfoHonorPic; null when no local image was found, and replaced on every
     * loadPicInfo.
     */
    private List<HonorPicInfo>mNoneRoleInfoHonorPic;
    /**
     * MVP records from the last loadLocalHonorPic, used by isMvpPicChanged; null if that scan
     * threw.
     */
    private List<HonorPicInfo> mLocalMVPPic;

    private HonorPicManager() {
        loadPicInfo();
    }

    public synchronized static HonorPicManager getInstance() {
        if (sInstance == null) {
            sInstance = new HonorPicManager();
        }

        return sInstance;
    }

    /**
     * Keeps the first count records in list order and deletes the rest from the database and from
     * disk, returning the rows storage reports deleted. For 305 records and count 300, indices 300
     * to 304 go; at exactly 300 the tail is empty; a null or shorter list returns 0.
     */
    private int imgTrimTo(List<HonorPicInfo> list, int count) {
        int deleted = 0;
        if (list != null && list.size() >= count) {
            int from = count;
            List<HonorPicInfo> toDelete = list.subList(from, list.size());
            deleted = HonorPicStorage.getInstance().delList(toDelete, false);
            for (HonorPicInfo item : toDelete) {
                new File(item.f_honorPicPath).delete(); // 删除图片
            }
            TLog.i(TAG, "to trim item count:" + toDelete.size() + ", actually:" + deleted + ", total:" + list.size());
        }
        return deleted;
    }

    /**
     * Receives the records for the role as read back from storage once a request finishes.
     */
    public interface OnGetCombinedHonorPicListener {
        void onGetCombineHonorPic(List<HonorPicInfo> result);
    }

    /**
     * 获取荣耀图片列表，如果之前识别的图片中没有 role信息，在这里请求网络补充数据，更新到本地图片列表中
     * @param listener 数据回调
     */
    public void requestHonorPicExtraInfo(Role role, final OnGetCombinedHonorPicListener listener) {

        // Rescans first so the request reflects files added or removed since the last call.
        loadPicInfo();
        // With nothing lacking role data no request is sent and the listener runs synchronously on
        // the caller's thread.
        if (CollectionUtils.isEmpty(mNoneRoleInfoHonorPic)) {
            List<HonorPicInfo> result = HonorPicStorage.getInstance().getHonorPicByRole(role);
            if (GlobalConfig.isDebug) {
                TLog.v(TAG, "all pic has role info, return,  size:" + result.size() + "\n" + result);
            }
            listener.onGetCombineHonorPic(result);
        } else {
            // Groups battle ids by openId so one request covers every record; repeated battles
            // collapse in the set.
            Map<String, Set<String>>openIdToBattleIds = new HashMap<>();
            for (HonorPicInfo info : mNoneRoleInfoHonorPic) {
                Set<String> set = openIdToBattleIds.get(info.f_openId);
                if (set == null) {
                    set = new HashSet<>();
                    openIdToBattleIds.put(info.f_openId, set);
                }
                // Battle ids are directory names and go out with "_" replaced by "|", e.g. "12_34"
                // is sent as "12|34"; the stored f_battleId itself is not changed.
                set.add(info.f_battleId.replace("_", "|"));
            }
            HonorPicScene scene = new HonorPicScene(openIdToBattleIds);
            scene.setResultListener(new AbsBizScene.ResultListener<Map<String, Map<String, HonorPicInfo>>>() {

                @Override
                public void onGetResult(Map<String, Map<String, HonorPicInfo>> resultHonorPic) {

                    // On a null result records stay as they are and the listener gets the stored
                    // list for the role, posted to the main thread through MainThreadHandler.
                    if (resultHonorPic == null) {
                        final List<HonorPicInfo> localImgs = HonorPicStorage.getInstance().getHonorPicByRole(role);
                        TLog.e(TAG, "net work return data is null, return local info, size:" + (localImgs != null ? localImgs.size() : 0));
                        MainThreadHandler.prepare();
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetCombineHonorPic(localImgs);
                            }
                        });
                    } else {
                        long startTime = System.currentTimeMillis();
                        // 把服务器返回的信息，更新到之前等待补充的列表中
                        for (HonorPicInfo info : mNoneRoleInfoHonorPic) {
                            // Walks the field as it stands when the result arrives. Records whose
                            // openId or battle id is missing from the answer are left untouched
                            // and stay role-less for the next request.
                            Map<String, HonorPicInfo> battleInfo = resultHonorPic.get(info.f_openId);
                            if (battleInfo == null) {
                                TLog.i(TAG, "battleRole is null for openId:" + info.f_openId);
                                continue;
                            }

                            // The response map is looked up with the underscore form of the battle
                            // id.
                            String battleId = info.f_battleId.replace("|", "_"); // 竖线替换成下划线
                            HonorPicInfo picChunk = battleInfo.get(battleId);
                            if (picChunk == null) {
                                TLog.i(TAG, "roleInfo is null for battleId:" + battleId);
                                continue;
                            }
                            // These copies reach the database only through the update below.
                            info.f_heroId = picChunk.f_heroId;
                            info.f_heroName = picChunk.f_heroName;
                            info.f_heroIcon = picChunk.f_heroIcon;
                            info.f_roleId = picChunk.f_roleId;
                            info.f_roleName = picChunk.f_roleName;

                            File origin = null;
                            try {
                                String imgPath = info.f_honorPicPath;
                                // A path ending in "_" was already written by makeWaterMark, so
                                // the image is reused and only the URL fields and flag are set.
                                if (isWaterMarkedPic(imgPath)) {
                                    TLog.d(TAG, "file is watermarked:" + imgPath);
                                    info.f_imageId = Uri.fromFile(new File(imgPath)).toString();
                                    info.f_imageSmallUrl = info.f_imageId;
                                    info.f_imageUrl = info.f_imageSmallUrl;
                                    info.f_waterMarked = true;
                                } else {
                                    // 将水印添加到原图，
                                    String newImg = makeWaterMark(info.f_honorPicPath, TextUtils.isEmpty(picChunk.f_roleName) ? "王者荣耀助手" : picChunk.f_roleName);
                                    // A failed watermark skips the update, so the copied role
                                    // fields stay only in memory and the record is selected again
                                    // by the next scan.
                                    if (newImg == null) {
                                        TLog.i(TAG, "create water mark failed, skip to update db record");
                                        continue;
                                    }

                                    // The original is deleted only after update returns, so an
                                    // update that throws leaves both files on disk and the stored
                                    // record pointing at the original.
                                    origin = new File(imgPath);
                                    info.f_honorPicPath = newImg;
                                    info.f_imageId = Uri.fromFile(new File(newImg)).toString();
                                    info.f_imageSmallUrl = info.f_imageId;
                                    info.f_imageUrl = info.f_imageSmallUrl;
                                    info.f_waterMarked = true;
                                }
                                HonorPicStorage.getInstance().update(info, false);

                                if (origin != null) {
                                    origin.delete();
                                }
                            } catch (Throwable e) {
                                // A failure on one record is logged and the loop goes on with the
                                // next.
                                TLog.e(TAG, "", e);
                            }
                        }
                        // 重新查询一次DB，获取更新后的数据
                        final List<HonorPicInfo> result = HonorPicStorage.getInstance().getHonorPicByRole(role);

                        // Unlike the null-result branch this call is not posted, so it runs on the
                        // thread that delivered the scene result.
                        listener.onGetCombineHonorPic(result);
                        long cost = System.currentTimeMillis() - startTime ;
                        TLog.d(TAG, "process img takes:" + cost);
                    }
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Matches makeWaterMark's naming, which appends "_" to the source path; isImg accepts "jpg_"
     * so such files are picked up by the scan.
     */
    private boolean isWaterMarkedPic(String path) {
        return path.endsWith("_");
    }

    /**
     * Inflates the watermark layout with "@" plus the name, measures it with UNSPECIFIED specs,
     * lays it out at that natural size and draws it onto an ARGB_8888 bitmap of the same size.
     */
    private Bitmap createWaterMarkBitmap(String nickName) {

        View view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.layout_water_mark, null);
        TextView textView = view.findViewById(R.id.author_tv);
        textView.setText("@" + nickName);

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //view 的实际显示大小
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap result = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(result));

        return result;

    }

    /**
     * 生成带水印的图片
     * @param origin 原始图片路径
     */
    private String makeWaterMark(String origin, String nickName) {
        Bitmap originBitmap = null;
        Bitmap newBitmap = null;
        OutputStream outFile =  null;
        String newImgPath = null;

        try {
            // decodeFile gives null for a missing or undecodable file; that returns null without
            // writing anything.
            originBitmap = BitmapFactory.decodeFile(origin);
            if (originBitmap == null) {
                TLog.e(TAG, "decode failed, file:" + origin);
                return newImgPath;
            }
            int originH = originBitmap.getHeight();
            Bitmap waterMark = createWaterMarkBitmap(nickName);
            int waterMarkH = waterMark.getHeight();
            // Places the mark at the bottom-left corner: for a 1920-pixel-tall image and a
            // 60-pixel mark its top is 1860. A mark taller than the image gets a negative top and
            // is clipped.
            float waterMarkTop = originH - waterMarkH;
            newBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(originBitmap, 0, 0, null);

            canvas.drawBitmap(waterMark, 0, waterMarkTop, null);
            // Output sits beside the source with "_" appended, e.g. "a.jpg" becomes "a.jpg_"; the
            // source file is not touched here.
            newImgPath = origin + "_";
            outFile = new FileOutputStream(newImgPath);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outFile);
            outFile.flush();

        } catch (Throwable e) {
            TLog.e(TAG, "", e);
            // Any failure, including during writing, returns null so the caller keeps the original
            // record.
            newImgPath = null;
        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                }
            }
        }

        return newImgPath;
    }

    private void loadPicInfo() {
        mNoneRoleInfoHonorPic = getNoneRoleInfoHonorPic();
    }

    /**
     * 获取没有 Role 信息的图片记录
     */
    public List<HonorPicInfo> getNoneRoleInfoHonorPic() {

        // 扫描本地荣耀图片
        List<HonorPicInfo> localHonorPicInfos = loadLocalHonorPic();
        List<HonorPicInfo> result = null;

        // No local images, including an unreadable picture directory, deletes every database
        // record and returns null.
        if (CollectionUtils.isEmpty(localHonorPicInfos)) {
            int deletedCnt = HonorPicStorage.getInstance().delAll();
            TLog.i(TAG, "no local record, del db record, cnt:" + deletedCnt);
        } else {
            // Only new records are inserted; existing rows keep role data filled in earlier.
            int newInsertedCnt = HonorPicStorage.getInstance().addIfNotExist(localHonorPicInfos);
            TLog.i(TAG, "local total pic:" + localHonorPicInfos.size() + ", " + newInsertedCnt + " img insert to db");
            List<HonorPicInfo> itemList = HonorPicStorage.getInstance().getAllItem();
            removeNotExistRecord(itemList); // 清理掉已经被删除的内容
            // itemList is read again so records just removed by removeNotExistRecord are not
            // counted toward the 300.
            itemList = HonorPicStorage.getInstance().getAllItem();
            imgTrimTo(itemList, MAX_CNT); // 最多保留 300 条记录

            // Only records with no role id and a type below the MVP value are selected, so MVP
            // records are never sent for lookup.
            int mvp = GameEvent.MVP.getVal();
            result = HonorPicStorage.getInstance()
                    .getSelectItemList("f_roleId <= 0 AND f_imageType < ?", new String[]{"" + mvp});

            TLog.i(TAG, "no role info pics:" + result.size());
        }

        return result;

    }

    /**
     * 清理掉不存在的内容
     */
    private int removeNotExistRecord(List<HonorPicInfo> itemList) {
        // Deletes database rows whose image file no longer exists; rows with a null path are kept.
        // Returns the count storage reports.
        int deletedCnt = 0;
        if (CollectionUtils.isEmpty(itemList)) {
            return deletedCnt;
        }
        List<HonorPicInfo>toDelete = new ArrayList<>();
        for (HonorPicInfo honorPicInfo : itemList) {
            if (honorPicInfo.f_honorPicPath != null) {
                if (!(new File(honorPicInfo.f_honorPicPath).exists())) {
                    toDelete.add(honorPicInfo);
                }
            }
        }

        deletedCnt = HonorPicStorage.getInstance().delList(toDelete, false);
        TLog.i(TAG, "to delete empty record:" + toDelete.size() + ", actually " + deletedCnt);
        return deletedCnt;
    }

    /**
     * Scans the parent of UploadManager's picture directory. Returns null if that path is empty or
     * the parent is missing or unlistable, otherwise the images from getLocalFiles followed by the
     * MVP records. Also refreshes mLocalMVPPic.
     */
    public synchronized List<HonorPicInfo> loadLocalHonorPic() {
        List<HonorPicInfo> picInfos = null;
        String picDir = UploadManager.getInstance().getPicDir(null);
        if (TextUtils.isEmpty(picDir)) {
            return picInfos;
        }

        File pic = new File(picDir);
        File dir = pic.getParentFile();
        if (dir == null || !dir.exists() ||  dir.listFiles() == null) {
            return picInfos;
        }

        picInfos = getLocalFiles(dir);

        mLocalMVPPic = loadMvpPic();
        if (picInfos == null) {
            picInfos = mLocalMVPPic;
        } else if (mLocalMVPPic != null) {
            picInfos.addAll(mLocalMVPPic);
        }

        return picInfos;
    }

    /**
     * Decides by count only: true when the cache is empty and the directory has entries, or when
     * both exist with different sizes. It is false for a null directory, a null listing or equal
     * counts. The listing counts every entry, the cache only names with at least four "_" parts.
     */
    public boolean isMvpPicChanged(File tempHonorDir) {
        boolean ret = false;
        if (tempHonorDir != null) {
            File[] mvpPic = tempHonorDir.listFiles();
            if (!CollectionUtils.isEmpty(mLocalMVPPic) || mvpPic != null) {
                if (CollectionUtils.isEmpty(mLocalMVPPic) && mvpPic.length > 0) {
                    ret = true;
                } else if (mvpPic != null && mLocalMVPPic != null && mLocalMVPPic.size() != mvpPic.length) { //以数量来判断更新的情况
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Each name must split on "_" into at least four parts: third-from-last is the role id,
     * second-from-last the timestamp, the last is ignored and everything before the role id is the
     * openId. "a_b_7_123_x.jpg" gives openId "a_b", role 7, timestamp 123000. An empty or
     * unlistable directory gives an empty immutable list; an exception gives null.
     */
    public synchronized List<HonorPicInfo> loadMvpPic() {
        List<HonorPicInfo> tempHonorDirFiles;
        try {
            File[] files = new File(DirManager.getTempHonorDir()).listFiles();
            if (CollectionUtils.isEmpty(files)) {
                tempHonorDirFiles = Collections.emptyList();
            } else {
                tempHonorDirFiles = new ArrayList<>();
                for (File file : files) {
                    String[] split = file.getName().split("_");
                    if (!CollectionUtils.isEmpty(split) && split.length >= 4) {
                        String roleId = split[split.length - 3];
                        String timeStamp = split[split.length - 2];

                        HonorPicInfo honorPicInfo = new HonorPicInfo();
                        // The openId is every part before the roleId part, joined again with "_".
                        honorPicInfo.f_openId = TextUtils.join("_", Arrays.copyOfRange(split, 0, split.length - 3));
                        honorPicInfo.f_roleId = LongParser.parseLong(roleId);
                        // Scaled by 1000, unlike the timestamps initImageInfo reads from
                        // screenshot names.
                        honorPicInfo.f_timeStamp = LongParser.parseLong(timeStamp) * 1000;
                        honorPicInfo.f_imageType = GameEvent.MVP.getVal();
                        honorPicInfo.f_imageId = Uri.fromFile(file).toString();
                        honorPicInfo.f_imageSmallUrl = honorPicInfo.f_imageId;
                        honorPicInfo.f_imageUrl = honorPicInfo.f_imageSmallUrl;
                        honorPicInfo.f_honorPicPath = file.getAbsolutePath();
                        tempHonorDirFiles.add(honorPicInfo);
                        TLog.d(TAG, "mvp openid:" + honorPicInfo.f_openId + ", roleId:" + honorPicInfo.f_roleId + ", time:" + honorPicInfo.f_timeStamp);
                    }
                }
            }
        } catch (Throwable e) {
            TLog.e(TAG, "", e);
            tempHonorDirFiles = null;
        }

        return tempHonorDirFiles;
    }

    /**
     * Checks the suffix only, so "xjpg" also passes; "jpg_" admits watermarked copies.
     */
    private boolean isImg(String name) {
        return null != name && (name.endsWith("jpg") || name.endsWith("jpg_") || name.endsWith("jpeg"));
    }

    /**
     * 初始化获取照片信息
     * file.name: 关键字_openid_时间戳.jpg/jpeg
     *
     * @param file 文件结构
     */
    private HonorPicInfo initImageInfo(File file) {
        // Text after the last "_" is the timestamp and text between the first and last "_" the
        // openId: "K_a_b_123.jpg" gives openId "a_b", timestamp 123. Fewer than three parts
        // returns null. The type comes from GameEvent.getGameEventBy on the full name and stays
        // unset without a match. A parse failure is logged and the partly filled record still
        // returned.
        String fileName = file.getName();
        // For "x.jpg_" the last dot gives base "x", so watermarked copies parse like their source.
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        HonorPicInfo image = null;
        try {
            if (fileName.split("_").length < 3) {
                // 此情况为非法的荣耀图片
                TLog.i(TAG, "illegal honor pic, file:" + fileName);
                return image;
            }
            image = new HonorPicInfo();
            image.f_honorPicPath = file.getAbsolutePath();
            image.f_imageId = Uri.fromFile(file).toString();
            image.f_imageUrl = image.f_imageId;
            image.f_imageSmallUrl = image.f_imageUrl;
            GameEvent gameEvent = GameEvent.getGameEventBy(file.getName());
            if (gameEvent != null) {
                image.f_imageType = gameEvent.getVal();
                image.f_imageLabel = gameEvent.getChineseName();
            }
            image.f_timeStamp = LongParser.parseLong(baseName.substring(baseName.lastIndexOf("_") + 1));
            image.f_openId = baseName.substring(baseName.indexOf("_") + 1, baseName.lastIndexOf("_"));
            image.f_imageTimeStr = DateFormatter.format(image.f_timeStamp, timeFormat);
        } catch (Exception e) {
            TLog.e(TAG, baseName + "", e);
        }

        return image;
    }

    /**
     * Breadth-first walk: root's entries seed the queue and only files inside those
     * subdirectories, at any depth, are read, so images lying directly in root are skipped. Empty
     * subdirectories are deleted on the way. Each record takes its containing directory's name as
     * f_battleId.
     */
    private List<HonorPicInfo> getLocalFiles(File root) {
        File[] files = root.listFiles();
        // 收集本地有的文件地址
        ArrayList<String> localPaths = new ArrayList<>();
        LinkedList<File> fileSystem = new LinkedList<>();
        if (files != null) {
            fileSystem.addAll(Arrays.asList(files));
        }
        // 收集所有的本地图片信息
        List<HonorPicInfo> localArray = new ArrayList<>();

        while (!fileSystem.isEmpty()) {
            File currentFile = fileSystem.removeFirst();
            // Plain files and unreadable directories list as null and are passed over.
            File[] listFiles = currentFile.listFiles();
            if (listFiles == null) {
                continue;
            }
            for (File file : listFiles) {
                String filePath = file.getAbsolutePath();
                if (file.isFile() && isImg(filePath)) {

                    if (GlobalConfig.isDebug) {
                        TLog.i(TAG, "dir:" + currentFile + ", " + file);
                    }

                    localPaths.add(filePath);
                    HonorPicInfo info = initImageInfo(file);
                    // Records whose name carried no recognised event type are dropped.
                    if ((info != null) && (info.f_imageType != 0)) { // 过滤掉名字中没有标注类型的图片
                        info.f_battleId = currentFile.getName();
                        TLog.d(TAG, "battleID:" + info.f_battleId + ", openid:" + info.f_openId + ", " + info.f_timeStamp);
                        localArray.add(info);
                    }
                } else if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children == null || children.length == 0) {
                        file.delete();
                    } else {
                        fileSystem.add(file);
                    }
                }
            }
        }

        return localArray;
    }

}
