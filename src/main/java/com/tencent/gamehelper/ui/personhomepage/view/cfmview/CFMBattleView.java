/*
 * Fills one row of the CFM recent-battle list from the HomePagePlayGameInfo that the host fragment
 * returns for the row's position. The adapter sets the fragment and then calls onItemUpdated on
 * each bind, so every field and visibility is rewritten each time and a recycled row keeps no
 * stale state. The time field holds seconds; it is multiplied by 1000 into milliseconds (60
 * becomes 60000) and then relative-formatted with an MM-dd HH:mm date format.
 */
package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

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
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.text.SimpleDateFormat;

public class CFMBattleView extends BaseBattleView {

    public CFMBattleView(Activity activity, Context context, int type, ViewGroup parent) {
        super(activity,context, type, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cfm_recent_play_game_item;
    }

    @Override
    public void onItemUpdated(int position, View item) {
        final ImageView mapImage = ViewHolderUtil.findViewCached(item, R.id.battle_avatar);
        final TextView mapName = ViewHolderUtil.findViewCached(item, R.id.battle_title);
        final TextView gameTag = ViewHolderUtil.findViewCached(item, R.id.status_tag);
        final TextView gameType = ViewHolderUtil.findViewCached(item, R.id.game_name);
        final TextView kda = ViewHolderUtil.findViewCached(item, R.id.battle_detail);
        final ImageView mapTag = ViewHolderUtil.findViewCached(item, R.id.select_tag);
        final TextView timeTip = ViewHolderUtil.findViewCached(item, R.id.game_time);
        // The cast assumes the fragment's item at this position is a play-game record; the adapter
        // calls this method for view type 14.
        final HomePagePlayGameInfo gameInfo = (HomePagePlayGameInfo) fragment.getItem(position);

        ImageLoader.getInstance().displayImage(gameInfo.iconUrl, mapImage, DisplayUtils.emptyOptions);

        // A result of 1 gives a win tag, 0 a loss tag and 2 a draw tag, each with its own
        // background. Any other value hides the tag entirely.
        if (gameInfo.result == 1) {
            gameTag.setVisibility(View.VISIBLE);
            gameTag.setText("胜利");
            gameTag.setBackgroundResource(R.drawable.cfm_game_win_tag_selector);
        } else if (gameInfo.result == 0) {
            gameTag.setVisibility(View.VISIBLE);
            gameTag.setText("失败");
            gameTag.setBackgroundResource(R.drawable.cfm_game_fail_tag_selector);
        } else if (gameInfo.result == 2) {
            gameTag.setVisibility(View.VISIBLE);
            gameTag.setText("平局");
            gameTag.setBackgroundResource(R.drawable.cfm_game_tie_tag_selector);
        } else {
            gameTag.setVisibility(View.GONE);
        }

        mapName.setText(gameInfo.title);
        mapName.setVisibility(View.VISIBLE);

        gameType.setText(gameInfo.gameName);
        kda.setText(gameInfo.detail);
        //时间
        timeTip.setText(TimeUtils.formatRelativeTime(StringUtils.parseLong( gameInfo.time) * 1000L, new SimpleDateFormat("MM-dd HH:mm")));

        // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row does not
        // shift. A null or empty selectTag hides it.
        if (TextUtils.isEmpty(gameInfo.selectTag)) {
            mapTag.setVisibility(View.INVISIBLE);
        } else {
            mapTag.setVisibility(View.VISIBLE);
        }
    }
}
