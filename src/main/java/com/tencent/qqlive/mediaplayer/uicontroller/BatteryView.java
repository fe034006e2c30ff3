/*
 * Shows a battery icon that follows system battery broadcasts. The constructor builds a receiver
 * that, on each ACTION_BATTERY_CHANGED intent, stores the status and a percentage. While the view
 * is visible, the receiver then swaps the image for a charging, full or level-band picture loaded
 * from the Common assets at half the screen density. The receiver is registered when the view
 * attaches to a window and unregistered when it detaches, so the icon only updates between those
 * two calls.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.uicontroller.Utils.DIRECTORY;

public class BatteryView extends ImageView {
    
    // 电池图标，根据电量广播更新
    private Context              context;

    /**
     * Both stay -1 until the first broadcast arrives. batteryLevel is also reset to -1 whenever an
     * intent lacks a usable level or scale.
     */
    private int                  batteryStatus = -1;
    private int                  batteryLevel  = -1;

    private BroadcastReceiver    batteryReceiver;

    public BatteryView(Context context) {
        super(context);

        this.context = context;

        this.batteryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                batteryStatus = intent
                    .getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent
                    .getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percentage is the level rescaled to 0–100 with integer division, e.g. level 45
                // of scale 50 gives 4500 / 50 = 90. A zero or missing scale is skipped, so no
                // division by zero happens and the level stays -1.
                batteryLevel = -1;
                if (level >= 0 && scale > 0) {
                    batteryLevel = (level * 100) / scale;
                }

                // A hidden view skips the image update, but status and level are still recorded
                // for later.
                if (getVisibility() == View.VISIBLE) {
                    // Charging and full are checked before the level bands, so a charging battery
                    // at 5% still shows the charging picture.
                    if (BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus) {
                        // Every branch scales by half the screen density, e.g. density 3.0
                        // enlarges the picture 1.5 times and density 2.0 keeps its size.
                        setImageDrawable(Utils.loadDrawable(
                            "battery_charging.png", DIRECTORY.COMMON,
                            BatteryView.this.context, Utils.density / 2));
                    } else if (BatteryManager.BATTERY_STATUS_FULL == batteryStatus) {
                        setImageDrawable(Utils.loadDrawable(
                            "battery_full.png", DIRECTORY.COMMON,
                            BatteryView.this.context, Utils.density / 2));
                    } else {
                        // The bands are 90 and up, 65–89, 35–64, 15–34 and below 15. An unknown
                        // level of -1 falls into the lowest band.
                        if (batteryLevel >= 90) {
                            setImageDrawable(Utils.loadDrawable(
                                "battery_100.png", DIRECTORY.COMMON,
                                BatteryView.this.context, Utils.density / 2));
                        } else if (batteryLevel >= 65) {
                            setImageDrawable(Utils.loadDrawable(
                                "battery_80.png", DIRECTORY.COMMON,
                                BatteryView.this.context, Utils.density / 2));
                        } else if (batteryLevel >= 35) {
                            setImageDrawable(Utils.loadDrawable(
                                "battery_50.png", DIRECTORY.COMMON,
                                BatteryView.this.context, Utils.density / 2));
                        } else if (batteryLevel >= 15) {
                            setImageDrawable(Utils.loadDrawable(
                                "battery_20.png", DIRECTORY.COMMON,
                                BatteryView.this.context, Utils.density / 2));
                        } else {
                            setImageDrawable(Utils.loadDrawable(
                                "battery_10.png", DIRECTORY.COMMON,
                                BatteryView.this.context, Utils.density / 2));
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the icon is set without waiting for a change.
        super.onAttachedToWindow();
        // 注册电量广播（ACTION_BATTERY_CHANGED即为电量变化广播）
        this.context.registerReceiver(this.batteryReceiver, new IntentFilter(
            Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registration happens in onAttachedToWindow on the same context, so each detach pairs
        // with an earlier attach.
        if (this.batteryReceiver != null) {
            context.unregisterReceiver(this.batteryReceiver);
        }
        super.onDetachedFromWindow();
    }
}
