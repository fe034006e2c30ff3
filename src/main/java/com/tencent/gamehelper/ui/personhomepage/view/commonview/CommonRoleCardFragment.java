/*
 * Shows a person's game roles as a horizontally swiped pager of cards on a home page. bindData
 * builds a ScaleViewPager whose CyclePagerAdapter wraps the inner RoleCardPagerAdapter, and
 * updateRoles picks own-role or other-role mode. It then pads the presenter's role list with
 * placeholder entries and hands it to the adapter on the UI thread. Page views are inflated by
 * entry type and kept in cachedViews for reuse. Card touch listeners fill the shared touchState,
 * which the pager's touchListener reads to turn a short tap on the selected page into opening
 * account management or a click report.
 */
package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.adapter.CyclePagerAdapter;
import com.tencent.gamehelper.ui.personhomepage.model.CheckableItem;
import com.tencent.gamehelper.ui.personhomepage.model.ViewItem;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseViewPager;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageCirclePageIndicator;
import com.tencent.gamehelper.ui.personhomepage.view.ScaleViewPager;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片控制器
 */
public class CommonRoleCardFragment extends BaseRoleCardFragment {
    private ScaleViewPager cardViewPager;
    private HomePageCirclePageIndicator pageIndicator;

    /**
     * Keyed by role id. The name field serves as card JSON in createRoleCardView and as an icon
     * name when instantiateItem reuses a cached card; onRoleEvent updates it.
     */
    private Map<Long, CheckableItem> roleCardInfos = new HashMap<>();
    private RoleCardPagerAdapter pagerAdapter;
    private CyclePagerAdapter cyclePagerAdapter;
    private ResultCallback roleCardListener;
    /**
     * Set true by the first instantiateItem. While true, bindData does nothing and destroyItem
     * caches removed views; setPayload clears it so the next bindData rebuilds the pager.
     */
    private boolean instantiating;
    /**
     * Filled by the create methods under the raw adapter position and read back in instantiateItem
     * under position modulo the role count.
     */
    private SparseArray<View> cachedViews = new SparseArray<>();
    /**
     * Makes decorateRoleList run at most once per bindData, so placeholders are not appended again
     * on each refresh.
     */
    private boolean decorated;
    /**
     * Written by the per-card touch listeners (touched view, page index, whether it is an add-role
     * page) and read by touchListener below.
     */
    private ViewItem touchState = new ViewItem();
    /**
     * Updated in onPageSelected; a tap only acts when the touched page's recorded index equals
     * this value.
     */
    private int currentPosition = 0;
    private boolean isMyRoleMode;
    private boolean isSingleRole;

    /**
     * Cache for getCardWidth; 0 means not yet computed.
     */
    private float cardWidth = 0;

    /**
     * On down it darkens the shadow of the last touched card, and on up or cancel it clears it. On
     * up it checks for a tap on the selected page.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downX;
        private int downY;
        private int upX;
        private int upY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchState.view != null) {
                        View shadowView = touchState.view.findViewById(R.id.shadow);
                        shadowView.setBackgroundResource(R.color.black_10);
                    }
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != touchState.view) {
                        View shadowView = touchState.view.findViewById(R.id.shadow);
                        shadowView.setBackgroundResource(R.color.transparent);
                    }
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    // A tap needs under 50 pixels of travel on each axis: down at (100, 200) and
                    // up at (130, 240) moves 30 and 40, so it counts, while 60 on either axis does
                    // not.
                    if ((Math.abs(upX - downX) < 50) && (Math.abs(upY - downY) < 50) && touchState.viewType == currentPosition) {
                        try {
                            if (touchState.expanded) {
                                openAccountManage();
                                // Returns early so an add-role tap opens account management
                                // without also being reported as a card click.
                                return false;
                            }
                            reportRoleCardClick(touchState.view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (null != touchState.view) {
                        View shadowView = touchState.view.findViewById(R.id.shadow);
                        shadowView.setBackgroundResource(R.color.transparent);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the pager still handles swiping.
            return false;
        }
    };

    public CommonRoleCardFragment(Activity activity, Context context, int roleType, int areaId) {
        super(activity, context, roleType, areaId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_role_card_fragment_layout;
    }

    @Override
    protected void bindData() {
        // Skipped once pages have been instantiated, so a repeat bind does not throw away live
        // pages.
        if (!instantiating) {
            instantiating = false;
            decorated = false;
            // Dropped so views from an earlier binding are not reused for a new role list.
            cachedViews.clear();
            // Own-role mode is chosen when the inherited roleId equals areaId; it decides the
            // decoration, the click report and the stat event.
            if (roleId == areaId) {
                isMyRoleMode = true;
            } else {
                isMyRoleMode = false;
            }
            bindDataIfReady();
            updateRoles();
        }
    }

    /**
     * 初始化卡片ViewPager与页码指示器
     */
    private void bindDataIfReady() {
        // Builds fresh adapters on every bind, so any loop setting from an earlier decoration is
        // lost.
        roleCardInfos.clear();
        cardViewPager = (ScaleViewPager) rootView.findViewById(R.id.role_card_viewpager);
        // Height must be set before the adapter is attached, because cards are sized from the same
        // card height.
        adjustViewPagerHeight();
        pagerAdapter = new RoleCardPagerAdapter();
        cyclePagerAdapter = new CyclePagerAdapter(pagerAdapter);
        cardViewPager.setPagerAdapter(cyclePagerAdapter);
        cardViewPager.setOnTouchListener(touchListener);

        pageIndicator = (HomePageCirclePageIndicator) rootView.findViewById(R.id.home_page_header_indicator);
        // Gives the indicator 10dp of padding on the left, top, right and bottom.
        int px = DisplayUtils.dipToPx(context, 10);
        int py = DisplayUtils.dipToPx(context, 10);
        int pb = DisplayUtils.dipToPx(context, 10);
        pageIndicator.setPadding(px, py, px, pb);
        pageIndicator.setOnPageChangeListener(new HomePageBaseViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Forwards the raw pager position to the presenter and records it for the tap
                // check in touchListener.
                presenter.selectRole(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 显示角色列表
     */
    private void updateRoles() {
        List<Role> roles = presenter.getRoleList();
        if (isMyRoleMode) { // 本人角色,需经过加号和无角色装饰
            // An empty own list becomes one isNoRole entry, stored back in the presenter. It is
            // fed to the adapter directly, without updatePagerOnUiThread, so decorateRoleList
            // never runs for it.
            if (roles.size() <= 0) { // 无角色
                // 创建一个默认的无角色
                RoleModel roleModel = new RoleModel();
                roleModel.isNoRole = true;
                roles.clear();
                roles.add(roleModel);
                presenter.setRoleList(roles);
                cardViewPager.setDecorEnabled(false);
                cardViewPager.setPadding(0, 0, 0, 0);
                pagerAdapter.setRoles(roles, 5);
                cyclePagerAdapter.notifyDataSetChanged();
                pageIndicator.setVisibility(View.GONE);
            } else { // 有角色
                cardViewPager.setDecorEnabled(true);
                pageIndicator.setViewPager(cardViewPager);
                // In the inherited selected mode the pager shows one compact card: auto-centred on
                // item 1 with no animation, with a fixed background colour and no indicator.
                if (selected) {
                    cardViewPager.setBackgroundColor(PushManager.getInstance().getContext().getResources().getColor(R.color.role_attr_fragment_bg_color));
                    isSingleRole = true;
                    cardViewPager.setAutoCenter(true);
                    cardViewPager.setCurrentItemNoAnim(1);
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                refreshRoles();
                presenter.onRoleCardRefresh();
            }
        } else { // 他人角色列表,需经过单角色或双角色装饰
            cardViewPager.setDecorEnabled(false);
            pageIndicator.setViewPager(cardViewPager);
            // Another user with zero or one role is shown as a single centred card; INVISIBLE
            // keeps the indicator's space, unlike GONE.
            if (roles.size() <= 1) {
                isSingleRole = true;
                cardViewPager.setDecorEnabled(false);
                cardViewPager.setAutoCenter(true);
                cardViewPager.setCurrentItemNoAnim(1);
                pageIndicator.setVisibility(View.INVISIBLE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            refreshOtherRoles();
            presenter.onRoleCardRefresh();
        }
    }

    /**
     * 刷新角色(自己)
     */
    private void refreshRoles() {
        presenter.onSelfPageLoaded();
        updatePagerOnUiThread();
    }

    /**
     * 刷新角色(他人)
     */
    private void refreshOtherRoles() {
        presenter.onOtherPageLoaded();
        updatePagerOnUiThread();
    }

    /**
     * Returns early when the adapter has not been built yet or there is no activity to post to.
     * The post makes decoration and adapter updates run on the UI thread.
     */
    private void updatePagerOnUiThread() {
        if (pagerAdapter == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 装饰角色数据
                if (!decorated) {
                    decorateRoleList();
                }
                List<Role> roles = presenter.getRoleList();
                // 5 is passed on as pageSize to BaseRoleCardView.createCard for every card.
                pagerAdapter.setRoles(roles, 5);
                cyclePagerAdapter.notifyDataSetChanged();
                int roleSize = roles.size();
                if (roleSize <= 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    // Starts near item 20000, rounded down to a multiple of the role count: with 3
                    // roles 3 * (20000 / 3) = 19998, which leaves room to swipe backwards and is 0
                    // modulo 3.
                    int currentItem = roleSize * (20000 / roleSize);
                    cardViewPager.setCurrentItem(currentItem);
                    pageIndicator.refresh();
                }
            }
        });
    }

    /**
     * Pads the presenter's list in place and sets looping to match. Selected with one role R gives
     * [R, placeholder, placeholder] with looping off. For another user, [A, B] becomes [A, B, A,
     * B] with looping on, and one role gets two placeholders. Own roles get add entries unless the
     * last entry already is one.
     */
    private void decorateRoleList() {
        decorated = true;
        // 加号+角色+加号 或 角色+角色
        List<Role> roles = presenter.getRoleList();

        if (selected && roles.size() == 1) {
            Role last = roles.get(roles.size() - 1);
            // The casts here and below require every entry of the presenter's list to be a
            // RoleModel.
            if (!((RoleModel) last).isDecorcated) {
                RoleModel decorate1 = new RoleModel();
                decorate1.isDecorcated = true;
                roles.add(decorate1);

                RoleModel decorate2 = new RoleModel();
                decorate2.isDecorcated = true;
                roles.add(decorate2);
                cyclePagerAdapter.setLoopEnabled(false);
            }
            presenter.setRoleList(roles);
        } else if (!isMyRoleMode) {
            if (roles.size() == 2) {
                Role first = roles.get(0);
                Role second = roles.get(1);
                roles.add(first);
                roles.add(second);
                cyclePagerAdapter.setLoopEnabled(true);
            } else if (roles.size() == 1) {
                Role last = roles.get(roles.size() - 1);
                if (!((RoleModel) last).isDecorcated) {
                    RoleModel decorate1 = new RoleModel();
                    decorate1.isDecorcated = true;
                    roles.add(decorate1);

                    RoleModel decorate2 = new RoleModel();
                    decorate2.isDecorcated = true;
                    roles.add(decorate2);
                    cyclePagerAdapter.setLoopEnabled(false);
                }
            } else {
                cyclePagerAdapter.setLoopEnabled(false);
            }
            presenter.setRoleList(roles);
        } else if (!((RoleModel) roles.get(roles.size() - 1)).isAddRole) {
            // One own role R becomes [R, add, R, add] with looping on; more roles get a single
            // trailing add entry with looping off.
            if (roles.size() == 1) {
                Role role = roles.get(0);
                RoleModel addRole1 = new RoleModel();
                addRole1.isAddRole = true;
                roles.add(addRole1);
                roles.add(role);

                RoleModel addRole2 = new RoleModel();
                addRole2.isAddRole = true;
                roles.add(addRole2);
                cyclePagerAdapter.setLoopEnabled(true);
            } else if (roles.size() > 1) {
                RoleModel addRole = new RoleModel();
                addRole.isAddRole = true;
                roles.add(addRole);
                cyclePagerAdapter.setLoopEnabled(false);
            }
            presenter.setRoleList(roles);
        }
    }

    private void adjustViewPagerHeight() {
        ViewGroup.LayoutParams layoutParams = cardViewPager.getLayoutParams();
        // Pager height is the margin dimension plus the full card height from getCardHeight.
        layoutParams.height = (int) (PushManager.getInstance().getContext().getResources().getDimension(R.dimen.home_page_common_item_margin_height) + getCardHeight());
        cardViewPager.setLayoutParams(layoutParams);
    }

    /**
     * 获取卡片宽度, 按424:560的比例由可用宽度计算
     */
    private float getCardWidth() {
        if (cardWidth > 0) {
            return cardWidth;
        }
        float paddingLeft = context.getResources().getDimension(R.dimen.common_role_card_viewpager_padding_left);
        float paddingRight = context.getResources().getDimension(R.dimen.common_role_card_viewpager_padding_right);
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The int cast drops the fraction of the width left after both paddings.
        int globalPadding = (int) (screenWidth - paddingLeft - paddingRight);
        // With a 1080-pixel screen and paddings of 40 each, the width left is 1000 and the card is
        // 424 * 1000 / 560 ≈ 757.1 pixels wide.
        cardWidth = (424 * globalPadding) * 1.0f / 560;
        return cardWidth;
    }

    /**
     * 获取卡片高度
     *
     * @return 描述区高度+卡片宽度+底部区域高度
     */
    private float getCardHeight() {
        float descHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.home_page_common_desc_area_height);
        float bottomHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.home_page_common_bottom_area_height);
        float cardWidth = getCardWidth();
        // The middle area is given a height equal to the card width, between the description and
        // bottom area heights.
        return descHeight + cardWidth + bottomHeight;
    }

    @Override
    public void onRoleEvent(long roleId, String name) {
        // Only existing entries with a non-empty name change; unknown ids and empty names are
        // ignored.
        CheckableItem checkableItem = roleCardInfos.get(roleId);
        if (checkableItem != null && !TextUtils.isEmpty(name)) {
            checkableItem.name = name;
            roleCardInfos.put(roleId, checkableItem);
        }
    }

    @Override
    public Map<Long, CheckableItem> getRoleCards() {
        // Returns the live map itself, so callers see later onRoleEvent changes.
        return roleCardInfos;
    }

    @Override
    public void setRoleCards(Map<Long, CheckableItem> roleCards) {
        // Replaces the map reference; later updates go into the caller's map.
        roleCardInfos = roleCards;
    }

    class RoleCardPagerAdapter extends PagerAdapter {
        private List<Role> roles = new ArrayList<>();
        private int pageSize;

        public void setRoles(List<Role> roles, int pageSize) {
            // A null or empty list is ignored, leaving the previous roles and pageSize in place.
            if (roles != null && roles.size() > 0) {
                this.roles.clear();
                this.roles.addAll(roles);
                this.pageSize = pageSize;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return roles == null ? 0 : roles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Marks that pages exist, which turns on view caching in destroyItem and blocks
            // bindData.
            instantiating = true;
            View view = cachedViews.get(position % roles.size());
            // A cached view is reused only if it is detached. A reused card has its background and
            // content refreshed, and its icon name is taken from roleCardInfos, looked up by the
            // card's parsed role id.
            if (view != null && view.getParent() == null) {
                if (view instanceof BaseRoleCardView) {
                    BaseRoleCardView cardView = (BaseRoleCardView) view;
                    cardView.bindBackground();
                    cardView.refreshIfNeeded();
                    String idStr = cardView.getRoleId();
                    CheckableItem item = roleCardInfos.get(StringUtils.parseLong(idStr));
                    if (item != null && !TextUtils.isEmpty(item.name)) {
                        String name = item.name;
                        cardView.updateRoleIcon(name);
                    }
                }
                // Index 0 puts each new page beneath those already added; the create methods below
                // do the same.
                container.addView(view, 0);
            } else if (roles.size() > position) {
                // Flags are tested in order: isAddRole, isNoRole, isDecorcated, else a real card.
                // A position past the list yields no view.
                RoleModel model = (RoleModel) roles.get(position);
                if (model.isAddRole) {
                    view = createAddRoleView(container, position);
                } else if (model.isNoRole) {
                    view = createNoRoleView(container, position);
                } else if (model.isDecorcated) {
                    view = createDecorateView(container, position);
                } else {
                    view = createRoleCardView(model, container, position);
                }
            } else {
                view = null;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed views are cached under their position only after pages have been
            // instantiated, so a later instantiateItem can reattach them.
            if (instantiating) {
                View view = (View) object;
                cachedViews.put(position, view);
            }

            // Only these three view types are removed from the container.
            if (object instanceof LinearLayout) {
                container.removeView((LinearLayout) object);
            } else if (object instanceof BaseRoleCardView) {
                container.removeView((BaseRoleCardView) object);
            } else if (object instanceof RelativeLayout) {
                container.removeView((RelativeLayout) object);
            }
        }

        /**
         * 创建加号view
         */
        private View createAddRoleView(ViewGroup container, final int position) {
            View addRole = LayoutInflater.from(context).inflate(R.layout.home_page_add_role_layout, container, false);
            // Registered with the pager as a page view, as decorate pages and multi-role cards
            // are.
            cardViewPager.addPageView(addRole);
            container.addView(addRole, 0);
            cachedViews.put(position, addRole);
            addRole.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchState.view = v;
                    if (cyclePagerAdapter.isLoopEnabled()) {
                        // With looping on, the page index is reduced modulo 2, so position 3
                        // records 1; otherwise the raw position is used. expanded marks the page
                        // as add-role for the tap handler.
                        touchState.viewType = position % 2;
                    } else {
                        touchState.viewType = position;
                    }
                    touchState.expanded = true;
                    return false;
                }
            });
            if (selected) {
                // Hidden in selected mode but still takes space, so the single card stays centred.
                addRole.setVisibility(View.INVISIBLE);
            } else {
                addRole.setVisibility(View.VISIBLE);
            }
            View addRoleBg = addRole.findViewById(R.id.home_page_common_add_role_bg);
            ViewGroup.LayoutParams lp = addRoleBg.getLayoutParams();
            if (lp != null) {
                // The background is sized to the card height so the add page lines up with the
                // cards.
                lp.height = (int) getCardHeight();
                addRoleBg.setLayoutParams(lp);
            }
            return addRole;
        }

        /**
         * 创建无角色view
         */
        private View createNoRoleView(ViewGroup container, int position) {
            View noRoleView = LayoutInflater.from(context).inflate(R.layout.home_page_no_role_layout, container, false);
            View btn = noRoleView.findViewById(R.id.binding_role_btn);
            // The bind button opens account management; this page has no touch listener and is not
            // registered as a pager page view.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAccountManage();
                }
            });
            container.addView(noRoleView, 0);
            cachedViews.put(position, noRoleView);
            return noRoleView;
        }

        /**
         * 创建装饰view
         */
        private View createDecorateView(ViewGroup container, int position) {
            View decorateView = LayoutInflater.from(context).inflate(R.layout.home_page_decorate_role_layout, container, false);
            cachedViews.put(position, decorateView);
            cardViewPager.addPageView(decorateView);
            container.addView(decorateView, 0);
            View background = decorateView.findViewById(R.id.background_view);
            // Transparent in selected mode so placeholders vanish beside the compact card;
            // otherwise it shows the default background.
            if (selected) {
                background.setBackgroundResource(R.color.transparent);
            } else {
                background.setBackgroundResource(R.drawable.default_add_role_bg);
            }
            ViewGroup.LayoutParams lp = background.getLayoutParams();
            if (lp != null) {
                lp.height = (int) getCardHeight();
                background.setLayoutParams(lp);
            }
            return decorateView;
        }

        /**
         * 创建角色视图
         */
        private View createRoleCardView(final RoleModel model, ViewGroup container, final int position) {
            View view;
            BaseRoleCardView cardView = BaseRoleCardView.createCard(roleType, pageSize, context);
            view = cardView;
            // When no card type exists for roleType the page gets no view.
            if (cardView == null) {
                return null;
            }
            // Both setPayload overloads are used, first with the JSON callback and then with the
            // presenter.
            cardView.setPayload(jsonCallback);
            cardView.setActionListener(roleCardListener);
            cardView.setRoleModel(model);
            cardView.setCompact(selected);
            cardView.setRoleId("" + model.f_roleId);
            cardView.setPayload(presenter);
            cardView.setFragment(homePageFragment);
            // The role id is stored as a string tag; getCardView finds cards by this tag.
            cardView.setTag("" + model.f_roleId);
            // JSON stored in roleCardInfos for this role takes precedence; otherwise the model's
            // own roleCardJSon is bound.
            CheckableItem item = roleCardInfos.get(model.f_roleId);
            if (item == null) {
                item = new CheckableItem();
                item.name = model.roleCardJSon;
            }
            String jsonStr = item.name;
            if (!TextUtils.isEmpty(jsonStr)) {
                // size is the full presenter list, placeholders included, not the number of real
                // roles.
                int size = 0;
                ArrayList<Object> results = new ArrayList<>();
                List<Role> roles = presenter.getRoleList();
                if (roles != null) {
                    size = roles.size();
                }
                cardView.bindRoleWithItems(jsonStr, roleType, size, position, results);
            } else {
                int size = 0;
                ArrayList<Object> results = new ArrayList<>();
                List<Role> roles = presenter.getRoleList();
                if (roles != null) {
                    size = roles.size();
                }
                cardView.bindRoleWithItems(model.roleCardJSon, roleType, size, position, results);
            }
            // Uses the adapter's copied list: more than one entry makes the card a page view,
            // exactly one a single view.
            if (roles.size() > 1) {
                cardViewPager.addPageView(cardView);
            } else if (roles.size() == 1) {
                cardViewPager.addSingleView(cardView);
            }

            // In selected or single-role mode a plain click reports the card. Otherwise the touch
            // listener only records the page, with expanded false, so touchListener decides on the
            // tap.
            if (selected || isSingleRole) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportRoleCardClick(v);
                    }
                });
            } else {
                cardView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchState.view = v;
                        if (cyclePagerAdapter.isLoopEnabled()) {
                            touchState.viewType = position % 2;
                        } else {
                            touchState.viewType = position;
                        }
                        touchState.expanded = false;
                        return false;
                    }
                });
            }
            container.addView(view, 0);
            cachedViews.put(position, view);
            return view;
        }
    }

    /**
     * 进入角色管理界面
     */
    private void openAccountManage() {
        // Opens account management for this game type and reports the matching stat event.
        AccountManageActivity2.start(context, roleType);
        GameStatReporter.reportGameEvent21519(roleType);
    }

    /**
     * 角色卡片点击统计
     */
    private void reportRoleCardClick(View view) {
        // For a view that is not a card the JSON stays empty; parsing it throws JSONException,
        // which is caught, so nothing is sent.
        String rawJson = "";
        if (view instanceof BaseRoleCardView) {
            rawJson = ((BaseRoleCardView) view).getRawJson();
        }
        try {
            JSONObject json = new JSONObject(rawJson);
            if (isMyRoleMode) {
                // Own roles send the card JSON alone; another user's card also sends the career
                // text read from the card, or an empty string if it is missing.
                RoleCardUtils.sendRoleUrlForGame(roleType, json);
            } else {
                View careerView = view.findViewById(R.id.tgt_myrole_tv_career);
                String capName;
                if (careerView == null || !(careerView instanceof TextView)) {
                    capName = "";
                } else {
                    capName = ((TextView) careerView).getText().toString();
                }
                RoleCardUtils.sendRoleForGame(json, capName, roleType);
            }

            // The stat event is reported only when the JSON has a data object. The role id comes
            // from it, and for another user this page's roleId is added.
            if (json.optJSONObject("data") != null) {
                long roleIdInData = json.optJSONObject("data").optLong("roleId");
                if (isMyRoleMode) {
                    GameStatReporter.reportGameRole21518(roleType, roleIdInData);
                } else {
                    GameStatReporter.reportTaEvent21605(roleType, roleIdInData, "" + roleId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseRoleCardView getCardView(long roleId) {
        // Non-positive ids give null without scanning.
        if (roleId <= 0) {
            return null;
        }
        BaseRoleCardView result = null;
        int childCount = cardViewPager.getChildCount();
        // Scans the pager's direct children for a card whose string tag equals the id. result is
        // reset on each mismatch, so null comes back when none matches.
        for (int i = 0; i < childCount; i++) {
            View view = cardViewPager.getChildAt(i);
            if (view != null && view instanceof BaseRoleCardView) {
                result = (BaseRoleCardView) view;
                Object tag = result.getTag();
                if (tag == null || !(tag instanceof String)) {
                    result = null;
                    continue;
                }
                String currentId = (String) tag;
                if (TextUtils.equals(currentId, "" + roleId)) {
                    break;
                }
                result = null;
            }
        }
        return result;
    }

    @Override
    public void setPayload(Object payload) {
        // Resets paging and clears instantiating so the next bindData rebuilds the pager, then
        // asks the presenter to refresh the cards.
        presenter.resetPaging();
        instantiating = false;
        presenter.onRoleCardRefresh();
    }
}
