/*
 * Renders one chat line for an image message as a single styled text: the sender name in a color
 * chosen by who sent it, two blue label strings, and a failure icon when the message status is 2.
 * Binding reads the link payload through ChatUtil.parseLinkPayload and, while that payload has no
 * thumbnail, hands its local path to ChatImageUploader. Each bind chooses the click behaviour:
 * failed messages open a resend dialog, and the others open HeadPagerActivity on every image
 * message loaded from the conversation. The long-click listener, the item data and the friendship
 * state come from ChatItemView.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.chat.image.ImageMsgInfo;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TextStyleNetImgChatItemView extends ChatItemView {

    /**
     * Kept from the constructor for dp conversion and for launching the image pager.
     */
    private Context context;
    private TextView nameView;//用户名
    private TextView contentView;//显示的内容

    public TextStyleNetImgChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.text_chat_layout;
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.rolename);
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void bindView() {
        // Without item data and a message nothing is rebound, so the view keeps whatever it showed
        // before.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        final MsgInfo info = itemData.msgInfo;
        // The payload is final so that the resend dialog below reads the same object that was
        // parsed at bind time.
        final JSONObject json = ChatUtil.parseLinkPayload(info);
        if (json != null) {
            ImageMsgInfo imgInfo = new ImageMsgInfo(json);
            //还没有缩略图地址时，上传本地图片
            if (TextUtils.isEmpty(imgInfo.thumb)) {
                // This runs on every bind while the thumb is empty, so a rebind after a failure
                // calls the uploader again with the stored local path.
                ChatImageUploader.uploadChatImage(itemData.msgInfo, imgInfo.local);
            }
        }

        // Concatenating with an empty string gives a non-null value. Names over 16 characters keep
        // the first 16 plus "...", so a 20-character name shows as 19 characters before " : " is
        // added.
        String name = info.f_fromRoleName + "";
        if (name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }
        name += " : ";
        nameView.setText(name);
        // The name view gets the same text in a transparent color, so it is laid out but never
        // seen; the visible name is the colored span at the start of contentView's text.
        nameView.setTextColor(Color.TRANSPARENT);
        int nameColor;
        // Own messages get one name color and others another, and the span below covers the whole
        // name including " : ".
        if (itemData.isFromSelf) {
            nameColor = 0xFFF95A08;
        } else {
            nameColor = 0xFF575757;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(name);
        style.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sendMsg = new SpannableString("发了一张图片");
        stylePkgText(sendMsg);
        style.append(sendMsg);

        String content = "【查看图片】";
        SpannableString sendPkg = new SpannableString(content);
        stylePkgText(sendPkg);
        style.append(sendPkg);

        // The two placeholder characters are drawn as the failure icon through an ImageSpan, sized
        // to 15dp square.
        if (info.f_status == 2) {//发送失败，追加失败图标
            Drawable failStatus = getResources().getDrawable(R.drawable.msg_fail);
            int h = DisplayUtils.dipToPx(context, 15);
            failStatus.setBounds(0, 0, h, h);
            SpannableString failMsg = new SpannableString("图片");
            failMsg.setSpan(new ImageSpan(failStatus), 0, failMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(failMsg);
        }
        contentView.setText(style);
        contentView.setTag(info);
        // The click listener is replaced on every bind, so a reused view never keeps the resend
        // dialog after the status changes.
        if (info.f_status == 2) {
            //发送失败的消息，点击后提示是否重新发送
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Spannable bt = new SpannableString("重新发送");
                    bt.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // If no activity can be found for the view, the tap does nothing.
                    Activity activity = ViewUtils.getActivity(v);
                    if (activity != null) {
                        new AlertDialog.Builder(activity)
                                .setMessage("是否重新发送该消息？")
                                .setPositiveButton(bt, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // When the payload was null at bind time, confirming only
                                        // closes the dialog.
                                        if (json != null) {
                                            String thumbUrl = json.optString("thumb");
                                            // With no thumbnail the upload never finished: the
                                            // status goes back to 1 and bindView runs again, which
                                            // calls the uploader at the top and redraws without
                                            // the failure icon and with the image listener. When a
                                            // thumbnail exists, only the message itself is sent
                                            // again.
                                            if (TextUtils.isEmpty(thumbUrl)) {
                                                //重置状态后重新绑定
                                                info.f_status = 1;
                                                TextStyleNetImgChatItemView.this.bindView();
                                            } else {
                                                //重发消息
                                                ChatMsgHelper.resendShipMsg(info);
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                }
            });
        } else {
            contentView.setOnClickListener(imageClickListener);
        }
        contentView.setOnLongClickListener(longClickListener);
    }

    /**
     * Colors the whole given text in the fixed blue used for both appended label strings.
     */
    private void stylePkgText(SpannableString spanText) {
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF5CBCED);
        spanText.setSpan(span, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Opens the pager over the conversation's images. It needs an Integer tag under
     * R.id.loaded_msg_size on this item view, which this class never sets, and it passes that
     * value to the loader. A missing or non-Integer tag, or a value of 0 or less, makes the tap do
     * nothing.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo currentMsgInfo = itemData.msgInfo;
            int loadMsgId = 0;
            if (getTag(R.id.loaded_msg_size) != null && getTag(R.id.loaded_msg_size) instanceof Integer) {
                loadMsgId = (int) getTag(R.id.loaded_msg_size);
            } else {
                return;
            }

            if (loadMsgId > 0) {
                //加载会话中的消息，用于浏览大图
                List<MsgInfo> msgInfos = null;
                // Messages are loaded only for f_msgType 0 with a friendship set. f_type 9 and 10
                // use the non-host loader and every other type uses the plain one.
                if (currentMsgInfo != null && currentMsgInfo.f_msgType == 0) {
                    // Copied to a local so that the null check and both loader calls use the same
                    // reference.
                    RoleFriendShip tmpRolefriendShip = roleFriendShip;
                    if (tmpRolefriendShip != null) {
                        if (tmpRolefriendShip.f_type == 9 || tmpRolefriendShip.f_type == 10) {
                            msgInfos = ChatMsgHelper.loadShipNonHostMsgsByType(tmpRolefriendShip,
                                    loadMsgId, 0, 11);
                        } else {
                            msgInfos = ChatMsgHelper.loadShipMsgsByType(tmpRolefriendShip,
                                    loadMsgId, 0, 11);
                        }
                    }
                }
                if (msgInfos != null && msgInfos.size() > 0) {
                    // The list is reversed in place before positions are assigned, so index and
                    // the ImgUri ids follow the reversed order.
                    Collections.reverse(msgInfos);
                    int index = 0, imgIndex = 0;
                    ArrayList<ImgUri> imgUris = new ArrayList<ImgUri>();
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo info = msgInfos.get(i);
                        JSONObject json = ChatUtil.parseLinkPayload(info);
                        ImageMsgInfo imageMsgInfo = new ImageMsgInfo(json);
                        //没有任何图片地址的消息不能查看大图
                        if (json != null && (!TextUtils.isEmpty(imageMsgInfo.thumb)
                                || !TextUtils.isEmpty(imageMsgInfo.origin)
                                || !TextUtils.isEmpty(imageMsgInfo.local))) {
                            String url = imageMsgInfo.origin;
                            if (!TextUtils.isEmpty(imageMsgInfo.local)
                                    && FileUtils.fileExists(imageMsgInfo.local)) {
                                url = "file://" + imageMsgInfo.local;
                            }
                            // The id is the position i in the reversed list, while the pager index
                            // counts only the images added. With no image at i=0, an image at 1
                            // and the tapped message at 2, imgUris holds two entries and index
                            // becomes 1.
                            ImgUri imgUri = new ImgUri(i + "", imageMsgInfo.thumb, url, 0);
                            imgUris.add(imgUri);
                            // If the tapped message is not among them, index stays 0 and the pager
                            // opens at the first image.
                            if (currentMsgInfo.f_msgId == info.f_msgId) {
                                index = imgIndex;
                            }
                            imgIndex++;
                        }
                    }
                    HeadPagerActivity.launchImg(context, index, false, imgUris);
                }
            }
        }
    };
}
