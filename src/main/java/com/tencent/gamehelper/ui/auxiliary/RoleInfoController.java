/*
 * Shows one game role's head icon, name and area-server line in a role info layout that it
 * inflates into the given parent during construction. bindRole stores the role and the honor
 * picture map, then fills the views. refreshHeadIcon reloads the icon from the stored role's icon
 * URL and does nothing until a role has been bound.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.base.RoundedImage.AsyncRoundedImageView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.Map;

public class RoleInfoController {

    interface RoleInfoListener {

    }

    private Context context;
    private ViewGroup parent;
    private View rootView;
    private AsyncRoundedImageView headIcon;
    private TextView nameText;
    private TextView roleInfoText;
    private Role role;
    private RoleInfoListener listener;
    private Map<String, Map<Integer, ArrayList<HonorPicInfo>>> honorPics;
    private static String TAG = "GameRoleInfoViewController";

    public RoleInfoController(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        initViews();
    }

    public void setListener(RoleInfoListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // Passing parent as the root attaches the layout to it, so inflate returns the parent
        // itself and the findViewById calls that follow search the whole parent, including any
        // views it already held.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_honor_role_info, parent);
        headIcon = (AsyncRoundedImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        roleInfoText = (TextView) rootView.findViewById(R.id.tv_role_info);
        rootView.setOnClickListener(clickListener);
    }

    public void setAvailable(boolean available) {

    }

    public void bindRole(Map<String, Map<Integer, ArrayList<HonorPicInfo>>> honorPics, Role r) {
        // With no role, only the name text changes to a placeholder message; the previously bound
        // role, honor pictures, icon and server text stay as they were.
        if (r == null) {
            nameText.setText("尚未创建角色");
            return;
        }
        this.honorPics = honorPics;
        role = r;
        refreshHeadIcon();
        nameText.setText(r.f_roleName);
        // Area and server are joined with a hyphen, so area "East" and server "3" give "East-3".
        roleInfoText.setText(r.f_areaName + "-" + r.f_serverName);
    }

    public void refreshHeadIcon() {
        if (role != null) {
            headIcon.setImageUrl(role.f_roleIcon);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}
