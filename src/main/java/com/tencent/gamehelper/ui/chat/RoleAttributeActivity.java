/*
 * Hosts one RoleAttributeFragment that shows a role's attribute page, and gives static launch
 * helpers that build the intent starting it. The fragment reads its contact and role keys from
 * this activity's intent, not from its arguments, and sets this activity's title through
 * TitleListener.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.StringUtils;

/**
 * 「角色属性页面」Activity
 */
public class RoleAttributeActivity extends BaseActivity implements RoleAttributeFragment.TitleListener {
    private RoleAttributeFragment roleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        // The arguments bundle is empty. setTabInfo must run before the fragment's view is
        // created, or the title updates made in its initPresenter are dropped.
        roleFragment = new RoleAttributeFragment();
        Bundle bundle = new Bundle();
        roleFragment.setArguments(bundle);
        roleFragment.setTabInfo(this);
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, roleFragment).commitAllowingStateLoss();
    }

    public static void launch(Context context, long contactId) {
        // A role key of -1 makes the fragment fall back to the current role's id.
        launch(context, contactId, -1, null);
    }

    public static void launch(Context context, long contactId, long key, Intent intent) {
        // A contact id of zero or less starts nothing.
        if (contactId > 0) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(context, RoleAttributeActivity.class);
            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
            intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", key);
            // TO_USER_ID is the signed-in platform user id only when RoleManager knows the contact
            // as a role and account info exists. Otherwise it stays 0.
            long selfId = 0;
            Role role = RoleManager.getInstance().getRoleByRoleId(contactId);
            if (role != null) {
                AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
                if (info != null) {
                    selfId = StringUtils.parseLong(info.userId);
                }
            }
            intent.putExtra("TO_USER_ID", selfId);
            context.startActivity(intent);
        }
    }

    @Override
    public void updateTitle(CharSequence text) {
        setTitle(text);
    }
}
