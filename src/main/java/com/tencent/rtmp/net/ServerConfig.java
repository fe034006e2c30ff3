/*
 * Holds a process-wide device configuration fetched from a server: whether hardware encoding is
 * blocked for this device, an exposure compensation value, and hardware-encoding whitelist
 * thresholds and per-resolution bitrates. init must run first to bind the application context,
 * load the cached config and Last-Modified value from SharedPreferences and create a main-thread
 * Handler. startFetch then runs ServerConfigThread, which reads those cached fields, downloads or
 * reuses the config text and passes it to the three parse methods. Those methods overwrite the
 * fields read by the getters, isHwAllowed and isInHwWhite, and the blacklist and exposure parsers
 * may broadcast a notification intent once they finish.
 */
package com.tencent.rtmp.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.video.CameraManager;
import com.tencent.rtmp.video.HwBFrameSupport;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig
{
    /**
     * Guards startFetch against starting a second fetch thread; only ServerConfigResetTask clears
     * it, and that task is posted only after a fetch throws, so after a successful fetch it stays
     * true and later startFetch calls do nothing.
     */
    static boolean fetching = false;
    /**
     * Set by the first init call only; the parse methods broadcast through it only when it is
     * non-null.
     */
    private static Context appContext = null;
    /**
     * Singleton created lazily by getInstance.
     */
    protected static ServerConfig instance = null;
    /**
     * Store named serverconfig holding the keys last_modify and local_config; its editor is shared
     * with ServerConfigThread, which writes downloaded values through it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Last-Modified header of the last 200 response, sent back as If-Modified-Since so the server
     * can answer 304.
     */
    String lastModified = "";
    /**
     * Decrypted config text from the last 200 response; parsed again when the server answers 304.
     */
    String localConfig = "";
    /**
     * Main-looper handler on which the fetch thread posts the reset of the fetching flag.
     */
    Handler handler = null;

    /**
     * Value from ExposureWhiteConfig for this manufacturer and model; 0 when the section is absent
     * or parsing fails.
     */
    private int exposureCompensation = 0;

    //黑名单
    private static boolean mHwBlackEnable = false;

    //白名单
    private int mHwWhite_CPUThreshold = 60;
    /**
     * This threshold and the ones around it come from HWWhiteList.SWToHWThreshold, are reset to
     * these same literals at the start of each parseHwWhiteConfig, and are read only through the
     * getters at the end of the class.
     */
    private int mHwWhite_FPSThreshold = 70;
    private int mHwWhite_CPUMax = 80;
    private int mHwWhite_FPSMin = 50;
    private int mHwWhite_CheckCount = 10;
    private int mHwWhite_SpeedTestWaitTime = 25;
    /**
     * True only after parseHwWhiteConfig found an entry for this device or the unknown_unknown
     * fallback; while false, isInHwWhite returns false.
     */
    private boolean mHwWhite_GetHWWhite = false;
    /**
     * Lowest Android API level at which isInHwWhite may return true; parseHwWhiteConfig resets it
     * to 18 before reading APILevel.
     */
    private int mHwWhite_API = 17;
    /**
     * Lowest SDK version, compared as text against the zero-padded version string built in
     * isInHwWhite.
     */
    private String mHwWhite_SDKVer = "000.000.000.00000";
    /**
     * Nonzero means hardware is allowed when no per-resolution entry applies.
     */
    private int mHwWhite_DefaultHW = 0;
    /**
     * Per-resolution thresholds: a requested bitrate at or above bitrate qualifies outright, while
     * one at or above bitrateBFrame qualifies only when B-frames are requested and HwBFrameSupport
     * reports hardware support.
     */
    private static final class BitrateConfig {
        public BitrateConfig(int bitrate, int bitrateBFrame) {
            this.bitrate = bitrate;
            this.bitrateBFrame = bitrateBFrame;
        }
        public int bitrate = 0;
        public int bitrateBFrame = 0;
    }
    /**
     * Keyed by the Resolution text from the config, which isInHwWhite matches against width_height
     * keys; a later entry with the same resolution replaces an earlier one.
     */
    private HashMap<String, BitrateConfig> mHwWhite_Config = new HashMap<String, BitrateConfig>();

    /**
     * Only the first call, while appContext is null, loads the preferences; later calls, with any
     * context, just make sure the handler exists.
     */
    public final void init(Context context) {
        if (appContext == null) {
            appContext = context;
            prefs = context.getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
            this.prefsEditor = prefs.edit();
            if (prefs != null) {
                // getString throws ClassCastException when a key holds a non-string value; the
                // catch then wipes the whole store, so the next fetch starts with no cached config
                // or timestamp.
                try {
                    lastModified = prefs.getString("last_modify", "");
                    localConfig = prefs.getString("local_config", "");
                } catch (java.lang.ClassCastException e) {
                    this.prefsEditor.clear();
                    this.prefsEditor.commit();
                    TXLog.d("ServerConfig", "local config is invalid " + e);
                }
            }
        }
        if (handler == null) {
            // Bound to the main looper of the given context, so ServerConfigResetTask runs on the
            // main thread.
            handler = new Handler(context.getMainLooper());
        }
    }

    private ServerConfig() {
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both passed the outer one from each constructing an
     * instance.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public final void startFetch() {
        // The flag is set before the thread starts, so a call that arrives while a fetch is
        // running returns without starting another.
        if (!fetching) {
            fetching = true;
            new ServerConfigThread(this).start();
        }
    }

    /**
     * Decrypts the server payload with an embedded RSA public key; ServerConfigThread calls it
     * after Base64-decoding the response body.
     */
    public final static class RsaHelper
    {
        /**
         * Built from the embedded key on the first decrypt call and reused afterwards; the Base64
         * text is still decoded on every call but is used only while this is null.
         */
        private static Key publicKey = null;

        /**
         * Decrypts in chunks of cipher.getBlockSize() bytes, each with its own doFinal, and
         * concatenates the outputs; for example, with a block size of 256 a 600-byte input splits
         * into 256, 256 and 88 bytes. Empty input returns an empty array without any doFinal call,
         * and a doFinal failure propagates to the caller.
         */
        public static byte[] decrypt(byte[] data)
                throws Exception
        {
            Cipher cipher = Cipher.getInstance("RSA");

            byte[] bytes = android.util.Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA52RxxBUDDKSZ6I+HCGwEjdNhSvMbXlm+SSJfZB/gFJNFtQ0iEiiHWFS53oIdeby5RBiHwJKzhmga7GyPSu+NxaFOaQsHTsAH4zmGQBV1Hc+PpWQVq1AiTJd1eXXbMMLzNA3QFWgvaQGBmgdE0tKUwi16E7IkWGcCjy4rj5YDuwrs2gLW5ovN5/HrJyYcpurovPqC3IUQEC+Nq4/zs7kJkodKrGhexlCx6FJ9TxxzHpnwz24ugPbJ0FDxdHEJIwfFrdJlNjhf8XtjQonkaIh6VQk2UTceJ0az7pkjJ1BSbr7pQ3hh5BIFkUdYL3HqRQAIWq/7p5lTrMvE9RZ2tqJ0kwIDAQAB".getBytes("UTF-8"), android.util.Base64.NO_WRAP);

            if (null == publicKey) {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(keySpec);
            }

            // Decrypt mode with a public key, so the payload must have been produced with the
            // matching private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            int length = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            while (true)
            {
                int remaining = length - offset;
                if (remaining <= 0)
                {
                    bytes = out.toByteArray();
                    out.close();
                    return bytes;
                }
                if (remaining >= cipher.getBlockSize()) {
                    bytes = cipher.doFinal(data, offset, cipher.getBlockSize());
                }
                else {
                    // The last chunk takes only the bytes that are left.
                    bytes = cipher.doFinal(data, offset, length - offset);
                }
                out.write(bytes);
                // The offset advances a full block even after a short final chunk, so remaining
                // then drops to zero or below and the next pass returns the collected bytes.
                offset += cipher.getBlockSize();
            }
        }
    }

    /**
     * Returns the last parsed value, which is 0 until parseExposureConfig finds a matching device
     * entry.
     */
    public final int getExposureCompensation()
    {
        return exposureCompensation;
    }

    /** Compares dot-separated versions part by part as numbers, e.g. 1.10.0 is above 1.9.0. */
    private static int compareVersion(String a, String b)
    {
        try
        {
            String[] pa = a.trim().split("\\.");
            String[] pb = b.trim().split("\\.");
            for (int i = 0; i < Math.max(pa.length, pb.length); i++)
            {
                // A missing part counts as 0, so 1.2 and 1.2.0 compare equal; the first differing
                // part decides, so 2.0 against 1.9.9 stops at 2 versus 1.
                int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (va != vb)
                {
                    return va < vb ? -1 : 1;
                }
            }
            return 0;
        }
        catch (NumberFormatException e)
        {
            // Any part that is not an integer, as in 1.2.beta, abandons the numeric walk for a
            // case-insensitive text comparison of the whole strings, in which 1.10 sorts below
            // 1.9.
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Decides whether hardware encoding is blocked on this device and stores the result in the
     * static mHwBlackEnable, which isHwAllowed reads. The flag is never cleared before parsing, so
     * a device with no matching InfoList entry keeps its previous value, false by default. A
     * missing section or key throws; the exception is logged and the flag keeps whatever value it
     * held at that point.
     */
    static void parseHwBlackConfig(String parseString)
    {
        try
        {
            JSONObject blackConfig = new JSONObject(parseString).getJSONObject("HWBlackConfig");
            // With no HWMiniSupportAPI key, devices below API 16 are blocked.
            int minAPISupport = 16;
            if (blackConfig.has("HWMiniSupportAPI"))
            {
                minAPISupport = blackConfig.getInt("HWMiniSupportAPI");
            }

            // Below the minimum API the device is blocked outright, and no broadcast is sent in
            // this case.
            if (Build.VERSION.SDK_INT < minAPISupport)
            {
                mHwBlackEnable = true;
            }
            else
            {
                JSONArray infoList = blackConfig.getJSONArray("InfoList");
                // Only the first entry whose Manufacture and Model both equal the Build values,
                // ignoring case, is applied; the break at the end skips the rest.
                for (int i = 0; ; i++)
                {
                    if (i >= infoList.length()) {
                        break;
                    }
                    JSONObject info = infoList.getJSONObject(i);
                    if ((info.getString("Manufacture").equalsIgnoreCase(Build.MANUFACTURER)) && (info.getString("Model").equalsIgnoreCase(Build.MODEL)))
                    {
                        // A listed device starts out blocked; the exclusions below can only lift
                        // that.
                        mHwBlackEnable = true;
                        boolean cfgAPI = false;
                        boolean cfgSDK = false;
                        int nowAPIMatched = 0;
                        boolean nowSDKMatched = false;

                        if (info.has("ExcludeAPI"))
                        {
                            cfgAPI = true;
                            // Strictly greater: with ExcludeAPI 23, API 23 stays blocked and API
                            // 24 passes this check.
                            if (Build.VERSION.SDK_INT > info.getInt("ExcludeAPI"))
                            {
                                nowAPIMatched = 1;
                            }
                        }
                        // ExcludeSDK2 is used in preference to ExcludeSDK when both are present.
                        if (info.has("ExcludeSDK2"))
                        {
                            String versionString;
                            int[] sdkVersion = TXRtmpApi.getSDKVersion();
                            if (null != sdkVersion && sdkVersion.length >= 4) {
                                versionString = String.format("%03d.%03d.%03d.%06d", sdkVersion[0], sdkVersion[1], sdkVersion[2], sdkVersion[3]);
                            }
                            else {
                                // Against a configured value in the same zero-padded form this
                                // string is the lowest possible, so the check cannot lift the
                                // block.
                                versionString = "000.000.000.000000";
                                TXLog.e("ServerConfig", "TXRtmpApi.getSDKVersion failed (1");
                            }

                            cfgSDK = true;
                            if (versionString.compareToIgnoreCase(info.getString("ExcludeSDK2")) > 0)
                            {
                                nowSDKMatched = true;
                            }
                        }
                        else if (info.has("ExcludeSDK")) {
                            String versionString;
                            int[] sdkVersion = TXRtmpApi.getSDKVersion();
                            if (null != sdkVersion && sdkVersion.length >= 4) {
                                versionString = String.format("%d.%d.%d", sdkVersion[0], sdkVersion[1], sdkVersion[3]);
                            }
                            else {
                                TXLog.e("ServerConfig", "TXRtmpApi.getSDKVersion failed (2");
                                versionString = "0.0.0";
                            }

                            cfgSDK = true;
                            // Also strictly greater: version 1.2.456 against ExcludeSDK 1.2.400
                            // passes, but against 1.2.456 it does not.
                            if (compareVersion(versionString, info.getString("ExcludeSDK")) > 0)
                            {
                                nowSDKMatched = true;
                            }
                        }
                        // When both exclusions are configured, both must hold to unblock; when
                        // only one is configured it decides alone; with neither, the device stays
                        // blocked.
                        if (cfgAPI)
                        {
                            if (cfgSDK)
                            {
                                if ((nowAPIMatched != 0) && (nowSDKMatched)) {
                                    mHwBlackEnable = false;
                                }
                            }
                            else if (nowAPIMatched != 0) {
                                mHwBlackEnable = false;
                            }
                        }
                        else if ((cfgSDK) && (nowSDKMatched)) {
                            mHwBlackEnable = false;
                        }
                        break;
                    }
                }
                // Sent after every InfoList scan that completes, whether or not an entry matched.
                if (null != appContext)
                {
                    appContext.sendBroadcast(new Intent("com.tencent.rtmp.net.serverconfig.get"));
                }
            }
            return;
        }
        catch (Exception e)
        {
            TXLog.e("ServerConfig", "comment config catch exception " + e);
        }
    }

    /**
     * Looks up this device's ExposureCompensation in ExposureWhiteConfig.InfoList, matching
     * Manufacture and Model without regard to case and using only the first match.
     */
    final void parseExposureConfig(String configString)
    {
        try
        {
            JSONObject root = new JSONObject(configString);
            if (root.has("ExposureWhiteConfig"))
            {
                JSONObject exposureConfig = root.getJSONObject("ExposureWhiteConfig");
                for (int i = 0; ; i++)
                {
                    JSONArray infoList = exposureConfig.getJSONArray("InfoList");
                    if (i >= infoList.length()) {
                        break;
                    }
                    JSONObject info = infoList.getJSONObject(i);
                    // When no entry matches, exposureCompensation keeps its earlier value instead
                    // of being reset.
                    if ((info.getString("Manufacture").equalsIgnoreCase(Build.MANUFACTURER)) && (info.getString("Model").equalsIgnoreCase(Build.MODEL)))
                    {
                        exposureCompensation = info.getInt("ExposureCompensation");
                        TXLog.w("ServerConfig", "serverconfig has exposure config: " + exposureCompensation);
                        break;
                    }
                }
                // The broadcast goes out whenever the section exists, even when no entry matched.
                if (null != appContext)
                {
                    appContext.sendBroadcast(new Intent("com.tencent.rtmp.net.serverconfig.get"));
                }
            }
            else
            {
                TXLog.w("ServerConfig", "serverconfig has not exposure config");
                exposureCompensation = 0;
            }
            return;
        }
        catch (Exception e)
        {
            // Any JSON error, such as a missing InfoList or a non-integer ExposureCompensation,
            // falls back to no compensation.
            exposureCompensation = 0;
            TXLog.e("ServerConfig", "comment config catch exception " + e);
        }
    }

    /**
     * Reads HWWhiteList into the fields used by isInHwWhite and the threshold getters.
     */
    final void parseHwWhiteConfig(String configString)
    {
        try
        {
            // All whitelist state is reset first, so values from an earlier config never carry
            // over; the reset API level of 18 and SDKVer string differ from the field
            // initializers, so isInHwWhite can answer differently before and after the first
            // parse.
            mHwWhite_CPUThreshold = 60;
            mHwWhite_FPSThreshold = 70;
            mHwWhite_CPUMax = 80;
            mHwWhite_FPSMin = 50;
            mHwWhite_SpeedTestWaitTime = 25;
            mHwWhite_CheckCount = 10;
            mHwWhite_GetHWWhite = false;
            mHwWhite_API = 18;
            mHwWhite_SDKVer = "000.000.000.000000";
            mHwWhite_DefaultHW = 0;
            mHwWhite_Config.clear();


            JSONObject root = new JSONObject(configString);
            // Without HWWhiteList the reset defaults stay and mHwWhite_GetHWWhite remains false,
            // so isInHwWhite returns false.
            if (!root.has("HWWhiteList"))
            {
                TXLog.w("ServerConfig", "@HWWhite@ " + "serverconfig has not HWWhiteList");
            }
            else
            {
                JSONObject whiteList = root.getJSONObject("HWWhiteList");
                if (whiteList.has("SWToHWThreshold"))
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold");
                    JSONObject threshold = whiteList.getJSONObject("SWToHWThreshold");
                    if (threshold.has("CPU"))
                    {
                        mHwWhite_CPUThreshold = threshold.getInt("CPU");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.CPU:" + mHwWhite_CPUThreshold);
                    }
                    if (threshold.has("FPS"))
                    {
                        mHwWhite_FPSThreshold = threshold.getInt("FPS");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.FPS:" + mHwWhite_FPSThreshold);
                    }
                    if (threshold.has("CPU_MAX"))
                    {
                        mHwWhite_CPUMax = threshold.getInt("CPU_MAX");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.CPU:" + mHwWhite_CPUMax);
                    }
                    if (threshold.has("FPS_MIN"))
                    {
                        mHwWhite_FPSMin = threshold.getInt("FPS_MIN");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.FPS:" + mHwWhite_FPSMin);
                    }
                    if (threshold.has("CheckCount"))
                    {
                        mHwWhite_CheckCount = threshold.getInt("CheckCount");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.CheckCount:" + mHwWhite_CheckCount);
                    }
                    if (threshold.has("SpeedTestWaitTime"))
                    {
                        mHwWhite_SpeedTestWaitTime = threshold.getInt("SpeedTestWaitTime");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get SWToHWThreshold.SpeedTestWaitTime:" + mHwWhite_SpeedTestWaitTime);
                    }
                }
                JSONObject modelConfig;
                // The key is Build.MANUFACTURER and Build.MODEL joined by an underscore and
                // matched with exact case, unlike the blacklist lookup; unknown_unknown is the
                // fallback entry.
                if (whiteList.has(Build.MANUFACTURER + "_" + Build.MODEL))
                {
                    modelConfig = whiteList.getJSONObject(Build.MANUFACTURER + "_" + Build.MODEL);
                    TXLog.e("ServerConfig", "@HWWhite@ " + "get manuFacturerModel:" + Build.MANUFACTURER + "_" + Build.MODEL);
                }
                else {
                    if (whiteList.has("unknown_unknown"))
                    {
                        modelConfig = whiteList.getJSONObject("unknown_unknown");
                        TXLog.e("ServerConfig", "@HWWhite@ " + "get manuFacturerModel:unknown_unknown");
                    }
                    else
                    {
                        TXLog.e("ServerConfig", "@HWWhite@ " + "can not find manuFacturerModel info!!!");
                        // Returning here keeps the thresholds read above but leaves the whitelist
                        // disabled.
                        return;
                    }
                }

                // Set before the per-model fields are read, so an entry lacking APILevel, SDKVer
                // or DefaultHW still enables the whitelist with the reset defaults.
                mHwWhite_GetHWWhite = true;
                if (modelConfig.has("APILevel"))
                {
                    mHwWhite_API = modelConfig.getInt("APILevel");
                    TXLog.e("ServerConfig", "@HWWhite@ " + "get API:" + mHwWhite_API);
                }
                else
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "can not get API");
                }

                if (modelConfig.has("SDKVer"))
                {
                    mHwWhite_SDKVer = modelConfig.getString("SDKVer");
                    TXLog.e("ServerConfig", "@HWWhite@ " + "get SDKVer:" + mHwWhite_SDKVer);
                }
                else
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "can not get SDKVer");
                }

                if (modelConfig.has("DefaultHW"))
                {
                    mHwWhite_DefaultHW = modelConfig.getInt("DefaultHW");
                    TXLog.e("ServerConfig", "@HWWhite@ " + "get DefaultHW:" + mHwWhite_DefaultHW);
                }
                else
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "can not get DefaultHW");
                }

                if (modelConfig.has("Configs"))
                {
                    JSONArray configs = modelConfig.getJSONArray("Configs");
                    for (int i = 0; i < configs.length(); i++)
                    {
                        JSONObject config = configs.getJSONObject(i);
                        // Entries missing any of the three keys are logged and skipped.
                        if ((config.has("Resolution")) && (config.has("Bitrate")) && (config.has("BitrateBFrame")))
                        {
                            BitrateConfig bitrateConfig = new BitrateConfig(config.getInt("Bitrate"), config.getInt("BitrateBFrame"));
                            String resolution = config.getString("Resolution");
                            mHwWhite_Config.put(resolution, bitrateConfig);
                            TXLog.e("ServerConfig", "@HWWhite@ get Config Resolution:" + resolution + " Bitrate:" + bitrateConfig.bitrate + " BitrateBFrame:" + bitrateConfig.bitrateBFrame);
                        }
                        else
                        {
                            TXLog.e("ServerConfig", "@HWWhite@ " + "\"Resolution & Bitrate & BitrateBFrame\" can not find one, Configs[" + i + "] :" + config.toString());
                        }
                    }
                }
                else
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "can not get Configs");
                }
            }
        }
        catch (Exception e)
        {
            // An exception disables the whitelist and empties the map, but thresholds and model
            // fields read before the failure keep their parsed values.
            mHwWhite_GetHWWhite = false;
            mHwWhite_Config.clear();
            TXLog.e("ServerConfig", "@HWWhite@ " + "comment config catch exception " + e);
        }
    }

    /**
     * True until a blacklist parse marks this device blocked; it reads only the static flag, so it
     * needs no instance.
     */
    public static boolean isHwAllowed()
    {
        return !mHwBlackEnable;
    }

    /**
     * Checks in order that a whitelist entry was loaded, that the API level is at least
     * mHwWhite_API and that the SDK version is at least mHwWhite_SDKVer, returning false at the
     * first failure. After that the per-resolution bitrates decide, or DefaultHW when the map is
     * empty or has no entry for this resolution.
     */
    public final boolean isInHwWhite(int resolution, int bitrate, boolean enableBFrame)
    {
        boolean result = false;
        if (!mHwWhite_GetHWWhite) {
            TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite FALSE -- " + "mHwWhite_GetHWWhite:" + mHwWhite_GetHWWhite);
        }
        else
        {
            if (Build.VERSION.SDK_INT < mHwWhite_API)
            {
                TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite FALSE -- " + "mHwWhite_API:" + mHwWhite_API + " Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            }
            else
            {
                String versionString;
                int[] sdkVersion = TXRtmpApi.getSDKVersion();
                if (null != sdkVersion && sdkVersion.length >= 4) {
                    versionString = String.format("%03d.%03d.%03d.%06d", sdkVersion[0], sdkVersion[1], sdkVersion[2], sdkVersion[3]);
                }
                else {
                    versionString = "000.000.000.000000";
                }
                // Text comparison of zero-padded versions: 001.002.003.000456 against a configured
                // 001.002.000.000000 passes, because the third part compares 003 above 000.
                if (versionString.compareToIgnoreCase(mHwWhite_SDKVer) < 0)
                {
                    TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite FALSE -- " + "mHwWhite_SDKVer:" + mHwWhite_SDKVer + " SDK.VERSION:" + versionString);
                }
                else
                {
                    if (mHwWhite_Config.isEmpty())
                    {
                        result = mHwWhite_DefaultHW != 0;
                        TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite " + result + "  -- " + "mHwWhite_Config.isEmpty");
                    }
                    else
                    {
                        String resolutionKey;
                        // Built from CameraManager's width and height for the resolution code,
                        // joined by an underscore, so Resolution values in the config only match
                        // when written in that width_height form.
                        resolutionKey = CameraManager.getResolutionWidth(resolution) + "_" + CameraManager.getResolutionHeight(resolution);
                        if (!mHwWhite_Config.containsKey(resolutionKey))
                        {
                            result = mHwWhite_DefaultHW != 0;
                            TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite " + result + "  -- " + "mHwWhite_Config.containsKey(" + resolutionKey + ") == false");
                        }
                        else
                        {
                            BitrateConfig config = mHwWhite_Config.get(resolutionKey);
                            // Example with Bitrate 1500 and BitrateBFrame 1200: a request of 1600
                            // returns true; 1300 with B-frames enabled returns whatever
                            // HwBFrameSupport.isHardwareSupported reports; 1300 without B-frames,
                            // or 1000 with them, returns false.
                            if (bitrate >= config.bitrate)
                            {
                                result = true;
                                TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite TRUE -- " + "bitrate:" + bitrate + " config.mBitrate:" + config.bitrate);
                            }
                            else
                            {
                                if (bitrate >= config.bitrateBFrame)
                                {
                                    if (enableBFrame)
                                    {
                                        result = HwBFrameSupport.isHardwareSupported();
                                        TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite bSupportBFrame:" + result + " bitrate:" + bitrate + " config.mBitrate:" + config.bitrate);
                                    }
                                    else
                                    {
                                        TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite FALSE -- " + "bitrate:" + bitrate + " config.mBitrateBFrame:" + config.bitrateBFrame + " enableBFrame:" + enableBFrame);
                                    }
                                }
                                else
                                {
                                    TXLog.e("ServerConfig", "@HWWhite@ " + "isInHWWhite FALSE -- " + "bitrate:" + bitrate + " config.mBitrateBFrame:" + config.bitrateBFrame + " enableBFrame:" + enableBFrame);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * These getters return the SWToHWThreshold values from the last parse, or the reset defaults
     * (CPU 60, FPS 70, CPU max 80, FPS min 50, check count 10, wait time 25) when a key or the
     * whole section is missing.
     */
    public final int getCpuThreshold() {
        return mHwWhite_CPUThreshold;
    }

    public final int getFpsThreshold() {
        return mHwWhite_FPSThreshold;
    }

    public final int getCpuMax() {
        return mHwWhite_CPUMax;
    }

    public final int getFpsMin() {
        return mHwWhite_FPSMin;
    }

    public final int getCheckCount() {
        return mHwWhite_CheckCount;
    }

    public final int getSpeedTestWaitTime() {
        return mHwWhite_SpeedTestWaitTime;
    }

}
