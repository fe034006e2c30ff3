/*
 * Header bar of a friend's home page, with a back button, an area/server label with a drop-down, a
 * divider and a more-menu button. bindViews looks the views up and sets their initial visibility;
 * tab, index and role callbacks then toggle the drop-down and divider and fill the label. When the
 * page config has a menu list, the more button opens an action sheet built from its JSON, and the
 * selected item number picks remark, blacklist, delete-friend or report. onAttached and
 * onConfigChanged are overridden with empty bodies, so the relationship logic of the base header
 * does not run from this class.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.base.dialog.BottomActionSheet;
import com.tencent.base.dialog.BottomDialog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.skin.SkinThemeManager;
import com.tencent.skin.SkinThemeResolver;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendHomeHeaderView extends FriendHomeBaseHeaderView implements View.OnClickListener {

    //header
    private View backView;
    private TextView areaServerView;
    private View areaServerWithDown;
    private View moreMenuView;
    private View headerDivider;


    public FriendHomeHeaderView(Context context, int from, long hostId, long userId, boolean isSelfHomePage) {
        super(context, from, hostId, userId, isSelfHomePage);
    }

    @Override
    public void onRoleStateChanged(RoleModel model, boolean force) {
        // a page of no single role (the common card list's null) shows no other game's server
        this.areaServerView.setText(model != null ? model.areaServer : "");
    }

    @Override
    public void onTabChanged(int position) {
        // The area/server drop-down appears only on the first tab.
        if (position == 0)
            areaServerWithDown.setVisibility(View.VISIBLE);
        else
            areaServerWithDown.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View rootView) {
        backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener(this);
        areaServerWithDown = rootView.findViewById(R.id.area_server_with_down);
        // Starts hidden, so it stays hidden until onTabChanged reports tab 0.
        areaServerWithDown.setVisibility(View.GONE);
        areaServerView = (TextView) rootView.findViewById(R.id.area_server_view);
        // The back button is visible only when isSelf is set.
        if(isSelf) {
            backView.setVisibility(View.VISIBLE);
        }else {
            backView.setVisibility(View.GONE);
        }
        headerDivider = rootView.findViewById(R.id.friend_home_header_divider);
        moreMenuView = rootView.findViewById(R.id.home_page_more_menu);

    }

    @Override
    public void onConfigUpdated(HomePageInfo pageInfo) {
        // A null config leaves the menu button unchanged; INVISIBLE keeps its space in the bar,
        // and the click listener is attached only when the menu is shown.
        if (pageInfo != null){
            if(pageInfo.hasMenuList) {
                moreMenuView.setVisibility(View.VISIBLE);
                moreMenuView.setOnClickListener(this);
            }else {
                moreMenuView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.friend_home_header_layout;
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                fragment.finishHost();
                break;
            case R.id.home_page_more_menu:
                showMoreMenu();
                break;
        }
    }

    private void showMoreMenu() {
        // Guards clicks that arrive with no fragment attached.
        if(fragment==null) {
            return;
        }

        final HomePageInfo pageInfo = fragment.getPageConfig();

        JSONArray jsonArray = null;
        // If menuList is not valid JSON the error is printed and a null array is passed to the
        // action sheet.
        try {
            jsonArray = new JSONArray(pageInfo.menuList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BottomActionSheet.showFriendActionSheet(context,  jsonArray, pageInfo.myUserId, pageInfo.userId, new BottomDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // Item numbers map to actions: 1 remark, 2 add to blacklist, 3 delete friend, 4
                // report; any other value does nothing.
                switch (which) {
                    case 1:
                        RemarkActivity.openRemarkForUser(context, pageInfo.userId);
                        break;
                    case 2:
                        fragment.addBlacklist(pageInfo.userId, "加入黑名单");
                        break;
                    case 3:
                        fragment.deleteFriend(pageInfo.userId, "正在删除好友");
                        break;
                    case 4:
                        AppContact appContact = AppContactManager.getInstance().getAppContact(pageInfo.userId);
                        // Reporting needs the owner's cached contact for the nickname; without it
                        // the click does nothing. The id is sent as a string with report type 2.
                        if (appContact != null)
                            ReportActivity.start(context, pageInfo.userId + "", 2, appContact.f_nickname);
                        break;
                }
            }
        });
    }

    @Override
    public void onContextReady(Context context,int from) {
        // The theme style is chosen from the same from value passed to the constructor.
        int styleId = SkinThemeResolver.getActivityThemeStyle(from);
        SkinThemeManager.getInstance().setTheme(context,styleId);
    }

    @Override
    public void onIndexChanged(int position) {
        if (position == 0) {
            // The divider shows only at index 0.
            headerDivider.setVisibility(View.VISIBLE);
        }else {
            headerDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onConfigChanged(HomePageInfo pageInfo) {
    }
}
