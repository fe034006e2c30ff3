/*
 * Hosts the nearby-contacts screen: a custom action bar (back, clear location, title) above a
 * swipe-to-refresh area that contains one NearbyContactFragment. The title also opens a drop-down
 * menu whose three rows set selectedIndex to 0, 1 or 2 and pass it to
 * contactFragment.selectCategory. uiHandler is handed to the fragment when it is created and
 * carries messages that stop, start or enable/disable the refresh spinner. Pull-to-refresh only
 * asks for location permission. The permission callbacks then either reload the fragment's current
 * page or stop the spinner. The fragment also calls back into setTitleAndAction once location is
 * switched on.
 */
package com.tencent.gamehelper.ui.contact;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.PermissionDialog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.DelLocationScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.view.ContactSwipeRefreshLayout;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

/**
 * 附近联系人
 */
public class NearbyContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate. onStart and onClick dereference it without checks, so both assume
     * onCreate has already run.
     */
    private NearbyContactFragment contactFragment;
    private TextView titleView;
    private DropDownPopupWindow dropDownPopup;
    private View selectMenuView;
    private View actionBarView;
    /**
     * Also used as the category position passed to selectCategory, and it picks the title string
     * in onStart.
     */
    private int selectedIndex = 0; //0:全部 1:女生 2:男生
    private ContactSwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_contact);
        // Inflated without a parent so setCustomView supplies its layout params. It also serves as
        // the anchor for the drop-down popup.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.nearby_contact_action_bar, null);
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Without an action bar the custom view is never attached, but the listeners below are
        // still wired to actionBarView.
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView, lp);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //标题栏点击回退
        View backView = actionBarView.findViewById(R.id.action_bar_back);
        backView.setOnClickListener(this);

        //退出
        View exitView = actionBarView.findViewById(R.id.clear_location);
        exitView.setOnClickListener(this);
        titleView = (TextView) actionBarView.findViewById(R.id.action_bar_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // uiHandler is a field initializer, so it is already non-null when the fragment receives
        // it here.
        contactFragment = NearbyContactFragment.newInstance(uiHandler, null);
        refreshLayout = (ContactSwipeRefreshLayout) findViewById(R.id.nearby_contact_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The commit runs asynchronously, so the fragment's views are created later in the
        // lifecycle; onStart relies on them existing by then.
        fragmentTransaction.add(R.id.frameLayout, contactFragment).commitAllowingStateLoss();
        initSelectMenu();
    }

    /**
     * Bound to the main looper so network callbacks from other threads can post here. 10001 stops
     * the spinner, 10002 starts it, and 10003 toggles whether pulling is allowed.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case 10002:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                case 10003:
                    if (refreshLayout != null) {
                        // msg.obj must be a Boolean; true means pulling is allowed, so the layout
                        // is told the opposite. A null obj would throw on unboxing.
                        refreshLayout.setRefreshDisabled(!(Boolean) msg.obj);
                    }
                    break;
            }
        }
    };
    /**
     * Pulling does not refresh directly. The result arrives through onLocationPermissionGot or one
     * of the denied callbacks, and each path ends the spinner or starts a reload.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestLocationPermission();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Hands both fragment lists to the refresh layout, presumably so it can check whether they
        // can still scroll before it starts a pull.
        refreshLayout.setScrollableLists(contactFragment.getCategoryList(), contactFragment.getTargetList());
        contactFragment.hideLeftButton();
        // With location off, the title gets no listener, so the drop-down cannot be opened.
        if (contactFragment.locationEnabled) {
            // Example: selectedIndex 2 gives nearby_boy.
            String title = selectedIndex == 0 ? getString(R.string.nearby_all) :
                    (selectedIndex == 1 ? getString(R.string.nearby_girl) : getString(R.string.nearby_boy));
            setTitleAndAction(title, this);
        } else {
            setTitleAndAction(getString(R.string.nearby_person), null);
        }
    }

    /**
     * Built only once. Its initial state highlights the "all" row to match selectedIndex 0.
     */
    private void initSelectMenu() {
        if (dropDownPopup == null) {
            dropDownPopup = new DropDownPopupWindow();
            // MATCH_PARENT for both sides, so the popup covers the area below the anchor and
            // a tap outside the menu lands on nearby_select_layout.
            dropDownPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dropDownPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            selectMenuView = LayoutInflater.from(this).inflate(R.layout.nearby_contact_select, null);
            dropDownPopup.setContentView(selectMenuView);
            dropDownPopup.setFocusable(true);
            dropDownPopup.setTouchable(true);
            dropDownPopup.setOutsideTouchable(true);
            // A non-null background lets the popup handle the outside-touch setting above and
            // dismiss on a tap outside it.
            dropDownPopup.setBackgroundDrawable(new ColorDrawable(0));
            selectMenuView.findViewById(R.id.nearby_select_all_layout).setOnClickListener(this);
            selectMenuView.findViewById(R.id.nearby_select_girl_layout).setOnClickListener(this);
            selectMenuView.findViewById(R.id.nearby_select_men_layout).setOnClickListener(this);
            selectMenuView.findViewById(R.id.nearby_select_layout).setOnClickListener(this);
            TextView tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_all);
            SkinThemeManager.getInstance().addSkinAttr(tv, new int[]{3}, SkinSupportType.TextColor);
            selectMenuView.findViewById(R.id.nearby_select_all_img).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocationPermissionGot() {
        super.onLocationPermissionGot();
        if (contactFragment != null) {
            // Uploads a fresh location and reloads the first page of the current category.
            contactFragment.refreshNearbyAfterLocation();
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        PermissionDialog.showDeniedDialog(this, "位置");
        // Ends the spinner that the pull started, because no reload will follow a denial.
        uiHandler.sendEmptyMessage(10001);
    }

    @Override
    public void onLocationPermissionDeniedForever() {
        PermissionDialog.showDeniedForeverDialog(this, "位置");
        uiHandler.sendEmptyMessage(10001);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the action-bar views and every row of the drop-down menu.
        switch (v.getId()) {
            case R.id.action_bar_title:
                // The title only has this listener while location is enabled; see
                // setTitleAndAction.
                if (dropDownPopup == null) return;
                if (!dropDownPopup.isShowing()) {
                    dropDownPopup.showAsDropDown(actionBarView);
                }
                break;
            case R.id.action_bar_back:
                finish();
                break;
            // Tells the server to drop the location, then makes the fragment show its "enable
            // nearby" prompt and turns the title back into plain text with no drop-down.
            case R.id.clear_location:
                DelLocationScene locationScene = new DelLocationScene();
                SceneCenter.getInstance().send(locationScene);
                contactFragment.locationEnabled = false;
                contactFragment.refreshContacts(false);
                setTitleAndAction(getString(R.string.nearby_person), null);
                break;
            // The full-screen backdrop behind the menu, so a tap outside the rows closes it.
            case R.id.nearby_select_layout:
                dropDownPopup.dismiss();
                break;
            case R.id.nearby_select_all_layout:
                titleView.setText(getString(R.string.nearby_all));
                selectedIndex = 0;
                contactFragment.selectCategory(selectedIndex);
                // Resets all three rows before the chosen one is highlighted, so only one row
                // keeps the highlight and check mark.
                updateSelectMenuColors();
                TextView tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_all);
                SkinThemeManager.getInstance().addSkinAttr(tv, new int[]{3}, SkinSupportType.TextColor);
                selectMenuView.findViewById(R.id.nearby_select_all_img).setVisibility(View.VISIBLE);
                dropDownPopup.dismiss();
                GameStatReporter.reportCustomEvent("23220", "501");
                break;
            case R.id.nearby_select_girl_layout:
                titleView.setText(getString(R.string.nearby_girl));
                selectedIndex = 1;
                contactFragment.selectCategory(selectedIndex);
                updateSelectMenuColors();
                tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_girl);
                SkinThemeManager.getInstance().addSkinAttr(tv, new int[]{3}, SkinSupportType.TextColor);
                selectMenuView.findViewById(R.id.nearby_select_girl_img).setVisibility(View.VISIBLE);
                dropDownPopup.dismiss();
                GameStatReporter.reportCustomEvent("23220", "501");
                break;
            case R.id.nearby_select_men_layout:
                titleView.setText(getString(R.string.nearby_boy));
                selectedIndex = 2;
                contactFragment.selectCategory(selectedIndex);
                updateSelectMenuColors();
                tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_men);
                SkinThemeManager.getInstance().addSkinAttr(tv, new int[]{3}, SkinSupportType.TextColor);
                selectMenuView.findViewById(R.id.nearby_select_men_img).setVisibility(View.VISIBLE);
                dropDownPopup.dismiss();
                GameStatReporter.reportCustomEvent("23220", "501");
                break;
        }
    }

    /**
     * Sets every row's text to color c3 and hides every check image.
     */
    private void updateSelectMenuColors() {
        int color = getResources().getColor(R.color.c3);
        TextView tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_all);
        tv.setTextColor(color);
        tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_girl);
        tv.setTextColor(color);
        tv = (TextView) selectMenuView.findViewById(R.id.nearby_select_men);
        tv.setTextColor(color);
        selectMenuView.findViewById(R.id.nearby_select_all_img).setVisibility(View.INVISIBLE);
        selectMenuView.findViewById(R.id.nearby_select_girl_img).setVisibility(View.INVISIBLE);
        selectMenuView.findViewById(R.id.nearby_select_men_img).setVisibility(View.INVISIBLE);
    }

    /**
     * A null listener makes the title inert and removes its drawable. A non-null listener makes it
     * clickable and registers a skinned drawable on it. The fragment calls this too, after it
     * enables location.
     */
    public void setTitleAndAction(String title, View.OnClickListener listener) {
        titleView.setText(title);
        titleView.setOnClickListener(listener);
        if (listener == null) {
            titleView.setCompoundDrawables(null, null, null, null);
        } else {
            SkinThemeManager.getInstance().addSkinAttr(titleView, new int[] {-1, -1, 113, -1}, SkinSupportType.TextDrawable);
        }
    }

    /**
     * Changes the height only on API level 24: it uses the space between the anchor's bottom and
     * the screen bottom instead of MATCH_PARENT, so the popup stays below the anchor. Example: a
     * 1920px screen with the anchor bottom at 210 gives a height of 1710.
     */
    private static class DropDownPopupWindow extends PopupWindow {

        @Override
        public void showAsDropDown(View anchor) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }
    }
}
