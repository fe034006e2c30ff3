/*
 * Shows emoji pages in a ViewPager, each page a GridView over one list from EmojiManager. Every
 * page view is inflated up front in the constructor, so instantiateItem and destroyItem only add
 * and remove those same views, and the count is fixed. A tap on any cell, including blank padding
 * and the delete cell, passes that cell's EmojiInfo to the listener.
 */
package com.tencent.gamehelper.ui.chat.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private EmojiClickListener listener;
    private List<View> pageViews = new ArrayList<>();

    /**
     * A null pages list gives an adapter with no pages.
     */
    public EmojiPagerAdapter(List<List<EmojiInfo>> pages, EmojiClickListener listener, Context context) {
        this.listener = listener;
        if (pages != null) {
            for (List<EmojiInfo> tmps : pages) {
                pageViews.add(createPage(tmps, listener));
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is enough.
        return view == object;
    }


    @Override
    public int getCount() {
        return pageViews.size();
    }

    /**
     * Only detaches the view; it stays in pageViews and is added again when the page comes back.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    private View createPage(final List<EmojiInfo> pageDatas, EmojiClickListener emojiClickListener) {
        // Inflated with the PushManager context and no parent, since the pager adds the view
        // later.
        View rootView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.fragment_emoji, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.tgt_chat_gridview_emoji);
        gridView.setAdapter(new EmojiAdapter(pageDatas));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the listener field set in the constructor. The position indexes the same
                // list the grid adapter shows.
                if (listener != null) {
                    listener.onEmojiClick(pageDatas.get(position));
                }
            }
        });
        return rootView;
    }

    static class ViewHolder {
        ImageView icon;
    }

    /**
     * Grid adapter over a copy of one page's list.
     */
    class EmojiAdapter extends BaseAdapter {
        private List<EmojiInfo> emojiInfoList = new ArrayList<>();

        public EmojiAdapter(List<EmojiInfo> dataSource) {
            emojiInfoList.clear();
            if (dataSource != null) {
                emojiInfoList.addAll(dataSource);
            }
        }

        public int getCount() {
            return emojiInfoList.size();
        }

        public Object getItem(int position) {
            return emojiInfoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.item_emoji, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_emoji);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EmojiInfo item = emojiInfoList.get(position);
            // An empty name marks a non-emoji cell. The delete entry, known by its resId, shows
            // its icon, while padding cells are cleared so a recycled view shows no old emoji.
            // Both get a transparent background instead of the selector.
            if (TextUtils.isEmpty(item.name)) { // 为空时
                if (item.resId != R.drawable.face_del_ico_dafeult) {
                    holder.icon.setImageDrawable(null);
                } else {
                    holder.icon.setImageResource(R.drawable.face_del_ico_dafeult);
                }
                view.setBackgroundResource(R.color.transparent);
            } else {
                holder.icon.setImageResource(item.resId);
                view.setBackgroundResource(R.drawable.emojis_bg_selector);
            }
            return view;
        }
    }
}
