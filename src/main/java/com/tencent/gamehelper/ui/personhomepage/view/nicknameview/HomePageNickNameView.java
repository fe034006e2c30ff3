/*
 * Supplies the nickname header for every type except 20003, adding a VIP icon, an avatar border
 * image and a nickname color taken from the contact. It swaps in its own sex drawables and shows
 * the avatar count as a bare number. Its refreshExtras runs at the end of each base onEnabled pass
 * that finds valid ids, and it updates the VIP icon, border and name color. Taps on another user's
 * avatar are reported through GameStatReporter, and applySkin switches the activity theme for a
 * type.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ThemeResources;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

public class HomePageNickNameView extends BaseNickNameView {
    /**
     * Assigned only after super returns, so it is null while initViews runs; refreshExtras reads
     * it later, after data is bound.
     */
    private Context activityContext;
    private View vipView;

    public HomePageNickNameView(Context activityContext, ViewGroup parent, int viewType) {
        super(activityContext, parent, viewType);
        this.activityContext = activityContext;
    }

    @Override
    protected void initViews(View view) {
        nickNameLayout = view.findViewById(R.id.home_page_nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        avatar = (ImageView) view.findViewById(R.id.home_page_avatar);
        // The border color comes from the theme resources for viewType, which the base constructor
        // has already set; only a CircleImageView receives it.
        int color = ThemeResources.getColor(viewType,R.color.home_page_avatar_border_common);
        if(avatar instanceof CircleImageView){
            ((CircleImageView) avatar).setBorderColor(color);
        }
        avatar.setOnClickListener(this);
        avatarBorder = (ImageView) view.findViewById(R.id.home_page_avatar_border);
        avatarNum = (TextView) view.findViewById(R.id.avatar_num);
        nickName = (TextView) view.findViewById(R.id.nick_name);
        sexTag = view.findViewById(R.id.sex_tag);
        userLevel = (TextView) view.findViewById(R.id.user_level);

        followedNum = (TextView) view.findViewById(R.id.followed_num);
        todayNum = (TextView) view.findViewById(R.id.today_num);
        totalNum = (TextView) view.findViewById(R.id.total_num);

        followedLayout = view.findViewById(R.id.followed_layout);
        followedLayout.setOnClickListener(this);
        todayNumLayout = view.findViewById(R.id.today_num_layout);
        todayNumLayout.setOnClickListener(this);
        totalNumLayout = view.findViewById(R.id.total_num_layout);
        totalNumLayout.setOnClickListener(this);

        remark = (ImageView) view.findViewById(R.id.remark);
        remark.setVisibility(View.GONE);

        // The VIP icon starts hidden, and refreshExtras shows it when the contact has VIP tips.
        vipView = view.findViewById(R.id.vip_view);
        vipView.setVisibility(GONE);
        vipView.setOnClickListener(this);
    }

    @Override
    public void onConfig(HomePageInfo info) {
        // the remark entry shows where the server gives the page its menu towards the owner
        remark.setVisibility(info.hasMenuList ? VISIBLE : GONE);
        // The click listener is set here because initViews leaves the remark icon without one.
        remark.setOnClickListener(this);
    }

    @Override
    public float getNickNameHeight() {
        return getResources().getDimension(R.dimen.smoba_nick_name_height);
    }

    @Override
    protected void updateSexTag(int sex) {
        switch (sex) {
            case 1:
                sexTag.setVisibility(VISIBLE);
                sexTag.setBackgroundResource(R.drawable.smoba_male);
                break;
            case 2:
                sexTag.setVisibility(VISIBLE);
                sexTag.setBackgroundResource(R.drawable.smoba_female);
                break;
            default:
                sexTag.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void setAvatarNum(int num) {
        if (avatarNum != null) {
            avatarNum.setText("" + num);
        }
    }

    @Override
    public void refreshExtras() {
        AppContact appContact = AppContactManager.getInstance().getAppContact(userData.userId);
        // When there is no cached contact, the VIP icon is hidden, and the border and name color
        // keep their earlier state.
        if (appContact != null && !TextUtils.isEmpty(appContact.f_vipTips)) {
            vipView.setVisibility(VISIBLE);
        } else {
            vipView.setVisibility(GONE);
        }
        // The border image loads only when the contact has one; an empty value does not clear a
        // border set earlier.
        if(appContact != null && !TextUtils.isEmpty(appContact.f_border)){
            ComAvatarViewGroup.loadAvatar(avatarBorder,appContact.f_border);
        }
        if(appContact != null && !TextUtils.isEmpty(appContact.f_nickNameColor)){
            // The name color is set only when f_nickNameColor is present, and the name is then
            // taken out of the skin manager for activityContext so a theme change keeps it.
            int id = StringUtils.parseColorId(appContact.f_nickNameColor);
            nickName.setTextColor(id);
            SkinThemeManager.getInstance().unregisterView(nickName,activityContext);
        }
    }

    @Override
    public void applySkin(Context context,int type) {
        // Maps type to an activity theme style and applies it to the given context through the
        // skin manager.
        int styleId = SkinThemeResolver.getActivityThemeStyle(type);
        SkinThemeManager.getInstance().setTheme(context,styleId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_page_nick_name_layout;
    }


    @Override
    public void onLayoutClicked() {
        GameStatReporter.reportAvatarClick();
    }
}
