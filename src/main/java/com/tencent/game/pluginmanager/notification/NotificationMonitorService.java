/*
 * Hides notifications from other apps while a game runs and gathers them into one summary
 * notification. Shielding runs only when the flag loaded by loadShieldSetting is on and
 * setInGame(true) has been called. Each sweep in shieldAppNotifications cancels every non-ongoing
 * notification from a foreign package and stores it in a static map keyed by package and id.
 * sendNotification then redraws the ongoing summary under id 10002, or cancels it when the map is
 * empty. A sweep runs when the listener connects and on each posted or removed notification.
 */
package com.tencent.game.pluginmanager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.notification.NotificationListActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@TargetApi(value = 18)
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Set to the current time on create, on connect and on each posted notification.
     */
    public static long lastEventTime;

    /**
     * Keys have the form package + "_" + id, so package "a.b" with id 7 gives "a.b_7". Insertion
     * order runs from oldest to newest, and sendNotification relies on that order.
     */
    private static LinkedHashMap<String, StatusBarNotification> shieldedNotifications = new LinkedHashMap<String, StatusBarNotification>();
    private static boolean inGame = false;
    private static boolean shieldEnabled;
    /**
     * These are the five icon slots of the summary layout. The last slot is also used for the
     * "more" icon.
     */
    private static int[] notificationIconIds = {
            R.id.icon_1,
            R.id.icon_2,
            R.id.icon_3,
            R.id.icon_4,
            R.id.icon_5
    };

    public static void setInGame(boolean inGame) {
        NotificationMonitorService.inGame = inGame;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastEventTime = System.currentTimeMillis();
        TLog.i("NMService", "onCreate...");
    }

    /**
     * The summary is redrawn even when nothing was removed. Returns true only when an entry with
     * that key was present, and a null argument returns false without touching the summary.
     */
    public static boolean removeShieldedNotification(StatusBarNotification statusBarNotification) {
        boolean removed = false;
        if (statusBarNotification != null) {
            StatusBarNotification sbn = shieldedNotifications.remove(statusBarNotification.getPackageName() + "_" + statusBarNotification.getId());
            sendNotification(shieldedNotifications);
            removed = sbn != null;
        }

        return removed;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The flag must be loaded before the sweep below, because the sweep reads it.
        loadShieldSetting();
        lastEventTime = System.currentTimeMillis();
        TLog.i("NMService", "onListenerConnected..." + ProcessUtil.getProcessThreadInfo());
        // A null argument sweeps the notifications that were already showing before the listener
        // connected. It skips the stat report, since no single notification caused the sweep.
        shieldAppNotifications(null);
    }

    public static void loadShieldSetting() {
        shieldEnabled = MultiProcessPref.getBoolean("shield_notification");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i("NMService", "onDestroy");
        // While any shielded entries remain, the summary is left in place so the user can still
        // reach them.
        if (shieldedNotifications.isEmpty()) {
            NotificationUtil.cancelNotification(10002);
        }
    }

    private boolean isHighPriority(Notification noti) {
        // The check applies only above API 21. PRIORITY_MAX or PRIORITY_HIGH gives true. The
        // vibrate default is only logged. The result is used only in debug logging.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int max = noti.priority == Notification.PRIORITY_MAX ? 1 : 0;
            int hight = noti.priority == Notification.PRIORITY_HIGH ? 1 : 0;
            int defaultvib = noti.defaults & Notification.DEFAULT_VIBRATE;
            TLog.d("NMService", "priority max:" + max + ", hight:"
                    + hight + ", virate:" + defaultvib + ", default:" + noti.defaults + ", showTime:" + noti);
            return 0 != max || 0 != hight;
        }
        return false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        lastEventTime = System.currentTimeMillis();
        // Our own notifications, including the summary, are ignored so that posting the summary
        // does not start another sweep.
        if (getPackageName().equals(sbn.getPackageName())) {
            TLog.i("NMService", "game plugin notification ignore process");
            return;
        }

        shieldAppNotifications(sbn);
        if (GlobalConfig.isDebug) {
            CharSequence title = NotificationUtil.getNotificationText(sbn, Notification.EXTRA_TITLE);
            Bitmap largeIcon = NotificationUtil.loadNotificationImage(this, sbn, Notification.EXTRA_LARGE_ICON);
            Bitmap smallIcon = NotificationUtil.loadNotificationImage(this, sbn, Notification.EXTRA_SMALL_ICON);
            CharSequence text = NotificationUtil.getNotificationText(sbn, Notification.EXTRA_TEXT);
            CharSequence subText = NotificationUtil.getNotificationText(sbn, Notification.EXTRA_SUB_TEXT);
            TLog.d("NMService", "onNotificationPosted... have "
                    + shieldedNotifications.size() + " notification."
                    + (", isClearable:" + sbn.isClearable())
                    + (", ongoing:" + sbn.isOngoing())
                    + (", smallIcon:" + (smallIcon == null)) + (", largeIcon:" + (largeIcon == null))
                    + (", title:" + title) + (", text:" + text) + (", subTxt:" + subText)
                    + ", " + ProcessUtil.getProcessThreadInfo());

            TLog.i("NMService", "isHeadsUpnotification:" + isHighPriority(sbn.getNotification())
                    + ", sbn.pkg:" + sbn.getPackageName());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals, including those that follow this service's own cancels, start another sweep.
        // The method is synchronized, so sweeps do not overlap.
        shieldAppNotifications(sbn);
        TLog.d("NMService", "onNotificationRemoved... have " +
                shieldedNotifications.size() + " active notifications, " + ProcessUtil.getProcessThreadInfo());
    }

    public static void sendNotification(Map<String, StatusBarNotification> mShieldedNotifications) {
        if (mShieldedNotifications.isEmpty()) {
            NotificationUtil.cancelNotification(10002);
            return;
        }

        // The fixed request code 10002 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // redraw.
        final Intent intent = new Intent(PushManager.getInstance().getContext(), NotificationListActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(PushManager.getInstance().getContext(), 10002,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final RemoteViews rv = new RemoteViews(PushManager.getInstance().getContext().getPackageName(), R.layout.layout_noti_collect);
        rv.setImageViewResource(R.id.icon, R.drawable.ic_notification_collect);

        // All five slots start out hidden, and only the slots filled below become visible.
        for (int i = 0; i <= 4; i++) {
            clearIconSlot(rv, i);
        }

        List<String> processedPackage = new ArrayList<String>();
        Set<Map.Entry<String, StatusBarNotification>> entrys = mShieldedNotifications.entrySet();
        List<Map.Entry<String, StatusBarNotification>> entries = new ArrayList<Map.Entry<String, StatusBarNotification>>(entrys);
        // The iterator starts past the last entry and walks backwards, so the newest shielded
        // notifications get icons first.
        ListIterator<Map.Entry<String, StatusBarNotification>> iter = entries.listIterator(mShieldedNotifications.size());
        int count = 0;
        while (iter.hasPrevious()) {
            // The loop stops once five slots are filled.
            if (count > 4) {
                break;
            }
            Map.Entry<String, StatusBarNotification> entry = iter.previous();
            StatusBarNotification sbn = entry.getValue();
            // A package already shown is skipped, so each app gets at most one icon.
            if (processedPackage.contains(sbn.getPackageName())) {
                continue;
            }

            Bitmap icon = NotificationUtil.loadAppIcon(PushManager.getInstance().getContext(), sbn);
            // A package whose icon cannot be loaded takes no slot and is not marked as shown. A
            // later entry from the same package can still try to load it.
            if (icon != null) {
                processedPackage.add(sbn.getPackageName());
                rv.setImageViewBitmap(notificationIconIds[count], icon);
                rv.setViewVisibility(notificationIconIds[count], View.VISIBLE);
                count++;
            } else {
                TLog.i("NMService", sbn.getPackageName() + " app bitmap is null");
            }
        }
        // Five distinct packages filled every slot. In that case the fifth icon is replaced by the
        // "more" drawable, so with six apps the user sees four icons and "more".
        if (processedPackage.size() > 4) {
            rv.setImageViewResource(notificationIconIds[4], R.drawable.ic_app_more);
            rv.setViewVisibility(notificationIconIds[4], View.VISIBLE);
        }

        // The count covers every shielded notification, not only the apps shown. Html.fromHtml
        // turns the font tags into coloured spans, for example a green 12 followed by grey text.
        String notiCount = String.format("<font color=\"#93ce13\">%d</font><font color=\"#d1d1d1\">条通知已拦截</font>", mShieldedNotifications.size());
        if (mShieldedNotifications.size() == 0) {
            notiCount = "通知整理正在运行";
        }
        rv.setTextViewText(R.id.noti_count_text, Html.fromHtml(notiCount));

        // The summary is posted as ongoing.
        NotificationUtil.showCustomNotification(PushManager.getInstance().getContext(), 10002,
                rv, pendingIntent, true);
        if (GlobalConfig.isDebug) {
            TLog.d("NMService", "sendNotification, size:" + mShieldedNotifications);
        }
    }

    private static void clearIconSlot(RemoteViews rv, int index) {
        // The bounds check keeps indexes past the five slots from throwing.
        if (index < notificationIconIds.length) {
            rv.setImageViewBitmap(notificationIconIds[index], null);
            rv.setViewVisibility(notificationIconIds[index], View.GONE);
        }
    }

    @TargetApi(value = 21)
    private void cancelSystemNotification(StatusBarNotification sbn) {
        TLog.d("NMService", "cancel:" + sbn.getPackageName());
        // Key-based cancelling exists from API 21. Older devices cancel by package, tag and id.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    /**
     * This returns the live static map, not a copy, so changes made by callers affect the next
     * summary.
     */
    public static LinkedHashMap<String, StatusBarNotification> getShieldedNotifications() {
        return shieldedNotifications;
    }

    /**
     * 屏蔽其他的通知
     */
    private synchronized void shieldAppNotifications(StatusBarNotification sbn) {
        boolean notificationChanged = false;

        try {
            // When either flag is off, nothing is cancelled and the summary is not touched.
            if (shieldEnabled && inGame) {
                StatusBarNotification[] sbns = getActiveNotifications();
                // With no active notifications, the method returns before the summary is redrawn.
                if (null == sbns || 0 == sbns.length) {
                    TLog.w("NMService", "no active notification");
                    return;
                }

                List<StatusBarNotification> tmpList = new ArrayList<StatusBarNotification>();
                for (StatusBarNotification statusBarNotification : sbns) {
                    // Ongoing notifications and those from our own package are never shielded.
                    if (!statusBarNotification.isOngoing() && ProcessUtil.isNotSelfPackage(statusBarNotification.getPackageName())) {
                        tmpList.add(statusBarNotification);
                        String key = statusBarNotification.getPackageName() + "_" + statusBarNotification.getId();
                        // Removing the key before putting it again moves a repeated notification
                        // to the newest end of the insertion order.
                        shieldedNotifications.remove(key);
                        shieldedNotifications.put(key, statusBarNotification);

                        cancelSystemNotification(statusBarNotification);
                        notificationChanged = true;
                    }
                }
                // The summary and the stats are updated only when at least one notification was
                // shielded in this sweep.
                if (notificationChanged) {
                    sendNotification(shieldedNotifications);
                    // The reported package is the one whose post or removal started the sweep,
                    // which may not be among those just cancelled.
                    if (sbn != null) {
                        Properties values = new Properties();
                        values.setProperty("pkg", sbn.getPackageName());
                        StatReporter.reportEventCompat("NOTIFICATION_SHIELD", values);
                        // The second event is sent only on API 21 or lower, or when the release
                        // string is exactly "5.1".
                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || "5.1".equals(android.os.Build.VERSION.RELEASE)) {
                            StatReporter.reportEventCompat("NOTIFICATION_SHIELD_OK", values);
                        }
                    }
                }
            } else {
                TLog.d("NMService", "shield app notification::" + shieldEnabled + ", mInGame:" + inGame);
            }
        } catch (Throwable e) {
            TLog.e("NMService", "Should not be here!!", e);
        }
    }


}
