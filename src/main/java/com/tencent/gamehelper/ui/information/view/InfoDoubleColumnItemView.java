/*
 * Lays out one row of a two-column information feed. The row's InformationBean holds a list whose
 * first two entries fill the left and right cards. setData injects the views, removes row-level
 * click handling, appends a bottom divider and hides the video-length labels. setItem then binds
 * each card's cover, title, release date, play count and a TimeAndCommentView, and tags each card
 * container with its bean and metadata for the shared itemClickListener. A row with an empty list
 * is hidden; with one entry, the right card keeps its space but is invisible and not clickable.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.ui.information.InfoUtils;

/**
 * 双列信息流-通用类
 */

public class InfoDoubleColumnItemView extends InfoItemView {

    @InjectView(R.id.iv_left)
    private ImageView leftCover;
    @InjectView(R.id.tv_left_title)
    private TextView leftTitle;
    @InjectView(R.id.tv_left_video_time)
    private TextView leftVideoTime;
    @InjectView(R.id.tv_left_time)
    private TextView leftTime;
    @InjectView(R.id.tv_left_play_times)
    private TextView leftPlayTimes;
    @InjectView(R.id.rl_left)
    private View leftContainer;
    @InjectView(R.id.left_desc_view)
    private ViewGroup leftDescView;
    @InjectView(R.id.iv_left_vlogo)
    private ImageView leftVlogo;

    @InjectView(R.id.iv_right)
    private ImageView rightCover;
    @InjectView(R.id.tv_right_title)
    private TextView rightTitle;
    @InjectView(R.id.tv_right_video_time)
    private TextView rightVideoTime;
    @InjectView(R.id.tv_right_time)
    private TextView rightTime;
    @InjectView(R.id.tv_right_play_times)
    private TextView rightPlayTimes;
    @InjectView(R.id.rl_right)
    private View rightContainer;
    @InjectView(R.id.right_desc_view)
    private ViewGroup rightDescView;
    @InjectView(R.id.iv_right_vlogo)
    private ImageView rightVlogo;

    public InfoDoubleColumnItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_video;
    }

    @Override
    protected int getTitleViewId() {
        return 0;
    }

    @Override
    public void setItem(InfoItemModel item) {
        // data comes from setData; without it, or without its informations, nothing is bound and
        // the view keeps its previous contents.
        if (data == null || data.informations == null) {
            return;
        }
        int position = item.position;
        InformationBean leftBean = null;
        InformationBean rightBean = null;
        InformationBean model = item.information;

        // A null or empty list hides the whole row. Entries past the second are ignored.
        if (model.list != null && model.list.size() > 0) {
            setVisibility(View.VISIBLE);
            leftBean = model.list.get(0);
            if (model.list.size() >= 2) {
                rightBean = model.list.get(1);
            }
        } else {
            setVisibility(View.GONE);
            return;
        }
        String formatTime = "";

        // 左边的视频数据
        ImageLoader.getInstance().displayImage(leftBean.f_icon, leftCover, imageOptions);//加载视频封面
        leftTitle.setText(leftBean.f_title);//加载视频title
        formatTime = InfoUtils.formatDate(leftBean.f_releaseTime);//处理时间
        leftTime.setText(formatTime);
        // The untagged setTag stores the bean itself; the keyed tags carry comment count, target
        // id and a flat card index. For row 3 the left card gets 6 and the right card 7, because
        // each row holds two cards.
        leftContainer.setTag(leftBean);
        leftContainer.setTag(R.id.information_detail_comment_amount, leftBean.f_commentNum);
        leftContainer.setTag(R.id.informmation_detail_target_id, leftBean.f_targetId);
        leftContainer.setTag(R.id.position, position * 2);
        leftContainer.setOnClickListener(this.itemClickListener);
        // Marks the bean as displayed; the right bean is marked only after its card is bound.
        leftBean.f_showed = 1;
        InfoItemModel viewmodel = new InfoItemModel();
        viewmodel.viewType = leftBean.f_type;
        viewmodel.information = leftBean;
        // The description model keeps the row position, not the doubled card index used in the
        // tags.
        viewmodel.position = position;

        // Old children are removed first, so rebinding a reused row does not stack several
        // TimeAndCommentViews.
        leftDescView.removeAllViews();
        TimeAndCommentView view1 = new TimeAndCommentView(context);
        view1.setInfo(data);
        view1.bindData(viewmodel);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftDescView.addView(view1, lp);

        // The channel type chooses the play-count style for both cards: live channels hide the
        // video logo and use the "人" suffix. Other channels show the logo only when f_isVideo is 1
        // and use "次".
        boolean isLive = Channel.isLive(data.channel.type);
        if (isLive) {
            leftVlogo.setVisibility(View.GONE);
            leftPlayTimes.setText(leftBean.f_playTimes + "人");
        } else {
            if (leftBean.f_isVideo == 1) {
                leftVlogo.setVisibility(View.VISIBLE);
            } else {
                leftVlogo.setVisibility(View.GONE);
            }
            leftPlayTimes.setText(leftBean.f_playTimes + "次");
        }

        // 右边的视频数据
        if (rightBean != null) {
            rightContainer.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(rightBean.f_icon, rightCover, imageOptions);
            rightTitle.setText(rightBean.f_title);
            formatTime = InfoUtils.formatDate(rightBean.f_releaseTime);
            rightTime.setText(formatTime);
            rightContainer.setTag(rightBean);
            rightContainer.setTag(R.id.information_detail_comment_amount, rightBean.f_commentNum);
            rightContainer.setTag(R.id.informmation_detail_target_id, rightBean.f_targetId);
            rightContainer.setTag(R.id.position, position * 2 + 1);
            rightContainer.setOnClickListener(this.itemClickListener);
            InfoItemModel viewmodel2 = new InfoItemModel();
            viewmodel2.viewType = rightBean.f_type;
            viewmodel2.information = rightBean;
            viewmodel2.position = position;

            // Unlike the left side, the right description container is null-checked, and the
            // description is skipped if it is absent.
            if (rightDescView != null) {
                rightDescView.removeAllViews();
                TimeAndCommentView view2 = new TimeAndCommentView(context);
                view2.setInfo(data);
                view2.bindData(viewmodel2);

                ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rightDescView.addView(view2, lp2);
            }
            if (isLive) {
                rightVlogo.setVisibility(View.GONE);
                rightPlayTimes.setText(rightBean.f_playTimes + "人");
            } else {
                if (rightBean.f_isVideo == 1) {
                    rightVlogo.setVisibility(View.VISIBLE);
                } else {
                    rightVlogo.setVisibility(View.GONE);
                }
                rightPlayTimes.setText(rightBean.f_playTimes + "次");
            }
            rightBean.f_showed = 1;
        } else {
            // INVISIBLE keeps the right card's layout space, unlike GONE. Clearing the listener
            // stops taps on the hidden card.
            rightContainer.setVisibility(View.INVISIBLE);
            rightContainer.setOnClickListener(null);
        }
    }

    @Override
    public void setData(InformationListState state) {
        super.setData(state);
        // Fields are injected only here, so setItem must not run before setData.
        ViewInjector.from(this).inject();

        // Row-level listeners are cleared so that only the card containers respond to taps.
        setOnClickListener(null);
        setOnLongClickListener(null);
        // Each call appends a new divider view to this row.
        addBottomDivider();
        leftVideoTime.setVisibility(View.GONE);
        rightVideoTime.setVisibility(View.GONE);
    }

    /**
     * 在底部添加分隔线
     */
    private void addBottomDivider() {

        View deviderView = new View(context);
        int horMargin = DisplayUtils.dipToPx(context, 16);
        // The divider is 1 px high and full width minus 16 dp on each side, pinned to the bottom
        // with a 12 dp top margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = DisplayUtils.dipToPx(context, 12);
        lp.leftMargin = horMargin;
        lp.rightMargin = horMargin;
        lp.gravity = Gravity.BOTTOM;
        deviderView.setLayoutParams(lp);
        deviderView.setBackgroundResource(R.color.c7);
        addView(deviderView);
    }
}
