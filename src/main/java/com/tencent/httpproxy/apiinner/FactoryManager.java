/*
 * Static factory that hands out the download, encryption and playback interfaces, with its state
 * held in class-wide static fields. Only getPlayManager builds anything: each call creates a new
 * VodPlayManager and stores it in playManagerOut before returning it. The download, encryption and
 * service getters return null or false, and the service listener methods do nothing, so callers
 * must handle those results. deinit clears hasDownloadManger, and setUseAIDL and getUseAIDL store
 * and read a flag that no shown method here consults.
 */
package com.tencent.httpproxy.apiinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 功能：
 *      下载、加密与播放相关接口的工厂类
 */
public class FactoryManager
{

    private static final String TAG = "downloadProxy";//
    private static final String FILE_NAME = "FactoryManager.java";//
    public static final String DEFAULT_VERSION = "<default>";
    public static final int JAVA_DW_LIB = 3;
    public static final int PLAY = 101;

    private static com.tencent.qqlive.mediaplayer.proxy.api.DownloadProxy downloadManager;
    private static IPlayManager playManager;
    private static EncryptFileIO encryptFileIO;

    private static IPlayManager playManagerOut;

    //是否使用AIDL
    private static boolean mUseAIDL = false;
    //设置播放器服务的监听器
    private static List<WeakReference<PlayManagerServiceListener>> serviceListener = new ArrayList<WeakReference<PlayManagerServiceListener>>();
    private static boolean hasDownloadManger = false;

    /*************************************************************************************************/
    /**下载 对外接口*/
    /*************************************************************************************************/
    public synchronized static com.tencent.qqlive.mediaplayer.proxy.api.DownloadProxy getDownloadManager()
    {
        return null;
    }

    /*************************************************************************************************/
    /**加密 对外接口*/
    /*************************************************************************************************/

    public synchronized static EncryptFileIO getEncryptFileIO()
    {
        return null;
    }

    /*************************************************************************************************/
    /**播放 对外接口*/
    /*************************************************************************************************/
    /**
     * 每次调用都创建新的播放管理器
     * @return
     */
    public synchronized static IPlayManager getPlayManager()
    {
        // Each call overwrites playManagerOut, so it only ever refers to the most recent manager;
        // callers receive a distinct instance per call and keep their own reference.
        playManagerOut = new com.tencent.qqlive.mediaplayer.vodcgi.VodPlayManager();

        return  playManagerOut;
    }

    /**
     * Returns null, so a caller must check the result before use; ensurePlayManagerService and
     * getIsUseService likewise report false.
     */
    public static IPlayManager getPlayManagerService()
    {
        return null;
    }

    public static boolean ensurePlayManagerService()
    {
        return false;
    }

    public static void unInitPlayManagerService() {
    }

    public synchronized static void setPlayManagerServiceListener(PlayManagerServiceListener listener) {
    }


    public synchronized static void removePlayManagerServiceListener(PlayManagerServiceListener listener) {
    }

    public static boolean getIsUseService() {
        return false;
    }

    /**
     * Only the download flag is reset; the AIDL flag and playManagerOut keep their values across
     * deinit.
     */
    public static synchronized void deinit(){
        hasDownloadManger = false;
    }

    public static synchronized void setUseAIDL(boolean isUse) {
        mUseAIDL = isUse;
    }

    public static boolean getUseAIDL() {
        return mUseAIDL;
    }
}
