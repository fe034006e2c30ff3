/*
 * Feeds a list with search history rows plus extra rows, all stored in one SearchKey list.
 * Negative f_id values mark the extras: -1 is a searching row, -2 a placeholder and -3 a trailing
 * clear button. getItemViewType maps each id to one of four view types, and getView builds the
 * matching row. showSearching and hideSearching add or remove the searching row at the head, and
 * the overridden notifyDataSetChanged appends the clear row when a real key leads. One shared
 * click listener deletes keys, clears storage or reports a tapped key to the
 * SearchHistoryListener.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    //关键词类型
    private final int historyType = 0;
    private final int clearType = 1;
    private final int placeholderType = 2;
    private final int searchingType = 3;

    /**
     * Sentinel ids for the extra rows. Only a first entry with f_id above zero triggers the clear
     * row, so history keys need positive ids for it to appear.
     */
    private final int searchingId = -1;
    private final int placeholderId = -2;
    private final int clearId = -3;

    private Context context;
    private List<SearchKey> searchKeys;
    private SearchHistoryListener listener;

    public SearchHistoryAdapter(Context context, List<SearchKey> searchKeys) {
        this.context = context;
        this.searchKeys = searchKeys;
        // The list is kept by reference, so inserts and removals here also change the caller's
        // list. A null list is replaced with an empty one so later code needs no null checks.
        if (this.searchKeys == null) {
            this.searchKeys = new ArrayList<SearchKey>();
        }
    }

    @Override
    public int getCount() {
        return searchKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return searchKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest type constant, because ListView requires view types in
        // the range 0 to count minus 1.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any id other than the three sentinels, including 0, is treated as a history row.
        SearchKey key = searchKeys.get(position);
        if (key.f_id == clearId) {
            return clearType;
        } else if (key.f_id == placeholderId) {
            return placeholderType;
        } else if (key.f_id == searchingId) {
            return searchingType;
        } else {
            return historyType;
        }
    }

    /**
     * convertView is not reused; each row is built fresh. A placeholder row returns convertView
     * unchanged, or an empty view when there is none.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case historyType:
                view = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);

                // The row's position is stored as a tag on both the delete icon and the row
                // itself, so the shared listener can find the key that was hit.
                ImageView imgDelete = (ImageView) ViewHolderUtil.findViewCached(view, R.id.iv_delete);
                imgDelete.setTag(R.id.position, position);
                imgDelete.setOnClickListener(clickListener);

                TextView tvKey = (TextView) ViewHolderUtil.findViewCached(view, R.id.tv_key);
                tvKey.setText(searchKeys.get(position).f_key);

                view.setId(R.id.tgt_id_item);
                view.setTag(R.id.position, position);
                view.setOnClickListener(clickListener);
                break;
            case clearType:
                TextView textView = new TextView(context);
                view = textView;
                int padding = DisplayUtils.dipToPx(context, 15);
                textView.setPadding(0, padding, 0, padding);
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // getDimension already returns pixels, so the size is applied in pixel units to
                // avoid scaling it a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.n_textsize_24px));
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c2));
                textView.setText(context.getString(R.string.clear));
                textView.setGravity(Gravity.CENTER);
                view.setId(R.id.item_clear);
                view.setOnClickListener(clickListener);
                break;
            case placeholderType:
                // Placeholder rows have no content; a recycled view is returned unchanged,
                // otherwise an empty View is created.
                if (view == null) {
                    view = new View(context);
                }
                break;
            case searchingType:
                view = LayoutInflater.from(context).inflate(R.layout.item_searching, null);
                // Passing null still marks the view clickable, so taps on the searching row are
                // consumed and reach no handler.
                view.setOnClickListener(null);
                break;
        }
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id because one listener serves the delete icon, the clear row and
            // the history rows.
            switch (v.getId()) {
                case R.id.iv_delete:
                    // The key is read before the row is removed, then deleted in SearchKeyManager
                    // for the current game, or for game id 0 when there is none. The following
                    // notifyDataSetChanged rebinds the rows, so later position tags match the
                    // shorter list.
                    int position = (int) v.getTag(R.id.position);
                    String key = searchKeys.get(position).f_key;
                    searchKeys.remove(position);
                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                    SearchKeyManager.getInstance().deleteKey(key, gameItem != null ? gameItem.f_gameId : 0);
                    notifyDataSetChanged();
                    break;
                case R.id.item_clear:
                    // Clears both the stored keys and the in-memory list. With the list empty,
                    // notifyDataSetChanged adds no clear row, and the listener's onClear runs
                    // last.
                    SearchKeyStorage.getInstance().delAll();
                    searchKeys.clear();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClear();
                    }
                    break;
                case R.id.tgt_id_item:
                    int tag = (int) v.getTag(R.id.position);
                    if (listener != null) {
                        listener.onKeyClick(searchKeys.get(tag).f_key);
                    }
                    break;
            }
        }
    };

    public void setListener(SearchHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps exactly one searching row at index 0. If it is already first, nothing changes; a
     * leading placeholder is replaced by it; any other head, or an empty list, gets it inserted.
     * For example, [placeholder] becomes [searching], and [k1, k2, clear] becomes [searching, k1,
     * k2, clear].
     */
    public void showSearching() {
        boolean needInsert = false;
        if (searchKeys.size() > 0) {
            SearchKey searchKey = searchKeys.get(0);
            if (searchKey.f_id != searchingId) {
                needInsert = true;
                if (searchKey.f_id == placeholderId) {
                    searchKeys.remove(0);
                }
            }
        } else {
            needInsert = true;
        }
        if (needInsert) {
            SearchKey searchKey = new SearchKey();
            searchKey.f_id = searchingId;
            searchKeys.add(0, searchKey);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the searching row only when it sits at index 0. The notify call may then append a
     * clear row if a real key now leads.
     */
    public void hideSearching() {
        if (searchKeys.size() > 0) {
            SearchKey searchKey = searchKeys.get(0);
            if (searchKey.f_id == searchingId) {
                searchKeys.remove(0);
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        boolean appendClearView = false;
        SearchKey searchKey;
        if (searchKeys.size() > 0) {
            searchKey = searchKeys.get(0);
            if (searchKey.f_id > 0) {
                searchKey = searchKeys.get(searchKeys.size() - 1);
                if (searchKey.f_id != clearId) {
                    appendClearView = true;
                }
            }
        }
        if (appendClearView) {
            searchKey = new SearchKey();
            searchKey.f_id = clearId;
            searchKeys.add(searchKey);
        }
        super.notifyDataSetChanged();
    }

    public interface SearchHistoryListener {
        void onClear();

        void onKeyClick(String key);
    }
}
