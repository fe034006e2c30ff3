/*
 * Backs a list of live comment rows with two layouts, left and right, chosen by each LiveComment's
 * mode. setItems replaces the whole list, at once when called on the main thread and otherwise
 * posted through the PushManager handler, then notifies the list. getView binds content, avatar
 * and a colored support badge, hides placeholder rows, and starts fade animations on the first
 * three positions.
 */
package com.tencent.gamehelper.ui.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.LiveComment;
import com.tencent.gamehelper.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播评论数据列表适配器
 */

public class LiveCommentAdapter extends BaseAdapter {

    /**
     * Caches the four child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder{
        View contentView;
        CircleImageView avatarView;
        TextView commentText;
        TextView supportText;
    }

    /**
     * Owned by the adapter: setItems copies the given elements in, so later changes to the
     * caller's list are not seen here.
     */
    private List<LiveComment> items;
    private Context context;
    LiveCommentAdapter(Context context){
        items = new ArrayList<LiveComment>();
        this.context= context;
    }

    /**
     * A null list is ignored, and the current rows stay.
     */
    public void setItems(final List<LiveComment> list){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(list != null){
                    items.clear();
                    items.addAll(list);
                    LiveCommentAdapter.this.notifyDataSetChanged();
                }
            }
        };

        // Checking the thread first means a main-thread caller finds the items replaced as soon as
        // the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            Handler handler = PushManager.getInstance().getHandler();
            handler.post(task);
        }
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Right-side comments use type 1 and all others type 0. getViewTypeCount must stay at 2,
        // since ListView recycles views per type.
        return items.get(position).mode == LiveComment.RIGHT_LIVECOMMENT ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout for its type. Recycled rows already have the right layout,
        // because convertView comes from the pool for the same type.
        if (convertView == null) {
            holder = new ViewHolder();
            if(getItemViewType(position) == 1){
                convertView = LayoutInflater.from(context).inflate(R.layout.live_comment_right_layout,null);            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.live_comment_left_layout,null);
            }


            holder.contentView = convertView.findViewById(R.id.content);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.head_avatar);
            holder.commentText = (TextView)convertView.findViewById(R.id.comment_textview);
            holder.supportText = (TextView)convertView.findViewById(R.id.support_team);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Placeholder rows (commendId -1) set their content INVISIBLE, so they still take up
        // space. Other rows copy the current drawable from the item's own ImageView, which is
        // whatever image has loaded into it so far.
        if(items.get(position).commendId == -1){
            holder.contentView.setVisibility(View.INVISIBLE);
        }else{
            holder.contentView.setVisibility(View.VISIBLE);
            Drawable drawable = items.get(position).imageView.getDrawable();
            holder.avatarView.setImageDrawable(drawable);
        }
        holder.commentText.setText(items.get(position).content);
        // The support badge shows only when support text is set, and its color is applied only
        // when the background is a GradientDrawable.
        if(!TextUtils.isEmpty(items.get(position).support)){
            holder.supportText.setVisibility(View.VISIBLE);
            holder.supportText.setText(items.get(position).support);
            if(holder.supportText.getBackground()!= null&&holder.supportText.getBackground() instanceof GradientDrawable){
                ((GradientDrawable)holder.supportText.getBackground()).setColor(items.get(position).supportColor);
            }
        }else{
            holder.supportText.setVisibility(View.GONE);
        }

        // The top rows fade out as the list scrolls. Row 0 goes from 0.25 to 0. Row 1 goes from
        // 0.75 to 0.5, or all the way to 0 over 4.5 s when there are 3 or fewer items. Row 2 fades
        // from full to 0 over 6 s when there are 3 or fewer items; otherwise it stays at full
        // alpha. The animation restarts whenever getView rebinds these positions; later rows are
        // set back to full alpha, as a recycled faded row may come in.
        if(position == 0){
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(holder.contentView, "alpha",0.25f, 0.0f);
            objectAnimator.setDuration(1500);
            objectAnimator.start();
        }else if(position == 1){
            if(items.size()<=3){
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(holder.contentView, "alpha",0.75f, 0.5f,0.25f, 0.0f);
                objectAnimator.setDuration(4500);
                objectAnimator.start();
            }else{
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(holder.contentView, "alpha",0.75f, 0.5f);
                objectAnimator.setDuration(1500);
                objectAnimator.start();
            }
        }else if(position == 2){
            if(items.size()<=3){
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(holder.contentView, "alpha",1.0f,0.75f, 0.5f,0.25f, 0.0f);
                objectAnimator.setDuration(6000);
                objectAnimator.start();
            }else{
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(holder.contentView, "alpha",1.0f,  1.0f);
                objectAnimator.setDuration(1500);
                objectAnimator.start();
            }

        }else{
            ViewHelper.setAlpha(holder.contentView, 1.0f);
        }
        return convertView;
    }
}
