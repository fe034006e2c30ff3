/*
 * Renders the right-side battle request chat message: the sender's avatar group, a hero icon, a
 * mode name, requirement text and one of two platform icons, all taken from the message's link
 * payload. initView looks up the views and must run before bindView. Tapping the card opens the
 * battle group through BattleLeftItemView.openBattleGroup. That method, and buildRequirementText,
 * are shared with BattleLeftItemView.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer;

import org.json.JSONObject;

/**
 * @brief 对战申请item(右侧)
 */
public class BattleRightItemView extends ChatItemView {

    private View contentView;
    private ImageView heroImage;
    private ImageView platformImage;
    private TextView modeText;
    private TextView levelText;

    public BattleRightItemView(Context context) {
        super(context);
        this.hostContext = context;
    }

    /**
     * The hero icon options round the corners by 10 dp converted to pixels, cache images in memory
     * and on disk, and apply EXIF orientation.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .displayer(new CornerRoundedBitmapDisplayer(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10), 1)).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).build();

    private Context hostContext;

    /**
     * The listener reads itemData at click time rather than the view tag, so it opens the most
     * recently bound message.
     */
    private OnClickListener openGroupListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            BattleLeftItemView.openBattleGroup(hostContext, itemData.msgInfo);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.chat_battle_right_view;
    }

    @Override
    protected void bindView() {
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        MsgInfo msgInfo = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        // The avatar group is bound before the payload check, so it still shows when the payload
        // does not parse.
        bindAvatarGroup(roleInfo, avatarGroup);

        contentView.setTag(msgInfo);
        contentView.setOnClickListener(openGroupListener);
        contentView.setOnLongClickListener(longClickListener);

        JSONObject json = ChatUtil.parseLinkPayload(msgInfo);
        if (json != null) {
            String heroIcon = json.optString("icon");
            String requireWinRate = json.optString("requireWinRate");
            String modeName = json.optString("modeName");
            String requireLevelName = json.optString("requireLevelName");
            String levelSuffix = json.optString("requireLevelSuffix");
            String winRateSuffix = json.optString("requireWinRateSuffix");
            int platformType = json.optInt("platformType");

            modeText.setText(modeName);
            ImageLoader.getInstance().displayImage(heroIcon, heroImage, imageOptions);
            // The shared builder combines the level and win-rate requirements with their suffixes
            // and writes the result into levelText.
            BattleLeftItemView.buildRequirementText(hostContext, requireLevelName, requireWinRate, winRateSuffix, levelSuffix).parse(levelText);
            // Only platformType 1 gets battle_qq; any other value, including 0 for a missing key,
            // gets battle_wx.
            if (platformType == 1) {
                platformImage.setImageResource(R.drawable.battle_qq);
            } else {
                platformImage.setImageResource(R.drawable.battle_wx);
            }
        }

        // 消息类型不是 0、1、4、5 时隐藏信息栏并去掉内容边距
        if (msgInfo.f_msgType != 0 && msgInfo.f_msgType != 1 && msgInfo.f_msgType != 4
                && msgInfo.f_msgType != 5) {
            contentLayout.setVisibility(View.GONE);
            // The cast requires contentView's parent to supply LinearLayout parameters; any other
            // parameter type throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            contentView.setLayoutParams(params);
        } else {
            // When f_groupId is 0, bindCommon handles all four types. When f_groupId is non-zero,
            // only type 0 is bound further, chosen by sender rank, and types 1, 4 and 5 get no
            // extra binding.
            if (msgInfo.f_groupId == 0) {
                bindCommon(msgInfo);
            } else if (msgInfo.f_msgType == 0) {
                // Rank 5 is bound as a stranger, and every other rank as a member.
                if (msgInfo.f_fromRoleRank == 5) {
                    bindStranger(msgInfo);
                } else {
                    bindMember(msgInfo);
                }
            }
        }
    }

    @Override
    protected void initView() {
        // findViews runs before the lookups below. contentLayout is assigned here from info_frame,
        // and bindView's hiding branch depends on it.
        findViews();
        contentView = findViewById(R.id.content_view);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        heroImage = (ImageView) findViewById(R.id.iv_hero);
        platformImage = (ImageView) findViewById(R.id.iv_platform);
        modeText = (TextView) findViewById(R.id.tv_mode);
        levelText = (TextView) findViewById(R.id.tv_level);
    }
}
