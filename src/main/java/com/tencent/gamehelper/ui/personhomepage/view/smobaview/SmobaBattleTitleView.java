/*
 * Builds the header above a player's recent-game list. The header holds a title that can open a
 * battle-type picker, a button that opens the match visibility settings, a win or lose streak
 * badge drawn from digit images, and a moment shortcut. onViewBound reads the fragment's RoleModel
 * and tab info to set up each part and registers this view as the click listener. onClick then
 * dispatches by view id. The streak badge is filled by updateStreak and showStreakNumber, which
 * draws one or two digits from digitDrawables. selectedIndex is shared between opening the picker
 * and handling its result.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.auxiliary.HonorTimeActivity;
import com.tencent.gamehelper.ui.personhomepage.MatchSettingActivity;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.LabeledItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.WheelDialog;

import java.util.ArrayList;
import java.util.List;

public class SmobaBattleTitleView extends BaseBattleTitleView implements View.OnClickListener {

  private TextView titleView;
  private View winFailStreakLayout;
  private View winFailStreakImg;
  private View streakNumLayout;
  private View streakNum1View;
  private View streakNum2View;
  /**
   * Position in the battle-type option list of the current choice. It is set when the picker opens
   * and compared against the picker's result to detect a change.
   */
  private int selectedIndex;
  /**
   * Maps each decimal digit 0 to 9 to its badge image. SparseIntArray.get returns 0 for a key that
   * is not present.
   */
  private SparseIntArray digitDrawables = new SparseIntArray();

  public SmobaBattleTitleView(Context context, int layoutResId, ViewGroup parent){
    super(context, layoutResId, parent);
    // The digit map must be filled before any binding calls showStreakNumber, so it is filled in
    // the constructor.
    initDigitDrawables();
  }

  private void initDigitDrawables(){
    digitDrawables.put(0, R.drawable.win_streak_num0);
    digitDrawables.put(1, R.drawable.win_streak_num1);
    digitDrawables.put(2, R.drawable.win_streak_num2);
    digitDrawables.put(3, R.drawable.win_streak_num3);
    digitDrawables.put(4, R.drawable.win_streak_num4);
    digitDrawables.put(5, R.drawable.win_streak_num5);
    digitDrawables.put(6, R.drawable.win_streak_num6);
    digitDrawables.put(7, R.drawable.win_streak_num7);
    digitDrawables.put(8, R.drawable.win_streak_num8);
    digitDrawables.put(9, R.drawable.win_streak_num9);
  }

  @Override
  public int getLayoutId() {
    return R.layout.smoba_recent_game_title_layout_v2;
  }

  @Override
  public void onViewBound(View convertView) {
    titleView = ViewHolderUtil.findViewCached(convertView, R.id.smoba_battle_title);
    ImageView openCloseImgView = ViewHolderUtil.findViewCached(convertView, R.id.open_close_match_btn);
    View openCloseDivider = ViewHolderUtil.findViewCached(convertView, R.id.open_close_divider);
    winFailStreakLayout = ViewHolderUtil.findViewCached(convertView, R.id.win_fail_streak_layout);
    winFailStreakImg = ViewHolderUtil.findViewCached(convertView, R.id.win_fail_streak_img);
    streakNumLayout = ViewHolderUtil.findViewCached(convertView, R.id.win_fail_streak_num_layout);
    streakNum1View = ViewHolderUtil.findViewCached(convertView, R.id.win_fail_streak_num1);
    streakNum2View = ViewHolderUtil.findViewCached(convertView, R.id.win_fail_streak_num2);
    View momentView = ViewHolderUtil.findViewCached(convertView, R.id.iv_smoba_moment);

    openCloseImgView.setOnClickListener(this);
    RoleModel roleModel = fragment.getRoleModel();
    LabeledItem labeledItem = fragment.getTabInfo();
    // A tab whose type is above 0 supplies the title; a missing tab, or type 0 or below, uses the
    // default title.
    if (labeledItem != null && labeledItem.type > 0) {
      titleView.setText(labeledItem.label);
    }else{
      // 默认展示
      titleView.setText("最近比赛");
    }
    // The title acts as a picker only when the role has battle-type options. Otherwise the arrow
    // is removed and the view is disabled, so taps do not reach onClick.
    if (roleModel != null && roleModel.mBattleTypeOptionsList != null && roleModel.mBattleTypeOptionsList.size() > 0) {
      Drawable drawable = PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.drop_down_rec_smoba);
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
      titleView.setEnabled(true);
      titleView.setOnClickListener(this);
    } else {
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      titleView.setEnabled(false);
    }
    if (roleModel != null && roleModel.canMatchHidden) {
      openCloseImgView.setVisibility(View.VISIBLE);
      openCloseDivider.setVisibility(View.VISIBLE);
      if (roleModel.isMatchHidden) {
        openCloseImgView.setImageResource(R.drawable.smoba_battle_close);
      } else {
        openCloseImgView.setImageResource(R.drawable.smoba_battle_open);
      }
    } else {
      openCloseDivider.setVisibility(View.GONE);
      openCloseImgView.setVisibility(View.GONE);
    }

    // The badge needs an animator from the fragment. When there is an animator but no role model,
    // the badge's visibility is left as it was.
    boolean showStreak = fragment.getWinStreakAnimator() != null;
    if (!showStreak){
      winFailStreakLayout.setVisibility(View.GONE);
    }
    if (showStreak && roleModel != null) {
      updateStreak(roleModel);
    }
    if(roleModel != null) {
      boolean showMoment = roleModel.moment == 1;
      if (showMoment) {
        momentView.setVisibility(View.VISIBLE);
        momentView.setOnClickListener(this);
      } else {
        momentView.setVisibility(View.GONE);
        momentView.setOnClickListener(null);
      }
    }
  }

  /**
   * A win streak takes priority over a lose streak. The win animation plays only when the streak
   * is at least 2 on the user's own page, and only once, because haveShowWinAnim is set in
   * onStart. For example, a streak of 5 on the user's own page animates on the first bind. A
   * rebind while the animation runs changes nothing, leaving the digits to the animator. A later
   * bind shows a static 5.
   */
  private void updateStreak(final RoleModel roleModel) {
    if (winFailStreakLayout != null) {
      winFailStreakLayout.setVisibility(View.VISIBLE);
      if (roleModel.straightWin > 0) {
        winFailStreakLayout.setVisibility(View.VISIBLE);
        winFailStreakImg.setBackgroundResource(R.drawable.smoba_win_streak);
        HomePageInfo homePageInfo = fragment.getPageConfig();
        // 播放动画
        if (roleModel.straightWin <= 1 || homePageInfo.userId != homePageInfo.myUserId) {
          showStreakNumber(roleModel.straightWin);
        } else if(!roleModel.isWinAnimShowing && !roleModel.haveShowWinAnim){
          fragment.getWinStreakAnimator().playBounceSequence(streakNumLayout, streakNum1View, streakNum2View, roleModel.straightWin, new WinStreakAnimator.WinStreakCallback() {
            @Override
            public void onStart() {
              roleModel.isWinAnimShowing = true;
              roleModel.haveShowWinAnim = true;
            }

            @Override
            public void onEnd() {
              roleModel.isWinAnimShowing = false;
            }
          });
        } else if(roleModel.haveShowWinAnim && !roleModel.isWinAnimShowing) {
          showStreakNumber(roleModel.straightWin);
        }
      } else if (roleModel.straightLose > 0) {
        winFailStreakLayout.setVisibility(View.VISIBLE);
        winFailStreakImg.setBackgroundResource(R.drawable.smoba_fail_streak);
        showStreakNumber(roleModel.straightLose);
      } else {
        winFailStreakLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Numbers 1 to 9 use one digit view and the right1 margin; 10 and above use two digit views and
   * the right2 margin; 0 or below hides the badge. For example, 23 splits into a tens digit of 2
   * for streakNum1View and a ones digit of 3 for streakNum2View.
   */
  private void showStreakNumber(int number) {
    if (number > 0 && number < 10) {
      streakNum1View.setVisibility(View.VISIBLE);
      streakNum2View.setVisibility(View.GONE);
      // 更新streakNumLayout的margin
      ViewGroup.LayoutParams layoutParams = streakNumLayout.getLayoutParams();
      // Margins are updated only when the parent uses LinearLayout or FrameLayout params; any
      // other params type keeps its existing margins.
      if (layoutParams instanceof LinearLayout.LayoutParams) {
        ((LinearLayout.LayoutParams) layoutParams).setMargins(0
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top)
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1), 0);
        streakNumLayout.setLayoutParams(layoutParams);
      } else if (layoutParams instanceof FrameLayout.LayoutParams) {
        ((FrameLayout.LayoutParams) layoutParams).setMargins(0
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top)
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right1), 0);
        streakNumLayout.setLayoutParams(layoutParams);
      }
      // 更新数字
      int drawableId = digitDrawables.get(number);
      streakNum1View.setBackgroundResource(drawableId);
    } else if(number >= 10) {
      int unitDigit = number % 10;        // 个位数
      int tenDigit = number / 10;         // 十位数
      streakNum1View.setVisibility(View.VISIBLE);
      streakNum2View.setVisibility(View.VISIBLE);
      // 更新streakNumLayout的margin
      ViewGroup.LayoutParams layoutParams = streakNumLayout.getLayoutParams();
      if (layoutParams instanceof LinearLayout.LayoutParams) {
        ((LinearLayout.LayoutParams) layoutParams).setMargins(0
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top)
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2), 0);
        streakNumLayout.setLayoutParams(layoutParams);
      } else if (layoutParams instanceof FrameLayout.LayoutParams) {
        ((FrameLayout.LayoutParams) layoutParams).setMargins(0
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_top)
            , (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.win_fail_streak_num_layout_margin_right2), 0);
        streakNumLayout.setLayoutParams(layoutParams);
      }
      // 更新数字
      int drawableId = digitDrawables.get(tenDigit);
      streakNum1View.setBackgroundResource(drawableId);

      drawableId = digitDrawables.get(unitDigit);
      streakNum2View.setBackgroundResource(drawableId);
    } else {
      winFailStreakLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a fresh list from the role model, empty when there are no options. Its positions are
   * the indices that the wheel dialog reports back.
   */
  private List<LabeledItem> getBattleTypeOptions() {
    List<LabeledItem> itemList = new ArrayList<>();
    RoleModel roleModel = fragment.getRoleModel();
    if (roleModel != null && roleModel.mBattleTypeOptionsList != null && roleModel.mBattleTypeOptionsList.size() > 0) {
      for (LabeledItem item : roleModel.mBattleTypeOptionsList) {
        itemList.add(item);
      }
    }
    return itemList;
  }

  /**
   * The names are kept in the same order as the items, so a wheel index maps straight back to an
   * option.
   */
  private List<String> getBattleTypeNames(List<LabeledItem> labeledItems) {
    List<String> names = new ArrayList<>();
    if (labeledItems != null) {
      for (LabeledItem item : labeledItems) {
        names.add(item.label);
      }
    }
    return names;
  }

  /**
   * Options are matched by type, not by identity. A null argument, or no option with that type,
   * gives 0, which selects the first option.
   */
  private int indexOfOption(List<LabeledItem> itemList, LabeledItem item) {
    if (item == null || itemList == null) {
      return 0;
    }
    for (int i = 0; i < itemList.size(); i++) {
      LabeledItem tmpItem = itemList.get(i);
      if (tmpItem.type == item.type) {
        return (i);
      }
    }
    return 0;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.open_close_match_btn: {
        RoleModel roleModel = fragment.getRoleModel();
        if (roleModel != null && roleModel.canMatchHidden) {
          openMatchSetting(roleModel.f_roleId, roleModel.isMatchHidden, false, roleModel.openTips, roleModel.closeTips);
        }
      }
      break;
      case R.id.iv_smoba_moment: {
        HomePageInfo homePageInfo = fragment.getPageConfig();
        // The page's roleId is used by default. When a role model exists, its id replaces the
        // page's roleId and is written back to the page config before the moment screen starts.
        long like = homePageInfo.roleId;
        RoleModel roleModel = fragment.getRoleModel();
        if (roleModel != null) {
          homePageInfo.roleId = roleModel.f_roleId;
          like = homePageInfo.roleId;
          fragment.setPageConfig(homePageInfo);
        }
        HonorTimeActivity.start(getContext(), like, ""+homePageInfo.userId);
      }
      break;
      case R.id.smoba_battle_title: {
        // The arrow points up while the picker is open and is switched back to the down arrow in
        // the dismiss listener.
        Drawable drawable = PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.smoba_drop_up_red_v2);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        WheelDialog dialog = new WheelDialog(context);
        dialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener(){

          @Override
          public void onConfirm(int index) {
          }

          @Override
          public void onCancel(int index) {
            // Only a change from the index set when the picker opened triggers a refresh. The
            // options are fetched again here, so the index is read against the role model's list
            // as it stands now.
            if (selectedIndex != index) {
              selectedIndex = index;
              LabeledItem item = getBattleTypeOptions().get(index);
              // 选择的结果
              fragment.setTabInfo(item);
              // 刷新
              fragment.notifyTab();
            }
          }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            Drawable drawable = PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.drop_down_rec_smoba);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
          }
        });
        // 选项列表
        LabeledItem labeledItem = fragment.getTabInfo();
        List<LabeledItem> itemList = getBattleTypeOptions();
        dialog.setItems(getBattleTypeNames(itemList));
        // selectedIndex has to be set before the dialog is shown, because onCancel compares
        // against it to decide whether the tab changed.
        selectedIndex = indexOfOption(itemList, labeledItem);
        dialog.setCurrentIndex(selectedIndex);
        dialog.show();
      }
      break;
      default:
        break;
    }
  }

  /**
   * Called from the header with fromOthers set to false. The keys match those in the bundle that
   * SmobaBattleHiddenView broadcasts.
   */
  private void openMatchSetting(long roleId, boolean isMatchHidden, boolean fromOthers, String openTips, String closeTips) {
    Intent intent = new Intent(context, MatchSettingActivity.class);
    intent.putExtra("IS_MATCH_HIDDEN", isMatchHidden);
    intent.putExtra("ROLE_ID", roleId);
    intent.putExtra("FROM_OTHERS", fromOthers);
    intent.putExtra("OPEN_TIPS", openTips);
    intent.putExtra("CLOSE_TIPS", closeTips);
    context.startActivity(intent);
  }

}
