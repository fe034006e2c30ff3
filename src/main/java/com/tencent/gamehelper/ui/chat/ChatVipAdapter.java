/*
 * Shows chat VIP entries in a RecyclerView, with an optional header row at index 0 marked by a
 * ChatVip whose roleId is -1. The adapter holds the caller's list itself, and addVip, addVips,
 * removeVip, addHeader and removeHeader each change it and then call notifyDataSetChanged. The
 * header's count of non-header entries is refreshed through the most recently inflated header
 * view. An avatar tap either opens that role's avatar handling or, in click mode 1, fetches the
 * group's host and guest lists and opens the live text chat settings screen.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ChatVip;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupHostsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item view types are -1 for the header and -2 for an entry. The adapter keeps no copy of the
 * list, so the caller's list and this adapter change together.
 */
public class ChatVipAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ChatVip> vips;
    /**
     * Set each time a header row is created and cleared by removeHeader. updateHeaderText writes
     * through it, so the count can change without rebinding.
     */
    private View headerView;
    /**
     * Cap on the list size, counting any header. It defaults to 0, which means no cap.
     */
    private int maxCount;
    /**
     * 0 opens the tapped role's avatar handling and 1 opens live chat settings. Any other value
     * only reports the event.
     */
    private int clickMode;
    /**
     * Supplies the group id and the owning role id used when opening live chat settings.
     */
    private RoleFriendShip roleFriendShip;

    /**
     * Shared by every entry row. The tapped ChatVip is read back from the tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vip_avatar:
                    if (clickMode == 0) {
                        RoleInfo roleInfo = RoleInfo.fromChatVip((ChatVip) v.getTag(R.id.role_id));
                        ComAvatarViewGroup.handleAvatarClick(context, roleInfo);
                    } else if (clickMode == 1) {
                        openLiveChatSettings();
                    }
                    // Reported on every avatar tap, whatever the click mode.
                    GameStatReporter.reportGameEvent21435();
                    break;
                default:
                    break;
            }
        }
    };

    public ChatVipAdapter(Context context, List<ChatVip> vips, RoleFriendShip roleFriendShip) {
        this.context = context;
        this.vips = vips;
        this.roleFriendShip = roleFriendShip;
    }

    @Override
    public int getItemViewType(int position) {
        ChatVip vip = vips.get(position);
        // A roleId of -1 marks the placeholder inserted by addHeader.
        return vip.roleId == -1 ? -1 : -2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Entry rows get a fixed size of 32dp by 40dp, which overrides the inflated layout params.
        if (viewType == -2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_chat_vip, parent, false);
            int h = DisplayUtils.dipToPx(context, 40);
            int w = DisplayUtils.dipToPx(context, 32);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, h));
            viewHolder = new VipViewHolder(itemView);
        } else if (viewType == -1) {
            // Kept in a field so updateHeaderText can reach it later.
            headerView = LayoutInflater.from(context).inflate(R.layout.item_vip_header, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        }
        // Stays null for any other type, which getItemViewType never returns.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatVip vip = vips.get(position);
        int viewType = getItemViewType(position);
        if (viewType == -2) {
            VipViewHolder vipViewHolder = (VipViewHolder) viewHolder;
            // sex values 1 and 2 pick an icon. Any other value clears it, so a recycled row does
            // not keep the previous entry's icon.
            if (vip.sex == 1) {
                vipViewHolder.sexView.setImageResource(R.drawable.contact_male);
            } else if (vip.sex == 2) {
                vipViewHolder.sexView.setImageResource(R.drawable.contact_female);
            } else {
                vipViewHolder.sexView.setImageDrawable(null);
            }

            ImageLoader.getInstance().displayImage(vip.avatar, vipViewHolder.avatarView);
            ComAvatarViewGroup.loadAvatarWithBorder(vipViewHolder.decorateView, vipViewHolder.sexView, vip.border);

            // The tag carries the ChatVip for avatarClickListener. It is reset on each bind, so
            // recycled rows report the right entry.
            vipViewHolder.avatarView.setTag(R.id.role_id, vip);
            vipViewHolder.avatarView.setOnClickListener(avatarClickListener);
        } else if (viewType == -1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // The count subtracts one for the header row; for example, a header plus 4 entries
            // shows 4.
            headerViewHolder.headerText.setText(context.getString(R.string.chat_vip_num, vips.size() - 1));
            if(vips.size() <= 1) {//只有头部项时，不显示头部
                headerViewHolder.headerText.setVisibility(View.GONE);
            } else {
                headerViewHolder.headerText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return vips.size();
    }


    /**
     * Null is ignored. Example with maxCount 5: a header and 4 entries plus one more make 6, so
     * one removal at index 1 drops the oldest entry and leaves the header plus 4 entries.
     */
    public void addVip(ChatVip info) {
        if (info == null) {
            return;
        }
        vips.add(info);
        // maxCount 0 or less means no limit. Over the limit, the oldest items are removed from the
        // front. A header at index 0 is kept.
        if (maxCount > 0) {
            if (vips.size() > maxCount) {
                int num = vips.size() - maxCount;
                for (int i = 0; i < num; ++i) {
                    // The index is rechecked on each pass because any header must stay first.
                    vips.remove(vips.get(0).roleId == -1 ? 1 : 0);
                }
            }
        }
        notifyDataSetChanged();
        updateHeaderText();
    }

    /**
     * Trims the same way as addVip, but only once after the whole batch is appended. If the batch
     * alone exceeds the cap, its own earlier items are trimmed too.
     */
    public void addVips(List<ChatVip> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        vips.addAll(infos);
        if (maxCount > 0) {
            if (vips.size() > maxCount) {
                int num = vips.size() - maxCount;
                for (int i = 0; i < num; ++i) {
                    vips.remove(vips.get(0).roleId == -1 ? 1 : 0);
                }
            }
        }
        notifyDataSetChanged();
        updateHeaderText();
    }

    /**
     * Removal uses ChatVip equality through List.remove(Object). An item that is not in the list
     * leaves it unchanged but still triggers a refresh and a header update.
     */
    public void removeVip(ChatVip info) {
        if (info == null) {
            return;
        }
        vips.remove(info);
        notifyDataSetChanged();
        updateHeaderText();
    }

    /**
     * Does nothing until a header row has been created. The count treats one slot as the header.
     */
    private void updateHeaderText() {
        if (headerView != null) {
            TextView vipNum = (TextView) headerView.findViewById(R.id.textview);
            vipNum.setText(context.getString(R.string.chat_vip_num, vips.size() - 1));
        }
    }

    /**
     * Inserts the placeholder only when index 0 is not already a header, so repeated calls add at
     * most one header.
     */
    public void addHeader() {
        if (vips.size() <= 0 || vips.get(0).roleId != -1) {
            ChatVip vip = new ChatVip();
            vip.roleId = -1;
            vips.add(0, vip);
            notifyDataSetChanged();
        }
    }

    /**
     * headerView is cleared even when no header was present, which stops updateHeaderText from
     * writing to a detached view.
     */
    public void removeHeader() {
        if (vips.size() > 0 && vips.get(0).roleId == -1) {
            vips.remove(0);
            notifyDataSetChanged();
        }
        headerView = null;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.textview);
        }
    }

    class VipViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView sexView;
        ImageView decorateView;

        public VipViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.vip_avatar);
            sexView = (ImageView) itemView.findViewById(R.id.vip_sex);
            decorateView = (ImageView) itemView.findViewById(R.id.vip_avatar_decorate);
        }
    }

    /**
     * Shows a loading dialog and requests the hosts for roleFriendShip.f_roleId. On success it
     * passes the hosts and guests to LiveTextChatSettingActivity as JSON strings. The dialog is
     * dismissed on every response, and a failed response ends without any message.
     */
    private void openLiveChatSettings() {
        // 获取成员列表后打开文字直播设置页
        final Dialog loadingDialog = TGTProgressDialog.showDialog(context, "正在获取成员列表...");
        GroupHostsScene scene = new GroupHostsScene(roleFriendShip.f_roleId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errorMsg, JSONObject responseObject, Object userData) {
                loadingDialog.dismiss();
                // A missing response, a missing data object, or both lists being absent each stop
                // here without opening the screen.
                if (flag == 0 && errCode == 0) {
                    if (responseObject == null) {
                        return;
                    }
                    JSONObject data = responseObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }

                    JSONArray hostArray = data.optJSONArray("hosts");
                    JSONArray guestArray = data.optJSONArray("list");
                    // optInt yields 0 when onlineNum is absent. The value is passed on as the
                    // guest total, separately from the length of the copied guest list.
                    int onlineNum = data.optInt("onlineNum");
                    String hostList = null;
                    String guestList = null;
                    if (hostArray != null) {
                        hostList = hostArray.toString();
                    }
                    // Only non-null object entries are copied, up to the size bound below.
                    JSONArray subGuestArray = new JSONArray();
                    if (guestArray != null) {
                        //截取
                        for (int i = 0; i < guestArray.length(); i++) {
                            JSONObject sub = guestArray.optJSONObject(i);
                            if (sub != null && subGuestArray.length() <= 200) {
                                subGuestArray.put(sub);
                            }
                        }
                        guestList = subGuestArray.toString();
                    }
                    // Continues when either list is present; a missing list is passed as a null
                    // extra.
                    if (TextUtils.isEmpty(guestList) && TextUtils.isEmpty(hostList)) {
                        return;
                    }
                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                    // Falls back to 0 when no current game is set.
                    int gameId = 0;
                    if (gameItem != null) {
                        gameId = gameItem.f_gameId;
                    }
                    Intent intent = new Intent(context, LiveTextChatSettingActivity.class);
                    intent.putExtra("groupId", roleFriendShip.f_roleId);
                    intent.putExtra("roleId", roleFriendShip.f_belongToRoleId);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("hostlist", hostList);
                    intent.putExtra("guestlist", guestList);
                    intent.putExtra("guestTotal", onlineNum);
                    context.startActivity(intent);
                }
            }
        });
        // The listener runs when the response arrives, so the activity starts after this method
        // has returned.
        SceneCenter.getInstance().send(scene);

        requestMemberList(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errorMsg, JSONObject responseObject, Object userData) {

            }
        });
    }

    private void requestMemberList(OnNetEndListener listener) {
    }
}
