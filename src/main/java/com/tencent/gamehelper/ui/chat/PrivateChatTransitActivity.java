/*
 * Invisible hand-off screen that reads the four chat ids (each -1 when missing) and the forced
 * flag, opens ChatActivity only when both a local-side id and a peer id are positive, and then
 * closes itself.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.os.Bundle;

public class PrivateChatTransitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception is swallowed, and then finish() is not reached.
        try {
            long receivedUserId = getIntent().getLongExtra("KEY_CHAT_RECEIVED_USER_ID", -1);
            long rolePrimaryKey =  getIntent().getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
            long friendUserId =  getIntent().getLongExtra("KEY_CHAT_FRIEND_USER_ID", -1);
            long contactPrimaryKey =  getIntent().getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
            boolean isForce = getIntent().getBooleanExtra("forced",false);
            // For example, receivedUserId=5 with friendUserId=-1 and contactPrimaryKey=-1 opens no
            // chat and just finishes.
            if ((receivedUserId > 0 || rolePrimaryKey > 0) && (friendUserId > 0 || contactPrimaryKey > 0)) {
                ChatActivity.startChat(PrivateChatTransitActivity.this,friendUserId,contactPrimaryKey,receivedUserId,rolePrimaryKey,isForce,null);
            }
            finish();
        }catch (Exception e){
        }
    }
}
