/*
 * Builds a full-screen popup that lists a user's roles so one can be picked, with the current role
 * marked by a check. The constructor inflates the role panel, wraps it in a dimmed overlay and
 * fills its list, and show places the popup centred in the anchor's window. Tapping the overlay,
 * the close icon or a row closes the popup; a row tap goes to the caller's item listener first.
 * The dismiss listener passed to the constructor is attached to the PopupWindow, so it fires on
 * each of these closes.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoleChangePopup {
    private static final String logTag = "devuser|" + RoleChangePopup.class.getSimpleName();
    private PopupWindow popupWindow;
    private Context context;
    private View anchorView;
    private ListView roleListView;
    private RoleListAdapter adapter;
    /**
     * Stays -1 when no role is current. A row is only checked when its f_roleId matches a value
     * other than -1.
     */
    private long currentRoleId = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * With a null or empty role list it logs and returns before building anything. popupWindow
     * then stays null, so show and dismiss do nothing.
     */
    public RoleChangePopup(Context context, View anchorView, long roleId, List<Contact> roles, AdapterView.OnItemClickListener itemClickListener, PopupWindow.OnDismissListener dismissListener) {
        if(CollectionUtils.isEmpty(roles)) {
            TLog.e(logTag, "roles is empty");
            return;
        }
        TLog.d(logTag, "role popu window, role size=" + roles.size());
        this.context = context;
        this.anchorView = anchorView;
        this.currentRoleId = roleId;
        this.itemClickListener = itemClickListener;
        this.dismissListener = dismissListener;

        // Inflated without a parent; createPopup supplies its layout params when it adds the panel
        // to the overlay.
        View roleView = LayoutInflater.from(context).inflate(R.layout.layout_role_change_pop, null);
        createPopup(context, roleView);
        setupRoleList(roleView, roles);
    }

    private void createPopup(Context context, View popView) {
        RelativeLayout rlPop = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_dnf_equip, null);
        // The semi-transparent black background dims the screen behind the panel.
        rlPop.setBackgroundColor(0x4D000000);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The panel sits at the bottom, 60dp above the screen edge, at full width and as tall as
        // its content.
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp.bottomMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 60);
        rlPop.addView(popView, rp);

        // Taps on the dimmed area around the panel land on the overlay and close the popup.
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popupWindow = new PopupWindow(rlPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A background drawable is set so the PopupWindow responds to outside touches and back
        // presses by dismissing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListener);
    }

    private void setupRoleList(View popView, List<Contact> roles) {
        roleListView = (ListView) popView.findViewById(R.id.role_list);
        // The caller receives the list's own position and id, where id equals position. The row
        // view also carries its Contact under R.id.contact.
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        // The adapter copies the list, so later changes to the caller's list are not shown.
        adapter = new RoleListAdapter(roles);
        roleListView.setAdapter(adapter);
        ImageView closeView = (ImageView) popView.findViewById(R.id.iv_change_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        if(popupWindow != null) {
            // The anchor is used only to reach its window; the popup is centred in that window
            // with no offset.
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Rows are recycled through convertView, so each bind resets the name, status, area labels and
     * check mark.
     */
    class RoleListAdapter extends BaseAdapter {
        private List<Contact> roles = new ArrayList<>();
        public RoleListAdapter(List<Contact> roles) {
            this.roles.clear();
            if(roles != null) {
                this.roles.addAll(roles);
            }
        }
        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Contact role;
            if(convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.chat_role_change_listview_role_item, null);
            } else {
                view = convertView;
            }
            role = roles.get(position);

            TextView tvRoleName = (TextView) view.findViewById(R.id.tv_role_name);
            tvRoleName.setText(role.f_roleName);

            TextView status = (TextView) view.findViewById(R.id.status);
            // Status 0 is shown in c4 as offline, and 1, 3 and 4 each have their own label in c10.
            // Any other value shows a generic online label in c10.
            if (role.f_onlineStatus == 0) {
                status.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c4));
                status.setText("离线");
            } else if (role.f_onlineStatus == 1) {
                status.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                status.setText("助手在线");
            } else if (role.f_onlineStatus == 3) {
                status.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                status.setText("游戏在线 支持游戏内对话");
            } else if (role.f_onlineStatus == 4) {
                status.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                status.setText("游戏中");
            } else {
                status.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
                status.setText("在线");
            }

            LinearLayout layoutRoletext = (LinearLayout) view.findViewById(R.id.roletext);
            // Cleared first so a recycled row does not keep labels from its previous role.
            layoutRoletext.removeAllViews();
            try {
                // f_roleText is parsed as a JSON array of strings. If parsing throws, the
                // exception is swallowed and the row shows no labels.
                JSONArray roletextArray = new JSONArray(role.f_roleText);
                for(int i = 0; i < roletextArray.length(); i ++) {
                    String text = roletextArray.optString(i, "");
                    View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.roletext_item, null);
                    TextView tvTextItem = (TextView) itemView.findViewById(R.id.tv_role_area);
                    ImageView vSeparate = (ImageView) itemView.findViewById(R.id.gap);
                    tvTextItem.setText(text);
                    // Every label except the last gets a separator; for example, three labels show
                    // two separators.
                    if(i < roletextArray.length() - 1) {
                        vSeparate.setVisibility(View.VISIBLE);
                    } else {
                        vSeparate.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    layoutRoletext.addView(itemView, lp);
                }
            } catch (Exception e) {
            }
            ImageView ivRoleRight = (ImageView) view.findViewById(R.id.iv_role_right);
            // The check mark is hidden with INVISIBLE rather than GONE, so the row layout keeps
            // the same width either way.
            if (role.f_roleId == currentRoleId && currentRoleId != -1) {
                ivRoleRight.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(ivRoleRight, new int[]{85}, SkinSupportType.Src);
            } else {
                ivRoleRight.setVisibility(View.INVISIBLE);
            }
            // Lets click handlers recover the Contact from the row view.
            view.setTag(R.id.contact, role);
            return view;
        }
    }

}
