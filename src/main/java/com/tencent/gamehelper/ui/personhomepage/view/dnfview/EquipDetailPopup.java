/*
 * Shows a full-screen equipment detail popup: a name, plus a picture loaded from a URL inside a
 * scrollable area. The constructor builds the window and binds content at once, and show and
 * dismiss act on that window; if the URL is empty nothing is built, and both calls do nothing.
 * After loading, the picture is sized to a fixed width. A bottom layout is shown for tall pictures
 * and hidden by the scroll view's listener once the user reaches the end.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.utils.DisplayUtils;

public class EquipDetailPopup {
    private static final String TAG = "dnfhome|" + EquipDetailPopup.class.getSimpleName();

    private PopupWindow popupWindow;
    private View anchorView;

    public EquipDetailPopup(Context context, View anchorView, final int type, final String name, String picUrl) {
        // The early return leaves popupWindow null, which show and dismiss check for.
        if (TextUtils.isEmpty(picUrl)) {
            TLog.e(TAG, "url is empty");
            return;
        }
        TLog.d(TAG, "equip popu window, name =" + name + " url=" + picUrl);
        // Must be set before bindContent, because the image callback reads its context to convert
        // dp to pixels.
        this.anchorView = anchorView;
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_dnf_equip_detail_pop, null);
        createPopupWindow(context, rootView);
        bindContent(rootView, type, name, picUrl);
    }

    private void createPopupWindow(Context context, View rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.popup_dnf_equip, null);
        // The wrapper is a full-screen, semi-transparent black backdrop around the content;
        // tapping it dismisses the popup.
        relativeLayout.setBackgroundColor(0x4D000000);
        relativeLayout.addView(rootView);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A non-null background lets PopupWindow handle outside touches on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void bindContent(View rootView, final int type, final String name, String picUrl) {
        TextView nameText = (TextView)rootView.findViewById(R.id.tv_name);
        nameText.setText(name);
        final FrameLayout bottomLayout = (FrameLayout)rootView.findViewById(R.id.fl_bottom);
        final TextView loadingText = (TextView)rootView.findViewById(R.id.tv_loading);
        final FrameLayout frameLayout = (FrameLayout)rootView.findViewById(R.id.ll_frame);
        final ScrollBottomScrollView scrollView = (ScrollBottomScrollView)rootView.findViewById(R.id.sv_pic);

        ImageView pic = (ImageView)rootView.findViewById(R.id.iv_attr);
        ImageLoader.getInstance().displayImage(picUrl, pic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingText.setVisibility(View.INVISIBLE);
                // On failure, the scroll area shows an empty placeholder, and the failure is
                // reported with the equipment type and name.
                scrollView.setBackgroundResource(R.drawable.dnf_equip_popu_empty);
                GameStatReporter.reportEquipEvent21520(type, name, 2);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingText.setVisibility(View.INVISIBLE);
                if (loadedImage != null) {
                    // Height keeps the bitmap's aspect ratio at a 202dp width; for example, a
                    // 400x800 bitmap at density 2 gives 2 * 404 = 808px.
                    float h = loadedImage.getHeight() * 1.0f / loadedImage.getWidth() * DisplayUtils.dipToPx(anchorView.getContext(), 202);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = (int)h;
                    view.setLayoutParams(layoutParams);
                    // Above 350dp (700px at density 2, so the 808px example counts), the frame
                    // keeps its layout height and the bottom layout is shown. Otherwise the frame
                    // shrinks to the picture height, and the bottom layout keeps its current
                    // visibility.
                    if (h > DisplayUtils.dipToPx(anchorView.getContext(), 350)) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                        lp.height = (int) h;
                        frameLayout.setLayoutParams(lp);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Hides the bottom layout once the scroll view reports the end, and shows it again when
        // the user scrolls back.
        scrollView.setListener(new ScrollBottomScrollView.OnScrollBottomListener() {
            @Override
            public void onBottomStateChanged(boolean isBottom) {
                if (isBottom) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
