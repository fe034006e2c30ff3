/*
 * Header that BaseHomeHeaderView.createHeader builds for gameType 1 when user and role ids differ.
 * It shows a back button, wires its message, add-friend and remove-blacklist buttons to itself as
 * click listener, and hides the small avatar.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.View;

import com.tencent.gamehelper.codol.R;

public class FriendCommonHeaderView extends FriendHomeBaseHeaderView implements View.OnClickListener {

    public FriendCommonHeaderView(Context context, int type, long userId, long roleId, boolean isSelf) {
        super(context, type, userId, roleId, isSelf);
    }

    private View backBtn;

    private View avatarView;


    @Override
    public void bindViews(View view) {
        // Every id looked up here must exist in home_page_title_view, because each result is used
        // without a null check.
        backBtn = view.findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        avatarView = view.findViewById(R.id.tgt_id_rolecard_small_avatar);
        avatarView.setVisibility(GONE);

        addGameFriendView = view.findViewById(R.id.add_friend_btn);
        addGameFriendView.setOnClickListener(this);

        sendMsgView = view.findViewById(R.id.send_msg_btn);
        sendMsgView.setOnClickListener(this);

        delBlacklistView = view.findViewById(R.id.del_blacklist_btn);
        delBlacklistView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_page_title_view;
    }

    @Override
    public void onClick(View v) {
        // Back asks the fragment to finish its host, so setFragment must have run before the view
        // is clickable. Remove-blacklist opens a dialog, and add-friend delegates to addFriend.
        switch (v.getId()) {
            case R.id.del_blacklist_btn:
                showRemoveBlacklistDialog();
                break;
            case R.id.send_msg_btn:
                logAdminInfo();
                break;
            case R.id.add_friend_btn:
                addFriend();
                break;
            case R.id.back:
                fragment.finishHost();
                break;
        }
    }
}
