package com.tencent.gamehelper.ui.role;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;

/**
 * Asks the user to bind a game role before a screen that needs one. checkBindRole answers whether
 * a role of the game is bound and, when none is, opens this prompt; its confirm button leads to
 * the account manage screen of that game.
 */
public class RoleBindAlertActivity extends BaseActivity {
    private static final String KEY_GAME_ID = "gameId";

    /**
     * True when the game has a bound role; otherwise shows the prompt and gives false.
     */
    public static boolean checkBindRole(int gameId, Context context) {
        if (RoleManager.getInstance().isGameBindRole(gameId)) {
            return true;
        }
        show(gameId, context);
        return false;
    }

    /**
     * Shows the prompt when the game has no bound role.
     */
    public static void checkAndShow(int gameId, Context context) {
        checkBindRole(gameId, context);
    }

    private static void show(int gameId, Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RoleBindAlertActivity.class);
        intent.putExtra(KEY_GAME_ID, gameId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int gameId = getIntent().getIntExtra(KEY_GAME_ID, -1);
        new AlertDialog.Builder(this)
                .setMessage("绑定游戏角色后才能查看，是否去绑定？")
                .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManageActivity2.start(RoleBindAlertActivity.this, gameId);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
