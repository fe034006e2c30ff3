/*
 * Renders the generic role card: getLayoutRes maps cardStyle 0, 2 and 5 to their own layouts and
 * every other style to item_default_role, and renderContent binds data only for styles 0, 1, 2 and
 * 5.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;

import com.tencent.gamehelper.codol.R;

public class DefaultRoleCardView extends BaseRoleCardView {
    public DefaultRoleCardView(Context context, int gameId, int style) {
        super(context, gameId, style);
    }

    @Override
    protected int getLayoutRes() {
        int layout = R.layout.item_default_role;

        if (cardStyle == 0) {
            layout = R.layout.default_home_role_list_item;
        } else if (cardStyle == 2) {
            layout = R.layout.discover_role_card;
        } else if(cardStyle == 5){
            layout = R.layout.common_item_role_v2;
        }

        return layout;
    }

    @Override
    protected void renderContent() {
        // A new RoleCardHelper, built without a game type, is made on every render rather than
        // cached in renderer.
        RoleCardHelper roleHelper = new RoleCardHelper(context);
        // Styles 3, 4 and any other unmatched style render nothing here.
        switch (cardStyle) {
            case 0:
                roleHelper.bindSideInfo(rootView, roleData);
                break;
            case 1:
                roleHelper.updateCardSelector(rootView, roleData, itemIndex);
                roleHelper.bindItemList(rootView, roleData);
                break;
            case 2:
                bindRoleInfo();
                break;
            case 5:
                roleHelper.bindRoleCard(rootView, roleData, gameType, fragment);
                break;
        }
    }

    // For default role card style, do nothing
    @Override
    protected void onPostRender() {

    }
}
