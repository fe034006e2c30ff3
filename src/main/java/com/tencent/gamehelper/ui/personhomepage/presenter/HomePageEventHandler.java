/*
 * Subscribes a home page controller to storage, account, friendship, feed, remind-message and
 * remark events, then turns each event into an update of the fragment or of the inherited
 * listeners: configListener, roleListener and viewCallback. Construction calls registerEvents, and
 * eventProc routes each bound event id through one switch. Some cases filter on the calling thread
 * before posting anything, such as the friendship lookup, remind-message parsing and the game-id
 * checks. Most moment-related cases act only when pageInfo.userId equals pageInfo.myUserId, that
 * is, when the viewer is looking at their own page. State shared across cases is the inherited
 * pageInfo, fragment, mainHandler and eventBinder.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for storage, account and moment events and updates the personal home page in response.
 * Listener callbacks may arrive off the UI thread, so every view update is posted to mainHandler.
 * Nothing is bound when the fragment is null or needs no refresh.
 */
public class HomePageEventHandler  extends HomePageController implements EventListener{
    /**
     * registerEvents reads fragment, so it is called only after the superclass constructor has run
     * with the same fragment.
     */
    public HomePageEventHandler(HomePageBaseFragment fragment) {
        super(fragment);

        registerEvents();
    }

    /**
     * Binds 29 event ids to this handler in groups: contacts, games, roles, friendships,
     * selection, feed items, moment reminders, feed refresh, remarks, slider and account switch.
     */
    private void registerEvents() {
        // Without a refresh needed, eventBinder stays unassigned and this
        // handler never receives events.
        if (fragment == null || !fragment.isRefreshNeeded()) {
            return;
        }
        // Every bind names this object as the listener, so each id below is delivered to
        // eventProc.
        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        eventBinder.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventBinder.bind(EventId.ON_STG_APPCONTACT_DEL, this);

        eventBinder.bind(EventId.ON_STG_GAME_ADD, this);
        eventBinder.bind(EventId.ON_STG_GAME_MOD, this);
        eventBinder.bind(EventId.ON_STG_GAME_DEL, this);

        eventBinder.bind(EventId.ON_STG_ROLE_ADD, this);
        eventBinder.bind(EventId.ON_STG_ROLE_MOD, this);
        eventBinder.bind(EventId.ON_STG_ROLE_DEL, this);

        eventBinder.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventBinder.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        eventBinder.bind(EventId.ON_STG_APPFRIENDSHIP_DEL, this);

        eventBinder.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        eventBinder.bind(EventId.ON_MATCH_VISIBLE_CHANGE, this);

        eventBinder.bind(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventBinder.bind(EventId.ON_STG_FEED_ITEM_DEL, this);

        eventBinder.bind(EventId.ON_REMIND_MSG_RECEIVE, this);
        eventBinder.bind(EventId.ON_STG_MOMENT_NEW_MSG_READ, this);
        eventBinder.bind(EventId.ON_REMIND_MSG_VISITED, this);
        eventBinder.bind(EventId.ON_MOMENT_UNREAD_NUM, this);
        eventBinder.bind(EventId.ON_STG_MOMENT_NEW_MSG_REFRESH, this);
        eventBinder.bind(EventId.ADD_TIP_ON_HOME_PAGE_MOMENT_MENU, this);
        eventBinder.bind(EventId.ON_NEW_MOMENT_TIP, this);

        eventBinder.bind(EventId.ON_FEED_PAGE_REFRESH, this);

        eventBinder.bind(EventId.ON_STG_USER_REMARK_ADD, this);
        eventBinder.bind(EventId.ON_STG_USER_REMARK_MOD, this);
        eventBinder.bind(EventId.ON_STG_USER_REMARK_DEL, this);

        eventBinder.bind(EventId.ON_STG_MOMENT_SLIDER_ENTER, this);

        eventBinder.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    /**
     * Runs on whichever thread fires the event. data is final so the posted Runnables can capture
     * it. An id that matches no case does nothing.
     */
    @Override
    public void eventProc(EventId id, final Object data) {
        switch (id) {
            case ON_STG_APPCONTACT_ADD:
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_APPCONTACT_DEL:
                // Any contact add, change or delete, for any user, re-enables the config listener
                // and has the fragment refresh its tab.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (configListener != null) {
                            configListener.onEnabled(true);
                        }

                        if (fragment != null) {
                            fragment.notifyTab();
                        }
                    }
                });
                break;
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_APPFRIENDSHIP_DEL:
            case ON_STG_APPFRIENDSHIP_MOD:
                // The friendship lookup runs on the calling thread before anything is posted. Only
                // when the page owner and the viewer are app friends is the page marked as not a
                // stranger.
                if (AppFriendShipManager.getInstance().isAppFriend(
                        pageInfo.userId, pageInfo.myUserId)) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (fragment == null) {
                                return;
                            }

                            // The config is read from the fragment, changed, written back, and
                            // then passed to roleListener, so the listener sees the page as no
                            // longer a stranger's.
                            HomePageInfo homePageInfo = fragment
                                    .getPageConfig();

                            homePageInfo.isStranger = false;

                            fragment
                                    .setPageConfig(homePageInfo);

                            roleListener
                                    .onConfigChanged(homePageInfo);
                        }
                    });
                }
                break;
            case ON_ACCOUNT_SWITCH: {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Only the viewer's own page follows an account switch. The loop picks the
                        // first fragment role whose f_roleId equals the account's current role.
                        // For example, roles with ids [11, 42, 7] and current role 42 give
                        // selectRole(1). If nothing matches, the selection stays as it was.
                        if (pageInfo.userId == pageInfo.myUserId) {
                            Role role = AccountMgr
                                    .getInstance()
                                    .getCurrentRole();
                            if (role != null && fragment != null) {
                                List<Role> roleList = fragment.getRoles();
                                for (int i = 0; i < roleList.size(); i++) {
                                    Role r = roleList.get(i);
                                    if (r.f_roleId == role.f_roleId) {
                                        fragment.selectRole(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            }
            case ON_GAME_SELECT_CHANGED:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On the main thread the selected game ids are reloaded first and the
                        // fragment is cleared second.
                        loadSelectedGameIds();
                        if (null != fragment) {
                            fragment.onClear();
                        }
                    }
                });
                break;
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            // The raw event payload goes through to refreshCurrentRole unchanged,
                            // whichever of the add, modify or delete events fired.
                            fragment.refreshCurrentRole(data);
                        }

                    }
                });
                break;
            case ON_MATCH_VISIBLE_CHANGE:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing key falls back to its default, so an empty Bundle gives
                        // updateFriendState(false, false, 0).
                        if (data != null
                                && data instanceof Bundle) {
                            Bundle bundle = (Bundle) data;

                            boolean fromOthers = bundle
                                    .getBoolean("FROM_OTHERS",
                                            false);

                            boolean isMatchHidden = bundle
                                    .getBoolean("IS_MATCH_HIDDEN",
                                            false);

                            long roleId = bundle.getLong(
                                    "ROLE_ID", 0L);

                            if (fragment != null) {
                                fragment.updateFriendState(fromOthers,
                                        isMatchHidden, roleId);
                            }
                        }
                    }
                });
                break;
            case ON_STG_FEED_ITEM_ADD:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null
                                && data instanceof FeedItem) {
                            FeedItem item = (FeedItem) data;
                            // Only a feed item written by the page owner is shown. The 23 dp emoji
                            // size is converted to pixels once and passed as both size arguments.
                            if (item.f_userId == pageInfo.userId) {
                                int size = DisplayUtils.dipToPx(
                                        PushManager
                                                .getInstance()
                                                .getContext(),
                                        23);

                                CharSequence result = EmojiParser
                                        .parse(item.f_text,
                                                item.f_links, size,
                                                size);

                                // An empty or null parse result falls back to recomputing the
                                // moment state; updateMomentState gets true only on the viewer's
                                // own page.
                                if (TextUtils.isEmpty(result)) {
                                    updateMomentState(pageInfo.userId == pageInfo.myUserId);
                                } else if (viewCallback != null){
                                    viewCallback.onText(result);
                                }
                            }
                        }
                    }
                });
                break;
            case ON_STG_FEED_ITEM_DEL:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any feed deletion recomputes the moment state, whoever wrote the item.
                        updateMomentState(pageInfo.userId == pageInfo.myUserId);
                    }
                });
                break;
            case ON_REMIND_MSG_RECEIVE:
                // Filtering and parsing happen on the calling thread, and only a JSONObject whose
                // messageType is "momentRemind" reaches the viewer's own page.
                if (pageInfo.userId == pageInfo.myUserId
                        && data != null
                        && data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    String messageType = json
                            .optString("messageType");
                    if ("momentRemind"
                            .equals(messageType)) {
                        int gameId = json.optInt("gameId");
                        long currentRoleId = pageInfo.roleId;
                        int currentGameId = pageInfo.gameId;
                        // The game filter applies only when the page has no role. With roleId 0,
                        // page game 20 and message game 30, the break leaves the switch and
                        // nothing is posted. With a non-zero roleId every game passes.
                        if (currentRoleId == 0
                                && gameId != currentGameId) {
                            break;
                        }
                        // links is read as an array of arrays. The first inner array needs at
                        // least four entries, and index 3 holds the payload as a JSON string.
                        JSONArray links = json
                                .optJSONArray("links");
                        if (links != null && links.length() >= 1) {
                            JSONArray array = links
                                    .optJSONArray(0);
                            if (array != null && array.length() >= 4) {
                                // For example, a first inner array of [a, b, c,
                                // "{\"param\":{\"incrNum\":2}}"] leads to onStateIndex(true, 2).
                                String payload = array.optString(3);
                                JSONObject object;
                                // If the payload is not valid JSON, the exception is printed and
                                // no update is posted.
                                try {
                                    object = new JSONObject(
                                            payload);
                                    final JSONObject param = object
                                            .optJSONObject("param");
                                    if (param != null) {
                                        mainHandler
                                                .post(new Runnable() {
                                                    public void run() {
                                                        // A param without incrNum gives optInt's default of
                                                        // 0.
                                                        int incrNum = param
                                                                .optInt("incrNum");
                                                        if (viewCallback != null) {
                                                            viewCallback.onStateIndex(true,
                                                                    incrNum);
                                                        }
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case ON_STG_MOMENT_NEW_MSG_READ:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCallback != null) {
                            // The same flag call, onStateFlags(true, false, 0), is used for a
                            // read, for a refresh and for a visited local combined reminder.
                            viewCallback.onStateFlags(true, false,
                                    0);
                        }
                    }
                });
                break;
            case ON_REMIND_MSG_VISITED:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null
                                && data instanceof MsgInfo) {
                            // The stored reminder is looked up by the message's server id, and
                            // only a "momentRemind" type continues. A message that is not in
                            // storage is ignored.
                            MsgInfo msgInfo = (MsgInfo) data;
                            RemindMsg remindMsg = RemindMsgStorage
                                    .getInstance()
                                    .getRemindMsgBySvrId(
                                            msgInfo.f_svrId);
                            if (remindMsg != null
                                    && "momentRemind"
                                    .equals(remindMsg.f_messageType)) {
                                JSONObject jsonObject = ChatUtil
                                        .parseLinkPayload(msgInfo);
                                if (jsonObject != null) {
                                    int gameId = jsonObject
                                            .optInt("gameId");
                                    long currentRoleId = pageInfo.roleId;
                                    int currentGameId = pageInfo.gameId;
                                    // This is the same no-role game filter as for received
                                    // reminders. The return here leaves only this Runnable.
                                    if (currentRoleId == 0
                                            && gameId != currentGameId) {
                                        return;
                                    }
                                    JSONObject param = jsonObject
                                            .optJSONObject("param");
                                    if (param != null) {
                                        // Flags are reset only when the payload has a param object
                                        // and isLocalCombineMsg is true. Any other visited
                                        // reminder changes nothing.
                                        boolean isLocalMsg = jsonObject
                                                .optBoolean(
                                                        "isLocalCombineMsg");
                                        if (isLocalMsg) {
                                            if (viewCallback != null) {
                                                viewCallback.onStateFlags(true,
                                                        false, 0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            case ON_MOMENT_UNREAD_NUM:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null
                                && data instanceof JSONObject) {
                            JSONObject json = (JSONObject) data;
                            // A JSON without unreadNum passes 0 to onIndex.
                            int unreadNum = json
                                    .optInt("unreadNum");
                            if (viewCallback != null) {
                                viewCallback.onIndex(unreadNum);
                            }
                        }
                    }
                });
                break;
            case ON_STG_MOMENT_NEW_MSG_REFRESH:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCallback != null) {
                            viewCallback.onStateFlags(true, false,
                                    0);
                        }
                    }
                });
                break;
            case ADD_TIP_ON_HOME_PAGE_MOMENT_MENU:
                // The game check runs only when data is an Integer and the page has no role. Any
                // other data, or a non-zero roleId, posts onStart with no check.
                if (data != null && data instanceof Integer) {
                    int gameId =(Integer)data;
                    if (pageInfo.roleId == 0) {
                        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
                        // This reads the current game from AccountMgr rather than from
                        // pageInfo.gameId. If there is no game, the id is 0 and only an event
                        // for game 0 gets through.
                        int currentGameId = game != null ? game.f_gameId : 0;
                        // For example, with roleId 0 and current game 5, data 5 posts onStart,
                        // while data 6 breaks out of the switch and posts nothing.
                        if (gameId != currentGameId) {
                            break;
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCallback != null) {
                            viewCallback.onStart();
                        }
                    }
                });
                break;
            case ON_NEW_MOMENT_TIP:
                // Only "momentFeed" tips on the viewer's own page pass. The same no-role game
                // filter then drops a tip for another game before anything is posted.
                if (pageInfo.userId == pageInfo.myUserId
                        && data != null
                        && data instanceof JSONObject) {
                    final JSONObject json = (JSONObject) data;
                    String type = json.optString("type");
                    if (TextUtils
                            .equals("momentFeed",
                                    type)) {
                        int gameId = json.optInt("gameId");
                        long currentRoleId = pageInfo.roleId;
                        int currentGameId = pageInfo.gameId;
                        if (currentRoleId == 0
                                && gameId != currentGameId) {
                            break;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A hasNewFeed value of 1 sets both flags from the own-page test,
                                // which already held when the tip was accepted, and skips the
                                // text.
                                boolean hasNewFeed = json
                                        .optInt("hasNewFeed") == 1;
                                if (hasNewFeed) {
                                    setFlags(pageInfo.userId == pageInfo.myUserId, pageInfo.userId == pageInfo.myUserId);
                                    return;
                                }
                                JSONObject feedJSON = json
                                        .optJSONObject("momentInfo");
                                // Without momentInfo the moment state is recomputed. With it, text
                                // and links are parsed just as for an added feed item.
                                if (feedJSON == null) {
                                    updateMomentState(pageInfo.userId == pageInfo.myUserId);
                                    return;
                                } else {
                                    int size = DisplayUtils
                                            .dipToPx(PushManager
                                                    .getInstance()
                                                    .getContext(), 23);
                                    CharSequence result = EmojiParser
                                            .parse(feedJSON.optString("text"),
                                                    feedJSON.optString("links"),
                                                    size, size);
                                    if (TextUtils.isEmpty(result)) {
                                        updateMomentState(pageInfo.userId == pageInfo.myUserId);
                                    } else if (viewCallback != null){
                                        viewCallback.onText(result);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case ON_FEED_PAGE_REFRESH:
                // The own-page check runs on the calling thread, so a refresh seen from another
                // user's page posts nothing.
                if (pageInfo.userId == pageInfo.myUserId) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewCallback != null) {
                                viewCallback.onEnd();
                            }
                        }
                    });
                }
                break;
            case ON_STG_USER_REMARK_ADD:
            case ON_STG_USER_REMARK_MOD:
            case ON_STG_USER_REMARK_DEL:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The payload must be an ArrayList, and only its first element is
                        // inspected. An empty list does nothing, and any later items are ignored.
                        if (data != null
                                && data instanceof ArrayList) {
                            ArrayList items = (ArrayList) data;
                            if (items.size() > 0) {
                                Object object = items.get(0);
                                if (object instanceof UserRemarkItem) {
                                    UserRemarkItem item = (UserRemarkItem) object;
                                    // A remark change for any other user is ignored. A null
                                    // configListener also skips the update.
                                    if (item.f_userId == pageInfo.userId
                                            && configListener != null) {
                                        configListener.onNote(item.f_remark);
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            case ON_STG_MOMENT_SLIDER_ENTER:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null) {
                            // This local pageInfo hides the inherited field and takes a fresh
                            // config from the fragment. Only on the viewer's own page is
                            // setFlags(false, true) applied.
                            HomePageInfo pageInfo = fragment.getPageConfig();
                            if (pageInfo.userId == pageInfo.myUserId) {
                                setFlags(false, true);
                            }
                        }
                    }
                });
                break;
        }
    }
}
