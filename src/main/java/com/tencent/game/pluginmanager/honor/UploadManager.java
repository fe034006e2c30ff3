/*
 * Manages the honor screenshots saved in a per-game directory. For a game id it resolves that
 * directory, which is external storage when write permission is granted and internal storage
 * otherwise. If any file name maps to a game event, it only shows a notification naming those
 * events. Otherwise, when forced or when auto-upload and Wi-Fi both allow it, it walks the files
 * through uploadOne, which removes and deletes each accepted file. It then reports counts, may
 * notify, and removes the emptied directory. Runs for the same game id are serialized by KeyLocks,
 * and the directory path is shared through the static picDir.
 */
package com.tencent.game.pluginmanager.honor;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

import permissions.dispatcher.PermissionUtils;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class UploadManager {

    private static UploadManager instance;
    private Handler handler;
    private static String picDir;

    private static Pattern picNamePattern = Pattern.compile("^([a-z0-9A-Z]+)_(\\d+)\\.jpg");

    private static long startTime = 1478579892000L;

    /**
     * One lock per game id: runs for the same id wait for each other, while different ids proceed
     * in parallel.
     */
    private KeyLocks reporter = new KeyLocks();

    private UploadManager() {
        // The handler is bound to the main-thread looper.
        handler = new Handler(MainThreadHandler.getInstance().getLooper());
    }

    public static final synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }

        return instance;
    }

    /**
     * Both the "upload_pic" preference and a Wi-Fi connection are required; if either is false,
     * automatic upload is skipped.
     */
    private boolean isAutoUploadEnabled() {
        boolean enabled = MultiProcessPref.getBoolean("upload_pic");

        boolean wifi = NetworkUtils.isWifi(PushManager.getInstance().getContext());
        TLog.i("UploadManager", "autoupload:" + enabled + ", wifi:" + wifi);

        return enabled && wifi;
    }

    public void upload(String gameId, boolean instantUpload, boolean uploadNow) {

        // A null argument becomes the text "null" here, so the emptiness test below only catches
        // an empty string.
        gameId += "";

        // "0_0_0" is also the id that createPicDir substitutes for an empty id, so such runs are
        // rejected.
        if ("0_0_0".equals(gameId) || TextUtils.isEmpty(gameId)) {
            TLog.d("UploadManager", "machine cap, ignore, gameId:" + gameId);
            return;
        }

        try {
            TLog.v("UploadManager", "before lock");
            // The lock covers the whole run, and the finally block releases it on every early
            // return as well.
            reporter.lock(gameId);
            TLog.v("UploadManager", "after lock");

            String gameEventNames = getGameEventNames(gameId);
            // When at least one file maps to an event, the run ends after the notification and
            // nothing is deleted.
            if (!TextUtils.isEmpty(gameEventNames)) {
                String txt = String.format("已将<font color='red'>%s</font>截图, 点击查看", gameEventNames);
                CharSequence cs = Html.fromHtml(txt);
                TLog.i("UploadManager", "txt:" + txt);
                showNotification(gameId, cs);
                return;
            }

            // uploadNow skips the preference and Wi-Fi check.
            if (!uploadNow && !isAutoUploadEnabled()) return;

            List<File> toUploadFiles = listPicFiles(gameId);
            if (toUploadFiles == null || toUploadFiles.isEmpty()) {
                TLog.e("UploadManager", "to upload file is empty");
                return;
            }

            int size = toUploadFiles.size();
            Iterator<File> iterator = null;
            long uploadStart = System.currentTimeMillis();
            // This works because uploadOne calls next exactly once per pass and may remove that
            // element from the list through the iterator.
            for (iterator = toUploadFiles.iterator(); iterator.hasNext(); ) {
                uploadOne(gameId, iterator);
            }

            // Each accepted file is removed from the list, so the difference is the upload count:
            // 5 files with 3 accepted leaves 2 in the list, giving 3.
            int uploadSize = size - toUploadFiles.size();

            long uploadTime = System.currentTimeMillis() - uploadStart;
            TLog.d("UploadManager", "being uploaded size:" + toUploadFiles.size() + ", uploadedSize:" +
                    uploadSize + ", upload takes " + uploadTime + ", instantUpload:" + instantUpload);

            if (uploadSize > 0) {
                Properties properties = new Properties();
                properties.setProperty("uploadSize", "" + uploadSize);
                properties.setProperty("uploadtime", "" + uploadTime);
                StatReporter.reportEvent("CAP_UPLOAD_NUM", properties);
            }

            // This notification appears only when something was removed and the caller asked for
            // instant feedback.
            if (uploadSize > 0 && instantUpload) {
                // notify user
                Intent intent = PushManager.getInstance().getContext().getPackageManager().
                        getLaunchIntentForPackage(PushManager.getInstance().getContext().getPackageName());
                intent.putExtra("inner_intent", "smoba://honor_pic");
                // This uses request code 1001 with FLAG_CANCEL_CURRENT, the same code and
                // notification id as showNotification, so one honor notification replaces the
                // other.
                final PendingIntent contentIntent = PendingIntent.getActivity(PushManager.getInstance()
                                .getContext(), 1001, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                String txt = null;
                // gameEventNames is null or empty on this path, because a non-empty value already
                // returned above.
                if(!TextUtils.isEmpty(gameEventNames)) {
                    txt = String.format("已为你上传<font color='red'>%s</font>共%d张荣誉截图, 点击查看",
                            gameEventNames, uploadSize);
                } else {
                    txt = String.format("已为你上传%d张荣誉截图, 点击查看", uploadSize);
                }
                CharSequence content = Html.fromHtml(txt);

                NotificationUtil.showNotification(PushManager.getInstance().getContext(),
                        1001,
                        "荣誉截图",
                        content,
                        null, null, contentIntent);
            }

            // This local picDir hides the static field. The directory is removed only after every
            // listed file was accepted; a failed delete, for example when subdirectories remain,
            // is just logged.
            String picDir = getPicDir(gameId);
            if (toUploadFiles.isEmpty() && picDir != null) {
                File fileDir = new File(picDir);
                boolean result = fileDir.delete();
                if (!result) {
                    TLog.e("UploadManager", "delete file failed " + fileDir);
                }
            }
        } finally {
            reporter.unlock(gameId);
        }

    }

	/**
	 * createPicDir rewrites the static picDir on each call, so synchronizing the pair keeps the
	 * returned path tied to this gameId. The path is returned even when the directory could not be
	 * created.
	 */
	public synchronized String getPicDir(String gameId) {
		createPicDir(gameId);
		return picDir;
	}

	/**
	 * Precondition: the iterator has a next element. The file is removed from the list before it
	 * is deleted from disk.
	 */
	public void uploadOne(String gameId, Iterator<File> iterator) {
		File file = iterator.next();

		if (!shouldUpload(file, gameId))
			return;

		iterator.remove();
		file.delete();
	}

    public boolean shouldUpload(File file, String gameId) {
        // In the code shown every file is accepted, so each run empties the list.
        return true;
    }

    private void showNotification(String gameId, CharSequence gameEventNames) {
        // No notification is shown when the directory has no plain files.
        List<File> toUploadFiles = listPicFiles(gameId);
        if (toUploadFiles == null || toUploadFiles.isEmpty())
            return;
        Intent i = null;

        i = new Intent(PushManager.getInstance().getContext(), HonorPicActivity.class);

        try {
            Uri.Builder builder = Uri.parse("smoba://honor_pic").buildUpon();
            builder.appendQueryParameter("idx", "1");
            Uri uri = builder.build();

            i.putExtra("inner_intent", uri.toString());
            final PendingIntent contentIntent = PendingIntent.getActivity(PushManager.getInstance()
                            .getContext(), 1001, i,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationUtil.showNotification(PushManager.getInstance().getContext(),
                    1001,
                    "荣誉截图",
                    gameEventNames,
                    null, null, contentIntent);
        } catch (Throwable t) {
            // Any failure while building or posting the notification is logged and swallowed.
            TLog.e("UploadManager", "", t);
        }
    }

    /**
     * Collects distinct events from the file names in listing order and joins their Chinese names
     * with ", ". It returns null when the directory path is null or cannot be listed, and an empty
     * string when no file maps to an event.
     */
    private String getGameEventNames(String gameId) {
        List<GameEvent> gameEvents = new ArrayList<GameEvent>();
        String dir = getInstance().getPicDir(gameId);
        String gameEventNames = null;
        if(dir != null) {
            File f = new File(dir);
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {


                    GameEvent gameEvent = GameEvent.getGameEventBy(file.getName());

                    if (gameEvent != null && !gameEvents.contains(gameEvent)) {
                        gameEvents.add(gameEvent);
                    }
                }

                // sum up game event names
                String names = "";
                for (GameEvent t : gameEvents) {
                    // For example, files mapping to A, B and A give "A, B, ", which is cut at the
                    // last comma to give "A, B".
                    names += t.getChineseName() + ", ";
                }

                // remove last ','
                if (names != null) {
                    int index = names.lastIndexOf(",");
                    // With no events, lastIndexOf gives -1 and the empty string is kept.
                    if (index > 0) {
                        names = names.substring(0, index);
                    }
                }
                gameEventNames = names;
            }
        }
        return gameEventNames;
    }

	/**
	 * Returns null when the path is empty or cannot be listed, and in that case it tries to delete
	 * the path. Subdirectories are skipped, so the result may be an empty list.
	 */
	@Nullable
	private List<File> listPicFiles(String gameId) {
		String picDir = UploadManager.getInstance().getPicDir(gameId);
		if (TextUtils.isEmpty(picDir))
			return null;

		File parentFile = new File(picDir);
		File[] files = parentFile.listFiles();
		if (files == null) {
			parentFile.delete();
			return null;
		}

		TLog.i("UploadManager", "gameid:" + gameId + ", dir:" + parentFile + ", files:" + Arrays.toString(files));
		List<File> toUploadFiles = new ArrayList<File>();
		for (File file : files) {
			if (file.isDirectory())
				continue;

			toUploadFiles.add(file);
		}

		return toUploadFiles;
	}

    /**
     * @return if create dir successfully
     */
    private boolean createPicDir(String gameId) {

        // An empty id falls back to "0_0_0", the same id that upload rejects.
        if (TextUtils.isEmpty(gameId)) {
            gameId = "0_0_0";
        }

        if (PermissionUtils.hasSelfPermissions(PushManager.getInstance().getContext(),
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // The game id is appended directly to the chosen base directory.
            picDir = DirManager.getExternalHonorDir() + gameId;
        } else {
            picDir = DirManager.getHonorDir() + gameId;
        }

        File dirFile = new File(picDir);
        if (!dirFile.exists()) {
            // On failure it reports the device model and SDK level and returns false. picDir is
            // still set, so callers get a missing path and listing it yields null.
            boolean success = dirFile.mkdirs();
            if (!success) {
                Properties properties = new Properties();
                properties.setProperty("model", Build.MODEL + "");
                properties.setProperty("os_ver", Build.VERSION.SDK_INT + "");
                properties.setProperty("dir", "app");
                StatReporter.reportEvent("CREATE_DIR_FAILED", properties);
                TLog.e("UploadManager", "failed to create file storage directory.");
                return false;
            }
        }
        return true;
    }

    /**
     * Hands out one ReentrantLock per key. The lock is created on first use, and entries are never
     * removed, so the map grows with each distinct key.
     */
    public static class KeyLocks {
        private final ConcurrentMap<String, Lock> locks = new ConcurrentHashMap<String, Lock>();

        public void lock(String key) {
            Lock newLock = new ReentrantLock();
            // putIfAbsent returns null when our lock was stored; otherwise it returns the lock
            // that won the race, and all threads share that one.
            Lock lock = locks.putIfAbsent(key, newLock);
            if (lock == null) {
                lock = newLock;
            }

            lock.lock();
        }

        /**
         * Must be called by the thread that called lock for the same key.
         */
        public void unlock(String key) {
            Lock lock = locks.get(key);
            // Unlocking a key that was never locked does nothing.
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
