/*
 * Lists columns for a subscription screen, mixing section titles with column rows that show
 * subscription state and let the user subscribe. setColumns replaces the whole list; rows with a
 * negative column id render as titles and all others as column entries. A column row has three
 * looks: subscribed without mManualUpdate (compact, with last-update time), subscribed with
 * mManualUpdate set, as after subscribing here (details kept, arrow shown), and not subscribed
 * (subscribe button). Tapping subscribe sends a SubscribeColumnScene, then on success flips the
 * column's flags and redraws; the outcome is reported through the supplied toast.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.SubscribeColumnScene;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 精栏适配器
 */

public class ColumnInfoAdapter extends BaseAdapter {
    /**
     * Kept only when the given activity is a BaseActivity. When it is null, a subscribe click
     * shows no progress, and the result handler neither updates the row nor shows the toast.
     */
    private BaseActivity activity;
    private List<ColumnInfo> columns = new ArrayList<>();
    /**
     * Shared toast for subscribe results; its view must contain a text view with id text and an
     * image view with id icon. When null, no message is shown.
     */
    private Toast toast;

    public ColumnInfoAdapter(Activity activity, Toast toast){
        if(activity != null && activity instanceof BaseActivity){
            this.activity = (BaseActivity) activity;
        }
        this.toast = toast;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not affect it and a null argument simply empties it.
     */
    public void setColumns(List<ColumnInfo> columns){
        this.columns.clear();
        if(columns != null){
            this.columns.addAll(columns);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int i) {
        return getColumn(i);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // type 0文本，1精栏
        return getColumn(position).f_columnId < 0 ? 0 : 1;
    }

    public ColumnInfo getColumn(int position){
        return columns.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ColumnInfo column = getColumn(i);

        int viewType = getItemViewType(i);
        if(viewType == 0){
            // 类别
            if(view == null){
                view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.columninfo_title_item, null);
            }
            TextView title = (TextView)view.findViewById(R.id.text);
            title.setText(column.f_name);
            return view;
        }

        if(view == null){
            view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.columninfo_item, null);
        }

        CircleImageView icon = (CircleImageView) view.findViewById(R.id.icon);
        TextView tag = (TextView) view.findViewById(R.id.tag);
        TextView name = (TextView) view.findViewById(R.id.name);

        View infoFrame = view.findViewById(R.id.infoframe);
        TextView author = (TextView) view.findViewById(R.id.author);
        TextView subscribed = (TextView) view.findViewById(R.id.subscribed);
        TextView introduction = (TextView) view.findViewById(R.id.introduction);

        TextView updateTime = (TextView) view.findViewById(R.id.updatetime);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

        View subscription = view.findViewById(R.id.subscription);
        final View redpoint = view.findViewById(R.id.redpoint);
        // The red dot is hidden on every bind because views are recycled; the branches below only
        // ever turn it on.
        redpoint.setVisibility(View.GONE);


        ImageLoader.getInstance().displayImage(column.f_icon, icon, DisplayUtils.avatarOptions);
        // An empty tag hides the label but keeps its space (INVISIBLE), so the name below does not
        // shift.
        if(TextUtils.isEmpty(column.f_tag)){
            tag.setVisibility(View.INVISIBLE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(column.f_tag);
        }

        // Concatenating with an empty string makes a missing name appear as the text null.
        name.setText("" + column.f_name);

        if(column.f_isSubscribed && !column.mManualUpdate){
            infoFrame.setVisibility(View.GONE);

            subscription.setVisibility(View.GONE);

            // A zero or negative lastUpdate keeps the arrow but hides the time while holding its
            // space.
            if(column.f_lastUpdate > 0){
                updateTime.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);

                updateTime.setText(formatUpdateTime(column.f_lastUpdate));
            }else{
                updateTime.setVisibility(View.INVISIBLE);
                arrow.setVisibility(View.VISIBLE);
            }
            // The dot appears only when a positive remind time is stored under COLUMN_REMIND_ plus
            // the column id and the column updated after it. Example: remind 1000 with lastUpdate
            // 1500 shows the dot; lastUpdate 900 does not.
            long remindTime = GlobalPreferences.getInstance().getLong("COLUMN_REMIND_" + column.f_columnId);
            if(remindTime > 0 && column.f_lastUpdate > 0 && column.f_lastUpdate > remindTime){
                redpoint.setVisibility(View.VISIBLE);
            }

        }else{
            infoFrame.setVisibility(View.VISIBLE);
            author.setText(column.f_author);
            subscribed.setText(column.f_subTotal + "人已订阅");

            // Subscribed with mManualUpdate set: details stay visible, the subscribe button is
            // hidden and the time text is blanked.
            if(column.f_isSubscribed && column.mManualUpdate){
                updateTime.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);

                subscription.setVisibility(View.GONE);

                updateTime.setText("");

                long remindTime = GlobalPreferences.getInstance().getLong("COLUMN_REMIND_" + column.f_columnId);
                if(remindTime > 0 && column.f_lastUpdate > 0 && column.f_lastUpdate > remindTime){
                    redpoint.setVisibility(View.VISIBLE);
                }
            }else{
                updateTime.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);

                subscription.setVisibility(View.VISIBLE);
                // The listener is set again on each bind, so it captures the column at the current
                // position rather than the one the view was first made for.
                subscription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity != null){
                            activity.showProgress(PushManager.getInstance().getContext().getResources().getString(R.string.loading));
                        }
                        final SubscribeColumnScene scene = new SubscribeColumnScene(column, 1);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int errorCode, final int retCode, String errMsg, JSONObject response, Object data) {
                                if(activity != null){
                                    activity.hideProgress();
                                    // Hides the progress first, then moves result handling onto
                                    // the UI thread, where the adapter and the toast can be
                                    // touched.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both the transport error code and the server return
                                            // code must be 0 to count as success.
                                            if (errorCode == 0 && retCode == 0) {
                                                // 订阅成功
                                                column.f_isSubscribed = true;
                                                // Setting mManualUpdate makes the redraw use the
                                                // detailed subscribed look instead of the compact
                                                // one.
                                                column.mManualUpdate = true;
                                                notifyDataSetChanged();
                                                if (toast != null) {
                                                    View view = toast.getView();
                                                    ((TextView) view.findViewById(R.id.text)).setText("订阅成功!");
                                                    ImageView image = (ImageView) view.findViewById(R.id.icon);
                                                    image.setVisibility(View.VISIBLE);
                                                    SkinThemeManager.getInstance().addSkinAttr(image, new int[]{141}, SkinSupportType.Src);
                                                    toast.show();
                                                }
                                            } else {
                                                if (toast != null) {
                                                    View view = toast.getView();
                                                    ((TextView) view.findViewById(R.id.text)).setText("订阅失败，请重新订阅");
                                                    ImageView image = (ImageView) view.findViewById(R.id.icon);
                                                    // The icon is hidden on failure; because the toast
                                                    // is shared, the success branch must make it visible
                                                    // again.
                                                    image.setVisibility(View.GONE);
                                                    toast.show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The request is handed to SceneCenter; the listener above runs when it
                        // ends.
                        SceneCenter.getInstance().send(scene);
                    }
                });

            }
        }

        introduction.setText(column.f_desc);

        return view;
    }

    /**
     * Formats a last-update time given in seconds as a relative or dated label. Now is the system
     * clock plus the stored long_time_stamp offset in milliseconds, converted to seconds.
     */
    private String formatUpdateTime(long updateTime){
        long currentTime = (System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp")) / 1000;
        // Taking the absolute difference means a time slightly ahead of now is also treated as
        // recent.
        long deltaSeconds = Math.abs(updateTime - currentTime);
        String text;
        // Up to one hour reads as just updated. Under a day shows whole hours, truncated: a 7300 s
        // gap gives 7300 / 3600.0 = 2.03, so 2 hours ago.
        if(deltaSeconds <= 60 * 60){
            text = "刚刚更新";
        }else if(deltaSeconds < 60 * 60 * 24){
            text = (int)(deltaSeconds / (60 * 60.0)) + "小时前更新";
        }else{
            // Older updates show a date. Calendar months are zero-based, hence the +1, so month
            // index 2 and day 5 print as 3-5. The year is added only when the update falls in an
            // earlier year than now.
            Date date = new Date(updateTime * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            Date currentDate = new Date(currentTime * 1000);
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(currentDate);
            int currentYear = nowCalendar.get(Calendar.YEAR);
            if(currentYear > year){
                text = year + "-" + month + "-" + day + "更新";
            }else{
                text = month + "-" + day + "更新";
            }

        }
        return text;
    }
}
