/*
 * Loads role cards for a view that implements RoleSelectCallback and updates that view on the main
 * thread. Each load first caches the role card's stored JSON from RoleCardManager and may then
 * send a RoleCardScene through SceneCenter. The reply goes to one of two listeners: loadCallback
 * unchecks the view and refreshCallback hides it. Once registerEvents has run, role add, delete
 * and modify events show the view again if it is checked. release clears the view and unbinds the
 * events, and every posted runnable checks view for null before using it.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.account.RoleSelectCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RoleCardPresenter implements EventListener {

    /**
     * Set to null by release; the posted runnables read it on the main thread.
     */
    public RoleSelectCallback view;
    /**
     * Bound to the main looper so that UI changes run on the main thread, whatever thread calls
     * the listeners or eventProc.
     */
    public Handler handler;

    /**
     * Keeps insertion order and may hold the same JSON twice, and also blank entries from
     * addBlankJson.
     */
    List<String> jsonDataList = new ArrayList<>();
    /**
     * Maps a JSON string to the role id that last cached it, so identical JSON from two roles
     * keeps the later id.
     */
    Map<String, Long> roleIdByJson = new HashMap<>();

    public RoleCardPresenter(RoleSelectCallback view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }

    public static RoleCardPresenter create(RoleSelectCallback view) {
        return new RoleCardPresenter(view);
    }

    public void loadRoleCard(final String json, final long roleId, final int gameId, final boolean requestOpt) {
        // Type 3 builds the scene from the game and role ids alone, so json is not sent on this
        // path.
        loadRoleCardByType(json, roleId, gameId, requestOpt, 3);
    }

    public void loadRoleCardByType(final String json, final long roleId, final int gameId, final boolean requestOpt, final int updateType) {
        // The cache step runs even when requestOpt is false, and in that case nothing is sent over
        // the network.
        cacheRoleCard(roleId, gameId);

        if (requestOpt) {
            RoleCardScene roleCardScene;
            // For example, updateType 1 takes the else branch and sends new RoleCardScene(json,
            // gameId, roleId).
            if (updateType == 3) {
                roleCardScene = new RoleCardScene(gameId, roleId, updateType);
            } else {
                roleCardScene = new RoleCardScene(json, gameId, roleId);
            }
            // loadCallback ignores errCode, so the view is unchecked on failed replies too.
            roleCardScene.setListener(loadCallback);
            SceneCenter.getInstance().send(roleCardScene);
        }
    }

    public void loadRoleCardDefault(final String notUsed, final long roleId, final int gameId) {
        requestRoleCard(notUsed, roleId, gameId, 3);
    }

    public void requestRoleCard(final String notUsed, final long roleId, final int gameId, final int updateType) {
        // Nothing is cached on this path, and the reply hides the view through refreshCallback.
        RoleCardScene scene = new RoleCardScene(gameId, roleId, updateType);
        scene.setListener(refreshCallback);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * 将角色卡片信息缓存至jsonDataList和roleIdByJson
     */
    public void cacheRoleCard(final long roleId, final int gameId) {
        // Adds nothing if there is no stored card or its JSON is empty; caching the same role
        // again appends another list entry and overwrites the map entry.
        RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleId, gameId);
        if (roleCard != null) {
            String json = roleCard.f_jsonData;
            if (!TextUtils.isEmpty(json)) {
                jsonDataList.add(json);
                roleIdByJson.put(json, roleId);
            }
        }
    }

    public void addBlankJson() {
        // The blank entry goes into the list only, not into roleIdByJson.
        jsonDataList.add("");
    }

    public void registerEvents() {
        // Until this runs eventRegistry is null, so unregisterEvents does nothing before it.
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_STG_ROLE_ADD, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_DEL, this);
        eventRegistry.bind(EventId.ON_STG_ROLE_MOD, this);
        eventRegistry.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    public void release() {
        if (view != null) {
            view = null;
        }

        unregisterEvents();
    }

    public void unregisterEvents() {
        if (eventRegistry != null) {
            eventRegistry.unbindAll();
        }
    }

    public List<String> getJsonDataList() {
        // Returns the live list, so callers see later adds and clears.
        return jsonDataList;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD:
                // Copies view into a local so that the null check and isChecked use the same
                // reference; the runnable checks again because release may run before the runnable
                // does.
                RoleSelectCallback current = view;
                if (current != null) {
                    if (current.isChecked()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.setVisible(true);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    public void clearJsonData() {
        // Only the list is cleared; roleIdByJson keeps its entries.
        jsonDataList.clear();
    }

    private EventBinder eventRegistry;

    private OnNetEndListener loadCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object extra) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setChecked(false);
                    }
                }
            });
        }
    };

    private OnNetEndListener refreshCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object extra) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(view != null){
                        view.setVisible(false);
                    }
                }
            });
        }
    };
}
