/*
 * Builds, posts and cancels this app's notifications through NotificationManager, and reads
 * content out of other apps' StatusBarNotifications. The builders set the app logo and
 * auto-cancel, and the show methods post the built result under the caller's id. The readers fetch
 * titles, texts, icons and app icons. For these, API 19 and later use the public extras Bundle,
 * while older releases read the extras field by reflection or use the legacy icon fields.
 */
package com.tencent.game.pluginmanager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tencent.common.log.TLog;
import com.tencent.common.collection.ReflectUtil;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

import java.lang.reflect.Field;

public class NotificationUtil {

    public static PendingIntent getLaunchPendingIntent(Context context) {
        // The passed context only creates the PendingIntent. The launch intent always comes from
        // PushManager's context. FLAG_CANCEL_CURRENT with request code 1006 replaces any earlier
        // intent under that code.
        return PendingIntent.getActivity(context, 1006,
                PushManager.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(PushManager.getInstance().getContext().getPackageName())
                , PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * This overload posts a plain notification: it is not ongoing and not heads-up.
     */
    public static void showNotification(Context context, int notificationId, CharSequence title,
                                        CharSequence text, CharSequence tickerText, CharSequence summaryText, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, text, tickerText, summaryText, pendingIntent, false,
                false).build());
    }

    public static void showNotification(Context context, int notificationId, CharSequence title,
                                        CharSequence text, CharSequence tickerText, CharSequence summaryText, PendingIntent pendingIntent, boolean isOngoin,
                                        boolean isHeadUpNotification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, title, text, tickerText, summaryText, pendingIntent, isOngoin,
                isHeadUpNotification).build());
    }

    public static NotificationCompat.Builder buildNotification(Context context, CharSequence title,
                                                               CharSequence msg, CharSequence tickerText, CharSequence summaryText, PendingIntent pendingIntent, boolean isOngoin,
                                                               boolean isHeadUpNotification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The same logo drawable serves as both the small and the large icon. The large icon is
        // decoded into a Bitmap further down.
        builder.setContentTitle(title);
        builder.setTicker(tickerText);
        builder.setSubText(summaryText);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        TLog.i("NotificationUtil", "high:" + isHeadUpNotification);
        // Heads-up uses max priority and all default sound, vibration and lights.
        if (isHeadUpNotification) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        // The accent colour is set only from API 21.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            builder.setColor(context.getResources().getColor(R.color.white));
        }

        // With BigTextStyle the expanded notification shows the whole message, while the collapsed
        // view shows the content text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.setContentText(msg);
        builder.setOngoing(isOngoin);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
        builder.setLargeIcon(largeIcon);
        return builder;
    }

    /**
     * This always uses PushManager's context, so callers need no context of their own.
     */
    public static void cancelNotification(int notificationId) {
        TLog.i("NotificationUtil", "cancel:" + notificationId);
        final NotificationManager notificationManager = (NotificationManager) PushManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * The shown layout comes entirely from the caller's RemoteViews.
     */
    public static void showCustomNotification(Context context, int notiId, RemoteViews rv, PendingIntent pendingIntent, boolean setOngoing) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notiId, buildCustomNotification(context, rv, pendingIntent, setOngoing).build());
    }

    private static NotificationCompat.Builder buildCustomNotification(Context context, RemoteViews rv, PendingIntent pendingIntent,
                                                                      boolean setOngoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(rv);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(setOngoing);
        builder.setAutoCancel(true);
        // Setting the time on each build makes every repost show the time of the latest update.
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }

    @TargetApi(value = 18)
    public static Bitmap loadAppIcon(Context context, StatusBarNotification sbn) {
        Bitmap iconBitmap = null;
        try {
            ApplicationInfo contactInfo = context.getPackageManager().getApplicationInfo(sbn.getPackageName(), PackageManager.GET_META_DATA);
            iconBitmap = BitmapFactory.decodeResource(context.getPackageManager().getResourcesForApplication(contactInfo), contactInfo.icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return iconBitmap;
    }

    @TargetApi(value = 18)
    public static Bitmap loadNotificationImage(Context context, StatusBarNotification sbn, String key) {
        Bitmap bitmap = null;
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            Object iconObj = NotificationUtil.getNotificationExtras(sbn.getNotification()).get(key);
            if (iconObj instanceof Bitmap) {
                bitmap = (Bitmap) iconObj;
            } else if (iconObj instanceof Integer) {
                // An Integer icon is decoded against the resources of the posting app.
                bitmap = decodePosterResource(context, sbn, (Integer) iconObj);
            }
        } else {
            // Before API 19, the small-icon key reads the legacy icon resource id. Every other key
            // returns the legacy largeIcon field.
            if (Notification.EXTRA_SMALL_ICON.equals(key)) {
                int iconId = sbn.getNotification().icon;
                bitmap = decodePosterResource(context, sbn, iconId);
            } else {
                bitmap = sbn.getNotification().largeIcon;
            }
        }
        return bitmap;
    }

    @TargetApi(value = 18)
    private static Bitmap decodePosterResource(Context context, StatusBarNotification sbn, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getPackageManager().getResourcesForApplication(sbn.getPackageName()), resId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(value = 18)
    public static CharSequence getNotificationText(StatusBarNotification sbn, String key) {
        Bundle extras = getNotificationExtras(sbn.getNotification());
        if (null == extras) {
            return null;
        }

        return extras.getCharSequence(key);
    }

    /**
     * Extras became a public field in API 19. Older releases go through reflection.
     */
    private static Bundle getNotificationExtras(Notification notification) {
        Bundle extras = null;
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            extras = notification.extras;
        } else {
            extras = getExtrasByReflection(notification);
        }

        return extras;
    }

    @TargetApi(value = 18)
    private static Bundle getExtrasByReflection(Notification notification) {
        Bundle extras = null;
        Field extrasField = ReflectUtil.findField(Notification.class, "extras");
        if (null != extrasField) {
            try {
                extras = (Bundle) extrasField.get(notification);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return extras;
    }

}
