/*
 * Left-side chat row for a dice message: it binds the avatar and name area by message type, then
 * shows the die. The value comes from the message's link payload. An unplayed die shows a looping
 * roll animation for two seconds, then its face, and writes isPlayed back into the message's emoji
 * links and storage so that later binds show the face directly.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiceLeftItemView extends ChatItemView {
    private ImageView diceImage;
    /**
     * Kept for showDiceImage's resource lookups.
     */
    private Context context;

    public DiceLeftItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_dice_left_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(roleInfo, avatarGroup);
        diceImage.setTag(msgInfo);
        diceImage.setOnLongClickListener(longClickListener);
        // Types 0, 1, 4 and 5 keep the info frame: private messages (group 0) use bindCommon, and
        // group messages of type 0 bind as stranger for rank 5 or as member otherwise. Every other
        // type hides the frame and removes the die's margins.
        if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1
                || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
            if (msgInfo.f_groupId == 0) {// 私聊消息
                bindCommon(msgInfo);
            } else if (msgInfo.f_msgType == 0) {// 群消息
                if (msgInfo.f_fromRoleRank == 5) {
                    bindStranger(msgInfo);
                } else {
                    bindMember(msgInfo);
                    nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams diceParams = (LinearLayout.LayoutParams) diceImage.getLayoutParams();
            diceParams.setMargins(0, 0, 0, 0);
            diceImage.setLayoutParams(diceParams);
        }
        showDiceImage(context, msgInfo, diceImage);
    }

    @Override
    protected void initView() {
        findViews();
        diceImage = (ImageView) findViewById(R.id.chat_dice);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        setCopyInfoListener(diceImage);
    }

    public static void showDiceImage(final Context context, final MsgInfo msgInfo, final ImageView diceImage) {
        // Clears any face or animation left on a recycled view before binding this message.
        diceImage.setImageResource(0);
        diceImage.setBackgroundResource(0);
        final JSONObject json = ChatUtil.parseLinkPayload(msgInfo);
        if (json != null) {
            final int diceValue = json.optInt("diceValue");
            // The face is found by drawable name, e.g. value 3 looks up "dice3"; getIdentifier
            // returns 0 when there is none, and then no face is set.
            final int diceRes = context.getResources().getIdentifier("dice" + diceValue, "drawable", context.getPackageName());
            if (!json.optBoolean("isPlayed")) {
                diceImage.setBackgroundResource(R.drawable.anim_dice);
                final AnimationDrawable frameAnim = (AnimationDrawable) diceImage.getBackground();
                frameAnim.setOneShot(false);
                frameAnim.start();
                diceImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameAnim.stop();
                        // The face is set only if the background is still this animation, i.e. the
                        // view was not rebound to another message during the two seconds.
                        if (diceRes > 0 && diceImage.getBackground() == frameAnim) {
                            diceImage.setImageResource(diceRes);
                        }
                        try {
                            json.put("isPlayed", true);
                            String emojiLink = msgInfo.f_emojiLinks;
                            // The payload sits at index 3 of the first inner array of f_emojiLinks
                            // and is rewritten there. Any failure, such as bad JSON or a missing
                            // inner array, is caught and printed, leaving the stored message
                            // unchanged.
                            JSONArray array = new JSONArray(emojiLink);
                            JSONArray subArray = array.optJSONArray(0);
                            subArray.put(3, json.toString());
                            msgInfo.f_emojiLinks = array.toString();
                            // Messages with a positive server id are updated through update, all
                            // others through updateByMsgId.
                            if (msgInfo.f_svrId > 0) {
                                MsgStorage.getInstance().update(msgInfo);
                            } else {
                                MsgStorage.getInstance().updateByMsgId(msgInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } else {
                if (diceRes > 0) {
                    diceImage.setImageResource(diceRes);
                }
            }
        }
    }
}
