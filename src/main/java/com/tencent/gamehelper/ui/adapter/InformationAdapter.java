/*
 * Backs an information list whose items and channel live in a shared InformationListState. Each
 * row is created through InfoItemModel and tagged with its item's data. The constructor installs a
 * listener on the state that removes a collected item: it sends a delete request through
 * SceneCenter and, on success, drops the item from the list and refreshes.
 */
package com.tencent.gamehelper.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.DelCollectionScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.ui.information.OnInformationClickListener;
import com.tencent.gamehelper.ui.information.view.InfoItemView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

import org.json.JSONObject;

public class InformationAdapter extends BaseAdapter {

	@SuppressLint("UseSparseArrays")
	public InformationAdapter(Activity ctx, InformationListState st) {
		context = ctx;
		state = st;
		state.listener = favoriteListener;
		// items is the same list object as st.informations, so removals made here also change the
		// state.
		items = st.informations;
	}

	/**
	 * For video channels the count is the item total halved and rounded up, so 5 items give 2 + 1
	 * = 3; every other channel uses the item total.
	 */
	public int getCount() {
		// Video channels are counted in pairs
		return
			Channel.isVideo(state.channel.type)?
				items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1)
				:
					Channel.isCommon(state.channel.type)?
						items.size()
						:
							items.size();
	}

	public Object getItem(int index) {
		return items.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's f_type is the view type, so it must lie in 0..10 to fit the 11 types declared
		// above.
		return items.get(position).f_type;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	public View getView(int position, View v, ViewGroup parent) {
		InformationBean info = items.get(position);
		InfoItemModel model = new InfoItemModel();
		model.viewType = info.f_type;
		model.information = info;
		model.position = position;
		if (v == null) {
			v = InfoItemModel.createItemView(context, model);
			((InfoItemView)v).setData(state);
		} else {
			// Type 8 rows are always rebuilt instead of reused; setData(state) only runs on views
			// created here.
			if (info.f_type == 8) {
				v = InfoItemModel.createItemView(context, model);
				((InfoItemView)v).setData(state);
			}
		}
		((InfoItemView)v).setItem(model);
		// The tags carry the item, its comment count, its target id and its position for code that
		// later reads them from the view.
		v.setTag(info);
		v.setTag(R.id.information_detail_comment_amount, info.f_commentNum);
		v.setTag(R.id.informmation_detail_target_id, info.f_targetId);
		v.setTag(R.id.position, position);
		return v;
	}

	private Context context;
	private InformationListState state;
	private List<InformationBean> items;
	private OnInformationClickListener favoriteListener = new OnInformationClickListener() {

		@Override
		public void onInformationClick(final InformationBean info) {
			if (info == null) return;
			DelCollectionScene scene = new DelCollectionScene(info.f_infoId);
			scene.setListener(new OnNetEndListener() {

				@Override
				public void onNetEnd(final int flowId, final int errCode, final String errMsg, JSONObject response, Object extra) {
					// The response is handled on PushManager's handler, where the list and the
					// toast are updated.
					PushManager.getInstance().getHandler().post(new Runnable() {
						public void run() {
							// Success needs both flowId and errCode to be 0; the item is removed
							// with List.remove(Object), so it is matched by equals.
							if (flowId == 0 && errCode == 0) {
								items.remove(info);
								notifyDataSetChanged();
								TGTToast.showToast(context, "取消收藏成功", Toast.LENGTH_SHORT);
							} else {
								// Appending an empty string keeps a null errMsg from breaking the
								// toast; it then shows as the text null.
								TGTToast.showToast(context, errMsg+"", Toast.LENGTH_SHORT);
							}
						}
					});
				}
			});
			SceneCenter.getInstance().send(scene);
		}
	};
}
