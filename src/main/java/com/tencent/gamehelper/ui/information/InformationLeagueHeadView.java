/*
 * Builds the match-card header that shows one or two leagues side by side. bindHolder reads the
 * list stored by the constructor or setLeagues and picks the layout: one entry gets the large item
 * in the left slot, two or more get small items in both slots. Each item is inflated, wrapped in a
 * new LeagueHeaderViewHolder and filled by bindItem, which sets texts, logos, the tap action and
 * the status look. bindItem then hands off to applyTextWidths and applySkinBackground with a
 * header type of 0 (large), 1 (left) or 2 (right).
 */
package com.tencent.gamehelper.ui.information;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.ui.ViewHolderBinder;
import com.tencent.base.ui.ViewHolderHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.league.LeagueActivity;
import com.tencent.gamehelper.ui.league.leaguemodel.ChartItem;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 赛事卡头部视图
 */
class InformationLeagueHeadView extends ViewHolderBinder {

    /**
     * The constructor or setLeagues may replace this with null; bindHolder treats null the same as
     * an empty list.
     */
    private List<ChartItem> leagues = new ArrayList<>();

    InformationLeagueHeadView(Activity parentActivity, List<ChartItem> leagues) {
        super(parentActivity, R.layout.information_league_header_ex_view);
        this.leagues = leagues;
    }

    /**
     * Stores the list that bindHolder reads, then calls bind() so the header is drawn from it.
     */
    public void setLeagues(List<ChartItem> leagues) {
        this.leagues = leagues;
        bind();
    }

    @Override
    protected void bindHolder(ViewHolderHelper viewHolderHelper, boolean bindAll) {
        LinearLayout rootView = (LinearLayout) viewHolderHelper.getRootView();
        ViewGroup leftLeague = (ViewGroup) rootView.findViewById(R.id.left_league);
        View dividerView = rootView.findViewById(R.id.league_divider_line);
        ViewGroup rightLeague = (ViewGroup) rootView.findViewById(R.id.right_league);
        View areaView = rootView.findViewById(R.id.league_divider_area);
        boolean isEmpty = true;
        if (leagues != null && !leagues.isEmpty()) {
            isEmpty = false;
        }
        if (!isEmpty) {
            // Both slots are emptied before adding, so that binding again does not stack a second
            // set of items in the same containers.
            leftLeague.removeAllViews();
            rightLeague.removeAllViews();
            // A single league uses the large layout with header type 0. The right slot and the
            // divider line are hidden, but the divider area stays visible.
            if (1 == leagues.size()) {
                leftLeague.addView(createHeaderItem(leagues.get(0), rootView));
                // 显示一个
                dividerView.setVisibility(View.GONE);
                rightLeague.setVisibility(View.GONE);
                areaView.setVisibility(View.VISIBLE);
            } else if (2 == leagues.size()) {
                // The first league goes left with type 1 and the second goes right with type 2, so
                // applySkinBackground aligns each tag toward its own outer edge.
                leftLeague.addView(createSmallHeaderItem(leagues.get(0), rootView,1));
                rightLeague.addView(createSmallHeaderItem(leagues.get(1), rootView,2));
                dividerView.setVisibility(View.VISIBLE);
                rightLeague.setVisibility(View.VISIBLE);
                areaView.setVisibility(View.VISIBLE);
            } else {// 数据异常
                TLog.e("ming|InformationLeagueHeadView", "数据异常，赛事卡最多只支持两个");
                // With three or more entries, only the first two are shown after the error is
                // logged; the rest are not drawn.
                leftLeague.addView(createSmallHeaderItem(leagues.get(0), rootView,1));
                rightLeague.addView(createSmallHeaderItem(leagues.get(1), rootView,2));
                dividerView.setVisibility(View.VISIBLE);
                rightLeague.setVisibility(View.VISIBLE);
                areaView.setVisibility(View.VISIBLE);
            }
        } else {// 无赛事，隐藏分隔视图
            // Only the divider area and the line are hidden here; the two league slots are not
            // emptied.
            areaView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取大条目样式布局
     */
    private View createHeaderItem(ChartItem chartItem, ViewGroup root) {
        // Inflated with attachToRoot false, so the item gets layout params from rootView but is
        // attached only when the caller passes it to addView.
        View headerItem = LayoutInflater.from(activity).inflate(R.layout.league_team_header_item_ex, root, false);
        // Header type 0 makes applyTextWidths keep the layout's name widths and gives the tag the
        // default skin set.
        bindItem(headerItem, chartItem,0);
        return headerItem;
    }

    /**
     * 获取小条目样式布局
     */
    private View createSmallHeaderItem(ChartItem chartItem, ViewGroup root,int headerType) {
        // Same steps as the large item but with the small layout; headerType 1 or 2 later selects
        // the left or right styling.
        View headerItem = LayoutInflater.from(activity).inflate(R.layout.league_team_header_item_small_ex, root, false);
        bindItem(headerItem, chartItem,headerType);
        return headerItem;
    }

    /**
     * Each call builds a fresh holder, so no view state is shared between items. Text and status
     * are set first, then widths and tag styling, which depend on status and headerType. Both item
     * layouts must contain every id this method touches, because no field is null-checked.
     */
    private void bindItem(View headerItem, final ChartItem chartItem, int headerType) {
        LeagueHeaderViewHolder holder = new LeagueHeaderViewHolder(headerItem);
        holder.nameView.setText(chartItem.title);
        holder.timeView.setText(chartItem.date);
        // Taps on the whole item arrive through shadowView; what happens depends on liveStatus,
        // and any value other than 0 or 1 does nothing.
        holder.shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // liveStatus : 1 加入直播间
                if (1 == chartItem.liveStatus) {
                    // If checkBindRole returns false, or there is no current role, nothing more
                    // happens on this tap.
                    if (RoleBindAlertActivity.checkBindRole(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, activity)) {
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        if (role != null) {
                            Intent intent = new Intent();
                            // A new empty Intent is passed to joinLiveRoom together with the
                            // league's video and image group ids and the current role id.
                            LiveChatFragment.joinLiveRoom(activity, intent, chartItem.videoGroupId, chartItem.imageGroupId, role.f_roleId, "0");
                        }
                    }
                } else if (chartItem.liveStatus == 0) {// liveStatus : 0 进赛事页
                    // Only the id, menu list, icon and banners are copied into the LeagueItem; the
                    // title and button id travel as separate extras.
                    LeagueItem leagueItem = new LeagueItem();
                    leagueItem.id = chartItem.eventId;   // 赛事ID
                    leagueItem.menuList = chartItem.menuList;
                    leagueItem.icon = chartItem.leagueIcon;
                    leagueItem.bannerList = chartItem.bannerList;
                    Intent intent = new Intent(activity, LeagueActivity.class);
                    intent.putExtra("league_item", leagueItem);
                    intent.putExtra("league_title", chartItem.title);
                    intent.putExtra("button_id", chartItem.buttonId);
                    activity.startActivity(intent);
                }
            }
        });
        // Status decides the tag text, the button text, and whether the vs icon or the score block
        // shows. Statuses 1 and 2 also register skin attribute ids on both score backgrounds and
        // on the colon, with a separate id set for each status. An unknown status is logged, and
        // the views keep their inflated state.
        switch (chartItem.status) {
            case 0:// 未开赛
                holder.tagView.setText("未开始");

                holder.vsIcon.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.videoTextView.setText("观看直播");
                break;
            case 1:// 直播中
                holder.tagView.setText("直播中");
                holder.videoTextView.setText("观看直播");

                holder.vsIcon.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(holder.leftScoreBackground, new int[]{52}, SkinSupportType.Background);
                SkinThemeManager.getInstance().addSkinAttr(holder.rightScoreBackground, new int[]{52}, SkinSupportType.Background);
                SkinThemeManager.getInstance().addSkinAttr(holder.colonIcon, new int[]{56}, SkinSupportType.Src);
                break;
            case 2:// 已结束
                holder.tagView.setText("已结束");
                holder.videoTextView.setText("观看回顾");

                holder.vsIcon.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(holder.leftScoreBackground, new int[]{53}, SkinSupportType.Background);
                SkinThemeManager.getInstance().addSkinAttr(holder.rightScoreBackground, new int[]{53}, SkinSupportType.Background);
                SkinThemeManager.getInstance().addSkinAttr(holder.colonIcon, new int[]{57}, SkinSupportType.Src);
                break;
            default:
                TLog.e("ming|InformationLeagueHeadView", "比赛状态异常:" + chartItem.status);
                break;
        }
        if (!TextUtils.isEmpty(chartItem.teamaScore + "")) {
            holder.leftScoreView.setText(String.valueOf(chartItem.teamaScore));
        } else {
            holder.leftScoreView.setText("--");
        }
        holder.leftNameView.setText(chartItem.teamaName);
        // The logo is loaded by the shared ImageLoader instance straight into the holder's image
        // view.
        ImageLoader.getInstance().displayImage(chartItem.teamaLogo, holder.leftLogoView);

        if (!TextUtils.isEmpty(chartItem.teambScore + "")) {
            holder.rightScoreView.setText(chartItem.teambScore + "");
        } else {
            holder.rightScoreView.setText("--");
        }
        holder.rightNameView.setText(chartItem.teambName);
        ImageLoader.getInstance().displayImage(chartItem.teambLogo, holder.rightLogoView);

        applyTextWidths(holder, chartItem.status, headerType);
        applySkinBackground(holder, headerType,chartItem);
    }

    /**
     * Large items (type 0) keep the widths from their layout. For small items, a not-started match
     * (status 0) narrows both name views to 80dp and any other status widens them to 110dp. For
     * example, a status 2 item in the right slot gets 110dp names.
     */
    private void applyTextWidths(LeagueHeaderViewHolder holder, int itemStatus, int headerType) {
        if (headerType == 0) {
            return;
        }
        if (itemStatus == 0) {
            setTextWidthDp(holder.leftNameView, 80);
            setTextWidthDp(holder.rightNameView, 80);
        } else {
            setTextWidthDp(holder.leftNameView, 110);
            setTextWidthDp(holder.rightNameView, 110);
        }
    }

    /**
     * The dp value is converted to pixels for the current screen density. The cast requires each
     * name view to sit inside a FrameLayout; any other parent throws ClassCastException.
     */
    private void setTextWidthDp(TextView textView, int width) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.width = DisplayUtils.dipToPx(activity, width);
        textView.setLayoutParams(params);
    }

    /**
     * Chooses the tag's skin background by side and status: types 0 and 1 share one id set and
     * type 2 uses its own. Small items also pin the tag to their outer edge, with the wider
     * padding on the inner side. For example, type 2 with status 2 aligns right, pads 6,2,4,2 dp
     * and registers id 51. A headerType outside 0 to 2 leaves the tag as inflated.
     */
    private void applySkinBackground(LeagueHeaderViewHolder holder, int headerType,ChartItem chartItem) {
        if(headerType == 0){
            if (2 == chartItem.status) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{50}, SkinSupportType.Background);
            } else if (chartItem.status == 0) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{46}, SkinSupportType.Background);
            } else {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{48}, SkinSupportType.Background);
            }
        } else if (1 == headerType) {// 左边
            // The cast requires the tag to be a direct child of a RelativeLayout in the small
            // layout. Passing the params back through setLayoutParams makes the added rule take
            // effect on layout.
            RelativeLayout.LayoutParams tagLayoutParams = (RelativeLayout.LayoutParams) holder.tagView.getLayoutParams();
            tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // 设置对齐方式
            holder.tagView.setLayoutParams(tagLayoutParams);
            holder.tagView.setPadding(
                    DisplayUtils.dipToPx(activity, 4),// left padding
                    DisplayUtils.dipToPx(activity, 2),// top padding
                    DisplayUtils.dipToPx(activity, 6),// right padding
                    DisplayUtils.dipToPx(activity, 2)// bottom padding
            );
            if (2 == chartItem.status) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{50}, SkinSupportType.Background);
            } else if (chartItem.status == 0) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{46}, SkinSupportType.Background);
            } else {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{48}, SkinSupportType.Background);
            }
        } else if (2 == headerType) {// 右边
            RelativeLayout.LayoutParams tagLayoutParams = (RelativeLayout.LayoutParams) holder.tagView.getLayoutParams();
            tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 设置对齐方式
            holder.tagView.setLayoutParams(tagLayoutParams);
            holder.tagView.setPadding(
                    DisplayUtils.dipToPx(activity, 6),// left padding
                    DisplayUtils.dipToPx(activity, 2),// top padding
                    DisplayUtils.dipToPx(activity, 4),// right padding
                    DisplayUtils.dipToPx(activity, 2)// bottom padding
            );
            if (2 == chartItem.status) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{51}, SkinSupportType.Background);
            } else if (chartItem.status == 0) {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{47}, SkinSupportType.Background);
            } else {
                SkinThemeManager.getInstance().addSkinAttr(holder.tagView, new int[]{49}, SkinSupportType.Background);
            }
        }
    }
}
