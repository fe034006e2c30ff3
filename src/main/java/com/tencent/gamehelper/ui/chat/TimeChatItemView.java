/*
 * Shows a time divider in the chat list. The time is read from the item's roleId field as seconds,
 * labelled through TimeUtils.formatRelativeTime, and then reformatted according to that label.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChatItemView extends ChatItemView {

    public TextView timeView;

    public TimeChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_time_view;
    }

    @Override
    protected void initView() {
        timeView = (TextView) findViewById(R.id.chat_session_item_time);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void bindView() {
        // viewType 0 shows the divider and 1 hides both it and the text. Other values keep the
        // visibility from the previous bind, while the text below is set in every case.
        if (itemData.viewType == 0) {
            setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
        } else if (itemData.viewType == 1) {
            setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        }
        // roleId holds a time in seconds here, and multiplying by 1000L as a long gives
        // milliseconds, so 1 becomes 1000.
        long activeTime = itemData.roleId * 1000L;
        Date date = new Date(activeTime);
        String title = TimeUtils.formatRelativeTime(activeTime, new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"));
        String timeString;
        // The label chooses the format: a label containing 年 keeps the full formatted date, 昨天 and
        // 前天 keep the label plus a tab and HH:mm, 大前天 becomes month-day with time, and anything
        // else shows only HH:mm.
        if (title.contains("年")) {
            timeString = title;
        } else if ("昨天".equals(title)) {
            timeString = "昨天\t" + new SimpleDateFormat("HH:mm").format(date);
        } else if ("前天".equals(title)) {
            timeString = "前天\t" + new SimpleDateFormat("HH:mm").format(date);
        } else if ("大前天".equals(title)) {
            timeString = new SimpleDateFormat("MM-dd HH:mm").format(date);
        } else {
            timeString = new SimpleDateFormat("HH:mm").format(date);
        }
        timeView.setText(timeString);
    }
}
