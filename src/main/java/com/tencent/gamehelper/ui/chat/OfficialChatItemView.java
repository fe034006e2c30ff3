/*
 * Shows an official-account message card: a title from the message content, the send time, and an
 * optional picture and summary taken from the link payload. A tap builds a ButtonInfo from the
 * payload, routes it through ActionRouter for the current game and sends a report. The picture's
 * height comes from the payload's w and h and the picture's laid-out width. That sizing is done in
 * onWindowFocusChanged, which bindView also triggers through a posted runnable, and sizeApplied
 * limits it to once per bind.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.report.ReportManager;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OfficialChatItemView extends ChatItemView {

    private TextView titleText;
    private TextView subTitleText;
    private ImageView picture;
    private TextView summaryText;
    private LinearLayout parentLayout;
    private Context context;

    public OfficialChatItemView(Context context) {
        super(context);
        this.context = context;
        // Reset so that the picture is sized once for each bind, after layout or on a window
        // focus change.
        sizeApplied = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.official_message_item;
    }

    @Override
    protected void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        titleText = (TextView) findViewById(R.id.tv_msg_title);
        subTitleText = (TextView) findViewById(R.id.tv_msg_sub_title);
        picture = (ImageView) findViewById(R.id.iv_msg_pic);
        summaryText = (TextView) findViewById(R.id.tv_msg_summary);
    }

    @Override
    protected void bindView() {
        if(itemData == null || itemData.msgInfo == null) return;
        MsgInfo msgInfo = itemData.msgInfo;
        // Each bind sizes the picture again once the row is laid out, for a row bound to another
        // message or added after the window already has focus.
        sizeApplied = false;
        post(new Runnable() {
            @Override
            public void run() {
                // The focus flag is passed only for super; the sizing below ignores it, so it runs
                // whether or not the window has focus.
                onWindowFocusChanged(hasWindowFocus());
            }
        });
        parentLayout.setTag(msgInfo);
        parentLayout.setOnClickListener(itemClickListener);
        parentLayout.setOnLongClickListener(longClickListener);
        //消息标题
        titleText.setText(msgInfo.f_content);
        //消息副标题
        Date time = new Date(1000L * msgInfo.f_createTime);
        // f_createTime is in seconds, so it is multiplied by 1000 for the millisecond Date; for
        // example 90 becomes 90000.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String sendTime = TimeUtils.formatTimestampWithFormat(time.getTime(), format);
        subTitleText.setText(sendTime);
        //消息内容
        JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
        // With no payload, the picture and summary keep whatever the previous bind set on this
        // view.
        if(jsonObject != null ) {
            String imgUrl = jsonObject.optString("icon");
            if(TextUtils.isEmpty(imgUrl)) {
                picture.setVisibility(View.GONE);
            } else {
                ImageLoader loader = ImageLoader.getInstance();
                DisplayImageOptions options = DisplayUtils.emptyOptions;
                loader.displayImage(imgUrl, picture, options);
                picture.setVisibility(View.VISIBLE);
            }
            summaryText.setText(jsonObject.optString("content"));
        }
    }

    private boolean sizeApplied;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizing waits for window focus or for the layout after a bind, because getWidth() is 0
        // before layout. It is applied only once per bind, even when the payload has no usable size.
        if (picture == null || sizeApplied) return;
        // The payload is parsed again here because only the message is kept, not the parsed
        // object.
        JSONObject jsonObject = ChatUtil.parseLinkPayload(itemData.msgInfo);
        if (jsonObject != null) {
            int w = jsonObject.optInt("w");
            int h = jsonObject.optInt("h");
            if (w > 0 && h > 0) {
                int parentWidth = picture.getWidth();
                int imgTargetWidth = parentWidth;
                ViewGroup.LayoutParams lp = picture.getLayoutParams();
                lp.width = imgTargetWidth;
                // The height follows the payload's aspect ratio at the current width. For example,
                // w 600, h 300 and a width of 900 give a height of 450.
                int imgTargetHeight = (int) ((h * 1.0 / w) * imgTargetWidth);
                lp.height = imgTargetHeight;
                picture.setLayoutParams(lp);
            }
        }
        sizeApplied = true;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_parent:
                    try {
                        Object tag = v.getTag();
                        // The tag is the MsgInfo set in bindView; anything else ignores the tap.
                        if (tag == null || !(tag instanceof MsgInfo))
                            return;
                        MsgInfo msgInfo = (MsgInfo) v.getTag();
                        JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
                        ButtonInfo buttonInfo = new ButtonInfo(jsonObject);
                        // The button takes its target from the payload and its name from the
                        // message content.
                        buttonInfo.name = msgInfo.f_content;
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        ActionRouter.dispatch(context, gameItem, buttonInfo);
                        // Any exception thrown while routing or reporting is caught and printed,
                        // so a failed tap does nothing further.
                        ReportManager.reportOfficialMessage510("22303", (int) msgInfo.f_fromRoleId, -1, gameItem.f_gameId, "" + msgInfo.f_nickNameClickDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
