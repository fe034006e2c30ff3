/*
 * A home-page header that shows either a back button or a small avatar, depending on whether the
 * inherited fragment reports being in the main activity. bindViews must run before onInit, because
 * onInit reads the views it stores. Clicks on the two buttons go to onClick, and clicks elsewhere
 * on the header open PrivateInfoActivity.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;

/**
 * 头部header，包含返回按钮和小头像
 */
public class MyCommonHeaderView extends MyHomeBaseHeaderView implements View.OnClickListener {
    private View backButton;
    private View avatarButton;

    public MyCommonHeaderView(Context context,
                              int pageSource,
                              long roleId,
                              long sourceRoleId,
                              boolean isFollow) {
        super(context, pageSource, roleId, sourceRoleId, isFollow);
    }

    @Override
    public void bindViews(View headView) {
        backButton = headView.findViewById(R.id.back);
        avatarButton = headView.findViewById(R.id.tgt_id_rolecard_small_avatar);
        backButton.setOnClickListener(this);
        avatarButton.setOnClickListener(this);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logAdminInfo();

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_page_title_view;
    }

    @Override
    public void onInit() {
        // The hidden button keeps its listener from bindViews but cannot be clicked while GONE;
        // the visible one has its listener set again.
        if(fragment.isInMainActivity()){
            backButton.setVisibility(View.GONE);
            avatarButton.setVisibility(View.VISIBLE);
            avatarButton.setOnClickListener(this);
        }else{
            avatarButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
    }

    /**
     * Starts the activity from the inherited context with no extras.
     */
    private void logAdminInfo(){

        Intent _intent = new Intent(context, PrivateInfoActivity.class);
        context.startActivity(_intent);
    }

    /**
     * Dispatches by view id, so only the two buttons wired in bindViews trigger anything here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                fragment.finishHost();
                break;
            case R.id.tgt_id_rolecard_small_avatar:
                fragment.onEnterPage();
                break;
        }
    }

}
