package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;

/**
 * 角色卡片列表适配器
 */
public class CommonRoleCardListAdapter extends BaseHomePageAdapter {

    private SparseArray<Class<? extends BaseRoleCardFragment>> fragmentClasses = new SparseArray<>();

    public CommonRoleCardListAdapter(Context context, Activity activity, int roleType) {
        super(context, activity, roleType);
    }

    @Override
    public View getItemView(int type, View convertView, ViewGroup parent) {
        int viewType = callback.getViewType(type);
        Class<? extends BaseRoleCardFragment> cls = fragmentClasses.get(roleType);
        switch (viewType) {
            case 2:
                // A fresh fragment is needed when the recycled view is missing, of another class,
                // or for another role type.
                if (convertView == null || cls == null || !cls.isInstance(convertView) || ((BaseRoleCardFragment) cls.cast(convertView)).roleType != roleType) {
                    // One fragment is kept across calls and rebuilt only when the role type
                    // changes.
                    if (cachedFragment == null || cachedFragment.roleType != roleType) {
                        cachedFragment = BaseRoleCardFragment.create(roleType, 0, context, activity);
                    }
                    if (cachedFragment != null) {
                        // The first fragment made for a role type records its class, used later to
                        // cast recycled views.
                        if (fragmentClasses.indexOfKey(roleType) < 0) {
                            fragmentClasses.put(roleType, cachedFragment.getClass());
                        }
                    }
                    convertView = cachedFragment;
                }
                break;
            default:
                break;
        }

        // On the first call cls was null before the fragment was made, so it is read again.
        if (cls == null) {
            cls = fragmentClasses.get(roleType);
        }
        if (convertView != null) {
            switch (viewType) {
                case 2:
                    if (cls != null) {
                        BaseRoleCardFragment roleCard = cls.cast(convertView);
                        // The callback is passed twice to reach both setPayload overloads, the
                        // second as a JsonCallback.
                        roleCard.setPayload(callback);
                        roleCard.setPayload((JsonCallback) callback);
                        roleCard.setRoleInfo(roleId, areaId, roleType);
                        roleCard.setPresenter(presenter);
                        roleCard.setPosition(position);
                        roleCard.setHomePageFragment(homePageFragment);
                        roleCard.refresh();
                        cachedFragment = roleCard;
                    }
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }
}
