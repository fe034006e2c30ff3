package com.tencent.gamehelper.start;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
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

    /**
     * What the start leaves for the chat screens: game 20001 with roles and chat, its main role
     * 30001 (Ming) current, the own contact 10001 and the known role 40001 (Hong).
     */
    public static GameItem withRole() {
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
        // the chats start empty: stored messages and sessions outlive other tests
        com.tencent.gamehelper.storage.MsgStorage.getInstance().delAll();
        com.tencent.gamehelper.storage.SessionStorage.getInstance().delAll();
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_role = true;
        game.f_chat = true;
        game.f_param = "{}";
        game.f_gameName = "王者荣耀";
        GameStorage.getInstance().addOrUpdate(game, false);
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        role.f_common = 1;
        role.f_roleName = "Ming";
        // as the role list from the server gives it: the game's open id of the account
        role.f_openId = "open-10001";
        RoleStorage.getInstance().addOrUpdate(role, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        AccountMgr.getInstance().setCurrentRole(role);
        AppContact me = new AppContact();
        me.f_userId = 10001L;
        me.f_nickname = "Ming";
        AppContactStorage.getInstance().addOrUpdate(me, false);
        Contact friend = new Contact();
        friend.f_roleId = 40001L;
        friend.f_gameId = 20001;
        friend.f_roleName = "Hong";
        ContactStorage.getInstance().addOrUpdate(friend, false);
        return game;
    }
}
