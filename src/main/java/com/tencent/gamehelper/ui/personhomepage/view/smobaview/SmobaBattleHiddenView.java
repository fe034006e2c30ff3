/*
 * Shows the hint row that a battle list displays when records are hidden, and lets the viewer make
 * them visible again. onViewUpdated takes the row type from the list item's index: type 1 shows
 * the tip as plain text, and type 2 adds a tappable link that calls setMatchVisible.
 * setMatchVisible shows a progress indicator and sends a SetHideMatchScene through SceneCenter.
 * Its listener posts back through handler to hide the indicator. On success it refreshes the page
 * and broadcasts ON_MATCH_VISIBLE_CHANGE; on failure it shows the server message as a toast.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetHideMatchScene;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleHiddenView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

/**
 * 战绩隐藏时的提示视图
 */
public class SmobaBattleHiddenView extends BaseBattleHiddenView {

    public SmobaBattleHiddenView(Context context, int layoutResId, ViewGroup parent) {
        super(context, layoutResId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_battle_hiden_view_v2;
    }

    @Override
    public void onViewUpdated(int position, View convertView) {
        // The fragment's row at this position is cast to ListItem, so the adapter must hold a
        // ListItem here.
        ListItem item = (ListItem)fragment.getItem(position);

        // 提示类型
        int type = item.getIndex();
        // 提示文文案
        String tip = item.getText();
        TextView textView = ViewHolderUtil.findViewCached(convertView, R.id.battle_hidden_tip);
        // A type other than 1 or 2 leaves the text unchanged, so a reused convertView keeps
        // whatever an earlier row put there.
        if (type == 1) {
            textView.setText(tip);
        } else if (type == 2) {
            // Two spaces separate the tip from the link text, and the span starts at
            // tipWithGap.length(). For example, tip "战绩已隐藏" (5 chars) gives a span over characters 7 to
            // 13, so only "开启战绩查看" is clickable.
            String tipWithGap = tip + "  ";
            String fullText = tipWithGap + "开启战绩查看";
            SpannableString spannableString = new SpannableString(fullText);

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The header data is read when the link is tapped, not when the row is bound,
                    // so it reflects the page as it is at tap time.
                    RoleInfoItem roleInfoItem = fragment.getHeaderData();
                    setMatchVisible(roleInfoItem.gameId);
                }
            }, tipWithGap.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod;
            // without this line the link text is shown but does nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The first parameter is passed to the scene as its first argument. The game id comes from the
     * account's current game and falls back to 0 when there is none.
     */
    private void setMatchVisible(final long roleId) {
        fragment.showProgress("设置中...");

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = gameItem != null ? gameItem.f_gameId : 0;
        SetHideMatchScene scene = new SetHideMatchScene(roleId, gameId, 0, 1);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int code, final int retCode, final String msg, final JSONObject responses, final Object custom) {
                // The network result is handled inside handler.post, so the progress, refresh and
                // toast calls run on the handler's thread rather than on the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 取消加载loading
                        fragment.hideProgress();

                        // The request counts as successful only when both the transport code and
                        // the server retCode are 0.
                        if (code == 0 && retCode == 0) {
                            fragment.refreshPage();

                            Bundle bundle = new Bundle();
                            // These keys match the extras that
                            // SmobaBattleTitleView.openMatchSetting puts on its intent.
                            // IS_MATCH_HIDDEN is false because the records were just made visible.
                            bundle.putBoolean("FROM_OTHERS", true);
                            bundle.putBoolean("IS_MATCH_HIDDEN", false);
                            bundle.putLong("ROLE_ID", roleId);
                            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);
                        } else {
                            // Concatenating with an empty string turns a null message into the
                            // text "null" instead of passing null to the toast.
                            TGTToast.showToast(""+msg);
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }
}
