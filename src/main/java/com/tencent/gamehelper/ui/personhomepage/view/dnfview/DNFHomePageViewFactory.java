/*
 * Builds and binds the rows of the DNF personal homepage list. Each getView call asks the fragment
 * for the row's type code and reuses the recycled view only when its game-type tag allows it;
 * otherwise it creates a role card, an honor view or a DNFHomePageView, then binds fragment and
 * controller data into it. The two boolean fields carry state across calls, so the first binding
 * of the tab row and the later one-time pull-to-refresh happen on separate getView calls. Each
 * non-null returned view is tagged with gameType so the next call can decide whether to reuse it.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.TextPair;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DNFHomePageViewFactory extends BaseHomePageAdapter {

    /**
     * Set once the tab row has been given titles and keys from a role model. It is only ever set
     * to true here, so later calls skip that binding and go on to the battle-animation step.
     */
    private boolean tabsBound;
    /**
     * Set when the battle-animation pull-to-refresh has been started, so it runs at most once per
     * adapter even if the fragment's role model is replaced.
     */
    private boolean battleAnimShown;

    public DNFHomePageViewFactory(Context context, Activity activity, int gameId) {
        super(context, activity, gameId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        boolean createFlag = true;
        // Type code for this row; both switches choose the view class and binding from it, and an
        // unlisted code passes the recycled view through unchanged.
        int type = fragment.findPosition(position);
        // A recycled view tagged with an Integer that differs from gameType clears createFlag,
        // which forces a fresh view below; an untagged view, or one with a non-Integer tag, is
        // reused as is.
        if (null != convertView && convertView.getTag(R.id.homepage_convertview) != null) {
            Object object = convertView.getTag(R.id.homepage_convertview);
            if (object instanceof Integer) {
                Integer gameCode = (Integer) object;
                if (gameCode != gameType) {
                    createFlag = false;
                }
            }
        }
        // The page size is passed as the card style; case 17 rebuilds a recycled card whose style
        // no longer matches it.
        int cardStyle = fragment.getPageSize();
        if (null == convertView||!createFlag) {
            switch (type) {
                case 17:
                case 31:
                    view = BaseRoleCardView.createCard(gameType, cardStyle, context);
                    break;
                case 18:
                    view = BaseHonorView.createView(context, gameType, parent);
                    break;
                case 24:
                    view = new DNFHomePageView(context, fragment);
                    break;
                // For other types this yields the original convertView, which may be null and then
                // ends the call early.
                default:
                    view = convertView;
                    break;
            }
        } else {
            view = convertView;
        }
        // Returning here keeps the tag write at the end from running on a null view.
        if (null == view) {
            return view;
        }
        switch (type) {
            case 17:
               // Items come from the fragment's ListItem; a null list is treated as empty, and
               // then nothing is bound.
               ListItem listItem = (ListItem) fragment.getItem(position);
                List<String> items = new ArrayList<String>();
                if (listItem.items != null) items = listItem.items;
                BaseRoleCardView generalUserCardView;
                if (view instanceof BaseRoleCardView) {
                    generalUserCardView = (BaseRoleCardView) view;
                    if (generalUserCardView.getCardStyle() != cardStyle) {
                        generalUserCardView = BaseRoleCardView.createCard(gameType, cardStyle, context);
                    }
                } else {
                    generalUserCardView = BaseRoleCardView.createCard(gameType, cardStyle, context);
                }
                generalUserCardView.setClickListener((JsonCallback) fragment);
                HomePageInfo homePageInfo = fragment.getPageConfig();
                boolean myRole = false;
                // The card counts as the viewer's own role when the page's userId equals myUserId;
                // this also decides whether a loading placeholder is appended below.
                if (homePageInfo.userId == homePageInfo.myUserId) {
                    myRole = true;
                }
                generalUserCardView.setMyRole(myRole);
                generalUserCardView.setFragment(fragment);
                generalUserCardView.setPayload(controller);
                generalUserCardView.setCompact(loaded);
                generalUserCardView.setActionListener((ResultCallback) controller);
                List<Object> objects = new ArrayList<>();
                // Index 0 is skipped. For example, with three items, objects gets items 1 and 2,
                // while the full count of 3 is still passed to bindRoleWithItems.
                for (int i = 1; i < items.size(); i++) { //起始位置
                    objects.add(items.get(i));
                }
                // On the viewer's own page, before loading has finished, a PlaceholderEntity is
                // appended after the items.
                if (myRole && !loaded) {
                    PlaceholderEntity placeholderEntity = new PlaceholderEntity();
                    objects.add(placeholderEntity);
                }
                if (items.size() > 0) {
                    generalUserCardView.bindRoleWithItems(fragment.getRoleCardJson(), gameType, items.size(), position, objects);
                }
                // Clears only the plain tag of the incoming view; the keyed game-type tag is
                // rewritten at the end.
                view.setTag(null);
                generalUserCardView.attachClickListener();
                view = generalUserCardView;
                break;
            case 18:
                BaseHonorView honorView;
                // A recycled view of another class is replaced; if createView returns null, the
                // existing view is kept without binding.
                if (view instanceof BaseHonorView) {
                    honorView = (BaseHonorView) view;
                } else {
                    honorView = BaseHonorView.createView(context, gameType, parent);
                }
                if (null != honorView) {
                    honorView.setFragment(fragment);
                    honorView.onViewBound(honorView);
                    view = honorView;
                }
                break;
            case 24:
                // Default tabs with their keys, kept only while the fragment has no role model.
                List<String> tabsTitle = new ArrayList<>();
                List<String> tabsKey = new ArrayList<>();
                tabsTitle.add("成就");
                tabsTitle.add("战力");
                tabsTitle.add("资产");
                tabsKey.add("achieve");
                tabsKey.add("fight");
                tabsKey.add("money");
                HomePageInfo pageInfo = fragment.getPageConfig();
                if (view instanceof DNFHomePageView) {
                    ((DNFHomePageView)view).updateUserId(pageInfo.userId);
                }

                // With a role model, the default tabs are dropped and the model's TextPair list
                // supplies titles and keys; these stay empty if that list is null.
                RoleModel roleModel = fragment.getRoleModel();
                if (null != roleModel) {
                    tabsTitle.clear();
                    tabsKey.clear();
                    List<TextPair> tabModels = roleModel.mDNFTabModelList;
                    if (tabModels != null) {
                        for (TextPair pair : tabModels) {
                            tabsTitle.add(pair.title);
                            tabsKey.add(pair.content);
                        }
                    }
                    if (view instanceof DNFHomePageView) {
                        ((DNFHomePageView)view).updateRole(roleModel);
                    }

                    // On the first pass, tabs are bound only for a DNFHomePageView with non-empty
                    // lists and a positive role id. The break skips the battle-animation step on
                    // this call whether or not binding happened.
                    if (!tabsBound) {
                        if (view instanceof DNFHomePageView && tabsTitle.size() > 0 && tabsKey.size() > 0
                                && roleModel.f_roleId > 0) {
                            tabsBound = true;
                            ((DNFHomePageView) view).updateTabs(tabsTitle, tabsKey);
                        }
                        break;
                    }

                    // The pull-to-refresh runs only if neither this adapter nor the role model has
                    // recorded it. Both flags are set, and the model is stored back in the
                    // fragment before refreshing, so the fragment's copy also reads as done.
                    if (battleAnimShown) {
                        //do nothing
                    } else if (roleModel.haveShowBattleAnim) {
                        //do nothing
                    } else {
                        if (view instanceof DNFHomePageView) {
                            battleAnimShown = true;
                            roleModel.haveShowBattleAnim = true;
                            fragment.setRoleModel(roleModel);

                            ((DNFHomePageView) view).pullToRefresh();
                        }
                    }
                } else {
                    // Without a role model, the default tabs are passed to updateTabs on every
                    // bind, and tabsBound is left untouched.
                    if (view instanceof DNFHomePageView && tabsTitle.size() > 0 && tabsKey.size() > 0) {
                        ((DNFHomePageView) view).updateTabs(tabsTitle, tabsKey);
                    }
                }
                break;
            // Unlike case 17, the recycled card's style is not compared with cardStyle here.
            case 31: {
                List<String> noRoleItems = new ArrayList<String>();
                ListItem noRoleListItem = (ListItem) fragment.getItem(position);
                if (noRoleListItem.items != null) noRoleItems = noRoleListItem.items;
                BaseRoleCardView noRoleCardView;
                if (view instanceof BaseRoleCardView) {
                    noRoleCardView = (BaseRoleCardView) view;
                } else {
                    noRoleCardView = BaseRoleCardView.createCard(gameType, cardStyle, context);
                }
                // The plain tag marks the no-role card; case 17 clears it again if this view is
                // later reused for that type.
                noRoleCardView.setTag("no_role");
                noRoleCardView.setFragment(fragment);
                // The no-role card takes its height from the fragment when it renders.
                HomePageInfo noRolePageInfo = fragment.getPageConfig();
                noRoleCardView.setMyRole(noRolePageInfo.userId == noRolePageInfo.myUserId);
                List<Object> noRoleObjects = new ArrayList<>();
                // Only a placeholder can go into the extra objects; the first item is passed where
                // case 17 passes the role card JSON.
                if (noRolePageInfo.userId == noRolePageInfo.myUserId && !loaded) {
                    noRoleObjects.add(new PlaceholderEntity());
                }
                if (noRoleItems.size() > 0) {
                    noRoleCardView.bindRoleWithItems(noRoleItems.get(0), gameType, noRoleItems.size(), position, noRoleObjects);
                }
                view = noRoleCardView;
                break;
            }
            default:
                break;
        }
        // Records the game type on the returned view; the reuse check at the top of the next call
        // reads this tag.
        view.setTag(R.id.homepage_convertview, gameType);
        return view;
    }
}
