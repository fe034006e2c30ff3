/*
 * Shows two videos side by side in one list row, read from the shared list state rather than from
 * the item passed in. Row position p maps to list entries 2p on the left and 2p+1 on the right;
 * with an odd count, the last row blanks the right cell but keeps its space. Each cell carries its
 * bean and its list index as tags and uses the inherited click listener, while the row's own click
 * and long-click are cleared in setData. Live channels show a viewer count with "人" and hide
 * duration and logo; others show a play count with "次".
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InfoUtils;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

/**
@brief 视频显示样式
*/
public class InfoVideoItemView extends InfoItemView {
	
	@InjectView(R.id.iv_left)
	private ImageView leftImage;
	
	@InjectView(R.id.tv_left_title)
	private TextView leftTitle;
	
	@InjectView(R.id.tv_left_video_time)
	private TextView leftVideoTime;
	
	@InjectView(R.id.tv_left_time)
	private TextView leftTime;
	
	@InjectView(R.id.tv_left_play_times)
	private TextView leftPlayTimes;
	
	@InjectView(R.id.rl_left)
	private View leftLayout;
	
	@InjectView(R.id.iv_right)
	private ImageView rightImage;
	
	@InjectView(R.id.tv_right_title)
	private TextView rightTitle;
	
	@InjectView(R.id.tv_right_video_time)
	private TextView rightVideoTime;
	
	@InjectView(R.id.tv_right_time)
	private TextView rightTime;
	
	@InjectView(R.id.tv_right_play_times)
	private TextView rightPlayTimes;
	
	@InjectView(R.id.rl_right)
	private View rightLayout;
	
	public InfoVideoItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_info_video;
	}
	
	@Override
	protected int getTitleViewId() {
		// Returns 0 instead of a view id; this layout's titles belong to the cells and are set
		// directly in setItem.
		return 0;
	}
	
	@Override
	public void setItem(InfoItemModel item) {
		// Depends on setData having stored the list state; without it the call does nothing.
		if(data == null || data.informations == null){
			return;
		}
		int position = item.position;
		// Example: position 3 gives left entry 6 and right entry 7. Only the item's position is
		// used, and super.setItem is not called.
		InformationBean leftInformation = data.informations.get(position *2);
		ImageLoader.getInstance().displayImage(leftInformation.f_icon, leftImage, imageOptions);
		leftTitle.setText(leftInformation.f_title);
		leftVideoTime.setText(leftInformation.f_videoTime);
		String time = InfoUtils.formatDate(leftInformation.f_releaseTime);
		leftTime.setText(time);
		
		// The untagged setTag holds the bean itself; the keyed tags carry comment count, target id
		// and list index for the shared click listener.
		leftLayout.setTag(leftInformation);
		leftLayout.setTag(R.id.information_detail_comment_amount, leftInformation.f_commentNum);
		leftLayout.setTag(R.id.informmation_detail_target_id,leftInformation.f_targetId);
		leftLayout.setTag(R.id.position,position*2);
		leftLayout.setOnClickListener(itemClickListener);
		//记录已经显示的资讯ID
		leftInformation.f_showed = 1;
		
		// data.channel is dereferenced without a check; the live decision is made once and applied
		// to both cells.
		boolean isLive = Channel.isLive(data.channel.type);
		if(isLive){
			this.findViewById(R.id.iv_left_vlogo).setVisibility(GONE);
			leftPlayTimes.setText(leftInformation.f_playTimes+"人");
			leftVideoTime.setVisibility(GONE);
		}else{
			this.findViewById(R.id.iv_left_vlogo).setVisibility(VISIBLE);
			leftPlayTimes.setText(leftInformation.f_playTimes+"次");
			leftVideoTime.setVisibility(VISIBLE);
		}
		
		// Example: with 7 entries, row 3 needs right index 7, which is out of range, so the else
		// branch blanks the right cell.
		if(position * 2 + 1 < data.informations.size()){
			InformationBean rightInformation = data.informations.get(position * 2 + 1);
			rightLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(rightInformation.f_icon, rightImage, imageOptions);
			rightTitle.setText(rightInformation.f_title);
			rightVideoTime.setText(rightInformation.f_videoTime);
			String rightTimeStr = InfoUtils.formatDate(rightInformation.f_releaseTime);
			rightTime.setText(rightTimeStr);
			rightLayout.setTag(rightInformation);
			rightLayout.setTag(R.id.information_detail_comment_amount, rightInformation.f_commentNum);
			rightLayout.setTag(R.id.informmation_detail_target_id,rightInformation.f_targetId);
			rightLayout.setTag(R.id.position,position*2 +1);
			rightLayout.setOnClickListener(itemClickListener);
			
			if(isLive){
				this.findViewById(R.id.iv_right_vlogo).setVisibility(GONE);
				rightPlayTimes.setText(rightInformation.f_playTimes+"人");
				rightVideoTime.setVisibility(GONE);
			}else{
				rightPlayTimes.setText(rightInformation.f_playTimes+"次");
				this.findViewById(R.id.iv_right_vlogo).setVisibility(VISIBLE);
				rightVideoTime.setVisibility(VISIBLE);
			}
			//记录已经显示的资讯ID
			rightInformation.f_showed = 1;
		}else{
			// INVISIBLE rather than GONE keeps the left cell at its half width; removing the
			// listener stops clicks on the blank cell, whose tags still hold the previous
			// binding's data.
			rightLayout.setVisibility(View.INVISIBLE);
			rightLayout.setOnClickListener(null);
		}
		
	}
	
	@Override
	public void setData(InformationListState data) {
		super.setData(data);
		ViewInjector.from(this).inject();
		// Clicks are handled by the two cell layouts, so row-level listeners are removed.
		setOnClickListener(null);
		setOnLongClickListener(null);
	}

}
