/*
 * Binds a grid of calendar days and picks each cell's layout from the status string that
 * SignInInfo.getDate returns: signed in, retroactive, not signed in, or any other value for days
 * not yet reached. Each cell shows the day number from getDay.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.signin.model.SignInInfo;

import java.util.ArrayList;
import java.util.List;

public class SignInCalendarAdapter extends BaseAdapter {

    private List<SignInInfo> days = new ArrayList<SignInInfo>();

    /**
     * Set by setDays; from then on getView inflates every cell instead of reusing convertView.
     */
    private boolean daysChanged = false;

    private LayoutInflater inflater;

    public SignInCalendarAdapter(Context context, List<SignInInfo> days) {
        this.days = days;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDays(List<SignInInfo> days) {
        this.days = days;
        daysChanged = true;
        notifyDataSetChanged();
    }

    public int getCount() {
        return days.size();
    }

    public Object getItem(int position) {
        return days.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled view is dropped when its stored status differs from this day's, since each
        // status has its own layout. Example: a view built for have_sign_in reused at a
        // retroactive day is discarded, and the retroactive layout is inflated.
        if (daysChanged || (v != null && !days.get(position).getDate().equals(((DayViewHolder) v.getTag()).status)))
            v = null;
        DayViewHolder holder;
        if (v == null) {
            holder = new DayViewHolder();
            String string=days.get(position).getDate();
            // Each day's getDate value must be non-null, since it is compared with equals.
            if(string.equals("have_sign_in"))
            {
                v= inflater.inflate(R.layout.have_sign_in_day_item, viewGroup, false);
                holder.dayNumView = (TextView) v.findViewById(R.id.day_num);
            }else if(string.equals("retroactive"))
            {
                v=inflater.inflate(R.layout.retroactive,viewGroup,false);
                holder.dayNumView = (TextView) v.findViewById(R.id.day_num);
            } else if(string.equals("have_not_sign_in"))
            {
                v=inflater.inflate(R.layout.have_not_sign_in_day_item,viewGroup,false);
                holder.dayNumView = (TextView) v.findViewById(R.id.day_num);
            } else {
                v= inflater.inflate(R.layout.have_not_arrive_day_item, viewGroup, false);
                holder.dayNumView = (TextView) v.findViewById(R.id.day_num);
            }

            // The status is kept in the holder so the recycling check above can compare against
            // it.
            holder.status = string;
            v.setTag(holder);
        } else {
            holder = (DayViewHolder) v.getTag();
        }
        holder.dayNumView.setText(days.get(position).getDay() + "");
        return v;
    }

    static class DayViewHolder {
        TextView dayNumView;
        String status;
    }
}
