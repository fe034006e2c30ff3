/*
 * Supplies the rows of a person home page list. For each position it asks the hosting fragment for
 * the row kind, builds a view for that kind when no reusable one fits, then binds it with data and
 * listeners from the fragment and from fields inherited from the base adapter, such as controller
 * and loaded. Creation and binding are two separate switches over the same row kind, so a kind
 * added to one must also be added to the other. Each returned view is tagged with this.gameType,
 * and the next call reads that tag to decide whether a recycled view may be reused.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; fragment, context, activity, controller, loaded and gameType all
 * come from BaseHomePageAdapter.
 */
public class HomePageItemAdapter extends BaseHomePageAdapter implements View.OnClickListener {

    /**
     * Passes everything to the base adapter and keeps nothing here itself.
     */
    public HomePageItemAdapter(Context context, Activity activity, int gameId) {
        super(context, activity, gameId);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The row kind comes from fragment.findPosition, while the convert view tag and the
        // factories use this.gameType.
        int viewType = fragment.findPosition(position);
        // The fragment's page size is passed on as the role card style, and a card whose style
        // differs is rebuilt.
        int cardStyle = fragment.getPageSize();

        // A recycled view tagged with another adapter type is rebuilt
        boolean skip = false;
        // A recycled view whose stored tag differs from this.gameType is rebuilt instead of
        // reused.
        if (view != null) {
            Object object = view.getTag(R.id.homepage_convertview);
            if (object != null && object instanceof Integer) {
                Integer typeTag = (Integer) object;
                if (typeTag.intValue() != this.gameType) {
                    skip = true;
                }
            }
        }

        if (view == null || skip) {
            // Creation phase, run only for a missing or foreign convert view. Kinds 1 and 33 both
            // start from a role card built with the current card style. Kind 32 also gets its two
            // default frames here, which refreshItems later trims or extends.
            switch (viewType) {
                case 1:
                    view = BaseRoleCardView.createCard(this.gameType, cardStyle, context);
                    break;
                case 4:
                    view = BaseHonorView.createView(context, this.gameType, viewGroup);
                    break;
                case 15:
                    view = BaseBattleTitleView.createView(context, this.gameType, viewGroup);
                    break;
                case 7:
                    view = BaseBattleView.createView(activity, context, this.gameType, viewGroup);
                    break;
                case 10:
                    view = LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, viewGroup, false);
                    break;
                case 11:
                    view = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, viewGroup, false);
                    break;
                case 32:
                    NZRoleBottomView roleBottomView = NZRoleBottomView.create(context);
                    roleBottomView.addDividerFrames(context);
                    view = roleBottomView;
                    break;
                case 33:
                    view = BaseRoleCardView.createCard(this.gameType, cardStyle, context);
                    break;
                default:
                    break;
            }
        }
        // Binding phase. The gameType tag says nothing about the row kind, so a reused view of the
        // right game may still belong to another kind. Every case except 11 therefore checks the
        // view's class and builds a fresh view when it does not match.
        if (view != null) {
            switch (viewType) {
                case 4:
                    BaseHonorView baseHonorView = null;
                    if (view instanceof BaseHonorView) {
                        baseHonorView = (BaseHonorView) view;
                    } else {
                        baseHonorView = BaseHonorView.createView(context, this.gameType, viewGroup);
                    }
                    // If createView returns null, view is left as it was and still receives the
                    // tag below; kinds 15 and 7 behave the same way.
                    if (baseHonorView != null) {
                        baseHonorView.setFragment(fragment);
                        baseHonorView.onViewBound(baseHonorView);
                        view = baseHonorView;
                    }
                    break;
                case 15:
                    BaseBattleTitleView baseBattleTitleView = null;
                    if (view instanceof BaseBattleTitleView) {
                        baseBattleTitleView = (BaseBattleTitleView) view;
                    } else {
                        baseBattleTitleView = BaseBattleTitleView.createView(context, this.gameType, viewGroup);
                    }
                    if (baseBattleTitleView != null) {
                        baseBattleTitleView.setFragment(fragment);
                        baseBattleTitleView.onViewBound(baseBattleTitleView);
                        view = baseBattleTitleView;
                    }
                    break;
                case 1:
                    final List<Object> items = new ArrayList<>();
                    List<Object> more = new ArrayList<>();
                    // The cast assumes fragment.getItem returns a ListItem for this kind. A null
                    // items list leaves items empty, and then nothing is bound below.
                    ListItem listItem = (ListItem) fragment.getItem(position);
                    if (listItem.items != null) {
                        items.addAll(listItem.items);
                    }
                    BaseRoleCardView baseRoleCardView = null;
                    if (view instanceof BaseRoleCardView) {
                        baseRoleCardView = (BaseRoleCardView) view;
                        int style = baseRoleCardView.getCardStyle();
                        if (style != cardStyle) {
                            baseRoleCardView = BaseRoleCardView.createCard(this.gameType, cardStyle, context);
                        }
                    } else {
                        baseRoleCardView = BaseRoleCardView.createCard(this.gameType, cardStyle, context);
                    }
                    // These casts require the fragment to implement JsonCallback and the
                    // controller to implement ResultCallback; otherwise binding throws
                    // ClassCastException.
                    baseRoleCardView.setClickListener((JsonCallback) fragment);
                    HomePageInfo pageInfo = fragment.getPageConfig();
                    // The page counts as the viewer's own when myUserId equals the page's userId;
                    // the same test decides below whether a placeholder is added.
                    baseRoleCardView.setMyRole(pageInfo.myUserId == pageInfo.userId);
                    baseRoleCardView.setFragment(fragment);
                    baseRoleCardView.setPayload(this.controller);
                    baseRoleCardView.setCompact(loaded);
                    baseRoleCardView.setActionListener((ResultCallback) controller);
                    // more holds every entry after the first. Example: three items on the viewer's
                    // own page with loaded false gives more = [items[1], items[2], placeholder],
                    // yet bindRoleWithItems still receives 3 as the count.
                    for (int index = 1; index < items.size(); ++index) {
                        more.add(items.get(index));
                    }
                    if (pageInfo.myUserId == pageInfo.userId && !loaded) {
                        more.add(new PlaceholderEntity());
                    }
                    // With no items, binding is skipped, so a reused card keeps its previous
                    // content but still gets the listeners and tag set here.
                    if (items.size() > 0) {
                        baseRoleCardView.bindRoleWithItems(fragment.getRoleCardJson(), this.gameType, items.size(), position, more);
                    }
                    // The plain tag is set on the returned card, whether reused or rebuilt.
                    if (listItem.type == 4) {
                        baseRoleCardView.setTag("no_role");
                    } else {
                        baseRoleCardView.setTag(null);
                    }
                    view = baseRoleCardView;
                    break;
                case 32:
                    NZRoleBottomView roleBottomView = null;
                    if (view instanceof NZRoleBottomView) {
                        roleBottomView = (NZRoleBottomView) view;
                    } else {
                        roleBottomView = NZRoleBottomView.create(context);
                    }
                    roleBottomView.setFragment(fragment);
                    roleBottomView.refreshItems(context);
                    view = roleBottomView;
                    break;
                case 33:
                    // Uses the same ListItem lookup as kind 1, but only the first entry is bound,
                    // with the full size passed as the count.
                    final List<String> noRoleItems = new ArrayList<>();
                    ListItem noRoleListItem = (ListItem) fragment.getItem(position);
                    if (noRoleListItem.items != null) {
                        noRoleItems.addAll(noRoleListItem.items);
                    }
                    BaseRoleCardView noRoleCardView = null;
                    if (view instanceof BaseRoleCardView) {
                        noRoleCardView = (BaseRoleCardView) view;
                    } else {
                        noRoleCardView = BaseRoleCardView.createCard(this.gameType, cardStyle, context);
                    }
                    // Unlike kind 1, the tag is always no_role here, whatever ListItem.type holds.
                    noRoleCardView.setTag("no_role");
                    noRoleCardView.setFragment(fragment);
                    int screenWidth = DisplayUtils.screenWidth(context);
                    // The slot is the screen width minus the fragment's bottom height. Example:
                    // 1080 and 150 give 930.
                    noRoleCardView.setSlot(screenWidth - fragment.getBottomHeight());
                    HomePageInfo pageConfig = fragment.getPageConfig();
                    noRoleCardView.setMyRole(pageConfig.myUserId == pageConfig.userId);
                    if (noRoleItems.size() > 0) {
                        noRoleCardView.bindRole(noRoleItems.get(0), this.gameType, noRoleItems.size(), position);
                    }
                    view = noRoleCardView;
                    break;
                case 7:
                    BaseBattleView battleView = null;
                    if (view instanceof BaseBattleView) {
                        battleView = (BaseBattleView) view;
                    } else {
                        battleView = BaseBattleView.createView(activity, context, this.gameType, viewGroup);
                    }
                    if (battleView != null) {
                        battleView.setFragment(fragment);
                        battleView.onItemUpdated(position, battleView);
                        view = battleView;
                    }
                    break;
                case 11:
                    // Each bind replaces the previous listener, so tapping the failure row asks
                    // the fragment to reload the page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.refreshPage();
                        }
                    });
                    break;
                default:
                    break;
            }
            // Every returned view records this.gameType so the recycle check above can spot a
            // foreign row next time.
            view.setTag(R.id.homepage_convertview, this.gameType);
        }
        // Null when viewType matches no creation case and no convert view was given. A convert
        // view with such a kind comes back unchanged except for its tag.
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
