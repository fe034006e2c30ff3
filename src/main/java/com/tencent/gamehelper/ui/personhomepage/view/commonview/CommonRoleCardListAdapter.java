package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 角色卡片列表适配器
 */
public class CommonRoleCardListAdapter extends BaseHomePageAdapter {

    private SparseArray<Class<? extends BaseRoleCardFragment>> fragmentClasses = new SparseArray<>();

    /** The ids of the page's roles when the card list was last filled. */
    private String filledRoles;

    public CommonRoleCardListAdapter(Context context, Activity activity, int gameType) {
        super(context, activity, gameType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = fragment.findPosition(position);
        Class<? extends BaseRoleCardFragment> cls = fragmentClasses.get(gameType);
        switch (viewType) {
            case 2:
                // A fresh fragment is needed when the recycled view is missing, of another class,
                // or for another role type.
                if (convertView == null || cls == null || !cls.isInstance(convertView) || ((BaseRoleCardFragment) cls.cast(convertView)).roleType != gameType) {
                    // One fragment is kept across calls and rebuilt only when the role type
                    // changes.
                    if (roleCardFragment == null || roleCardFragment.roleType != gameType) {
                        roleCardFragment = BaseRoleCardFragment.create(gameType, 0, context, activity);
                    }
                    if (roleCardFragment != null) {
                        // The first fragment made for a role type records its class, used later to
                        // cast recycled views.
                        if (fragmentClasses.indexOfKey(gameType) < 0) {
                            fragmentClasses.put(gameType, roleCardFragment.getClass());
                        }
                    }
                    convertView = roleCardFragment;
                }
                break;
            default:
                break;
        }

        // On the first call cls was null before the fragment was made, so it is read again.
        if (cls == null) {
            cls = fragmentClasses.get(gameType);
        }
        if (convertView != null) {
            switch (viewType) {
                case 2:
                    if (cls != null) {
                        BaseRoleCardFragment roleCard = cls.cast(convertView);
                        // The presenter comes first: setPayload resets the card through it. The
                        // fragment is passed twice to reach both setPayload overloads, the
                        // second as a JsonCallback.
                        roleCard.setPresenter(controller);
                        // The list is reset and filled again only when the page's roles changed
                        // (the list's own placeholders and repeats aside): filling makes the
                        // presenter refresh the page, which lays the list out again, so refilling
                        // on every layout would refresh it without end.
                        Set<Long> roles = new LinkedHashSet<>();
                        for (Role role : controller.getRoleList()) {
                            if (role.f_roleId > 0) {
                                roles.add(role.f_roleId);
                            }
                        }
                        boolean fill = !roles.toString().equals(filledRoles);
                        filledRoles = roles.toString();
                        if (fill) {
                            roleCard.setPayload(fragment);
                        }
                        roleCard.setPayload((JsonCallback) fragment);
                        roleCard.setRoleInfo(roleId, serverId, gameType);
                        roleCard.setPosition(position);
                        roleCard.setHomePageFragment(fragment);
                        if (fill) {
                            roleCard.refresh();
                        }
                        roleCardFragment = roleCard;
                    }
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }
}
