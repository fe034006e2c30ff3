/*
 * Renders a DNF role card: getLayoutRes maps the integer cardStyle to a layout, and renderContent
 * fills that layout for the same style, mostly through a RoleCardHelper kept in renderer. Both
 * methods branch on cardStyle, so a new style needs a layout choice here and, if it shows data, a
 * case in renderContent. After the style-specific step, every style except 2 also binds marital
 * status and career text into whichever of those views the chosen layout contains. onRoleBound
 * hooks the card background into the skin theme, and onPostRender does nothing.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

/**
 * DNF角色卡片View
 */
public class DNFRoleCardView extends BaseRoleCardView {

    public DNFRoleCardView(Context context, int gameId, int style) {
        super(context, gameId, style);
    }

    @Override
    protected int getLayoutRes() {
        // This default is kept only for styles 3 and 4; any style not matched below, such as 1 or
        // 6, falls to item_default_role instead. For example, cardStyle 1 returns
        // item_default_role, while cardStyle 3 returns specify_item_dnf_role.
        int layout = R.layout.specify_item_dnf_role;

        if (cardStyle == 0) {
            layout = R.layout.home_role_list_item;
        } else if (cardStyle == 2) {
            layout = R.layout.discover_role_card;
        } else if (cardStyle == 5) {
            layout = R.layout.common_item_role_v2;
        } else if (cardStyle == 8) {
            layout = R.layout.specify_item_dnf_my_role_v2;
        } else if (cardStyle == 9) {
            layout = R.layout.specify_item_dnf_friend_role_v2;
        } else if (cardStyle == 10) {
            layout = R.layout.specify_item_dnf_single_role_v2;
        } else if (cardStyle == 7) {
            layout = R.layout.specify_item_dnf_no_role_v2;
        } else if (cardStyle != 3 && cardStyle != 4) {
            // 样式3、4沿用DNF默认布局
            layout = R.layout.item_default_role;
        }


        return layout;
    }

    @Override
    protected void onRoleBound() {
        // Skipped when rootView is null; otherwise the role_card_background view is registered
        // with the SkinThemeManager singleton as a Background-type skin attribute.
        if (rootView != null) {
            View background = rootView.findViewById(R.id.role_card_background);
            SkinThemeManager.getInstance().addSkinAttr(background, new int[]{152}, SkinSupportType.Background);
        }
    }

    @Override
    protected void renderContent() {
        // Created lazily on the first render for this gameType and reused on later renders.
        if (renderer == null) {
            renderer = new RoleCardHelper(context, gameType);
        }

        // Styles without a case here, such as 6, bind nothing in the switch but still reach the
        // marital and career step below.
        switch (cardStyle) {
            case 0:
                renderer.bindGuildBadge(rootView, roleData);
                break;
            case 1:
                renderer.updateCardSelector(rootView, roleData, itemIndex);
                // Calls this class's own onPostRender, which is empty for DNF cards.
                onPostRender();
                break;
            case 2:
                bindRoleInfo();
                break;
            case 3:
                renderer.bindRoleList(items, actionListener, rootView, roleData, gameType);
                renderer.bindItemList(rootView, roleData);
                break;
            case 4:
                renderer.bindEmptyRoleCard(rootView, items, actionListener, gameType);
                TextView msg = (TextView) rootView.findViewById(R.id.no_role_msg);
                // The empty-card message depends only on isMyRole, choosing the owner's wording or
                // the wording for another user.
                if (isMyRole) {
                    msg.setText("你可能还没有创建角色哟~~");
                } else {
                    msg.setText("Ta可能还没有创建角色哟~~");
                }
                break;
            case 5:
                renderer.bindRoleDetail(rootView, roleData, gameType);
                // Compact mode restyles the detail card: both attribute circles get the normal
                // shape, the two spacer views appear, main_layout gets a 44dp top and 4dp right
                // margin, and the webview tag is pushed 69dp from the top.
                if (compact) {
                    View left = rootView.findViewById(R.id.left_circle);
                    View right = rootView.findViewById(R.id.right_circle);
                    left.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);
                    right.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);

                    View firstMargin = rootView.findViewById(R.id.first_margin);
                    firstMargin.setVisibility(View.VISIBLE);

                    View secondMargin = rootView.findViewById(R.id.second_margin);
                    secondMargin.setVisibility(View.VISIBLE);

                    View box = rootView.findViewById(R.id.main_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)box.getLayoutParams();
                    params.setMargins(0, DisplayUtils.dipToPx(context, 44), DisplayUtils.dipToPx(context, 4), 0);

                    View tag = rootView.findViewById(R.id.webviewtag);
                    RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams)tag.getLayoutParams();
                    tagParams.setMargins(0, DisplayUtils.dipToPx(context, 69), 0, 0);
                    tag.setLayoutParams(tagParams);
                }
                break;
            case 7:
                final HomePageInfo homePageInfo = fragment.getPageConfig();
                TextView temRoletext = (TextView) rootView.findViewById(R.id.no_role_msg);
                View bindRoleArea = rootView.findViewById(R.id.bind_role_btn);
                int height;
                // The page owner is detected by comparing userId with myUserId. The owner sees the
                // bind area, which opens AccountManageActivity2 for the page's gameId, and the
                // card takes the tab height; a visitor sees no bind area and the card takes the
                // status bar height.
                if (homePageInfo.userId == homePageInfo.myUserId) {
                    height = fragment.getTabHeight();
                    bindRoleArea.setVisibility(View.VISIBLE);
                    bindRoleArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountManageActivity2.start(context, homePageInfo.gameId);
                        }
                    });
                    temRoletext.setText("绑定后，可以查看角色资料");
                } else {
                    height = fragment.getStatusBarHeight();
                    bindRoleArea.setVisibility(View.GONE);
                    temRoletext.setText("您的好友没有添加游戏角色");
                }
                // A height of zero or less leaves the card's layout height untouched.
                if(height > 0) {
                    ViewGroup.LayoutParams params = rootView.getLayoutParams();
                    params.height = height;
                    rootView.setLayoutParams(params);
                }


                break;
            case 8:
            case 9:
            case 10:
                renderer.bindHomePageAgeInfo(fragment, rootView, compact);
                View tgt_myrole_card_view = rootView.findViewById(R.id.tgt_myrole_card_view);
                // Only layouts that contain tgt_myrole_card_view get the shared cardClickListener.
                if (tgt_myrole_card_view != null) {
                    tgt_myrole_card_view.setOnClickListener(cardClickListener);
                }
                break;

        }


        // 绑定 婚恋状态和职业

        if (cardStyle != 2) {
            // Missing keys fall back to "", which hides the matching view. Each view is looked up
            // with the card's own findViewById and skipped when the layout lacks it.
            String career = roleData.optString("jobName", "");
            String marital = roleData.optString("marital", "");
            TextView maritalStatusTV = (TextView) findViewById(R.id.tgt_myrole_tv_marital_status);
            TextView careerTV = (TextView) findViewById(R.id.tgt_myrole_tv_career);

            if (maritalStatusTV != null) {
                if (!TextUtils.isEmpty(marital)) {
                    maritalStatusTV.setVisibility(View.VISIBLE);
                    maritalStatusTV.setText(marital);
                } else {
                    maritalStatusTV.setVisibility(View.GONE);
                }
            }

            if (careerTV != null) {
                if (!TextUtils.isEmpty(career)) {
                    careerTV.setVisibility(View.VISIBLE);
                    careerTV.setText(career);
                } else {
                    careerTV.setVisibility(View.GONE);
                }
            }
        }

    }

    // For dnf role card style, do nothing
    @Override
    protected void onPostRender() {

    }
}
