/*
 * Shows a fixed set of banner images in a ViewPager, one per ButtonInfo. The constructor inflates
 * every banner up front, starts loading its icon with Universal Image Loader without memory
 * caching, and tags the view with its ButtonInfo. A single shared click listener reads that tag
 * back and routes the action through ActionRouter for the current game. Pages are only attached to
 * and detached from the container, never rebuilt.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

	/**
	 * Inflates from the context held by PushManager, and as a field initialiser it is ready before
	 * the constructor loop runs.
	 */
	private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).build();

	private Activity activity;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof ButtonInfo) {
				ButtonInfo info = (ButtonInfo) v.getTag();
				// Clicks do nothing while no current game is set.
				if (AccountMgr.getInstance().getCurrentGameInfo() != null) {
					ActionRouter.dispatch(activity, AccountMgr.getInstance().getCurrentGameInfo(), info);
				}
			}
		}

	};

	private List<View> bannerViews = new ArrayList<View>();

	public BannerAdapter(Activity activity, List<ButtonInfo> buttons) {
		for (ButtonInfo button : buttons) {
			ImageView bannerView = (ImageView) inflater.inflate(R.layout.homebanner_item, null);
			ImageLoader.getInstance().displayImage(button.icon, bannerView, displayOptions);
			bannerView.setTag(button);
			bannerView.setOnClickListener(clickListener);
			bannerViews.add(bannerView);
		}
		// Assigned after the loop, but it is only read at click time.
		this.activity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(bannerViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is inserted at index 0 of the container.
		container.addView(bannerViews.get(position), 0);
		return bannerViews.get(position);
	}

	@Override
	public int getCount() {
		return bannerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
}
