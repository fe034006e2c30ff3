/*
 * Binds one battle-result row per player: an optional team header with the team's totals, an
 * expandable team-effect panel, the player's score line with badges and equipment, and an
 * egg-throw button. Rows before selfTeam belong to the left team and the rest to the right team;
 * row 0 and row selfTeam carry the team headers. The two anim-pending flags are shared between
 * binds and clicks. A bind that expands a panel clears its side's flag, and a row click or
 * resetAnimPending sets it again, so progress bars animate once per re-arm. Clicks go to
 * BattleAdapterListener and to GameStatReporter.
 */
package com.tencent.gamehelper.ui.smoba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.base.RoundedImage.RoundedImageView;
import com.tencent.base.ui.ItemAdapter;
import com.tencent.base.ui.ViewHolderHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.share.ImageLoadTracker;
import com.tencent.gamehelper.ui.smoba.model.BattleData;
import com.tencent.gamehelper.ui.smoba.model.EffectTeamItem;
import com.tencent.gamehelper.ui.smoba.model.EquipInfoData;
import com.tencent.gamehelper.ui.smoba.model.GamerData;
import com.tencent.gamehelper.ui.smoba.view.FlyingEgg;
import com.tencent.gamehelper.ui.smoba.view.SmobaBattleProgressBar;
import com.tencent.gamehelper.ui.smoba.view.SmobaThrowEggView;
import com.tencent.gamehelper.utils.JobImageUtil;

import java.util.ArrayList;
import java.util.List;

class BattleAdapter extends ItemAdapter<BattleData> {
    /**
     * Callbacks for the clickable parts of a row; itemPos is the adapter position of the row that
     * was bound.
     */
    interface BattleAdapterListener {
        void onRowClick(int itemPos);
        void onEquipClick(int index, List<Integer> equipIds);
        void onPlayerClick(GamerData player);
        void onHeroIconClick(int hero);
        void onThrowEggClick(int itemPos);
    }

    /**
     * 左侧队伍是否显示进度条动画
     */
    private boolean leftAnimPending = true;

    /**
     * 右侧队伍是否显示进度条动画
     */
    private boolean rightAnimPending = false;

    /**
     * 属于左侧队伍的玩家人数
     */
    private int selfTeam = 0;

    /**
     * Every click handler checks this for null, so the adapter still binds rows without a
     * listener, but row clicks then do not re-arm animations.
     */
    private BattleAdapterListener itemListener;
    /**
     * Off by default; while false, shouldShowThrowEgg returns false for every row, so no egg
     * button is shown.
     */
    private boolean throwEggEnabled = false;

    /**
     * When set, each image load gets a fresh listener from this tracker; when null, images load
     * with no listener.
     */
    public ImageLoadTracker imageLoadingProvider = null;

    BattleAdapter(Context context, List<BattleData> items, int layoutId, BattleAdapterListener itemListener) {
        super(context, items, layoutId);
        this.itemListener = itemListener;
    }

    private ImageLoadingListener getImageLoadingListener() {
        return imageLoadingProvider != null ? imageLoadingProvider.createListener() : null;
    }

    public void  setThrowEggEnabled(boolean isEnabled) {
        this.throwEggEnabled = isEnabled;
    }

    /**
     * The value is both the left team's row count and the index of the enemy header row; with 5,
     * rows 0-4 are left, row 5 shows the enemy header, and rows 5 onward count as right.
     */
    void setSelfTeam(int pos) {
        selfTeam = pos;
    }

    /**
     * Re-arms both sides and rebinds all rows, so every expanded team-effect panel animates on its
     * next bind.
     */
    void resetAnimPending() {
        leftAnimPending = rightAnimPending = true;
        notifyDataSetChanged();
    }

    /**
     * 该行玩家是否显示扔鸡蛋按钮，仅当自己是败方MVP时才可能显示：
     * 已有被扔鸡蛋的玩家时只在该玩家行显示，
     * 否则在非自己且所在队伍未获胜的玩家行显示
     */
    private boolean shouldShowThrowEgg(int position) {
        // Recomputed by scanning all rows on each call; if several rows are flagged, the last self
        // row and the last egg-target row found decide.
        boolean selfIsLoseMvp = false;
        int eggThrowPosition = -1;
        if (throwEggEnabled && null != items && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BattleData battleData = items.get(i);
                if (battleData.gamerData.isSelf == 1) {
                    selfIsLoseMvp = battleData.gamerData.loseMVP == 1;
                }
                if (battleData.gamerData.isThrowEgg == 1) {
                    eggThrowPosition = i;
                }
            }
            // Example: self is the losing MVP and row 7 has isThrowEgg 1, so only row 7 shows the
            // button; with no egg target, every row that is not self and whose team did not win
            // shows it.
            if (selfIsLoseMvp) {
                if (eggThrowPosition != -1) {
                    return position == eggThrowPosition;
                } else {
                    BattleData data = items.get(position);
                    return data.gamerData.isSelf != 1 && !data.teamInfoData.isSuccess;
                }
            }
        }
        return false;
    }

    @Override
    public void bindItem(ViewHolderHelper helper, final BattleData data, final int position) {
        // Every later step dereferences these four objects, so an incomplete row is logged and
        // left with whatever the recycled view last showed.
        if (null == data || null == data.gamerData || null == data.teamInfoData || null == data.gamerData.teamEffectData) {
            TLog.e("dev|SmobaBattleAdapter", "数据不完整，没法搞！");
            return;
        }
        LinearLayout rlTeamDataArea = (LinearLayout)helper.getView(R.id.rl_team_data_area);
        LinearLayout llTeamEffectArea = (LinearLayout)helper.getView(R.id.ll_team_effect_area);

        // 团队数据
        if (position == 0 || selfTeam == position) {
            TextView tvTeamOutcome = (TextView) helper.getView(R.id.tv_team_outcome);
            if (position == 0) {// 第一行为我方队伍的头部，selfTeam 行为敌方队伍的头部
                applyOutcomeStyle(tvTeamOutcome, true, data.teamInfoData.isSuccess);
            } else if (selfTeam == position) {
                applyOutcomeStyle(tvTeamOutcome, false, data.teamInfoData.isSuccess);
            }

            List<TextView> views = new ArrayList<>();
            views.add((TextView) helper.getView(R.id.tv_kill_count));
            views.add((TextView) helper.getView(R.id.tv_dead_count));
            views.add((TextView) helper.getView(R.id.tv_assist_count));
            views.add((TextView) helper.getView(R.id.tv_big_dragon));
            views.add((TextView) helper.getView(R.id.tv_small_dragon));

            List<Integer> values = new ArrayList<>();
            values.add(data.teamInfoData.killCount);
            values.add(data.teamInfoData.deadCount);
            values.add(data.teamInfoData.assistCount);
            values.add(data.teamInfoData.bigDragonCount);
            values.add(data.teamInfoData.smallDragonCount);
            // The five views and five values are paired by index, and bindStatRow also indexes its
            // icon lists in the same order.
            bindStatRow(views, values, data.teamInfoData.isSuccess);

            rlTeamDataArea.setVisibility(View.VISIBLE);
        } else {
            rlTeamDataArea.setVisibility(View.GONE);
        }

        // 团战数据
        if (!data.teamEffectState) {
            llTeamEffectArea.setVisibility(View.GONE);
        } else {
            TextView tvHeroBelong = (TextView) helper.getView(R.id.tv_hero_belong);
            TextView tvHeroName = (TextView) helper.getView(R.id.tv_hero_name);
            TextView tvHornorPercent = (TextView) helper.getView(R.id.tv_hornor_percent);
            tvHeroBelong.setText(1 == data.gamerData.isSelf ? "我的" : "TA的");
            tvHeroName.setText(data.gamerData.heroName);
            // Any share of 99 or more is shown as 99%; below that the float is printed as is, e.g.
            // 42.5 becomes "42.5%".
            if(data.gamerData.teamEffectData.hornorPercent >= 99.0f) {
                tvHornorPercent.setText("99%");
            } else {
                tvHornorPercent.setText(data.gamerData.teamEffectData.hornorPercent + "%");
            }

            int effectCount = data.gamerData.teamEffectData.items.size();
            ViewGroup llTeamEffectParent = ((ViewGroup) helper.getView(R.id.ll_team_effect_parent));
            // The parent may hold views from an earlier bind of this recycled row, so it is
            // emptied before one child is inflated per effect item.
            if (llTeamEffectParent.getChildCount() > 0) {
                llTeamEffectParent.removeAllViews();
            }
            for (int i = 0; i < effectCount; i++) {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.layout_smoba_team_effect, llTeamEffectParent, false);
                llTeamEffectParent.addView(view);
                bindTeamEffect(view, data.gamerData.teamEffectData.items.get(i), position, data.teamInfoData.isSuccess);
            }
            // The flag is cleared only after bindTeamEffect has read it, so the bars bound just
            // now still animate, and every later bind on that side stays still until the flag is
            // re-armed.
            if (position < selfTeam) {
                leftAnimPending = false;
            } else {
                rightAnimPending = false;
            }
            llTeamEffectArea.setVisibility(View.VISIBLE);
        }

        // 玩家得分数据
        ImageView ivHeroIcon = (ImageView)helper.getView(R.id.iv_hero_icon);
        // The icon click both notifies the listener with the hero id and reports a different stat
        // event for the player's own hero than for others.
        ImageLoader.getInstance().displayImage(data.gamerData.heroIcon, ivHeroIcon, getImageLoadingListener());
        ivHeroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != itemListener) {
                    itemListener.onHeroIconClick(data.gamerData.heroId);
                }
                if (1 == data.gamerData.isSelf) {
                    GameStatReporter.reportHeroEvent23101(data.gamerData.heroId);
                } else {
                    GameStatReporter.reportHeroEvent23107(data.gamerData.heroId);
                }
            }
        });
        ((ImageView)helper.getView(R.id.iv_is_self)).setVisibility(
                1 == data.gamerData.isSelf ? View.VISIBLE : View.GONE);
        ((ImageView)helper.getView(R.id.iv_is_friend)).setVisibility(
                1 == data.gamerData.isFriend ? View.VISIBLE : View.GONE);
        ((TextView)helper.getView(R.id.tv_hero_level)).setText(
                "Lv." + data.gamerData.heroLevel);

        TextView tvGamerName = (TextView)helper.getView(R.id.tv_gamer_name);
        TextView tvGamerKill = (TextView)helper.getView(R.id.tv_gamer_kill);
        TextView tvGamerDead = (TextView)helper.getView(R.id.tv_gamer_dead);
        TextView tvGamerAssist = (TextView)helper.getView(R.id.tv_gamer_assist);
        ImageView ivGamerLevel = (ImageView)helper.getView(R.id.iv_gamer_level);
        tvGamerName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvGamerName.getPaint().setAntiAlias(true);//抗锯齿
        tvGamerName.setText(data.gamerData.roleName);
        // A nameColor of 0 means no custom color, so the default color resource is used instead.
        if (data.gamerData.nameColor != 0) {
            tvGamerName.setTextColor(data.gamerData.nameColor);
        } else {
            tvGamerName.setTextColor(context.getResources().getColor(R.color.c3));
        }
        tvGamerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onPlayerClick(data.gamerData);
                }
                if (1 != data.gamerData.isSelf) {
                    GameStatReporter.reportEvent23108();
                }

            }
        });
        tvGamerKill.setText(String.valueOf(data.gamerData.killCount));
        tvGamerDead.setText(String.valueOf(data.gamerData.deadCount));
        tvGamerAssist.setText(String.valueOf(data.gamerData.assistCount));
        JobImageUtil.loadRoleIcon(ivGamerLevel, 1, data.gamerData.gradeLevelId);


        ImageView ivSkillIcon = (ImageView)helper.getView(R.id.rlv_skill_icon);
        ImageLoader.getInstance().displayImage(data.gamerData.skillIcon, ivSkillIcon, getImageLoadingListener());

        List<RoundedImageView> equips = new ArrayList<>();
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_1));
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_2));
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_3));
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_4));
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_5));
        equips.add((RoundedImageView)helper.getView(R.id.riv_equip_6));

        // A null equipment list is treated as empty, which leaves all six slots on the default
        // icon.
        int size = data.gamerData.equipList != null ? data.gamerData.equipList.size() : 0;

        // Each slot's click hands the full id list and that slot's index, so the listener can page
        // through all equipment from the tapped one.
        final List<Integer> equipIdList = new ArrayList<>();
        if (data.gamerData.equipList != null) {
            for (EquipInfoData currentEquip : data.gamerData.equipList) {
                equipIdList.add(currentEquip.equId);
            }
        }
        for (int i = 0; i < size; i++) {
            ImageLoader.getInstance().displayImage(data.gamerData.equipList.get(i).icon,
                    equips.get(i), getImageLoadingListener());
            final int index = i;
            equips.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemListener) {
                        itemListener.onEquipClick(index, equipIdList);
                    }
                    GameStatReporter.reportEquipEvent23102(equipIdList.get(index));
                }
            });
        }
        // Slots past the last item are reset to the default icon and made unclickable, clearing
        // images and listeners a recycled row may still hold.
        for (; size < equips.size(); size++) {
            equips.get(size).setImageDrawable(
                    context.getResources().getDrawable(R.drawable.smoba_default_equip));
            equips.get(size).setOnClickListener(null);
            equips.get(size).setClickable(false);
        }

        ((TextView)helper.getView(R.id.tv_gamer_score)).setText(String.valueOf(data.gamerData.gameScore));

        // Twelve badge views are paired by index with the twelve flags below; a badge shows only
        // when its flag is above 0.
        List<ImageView> ivMVPs = new ArrayList<>();
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_win_mvp));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_lost_mvp));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_beyond_god));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_five_kill));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_four_kill));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_three_kill));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_kill));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_hurt));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_assist));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_money));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_behurt));
        ivMVPs.add((ImageView)helper.getView(R.id.iv_gamer_most_tower));

        List<Integer> shows = new ArrayList<>();
        shows.add(data.gamerData.winMVP);
        shows.add(data.gamerData.loseMVP);
        shows.add(data.gamerData.beyondGod);
        shows.add(data.gamerData.fiveKill);
        shows.add(data.gamerData.fourKill);
        shows.add(data.gamerData.threeKill);
        shows.add(data.gamerData.maxKill);
        shows.add(data.gamerData.maxHurt);
        shows.add(data.gamerData.maxAssist);
        shows.add(data.gamerData.maxMoney);
        shows.add(data.gamerData.maxBeHurt);
        shows.add(data.gamerData.maxTower);

        for (int i = 0; i < ivMVPs.size(); i++) {
            ivMVPs.get(i).setVisibility(shows.get(i) > 0 ? View.VISIBLE : View.GONE);
        }

        // 行点击事件
        helper.getView(R.id.rl_normal_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    itemListener.onRowClick(position);
                    if (position < selfTeam) {
                        leftAnimPending = true;
                    } else {
                        rightAnimPending = true;
                    }
                }
                if (!data.teamEffectState) {
                    GameStatReporter.reportSelfEvent23104(data.gamerData.isSelf);
                }
            }
        });

        //扔鸡蛋view和button
        final View throwEggBtn = helper.getView(R.id.btn_throw_egg);
        final View throwEggBtnSelf = helper.getView(R.id.btn_throw_egg2);
        final SmobaThrowEggView throwEggView = (SmobaThrowEggView) helper.getView(R.id.throwEggView);
        final ImageView heroIcon = (ImageView) helper.getView(R.id.iv_heor_icon_throw_egg);
        // The small hero icon marks a player who already has an egg on them; INVISIBLE keeps its
        // space in the layout.
        heroIcon.setVisibility(data.gamerData.isThrowEgg == 0 ? View.INVISIBLE : View.VISIBLE);
        if (shouldShowThrowEgg(position)) {
            throwEggBtnSelf.setVisibility(View.VISIBLE);
            throwEggBtn.setVisibility(View.VISIBLE);

            throwEggBtnSelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    throwEggView.throwEgg();
                    // The listener is set after the throw starts; once the egg lands it reveals
                    // the hero icon and removes itself.
                    throwEggView.setListener(new SmobaThrowEggView.EggListener() {
                        @Override
                        public void onEggFinished(FlyingEgg egg) {
                            heroIcon.setVisibility(View.VISIBLE);
                            throwEggView.setListener(null);
                        }
                    });

                    if (null != itemListener) {
                        itemListener.onThrowEggClick(position);
                    }

                }
            });
        } else {
            // The hidden branch clears both click and egg listeners, so a recycled row cannot fire
            // handlers bound for an earlier position.
            throwEggBtn.setVisibility(View.GONE);
            throwEggBtnSelf.setOnClickListener(null);
            throwEggBtnSelf.setVisibility(View.GONE);
            throwEggView.setListener(null);
        }
    }

    /**
     * blueTeam selects the "our side" wording and isWin selects the win or loss background; both
     * cases use the same 16dp left padding.
     */
    private void applyOutcomeStyle(TextView view, boolean blueTeam, boolean isWin) {
        if (null == view) {
            return;
        }
        if (isWin) {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smoba_win));
            view.setText(blueTeam ? "我方胜利" : "敌方胜利");
            view.setPadding((int)Utils.dp2px(context.getResources(), 16.0f), 0, 0, 0);
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.smoba_lost));
            view.setText(blueTeam ? "我方失败" : "敌方失败");
            view.setPadding((int)Utils.dp2px(context.getResources(), 16.0f), 0, 0, 0);
        }
    }

    /**
     * Expects the views and values in kill, death, assist, big dragon, small dragon order,
     * matching the icon lists built here; winners get the win icons and color c8, losers the loss
     * icons and c9.
     */
    private void bindStatRow(List<TextView> targetViews, List<Integer> targetData, boolean isWin) {
        List<Drawable> winImages = new ArrayList<>();
        winImages.add(context.getResources().getDrawable(R.drawable.smoba_win_kill));
        winImages.add(context.getResources().getDrawable(R.drawable.smoba_win_dead));
        winImages.add(context.getResources().getDrawable(R.drawable.smoba_win_assist));
        winImages.add(context.getResources().getDrawable(R.drawable.smoba_win_big_dragon));
        winImages.add(context.getResources().getDrawable(R.drawable.smoba_win_small_dragon));

        List<Drawable> lostImages = new ArrayList<>();
        lostImages.add(context.getResources().getDrawable(R.drawable.smoba_lost_kill));
        lostImages.add(context.getResources().getDrawable(R.drawable.smoba_lost_dead));
        lostImages.add(context.getResources().getDrawable(R.drawable.smoba_lost_assist));
        lostImages.add(context.getResources().getDrawable(R.drawable.smoba_lost_big_dragon));
        lostImages.add(context.getResources().getDrawable(R.drawable.smoba_lost_small_dragon));

        for (int i = 0; i < targetViews.size(); i++) {
            targetViews.get(i).setText(String.valueOf(targetData.get(i)));
            targetViews.get(i).setTextColor(
                    isWin ? context.getResources().getColor(R.color.c8) : context.getResources().getColor(R.color.c9));
            Drawable d = isWin ? winImages.get(i) : lostImages.get(i);
            targetViews.get(i).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    /**
     * The team outcome picks the bar's gradient, and the score icon is looked up by drawable name,
     * e.g. level 3 loads smoba_score_3.
     */
    private void bindTeamEffect(View view, EffectTeamItem item, int position, boolean isWin) {
        TextView tvEffectName = (TextView) view.findViewById(R.id.tv_item_name);
        tvEffectName.setText(item.name);
        SmobaBattleProgressBar progressBar = (SmobaBattleProgressBar) view.findViewById(R.id.bpb_item_bar);
        if (isWin) {
            progressBar.setColors(Color.parseColor("#477cd1"), Color.parseColor("#1de3d7"), null);
        } else {
            progressBar.setColors(Color.parseColor("#d05847"), Color.parseColor("#ff8a00"), null);
        }
        progressBar.setProgress(item.rate);
        ImageView scoreIcon = (ImageView)view.findViewById(R.id.iv_item_score);
        scoreIcon.setImageResource(context.getResources().getIdentifier
                ("smoba_score_" + item.level, "drawable",context.getPackageName()));

        // Left rows check leftAnimPending and right rows check rightAnimPending; the context is
        // cast to Activity to start the bar.
        if ((position < selfTeam && leftAnimPending)
                || (position >= selfTeam && rightAnimPending)) {
            progressBar.start((Activity)context, 500);
        }
    }
}
