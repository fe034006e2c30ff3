/*
 * Shows a reminder message card: title, time, emoji-parsed content and a tips label, colored by
 * the payload's read flag. Binding marks the stored RemindMsg as read. A tap dispatches the
 * reminder's combined or single jump event for its game. It then rewrites the message's emoji-link
 * params with isMsgRead true and the gameId, saves the message and posts ON_REMIND_MSG_VISITED.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.entity.ButtonInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OfficialRemindMsgChatItemView extends ChatItemView {

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private TextView tipsText;
    private LinearLayout parentLayout;
    private Context context;

    public OfficialRemindMsgChatItemView(Context context){
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.official_remind_msg_item;
    }

    @Override
    protected void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        titleText = (TextView) findViewById(R.id.tv_title);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        tipsText = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void bindView() {
        if(itemData == null || itemData.msgInfo == null)
            return;
        MsgInfo msgInfo = itemData.msgInfo;
        parentLayout.setTag(msgInfo);
        parentLayout.setOnClickListener(itemClickListener);
        parentLayout.setOnLongClickListener(longClickListener);
        //提醒消息标题
        titleText.setText(msgInfo.f_content);
        //提醒消息时间
        Date time = new Date(1000L * msgInfo.f_createTime);
        // f_createTime is in seconds, so it is converted to milliseconds and shown as month-day
        // hour:minute.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String sendTime = TimeUtils.formatTimestampWithFormat(time.getTime(), format);
        timeText.setText(sendTime);
        JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
        if(jsonObject != null) {
            String links = "";
            JSONObject param = jsonObject.optJSONObject("param");
            String tips = "";
            // The default label is set first, so a payload with no "param" still shows it instead
            // of a previous bind's tips.
            tipsText.setText(context.getString(R.string.see_detail));
            if(param != null) {
                // A combined message takes no links and uses "mergeTips". A single message uses
                // "links" and "tips". An empty value falls back to the default label.
                boolean isLocalCombineMsg = jsonObject.optBoolean("isLocalCombineMsg");
                if(!isLocalCombineMsg) {
                    links = param.optString("links");
                }
                if(isLocalCombineMsg ) {
                    tips = param.optString("mergeTips");
                } else {
                    tips = param.optString("tips");
                }
                if(!TextUtils.isEmpty(tips)) {
                    tipsText.setText(tips);
                } else {
                    tipsText.setText(context.getString(R.string.see_detail));
                }
            }

            //具体提醒内容
            float emojiSize = context.getResources().getDimension(R.dimen.feed_emoji_size);
            // Emoji are sized by the feed_emoji_size dimension, and links are empty for combined
            // messages.
            CharSequence content = EmojiParser.parse(jsonObject.optString("content"), links, (int)emojiSize, (int)emojiSize);
            if(!TextUtils.isEmpty(content)) {
                findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
                contentText.setText(content);
            } else {
                findViewById(R.id.ll_content).setVisibility(View.GONE);
            }
            //是否已读
            int color;
            int contentColor;
            // The read flag defaults to false when absent. Read cards use one grey for every text.
            // Unread cards use black for the title and tips and a darker grey for the content.
            boolean isMsgRead = jsonObject.optBoolean("isMsgRead");
            if(isMsgRead) {
                color = getResources().getColor(R.color.c_a9a9a9);
                contentColor = color;
            } else {
                color = getResources().getColor(R.color.black);
                contentColor = getResources().getColor(R.color.c_575757);
            }
            tipsText.setTextColor(color);
            titleText.setTextColor(color);
            contentText.setTextColor(contentColor);


        } else {
            // With no payload only the content block is hidden; the tips text and colors stay from
            // the previous bind.
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        }

        // Being displayed marks the stored reminder read. The write happens only when f_read is
        // still 0. This flag is separate from the payload's isMsgRead, which drives the colors.
        RemindMsg remindMsgBySvrId = RemindMsgStorage.getInstance().getRemindMsgBySvrId(itemData.msgInfo.f_svrId);
        if(remindMsgBySvrId != null && remindMsgBySvrId.f_read == 0) {
            remindMsgBySvrId.f_read = 1;
            RemindMsgStorage.getInstance().addOrUpdate(remindMsgBySvrId);
        }
    }

    private void openDetail() {
        // Without a stored reminder nothing happens: no jump, no save and no event.
        RemindMsg remindMsg = RemindMsgStorage.getInstance().getRemindMsgBySvrId(itemData.msgInfo.f_svrId);
        MsgInfo msgInfo = itemData.msgInfo;
        if (remindMsg == null) {
            return;
        }
        boolean isLocalCombineMsg = false;
        JSONObject jsonObject = ChatUtil.parseLinkPayload(itemData.msgInfo);
        if (jsonObject != null) {
            isLocalCombineMsg = jsonObject.optBoolean("isLocalCombineMsg");
        }
        String jumpEvent;
        // Combined messages jump through the reminder's combine event, single ones through its
        // single event.
        if (isLocalCombineMsg) {
            jumpEvent = remindMsg.f_combineEvent;
        } else {
            jumpEvent = remindMsg.f_singleEvent;
        }
        ButtonInfo buttonInfo = new ButtonInfo(jumpEvent);
        // The game comes from the reminder's own gameId, not from the current game.
        GameItem game = GameStorage.getInstance().getItemByGameId(remindMsg.f_gameId);
        ActionRouter.dispatch(context, game, buttonInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", remindMsg.f_gameId);
        map.put("isMsgRead", true);
        // The map carries isMsgRead true, the key bindView reads for its read colors. The returned
        // string replaces f_emojiLinks before the message is saved.
        String params = ChatUtil.putEmojiLinkParams(jsonObject, msgInfo.f_emojiLinks, map);
        msgInfo.f_emojiLinks = params;
        MsgStorage.getInstance().addOrUpdate(msgInfo);
        // Listeners receive the updated and saved MsgInfo.
        EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_VISITED, msgInfo);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the card's parent layout is handled; a click from any other view id is ignored.
            switch (v.getId()) {
                case R.id.ll_parent:
                    openDetail();
                    break;
            }
        }
    };
}
