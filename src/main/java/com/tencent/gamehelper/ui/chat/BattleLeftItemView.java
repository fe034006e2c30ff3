/*
 * Chat list item for a battle-group link message shown on the left side. initView finds the hero,
 * platform, mode and requirement views. bindView fills them from the JSON payload that
 * ChatUtil.parseLinkPayload pulls out of the bound MsgInfo, then picks a header binding from the
 * message type and group id. A tap opens the battle group through the static openBattleGroup. The
 * static buildRequirementText is also public, so other views can build the same coloured
 * requirement line.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer;

import master.flame.danmaku.danmaku.util.TextParser;

import org.json.JSONObject;

public class BattleLeftItemView extends ChatItemView {

    private ImageView heroImage;
    private ImageView platformImage;

    private TextView modeText;
    private TextView levelText;

    private View contentView;

    /**
     * Built once per view, for hero icons drawn with 10 dp rounded corners and cached in memory
     * and on disk.
     */
    private DisplayImageOptions imageOptions;

    private Context hostContext;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_battle_left_view;
    }

    public BattleLeftItemView(Context context) {
        super(context);
        imageOptions = new DisplayImageOptions.Builder().
                displayer(new CornerRoundedBitmapDisplayer(
                        DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10), 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true).build();
        hostContext = context;
    }

    @Override
    protected void bindView() {
        // Binds nothing when there is no item or no message, so views keep whatever they showed
        // last.
        if (null != itemData && null != itemData.msgInfo) {
            MsgInfo msgInfo = itemData.msgInfo;

            bindAvatarGroup(RoleInfo.fromMsgInfo(msgInfo), avatarGroup);

            // The message is stored as the tag of the tappable area and read again by the click
            // listener through itemData when tapped.
            contentView.setTag(msgInfo);
            contentView.setOnClickListener(openGroupListener);
            contentView.setOnLongClickListener(longClickListener);

            JSONObject payload = ChatUtil.parseLinkPayload(msgInfo);
            if (null != payload) {
                String icon = payload.optString("icon");
                // Despite its name, level holds the "requireWinRate" value and is passed as the
                // win-rate argument below.
                String level = payload.optString("requireWinRate");
                String modeName = payload.optString("modeName");
                String requireLevelName = payload.optString("requireLevelName");
                String requireLevelSuffix = payload.optString("requireLevelSuffix");
                String requireWinRateSuffix = payload.optString("requireWinRateSuffix");
                int platform = payload.optInt("platformType");

                modeText.setText(modeName);
                ImageLoader.getInstance().displayImage(icon, heroImage, imageOptions);
                // The hosting context supplies the dimensions and colours for the requirement
                // text, which is then parsed into levelText.
                TextParser textParser = buildRequirementText(hostContext, requireLevelName, level, requireWinRateSuffix, requireLevelSuffix);
                textParser.parse(levelText);

                // platformType 1 shows the battle_qq drawable. Any other value, including a
                // missing field that reads as 0, shows battle_wx.
                if (platform == 1) {
                    platformImage.setImageResource(R.drawable.battle_qq);
                } else {
                    platformImage.setImageResource(R.drawable.battle_wx);
                }
            }

            // Message types other than 0, 1, 4 and 5 hide the info frame and zero the content
            // margins so the card sits flush.
            if (msgInfo.f_msgType != 0 &&
                    msgInfo.f_msgType != 1 &&
                    msgInfo.f_msgType != 4 &&
                    msgInfo.f_msgType != 5) {
                contentLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                contentView.setLayoutParams(params);
            } else {
                // A group id of 0 takes the common binding. Inside a group, only type 0 binds a
                // header; types 1, 4 and 5 get none here.
                if (msgInfo.f_groupId == 0) {
                    bindCommon(msgInfo);
                } else {
                    if (msgInfo.f_msgType == 0) {
                        // Rank 5 takes the stranger binding. Other ranks take the member binding
                        // with the chat name colour.
                        if (5 == msgInfo.f_fromRoleRank) {
                            bindStranger(msgInfo);
                        } else {
                            bindMember(msgInfo);
                            nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void initView() {
        findViews();

        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        contentView = findViewById(R.id.content_view);
        heroImage = (ImageView) findViewById(R.id.iv_hero);
        platformImage = (ImageView) findViewById(R.id.iv_platform);
        modeText = (TextView) findViewById(R.id.tv_mode);
        levelText = (TextView) findViewById(R.id.tv_level);
    }

    /**
     * Reads itemData when tapped, so it opens whatever message is bound at that moment.
     */
    private View.OnClickListener openGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBattleGroup(hostContext, itemData.msgInfo);
        }
    };

    /**
     * Does nothing without a current role, a payload, or a positive battleGroupId. The context
     * must be an Activity, because it is cast before the launch.
     */
    public static void openBattleGroup(Context context, MsgInfo msgInfo) {
        Role role = AccountMgr.getInstance().getCurrentRole();

        JSONObject payload = ChatUtil.parseLinkPayload(msgInfo);
        if (role != null && payload != null) {
            long battleGroupId = StringUtils.getJsonLong(payload, "battleGroupId");
            if (battleGroupId > 0) {
                int isInvite = payload.optInt("isInvite");
                // Passes the payload's isInvite flag, with 0 when it is absent, and the message's
                // creation time along with the role and group ids.
                OpenBlackChatFragment.launch((Activity) context, role.f_roleId, battleGroupId,
                        null, null, isInvite, msgInfo.f_createTime);
            }
        }
    }

    /**
     * Builds one of four lines, depending on which of level name and win rate are empty. Labels
     * are dark, values blue, and suffixes and connectors gray. For example, level "L", win rate
     * "60", win-rate suffix "%" and an empty level suffix give "要求:L,胜率 60%".
     */
    public static TextParser buildRequirementText(Context context, String levelName, String winRate, String winRateSuffix, String levelSuffix) {
        TextParser textParser = new TextParser();
        int textSize = (int) context.getResources().getDimension(R.dimen.textsize_18px);
        int colorBlue = context.getResources().getColor(R.color.battle_limit_blue);
        int colorGray = context.getResources().getColor(R.color.c_a9a9a9);
        int colorDark = context.getResources().getColor(R.color.c_575757);
        // With neither requirement given, the line is just the gray no-limit string.
        if (TextUtils.isEmpty(levelName) && TextUtils.isEmpty(winRate)) {
            textParser.append(context.getString(R.string.battle_no_limit), textSize, colorGray, 0);
        } else if (TextUtils.isEmpty(levelName)) {
            // Only a win rate is given: label, gray "胜率", the blue value, then the optional
            // suffix.
            textParser.append("要求:", textSize, colorDark, 0);
            textParser.append("胜率", textSize, colorGray, 0);
            textParser.append(winRate, textSize, colorBlue, 0);
            if(!TextUtils.isEmpty(winRateSuffix)){
                textParser.append(winRateSuffix, textSize, colorGray, 0);
            }
        } else if (TextUtils.isEmpty(winRate)) {
            // Only a level name is given: label, the blue name, then the optional level suffix.
            textParser.append("要求:", textSize, colorDark, 0);
            textParser.append(levelName, textSize, colorBlue, 0);
            if(!TextUtils.isEmpty(levelSuffix)){
                textParser.append(levelSuffix, textSize, colorGray, 0); 
            }
        } else {
            // Both are given: the level part comes first, then ",胜率 " and the win-rate part, each
            // followed by its optional suffix.
            textParser.append("要求:", textSize, colorDark, 0);
            textParser.append(levelName, textSize, colorBlue, 0);
            if(!TextUtils.isEmpty(levelSuffix)){
                textParser.append(levelSuffix, textSize, colorGray, 0);
            }
            textParser.append(",胜率 ", textSize, colorGray, 0);
            textParser.append(winRate, textSize, colorBlue, 0);
            if(!TextUtils.isEmpty(winRateSuffix)){
                textParser.append(winRateSuffix, textSize, colorGray, 0);
            }
        }

        return textParser;
    }

}
