/*
 * Renders a list item with one large picture whose height follows the picture's stored aspect
 * ratio, plus an optional picture-count badge. setData has to run first: it injects the annotated
 * views, builds the image options with a skin placeholder and caches the screen width. setItem
 * then sizes both picture views, sets the badge from the item's JSON params and starts the image
 * load. When loading completes, the disc-cached file is checked: a GIF is played in the separate
 * GIF view, and anything else is shown as the loaded bitmap in the plain image view, with both
 * views sized alike.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.skin.SkinThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
@brief 单图大图样式
*/
public class InfoSingleLargePicItemView extends InfoItemView
{

	@InjectView(R.id.image)
	private ImageView imageView;
	@InjectView(R.id.gif_image)
	private GifImageView gifImageView;
	@InjectView(R.id.tv_picNum)
	private TextView picNumView;
	/**
	 * Built in setData and passed to every load that setItem starts, so all loads share one
	 * placeholder and caching setup.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Fallback width for resizeImageViews when the image view has not been laid out yet; it stays
	 * 0 until setData runs.
	 */
	private int screenWidth;

	public InfoSingleLargePicItemView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_info_single_large_pic;
	}

	@Override
	protected int getTitleViewId() {
		return R.id.info_title;
	}

	@Override
	protected int getTimeCommentViewId(){
		return R.id.info_time_comment_view;
	}

	@Override
	public void setData(InformationListState data) {
		super.setData(data);
		// Injection must precede setItem, which uses picNumView, imageView and gifImageView
		// without null checks.
		ViewInjector.from(this).inject();
		// The same skin resource serves for an empty URI, a failure and loading in progress, so
		// the slot shows one placeholder throughout.
		int defaultResId = SkinThemeManager.getInstance().getResId(43,context);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.showImageOnLoading(defaultResId).build();
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void setItem(InfoItemModel item) {
		super.setItem(item);
		// Sizing runs before the load starts, so the placeholder already has the final height.
		resizeImageViews();
		//判断是否有多图
		try {
			// f_param is parsed as JSON; a missing or malformed value is caught and hides
			// picNumView.
			JSONObject result = new JSONObject(item.information.f_param);
			int imgCnt = result.optInt("imgCnt");
			if(imgCnt>0){
				picNumView.setVisibility(View.VISIBLE);
				// Example: imgCnt 3 shows "3张"; optInt returns 0 for an absent key, which takes
				// the else branch.
				picNumView.setText(imgCnt+"张");
			}else{
				picNumView.setVisibility(View.GONE);
			}
		}catch (Exception e){
			picNumView.setVisibility(View.GONE);
			e.printStackTrace();
		}
		// Reset to the plain image view, since an earlier setItem may have left the GIF view
		// showing.
		gifImageView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(item.information.f_icon, imageView, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				FileInputStream fis = null;
				try {
					// The loaded bitmap is a single decoded frame, so the raw cached file is
					// needed both to detect a GIF and to animate it; when no file is cached, the
					// static bitmap is used.
					File imgFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
					if(imgFile == null){
						gifImageView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(loadedImage);
						return;
					}
					fis = new FileInputStream(imgFile);
					// The stream is opened only for this type check and is closed in finally;
					// GifDrawable reads the file on its own.
					String imgType = ImageUtil.detectImageType(fis);
					if ("gif".equals(imgType)) {
						GifDrawable drawable = new GifDrawable(imgFile);
						gifImageView.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
						gifImageView.setImageDrawable(drawable);
					} else {
						gifImageView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(loadedImage);
					}
				} catch (Exception e) {
					// Failures are only logged, and the views keep whatever visibility was set
					// before the exception.
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Gives both picture views the available width and the height the stored dimensions imply.
	 * Before first layout getWidth is 0, so the width becomes screenWidth minus the image margins
	 * and the root container's horizontal padding. Example: screen 1080, margins 30+30, padding 0
	 * gives width 1020; imgW 600 and imgH 400 give height 680. If either stored dimension is not
	 * positive, neither view is changed. Any throwable, such as a failed cast, is swallowed.
	 */
	private void resizeImageViews() {
		try {
			boolean isSetted = false;
			int imgW = infoItem.information.imgW;
			int imgH = infoItem.information.imgH;
			int imgWidth = 0;
			int imgHeight = 0;
			if(imageView != null){
				ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
				if (imgW > 0 && imgH > 0) {
					imgWidth = imageView.getWidth();
					if(imgWidth == 0){
						View root = this.findViewById(R.id.root_container);
						int marginWidth = imgLayoutParams.leftMargin + imgLayoutParams.rightMargin;
						int paddingWidth = root.getPaddingLeft()+root.getPaddingRight();
						imgWidth = screenWidth - marginWidth-paddingWidth;
					}
					// Computed in double because 400/600 in int arithmetic would give height 0.
					imgHeight = (int) (imgH * 1.0 / imgW * imgWidth);
					imgLayoutParams.width = imgWidth;
					imgLayoutParams.height = imgHeight;
					imageView.setLayoutParams(imgLayoutParams);
					isSetted = true;
				}
			}
			// The GIF view is sized only when the image view was, so the two views always share
			// one slot size.
			if(gifImageView != null && isSetted){
				ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) gifImageView.getLayoutParams();
				imgLayoutParams.width = imgWidth;
				imgLayoutParams.height = imgHeight;
				gifImageView.setLayoutParams(imgLayoutParams);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
