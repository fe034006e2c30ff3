/*
 * Supplies the CFM layout for the nickname header and binds its child views into the base fields,
 * wiring the avatar and the three counter layouts to the base click handler. The remark icon is
 * hidden, and because onConfig does nothing it stays hidden; nickNameLayout, avatarBorder and
 * vipView are left unbound here.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;

public class CFMNickNameView extends BaseNickNameView {

    public CFMNickNameView(Context context, ViewGroup parent, int viewType) {
        super(context, parent, viewType);
    }

    /**
     * Runs from the base constructor, so only base state set before it, such as viewType, is
     * available.
     */
    @Override
    protected void initViews(View view) {
        avatar = (ImageView) view.findViewById(R.id.home_page_avatar);
        avatar.setOnClickListener(this);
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
    }

    @Override
    public void onConfig(HomePageInfo info) {

    }

    /**
     * Height in pixels from the nick_name_layout_height_with_moment dimension.
     */
    @Override
    public float getNickNameHeight() {
        return getResources().getDimension(R.dimen.nick_name_layout_height_with_moment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cfm_home_page_name_layout;
    }
}
