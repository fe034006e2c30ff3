/*
 * Abstract Android card view that shows one game role from a JSON payload, while game-specific
 * subclasses choose the layout and draw the content. Callers create a card through the static
 * factories, then pass a JSON string to bindRole or bindRoleWithItems. The "data" object becomes
 * roleData, and bindRoleData sets the shared badges before calling the subclass's renderContent
 * and the onRoleBound hook. While attached to a window, the card listens for role-card and
 * role-icon update events; when the role id matches, it swaps in the new JSON and rebinds. The
 * root view's tag also caches the loaded background bitmap, and both bindBackground and the event
 * handler read it.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.CheckableItem;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRoleCardView extends FrameLayout implements View.OnClickListener, EventListener {

    /**
     * The role's "data" object, null until a bind call; bindBackground, onClick and bindRoleInfo
     * use it without a null check.
     */
    protected JSONObject roleData;
    protected String defaultName = "???";

    /**
     * 卡片的样式
     */
    protected int cardStyle = 1;

    /**
     * 游戏ID
     */
    protected int gameType;

    /**
     * 角色ID
     */
    protected String roleId;

    /**
     * 用户ID
     */
    protected long userId;

    protected int itemCount;

    /**
     * Position of this card in its list, set by the bind calls; the CFM card passes it to its
     * renderer for style 1.
     */
    protected int itemIndex;

    /**
     * 角色模型
     */
    private RoleModel roleModel;

    protected int bottomGapHeight = -1;

    /**
     * 点击事件监听器
     */
    protected JsonCallback clickListener = null;

    /**
     * 动作事件监听器
     */
    protected ResultCallback actionListener = null;

    /**
     * 当前要处理的数据条目
     */
    protected List<Object> items = new ArrayList<>();

    /**
     * 是否是紧凑型的卡片
     */
    protected boolean compact = false;

    /**
     * Set by setMyRole; subclasses use it to choose between owner and visitor UI.
     */
    protected boolean isMyRole = false;

    protected Context context;

    /**
     * The inflated layout and the only child of this frame; once bindBackground succeeds, its tag
     * holds the loaded background bitmap.
     */
    protected View rootView;
    protected HomePageBaseFragment fragment;
    /**
     * Supplies the current role, page params and cached role cards; while it is null, the cache
     * lookup and the host notification in eventProc are skipped.
     */
    protected HomePagePresenter host;

    protected int slot;
    /**
     * Full JSON string from the last bind or matching update event, returned unparsed by
     * getRawJson.
     */
    private String rawJson;

    /**
     * Created lazily by subclasses in renderContent and reused across renders.
     */
    protected RoleCardHelper renderer;
    /**
     * Opaque value set by setPayload that subclasses hand to the renderer.
     */
    protected Object payload;

    /**
     * Whole-card click handler installed by attachClickListener. It reads the host's current role
     * rather than roleData, so host and fragment must both be set first. A view tagged "no_role"
     * is ignored. On the owner's own page (page userId equals myUserId) it sends the game role. On
     * a visitor's page it also sends the career name shown on the card, or an empty string when
     * that view is missing or not a TextView.
     */
    protected View.OnClickListener cardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof String && ((String) tag).equals("no_role"))) {
                RoleModel roleModel = host.getCurrentRole();
                if (roleModel != null) {
                    String roleCardJson = roleModel.roleCardJSon;
                    try {
                        JSONObject dataObj = new JSONObject(roleCardJson);
                        HomePageInfo config = fragment.getPageConfig();
                        if (config.userId == config.myUserId) {
                            RoleCardUtils.sendGameRoleByKeys(gameType, dataObj, "roleCardUrl", "roleUrl");
                        } else {
                            //带上卡片上显示的职业名
                            View careerView = v.findViewById(R.id.tgt_myrole_tv_career);
                            String carrerName = "";
                            if (careerView != null && careerView instanceof TextView) {
                                carrerName = ((TextView) careerView).getText().toString();
                            }
                            RoleCardUtils.sendRoleByKeys(dataObj, carrerName, "roleCardUrl", "roleUrl");
                        }

                        // The click is reported only when the card JSON has a "data" object; a
                        // visitor's report also carries the role id from the page params.
                        if (dataObj.optJSONObject("data") != null) {
                            if (config.userId == config.myUserId) {
                                GameStatReporter.reportRoleCardClick(gameType, dataObj.optJSONObject("data").optLong("roleId"));
                            } else {
                                RoleInfoItem roleInfoItem = host.getPageParams();
                                GameStatReporter.reportRoleCardClickFrom(gameType, dataObj.optJSONObject("data").optLong("roleId"), roleInfoItem.roleId + "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Inflates without a parent, so the layout params on the XML root are dropped. cardStyle must
     * be assigned before getLayoutRes because subclasses choose the layout from it. roleData is
     * still null here, so the bindRoleData call only reaches onRoleBound.
     */
    public BaseRoleCardView(Context context, int cardStyle, int gameType) {
        super(context);
        this.cardStyle = cardStyle;
        this.gameType = gameType;
        int layoutRes = getLayoutRes();

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        addView(rootView);
        bindRoleData();
    }

    /**
     * Inflates against the given parent without attaching, so the XML root's layout params are
     * kept; only one case in createCardInGroup uses this constructor.
     */
    public BaseRoleCardView(Context context, int cardStyle, int gameType, ViewGroup parent) {
        super(context);
        this.cardStyle = cardStyle;
        this.gameType = gameType;
        int layoutRes = getLayoutRes();

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        addView(rootView);
        bindRoleData();
    }

    /**
     * Called from the constructors before any subclass field initializers have run, so
     * implementations may depend only on cardStyle and constants.
     */
    protected abstract int getLayoutRes();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new binder is created on every attach, so the card listens again after re-attaching;
        // onDetachedFromWindow releases every binding.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_COMMON_ROLE_CARD_DATA_UPDATE, this);
        eventManager.bind(EventId.ON_COMMON_ROLE_ICON_UPDATE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventManager != null) {
            eventManager.unbindAll();
        }
    }

    /**
     * Copies roleData into the shared widgets and then lets the subclass draw. When roleData has
     * no role id, loadRoleFromCache may replace it first, so every value below is read from the
     * replacement. The roleId field is overwritten only by a non-empty id, so an empty id keeps
     * the previous one.
     */
    protected void bindRoleData() {
        if (roleData != null) {
            loadRoleFromCache();
            String newRoleId = roleData.optString("roleId");
            final View webviewtag = findViewById(R.id.webviewtag);
            String cardUrl = roleData.optString("roleUrl");
            String newCardUrl = roleData.optString("roleCardUrl");
            roleIcon = roleData.optString("roleIcon");
            if (!TextUtils.isEmpty(newRoleId)) {
                roleId = newRoleId;
            }

            // A locally known role wins for the main-role badge: its f_isMainRole is used, and the
            // JSON "isMainRole" flag is used only when no role matches.
            Role role = RoleManager.getInstance().getRoleByRoleId(StringUtils.parseLong(newRoleId));
            String userIdString = roleData.optString("userId");
            userId = StringUtils.parseLong(userIdString);
            boolean isMainRole = roleData.optBoolean("isMainRole");
            try {
                View myRoleTvMainRole = findViewById(R.id.tgt_myrole_tv_main_role);
                View tgtMyRoleIvRoleIcon = findViewById(R.id.tgt_myrole_iv_role_icon);

                // The icon becomes clickable only if a click listener was set before this bind;
                // onClick then forwards roleData.
                if (clickListener != null && JsonCallback.class.isInstance(clickListener)) {
                    if (tgtMyRoleIvRoleIcon != null) {
                        tgtMyRoleIvRoleIcon.setOnClickListener(this);
                    }
                }

                if (role != null && myRoleTvMainRole != null) {
                    if (role.f_isMainRole) {
                        myRoleTvMainRole.setVisibility(View.VISIBLE);
                    } else {
                        myRoleTvMainRole.setVisibility(View.GONE);
                    }
                } else if (myRoleTvMainRole != null) {
                    if (isMainRole) {
                        myRoleTvMainRole.setVisibility(View.VISIBLE);
                    } else {
                        myRoleTvMainRole.setVisibility(View.GONE);
                    }
                }
                // The web tag shows only when there is a role id and at least one of the two URLs:
                // id "5" with only roleCardUrl shows it, while an empty id hides it.
                if ((!TextUtils.isEmpty(newRoleId)) && (!TextUtils.isEmpty(cardUrl) || !TextUtils.isEmpty(newCardUrl))) {
                    if (webviewtag != null) {
                        webviewtag.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (webviewtag != null) {
                        webviewtag.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                // Lookup failures are logged and rendering still goes ahead.
                ex.printStackTrace();
            }
            // This runs only when data is present, but onRoleBound below runs on every call, even
            // when roleData is null.
            renderContent();
        }
        onRoleBound();
    }

    /**
     * 当人物卡数据中没有角色ID时，从人物卡列表缓存中取之前的数据
     */
    private void loadRoleFromCache() {
        // Uses the previous roleId field as the key into the role-card fragment's map. roleData is
        // replaced only if that entry's name parses as JSON with a "data" object; if any step
        // fails, roleData is left untouched.
        if (TextUtils.isEmpty(roleData.optString("roleId")) && host != null) {
            BaseRoleCardFragment roleCardFragment = host.getRoleCardFragment();
            if (roleCardFragment != null) {
                Map<Long, CheckableItem> roleCards = roleCardFragment.getRoleCards();
                if (roleCards != null) {
                    CheckableItem item = roleCards.get(StringUtils.parseLong(roleId));
                    if (item != null && item.name != null) {
                        try {
                            JSONObject data = new JSONObject(item.name).optJSONObject("data");
                            if (data != null) {
                                roleData = data;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private EventBinder eventManager;

    /**
     * Requires roleData. The URL comes from "roleBackground", falling back to a per-game
     * preference key built from gameType. Loading starts only while the root tag is not a Bitmap,
     * so after one successful load later calls keep the stored image. A failed or cancelled load
     * leaves the tag unchanged, and the next call retries.
     */
    public void bindBackground() {
        String background = roleData.optString("roleBackground", "");
        if (TextUtils.isEmpty(background)) {
            LogUtil.d("GameStatReporter", "cardJson=" + roleData.toString());
            background = GlobalPreferences.getInstance().getString("common_role_card_bg_" + gameType);
        }

        Object preBackground = rootView.getTag();
        if ((rootView.getTag() == null || !(rootView.getTag() instanceof Bitmap)) && !TextUtils.isEmpty(background)) {
            ImageView img = (ImageView) rootView.findViewById(R.id.role_card_background);
            ImageLoader.getInstance().displayImage(background, img, DisplayUtils.roleOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Storing the bitmap in the root tag marks the background as loaded, both for
                    // bindBackground and for eventProc.
                    if (loadedImage != null) {
                        rootView.setTag(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        if (preBackground != null) {
            LogUtil.d("GameStatReporter", "tag=" + preBackground.toString() + "; url=" + background);
        }
    }

    /**
     * Rebinds only when there is no data yet or the data has no role id; data that has an id is
     * left as it is.
     */
    public void refreshIfNeeded() {
        if (roleData == null || TextUtils.isEmpty(roleData.optString("roleId"))) {
            bindRoleData();
        }
    }

    private String roleIcon;

    /**
     * Expects the full JSON with a "data" object and reloads the icon only when its roleIcon
     * differs from the one read at the last bindRoleData. The roleIcon field itself is not updated
     * here, and unparsable input is only logged.
     */
    public void updateRoleIcon(String data) {
        try {
            JSONObject rootObj = new JSONObject(data);
            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null) {
                String newRoleIcon = dataObj.optString("roleIcon");
                if (!TextUtils.equals(roleIcon, newRoleIcon)) {
                    ImageView userIcon = (ImageView) rootView.findViewById(R.id.tgt_myrole_iv_role_icon);
                    ImageLoader.getInstance().displayImage(newRoleIcon, userIcon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMyRole(boolean myRole) {
        isMyRole = myRole;
    }

    public String getRoleId() {
        return roleId;
    }

    protected void refresh() {
        bindRoleData();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setClickListener(JsonCallback cb) {
        clickListener = cb;
    }

    public void setActionListener(ResultCallback cb) {
        actionListener = cb;
    }

    /**
     * Hook for subclasses, called at the end of every bindRoleData.
     */
    protected void onRoleBound() {

    }

    /**
     * The slot field is left unchanged. Bad JSON or a missing "data" object leaves roleData as an
     * empty object rather than null, so rendering still runs. The items list is copied, so later
     * changes to the caller's list have no effect.
     */
    public void bindRoleWithItems(String roleInfo, int gameType, int itemCount, int itemIndex, List<Object> items) {
        rawJson = roleInfo;
        try {
            roleData = new JSONObject(roleInfo).getJSONObject("data");
        } catch (JSONException e) {
            roleData = new JSONObject();
            e.printStackTrace();
        } catch (Exception ex) {
            roleData = new JSONObject();
            ex.printStackTrace();
        }
        // Changing gameType here does not change the subclass or layout chosen at construction; it
        // only affects later renders and reports.
        this.gameType = gameType;
        this.itemCount = itemCount;
        this.itemIndex = itemIndex;
        this.items.clear();
        this.items.addAll(items);
        // The rebind comes last, so it sees the new data, position and items.
        refresh();
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Same as bindRoleWithItems() but leaves items as they are.
     */
    public void bindRole(String roleInfo, int gameType, int itemCount, int itemIndex) {
        rawJson = roleInfo;
        try {
            roleData = new JSONObject(roleInfo).getJSONObject("data");
        } catch (JSONException e) {
            roleData = new JSONObject();
            e.printStackTrace();
        } catch (Exception ex) {
            roleData = new JSONObject();
            ex.printStackTrace();
        }
        this.gameType = gameType;
        this.itemCount = itemCount;
        this.itemIndex = itemIndex;
        // As above, refresh runs after every field is set.
        refresh();
    }

    /**
     * 渲染卡片内容，由子类决定
     */
    protected abstract void renderContent();

    protected abstract void onPostRender();

    public int getCardStyle() {
        return cardStyle;
    }

    public void setPayload(Object p) {
        payload = p;
    }

    /**
     * Same as createCardInGroup with no parent.
     */
    public static BaseRoleCardView createCard(int gameType, int cardStyle, Context context) {
        return createCardInGroup(gameType, cardStyle, context, null);
    }

    /**
     * Picks the subclass by game type, and any unlisted type gets the default card. The parent is
     * passed on only in the one case whose constructor takes it; every other case ignores it.
     */
    public static BaseRoleCardView createCardInGroup(int gameType, int cardStyle, Context context, ViewGroup parent) {
        BaseRoleCardView card = null;
        switch (gameType) {
            case 10014:
                card = new DNFRoleCardView(context, cardStyle, gameType);
                break;
            case 20003:
                card = new CFMRoleCardView(context, cardStyle, gameType);
                break;
            case 10012:
                card = new NizhanRoleCardView(context, cardStyle, gameType);
                break;
            case 20001:
                card = new WangZheRongYaoRoleCardView(context, cardStyle, gameType, parent);
                break;
            default:
                card = new DefaultRoleCardView(context, cardStyle, gameType);
                break;
        }
        return card;
    }

    /**
     * Only the role icon is handled. roleData goes to clickListener when the role's "userId"
     * string equals the signed-in account's userId, so clicking another user's icon does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgt_myrole_iv_role_icon: {
                String roleUserId = roleData.optString("userId");
                String curUserId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
                if (TextUtils.equals(curUserId, roleUserId)) {
                    clickListener.onJsonResult(roleData);
                }
            }
            break;
        }
    }

    /**
     * Style 1, with no parent.
     */
    public static BaseRoleCardView createDefaultCard(int gameType, Context context) {
        return createCard(gameType, 1, context);
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * Fills the shared info widgets from roleData. Every view here except the nobility text is
     * used without a null check, so any layout that calls this must contain them.
     */
    protected void bindRoleInfo() {
        TextView title = (TextView) findViewById(R.id.dc_role_name);
        TextView serverName = (TextView) findViewById(R.id.role_server);
        TextView levelText = (TextView) findViewById(R.id.level);
        TextView jobText = (TextView) findViewById(R.id.job);
        TextView segmentName = (TextView) findViewById(R.id.club_name);
        TextView onlineText = (TextView) findViewById(R.id.game_online);
        ImageView onlineImg = (ImageView) findViewById(R.id.online_img);
        TextView nobilityText = (TextView) findViewById(R.id.nobility);

        title.setText(roleData.optString("roleName"));
        String areaName = roleData.optString("areaName");
        areaName = areaName.trim();
        serverName.setText(areaName);
        // A missing level defaults to -1 and shows blank; 0 shows "LV.0" and 12 shows "LV.12".
        int roleLevel = roleData.optInt("level", -1);
        levelText.setText(roleLevel >= 0 ? "LV." + roleLevel : "");
        jobText.setText(roleData.optString("jobName"));

        String clubName = roleData.optString("clubName");
        segmentName.setText(clubName);

        // Only a value of exactly 1 counts as online; a missing or any other value shows offline.
        int gameOnLine = roleData.optInt("gameOnline", 0);
        if (gameOnLine == 1) {
            onlineText.setText("在线");
            onlineImg.setImageResource(R.drawable.zone_server_state_1);
        } else {
            onlineText.setText("离线");
            onlineImg.setImageResource(R.drawable.zone_server_state_2);
        }

        // The nobility badge shows only for levels above 0, so 3 shows "3", while 0 or a missing
        // value hides it.
        int nobilityLevel = roleData.optInt("nobilityLevel");
        if (nobilityLevel > 0 && nobilityText != null) {
            nobilityText.setVisibility(View.VISIBLE);
            nobilityText.setText("" + nobilityLevel);
        } else if (nobilityText != null) {
            nobilityText.setVisibility(View.GONE);
        }
    }

    public RoleModel getRoleModel() {
        return roleModel;
    }

    public void setRoleModel(RoleModel roleModel) {
        this.roleModel = roleModel;
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setHost(HomePagePresenter host) {
        this.host = host;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Call this after setHost and setFragment, because the listener reads both on click.
     */
    public void attachClickListener() {
        setOnClickListener(cardClickListener);
    }

    /**
     * Both update events are handled the same way: the payload must be a JSON string whose "data"
     * object carries this card's roleId, or it is ignored. The update is posted to the push
     * handler and applied there: rawJson is replaced, the host is told, and then roleData is
     * swapped. A data update rebinds only while no background bitmap is stored in the root tag,
     * but an icon update always rebinds.
     */
    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_COMMON_ROLE_CARD_DATA_UPDATE:
            case ON_COMMON_ROLE_ICON_UPDATE: {
                if (data != null && data instanceof String) {
                    String json = (String) data;
                    try {
                        final JSONObject uiObj = new JSONObject(json);
                        final JSONObject roleJson = uiObj.getJSONObject("data");
                        String roleIdValue = roleJson.optString("roleId");
                        if (TextUtils.equals(roleIdValue, roleId)) {
                            PushManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    rawJson = json;
                                    if (host != null) {
                                        host.onRoleInfoLoaded(StringUtils.parseLong(roleIdValue), rawJson);
                                    }
                                    roleData = roleJson;
                                    Object pre = rootView.getTag();
                                    if (id == EventId.ON_COMMON_ROLE_ICON_UPDATE || pre == null) {
                                        //如果有预绑定图片就不去更新了
                                        bindRoleData();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }
}
