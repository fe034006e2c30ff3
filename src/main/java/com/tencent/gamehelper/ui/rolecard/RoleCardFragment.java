/*
 * Shows role cards either for the signed-in user or for a friend, chosen by an intent extra that
 * initView reads. After the view is created, initView sets up the title bar and, for the user's
 * own cards, a horizontal account strip; onContentRefresh then runs refreshRoles. For the user's
 * own cards, role ids come from RoleManager's local data for the current game, and storage role
 * events trigger a new refresh. For a friend, they come from an AllRoleListScene request whose
 * callback runs on the UI thread. Both paths fill roleIds and end in showRoleCardList, which hosts
 * a RoleCardListFragment for userId and gameId.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnScrollStateChangedListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AllRoleListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.RoleCardListFragment;
import com.tencent.gamehelper.ui.signin.adapter.RoleListAdapter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色卡,可以展示我的,也可以展示好友的
 */
public class RoleCardFragment extends BaseContentFragment implements View.OnClickListener, EventListener{
    private BaseActivity baseActivity;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private RoleListAdapter roleAdapter;
    private HorizontalListView roleListView;
    private TextView settingText;
    private EventBinder eventManager;
    private String userId;
    /**
     * Stays 0 until a current game is found in initView or refreshRoles. The friend-mode callback
     * keeps only the response entry whose key equals it.
     */
    private int gameId;
    private ProgressBar progressBar;
    /**
     * Set once in initView from the SHOW_FRIENDS_ROLE_CARD extra. It decides where userId comes
     * from, whether the account strip exists and how refreshRoles gathers role ids.
     */
    private boolean isFriendsMode;
    /**
     * Role ids to show as cards. Each refresh clears it first, then one path appends to it before
     * showRoleCardList reads it.
     */
    private List<Long> roleIds = new ArrayList<>();
    public Map<String, Long> roleIdMap = new HashMap<>();

    private RoleCardListFragment roleCardListFragment;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_role_card, null);

        // Role add, modify and delete events reach eventProc until onDestroy unbinds them.
        // beginEvent21300 here is paired with endEvent21300 in onDestroy.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_ROLE_ADD, this);
        eventManager.bind(EventId.ON_STG_ROLE_MOD, this);
        eventManager.bind(EventId.ON_STG_ROLE_DEL, this);
        GameStatReporter.beginEvent21300();

        return root;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                // Skipped while needsRefresh is false or the fragment is detached. The refresh is
                // posted to the UI thread because it touches views, and friend mode ignores these
                // events since its roles come from the server.
                if(!needsRefresh || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFriendsMode) {
                            refreshRoles();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentRefresh() {
        refreshRoles();
    }

    @Override
    public void onDestroy() {
        eventManager.unbindAll();
        GameStatReporter.endEvent21300();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because it sets isFriendsMode, userId, gameId and the views
        // that the refresh reads.
        initView();
        onContentRefresh();
    }

    public void initView() {
        // The host is cast to BaseActivity and its support action bar is hidden, since the
        // layout's own title view is used instead.
        baseActivity = (BaseActivity) getActivity();
        baseActivity.getSupportActionBar().hide();

        final View rootView = getView();

        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = baseActivity.getIntent();
        isFriendsMode = intent.getBooleanExtra("SHOW_FRIENDS_ROLE_CARD", false);
        TextView titleView = rootView.findViewById(R.id.tgt_fragment_title);
        if (isFriendsMode == false) {
            // Own mode uses the signed-in user id from preferences and shows the account strip and
            // the home-page button.
            userId = GlobalPreferences.getInstance().getString("user_id");

            rootView.findViewById(R.id.account_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.function).setVisibility(View.VISIBLE);

            titleView.setText("我的角色");

            // Inside MainActivity the small avatar toggles the drawer. In any other host a back
            // button finishes that activity.
            if (isMainActivity(getActivity())) {
                rootView.findViewById(R.id.tgt_id_rolecard_small_avatar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tgt_id_rolecard_small_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().toggleDrawer();
                        GameStatReporter.reportEvent20903();
                    }
                });
            } else {
                rootView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }

            rootView.findViewById(R.id.function).setOnClickListener(this);

            View accountView = rootView.findViewById(R.id.account_view);

            leftArrow = accountView.findViewById(R.id.imgLeft);
            rightArrow = accountView.findViewById(R.id.imgRight);
            settingText = accountView.findViewById(R.id.setting_text);
            settingText.setText("大小号管理");
            settingText.setOnClickListener(viewClickListener);
            roleListView = accountView.findViewById(R.id.horizontal_listview);
            // Selection is disabled, so tapping a role does nothing; only positions past the roles
            // open account management.
            roleAdapter = new RoleListAdapter(getActivity(), 1);
            roleAdapter.disableSelection();
            roleAdapter.setTitle("大小号管理");
            roleListView.setAdapter(roleAdapter);

            roleListView.setOnItemClickListener(itemClickListener);
            setupListScroll();
        } else {
            // Friend mode hides the account strip and button, so the arrow, list and adapter
            // fields stay null.
            userId = intent.getStringExtra("SHOW_USER_ID");
            titleView.setText("好友角色");

            rootView.findViewById(R.id.function).setVisibility(View.GONE);
            rootView.findViewById(R.id.account_view).setVisibility(View.GONE);
        }

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game or a user id nothing can be loaded, so the host activity is
        // finished. onContentRefresh still runs afterwards, but gameId stays 0.
        if (gameItem == null || TextUtils.isEmpty(userId)) {
            baseActivity.finish();
        } else {
            gameId = gameItem.f_gameId;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function:
                // Opens the home page of the signed-in platform account, with its user id parsed
                // to a long. With no account info nothing happens and no stat is reported.
                AccountMgr.PlatformAccountInfo iTGPAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                if (iTGPAccountInfo != null) {
                    HomePageActivity.start(getActivity(), StringUtils.parseLong(iTGPAccountInfo.userId));
                    GameStatReporter.reportUserEvent21502();
                }
                break;
        }
    }

    private void refreshRoles() {
        // Friend mode fetches ids from the server. The result arrives later in netCallback, which
        // appends to the roleIds cleared here.
        if (isFriendsMode) {
            roleIds.clear();
            requestRoleCards();
        } else {
            roleIds.clear();
            // Own mode works from local RoleManager data: accounts fill the strip, and the ids of
            // roles whose f_display is 1 become cards. With no current game nothing is shown and
            // the progress bar stays visible.
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if (gameItem != null) {
                gameId = gameItem.f_gameId;

                List<Role> roles = RoleManager.getInstance().getAccountsByGameId(gameId);
                // roleAdapter exists only when initView ran in own mode.
                if (roles != null && roleAdapter!=null) {
                    roleAdapter.setRoles(roles, 1);
                    roleAdapter.notifyDataSetChanged();
                }

                List<Role> rolesList = RoleManager.getInstance().getRolesByGameId(gameItem.f_gameId);
                for (Role role : rolesList) {
                    if (role.f_display == 1) {
                        roleIds.add(role.f_roleId);
                    }
                }
                showRoleCardList();
            }
        }
    }

    private void setupListScroll() {
        roleListView.setScrollContainer(true);
        roleListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(OnScrollStateChangedListener.ScrollState scrollState) {
                // The arrows are recomputed only when scrolling stops.
                if(scrollState== OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE){
                    // Example: if 90 dp comes to 270 px on a 1080 px wide screen, four items (1080
                    // px) fit and both arrows hide, while five items (1350 px) need the arrows.
                    int itemWidth = DisplayUtils.dipToPx(getActivity(), 90);
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    int width = dm.widthPixels;
                    if(itemWidth*roleAdapter.getCount()<=width){
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                    }else{
                        rightArrow.setVisibility(View.VISIBLE);
                        int first = roleListView.getFirstVisiblePosition();
                        int last = roleListView.getLastVisiblePosition();
                        int count = roleAdapter.getCount();
                        // A left arrow means content lies to the left, and a right arrow means
                        // content lies to the right. At the end only the left arrow shows, at the
                        // start only the right, and in the middle both.
                        if(last==count-1&&first!=0){
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.INVISIBLE);
                        }else if(last!=count-1&&first==0){
                            leftArrow.setVisibility(View.INVISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }else if(last!=count-1&&first!=0){
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }else if(last==count-1&&first==0){
                            // The first and last items are both at least partly visible here, so
                            // the scroll offset decides. Any offset past 0 means the list has
                            // moved toward its end.
                            int currentX = roleListView.getCurrentX();
                            if(currentX>0){
                                leftArrow.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.INVISIBLE);
                            }else{
                                leftArrow.setVisibility(View.INVISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        });
    }

    private void openAccountManage() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), AccountManageActivity2.class);
            getActivity().startActivity(intent);
        }
    }

    private void requestRoleCards(){
        AllRoleListScene allRoleListScene = new AllRoleListScene(userId);
        allRoleListScene.setListener(netCallback);
        SceneCenter.getInstance().send(allRoleListScene);
    }

    private MainActivity getMainActivity(){
        return (MainActivity) getActivity();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions below the role count are roles and do nothing. For example, with three
            // roles, position 3 or later opens account management.
            if (position >= roleAdapter.getRoles().size()) {
                openAccountManage();
            }
        }
    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAccountManage();
        }
    };

    /**
     * The response is handled on the UI thread and dropped if the fragment is no longer attached.
     */
    OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int sceneType, final int errCode, final String errMsg, final JSONObject body, final Object rsp) {
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //处理body 数据返回展示的角色卡数组
                        if (sceneType == 0&&errCode==0) {
                            // Success is sceneType 0 with errCode 0. data maps game-id strings to
                            // arrays of role-id strings, and only the first key equal to gameId is
                            // read. For example, {"7":["5","6"]} with gameId 7 adds 5 and 6.
                            try {
                                JSONObject bodyResult = body.getJSONObject("data");
                                Iterator sIterator = bodyResult.keys();
                                while(sIterator .hasNext()){
                                    String key = (String) sIterator.next();
                                    if (Integer.parseInt(key)!=gameId)
                                        continue;
                                    JSONArray roleArray = bodyResult.getJSONArray(key);
                                    for(int i=0;i<roleArray.length();i++){
                                        long roleId = Long.parseLong(roleArray.getString(i));
                                        roleIds.add(roleId);
                                    }
                                    break;
                                }
                                // Runs even when no key matched, which then ends in the empty-list
                                // toast.
                                showRoleCardList();
                            } catch (JSONException e) {
                                // A malformed body leaves roleIds as filled so far, shows no cards
                                // and leaves the progress bar visible.
                                e.printStackTrace();
                            }
                        } else {
                            showToast(errMsg);
                        }
                    }
                });
            }
        }
    };

    public void showRoleCardList(){
        // The progress bar is hidden on every call, including when there is nothing to show.
        progressBar.setVisibility(View.GONE);
        if(baseActivity!=null) {
            if(roleIds.size()>0) {
                roleCardListFragment = RoleCardListFragment.newInstance(userId, gameId, roleIds, true, null, !isFriendsMode);
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, which matters when this runs from the network callback.
                baseActivity.getSupportFragmentManager().beginTransaction().replace(R.id.role_card_view, roleCardListFragment).commitAllowingStateLoss();//使用这种加载模式
            }else{
                showToast("没有可以展示的角色卡");
            }
        }
    }
}
