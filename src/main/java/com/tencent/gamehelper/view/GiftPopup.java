/*
 * Wraps a full-window popup that lists roles through RoleSelectAdapter and marks one role as
 * selected. The constructor builds the window, list and adapter once. Later calls pass selection
 * changes, item clicks, dismiss listeners and reloads straight through to the adapter, list or
 * window. A click on the popup's root view, which covers the window, dismisses it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.adapter.RoleSelectAdapter;

public class GiftPopup {
    private PopupWindow popupWindow;
    private ListView listView;
    private Context context;
    private Role role;
    private RoleSelectAdapter adapter;

    public GiftPopup(Context context) {
        this.context = context;
        initPopup();
        setupListeners();
    }

    private void initPopup() {
        View popView = LayoutInflater.from(context).inflate(R.layout.gift_pop_view, null);
        listView = (ListView) popView.findViewById(R.id.listView);

        // MATCH_PARENT on both axes makes the root view fill the window, so taps anywhere not
        // consumed by the list reach the root's click listener.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // When this runs from the constructor, role is still null, so the adapter starts with the
        // current account role's id, or 0 when there is no current role.
        if(role == null){
            role = AccountMgr.getInstance().getCurrentRole();
        }
        adapter = new RoleSelectAdapter(context, role != null ? role.f_roleId : 0L);
        listView.setAdapter(adapter);
        // outsideClickListener matches this id to recognise a click on the root.
        popView.setId(R.id.pop_view);
        popView.setOnClickListener(outsideClickListener);
    }

    private void setupListeners() {
    }
    public void setRole(Role role) {
        // A null role is ignored, and the adapter is told only when the role id differs from the
        // one held, so repeating the same role does nothing.
        if (role != null && (this.role == null || this.role.f_roleId != role.f_roleId)) {
            this.role = role;
            adapter.setSelectedRoleId(role.f_roleId);
        }
    }

    public void showAt(View anchor) {
        if (anchor != null && popupWindow != null) {
            // The popup is shown below the anchor; a null anchor is ignored.
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void loadRoles(long selectedRoleId) {
        if (adapter != null) {
            adapter.loadRoles(selectedRoleId, true);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    /**
     * Forwards every id to the adapter without comparing it and leaves the role field unchanged.
     */
    public void setSelectedRoleId(long roleId) {
        if (adapter != null) {
            // 数据变化需要刷新视图显示选中的角色
            adapter.setSelectedRoleId(roleId);
        }
    }

    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_view:
                    // 关闭弹出层
                    GiftPopup.this.dismiss();
                    break;
            }
        }
    };
}
