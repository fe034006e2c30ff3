/*
 * Renders a Nizhan role card: getLayoutRes picks a layout from cardStyle, defaulting to
 * item_nizhan_role, and renderContent fills it through a lazily created RoleCardHelper plus direct
 * view updates. For every style but 2, a shared step then binds nobility level, guild, job name
 * and a job icon looked up by name in GameIconTable. Style 1 also runs onPostRender, which writes
 * four stat fields and shows the top gap only on the first item and the bottom gap only on the
 * last, using itemIndex and itemCount.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.account.GameIconTable;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;

/**
 * 逆战角色卡片View
 */
public class NizhanRoleCardView extends BaseRoleCardView {

    public NizhanRoleCardView(Context context, int gameId, int style) {
        super(context, gameId, style);
    }

    @Override
    protected int getLayoutRes() {
        // Styles 1, 3, 4, 5 and any other unmatched value keep item_nizhan_role.
        int layout = R.layout.item_nizhan_role;

        if (cardStyle == 0) {
            layout = R.layout.home_role_list_item;
        } else if (cardStyle == 2) {
            layout = R.layout.discover_role_card;
        } else if (cardStyle == 8) {
            layout = R.layout.specify_item_nizhan_my_role_v2;
        } else if (cardStyle == 9) {
            layout = R.layout.specify_item_nizhan_friend_role_v2;
        } else if (cardStyle == 10) {
            layout = R.layout.specify_item_nizhan_single_role_v2;
        }  else if (cardStyle == 7) {
            layout = R.layout.specify_item_nizhan_no_role_v2;
        }

        return layout;
    }

    @Override
    protected void renderContent() {
        // Created once and reused on later renders of this view.
        if (renderer == null) {
            renderer = new RoleCardHelper(context, gameType);
        }

        switch (cardStyle) {
            case 0:
                renderer.bindGuildBadge(rootView, roleData);
                break;
            case 1:
                renderer.updateCardSelector(rootView, roleData, itemIndex);
                onPostRender();
                break;
            case 2:
                bindRoleInfo();
                break;
            case 4:
                TextView text = (TextView) rootView.findViewById(R.id.text);
                final Button bindingRoleBtn = (Button) rootView.findViewById(R.id.binding_role_btn);
                // Declared in the switch block, so it is also in scope for case 7, which assigns
                // it before use.
                int height;
                // For the owner the card takes the tab height and shows a bind button that opens
                // AccountManageActivity2 for gameType and calls
                // GameStatReporter.reportGameEvent21519; for anyone else it takes the status bar
                // height and hides the button.
                if (isMyRole) {
                    height = fragment.getTabHeight();
                    text.setText("你还没绑定角色信息，快去绑定查看吧！");
                    bindingRoleBtn.setVisibility(View.VISIBLE);
                    bindingRoleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountManageActivity2.start(context, gameType);
                            GameStatReporter.reportGameEvent21519(gameType);
                        }
                    });
                } else {
                    height = fragment.getStatusBarHeight();
                    text.setText("Ta可能还没有创建角色哟~~");
                    bindingRoleBtn.setVisibility(View.GONE);
                }
                // Zero or negative heights leave the card's layout height as it was.
                if(height > 0) {
                    ViewGroup.LayoutParams params = rootView.getLayoutParams();
                    params.height = height;
                    rootView.setLayoutParams(params);
                }

                break;
            case 5:
                renderer.bindRoleDetail(rootView, roleData, gameType);
                // Compact mode: normal circle shapes, visible spacers, main_layout margins of 44dp
                // top and 4dp right, and the webview tag 69dp from the top.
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
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
                    params.setMargins(0, DisplayUtils.dipToPx(context, 44), DisplayUtils.dipToPx(context, 4), 0);

                    View tag = rootView.findViewById(R.id.webviewtag);
                    RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) tag.getLayoutParams();
                    tagParams.setMargins(0, DisplayUtils.dipToPx(context, 69), 0, 0);
                    tag.setLayoutParams(tagParams);
                }
                break;
            case 7:
                final HomePageInfo homePageInfo = fragment.getPageConfig();
                TextView temRoletext = (TextView) rootView.findViewById(R.id.no_role_msg);
                View bindRoleArea = rootView.findViewById(R.id.bind_role_btn);
                // Unlike case 4, ownership comes from HomePageInfo by comparing userId with
                // myUserId, and the bind area opens AccountManageActivity2 for
                // homePageInfo.gameId.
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
                if(height > 0) {
                    ViewGroup.LayoutParams params = rootView.getLayoutParams();
                    params.height = height;
                    rootView.setLayoutParams(params);
                }
                break;
            case 8:
            case 9:
            case 10:
                // Styles 8, 9 and 10 share one binder, which receives the fragment and the compact
                // flag.
                renderer.bindHomePageJobAndWeapon(fragment, rootView, compact);
                break;
        }

        if (cardStyle != 2) {
            // Missing keys default to 0 or "". Each view is found with the card's own
            // findViewById, so views absent from the chosen layout are skipped by the null checks.
            int jobId = roleData.optInt("job", 0);
            String jobName = roleData.optString("jobName", "");
            String guildName = roleData.optString("clanName", "");
            String level = roleData.optString("nobilityLevel", "");
            TextView levelTv = (TextView) findViewById(R.id.tgt_myrole_tv_nobilityLevel);
            View  nobilityView = findViewById(R.id.nobility_view);
            View nobilityLogo = findViewById(R.id.nobility_logo);
            TextView guild = (TextView) findViewById(R.id.tgt_myrole_tv_bangpai);
            TextView carrier = (TextView) findViewById(R.id.tgt_myrole_iv_level);
            TextView careerTV = (TextView) findViewById(R.id.tgt_myrole_tv_career);
            // Nobility is shown only for a non-empty level other than "0": "0" hides
            // nobility_view, while an empty level or a missing levelTv leaves its visibility as
            // the layout set it. For example, level "3" shows the logo and the text 3.
            if (levelTv != null && !TextUtils.isEmpty(level)) {
                if (!TextUtils.equals("0", level)) {
                    nobilityView.setVisibility(View.VISIBLE);
                    nobilityLogo.setBackgroundResource(R.drawable.nobility_logo);
                    levelTv.setText(level);
                } else {
                    nobilityView.setVisibility(View.GONE);
                }
            }
            if (guild != null) {
                if (!TextUtils.isEmpty(guildName)) {
                    guild.setVisibility(View.VISIBLE);
                    guild.setText(guildName);
                } else {
                    guild.setVisibility(View.GONE);
                }
                // careerTV is filled only inside the guild branch, so a layout without the guild
                // view leaves the job name unset.
                if (careerTV != null) {
                    careerTV.setText(jobName);
                }
            }
            if (carrier != null) {
                // Icon names are "nz" plus the job id, so job 4 gives "nz4"; any name with no
                // entry in drawableIdsByName falls back to R.drawable.nz1.
                String icon = "nz" + jobId;
                int iconResId = GameIconTable.drawableIdsByName.get(icon) != null ?
                        GameIconTable.drawableIdsByName.get(icon) : R.drawable.nz1;
                carrier.setBackgroundResource(iconResId);
            }
        }
    }

    @Override
    protected void onPostRender() {
        // Stats map as follows: kill goes to total_jifen, winCount to total_ranking, winRate to
        // total_individualRanking and kd to total_kd.
        String flag = roleData.optString("winRate", "");
        String winCount = roleData.optString("winCount");
        String survive = roleData.optString("kill");
        String singleKill = roleData.optString("kd");

        TextView totalJifen = (TextView) findViewById(R.id.tgt_myrole_total_jifen);
        TextView totalRank = (TextView) findViewById(R.id.tgt_myrole_total_ranking);
        TextView totalIndividualRank = (TextView) findViewById(R.id.tgt_myrole_total_individualRanking);
        TextView totalkd = (TextView) findViewById(R.id.tgt_myrole_total_kd);
        View gaptop = findViewById(R.id.gaptop);
        View gapbottom = findViewById(R.id.gapbottom);
        // Both gaps are hidden first, so each call sets them from itemIndex and itemCount alone.
        // With itemCount 1, item 0 is both first and last and shows both gaps; with itemCount 3,
        // index 1 shows neither.
        gaptop.setVisibility(View.GONE);
        gapbottom.setVisibility(View.GONE);
        totalJifen.setText("" + survive);
        totalIndividualRank.setText("" + flag);
        totalRank.setText("" + winCount);
        totalkd.setText("" + singleKill);
        // 仅首个item显示顶部间距
        if(itemIndex == 0){
            gaptop.setVisibility(View.VISIBLE);
        }
        // 仅最后一个item显示底部间距
        if(itemIndex == itemCount-1){
            gapbottom.setVisibility(View.VISIBLE);
            // A positive bottomGapHeight replaces the bottom gap height in pixels; otherwise the
            // layout height stays.
            if(bottomGapHeight > 0) {
                gapbottom.getLayoutParams().height = bottomGapHeight;
            }
        }
    }
}
