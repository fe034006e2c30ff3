/*
 * Pages league entries from the server into a list and shows each one as a card with a logo, a
 * status tag, a title, a date range and a row of menu buttons. On attach it first fills the list
 * from the response last saved for the current game through LeagueManager. Each newly loaded page
 * response is written back through LeagueStorage under the game id, which travels with the request
 * as its user data. While a page loads, a placeholder item with id 0 sits at the end of the list
 * and is drawn as a loading footer. The shared items list and pageIndex come from PageAdapter.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.LeagueListScene;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueListAdapter extends PageAdapter<LeagueItem> {
	/**
	 * Read once when the adapter is built and used only to work out itemWidth.
	 */
	private int screenWidth = DeviceInfo.getInstance().getScreenSize()[0];
	/**
	 * Zero means not yet computed. getView sets it from the first card's horizontal padding and
	 * then reuses it for every image, so all cards are assumed to share that padding.
	 */
	private int itemWidth = 0;

	public LeagueListAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseNetScene buildNetScene() {
		int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
		LeagueListScene searchLeagueScene = new LeagueListScene(gameId, pageIndex);
		// The game id rides along as user data so onPageLoaded stores the response under the game
		// it was requested for, even if the selected game changes meanwhile.
		searchLeagueScene.setUserData(gameId);
		return searchLeagueScene;
	}

	@Override
	public void onScrollNearEnd() {
		// Prevents a second footer: if the last item already has id 0, nothing is added.
		if (items.size() > 0 && items.get(items.size() - 1).id == 0)
			return;

		// Id 0 marks the loading footer; getItemViewType and getView treat any item with id 0 as
		// the footer.
		LeagueItem leagueItem = new LeagueItem(0, "");
		items.add(leagueItem);
		notifyDataSetChanged();
	}

	@Override
	public void onLoadFinished() {
		// An empty list cannot hold a footer, and items.get(-1) would throw.
		if (items.size() == 0)
			return;

		LeagueItem leagueItem = items.get(items.size() - 1);
		// Only a trailing footer is removed; a real last item is left in place.
		if (leagueItem.id == 0) {
			items.remove(leagueItem);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPageAttached() {
		int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
		League allLeague = LeagueManager.getInstance().getAllLeagueItem(gameId);
		if (allLeague != null) {
			String leagueInfo = allLeague.f_leagueInfo;
			try {
				// f_leagueInfo holds a full page response saved by onPageLoaded, so parseItems can
				// read it. A parse failure is printed and the list is left as it was; parsed items
				// are appended, not swapped in.
				JSONObject data = new JSONObject(leagueInfo);
				List<LeagueItem> newItems = parseItems(data);
				if (newItems.size() > 0) {
					items.addAll(newItems);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isLastPage(JSONObject response) {
		int pageCount = 0;
		try {
			// If "data" is missing, pageCount stays 0 and the page is treated as the last one. For
			// example, with pageCount 3, pageIndex 2 gives false and pageIndex 3 gives true.
			pageCount = response.getJSONObject("data").optInt("pageCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pageIndex >= pageCount) {
			return true;
		}
		return false;
	}

	@Override
	public List<LeagueItem> parseItems(JSONObject response) {
		List<LeagueItem> newItems = new ArrayList<>();
		try {
			// Expects {"data":{"list":[...]}}. On an exception, items parsed before the bad entry
			// are kept and returned.
			JSONArray array = response.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				newItems.add(new LeagueItem(object));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newItems;
	}

	@Override
	public void onPageLoaded(JSONObject response, Object userData) {
		// Unboxes the Integer set in buildNetScene; any other user data would make this cast fail.
		int gameId = (Integer) userData;
		try {
			League league = new League();
			league.f_gameId = gameId;
			// The whole response is stored as a string so onPageAttached can later parse it with
			// parseItems.
			league.f_leagueInfo = response.toString();
			LeagueStorage.getInstance().addOrUpdate(league);

		} catch (Exception e) {
			e.printStackTrace();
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
		// The position doubles as the id, so ids move when the footer is added or items shift.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, footer (0) and card (1), matching getItemViewType, so the list only
		// recycles a view into a row of the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		LeagueItem item = items.get(position);
		return item.id == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeagueItem item = items.get(position);
		int itemViewType = getItemViewType(position);

		// Because views are recycled per type, a recycled footer never reaches the card-binding
		// branch below.
		if (convertView == null) {
			if (item.id == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.league_info_item, null);
			}
		}
		// Footer rows need no binding.
		if (itemViewType > 0) {
			final View topLayout = ViewHolderUtil.findViewCached(convertView, R.id.league_top_layout);
			final ImageView logoView = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.league_logo_view);
			TextView tag = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_tag);
			TextView name = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_name);
			TextView duration = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.league_duration);
			RadioGroup tabGroup = (RadioGroup) ViewHolderUtil.findViewCached(convertView, R.id.bottom_tab);

			if (itemWidth == 0) {
				int paddingLeft = convertView.getPaddingLeft();
				int paddingRight = convertView.getPaddingRight();
				itemWidth = screenWidth - paddingLeft - paddingRight;
			}

			// When the logo arrives, the top layout's height is set to the image's aspect ratio
			// times itemWidth, rounded by adding 0.5. For example, a 600x300 image with itemWidth
			// 1000 gives a rate of 0.5 and a height of 500.
			ImageLoader.getInstance().displayImage(item.icon, logoView, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						float rate = loadedImage.getHeight() * 1.0f / loadedImage.getWidth();
						try {
							int newImageHeight = (int) (rate * itemWidth + 0.5);
							if (topLayout != null) {
								ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
								lp.height = newImageHeight;
								topLayout.setLayoutParams(lp);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			//"league_status": "1" ,  //0未开始 1进行中 2已结束
			if (item.status == 0) {
				tag.setText("未开始");
			} else if (item.status == 1) {
				tag.setText("进行中");
			} else if (item.status == 2) {
				tag.setText("已结束");
			}
			name.setText(item.title);
			duration.setText(item.startTime + "-" + item.endTime);

			bindButtons(tabGroup, item);
		}
		return convertView;
	}

	private void bindButtons(RadioGroup tabGroup, LeagueItem item) {
		// Every child of the group counts as a slot. Slot views are found by the resource names
		// content_fragment_i and line_i rather than by position.
		int contentCount = tabGroup.getChildCount();

		try {
			// Buttons beyond the number of slots are ignored. For example, 4 children and 2
			// buttons give count 2, so slots 0 and 1 are filled and slots 2 and 3 are hidden.
			int count = Math.min(contentCount, item.buttonList.size());
			if (item.buttonList.size() <= 0) {
				tabGroup.setVisibility(View.GONE);
			} else {
				tabGroup.setVisibility(View.VISIBLE);

				String packageName = context.getPackageName();
				for (int i = 0; i < contentCount; i++) {
					// getIdentifier returns 0 when no id has that name, and such indexes are
					// skipped.
					int resId = context.getResources().getIdentifier("content_fragment_" + i, "id", packageName);
					int lineId = context.getResources().getIdentifier("line_" + i, "id", packageName);
					if (resId != 0) {
						View tabContent = ViewHolderUtil.findViewCached(tabGroup, resId);
						View line = tabGroup.findViewById(lineId);
						if (i < count) {
							MenuInfo menuInfo = item.buttonList.get(i);
							int imageId = context.getResources()
									.getIdentifier("button_view_" + i, "id", packageName);
							int textId = context.getResources().getIdentifier("button_text_" + i, "id", packageName);
							ImageView iconView = (ImageView) tabContent.findViewById(imageId);
							TextView textView = (TextView) tabContent.findViewById(textId);
							textView.setText(menuInfo.name);
							ImageLoader.getInstance().displayImage(menuInfo.iconUrl, iconView);
							// The slot's id is replaced by the button id and its tag by the league
							// item, so the shared clickListener can read both from the clicked
							// view.
							tabContent.setId(menuInfo.buttonId);
							tabContent.setTag(item);
							tabContent.setVisibility(View.VISIBLE);
							tabContent.setOnClickListener(clickListener);
							if (line != null)
								line.setVisibility(View.VISIBLE);
						} else {
							tabContent.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing child view, is printed and leaves the remaining slots
			// as they were.
			e.printStackTrace();
		}
	}
}
