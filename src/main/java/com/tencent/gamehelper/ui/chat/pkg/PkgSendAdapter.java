/*
 * Adapts a list of PkgRecord packets the user sent into list rows showing the time, the total
 * amount with the game's currency name, a claimed-over-total count, a status and the packet type.
 * getView recycles rows through a holder kept in the default tag and puts the record under
 * R.id.pkg_bean. The shared click listener reads the record back, opens PkgReceiveDetailActivity
 * for its moneyId with the fromRecord flag, then reports a stat event for the current role.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class PkgSendAdapter extends BaseAdapter {
    private Context context;

    private List<PkgRecord> items;

    private String currencyName;

    private boolean fromRecord;

    public PkgSendAdapter(Context context, List<PkgRecord> items) {
        this.context = context;
        this.items = items;

        // Resolved once from the current game id; later game changes do not update rows built by
        // this adapter.
        currencyName = PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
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
        SendViewHolder holder = null;
        // Inflating with a null parent is what the InflateParams suppression covers; the holder
        // saves findViewById calls when rows are recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pkg_send_detail, null);
            holder = new SendViewHolder();
            holder.pingIcon = convertView.findViewById(R.id.iv_pkg_ping);
            holder.timeView = convertView.findViewById(R.id.tv_pkg_time);
            holder.moneyView = convertView.findViewById(R.id.tv_pkg_money);
            holder.amountStateView = convertView.findViewById(R.id.tv_pkg_amount_state);
            holder.stateView = convertView.findViewById(R.id.tv_pkg_state);
            holder.typeView = convertView.findViewById(R.id.tv_pkg_type);
            convertView.setTag(holder);
        } else {
            holder = (SendViewHolder) convertView.getTag();
        }

        PkgRecord item = items.get(position);

        holder.timeView.setText(TimeUtils.formatChatTime(item.time));
        holder.moneyView.setText(item.currency + currencyName);
        // The claimed count is number minus leftNum: with number 10 and leftNum 3 the text is
        // "7/10".
        holder.amountStateView.setText(item.number - item.leftNum + "/" + item.number);

        // The checks run in a fixed order. An expired record shows as expired even if leftNum or
        // sendTime is 0, and a zero sendTime counts as failed before the empty check.
        if (item.expired) {
            // 已过期
            holder.stateView.setText(context.getString(R.string.pkg_sent_expire));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.pkg_text_gray));
        } else if (item.sendTime == 0) {
            // 发送失败
            holder.stateView.setText(context.getString(R.string.pkg_sent_failed));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.pkg_red_normal));
        } else if (item.leftNum == 0) {
            // 已抢完
            holder.stateView.setText(context.getString(R.string.pkg_sent_all));
            holder.stateView.setTextColor(Color.parseColor("#6cd04c"));
        } else {
            // 还剩余
            holder.stateView.setText(context.getString(R.string.pkg_sent_left));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.pkg_red_normal));
        }

        // Types 1 and 2 are shown as normal packets with no ping icon; every other value,
        // including 0 from a missing field, shows the icon and the random label. Both branches set
        // visibility because rows are recycled.
        if (item.receiverType == 2 || item.receiverType == 1) {
            // 普通红包
            holder.pingIcon.setVisibility(View.GONE);
            holder.typeView.setText(context.getString(R.string.pkg_normal));
        } else {
            // 拼手气红包
            holder.pingIcon.setVisibility(View.VISIBLE);
            holder.typeView.setText(context.getString(R.string.pkg_random));
        }

        // A separate tag key keeps the holder in the default tag intact.
        convertView.setTag(R.id.pkg_bean, item);
        convertView.setOnClickListener(itemClickListener);

        return convertView;
    }

    public void setFromRecord(boolean fromRecord) {
        this.fromRecord = fromRecord;
    }

    /**
     * One listener serves all rows; the record comes only from the tag, and fromRecord is read at
     * click time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PkgRecord item = (PkgRecord) v.getTag(R.id.pkg_bean);

            Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
            intent.putExtra("FROM_RECORD", fromRecord);
            intent.putExtra("PKG_MONEY_ID", item.moneyId);
            // Needed for startActivity when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (role != null) {
                GameStatReporter.reportGameRoleEvent21824(role.f_gameId, role.f_roleId);
            }
        }
    };

    /**
     * Child views of one row, cached on the first inflate.
     */
    private static class SendViewHolder {
        ImageView pingIcon;

        TextView timeView;
        TextView moneyView;
        TextView amountStateView;
        TextView stateView;
        TextView typeView;
    }

}
