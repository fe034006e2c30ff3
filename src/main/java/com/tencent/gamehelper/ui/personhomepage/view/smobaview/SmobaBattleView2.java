/*
 * Binds one row of the newer match-history list. As in SmobaBattleView, onDataUpdated gets the
 * record at the item index from the host and switches between a playing layout and a finished
 * layout. Here the status is shown by text colour, and a vertical match-attribute label is added.
 * MVP and multi-kill badges share one layout, and their combined width drives the host's
 * win-streak shaking animation. A one-time MVP celebration may be queued: flags on the host's
 * RoleModel limit it within a session, and a per-role battle time in GlobalPreferences limits it
 * across sessions. onClick and showWatchDialog follow the same contact lookup and confirm-dialog
 * path as the other battle view.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.smoba.MvpAnimation;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

/**
 * Smoba战斗列表2
 */
public class SmobaBattleView2 extends BaseBattleView implements View.OnClickListener {

    /**
     * Arguments go straight to BaseBattleView; viewType acts as the game id in onClick.
     */
    public SmobaBattleView2(Activity fragment, Context context, int viewType, ViewGroup container) {
        super(fragment, context, viewType, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recent_play_game_item_v2;
    }

    /**
     * Rows are recycled, so each branch resets what it touches; data is the item index and
     * position the row position, and both feed the recency test for the MVP animation.
     */
    @Override
    public void onDataUpdated(int position, final int data, View view) {
        ImageView headIcon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.head_icon);
        TextView gameAttr = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_attr);
        TextView statusTag = (TextView) ViewHolderUtil.findViewCached(view, R.id.status_tag);
        TextView gameName = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_name);
        TextView tvKill = (TextView) ViewHolderUtil.findViewCached(view, R.id.kill);
        TextView tvDie = (TextView) ViewHolderUtil.findViewCached(view, R.id.die);
        TextView tvAssists = (TextView) ViewHolderUtil.findViewCached(view, R.id.assist);
        ImageView mSelectTag = (ImageView) ViewHolderUtil.findViewCached(view, R.id.select_tag);
        View killMvpLayout = ViewHolderUtil.findViewCached(view, R.id.kill_mvp_layout);
        View livingAnim = ViewHolderUtil.findViewCached(view, R.id.iv_flash);
        ImageView killLogo = (ImageView) ViewHolderUtil.findViewCached(view, R.id.kill_num);
        ImageView mpvLogo = (ImageView) ViewHolderUtil.findViewCached(view, R.id.mvp_logo);
        TextView gameTime = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_time);
        View gameDoneInfo = ViewHolderUtil.findViewCached(view, R.id.game_have_done_layout);
        TextView gameGoingTip = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_going_on_info);
        TextView watchBattle = (TextView) ViewHolderUtil.findViewCached(view, R.id.watch_battle);
        watchBattle.setOnClickListener(this);
        // Declared final so the posted MVP runnable can read battleTime after this method returns.
        final HomePagePlayGameInfo item = (HomePagePlayGameInfo) fragment.getItem(data);
        ImageLoader.getInstance().displayImage(item.iconUrl, headIcon, DisplayUtils.emptyOptions);
        gameName.setText(item.gameName);
        watchBattle.setVisibility(View.GONE);
        if (item.isPlaying) {
            gameTime.setVisibility(View.GONE);
            mpvLogo.setVisibility(View.GONE);
            killLogo.setVisibility(View.GONE);
            gameAttr.setVisibility(View.GONE);
            mSelectTag.setVisibility(View.GONE);
            gameDoneInfo.setVisibility(View.GONE);
            gameGoingTip.setVisibility(View.VISIBLE);
            // The playing status text comes from the record itself and is coloured with c10, read
            // through the application context held by PushManager.
            statusTag.setText(item.playingStatus);
            statusTag.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
            gameGoingTip.setText(item.goingOnInfo);
            if (!TextUtils.isEmpty(fragment.getHeaderData().watchTip)) {
                watchBattle.setVisibility(View.VISIBLE);
            }
        } else {
            gameGoingTip.setVisibility(View.GONE);
            gameDoneInfo.setVisibility(View.VISIBLE);
            // Keeps the win result for the MVP animation gate and the attribute label's background
            // further down.
            boolean isPass;
            if (TextUtils.equals(item.camp, item.winCamp)) {
                statusTag.setText("胜利");
                statusTag.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c8));
                isPass = true;
            } else {
                statusTag.setText("失败");
                statusTag.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c9));
                isPass = false;
            }
            tvKill.setText(item.killCount + "");
            tvDie.setText(item.deathCount + "");
            tvAssists.setText(item.assistCount + "");
            // Sums the pixel widths of the badges shown; each += on an int truncates the float
            // from getDimension, so widths 40.5 and 30.5 give 40 and then 70.
            int left = 0;
            if (item.isMvp) {
            	mpvLogo.setVisibility(View.VISIBLE);
            	//如果是当前角色，并且是最近游戏的前三张战绩，加动画
            	//判断当前看得是不是本人
            	RoleModel roleModel = fragment.getRoleModel();
            	HomePageInfo mController = fragment.getPageConfig();
            	// Counted as recent when the item index exceeds the row position by less than 3:
            	// data 4 at position 2 gives 2 and qualifies, data 5 at position 2 gives 3 and
            	// does not.
            	boolean isRecent = data - position < 3;
            	// Only a recent, won MVP match qualifies, with a role model present, and only when
            	// the page is the user's own (myUserId equals userId).
            	if(isRecent && isPass &&  roleModel != null && mController.myUserId == mController.userId) {
            		//判断是不是已经显示过了
            		int lastMvpLogoTime = GlobalPreferences.getInstance().getInt("LAST_RECENT_SHOW_MVP_ANIM_"+roleModel.f_roleId);
            		// All four gates must pass: the battle is newer than the last animated one,
            		// nothing is playing, nothing has played for this role model, and nothing is
            		// already posted; so a role model animates at most once, and never again for
            		// the same or an older battle once its time is stored.
            		if(item.battleTime > lastMvpLogoTime && !roleModel.isMvpAnimShowing && !roleModel.haveShowMvpAnim && !roleModel.havePostMvpAnimRunnable) {
            			
            			// The animation is drawn in the host container; when that is null nothing
            			// is posted and no flag changes, so a later bind can try again.
            			final ViewGroup animRoot = fragment.getContainer();
            			if(animRoot != null) {
            				final RoleModel finalRoleModel = roleModel;
            				// Set before posting so rebinding other recent rows before the
            				// runnable runs cannot queue a second animation.
            				roleModel.havePostMvpAnimRunnable = true;
            				// Posted to the badge's message queue, so it runs after this bind
            				// returns, when the badge just made visible can have been laid out.
            				mpvLogo.post(new Runnable() {
    							
    							@Override
    							public void run() {
    								MvpAnimation animation = new MvpAnimation(context, animRoot, mpvLogo, new MvpAnimation.AnimationEndListener() {
    									@Override
    									public void onComplete() {
    										// Only the showing flag is cleared; haveShowMvpAnim
    										// stays true, so this role model never animates again.
    										finalRoleModel.isMvpAnimShowing = false;
    									}
    								});
    								finalRoleModel.isMvpAnimShowing = true;
    								finalRoleModel.haveShowMvpAnim = true;
    								animation.start();
    								// Stores this battle's time so later sessions skip it and any
    								// older battle.
    								GlobalPreferences.getInstance().putInt("LAST_RECENT_SHOW_MVP_ANIM_"+finalRoleModel.f_roleId, item.battleTime);
    							}
    						});
            			}
            			
            		}
            	}
            	
            	// The MVP badge width is the first part of left.
            	left += PushManager.getInstance().getContext().getResources().getDimension(R.dimen.smoba_mvp_width);
            } else {
                mpvLogo.setVisibility(View.GONE);
            }

            // Any positive multiKill shows the same five-kill drawable; the margin is added only
            // when the MVP badge also shows, so both badges give MVP width + kill width + margin.
            if (item.multiKill > 0) {
                left += PushManager.getInstance().getContext().getResources().getDimension(R.dimen.smoba_mul_kill_width);
                if (item.isMvp) {
                    left += PushManager.getInstance().getContext().getResources().getDimension(R.dimen.smoba_kill_mvp_margin);
                }
                killLogo.setVisibility(View.VISIBLE);
                killLogo.setBackgroundResource(R.drawable.smoba_five_kill);
            } else {
                killLogo.setVisibility(View.GONE);
            }

            // Shaking starts, with the summed width and the flash view, only when at least one
            // badge shows; otherwise the shared layout is hidden.
            if (item.isMvp || item.multiKill > 0) {
                killMvpLayout.setVisibility(View.VISIBLE);
                fragment.getWinStreakAnimator().startShaking(left, livingAnim);
            } else {
                killMvpLayout.setVisibility(View.GONE);
            }
            // With no attribute the label is INVISIBLE but still takes space, and the three-line
            // placeholder text gives it the height of a real label so rows with and without one
            // line up.
            if (TextUtils.isEmpty(item.gameAttr)) {
                gameAttr.setVisibility(View.INVISIBLE);
                gameAttr.setText("碾\n压\n局");
            } else {
                gameAttr.setVisibility(View.VISIBLE);
                if (isPass) {
                    gameAttr.setBackgroundResource(R.drawable.smoba_game_attr_win_shape);
                } else {
                    gameAttr.setBackgroundResource(R.drawable.smoba_game_attr_fail_shape);
                }
                // The background follows the win or loss result, and the text is stacked one
                // character per line.
                gameAttr.setText(toVerticalText(item.gameAttr));
            }
            gameTime.setVisibility(View.VISIBLE);
            gameTime.setText(item.gameTime);
        }
        // Runs for both branches and overrides the GONE set while playing; INVISIBLE keeps the
        // tag's space.
        if (TextUtils.isEmpty(item.selectTag)) {
            mSelectTag.setVisibility(View.INVISIBLE);
        } else {
            mSelectTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a newline between characters but none after the last: "ABC" becomes "A\nB\nC"; null or
     * empty gives "".
     */
    private String toVerticalText(String attr) {
        if (TextUtils.isEmpty(attr)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < attr.length(); i++) {
            builder.append(attr.substring(i, i + 1));
            if ((i + 1) != attr.length()) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Only watch_battle is handled: a cached contact opens the dialog at once, otherwise the
     * request's callback opens it only on code 0, errorCode 0, a "data" object and a parsed
     * Contact.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_battle:
                final GameItem gameItem = GameStorage.getInstance().getItemByGameId(viewType);
                final RoleModel roleModel = fragment.getRoleModel();
                if (roleModel != null) {
                    final Contact contact = ContactManager.getInstance().getContact(roleModel.f_roleId);
                    if (contact == null) {
                        ContactInfoRequest request = new ContactInfoRequest(roleModel.f_roleId);
                        request.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int code, int errorCode, String errorMsg, JSONObject jsonResp, Object reqData) {
                                if (code == 0 && errorCode == 0) {
                                    JSONObject json = jsonResp.optJSONObject("data");
                                    if (json != null) {
                                        Contact contact = Contact.parseContact(json);
                                        if (contact != null) {
                                            // Game type "1", the server id as area id and
                                            // f_newOriginalRoleId as role id are passed on to
                                            // OpenBlackChatFragment.
                                            showWatchDialog(gameItem, contact, "1", String.valueOf(roleModel.f_serverId), String.valueOf(roleModel.f_newOriginalRoleId));
                                        }
                                    }
                                }
                            }
                        });
                        SceneCenter.getInstance().send(request);
                    } else {
                        showWatchDialog(gameItem, contact, "1", String.valueOf(roleModel.f_serverId), String.valueOf(roleModel.f_newOriginalRoleId));
                    }
                }
                break;
        }
    }

    /**
     * Re-reads the role model and shows nothing when it is null; the stat on confirm uses this
     * re-read role's id.
     */
    private void showWatchDialog(final GameItem gameItem, final Contact contact, final String gameType, final String areaId, final String roleId) {
        final RoleModel roleModel = fragment.getRoleModel();
        if (roleModel != null) {
            final RoleInfoItem infoItem = fragment.getHeaderData();
            final CustomDialogFragment dialog = new CustomDialogFragment();
            // Not cancelable, so a back press or an outside tap does not dismiss the dialog.
            dialog.setCancelable(false);
            dialog.setTitle(activity.getString(R.string.watch_friend_battle));
            dialog.setFunctionTip(infoItem.watchTip);
            dialog.setRightText(activity.getString(R.string.sure));
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch comes before dismiss, and the stat is reported only after the user
                    // confirms.
                    OpenBlackChatFragment.launch(activity, gameItem,
                            contact, gameType, areaId, roleId);
                    dialog.dismiss();
                    GameStatReporter.reportOtherRole21606(roleModel.f_roleId);
                }
            });
            dialog.setLeftText(activity.getString(R.string.cancel));
            // Shown through the host's fragment manager under the tag "watch".
            dialog.show(fragment.getManager(), "watch");
        }
    }
}
