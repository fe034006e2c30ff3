/*
 * Shows one message at a time from a list kept newest first, with the preview prefixed by a
 * colored "sender 说 : " label. setMessages replaces the list, shows its newest item and installs a
 * click handler. Each click marks the shown message read, saves it through MsgStorage, drops it
 * and shows the next one, hiding the view when none remain. appendMessages merges in more items
 * and re-sorts them, but it leaves the click handler as it is, so clicks are handled only once
 * setMessages has run.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 官方消息
 */
public class OfficiallyMessageView extends RelativeLayout {

    /**
     * Sorted by f_createTime, newest first; index 0 is the message on screen.
     */
    private List<MsgInfo> messages = new ArrayList<>();
    private TextView messageText;

    public OfficiallyMessageView(Context context) {
        super(context);
    }

    public OfficiallyMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficiallyMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The text view is looked up only here, so if showMessage runs before inflation finishes,
        // no text is set.
        messageText = (TextView) findViewById(R.id.officially_text);
    }

    public void appendMessages(List<MsgInfo> data) {
        if (data != null && data.size() > 0) {
            messages.addAll(data);
            // Sorts newest first. For example, createTimes 5, 9 and 7 sort to 9, 7, 5, and the
            // message with time 9 is shown. Equal times compare as 0, and Collections.sort is
            // stable, so equal items keep their relative order.
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMessages((MsgInfo) o1, (MsgInfo) o2);
                }

                public int compareMessages(MsgInfo msg1, MsgInfo msg2) {
                    return msg1.f_createTime > msg2.f_createTime ? -1 : (msg1.f_createTime == msg2.f_createTime ? 0 : 1);
                }
            });
            showMessage(messages.get(0));
        }
    }

    public void setMessages(List<MsgInfo> data) {
        if (data != null && data.size() > 0) {
            // Sorts the caller's own list in place before copying it, so the caller also sees the
            // new order.
            Collections.sort(data, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMessages((MsgInfo) o1, (MsgInfo) o2);
                }

                public int compareMessages(MsgInfo msg1, MsgInfo msg2) {
                    return msg1.f_createTime > msg2.f_createTime ? -1 : (msg1.f_createTime == msg2.f_createTime ? 0 : 1);
                }
            });
            messages.clear();
            messages.addAll(data);
            showMessage(messages.get(0));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click after the list has run empty only hides the view.
                    if (messages.size() <= 0) {
                        setVisibility(GONE);
                    } else {
                        MsgInfo msg = messages.get(0);
                        // The message is flagged and saved before it is removed, so the saved copy
                        // carries the read flag.
                        msg.f_officiallyRead = true;
                        MsgStorage.getInstance().addOrUpdate(msg, false);
                        messages.remove(0);
                        if (messages.size() > 0) {
                            showMessage(messages.get(0));
                        } else {
                            setVisibility(GONE);
                        }
                    }
                }
            });
        } else {
            // Null or empty input hides the view and leaves any existing messages and click
            // handler as they were.
            setVisibility(GONE);
        }
    }

    private void showMessage(MsgInfo msg) {
        CharSequence preview = ChatUtil.getMsgPreview(msg);
        String name = msg.f_fromRoleName + " 说 : ";
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // Only the name prefix is colored: red for official messages, otherwise
        // notifier_textcolor. INCLUSIVE_EXCLUSIVE keeps the preview appended at the end out of the
        // span.
        builder.setSpan(msg.f_officially ? new ForegroundColorSpan(Color.RED) : new ForegroundColorSpan(getResources().getColor(R.color.notifier_textcolor)), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(preview);
        if (messageText != null) {
            messageText.setText(builder);
        }

    }
}
