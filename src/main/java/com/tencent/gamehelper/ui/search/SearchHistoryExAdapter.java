/*
 * Backs the history list with the caller's SearchKey list, in which negative f_id values mark
 * special rows. -1 is a searching row kept at the top, -3 a clear-all row at the bottom, and -2 a
 * hint row. notifyDataSetChanged appends the clear row whenever the first entry is a stored key.
 * Clicks are routed by view id: deleting one key, clearing all history (then onHistoryCleared), or
 * reporting the tapped keyword through HistoryCallback.
 */
package com.tencent.gamehelper.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryExAdapter extends BaseAdapter
{
	private Context context;
	private HISTORY_TYPE historyType;
	/**
	 * Normally the caller's own list, edited in place by this adapter.
	 */
	private List<SearchKey> keys;
	
	private final int viewTypeKey = 0;
	private final int viewTypeClear = 1;
	private final int viewTypeHint = 2;
	private final int viewTypeSearching = 3;
	
	/**
	 * Marker ids are negative, so they cannot collide with stored keys, which notifyDataSetChanged
	 * treats as f_id > 0.
	 */
	private final int idSearching = -1;
	private final int idHint = -2;
	private final int idClear = -3;
	
	public interface HistoryCallback
	{
		void onKeywordClick(String keyword);
		void onHistoryCleared();
	}
	private HistoryCallback historyCallback;
	
	public SearchHistoryExAdapter(Context context, HISTORY_TYPE type, List<SearchKey> keys)
	{
		this.context = context;
		this.historyType = type;
		this.keys = keys;
		// With a null list, the adapter uses a private empty list that the caller cannot see.
		if (this.keys == null) {
			this.keys = new ArrayList<>();
		}
	}
	
	@Override public int getCount()
	{
		return keys.size();
	}

	@Override public Object getItem(int position)
	{
		return keys.get(position);
	}

	@Override public long getItemId(int position)
	{
		return position;
	}
	
	public static enum HISTORY_TYPE
	{
		HISTORY_TYPE_ALL,
		HISTORY_TYPE_CHILD,
	}
	
	@Override public int getViewTypeCount()
	{
		// Must cover every value getItemViewType returns, which are 0 to 3.
		return 4;
	}

	@Override public int getItemViewType(int position)
	{
		SearchKey key = keys.get(position);
		if (key.f_id == idSearching) {
			return viewTypeSearching;
		}
		if (key.f_id == idHint) {
			return viewTypeHint;
		}
		if (key.f_id == idClear) {
			return viewTypeClear;
		}
		return viewTypeKey;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (getItemViewType(position)) {
		case viewTypeSearching:
			// A fresh view is inflated for each row rather than reusing convertView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searching, null);
			convertView.setOnClickListener(null);
			break;
		case viewTypeKey:
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_history_item, null);
			ImageView image = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.iv_delete);
			// The position tag lets the shared click listener find which key the row or its delete
			// icon belongs to.
			image.setTag(R.id.position, position);
			image.setOnClickListener(clickListener);
			TextView txt = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_key);
			txt.setText(keys.get(position).f_key);

			convertView.setId(R.id.tgt_id_item);
			convertView.setTag(R.id.position, position);
			convertView.setOnClickListener(clickListener);
			break;
		case viewTypeClear:
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_clear_item, parent, false);
			// The child history type hides the bottom image of the clear row.
			if (HISTORY_TYPE.HISTORY_TYPE_CHILD.equals(historyType)) {
				convertView.findViewById(R.id.iv_bottom).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
			}
			convertView.setId(R.id.item_clear);
			convertView.setOnClickListener(clickListener);
			break;
		case viewTypeHint:
			break;
		default:
			break;
		}
		return convertView;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				case R.id.iv_delete:
					int position = (int) v.getTag(R.id.position);
					String searchKey = keys.get(position).f_key;
					GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
					SearchKeyManager.getInstance().deleteKey(searchKey, (gameItem == null) ? 0 : gameItem.f_gameId);
					// If only the clear row is left, the list is emptied: [key, clear] becomes
					// [clear], then [].
					keys.remove(position);
					if (keys.size() == 1 && keys.get(0).f_id == idClear) {
						keys.clear();
					}
					notifyDataSetChanged();
					break;
				case R.id.item_clear:
					// The list is emptied before storage is wiped. The callback then lets the
					// activity reload suggestions and show the history list.
					keys.clear();
					notifyDataSetChanged();
					SearchKeyStorage.getInstance().delAll();
					if (historyCallback != null) {
						historyCallback.onHistoryCleared();
					}
					break;
				case R.id.tgt_id_item:
					int pos = (int) v.getTag(R.id.position);
					if (historyCallback != null) {
						historyCallback.onKeywordClick(keys.get(pos).f_key);
					}
					break;
				default:
					break;
			}
		}
	};
	
	public void setHistoryCallback(HistoryCallback callback)
	{
		historyCallback = callback;
	}
	
	public void showSearchingItem()
	{
		boolean showSearchingTip = true;
		// At most one searching row is kept at the top, and a hint row there is replaced by it:
		// [hint, A] becomes [searching, A].
		if (keys.size() > 0) {
			SearchKey first = keys.get(0);
			if (first.f_id == idSearching) {
				showSearchingTip = false;
			} else if (first.f_id == idHint) {
				keys.remove(0);
			}
		}
		if (showSearchingTip) {
			SearchKey searching = new SearchKey();
			searching.f_id = idSearching;
			keys.add(0, searching);
			notifyDataSetChanged();
		}
	}

	public void hideSearchingItem()
	{
		if (keys.size() > 0) {
			SearchKey first = keys.get(0);
			if (first.f_id == idSearching) {
				keys.remove(0);
				notifyDataSetChanged();
			}
		}
	}

	@Override public synchronized void notifyDataSetChanged()
	{
		if (keys.size() > 0) {
			SearchKey searchKey = keys.get(0);
			// Appends the clear row only when the first entry is a stored key and the last is not
			// already a clear row. [A, B] becomes [A, B, clear], while a list starting with the
			// searching row gets none.
			if (searchKey.f_id > 0 && keys.get(keys.size() - 1).f_id != idClear) {
				searchKey = new SearchKey();
				searchKey.f_id = idClear;
				keys.add(searchKey);
			}
		}
		super.notifyDataSetChanged();
	}
}
