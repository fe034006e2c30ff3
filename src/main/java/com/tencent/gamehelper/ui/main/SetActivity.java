package com.tencent.gamehelper.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.about.AboutActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.setting.HostSwitchActivity;
import com.tencent.gamehelper.ui.setting.UnBindAccountActivity;
import com.tencent.gamehelper.utils.LoginUtil;

/**
 * Settings, opened from the drawer with the current game in "game_ID": account management,
 * phone binding, unbinding the signed-in account, host switch (which closes itself in release
 * builds), about, and sign-out.
 */
public class SetActivity extends BaseActivity {
    static final String[] ENTRIES = {"帐号管理", "绑定手机", "解除绑定", "切换服务器", "关于", "退出登录"};

    private int gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTitle("设置");
        gameId = getIntent().getIntExtra("game_ID", 0);
        ListView list = (ListView) findViewById(R.id.set_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRIES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
    }

    private void open(int position) {
        switch (position) {
            case 0:
                AccountManageActivity2.start(this, gameId == 0 ? -1 : gameId);
                break;
            case 1:
                startActivity(new Intent(this, BindPhoneNumActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, UnBindAccountActivity.class)
                        .putExtra("login_account", GlobalPreferences.getInstance().getString("account_name")));
                break;
            case 3:
                startActivity(new Intent(this, HostSwitchActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 5:
                LoginUtil.logoutAccount(this);
                finish();
                break;
        }
    }
}
