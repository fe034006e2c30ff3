/*
 * Shows one chat group's rooms in a ChatRoomGridFragment. start passes the group id and title as
 * the GROUP_ID and TITLE extras that the fragment reads from this activity's intent.
 */
package com.tencent.gamehelper.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class ChatRoomActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);

        ChatRoomGridFragment fragment = new ChatRoomGridFragment();
        // On recreation the fragment manager restores the earlier fragment, so the new one is
        // added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }

    public static void start(Context context, long groupId, String title) {
        Intent starter = new Intent(context, ChatRoomActivity.class);
        starter.putExtra("GROUP_ID", groupId);
        starter.putExtra("TITLE", title);
        context.startActivity(starter);
    }
}
