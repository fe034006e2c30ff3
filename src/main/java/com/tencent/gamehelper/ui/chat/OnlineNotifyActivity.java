/*
 * Shows friend online reminders for one role as a paged list. start() checks its arguments and
 * packs the role id and contact list into the intent. onCreate reads them back and gives them to
 * OnlineNotifyAdapter. The page finishes at once when either value is missing or the list is
 * empty.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.ui.adapter.OnlineNotifyAdapter;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineNotifyActivity extends BaseActivity {

    private long roleId;

    /***
     *@param listData intent中传递的参数列表的实例為ArrayList
     */
    public static void start(Context context, long roleId, ArrayList<Contact> listData) {
        // Nothing is launched when roleId is 0, context is null, or the list is null or empty.
        if (roleId == 0 || context == null || listData == null || listData.size() == 0) {
            return;
        }

        Intent intent = new Intent(context, OnlineNotifyActivity.class);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
        // An ArrayList is Serializable, which is why loadContacts reads it back with
        // getSerializableExtra.
        intent.putExtra("KEY_CHAT_CONTACT_LIST", listData);
        // 非Activity的context启动时需要新任务
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_notify);

        loadContacts();
    }

    private void loadContacts() {
        setTitle(getString(R.string.friend_online_awake));

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. The check below needs roleId > 0, which is
        // stricter than start's != 0: roleId -5 passes start but finishes here.
        roleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", 0);
        Serializable listInfo = intent.getSerializableExtra("KEY_CHAT_CONTACT_LIST");
        boolean needFinish = true;
        if (listInfo != null && roleId > 0) {
            // The extra is cast to List<Contact> without a type check, because start only puts an
            // ArrayList<Contact> under this key.
            if (((List<Contact>) listInfo).size() > 0) {
                needFinish = false;
                PageListView listView = (PageListView) findViewById(R.id.lv_onlineNotifyContact);
                OnlineNotifyAdapter adapter = new OnlineNotifyAdapter(this, (List<Contact>) listInfo, roleId);
                listView.setPageAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        if (needFinish) {
            // 没有数据返回,结束页面
            finish();
        }
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 空实现
        }
    };
}
