/*
 * Renders an information item as a list row with an optional thumbnail. setData injects the
 * annotated child views, and setItem depends on them, so setData must run first. setItem shows or
 * hides the video badge and, when the item has an icon, loads it through the shared ImageLoader.
 * Once the image arrives, the disk-cached file is checked so that a GIF plays in the GifImageView
 * while any other format is shown as a bitmap in the plain ImageView. Rows without an icon hide
 * the image frame and give the time/comment line a 32dp top margin instead of 0.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class InfoNormalItemView extends InfoItemView {

    @InjectView(R.id.image)
    private ImageView imageView;

    @InjectView(R.id.frame_img)
    private View frameImage;

    @InjectView(R.id.gif_image)
    private GifImageView gifImage;

    @InjectView(R.id.iv_video_logo)
    private ImageView videoLogo;

    public InfoNormalItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_normal;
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
        // Top margin for the time/comment view: 0 when a thumbnail is shown and 32dp when there is
        // none. It is written back on every call, so a value left by an earlier setItem on this
        // view is replaced.
        int marginTop = 0;
        InformationBean information=item.information;
        // Only f_isVideo == 1 shows the video badge; any other value hides it.
        if(information.f_isVideo==1)
            videoLogo.setVisibility(View.VISIBLE);
        else
            videoLogo.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(information.f_icon)){
            frameImage.setVisibility(View.VISIBLE);
            // The views are reset to the plain ImageView before the asynchronous load, and
            // onLoadingComplete may later switch to the GIF view.
            gifImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(information.f_icon,imageView, imageOptions,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    FileInputStream inputStream=null;
                    try {
                        // The decoded bitmap can't animate, so the cached file is reopened to
                        // sniff its real format. With no cached file there is nothing to read, and
                        // the bitmap is shown as it is.
                        File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
                        if(file==null){
                            gifImage.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            return;
                        }
                        inputStream = new FileInputStream(file);
                        // detectImageType reads from the stream. Only the result "gif" selects the
                        // animated path; anything else falls through to the bitmap.
                        String type = ImageUtil.detectImageType(inputStream);
                        if("gif".equals(type)) {
                            // GifDrawable decodes from the cached file itself, not from the stream
                            // used for sniffing.
                            GifDrawable drawable = new GifDrawable(file);
                            gifImage.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            gifImage.setImageDrawable(drawable);
                        } else {
                            gifImage.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e){
                        // Any failure, including a GIF decode error, is only logged, and the views
                        // keep the state set before the load.
                        e.printStackTrace();
                    }finally {
                        // The sniffing stream is closed whether the type check succeeded or threw;
                        // it is null only on the no-cache path.
                        if(inputStream!=null)
                            try{
                                inputStream.close();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }else{
            marginTop = DisplayUtils.dipToPx(context, 32);
            frameImage.setVisibility(View.GONE);
        }

        // The margin is applied only when a time/comment view was found. The cast requires its
        // layout params to be margin-capable.
        if (timeCommentView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeCommentView.getLayoutParams();
            params.topMargin = marginTop;
            timeCommentView.setLayoutParams(params);
        }


    }

    @Override
    public void setData(InformationListState data) {
        super.setData(data);

        // Injection runs after super.setData and fills the @InjectView fields that setItem reads.
        ViewInjector.from(this).inject();
    }

}
