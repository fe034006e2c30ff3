/*
 * Renders a vote post: a title led by a vote icon, after an optional top badge, and an optional
 * picture sized from stored dimensions. setData injects views, scales the skin vote icon to 15dp
 * inside a span and builds the image options. setItem shows or hides the picture and adjusts the
 * spacing of the time/comment row. bindTitle and highlightText both depend on the four-character
 * placeholder that the icon span covers.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.VerticalImageSpan;
import com.tencent.skin.SkinThemeManager;

/**
@brief UGC内容（投票）显示样式
*/
public class InfoVoteItemView extends InfoItemView
{
	
	@InjectView(R.id.iv_vote)
	private ImageView voteImage;
	@InjectView(R.id.info_time_comment_view)
	private View timeCommentLayout;
	/**
	 * A single span made in setData and reused for every title; highlightText finds where the
	 * placeholder ends through it.
	 */
	private VerticalImageSpan tagDrawable;
	private DisplayImageOptions displayOptions;
	
	public InfoVoteItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_info_vote;
	}

	@Override
	protected int getTitleViewId() {
		return R.id.info_title;
	}
	
	@Override
	protected int getTimeCommentViewId() {
		return R.id.info_time_comment_view;
	}
	
	@Override
	public void setItem(InfoItemModel item) {
		super.setItem(item);
		ViewGroup.MarginLayoutParams timeCommentParams = (ViewGroup.MarginLayoutParams) timeCommentLayout.getLayoutParams();
		// With no picture the time/comment row sits 10dp below the title; with a picture it has no
		// top margin.
		if(android.text.TextUtils.isEmpty(item.information.f_icon)){
			voteImage.setVisibility(View.GONE);
			timeCommentParams.topMargin = DisplayUtils.dipToPx(context, 10);
		}else{
			voteImage.setVisibility(View.VISIBLE);
			timeCommentParams.topMargin = 0;
			// Sized before the load so the placeholder already takes the final height.
			resizeVoteImage();
			ImageLoader.getInstance().displayImage(infoItem.information.f_icon, voteImage, displayOptions);
		}
		timeCommentLayout.setLayoutParams(timeCommentParams);
	}
	
	@Override
	protected void bindTitle() {
		if (infoItem != null 
				&& infoItem.information != null 
				&& titleView != null) {
			InformationBean information = infoItem.information;
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			int start = 0;
			int end = 0;
			if (information.f_isTop == 1) {
				//如果是置顶，需要加上置顶标签
				addTopBadge(spannable);
				// The literal "vote" is only the four characters the icon span is set over. With a
				// badge of length n, the span covers n to n+4; otherwise it covers 0 to 4.
				spannable.append("vote");
				end = spannable.length();
				start = end - 4;
			} else {
				end = 4;
				spannable.append("vote");
			}
			//添加标签
			spannable.setSpan(tagDrawable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Adds one space between icon and title. This changes the bean itself, and the
			// startsWith check keeps repeated binds from adding more.
			if(!information.f_title.startsWith(" ")){
				information.f_title = " "+information.f_title;
			}
			spannable.append(information.f_title);
			titleView.setText(spannable);
		}
	}
	
	@Override
	public void setData(InformationListState data) {
		super.setData(data);
		ViewInjector.from(this).inject();
		// The icon is decoded and scaled again on each setData call, which yields a new span
		// instance.
		int voteId = SkinThemeManager.getInstance().getResId(33);
		Bitmap voteBmp = BitmapFactory.decodeResource(context.getResources(), voteId);
		int size = DisplayUtils.dipToPx(context, 15);
		Bitmap voteScaledBmp = Bitmap.createScaledBitmap(voteBmp,size,size, true);
		tagDrawable = new VerticalImageSpan(context, voteScaledBmp, 2);
		int defaultResId = SkinThemeManager.getInstance().getResId(43,context);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
					.showImageOnLoading(defaultResId).build();
	}

	@Override
	public void highlightText(final int color,final String text){
		// Colors only the first match of text found after the placeholder; returns without change
		// for an empty text or title, or when nothing matches.
		if(TextUtils.isEmpty(text) || titleView == null){
			return;
		}
		String titleText = titleView.getText().toString();
		if(TextUtils.isEmpty(titleText)){
			return;
		}
		SpannableStringBuilder spannableString = new SpannableStringBuilder(titleView.getText());
		// The search starts after the "vote" placeholder span, so any top badge in front of it
		// and the placeholder itself are skipped.
		int searchFrom = spannableString.getSpanEnd(tagDrawable);
		if (searchFrom < 0) {
			// getSpanEnd returns -1 when the span is absent, and 4 is the placeholder's end when
			// there is no badge.
			searchFrom = 4;
		}
		// Indexes in the plain string line up with the spannable, since both hold the same
		// characters.
		int startIndex = titleText.indexOf(text,searchFrom);
		if(startIndex!=-1){
			//字体颜色
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			spannableString.setSpan(colorSpan, startIndex, startIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(spannableString);
		}
	}
	
	/**
	 * Uses the same width rule as the large-picture view, but measures against content_container's
	 * padding and expects LinearLayout params. Example: screen 720, margins 0, padding 24+24 gives
	 * width 672; imgW 16 and imgH 9 give height 378. When either dimension is not positive, only
	 * the height changes, to 90dp, and the width is left as it was.
	 */
	private void resizeVoteImage() {
		if (voteImage != null) {
			try {
				boolean isSetted = false;
				LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) voteImage.getLayoutParams();
				int imgW = infoItem.information.imgW;
				int imgH = infoItem.information.imgH;
				if (imgW > 0 && imgH > 0) {
					int imgWidth = voteImage.getWidth();
					if(imgWidth == 0){
						int screenW = context.getResources().getDisplayMetrics().widthPixels;
						View content = this.findViewById(R.id.content_container);
						int marginWidth = imgLayoutParams.leftMargin + imgLayoutParams.rightMargin;
						int paddingWidth = content.getPaddingLeft()+content.getPaddingRight();
						imgWidth = screenW - marginWidth-paddingWidth;
					}
					int imgHeight = (int) (imgH * 1.0 / imgW * imgWidth);
					imgLayoutParams.width = imgWidth;
					imgLayoutParams.height = imgHeight;
					voteImage.setLayoutParams(imgLayoutParams);
					isSetted = true;
				}
				if(!isSetted){
					imgLayoutParams.height = DisplayUtils.dipToPx(context, 90);
					voteImage.setLayoutParams(imgLayoutParams);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
}
