/*
 * Adapts a list of PkgRoleItem rows into list item views that show each role's name, server, area,
 * level, job, time and packet amount with the current game's currency name. getView reuses
 * recycled rows through a holder kept as the default tag, and stores the row's item under the
 * R.id.pkg_bean tag. One shared click listener reads that tag back, opens PkgReceiveDetailActivity
 * with the item's moneyId and the fromRecord flag, then reports a stat event for the current role.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.TimeUtils;

import java.util.List;

public class PkgReceiveAdapter extends BaseAdapter {

    private Context context;

    private List<PkgRoleItem> items;

    private String currencyName;

    private boolean fromRecord;

    private int paddingPx = 0;

    public PkgReceiveAdapter(Context context, List<PkgRoleItem> items) {
        this.context = context;
        this.items = items;

        // The currency name is resolved once here from the current game's id, so a game switch
        // after construction does not change the rows.
        currencyName = PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);

        // 5dp
        paddingPx = (int) this.context.getResources().getDimension(R.dimen.pkg_5dp);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiveViewHolder holder = null;
        // A null convertView means there is no recycled row: the layout is inflated with a null
        // parent, which is why the lint check is suppressed, and child views are cached in a
        // holder so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_pkg_receive_detail, null);
            holder = new ReceiveViewHolder();
            holder.nameView = convertView.findViewById(R.id.tv_pkg_name);
            holder.serverView = convertView.findViewById(R.id.tv_pkg_server);
            holder.areaView = convertView.findViewById(R.id.tv_pkg_area);
            holder.levelView = convertView.findViewById(R.id.tv_pkg_level);
            holder.jobView = convertView.findViewById(R.id.tv_pkg_job);
            holder.timeView = convertView.findViewById(R.id.tv_pkg_time);
            holder.moneyView = convertView.findViewById(R.id.tv_pkg_money);
            holder.pingIcon = convertView.findViewById(R.id.iv_pkg_ping);
            convertView.setTag(holder);
        } else {
            holder = (ReceiveViewHolder) convertView.getTag();
        }
        PkgRoleItem item = this.items.get(position);
        holder.nameView.setText(item.roleName);
        holder.serverView.setText(item.serverName);
        holder.areaView.setText(item.areaName);
        holder.levelView.setText("Lv" + item.level);
        holder.jobView.setText(item.roleJob);
        holder.timeView.setText(TimeUtils.formatChatTime(item.time));
        holder.moneyView.setText(item.packet + currencyName);
        // Padding is set in both branches because recycled rows keep whatever padding the previous
        // item left; when an area is shown, the server text is offset from it by the 5dp padding.
        if (TextUtils.isEmpty(item.areaName)) {
            holder.serverView.setPadding(0, 0, 0, 0);
        } else {
            holder.serverView.setPadding(paddingPx, 0, 0, 0);
        }

        // Only receiverType 3 shows the ping icon; visibility is set both ways for the same
        // recycling reason.
        if (item.receiverType == 3) {
            holder.pingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pingIcon.setVisibility(View.GONE);
        }

        // The item goes under its own tag id so it does not overwrite the holder stored with
        // setTag(holder).
        convertView.setTag(R.id.pkg_bean, item);
        convertView.setOnClickListener(itemClickListener);

        return convertView;
    }

    /**
     * The flag is read when a row is clicked, not when it is bound, so a change applies to the
     * next click without redrawing.
     */
    public void setFromRecord(boolean fromRecord) {
        this.fromRecord = fromRecord;
    }

    /**
     * One listener instance serves every row and learns which item was tapped only through the
     * pkg_bean tag set in getView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PkgRoleItem item = (PkgRoleItem) v.getTag(R.id.pkg_bean);

            Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
            intent.putExtra("FROM_RECORD", fromRecord);
            intent.putExtra("PKG_MONEY_ID", item.moneyId);
            // NEW_TASK lets startActivity succeed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The stat report runs after the launch and is skipped when there is no current role.
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (role != null) {
                GameStatReporter.reportGameRoleEvent21824(role.f_gameId, role.f_roleId);
            }
        }
    };

    /**
     * Cached child views of one row, kept as that row's default tag.
     */
    private static class ReceiveViewHolder {
        TextView nameView;
        TextView serverView;
        TextView areaView;
        TextView levelView;
        TextView jobView;
        TextView timeView;
        TextView moneyView;

        ImageView pingIcon;
    }
}
