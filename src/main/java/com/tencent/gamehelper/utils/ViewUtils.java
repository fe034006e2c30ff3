package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AppUpdateScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.update.DownloadDbHelper;
import com.tencent.gamehelper.update.UpdateController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ViewUtils {

    public static boolean isPackageInstalled(String pkgname) {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(pkgname)) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which leaves the result false. Null or empty names are false without any lookup.
                PushManager.getInstance().getContext().getPackageManager().getPackageInfo(pkgname,
                        PackageManager.GET_SHARED_LIBRARY_FILES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    public static void toggleKeyboard(Activity activity, boolean show) {
        if (activity != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (show) {
                    // toggleSoftInput flips the keyboard's current state rather than forcing it
                    // open.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    // Hiding needs the focused view's window token; with nothing focused the call
                    // does nothing.
                    if (activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setSoftKeyboardVisible(View view, boolean visible) {
        // view must not be null; it is dereferenced before any check.
        Context context = view.getContext();
        if (context != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (visible) {
                    imm.showSoftInput(view, 0);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        // 38 pixels is the fallback whenever the reflective lookup fails.
        int statusHeight = 38;
        try {
            int resId;
            // The resource id of the platform's status_bar_height dimension is read by reflection
            // from the internal R$dimen class, then resolved to pixels for this context.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            Field field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(dimens).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resId);
            return statusHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static boolean isPositiveNumber(String str) {
        try {
            // Long.valueOf throws for null, empty, non-numeric or out-of-range text, and all of
            // these give false. For example 12 is true, while 0, -5 and " 12" are false.
            long num = Long.valueOf(str);
            if (num > 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @NonNull
    public static String getCurrentUserId() {
        String userId = "";
        if (AccountMgr.getInstance().getPlatformAccountInfo() != null) {
            // Concatenating onto an empty string turns a null id into the text null, so the result
            // is never null.
            userId += AccountMgr.getInstance().getPlatformAccountInfo().userId;
        } else {
            userId += GlobalPreferences.getInstance().getString("user_id");
        }
        return userId;
    }

    /**
     * 判断应用是否在前台；5.0及以上以是否横屏作为判断结果。
     *
     * @param pkgName
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppForeground(Context context, String pkgName) {
        // 5.0以上 使用此方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, the answer only says whether this context is in landscape; pkgName
            // is not used on this path.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            } else {
                return false;
            }
        }
        // 5.0以下使用此段代码
        else {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                @SuppressWarnings("deprecation")
                ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
                ComponentName componentInfo = runningTaskInfo.topActivity;
                if (componentInfo.getPackageName().equals(pkgName)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.i("Util", "Get foreground app has exception: " + e.getMessage());
                return false;
            }
        }
    }

    private static String getQuery(String url) {
        String regex = "\\?";
        String query = null;
        // The whole URL is lowercased, so the keys and values returned by parseQueryParams are
        // lowercase too.
        url = url.trim().toLowerCase();
        String[] queries = url.split(regex);
        // Only the piece between the first and second '?' is kept; for example A.html?X=1?y yields
        // x=1.
        if (url.length() > 1 && queries.length > 1 && queries[1] != null) {
            query = queries[1];
        }
        return query;
    }

    /**
     * 解析url中的键值对.
     *
     * @param url
     * @return
     */
    public static Map<String, String> parseQueryParams(String url) {
        // Never returns null; an empty URL or one without a query gives an empty map.
        Map<String, String> ret = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String query = getQuery(url);
            if (query != null) {
                String[] fields = query.split("&");
                for (String field : fields) {
                    // Example: a=1&b&c= maps a to 1 and both b and c to an empty string, because
                    // split drops trailing empty pieces. In k=v=w only v is kept, and a repeated
                    // key keeps its last value.
                    String[] keyValue = field.split("=");
                    if (keyValue.length > 1) {
                        ret.put(keyValue[0], keyValue[1]);
                    } else {
                        if (!TextUtils.isEmpty(keyValue[0])) {
                            ret.put(keyValue[0], "");
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 清除输入法相关View，防止内存泄露.
     *
     * @param context
     */
    public static void clearInputMethodViews(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // These are private InputMethodManager fields that may hold a View. A name that
                // does not exist throws NoSuchFieldException, which is printed, and the loop moves
                // on to the next name.
                String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
                for (String field : fields) {
                    try {
                        Field f = imm.getClass().getDeclaredField(field);
                        if (!f.isAccessible()) {
                            f.setAccessible(true);
                        }
                        Object view = f.get(imm);
                        if (view != null && view instanceof View) {
                            Context c = ((View) view).getContext();
                            // A field is cleared only when its view belongs to the given context
                            // directly or through one ContextWrapper layer, so views of other
                            // contexts stay referenced.
                            if (c == context) {
                                f.set(imm, null);
                            } else {
                                if (c instanceof ContextWrapper) {
                                    if (((ContextWrapper) c).getBaseContext() == context) {
                                        f.set(imm, null);
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    public static void readLastLines(File f, long lines, StringBuilder log) {
        if (!f.exists() || f.isDirectory() || !f.canRead()) {
            return;
        }
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(f, "r");
            long fileLength = rf.length();
            if (fileLength == 0) {
                return;
            }
            long readLength = 0;
            // The last byte is never tested, so a trailing newline does not count as an empty last
            // line.
            long pos = fileLength - 1;
            while (pos > 0) {
                pos--;
                rf.seek(pos);
                // After a newline is found, readLine reads the whole line that follows it.
                if (rf.readByte() == '\n') {
                    // readLine maps each byte to one char, so getBytes with ISO-8859-1 restores
                    // the raw bytes before they are decoded as UTF-8.
                    String line = new String(rf.readLine().getBytes("ISO-8859-1"), "UTF-8");
                    // New lines go in front of whatever the builder already holds, keeping file
                    // order.
                    log.insert(0, line + "\n");

                    readLength++;
                    // A lines value of 0 or less never matches after the increment, so the whole
                    // file is read.
                    if (readLength == lines) {
                        break;
                    }
                }
            }
            if (pos == 0) {
                rf.seek(0);
                log.insert(0, new String(rf.readLine().getBytes("ISO-8859-1"), "UTF-8") + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyToClipboard(String text) {
        if (text != null) {
            ClipboardManager clipboardManager = (ClipboardManager) PushManager.getInstance().getContext().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label; null text is ignored.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static String getCopyright(boolean hasCompany) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeMillis);
        // The chosen string resource is formatted with the current year as its argument.
        int id = hasCompany ? R.string.copyright : R.string.copyright_without_company;
        return PushManager.getInstance().getContext().getString(id, currentCalendar.get(Calendar.YEAR));
    }

    public static void restartApp(long delay) {
        Context context = PushManager.getInstance().getContext();
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity
                        .class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it must be set before the process is killed. RTC
        // does not wake the device, so the launch of WelcomeActivity may wait until the device is
        // awake.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void checkForUpdate() {
        AppUpdateScene scene = new AppUpdateScene("message");
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errorType, int errCode, String errorMsg, JSONObject responseData, Object
                    userData) {
                // Only a reply with no error and update set to true goes on; all other replies are
                // ignored.
                if (errorType == 0 && errCode == 0) {
                    JSONObject data = responseData.optJSONObject("data");
                    if (data != null) {
                        boolean isUpdate = data.optBoolean("update");
                        if (isUpdate) {
                            String url = data.optString("apkURL");
                            // The download is skipped only when the database marks this URL
                            // finished and the APK file is present. Otherwise UpdateController
                            // gets the expected md5 and starts autoDownloadWifi.
                            boolean isDownloaded = DownloadDbHelper.getInstance().isFinished(url) && ApkDownloader.isApkDownloaded(url);
                            if (!isDownloaded) {
                                UpdateController controller = new UpdateController();
                                controller.setMd5(data.optString("md5"));
                                controller.autoDownloadWifi(url);
                            }
                        }
                    }
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    @Nullable
    public static Activity getActivity(View view) {
        if (view != null) {
            Context context = view.getContext();
            // Unwraps base contexts until an Activity appears; reaching a context that is not a
            // wrapper ends the walk with null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity)context;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }
        }
        return null;
    }

    /**
     * The current role's id as text, "0" when no role is chosen.
     */
    public static String getCurrentRoleId() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        return role != null ? "" + role.f_roleId : "0";
    }

    /**
     * A QQ account is a number; a WeChat account is an open id with letters.
     */
    public static boolean isQqAccount(String uin) {
        // Null or empty input gives false.
        return !TextUtils.isEmpty(uin) && TextUtils.isDigitsOnly(uin);
    }

    /**
     * intercept false lets the parents take the touch again; true keeps it in the view.
     */
    public static void setInterceptTouch(View view, boolean intercept) {
        // A null view, or one without a parent, does nothing.
        ViewParent parent = view == null ? null : view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(intercept);
        }
    }
}
