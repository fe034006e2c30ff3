/*
 * CFM variant of the role card. It picks a layout by cardStyle at construction and, on each bind,
 * fills that layout for the same style through a RoleCardHelper created on the first render.
 * Styles 3 and 4 also switch between owner and visitor UI using isMyRole, and styles 3 and 5 react
 * to the compact flag.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.utils.DisplayUtils;

public class CFMRoleCardView extends BaseRoleCardView {
    public CFMRoleCardView(Context context, int cardStyle, int gameType) {
        super(context, cardStyle, gameType);
    }

    /**
     * Styles 0, 2 and 5 each get their own layout, and 3 and 4 keep the CFM item layout. Every
     * other value, including the default 1, falls to the generic item layout, so style 7 gives
     * item_default_role.
     */
    @Override
    protected int getLayoutRes() {
        int layoutRes = R.layout.specify_item_cfm_role;
        if (cardStyle == 0) {
            layoutRes = R.layout.home_role_list_item;
        } else if (cardStyle == 2) {
            layoutRes = R.layout.discover_role_card;
        } else if (cardStyle == 3 || cardStyle == 4) {
            // 沿用默认的CFM布局
        } else if (cardStyle == 5) {
            layoutRes = R.layout.common_item_role_v2;
        } else {
            layoutRes = R.layout.item_default_role;
        }
        return layoutRes;
    }

    @Override
    protected void renderContent() {
        // The renderer is created once with the gameType of the first render and reused, so later
        // changes to gameType do not reach it.
        if (renderer == null) {
            renderer = new RoleCardHelper(context, gameType);
        }
        // Styles outside 0 to 5 render nothing.
        switch (cardStyle) {
            case 0: {
                renderer.bindGuildBadge(rootView, roleData);
            }
            break;
            // Style 1 is the only style that passes itemIndex to the renderer.
            case 1: {
                renderer.updateCardSelector(rootView, roleData, itemIndex);
                renderer.bindItemList(rootView, roleData);
            }
            break;
            case 2: {
                bindRoleInfo();
            }
            break;
            case 3: {
                // In compact mode, both the role tag and the add-account button are hidden.
                // Otherwise the owner sees the owner label and an add button that reports a
                // placeholder entity and 0 to actionListener, which must therefore be set. A
                // visitor sees the visitor label and no button.
                renderer.bindRoleListPage(items, actionListener, rootView, roleData, payload, isMyRole);
                renderer.setRoleClickListener(clickListener);
                TextView roleTag = (TextView) rootView.findViewById(R.id.cur_role_tag);
                View addAccount = rootView.findViewById(R.id.add_account);
                if (compact) {
                    roleTag.setVisibility(View.GONE);
                    addAccount.setVisibility(View.GONE);
                } else {
                    roleTag.setVisibility(View.VISIBLE);
                    if (isMyRole) {
                        roleTag.setText("我的游戏角色");
                        addAccount.setVisibility(View.VISIBLE);
                        addAccount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionListener.onResult(new PlaceholderEntity(), 0);
                            }
                        });
                    } else {
                        roleTag.setText("Ta的游戏角色");
                        addAccount.setVisibility(View.GONE);
                    }
                }
                renderer.bindItemList(rootView, roleData);
            }
            break;
            case 4: {
                // Style 4 is the no-role state: it swaps the card for the placeholder layout. Only
                // the owner gets the hint and a working bind button; the visitor's button shows a
                // message and has no click handler.
                rootView.findViewById(R.id.cfm_no_role_layout).setVisibility(VISIBLE);
                rootView.findViewById(R.id.tgt_myrole_card_view).setVisibility(GONE);
                View placeholder = rootView.findViewById(R.id.no_role_tip);
                TextView bindButton = (TextView) rootView.findViewById(R.id.bind_role_btn);
                if (isMyRole) {
                    placeholder.setVisibility(VISIBLE);
                    bindButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_page_no_role_img), null, null);
                    bindButton.setText("绑定角色");
                    bindButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onResult(new PlaceholderEntity(), 0);
                        }
                    });
                } else {
                    placeholder.setVisibility(GONE);
                    bindButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_page_other_no_role_img), null, null);
                    bindButton.setText("Ta还没有创建角色哟~");
                }
            }
            break;
            case 5: {
                renderer.bindRoleDetail(rootView, roleData, gameType);
                // In compact mode, both circles get the normal shape and both margins become
                // visible. The layout is pushed down: main_layout gets 44dp top and 4dp right, and
                // the web tag gets 69dp top.
                if (compact) {
                    View firstPoint = rootView.findViewById(R.id.left_circle);
                    View secondPoint = rootView.findViewById(R.id.right_circle);
                    firstPoint.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);
                    secondPoint.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);
                    rootView.findViewById(R.id.first_margin).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.second_margin).setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.main_layout).getLayoutParams();
                    layoutParams.setMargins(0, DisplayUtils.dipToPx(context, 44), DisplayUtils.dipToPx(context, 4), 0);
                    View webViewTag = rootView.findViewById(R.id.webviewtag);
                    RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) webViewTag.getLayoutParams();
                    tagParams.setMargins(0, DisplayUtils.dipToPx(context, 69), 0, 0);
                    webViewTag.setLayoutParams(tagParams);
                }
            }
        }
    }

    /**
     * Nothing runs after rendering for this card.
     */
    @Override
    protected void onPostRender() {
    }
}
