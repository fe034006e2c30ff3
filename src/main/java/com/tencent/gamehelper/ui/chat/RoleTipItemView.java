/*
 * Shows a chat message that names a role. The role name from the message's JSON data becomes an
 * underlined, clickable label that opens the avatar action for that role, and the message text is
 * shown with its emoji parsed. initView finds the two text views, and bindView fills them from
 * itemData.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import org.json.JSONObject;

/**
 * 角色提示聊天消息界面
 */
public class RoleTipItemView extends ChatItemView {

    private TextView messageView;
    private TextView roleNameView;

    public RoleTipItemView(Context context) {
        super(context);
    }

    @Override
    protected void bindView() {
        // Nothing is bound for an item without a message.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = itemData.msgInfo;
        String roleName = "";
        boolean clickable = false;
        long roleId = -1;
        // The label is cleared and untagged first, so a reused view whose JSON fails to parse
        // keeps no earlier role. The click listener checks the tag, so a tap then does nothing.
        roleNameView.setText(roleName);
        roleNameView.setTag(R.id.role_id, null);
        try {
            // Any exception while parsing skips the label setup and leaves clickable false, while
            // the message text is still shown.
            JSONObject json = new JSONObject(msgInfo.f_data);
            roleId = json.optLong("roleId", -1);
            roleName = json.optString("roleName", "");
            long userId = json.optLong("userId");
            int vest = json.optInt("vest");
            int jumpType = json.optInt("jumpType");
            RoleInfo roleInfo = RoleInfo.fromIds(userId, roleId, vest, jumpType);
            roleNameView.setText("" + roleName);
            roleNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            roleNameView.setTag(R.id.role_id, roleInfo);
            roleNameView.setOnClickListener(roleClickListener);
            clickable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        int paddingSize = DisplayUtils.dipToPx(getContext(), 15);
        String text = "";
        // Two leading spaces are added only when the name label is set. For example, content
        // "joined" becomes "  joined".
        if (clickable) {
            text = "  ";
        }
        text = text + msgInfo.f_content + "";
        // The same 15 dp value, converted to pixels for this screen, is passed to EmojiParser
        // twice.
        CharSequence cs = EmojiParser.parse(text, msgInfo.f_emojiLinks, paddingSize, paddingSize);
        messageView.setText(cs);
    }

    public View.OnClickListener roleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a RoleInfo tag acts. When no Activity is found for the view, nothing happens.
            if (null != v.getTag(R.id.role_id) && v.getTag(R.id.role_id) instanceof RoleInfo) {
                RoleInfo roleInfo = (RoleInfo) v.getTag(R.id.role_id);
                Activity activity = ViewUtils.getActivity(v);
                if (activity != null) {
                    ComAvatarViewGroup.handleAvatarClick(activity, roleInfo);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.roletip_msg;
    }

    @Override
    protected void initView() {
        messageView = (TextView) findViewById(R.id.message);
        roleNameView = (TextView) findViewById(R.id.rolenametip);
    }
}
