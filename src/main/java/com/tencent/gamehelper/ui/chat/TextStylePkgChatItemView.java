/*
 * Renders one chat line as styled text built from the message's link payload: the sender name, the
 * payload's message text, an icon and a blue label, plus a failure icon when the status is 2. The
 * parsed payload is stored as the content view's tag at bind time. The click listener reads it
 * back and hands it to PkgLeftItemView.openPkg. Failed messages instead get a dialog that calls
 * ChatMsgHelper.resendMoneyMsg. Opening requires BaseChatFragment.isScrollAllowed, a one-second
 * gap tracked in lastClickTime, and a message game that matches the current game from AccountMgr.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import org.json.JSONObject;

public class TextStylePkgChatItemView extends ChatItemView {

    /**
     * Kept for dp conversion and passed on to openPkg.
     */
    private Context context;
    private TextView nameView;//用户名
    private TextView contentView;//显示的内容

    public TextStylePkgChatItemView(Context context) {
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
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        MsgInfo info = itemData.msgInfo;
        // Same display rule as the other text-style items: at most 16 characters plus "...", then
        // " : ".
        String name = info.f_fromRoleName + "";
        if (name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }
        name += " : ";
        nameView.setText(name);
        // Transparent, so the name takes its space in the layout while the visible name is the
        // colored span inside contentView.
        nameView.setTextColor(Color.TRANSPARENT);
        int nameColor;
        if (itemData.isFromSelf) {
            nameColor = 0xFFF95A08;
        } else {
            nameColor = 0xFF575757;
        }

        JSONObject json = ChatUtil.parseLinkPayload(info);
        if (json != null) {
            // optString gives an empty string for a missing key, so message is then only the
            // trailing space.
            String message = json.optString("message") + " ";

            //设置图文混排
            String content = "图片【领取点券红包】";
            // The appended text is 10 characters. The icon span covers its first 2 and the blue
            // span covers its last 8, the bracketed label. With message "hi " (length 3), the icon
            // spans 3 to 5 and the color spans 5 to 13.
            SpannableString imagetext = new SpannableString(message + content);
            Resources res = getResources();
            Drawable d = res.getDrawable(R.drawable.pkg_press);
            // The icon is 19dp square, larger than the 15dp failure icon.
            int h = DisplayUtils.dipToPx(context, 19);
            d.setBounds(0, 0, h, h);
            ImageSpan span = new ImageSpan(d);
            imagetext.setSpan(span, message.length(), message.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan style = new ForegroundColorSpan(0xFF5CBCED);
            imagetext.setSpan(style, message.length() + 2, message.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            builder.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(imagetext);

            int status = info.f_status;
            if (status == 2) {//发送失败，追加失败图标
                Drawable failStatus = getResources().getDrawable(R.drawable.msg_fail);
                int sh = DisplayUtils.dipToPx(context, 15);
                failStatus.setBounds(0, 0, sh, sh);
                SpannableString failMsg = new SpannableString("图片");
                failMsg.setSpan(new ImageSpan(failStatus), 0, failMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(failMsg);
            }
            // With no payload the text is cleared below, so a reused view does not keep the text
            // from its last bind.
            contentView.setText(builder);
        } else {
            contentView.setText("");
        }

        // The payload, or null when parsing gave none, becomes the tag that clickListener passes
        // to openPkg. Resetting it on every bind keeps a reused view from opening an earlier
        // message's payload.
        contentView.setTag(json);
        // The listener is replaced on every bind, so the resend dialog disappears once the status
        // is no longer 2.
        if (info.f_status == 2) {//发送失败的消息，点击后提示是否重新发送
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Spannable bt = new SpannableString("重新发送");
                    bt.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Activity activity = ViewUtils.getActivity(v);
                    if (activity != null) {
                        new AlertDialog.Builder(activity)
                                .setMessage("是否重新发送该消息？")
                                .setPositiveButton(bt, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The resend uses the message's own game id, not the
                                        // currently selected game.
                                        ChatMsgHelper.resendMoneyMsg(info,
                                                info.f_gameId, false);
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
            contentView.setOnClickListener(clickListener);
        }
        contentView.setOnLongClickListener(longClickListener);
    }

    /**
     * Time of the last tap that passed every check and went on to open. It is shared by all taps
     * on this view, so two taps less than 1000 ms apart open only once.
     */
    private long lastClickTime;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while BaseChatFragment.isScrollAllowed() returns false.
            if (!BaseChatFragment.isScrollAllowed()) {
                return;
            }
            //检查点击时间间隔：当前点击事件间隔上次打开点券红包的时间要大于1s
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }

            //检查当前选择的游戏
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            // Without a current game or a message the tap does nothing, and the one-second gap is
            // not started.
            if (gameItem == null || itemData.msgInfo == null) {
                return;
            }
            //消息的游戏ID与当前选中游戏ID不同时，提示切换游戏
            if (gameItem.f_gameId != itemData.msgInfo.f_gameId) {
                // A message from another game only shows a notice. lastClickTime is not updated
                // here, so the first tap after switching games is not delayed.
                Activity activity = ViewUtils.getActivity(v);
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setMessage("\u8be5\u7ea2\u5305\u4e0d\u662f\u5f53\u524d\u6e38\u620f\u7ea2\u5305\uff0c\u8bf7\u5207\u6362\u5230\u5bf9\u5e94\u7684\u6e38\u620f\u67e5\u770b\u7ea2\u5305\u8be6\u60c5")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                return;
            } else {
                // The gap starts before openPkg is called, so a second tap within the same second
                // is dropped.
                lastClickTime = System.currentTimeMillis();
            }

            //打开“点券红包”
            JSONObject json = (JSONObject) v.getTag();
            //当前角色，用于判断红包是否由自己发出
            Role currentRole = AccountMgr.getInstance().getCurrentRole();

            // The flag compares role ids. With no current role it is false, and the game event
            // below is not reported.
            PkgLeftItemView.openPkg(context, currentRole, json, TextStylePkgChatItemView.this, null,
                    contentView, currentRole != null && currentRole.f_roleId == itemData.msgInfo.f_fromRoleId);
            if (currentRole != null) {
                GameStatReporter.reportGameRoleEvent(currentRole.f_gameId, currentRole.f_roleId);
            }
        }
    };
}
