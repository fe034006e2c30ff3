/*
 * Shows a full-width drop-down popup with a horizontal list of the current game's common roles,
 * where the user picks the active sign-in role or opens account management. The chosen role's id
 * is kept under the preference "SIGN_IN_CURRENT_ROLE", and initView and refreshRoles read it back
 * through RoleListAdapter.selectByRoleId to restore the selection. Selection changes reach the
 * caller through the SignInView callback. After registerEvents, role add, modify and delete events
 * post refreshRoles to the main thread, and unregisterEvents drops the bindings. Once scrolling
 * stops, arrows beside the list show whether more cells lie off screen.
 */
package com.tencent.gamehelper.ui.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.signin.view.SignInView;
import com.tencent.gamehelper.ui.signin.adapter.RoleListAdapter;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the popup, its list adapter and the current selection; roleList is the same list object
 * the adapter returns from getRoles until refreshRoles swaps in a new list.
 */
public class SignInPopup implements EventListener {

    /** 上下文参数*/
    private Context context;
    /**
     * Used to start AccountManageActivity2, while context is used for inflation and screen
     * metrics.
     */
    private Activity activity;

    /** 弹窗基本UI*/
    private View contentView;
    private PopupWindow popupWindow;

    /** 游戏角色相关UI*/
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView settingText;
    private HorizontalListView roleListView;
    private RoleListAdapter roleAdapter;

    /** 角色列表数据*/
    private int selectedIndex = 0;
    private List<Role> roleList = new ArrayList<Role>();
    private Role selectedRole; //当前选择角色
    private SignInView roleSelectListener; //角色选择侦听器

    private EventBinder eventCenter;
    /**
     * Created in registerEvents and used by eventProc to run refreshRoles on the main looper, so
     * registerEvents must run before events are delivered.
     */
    private Handler mainHandler;

    /**
     * 切换大小号点击监听器
     */
    private View.OnClickListener onSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens account management and then closes the popup; only the settings text uses this
            // listener.
            Intent intent = new Intent();
            intent.setClass(activity, AccountManageActivity2.class);
            activity.startActivity(intent);
            dismiss();
        }
    };

    /**
     * 角色列表Item项的点击监听器
     */
    private AdapterView.OnItemClickListener onRoleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Positions past the last role are the adapter's trailing add cells, so they open
            // account management instead of selecting.
            if (pos < roleList.size()) {
                Role role = roleList.get(pos);
                selectedRole = role;
                //记录当前选中的角色ID
                GlobalPreferences.getInstance().putString("SIGN_IN_CURRENT_ROLE", "" + role.f_roleId);
                selectedIndex = pos;
                dismiss();
                // Marks the clicked cell so the adapter's getView draws the selected tag and
                // background on it.
                roleAdapter.setSelectedPosition(selectedIndex);
                roleAdapter.notifyDataSetChanged();
                // setRoleSelectListener must have been called first, because the callback is
                // invoked without a null check.
                roleSelectListener.onRoleSelected(role);
            } else {
                dismiss();
                Intent intent = new Intent();
                intent.setClass(activity, AccountManageActivity2.class);
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Builds the whole popup at once; when the current game has no common roles it shows a toast
     * and leaves popupWindow null, so showAsDropDown and dismiss do nothing.
     */
    public SignInPopup(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        initView();
    }

    private void initView() {
        //加载各控件
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_windows, null);
        leftArrow = (ImageView) contentView.findViewById(R.id.imgLeft);
        rightArrow = (ImageView) contentView.findViewById(R.id.imgRight);
        settingText = (TextView) contentView.findViewById(R.id.setting_text);
        settingText.setText("大小号管理");
        settingText.setOnClickListener(onSettingClickListener);

        roleListView = (HorizontalListView) contentView.findViewById(R.id.horizontal_listview);

        //加载角色信息,并设置下面列表的适配器
        roleAdapter = new RoleListAdapter(context, RoleListAdapter.MODE_ROLE);
        // With no roles the method stops here: no adapter is attached, popupWindow stays null and
        // roleList stays the initial empty list.
        if (roleAdapter.getRoles().isEmpty()) {
            Toast.makeText(context, "请先绑定角色！", Toast.LENGTH_SHORT).show();
            return;
        }
        roleAdapter.setTitle("大小号管理");
        //读取记录的当前角色ID
        String key = GlobalPreferences.getInstance().getString("SIGN_IN_CURRENT_ROLE");
        // Restores the saved role; if the saved id matches nothing, the main role is selected and
        // its id is written back.
        roleAdapter.selectByRoleId(key);
        roleListView.setAdapter(roleAdapter);
        roleListView.setOnItemClickListener(onRoleItemClickListener);

        //构造弹窗
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        initScrollListener();
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // An empty ColorDrawable gives the window a transparent background.
        ColorDrawable cd = new ColorDrawable();
        popupWindow.setBackgroundDrawable(cd);

        // roleList becomes the adapter's own list object, so clearing it later also empties the
        // adapter.
        roleList = roleAdapter.getRoles();
        selectedIndex = roleAdapter.getSelectedPosition();
        // selectedIndex comes from selectByRoleId on this same list, so it points at one of its
        // roles.
        selectedRole = roleList.get(selectedIndex);
    }

    public void setRoleSelectListener(SignInView listener) {
        roleSelectListener = listener;
    }

    /**
     * 获取当前选择的角色
     */
    public Role getSelectedRole() {
        return selectedRole;
    }

    public void showAsDropDown(View view) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(view);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Rebuilds the list from RoleManager for the current game, keeping roles whose f_common is 1,
     * then reselects the saved role and notifies the listener. It touches views, so it must run on
     * the main thread, which is why eventProc posts it.
     */
    public void refreshRoles() {
        // While roleList is still the adapter's list, this also empties the adapter; with no
        // current game nothing else runs and the list stays empty.
        roleList.clear();
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item != null) {
            int gameId = item.f_gameId;

            List<Role> allRoles = RoleManager.getInstance().getRolesByGameId(gameId);
            List<Role> roles = new ArrayList<Role>();
            for(Role r : allRoles)
            {
                if(r.f_common==1)
                {
                    roles.add(r);
                }
            }


            // Only replaces the list when common roles exist. Otherwise roleList stays the cleared
            // list, and no role is selected.
            if(roles.size()!=0)
            {
                roleList = roles;
            }
                // MODE_ROLE skips the caps in setRoles, so all common roles are copied into the
                // adapter's list and the footer count is recomputed.
                roleAdapter.setRoles(roleList,RoleListAdapter.MODE_ROLE);
                String key = GlobalPreferences.getInstance().getString("SIGN_IN_CURRENT_ROLE");
                roleAdapter.selectByRoleId(key);
                selectedIndex = roleAdapter.getSelectedPosition();
                // Example: the saved id matches the third role, so selectedIndex is 2 and that
                // role is passed to onRoleSelected.
                selectedRole = roleList.isEmpty() ? null : roleList.get(selectedIndex);
                if (selectedRole != null) {
                    roleSelectListener.onRoleSelected(selectedRole);
                }
                roleAdapter.notifyDataSetChanged();

                // Reapplies the full width and installs a fresh scroll listener.
                initScrollListener();
        }
    }

    /**
     * Binds the role add, modify and delete events and the account switch event to eventProc;
     * unregisterEvents removes them.
     */
    public void registerEvents() {
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_STG_ROLE_ADD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_MOD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_DEL, this);
        eventCenter.bind(EventId.ON_ACCOUNT_SWITCH, this);

        // A handler on the main looper makes posted refreshes run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void unregisterEvents() {
        // eventCenter is only created in registerEvents, so that must have run first.
        eventCenter.unbindAll();
    }

    @Override
    public void eventProc(EventId id, Object message) {
        // The three role events each post refreshRoles to the main looper rather than calling it
        // directly, so view updates happen on the UI thread.
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL: {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshRoles();
                    }
                });
                break;
            }
        }
    }

    /**
     * Sets the popup width and installs a listener that, each time scrolling stops, shows or hides
     * the arrows according to whether cells lie beyond either edge.
     */
    private void initScrollListener() {
        // MATCH_PARENT makes the popup span the screen.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (popupWindow != null) {
            popupWindow.setWidth(width);
        }
        roleListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {

            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    // The check treats each cell as 90dp wide, and getCount includes footer cells.
                    // Example: with cells of 180px on a 720px screen, 4 cells fit and both arrows
                    // hide; a fifth makes 900px, so the right arrow shows.
                    int itemWidth = DisplayUtils.dipToPx(context, 90);

                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    if (itemWidth * roleAdapter.getCount() <= screenWidth) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                    } else {
                        rightArrow.setVisibility(View.VISIBLE);
                        int firstIndex = roleListView.getFirstVisiblePosition();
                        int lastIndex = roleListView.getLastVisiblePosition();

                        int count = roleAdapter.getCount();
                        // The last cell is visible but the first is not, so content remains only
                        // to the left.
                        if (lastIndex == count - 1 && firstIndex != 0) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.INVISIBLE);
                        } else if (lastIndex != count - 1 && firstIndex == 0) {
                            leftArrow.setVisibility(View.INVISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        } else if (lastIndex != count - 1 && firstIndex != 0) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                        } else if (lastIndex == count - 1 && firstIndex == 0) {
                            // Both ends are at least partly visible while content still overflows,
                            // so the scroll offset decides: any offset past 0 means the list has
                            // moved right, and only the left arrow shows.
                            int currentX = roleListView.getCurrentX();
                            if (currentX > 0) {
                                leftArrow.setVisibility(View.VISIBLE);
                                rightArrow.setVisibility(View.INVISIBLE);
                            } else {
                                leftArrow.setVisibility(View.INVISIBLE);
                                rightArrow.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }
}
