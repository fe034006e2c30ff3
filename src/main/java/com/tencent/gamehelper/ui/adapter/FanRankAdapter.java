/*
 * Shows a paged ranking of fans for one role and zone, with a loading row at the end while the
 * next page is fetched. The PageAdapter base class holds items, pageIndex and context. It calls
 * buildNetScene to fetch a page, parseItems and isLastPage to read the reply, and the scroll and
 * load hooks to add or remove the loading row. The first three ranks show a medal image, and the
 * number parts of each fan's score are drawn in colour.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LiveTopListNetScene;
import com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanRankAdapter extends PageAdapter<FanItem> {

    /**
     * Indexed by list position 0..2, so the medals follow the order of items.
     */
    private int[] rankIcons = {R.drawable.fan_rank_1, R.drawable.fan_rank_2, R.drawable.fan_rank_3};

    private long roleId;

    private int zoneId;

    public FanRankAdapter(Context context, long roleId, int zoneId) {
        super(context);
        this.roleId = roleId;
        this.zoneId = zoneId;
    }

    @Override
    public BaseNetScene buildNetScene() {
        AccountMgr.PlatformAccountInfo pf = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no platform account the user id is sent as 0. Likewise, with no current game the
        // game id is 0.
        long userId = pf==null?0:StringUtils.parseLong(pf.userId);
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = gameInfo==null?0:gameInfo.f_gameId;
        return new LiveTopListNetScene(userId, gameId, roleId, zoneId ,pageIndex);
    }

    @Override
    public void onPageAttached() {
        super.onPageAttached();
    }

    @Override
    public void onScrollNearEnd() {
        // At most one loading row exists at a time. It is always the last item, so a second
        // near-end scroll does not add another.
        if (items.size() > 0 && items.get(items.size() - 1).isLoadingItem) {
            return;
        }
        FanItem item = new FanItem();
        item.isLoadingItem = true;
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Removes the loading row only if it is still the last item, so an empty list or a list of
        // only real items is left unchanged.
        if (items.size() == 0) {
            return;
        }
        FanItem item = items.get(items.size() - 1);
        if (!item.isLoadingItem) {
            return;
        }
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public void onPageLoaded(JSONObject json, Object extra) {
        super.onPageLoaded(json,extra);
    }

    @Override
    public boolean isLastPage(JSONObject json) {
        // If "data" or "pageCount" is missing, pageCount stays 0 and any page counts as the last.
        // For example, pageIndex 3 with pageCount 3 also stops paging.
        int pageCount = 0;
        try {
            JSONObject data = json.getJSONObject("data");
            pageCount = data.optInt("pageCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pageIndex >= pageCount) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<FanItem> parseItems(JSONObject json) {
        List<FanItem> list = new ArrayList();
        // Any parse error ends the loop. Fans parsed before the error are still returned, and a
        // reply without "data" or "list" gives an empty page.
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray flist = data.getJSONArray("list");
            for (int i = 0; i < flist.length(); i++) {
                JSONObject obj = flist.getJSONObject(i);
                FanItem fan = new FanItem();
                fan.f_roleName = obj.optString("nickname");
                fan.f_userSex = obj.optInt("sex");
                fan.f_userId = obj.optLong("userId");
                fan.f_roleIcon = obj.optString("avatar");
                fan.roleText = obj.optString("roleText");
                fan.f_userId = obj.optLong("userId");
                // Each score entry is kept as text, in order. getView later joins the entries and
                // colours the numeric ones.
                JSONArray scores = obj.optJSONArray("score");
                if (scores != null) {
                    for (int j=0; j<scores.length(); j++) {
                        String score = scores.optString(j);
                        fan.scoreList.add(score);
                    }
                }
                list.add(fan);
            }
        }catch (Exception e){}
        return list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the loading row and 1 for a fan row. The two view types keep recycled
        // views from being mixed between the two layouts.
        FanItem fan = items.get(position);
        //正在加载更多
        return fan.isLoadingItem ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        FanItem fan = items.get(pos);
        // A recycled view is used as it is. The matching view type ensures it already has the
        // layout this item needs.
        if (v == null) {
            if (fan.isLoadingItem) {
                v = LayoutInflater.from(context).inflate(R.layout.loading_foot, vg, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.fan_list_item, vg, false);
            }
        }
        if (!fan.isLoadingItem) {
            TextView rankPos = (TextView) ViewHolderUtil.findViewCached(v, R.id.rank_pos);
            CircleImageView avatar = (CircleImageView) ViewHolderUtil.findViewCached(v, R.id.role_avatar);
            ImageView sex = (ImageView) ViewHolderUtil.findViewCached(v, R.id.sex_view);
            TextView nickName = (TextView) ViewHolderUtil.findViewCached(v, R.id.nick_name);
            TextView roleTextView = (TextView) ViewHolderUtil.findViewCached(v, R.id.role_text);
            TextView score = (TextView) ViewHolderUtil.findViewCached(v, R.id.score);
            // Ranks 1 to 3 (positions 0 to 2) show a medal background and no text. Lower ranks
            // clear the background and show the number, for example position 4 shows "5".
            if (pos+1 > 0 && pos+1 < 4) {
                rankPos.setText("");
                rankPos.setBackgroundResource(rankIcons[pos]);
            } else {
                rankPos.setBackgroundResource(0);
                rankPos.setText((pos+1)+"");
            }
            ImageLoader.getInstance().displayImage(fan.f_roleIcon, avatar, DisplayUtils.avatarOptions);
            if (fan.f_userSex == 1) {   //男
                sex.setImageResource(R.drawable.contact_male);
            } else if (fan.f_userSex == 2) {//女
                sex.setImageResource(R.drawable.contact_female);
            } else {
                // An unknown sex value clears the icon, so a recycled row does not keep the
                // previous fan's icon.
                sex.setImageResource(0);
            }
            nickName.setText(fan.f_roleName);
            roleTextView.setText(fan.roleText);

            StringBuilder sb = new StringBuilder();
            for (String s : fan.scoreList) {
                sb.append(s);
            }
            SpannableString spannableString = new SpannableString(sb.toString());
            // start follows each piece's offset in the joined text. For ["Top", "120", "pts"] the
            // text is "Top120pts", and only characters 3 to 6 ("120") are coloured. Non-numeric
            // pieces only move start forward.
            int start = 0;
            for (String s : fan.scoreList) {
                try {
                    Integer.parseInt(s);
                    spannableString.setSpan(new ForegroundColorSpan(0xfff95a08), start, start+s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start += s.length();
                } catch (NumberFormatException e) {
                    start += s.length();
                }
            }
            score.setText(spannableString);
        }

        return v;
    }
}
