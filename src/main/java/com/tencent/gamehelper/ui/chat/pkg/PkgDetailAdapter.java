/*
 * Backs a list of red-packet entries (PkgRoleItem). Each row shows the role header, the amount
 * followed by the current game's currency name, a best-luck mark and, for some rows, a highlighted
 * background. Rows are recycled through a ViewHolder kept in the view tag, so getView resets every
 * visual it changes. The currency name is looked up once in the constructor, and
 * setSelectedPosition changes the highlight rule for the next redraw.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.view.commonheader.ComExtraDescGroup;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.util.List;

public class PkgDetailAdapter extends BaseAdapter {
    private List<PkgRoleItem> items;
    private Context context;
    private String currencyName;            // 分发货币名
    /**
     * Starts at -1; the highlight in getView also requires this not to equal 1, and a change shows
     * only once the list redraws its rows.
     */
    private int selectedPosition;           // 被选择的位置

    public PkgDetailAdapter(Context context, List<PkgRoleItem> items) {
        this.context = context;
        this.items = items;
        // Read once, so rows keep the currency name of whichever game was current when the adapter
        // was built.
        currencyName = PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes if the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the inflated layout's own root layout params are dropped, which is
            // what the lint suppression covers.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pkg_distribute_detail, null);

            viewHolder = new ViewHolder();
            viewHolder.headerView = (CommonLeftView) convertView.findViewById(R.id.common_header_view);

            viewHolder.descGroup = (ComExtraDescGroup) convertView.findViewById(R.id.common_extra_desc);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_pkg_money);
            viewHolder.bestText = (TextView) convertView.findViewById(R.id.tv_pkg_best);
            viewHolder.itemView = convertView.findViewById(R.id.pkg_item_view);
            viewHolder.dividerView = convertView.findViewById(R.id.id_divider);
            // Keeping the holder in the tag spares the findViewById calls when a row is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PkgRoleItem bean = items.get(position);
        RoleInfo role = RoleInfo.fromChatMessage(bean);
        viewHolder.headerView.bind(context, role);

        // Amount and currency name are joined without a space, e.g. 50 and a name X give "50X".
        viewHolder.moneyText.setText(bean.packet + currencyName);

        // Both branches set the visibility so a recycled row does not keep an earlier row's
        // best-luck mark.
        if (bean.bestLuck) {
            viewHolder.bestText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bestText.setVisibility(View.GONE);
        }

        // Rows whose roleId RoleManager contains get the light yellow background, provided
        // selectedPosition is not 1; the white branch resets recycled rows.
        if (RoleManager.getInstance().containsRole(bean.roleId) && selectedPosition != 1) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.pkg_light_yellow));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        viewHolder.dividerView.setVisibility(View.VISIBLE);
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Views found once per inflated row and reused whenever convertView is recycled.
     */
    private static class ViewHolder {
        TextView moneyText;
        TextView bestText;
        View itemView;
        CommonLeftView headerView;
        ComExtraDescGroup descGroup;
        View dividerView;
    }

}
