/*
 * Chooses what to do about a separate app with a fixed package name, depending on whether it is
 * installed, its APK is downloaded, or neither. getDownloadState derives the 0/1/2 state from the
 * package manager and the configured APK path. handleDownloadAction then opens a download page or
 * a custom external activity, launches the APK installer, or opens the installed app, and reports
 * an action code for the caller type. Other static helpers read banner, speed and path settings
 * from ConfigStore, and the constructor rebuilds the shared static download URL from the channel
 * value.
 */
package pelmelix.wifi.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.raltara.ui.ExternalInterface;
import com.raltara.ui.ResManager;
import com.raltara.ui.PELMELIXWifiManager;

import java.io.File;

import pelmelix.commonWifi.PELMELIXContext;

public class WifiStateUtil {

    /**
     * Static, so each new instance overwrites it for all instances; handleDownloadAction reads it.
     */
    private static String URL = null;

    private Context mContext;

    public WifiStateUtil(Context context) {
        mContext = context;
        // The channel from the environment map is appended to the fixed prefix.
        URL = "http://sdk-download.example/j/sdk" + PELMELIXContext.getStrFromEnvMap("channel");

        WifiLog.logInfo("download url " + URL);
    }

    /**
     * type names the caller (0 banner, 1 speed test, 2 dialog, going by the action codes). It
     * selects which action code is reported and, in the installed state, which launch helper runs.
     */
    public void handleDownloadAction(int type) {
        int state = getDownloadState();

        WifiLog.logDebug("[Download State]: " + state);

        switch (state) {
        case 0:
            // An external interface set on the manager replaces the download step entirely;
            // without one, the URL opens in a browser.
            ExternalInterface externalInterface = PELMELIXWifiManager.getExternalInterface();
            if (externalInterface != null) {
                externalInterface.startExternalActivity();
                WifiLog.logDebug("[Download State]: use custom action");
            } else {
                openInBrowser(mContext, URL);
                WifiLog.logDebug("[Download State]: use default url");
            }
            switch (type) {
            case 0:
                ActionReporter.saveActionData(ActionCode.BANNER_CLICK_DOWNLOAD);
                break;
            case 1:
                ActionReporter.saveActionData(ActionCode.SPEED_TEST_CLICK_DOWNLOAD);
                break;
            case 2:
                // 弹窗后点击下载
                ActionReporter.saveActionData(ActionCode.DIALOG_CLICK_DOWNLOAD);
                break;
            }
            break;
        case 1:
            // installApk returns quietly when the path is null or the file is gone, but the
            // install action is still reported.
            WifiStateUtil.installApk(mContext, getApkPath());
            switch (type) {
            case 0:
                ActionReporter.saveActionData(ActionCode.BANNER_CLICK_INSTALL);
                break;
            case 1:
                ActionReporter.saveActionData(ActionCode.SPEED_TEST_CLICK_INSTALL);
                break;
            case 2:
                // 弹窗后点击安装
                ActionReporter.saveActionData(ActionCode.DIALOG_CLICK_INSTALL);
                break;
            }
            break;
        case 2:
            // Only type 1 uses the primary launch; the switch below has no case 1, so opening from
            // the speed test reports no action code.
            if (type == 1) {
                WifiStateUtil.openQuickLoadPrimary(mContext);
            } else {
                WifiStateUtil.openQuickLoadSecondary(mContext);
            }
            switch (type) {
            case 0:
                ActionReporter.saveActionData(ActionCode.BANNER_CLICK_OPEN);
                break;
            case 2:// 弹窗后点击打开
                ActionReporter.saveActionData(ActionCode.DIALOG_CLICK_OPEN);
                break;
            }
            break;
        }
    }

    /**
     * Reports that the banner is shown for the current state, then returns that state's banner
     * fields.
     */
    public static String[] getBannerFields(String iniData) {
        int state = getDownloadState();
        switch (state) {
        case 0:
            ActionReporter.saveActionData(ActionCode.BANNER_SHOW_DOWNLOAD);
            break;
        case 1:
            ActionReporter.saveActionData(ActionCode.BANNER_SHOW_INSTALL);
            break;
        case 2:
            ActionReporter.saveActionData(ActionCode.BANNER_SHOW_OPEN);
            break;
        }

        return parseBanner(state, iniData);
    }

    /**
     * The ui_nespeed config value wins over the given default when it is present.
     */
    public static String getNespeedOrDefault(String defaultData) {
        String buffer = ConfigStore.getInstance().getConfig().getString("ui_nespeed", null);
        if (buffer == null) {
            buffer = defaultData;
        }
        return buffer;
    }

    public static int getState() {
        return getDownloadState();
    }

    /**
     * Returns true whenever Wi-Fi is enabled or an APK path exists. Only when both checks fail
     * does the ui_goodwifi config decide, defaulting to false.
     */
    public boolean isGoodWifi() {
        if (!((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()
                && getApkPath() == null) {
            boolean defaultGoodWifi = false;
            return ConfigStore.getInstance().getConfig().getBoolean("ui_goodwifi", defaultGoodWifi);
        }

        return true;
    }

    /**
     * Nothing happens for a null path or a missing file.
     */
    public static void installApk(Context context, String path) {
        if (path == null) {
            WifiLog.logDebug("[Download State]: path is null, return");
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            WifiLog.logDebug("[Download State]: file doesn't exist, return");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data;
            // From Android N, file URIs cannot be handed to other apps, so a FileProvider content
            // URI with read permission is used instead; its authority comes from the
            // pelmelix_wifi_file_provider string resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(PELMELIXContext.getApplicaionContext(),
                        PELMELIXContext.getApplicaionContext().getResources()
                                .getString(ResManager.string("pelmelix_wifi_file_provider")),
                        file);
                WifiLog.logDebug("FileProviderAuth:" + PELMELIXContext.getApplicaionContext()
                        .getResources().getString(ResManager.string("pelmelix_wifi_file_provider")));
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openInBrowser(Context context, String url) {
        // Throwable is caught, so a missing browser or a bad URL only logs.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Throwable e) {
            WifiLog.logDebug("[Download State]: error open ie");
            e.printStackTrace();
        }
    }

    /**
     * Launches a fixed activity of the installed app, passing this app's package name and a launch
     * parameter string that includes the channel. The secondary variant differs only in the values
     * inside that string.
     */
    public static void openQuickLoadPrimary(Context context) {
        try {
            String package_id = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName("com.tencent.wifimanager",
                    "com.tencent.server.fore.QuickLoadActivity");
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("platform_id", package_id);
            intent.putExtra("launch_param",
                    "{'dest_view':11993105,'show_id':'1','show_channel':'"
                            + PELMELIXContext.getStrFromEnvMap("channel") + "'}");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void openQuickLoadSecondary(Context context) {
        try {
            String package_id = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName("com.tencent.wifimanager",
                    "com.tencent.server.fore.QuickLoadActivity");
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("platform_id", package_id);
            intent.putExtra("launch_param",
                    "{'dest_view':11993089,'show_id':'0','show_channel':'"
                            + PELMELIXContext.getStrFromEnvMap("channel") + "'}");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        // Any lookup exception, including the package not being found, leaves packageInfo null and
        // counts as not installed.
        try {
            packageInfo = PELMELIXContext.getApplicaionContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    // 0：未下载，1：已下载未安装，2：已安装
    public static int getDownloadState() {
        // Installed takes priority over a downloaded APK, so state 2 is returned even if the APK
        // is still on disk.
        int state = 0;
        if (isAppInstalled("com.tencent.wifimanager")) {
            state = 2;
        } else if (getApkPath() != null) {
            state = 1;
        }
        return state;
    }

    /**
     * The ui_banner config overrides defaultData. The text is split on '|' into at least three
     * sections, one per state and indexed by state. The chosen section is split on ';' into at
     * least three fields, and anything shorter gives null. E.g. "a;b;c|d;e;f|g;h;i" with state 1
     * returns [d, e, f].
     */
    public static String[] parseBanner(int state, String defaultData) {
        // 尝试从配置中读取
        String configData = ConfigStore.getInstance().getConfig().getString("ui_banner", null);
        if (configData != null) {
            defaultData = configData;
        }

        String result[] = null;

        // Null or empty text leaves result null.
        if (TextUtils.isEmpty(defaultData)) {
        } else {
            String arr[] = defaultData.split("\\|");
            if (arr.length >= 3) {
                result = arr[state].split(";");
                if (result.length < 3) {
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    public static String getApkPath() {
        // The configured ui_path counts only if that file exists; otherwise null is returned,
        // which getDownloadState reads as not downloaded.
        String path = ConfigStore.getInstance().getConfig().getString("ui_path", null);
        if (path != null) {
            File apk = new File(path);
            if (!apk.exists()) {
                path = null;
            }
        }

        return path;
    }
}
