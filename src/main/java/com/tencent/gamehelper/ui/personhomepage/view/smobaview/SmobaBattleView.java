/*
 * Binds one row of a match-history list on a player's homepage. onDataUpdated fetches the match
 * record at the given index from the host (`fragment`). It then switches the row between an
 * in-progress layout and a finished-match layout with win or loss styling, kill/death/assist
 * counts and an MVP badge. A spectate button on in-progress rows leads to onClick, which gets the
 * viewed role's contact from ContactManager or, when it is not cached, through a
 * ContactInfoRequest. It then calls showWatchDialog, whose confirm button opens the watch chat
 * screen and reports a stat, so both paths act on the host's current role model.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

/**
 * Smoba战斗列表
 */
public class SmobaBattleView extends BaseBattleView implements View.OnClickListener {

    /**
     * Arguments go straight to BaseBattleView; viewType is later used by onClick as the game id
     * for the GameStorage lookup.
     */
    public SmobaBattleView(Activity fragment, Context context, int viewType, ViewGroup container) {
        super(fragment, context, viewType, container);
    }

    /**
     * Row layout inflated for each item; every view id read in onDataUpdated is looked up inside
     * it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.recent_play_game_item;
    }

    /**
     * Rows are recycled, so each branch sets the visibility of every view whose state differs
     * between playing and finished matches instead of relying on layout defaults; data is the item
     * index handed to fragment.getItem, not the record itself.
     */
    @Override
    public void onDataUpdated(int position, final int data, View view) {
        ImageView headIcon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.head_icon);
        TextView statusTag = (TextView)ViewHolderUtil.findViewCached(view, R.id.status_tag);
        TextView gameName = (TextView)ViewHolderUtil.findViewCached(view, R.id.game_name);
        TextView tvKill = (TextView) ViewHolderUtil.findViewCached(view, R.id.kill);
        TextView tvDie = (TextView) ViewHolderUtil.findViewCached(view, R.id.die);
        TextView tvAssists = (TextView) ViewHolderUtil.findViewCached(view, R.id.assist);
        ImageView mSelectTag = (ImageView) ViewHolderUtil.findViewCached(view,R.id.select_tag);
        ImageView mpvLogo = (ImageView) ViewHolderUtil.findViewCached(view, R.id.mvp_logo);
        TextView gameTime = (TextView)ViewHolderUtil.findViewCached(view, R.id.game_time);
        View gameDoneInfo = ViewHolderUtil.findViewCached(view, R.id.game_have_done_layout);
        TextView gameGoingTip = (TextView)ViewHolderUtil.findViewCached(view, R.id.game_going_on_info);
        ImageView watchBattle = (ImageView)ViewHolderUtil.findViewCached(view, R.id.watch_battle);
        // The listener is this view, and onClick reads the role from the host at click time rather
        // than from this row's item, so any row's button opens the same dialog.
        watchBattle.setOnClickListener(this);
        HomePagePlayGameInfo item = (HomePagePlayGameInfo) fragment.getItem(data);
        ImageLoader.getInstance().displayImage(item.iconUrl, headIcon, DisplayUtils.emptyOptions);
        gameName.setText(item.gameName);
        // Hidden first so a recycled row never keeps the button from a previous item; only the
        // playing branch can show it again.
        watchBattle.setVisibility(View.GONE);
        if(item.isPlaying){
            gameTime.setVisibility(View.GONE);
            mpvLogo.setVisibility(View.GONE);
            mSelectTag.setVisibility(View.GONE);
            gameDoneInfo.setVisibility(View.GONE);
            gameGoingTip.setVisibility(View.VISIBLE);
            statusTag.setText("游戏中");
            statusTag.setBackgroundResource(R.drawable.game_going_on_tag_selector);
            gameGoingTip.setText(item.goingOnInfo);
            // The button appears only when the header carries a non-empty watchTip, the same text
            // later shown inside the confirm dialog.
            if(!TextUtils.isEmpty(fragment.getHeaderData().watchTip)){
                watchBattle.setVisibility(View.VISIBLE);
            }
        }else {
            gameGoingTip.setVisibility(View.GONE);
            gameDoneInfo.setVisibility(View.VISIBLE);
            // A win is decided by the player's camp matching the winning camp; TextUtils.equals
            // treats two nulls as equal, so a record with neither camp set is styled as a win.
            if(TextUtils.equals(item.camp, item.winCamp)){
                statusTag.setText("胜利");
                statusTag.setBackgroundResource(R.drawable.game_win_tag_selector);
                tvKill.setTextColor(Color.parseColor("#62aae4"));
                // setCompoundDrawables draws with the drawable's own bounds, so each icon gets
                // bounds from its minimum size first; without setBounds it would keep its default
                // empty bounds and not appear.
                Drawable dk = context.getResources().getDrawable(R.drawable.win_kill);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvKill.setCompoundDrawables(dk, null, null, null);
                tvDie.setTextColor(Color.parseColor("#62aae4"));
                dk = context.getResources().getDrawable(R.drawable.win_die);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvDie.setCompoundDrawables(dk, null, null, null);
                tvAssists.setTextColor(Color.parseColor("#62aae4"));
                dk = context.getResources().getDrawable(R.drawable.win_assist);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvAssists.setCompoundDrawables(dk, null, null, null);
            }else {
                statusTag.setBackgroundResource(R.drawable.game_fail_tag_selector);
                statusTag.setText("失败");
                tvKill.setTextColor(Color.parseColor("#f96250"));
                Drawable dk = context.getResources().getDrawable(R.drawable.fail_kill);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvKill.setCompoundDrawables(dk, null, null, null);
                tvDie.setTextColor(Color.parseColor("#f96250"));
                dk = context.getResources().getDrawable(R.drawable.fail_die);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvDie.setCompoundDrawables(dk, null, null, null);
                tvAssists.setTextColor(Color.parseColor("#f96250"));
                dk = context.getResources().getDrawable(R.drawable.fail_assist);
                dk.setBounds(0, 0, dk.getMinimumWidth(), dk.getMinimumHeight());
                tvAssists.setCompoundDrawables(dk, null, null, null);
            }
            // Appending "" turns the int counts into strings so the CharSequence overload of
            // setText is used, not the overload that takes a resource id.
            tvKill.setText(item.killCount + "");
            tvDie.setText(item.deathCount + "");
            tvAssists.setText(item.assistCount + "");
            // Set both ways because a recycled row may still show the badge from the previous
            // item.
            if (item.isMvp) {
                mpvLogo.setVisibility(View.VISIBLE);
            }else {
                mpvLogo.setVisibility(View.GONE);
            }
            gameTime.setVisibility(View.VISIBLE);
            gameTime.setText(item.gameTime);
        }
        // Runs for both branches and decides the select tag's final state, so it overrides the
        // GONE set while playing; INVISIBLE keeps the tag's space so the row's content does not
        // shift.
        if(TextUtils.isEmpty(item.selectTag)){
            mSelectTag.setVisibility(View.INVISIBLE);
        }else {
            mSelectTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only watch_battle is handled. A cached contact opens the dialog at once; otherwise a request
     * is sent and the dialog opens from its callback only when code and errorCode are both 0, the
     * response has a "data" object and it parses into a Contact, and any other outcome shows
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_battle:
                final GameItem gameItem = GameStorage.getInstance().getItemByGameId(viewType);
                final RoleModel roleModel = fragment.getRoleModel();
                if(roleModel != null){
                    final Contact contact = ContactManager.getInstance().getContact(roleModel.f_roleId);
                    if(contact == null){
                        ContactInfoRequest request = new ContactInfoRequest(roleModel.f_roleId);
                        request.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int code, int errorCode, String errorMsg, JSONObject jsonResp, Object reqData) {
                                if(code == 0 && errorCode == 0){
                                    JSONObject json = jsonResp.optJSONObject("data");
                                    if(json != null){
                                        Contact contact = Contact.parseContact(json);
                                        if(contact != null){
                                            // Game type is fixed to "1", the role's server id
                                            // becomes the area id and f_newOriginalRoleId the role
                                            // id passed on to OpenBlackChatFragment.
                                            showWatchDialog(gameItem, contact, "1", String.valueOf(roleModel.f_serverId), String.valueOf(roleModel.f_newOriginalRoleId));
                                        }
                                    }
                                }
                            }
                        });
                        SceneCenter.getInstance().send(request);
                    }else {
                        showWatchDialog(gameItem, contact, "1", String.valueOf(roleModel.f_serverId), String.valueOf(roleModel.f_newOriginalRoleId));
                    }
                }
                break;
        }
    }

    /**
     * Re-reads the role model instead of using the caller's and shows nothing when it is null; the
     * stat reported on confirm uses this re-read role's id.
     */
    private void showWatchDialog(final GameItem gameItem, final Contact contact, final String gameType, final String areaId, final String roleId){
        final RoleModel roleModel = fragment.getRoleModel();
        if(roleModel != null){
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
                    // The chat screen is launched before the dialog is dismissed, and the stat is
                    // reported only after the user confirms.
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
