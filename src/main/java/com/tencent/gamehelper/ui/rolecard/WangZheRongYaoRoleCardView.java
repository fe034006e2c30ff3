/*
 * Renders one role card by picking a layout from cardStyle and filling it from the roleData JSON.
 * getLayoutRes maps each style to a layout. renderContent creates a RoleCardHelper on first use
 * and delegates binding per style, then, for every style but 2, fills the nobility, job and guild
 * views that the layout has. Style 1 finishes in onPostRender with stats and list gaps, and style
 * 2 is filled by bindRoleInfo. Only style 3 attaches the base click listener.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.JobImageUtil;

import java.util.List;

/**
 * 王者荣耀.
 *
 */
public class WangZheRongYaoRoleCardView extends BaseRoleCardView {

    public WangZheRongYaoRoleCardView(Context context, int gameType, int cardStyle, ViewGroup parentView) {
        super(context, gameType, cardStyle, parentView);
    }

    @Override
    protected int getLayoutRes() {
        // The initial value is overwritten in every branch. Styles 3 and 4 share one layout, while
        // 1, 5, 6 and any other unlisted value get item_wangzherongyao_role.
        int layoutRes = R.layout.specify_item_wangzherongyao_role;
        if (cardStyle == 0) {
            layoutRes = R.layout.home_role_list_item;
        } else if (cardStyle == 2) {
            layoutRes = R.layout.discover_role_card;
        } else if (cardStyle == 3 || cardStyle == 4) {
            layoutRes = R.layout.specify_item_wangzherongyao_role;
        } else if (cardStyle == 7) {
            layoutRes = R.layout.specify_item_no_role_v2;
        } else if (cardStyle == 8) {
            layoutRes = R.layout.specify_item_smoba_my_role_v2;
        } else if (cardStyle == 9) {
            layoutRes = R.layout.specify_item_smoba_friend_role_v2;
        } else if (cardStyle == 10) {
            layoutRes = R.layout.specify_item_smoba_single_role_v2;
        } else {
            layoutRes = R.layout.item_wangzherongyao_role;
        }
        return layoutRes;
    }

    @Override
    public void attachClickListener() {
        // Only style 3 gets the base click listener. Styles 8 to 10 instead attach
        // cardClickListener to the bottom frame in renderContent.
        if(cardStyle == 3){
            super.attachClickListener();
        }
    }

    @Override
    protected void renderContent() {
        // The helper is built on first render and reused by later renders of this view.
        if (renderer == null) {
            renderer = new RoleCardHelper(context, gameType);
        }

        switch (cardStyle) {
            case 0:
                renderer.bindGuildBadge(rootView, roleData);
                break;
            case 1:
                // Style 1 is the only style whose render calls onPostRender here.
                renderer.updateCardSelector(rootView, roleData, itemIndex);
                onPostRender();
                break;
            case 2:
                bindRoleInfo();
                break;
            case 3:
                renderer.bindRoleList(items, actionListener, rootView, roleData, gameType);
                renderer.bindItemList(rootView, roleData);
                // After bindItemList, the first value view holds a job icon number as text. It is
                // parsed, then the view is reused to show jobName at 15 sp while the first item
                // name label is hidden. Non-numeric text throws, is caught and leaves the view as
                // bound.
                List<TextView> valueViews = renderer.getItemValueViews();
                if(valueViews != null && valueViews.size() > 0){
                    try {
                        TextView jobView = valueViews.get(0);
                        int jobIcon = Integer.parseInt(jobView.getText().toString());
                        String jobName = roleData.optString("jobName");

                        TextView textView = (TextView) findViewById(R.id.tgt_myrole_first_item_name);
                        textView.setVisibility(View.GONE);

                        jobView.setText(jobName);
                        jobView.setVisibility(VISIBLE);
                        jobView.setTextSize(15);

                        ImageView imageView = (ImageView) findViewById(R.id.tgt_myrole_first_item_imageview);
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                            JobImageUtil.loadRoleIcon(imageView, 1, jobIcon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                renderer.bindEmptyRoleCard(rootView, items, actionListener, gameType);
                // The empty-card text differs for the owner and for another user, chosen by
                // isMyRole.
                TextView noRoleMsg = (TextView) rootView.findViewById(R.id.no_role_msg);
                if (isMyRole){
                    noRoleMsg.setText("你可能还没有创建角色哟~~");
                } else {
                    noRoleMsg.setText("Ta可能还没有创建角色哟~~");
                }
                break;
            case 5:
                renderer.bindRoleDetail(rootView, roleData, gameType);
                // Compact mode switches both circles to the normal shape and shows the two margin
                // views. It also sets the main layout's margins to 44 dp top and 4 dp right, and
                // the webview tag's top margin to 69 dp.
                if (compact) {
                    View leftCircle = rootView.findViewById(R.id.left_circle);
                    View rightCircle = rootView.findViewById(R.id.right_circle);
                    leftCircle.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);
                    rightCircle.setBackgroundResource(R.drawable.role_attr_circle_normal_shape);
                    rootView.findViewById(R.id.first_margin).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.second_margin).setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.main_layout).getLayoutParams();
                    params.setMargins(0, DisplayUtils.dipToPx(context, 44), DisplayUtils.dipToPx(context, 4), 0);

                    View targetView = rootView.findViewById(R.id.webviewtag);
                    RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                    targetParams.setMargins(0, DisplayUtils.dipToPx(context, 69), 0, 0);
                    targetView.setLayoutParams(targetParams);
                }
                break;
            case 7:
                HomePageInfo homePageInfo = fragment.getPageConfig();
                TextView textView = (TextView) rootView.findViewById(R.id.no_role_msg);
                View btnView = rootView.findViewById(R.id.bind_role_btn);
                int height = 0;
                // On the user's own page, the height comes from the tab height and a bind button
                // opens account management for that game. On another user's page, the height comes
                // from the status bar and there is no button.
                if(homePageInfo.userId == homePageInfo.myUserId){
                    height = fragment.getTabHeight();
                    btnView.setVisibility(VISIBLE);
                    btnView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountManageActivity2.start(context, homePageInfo.gameId);
                        }
                    });
                    textView.setText("绑定角色后，可以查看自己的战绩、\n荣誉信息以及个人资产哦~");
                }else{
                    height = fragment.getStatusBarHeight();
                    btnView.setVisibility(GONE);
                    textView.setText("您的好友没有添加游戏角色");
                }
                // A height of 0 or less keeps the layout's own height.
                if(height > 0){
                    ViewGroup.LayoutParams params = rootView.getLayoutParams();
                    params.height = height;
                    rootView.setLayoutParams(params);
                }
                break;

            case 8:
            case 9:
            case 10:
                // Styles 8 to 10 share one binding; the layout chosen in getLayoutRes is what sets
                // them apart.
                renderer.bindHomePageHeader(fragment, rootView, compact);
                renderer.bindItemList(rootView, roleData);
                View bottomFrame = rootView.findViewById(R.id.bottom_frame);
                if (bottomFrame != null) {
                    bottomFrame.setOnClickListener(cardClickListener);
                }
                break;
        }
        // These fields are shared by every style but 2, which bindRoleInfo fills instead.
        // tvNobility, tvCareer and tvBangpai are skipped when this layout lacks them.
        if(cardStyle != 2) {
            String nobilityLevel = roleData.optString("nobilityLevel", "");
            String jobName = roleData.optString("jobName", "");
            String bangpai = roleData.optString("guild", "");
            TextView tvNobility = (TextView) findViewById(R.id.tgt_myrole_tv_nobilityLevel);
            View viewNobility = findViewById(R.id.nobility_view);
            TextView tvCareer = (TextView) findViewById(R.id.tgt_myrole_tv_career);
            TextView tvBangpai = (TextView) findViewById(R.id.tgt_myrole_tv_bangpai);
            // An empty nobilityLevel leaves the nobility view untouched. "0" hides it, and any
            // other value shows it, so "3" shows 3.
            if(tvNobility!=null&&!TextUtils.isEmpty(nobilityLevel)){
                if(!TextUtils.equals("0", nobilityLevel)) {
                    viewNobility.setVisibility(View.VISIBLE);
                    tvNobility.setText(nobilityLevel);
                }else{
                    viewNobility.setVisibility(View.GONE);
                }
            }
            if(tvCareer!=null){
                tvCareer.setText(jobName);
            }
            if(tvBangpai!=null){
                // The guild label hides when no guild is set.
                if(!TextUtils.isEmpty(bangpai)){
                    tvBangpai.setVisibility(View.VISIBLE);
                    tvBangpai.setText(bangpai);
                }else{
                    tvBangpai.setVisibility(View.GONE);
                }
            }
            // Styles other than 2 hand defaultImageOptions to the helper after binding.
            renderer.setImageOptions(defaultImageOptions);
        }

    }

    /**
     * The top gap shows only on the first item, and the bottom gap only on the last, with
     * bottomGapHeight pixels as its height when that is greater than 0.
     */
    @Override
    protected void onPostRender() {
        // The job logo is hidden, then given to JobImageUtil with the job value, which defaults to
        // 0.
        int job = roleData.optInt("job", 0);
        ImageView imageView = (ImageView) findViewById(R.id.tgt_job_logo);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            JobImageUtil.loadRoleIcon(imageView, 1, job);
        }

        String winRate = roleData.optString("winRate");
        String gameAge = roleData.optString("gameAge");
        String jobName = roleData.optString("jobName");
        String totalCount = roleData.optString("totalCount");
        // tvWinRate, tvPlayNum, gaptop and gapbottom are used without null checks, so style 1
        // layouts must contain them, while tvJob and tvGameAge are optional.
        TextView tvWinRate = (TextView) findViewById(R.id.tgt_myrole_tv_win_rate);
        TextView tvPlayNum = (TextView) findViewById(R.id.tgt_myrole_tv_play_num);
        TextView tvJob = (TextView) findViewById(R.id.tgt_myrole_tv_job);
        TextView tvGameAge = (TextView) findViewById(R.id.tgt_myrole_tv_game_age);
        View gaptop = findViewById(R.id.gaptop);
        View gapbottom = findViewById(R.id.gapbottom);

        // Both gaps start hidden, so only the index checks below can show them.
        gaptop.setVisibility(View.GONE);
        gapbottom.setVisibility(View.GONE);

        tvWinRate.setText(winRate);
        if (tvJob != null) {
            tvJob.setText(jobName);
        }
        tvPlayNum.setText(totalCount);
        if (tvGameAge != null) {
            tvGameAge.setText(gameAge);
        }

        // Example: with itemCount 3, item 0 shows the top gap, item 2 the bottom gap and item 1
        // neither. With itemCount 1, the single item shows both.
        if (itemIndex == 0) {
            gaptop.setVisibility(View.VISIBLE);
        }

        if (itemIndex == itemCount - 1) {
            gapbottom.setVisibility(View.VISIBLE);
            if(bottomGapHeight>0)
                gapbottom.getLayoutParams().height = bottomGapHeight;
        }

    }

    /**
     * Shared by all instances, with one drawable for loading, an empty URI and failure.
     */
    public static DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.wangzhe_default_head_logo)
            .showImageForEmptyUri(R.drawable.wangzhe_default_head_logo)
            .showImageOnFail(R.drawable.wangzhe_default_head_logo)
            .build();

    @Override
    protected void bindRoleInfo() {
        TextView roleName = (TextView) findViewById(R.id.dc_role_name);
        TextView roleServer = (TextView) findViewById(R.id.role_server);

        TextView level = (TextView) findViewById(R.id.level);
        TextView job = (TextView) findViewById(R.id.job);
        TextView clubName = (TextView) findViewById(R.id.club_name);
        TextView game_online = (TextView) findViewById(R.id.game_online);
        ImageView online_img = (ImageView) findViewById(R.id.online_img);

        TextView nobility = (TextView) findViewById(R.id.nobility);

        roleName.setText(roleData.optString("roleName"));
        // Area and server are joined by a space and trimmed, so a missing part leaves no stray
        // space. For example, an empty areaName and serverName S1 give S1.
        String serverName = roleData.optString("areaName")+" "+roleData.optString("serverName");
        serverName = serverName.trim();
        roleServer.setText(serverName);

        // -1 marks a missing level and shows blank, while 0 still shows LV.0.
        int levelValue = roleData.optInt("level", -1);
        level.setText(levelValue >= 0 ? "LV." +levelValue : "");
        job.setText(roleData.optString("jobName"));
        clubName.setText(roleData.optString("clubName"));

        // Only gameOnline equal to 1 counts as online; a missing or any other value shows offline.
        int onlineValue = roleData.optInt("gameOnline", 0);
        if (onlineValue == 1) {
            game_online.setText("在线");
            online_img.setImageResource(R.drawable.zone_server_state_1);
        } else {
            game_online.setText("离线");
            online_img.setImageResource(R.drawable.zone_server_state_2);
        }

        // A missing nobilityLevel reads as 0 and hides the view, while 5, for example, shows 5.
        int nobilityValue = roleData.optInt("nobilityLevel");
        if (nobilityValue > 0) {
            nobility.setVisibility(View.VISIBLE);
            nobility.setText(nobilityValue + "");
        } else {
            nobility.setVisibility(View.GONE);
        }
    }

}
