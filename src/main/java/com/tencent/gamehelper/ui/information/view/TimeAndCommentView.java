/*
 * Fills the row under an information item with an optional "#" tag, the release date and up to two
 * counters. setInfo must come before bindData, because it injects the child views that bindData
 * writes to. The two counter views are slots, not fixed meanings: when the view count is present
 * they show views then comments, otherwise comments then likes, each registered with the skin
 * manager for its drawable.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InfoUtils;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

/**
@brief 资讯列表项，时间，评论数控件
*/
public class TimeAndCommentView extends LinearLayout
{
	@InjectView(R.id.info_tag)
	private TextView tagView;
	@InjectView(R.id.info_date)
	private TextView dateView;
	@InjectView(R.id.info_function1)
	private TextView viewsCountView;//浏览数
	@InjectView(R.id.info_function2)
	private TextView commentCountView;//评论数
	private InformationListState info;
	private Context context;
	
	public TimeAndCommentView(Context context){
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// attachToRoot true makes the layout's children direct children of this horizontal
		// LinearLayout.
		LayoutInflater.from(this.context).inflate(R.layout.info_time_comment_view, this, true);
	}
	
	public void setInfo(InformationListState info){
		this.info = info;
		ViewInjector.from(this).inject();
	}
	
	public void bindData(InfoItemModel infoItemModel){
		InformationBean information = infoItemModel.information;
		// Example: f_ctext "abc" shows "#abc"; an empty or null value hides the tag.
		if(TextUtils.isEmpty(information.f_ctext)){
			tagView.setVisibility(View.GONE);
		}else{
			tagView.setVisibility(View.VISIBLE);
			tagView.setText("#"+information.f_ctext);
		}
		String date = InfoUtils.formatDate(information.f_releaseTime);
		dateView.setText(date);
		int leftMargin = 0;
		// A negative view count takes the else branch, where the first slot shows comments and the
		// second shows likes. A comment count of -1 means no comments are shown, and then a
		// negative view count hides both slots.
		if(information.f_views >= 0){
			viewsCountView.setVisibility(View.VISIBLE);
			viewsCountView.setText(StringUtils.formatCount(information.f_views));
			// Registering with the skin manager lets the counter's text drawable follow the
			// current theme.
			SkinThemeManager.getInstance().addSkinAttr(viewsCountView,new int[]{21,-1,-1,-1},SkinSupportType.TextDrawable);
			if(information.f_commentNum != -1){
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(StringUtils.formatCount(information.f_commentNum));
				SkinThemeManager.getInstance().addSkinAttr(commentCountView,new int[]{19,-1,-1,-1},SkinSupportType.TextDrawable);
				// The 16dp gap is set only when the second slot is visible; otherwise it stays 0
				// and leaves no trailing space.
				leftMargin = DisplayUtils.dipToPx(context, 16);
			}else{
				commentCountView.setVisibility(View.GONE);
			}
		}else{
			if(information.f_commentNum != -1){
				viewsCountView.setVisibility(View.VISIBLE);
				viewsCountView.setText(StringUtils.formatCount(information.f_commentNum));
				SkinThemeManager.getInstance().addSkinAttr(viewsCountView,new int[]{19,-1,-1,-1},SkinSupportType.TextDrawable);
				// When likedCount is negative, commentCountView is hidden.
				if(information.f_likedCount >= 0){
					commentCountView.setVisibility(View.VISIBLE);
					commentCountView.setText(StringUtils.formatCount(information.f_likedCount));
					SkinThemeManager.getInstance().addSkinAttr(commentCountView,new int[]{20,-1,-1,-1},SkinSupportType.TextDrawable);
					leftMargin = DisplayUtils.dipToPx(context, 16);
				}else{
					commentCountView.setVisibility(View.GONE);
				}
			}else{
				viewsCountView.setVisibility(View.GONE);
				commentCountView.setVisibility(View.GONE);
			}
		}
		LinearLayout.LayoutParams viewCountParams = (LinearLayout.LayoutParams) viewsCountView.getLayoutParams();
		// The gap goes on the right of the first slot and is rewritten on every bind, so a reused
		// row never keeps an earlier gap.
		viewCountParams.rightMargin = leftMargin;
		viewsCountView.setLayoutParams(viewCountParams);
	}
	
}
