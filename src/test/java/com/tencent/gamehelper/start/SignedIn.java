package com.tencent.gamehelper.start;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;

/** What a finished start leaves for tests that open a screen directly: account 10001 signed in, game 20001 current. */
public final class SignedIn {
    private SignedIn() {}

    public static GameItem withGame() {
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "王者荣耀";
        game.f_param = "{}";
        GameStorage.getInstance().addOrUpdate(game);
        // as the game setting scene does once it has stored the games
        GameManager.getInstance().updateGames();
        AccountMgr.getInstance().setCurrentGame(20001, false);
        return game;
    }
}
