/*
 * Binds a list of SmobaHero rows showing name, type, win and battle rates, avatar and a follow
 * toggle. getView fills each recycled row, highlights a rate column according to the sort type set
 * by setSortType, and tags views with the hero so the listeners can find it. A row tap opens the
 * hero page. A tap on the follow label goes through onClick to toggleFollow, which sends a
 * SubHeroScene and, only when both code and sub-code are zero, flips the hero's sub flag and
 * refreshes the list. setFilter only feeds the zone and lane values sent with the stat report.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.SmobaHero;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SubHeroScene;
import com.tencent.gamehelper.ui.information.view.InfoHeroEntryItemView;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英雄列表适配器
 */
public class HeroListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<SmobaHero> heroes;
    /**
     * A value of 1 highlights the win-rate column and 2 the battle-rate column; any other value,
     * including the default 0, highlights neither.
     */
    private int sortType;
    /**
     * zoneId and laneId come from setFilter and stay 0 until it is called; they are only passed to
     * GameStatReporter.
     */
    private int zoneId;
    private int laneId;

    public HeroListAdapter(Context context, List<SmobaHero> heroes) {
        this.heroes = heroes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return heroes.size();
    }

    @Override
    public Object getItem(int position) {
        return heroes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused, and a recycled view keeps its old state, so every widget below is reset
        // on each bind, including both selected flags and the follow text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_hero, null);
        }
        TextView heroName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_hero_name);
        TextView heroJob = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_job);
        TextView winRate = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_win_rate);
        TextView battleRate = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_battle_rate);
        TextView focus = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_focus);
        ImageView avatar = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_avatar);

        final SmobaHero hero = (SmobaHero) getItem(position);
        heroName.setText(hero.name);
        heroJob.setText(hero.type);
        // Locale.CHINA fixes the decimal separator to a dot; the format gives two decimals and a
        // literal percent sign, so 52.3 shows as 52.30%.
        winRate.setText(String.format(Locale.CHINA, "%.2f%%", hero.winRate));
        battleRate.setText(String.format(Locale.CHINA, "%.2f%%", hero.battleRate));
        // Any nonzero sub counts as followed, and the selected state drives the label's look.
        if (hero.sub == 0) {
            focus.setSelected(false);
            focus.setText("关注");
        }else {
            focus.setSelected(true);
            focus.setText("已关注");
        }
        // The hero travels on the label's tag so the adapter-wide onClick can tell which row was
        // tapped.
        focus.setTag(hero);
        focus.setOnClickListener(this);
        switch (sortType) {
            default:
                winRate.setSelected(false);
                battleRate.setSelected(false);
                break;
            case 1:
                winRate.setSelected(true);
                battleRate.setSelected(false);
                break;
            case 2:
                winRate.setSelected(false);
                battleRate.setSelected(true);
                break;
        }
        ImageLoader.getInstance().displayImage(hero.avatar, avatar);
        // The click handler reads the hero back from this tag rather than from the captured
        // variable, so it always opens the hero last bound to this recycled view.
        convertView.setTag(R.id.item_data, hero);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmobaHero smobaHero = (SmobaHero) v.getTag(R.id.item_data);
                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                Bundle bundle = new Bundle();
                bundle.putString("url", smobaHero.url);
                bundle.putInt("heroId", smobaHero.heroId);
                InfoHeroEntryItemView.openHeroPage(context, gameInfo, bundle);
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_focus :
                Object tag = v.getTag();
                // Ignores a label whose tag was never set or holds some other object.
                if (tag != null && tag instanceof SmobaHero) {
                    toggleFollow((SmobaHero) tag);
                }
                break;
        }
    }
    private void toggleFollow(final SmobaHero hero) {
        if (hero != null) {
            // Requests the opposite state: 0 becomes 1, and any other value becomes 0.
            final int subValue = hero.sub == 0 ? 1 : 0;
            SubHeroScene scene = new SubHeroScene(hero.heroId, subValue, hero.name);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subCode, final String desc, final JSONObject respObj, Object userData) {
                    PushManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = false;
                            // The local sub flag only changes once the server reports success, so
                            // a failed request leaves the label as it was.
                            if (code == 0 && subCode == 0) {
                                hero.sub = subValue;
                                notifyDataSetChanged();
                                isSuccess = true;
                            }
                            String logInfo = subValue == 1 ? "关注" : "取消关注";
                            if (isSuccess) {
                                TGTToast.showToast(logInfo + "成功");
                                JSONObject data = null;
                                if (respObj != null) {
                                    data = respObj.optJSONObject("data");
                                }
                                // When the response has a data object, the new state is added to
                                // it as subState before the broadcast; otherwise the event carries
                                // null.
                                if (data != null) {
                                    try {
                                        data.put("subState", subValue);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                                EventCenter.getInstance().postEvent(EventId.ON_HERO_SUBSCRIBE_CHANGE, data);
                            } else {
                                TGTToast.showToast(logInfo + "失败，请稍后重试");
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
            // The report fires right after sending, before the result is known, so it records the
            // attempted state even if the request later fails.
            GameStatReporter.reportBooleanEvent(zoneId, laneId, subValue == 1);
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setFilter(int zone, int lane) {
        this.zoneId = zone;
        this.laneId = lane;
    }
}
