package com.tencent.gamehelper.ui.chat.openblack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;

/**
 * Started by a battle-room push whose sponsor started the game: it launches the game with the
 * sponsor's game data (extras GAMEID, ROLEID, GROUPID, SPONSORGAMEDATA) and closes.
 */
public class OpenGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int gameId = intent.getIntExtra("GAMEID", 0);
        long roleId = intent.getLongExtra("ROLEID", 0L);
        String gameData = intent.getStringExtra("SPONSORGAMEDATA");
        GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        if (gameItem != null) {
            OpenBlackChatFragment.startGame(this, gameItem, role, gameData);
        }
        finish();
    }
}
