/*
 * Bottom action bar of the home page: initViews finds the container and four buttons in
 * home_bottom_layout and registers this view as each button's click listener, while the fields and
 * the click handling are inherited from BaseHomeBottomView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.codol.R;

public class HomeBottomView extends BaseHomeBottomView {

    public HomeBottomView(Context context) {
        super(context);
    }

    public HomeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        // Each id must exist in the inflated layout, otherwise the following setOnClickListener
        // call throws.
        bottomContainer = findViewById(R.id.home_bottom_layout);
        addGameFriendView = findViewById(R.id.add_game_friend_btn);
        addGameFriendView.setOnClickListener(this);
        sendMsgView = findViewById(R.id.send_msg_btn);
        sendMsgView.setOnClickListener(this);
        addFriendView = findViewById(R.id.add_friend_btn);
        addFriendView.setOnClickListener(this);
        removeBlacklistView = findViewById(R.id.del_blacklist_btn);
        removeBlacklistView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_bottom_layout;
    }
}
