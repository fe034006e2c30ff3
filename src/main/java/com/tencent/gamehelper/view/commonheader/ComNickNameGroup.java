/*
 * Abstract nickname row of a header: level badge, nickname with optional remark override and
 * color, VIP badge with a tip popup, online-status icon and text, and last-online time. Subclasses
 * only choose the layout. The constructor inflates it and initViews looks up children by id; a
 * child missing from the layout stays null, and the setters guarded by a null check then do
 * nothing. bind pushes one RoleInfo through the setters and stores the context first, because the
 * VIP popup is built from it.
 */
package com.tencent.gamehelper.view.commonheader;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.utils.StringUtils;

public abstract class ComNickNameGroup extends RelativeLayout implements HeaderBindable {
    protected Context context;
    protected TextView levelView;
    protected TextView nicknameView;
    protected View onlineLayout;
    protected ImageView vipView;
    protected ImageView onlineStateView;
    protected TextView onlineText;
    protected TextView onlineTimeView;

    public ComNickNameGroup(Context context) {
        this(context, null);
    }

    public ComNickNameGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComNickNameGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutId runs inside this constructor, before subclass fields are initialised, so
        // overrides must return a constant resource id.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    @Override
    public void bind(Context context,RoleInfo roleInfo) {
        // This must be stored before setVipView, which is passed this.context for its popup.
        this.context = context;
        setLevel(roleInfo.userLevel);
        // RoleInfo.showStatus serves as the flag that lets a remark replace the nickname.
        setNicknameWithRemark(roleInfo.userId, roleInfo.roleId, roleInfo.nickname, roleInfo.showStatus);
        setNicknameColorFromHex(roleInfo.nickNameColor);
        setVipView(this.context, roleInfo.vipTips);
        setOnlineState(roleInfo.onlineStatus, roleInfo.notifyOnline);
        setOnlineTime(roleInfo.offlineTimeStr);
    }

    public void initViews() {
        levelView = (TextView)findViewById(R.id.user_level);
        nicknameView = (TextView)findViewById(R.id.nickname);
        vipView = (ImageView)findViewById(R.id.vip_view);
        onlineLayout = findViewById(R.id.online_layout);
        onlineStateView = (ImageView) findViewById(R.id.online_state);
        onlineText = (TextView) findViewById(R.id.online_text);
        onlineTimeView = (TextView)findViewById(R.id.tv_time_online);
    }

    public abstract int getLayoutId();

    public void setNicknameColor(int color) {
        if (nicknameView != null) {
            nicknameView.setTextColor(color);
        }
    }

    /**
     * Colors only the first case-sensitive match in the text currently shown, so call it after the
     * nickname is set. For example, text "abcab" searched for "ab" colors characters 0 to 2; with
     * no match the text is left unchanged.
     */
    public void highlightNickname(int color, String searchName) {
        if(!TextUtils.isEmpty(searchName)){
            String nickName = nicknameView.getText().toString();
            if(!TextUtils.isEmpty(nickName)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(nickName);
                int findIndex = nickName.indexOf(searchName);
                if (findIndex != -1) {
                    ForegroundColorSpan highlightColorSpan = new ForegroundColorSpan(color);
                    builder.setSpan(highlightColorSpan, findIndex, findIndex + searchName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nicknameView.setText(builder);
                }
            }
        }
    }

    /**
     * Uses TextView's default unit, scaled pixels; setNicknameSize lets the caller pick the unit.
     */
    public void setNickNameSize(float nickNameSize) {
        if (nicknameView != null) {
            nicknameView.setTextSize(nickNameSize);
        }
    }

    public void setNicknameSize(int unit, float size) {
        if (nicknameView != null) {
            nicknameView.setTextSize(unit, size);
        }
    }

    /**
     * Unlike setNicknameWithRemark, this shows the text exactly as given, with no remark lookup.
     */
    public void setNickname(String nickname) {
        if (nicknameView != null) {
            if (TextUtils.isEmpty(nickname)) {
                nicknameView.setVisibility(View.GONE);
            } else {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(nickname);
            }
        }
    }

    public void setNicknameMaxWidth(int width) {
        if (null != nicknameView) {
            nicknameView.setMaxWidth(width);
        }
    }

    public void setOnlineVisibility(int vis) {
        if (null != onlineLayout) {
            onlineLayout.setVisibility(vis);
        }
    }
    
    public void setLevelVisibility(int vis) {
        if (null != levelView) {
            levelView.setVisibility(vis);
        }
    }

    public void setLevel(String level) {
        setLevelText(levelView, level);
    }

    /**
     * Static so other views can reuse the same styling. A non-empty level is shown with a
     * monospace span over the whole string, and a tap shows a short toast with the user_level_tip
     * string; an empty level hides the view.
     */
    public static void setLevelText(TextView levelView, String level) {
        if (levelView != null) {
            levelView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(level)) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                levelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PushManager.getInstance().getContext(), PushManager.getInstance().getContext().getResources().getString(R.string.user_level_tip), Toast.LENGTH_SHORT).show();
                    }
                });
                int len = level.length();
                SpannableString spannableString = new SpannableString(level);
                spannableString.setSpan(new TypefaceSpan("monospace"), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelView.setText(spannableString);
            }
        }
    }

    // showRemark 为 true 且不是当前账号时，优先显示备注
    public void setNicknameWithRemark(long userId, long roleId, String nickname, boolean showRemark) {
        if (nicknameView != null) {
            if (TextUtils.isEmpty(nickname)) {
                nicknameView.setVisibility(View.GONE);
            } else {
                nicknameView.setVisibility(View.VISIBLE);
                AccountMgr.PlatformAccountInfo loginData = AccountMgr.getInstance().getPlatformAccountInfo();
                // The own id falls back to 0 without account info, so any non-zero userId then
                // counts as another user.
                long selfUserId = loginData != null ? StringUtils.parseLong(loginData.userId) : 0;

                if (showRemark && userId != selfUserId) {
                    // A remark stored for the user id wins; only when it is empty is the role-id
                    // lookup used, and that lookup is handed the nickname as its second argument.
                    String remark = RemarkManager.getInstance().getRemarkByUserId(userId);
                    if (TextUtils.isEmpty(remark)) {
                        nickname = RemarkManager.getInstance().getRemarkByRoleId(roleId, nickname);
                    } else {
                        nickname = remark;
                    }
                }
                nicknameView.setText(nickname);
            }
        }
    }

    public void setNicknameColorFromHex(String color) {
        if (nicknameView != null) {
            if (TextUtils.isEmpty(color)) {
                // An empty color falls back to the c3 color resource; otherwise the string goes
                // through StringUtils.parseColorId.
                nicknameView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c3));
            } else {
                int colorValue = StringUtils.parseColorId(color);
                nicknameView.setTextColor(colorValue);
            }
        }
    }

    /**
     * Same parsing as setNicknameColorFromHex, but the caller supplies the fallback color for an
     * empty string.
     */
    public void setNicknameColorOrDefault(String color, int defaultColor) {
        if (nicknameView != null) {
            if (TextUtils.isEmpty(color)) {
                nicknameView.setTextColor(defaultColor);
            } else {
                int colorValue = StringUtils.parseColorId(color);
                nicknameView.setTextColor(colorValue);
            }
        }
    }

    public void setVipView(Context context, final String vipTips) {
        if (vipView != null) {
            if (TextUtils.isEmpty(vipTips)) {
                vipView.setVisibility(View.GONE);
            } else {
                vipView.setVisibility(View.VISIBLE);
                // The popup is built from the context passed in, not this.context, and is anchored
                // to the tapped badge; empty tips hide the badge, but a listener set by an earlier
                // call stays attached.
                vipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(vipTips)) {
                            VipTipsPopup popup = new VipTipsPopup(context, vipTips);
                            popup.show(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Status -1 or less hides the whole row, and 0 is offline in c4; 1, 3 and 4 are online labels
     * in c10. hasNotify 1 picks the notify variant of the icon. Any other non-negative status,
     * such as 2, shows the row but keeps the previous icon and text.
     */
    public void setOnlineState(int status, int hasNotify) {
        if (onlineLayout != null && onlineStateView != null && onlineText != null) {
            if (status <= -1) {
                onlineLayout.setVisibility(View.GONE);
            } else {
                onlineLayout.setVisibility(View.VISIBLE);
                onlineStateView.setVisibility(View.VISIBLE);
                onlineText.setVisibility(View.VISIBLE);
                if (status == 0) {
                    onlineStateView.setBackgroundResource((hasNotify == 1) ? R.drawable.smoba_notify_offline : R.drawable.smoba_offline);
                    onlineText.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c4));
                    onlineText.setText("离线");
                } else if (status == 1) {
                    onlineStateView.setBackgroundResource((hasNotify == 1) ? R.drawable.smoba_notify_online : R.drawable.smoba_online);
                    onlineText.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                    onlineText.setText("助手在线");
                } else if (status == 3) {
                    onlineStateView.setBackgroundResource((hasNotify == 1) ? R.drawable.smoba_notify_online : R.drawable.smoba_online);
                    onlineText.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                    onlineText.setText("游戏在线");
                } else if (status == 4) {
                    onlineStateView.setBackgroundResource((hasNotify == 1) ? R.drawable.smoba_notify_online : R.drawable.smoba_online);
                    onlineText.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                    onlineText.setText("游戏中");
                }
            }
        }
    }

    public void setOnlineLayoutVisibility(int visibility) {
        if (null != onlineLayout) {
            onlineLayout.setVisibility(visibility);
        }
    }

    public void setOnlineTime(String timeStr) {
        if (onlineTimeView != null) {
            // An empty time hides the view, so binding a RoleInfo without offlineTimeStr clears a
            // time left from an earlier bind.
            if (TextUtils.isEmpty(timeStr)) {
                onlineTimeView.setVisibility(View.GONE);
            } else {
                onlineTimeView.setVisibility(View.VISIBLE);
                onlineTimeView.setText(timeStr);
            }
        }
    }

    public void setOnlineTimeVisibility(int visibility) {
        if (null != onlineTimeView) {
            onlineTimeView.setVisibility(visibility);
        }
    }

}
