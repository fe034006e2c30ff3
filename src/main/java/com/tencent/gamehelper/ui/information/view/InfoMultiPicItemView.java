/*
 * Shows a title, the optional time/comment strip and a horizontal strip of thumbnails taken from a
 * comma-separated f_icon string. setData injects the list view and attaches a PicAdapter. setItem
 * splits the URLs, refreshes the adapter and copies onto the strip the same tags that onItemClick
 * reads, so tapping the strip opens the item like tapping the row. The adapter sizes cells to fit
 * three across when there are at least three pictures.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.meg7.widget.SvgImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

public class InfoMultiPicItemView extends InfoItemView {
    private PicAdapter adapter;

    @InjectView(value = R.id.hlv_pic)
    private HorizontalListView picListView;

    private String[] picUrls = new String[0];

    public InfoMultiPicItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_multi_pic;
    }

    @Override
    protected int getTitleViewId() {

        return R.id.info_title;
    }

    @Override
    protected int getTimeCommentViewId() {

        return R.id.info_time_comment_view;
    }

    /**
     * Expects a non-null item and bean. When f_icon is empty, the list is hidden and picUrls keeps
     * the previous item's URLs.
     */
    @Override
    public void setItem(InfoItemModel item) {
        super.setItem(item);
        InformationBean bean = item.information;
        if (!TextUtils.isEmpty(bean.f_icon)) {
            picListView.setVisibility(View.VISIBLE);
            // "a,b,c" yields three URLs and three cells.
            picUrls = bean.f_icon.split(",");
            adapter.notifyDataSetChanged();
        }
        else {
            picListView.setVisibility(View.GONE);
        }
        // These tags mirror what onItemClick reads: the bean, comment count, target id and
        // zero-based position.
        picListView.setTag(bean);
        picListView.setTag(R.id.information_detail_comment_amount, bean.f_commentNum);
        picListView.setTag(R.id.informmation_detail_target_id, bean.f_targetId);
        picListView.setTag(R.id.position, infoItem.position);
        picListView.setOnClickListener(itemClickListener);
    }

    @Override
    public void setData(InformationListState model) {
        super.setData(model);
        ViewInjector.from(this).inject();
        // The adapter must be created after injection, because its constructor reads picListView's
        // divider and parent padding.
        adapter = new PicAdapter();
        picListView.setAdapter(adapter);
    }

    /**
     * Feeds one SvgImageView per URL in picUrls and loads each with the base imageOptions.
     */
    private class PicAdapter extends BaseAdapter {
        private int dividerWidth;

        private int itemAreaWidth;

        private PicAdapter() {
            dividerWidth = picListView.getDividerWidth();

            ViewGroup parent = (ViewGroup) picListView.getParent();
            // Computed once, from the screen width minus the parent's horizontal padding, when
            // setData creates the adapter.
            itemAreaWidth = context.getResources().getDisplayMetrics().widthPixels
                - parent.getPaddingLeft() - parent.getPaddingRight();
        }

        @Override
        public int getCount() {
            return picUrls != null ? picUrls.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SvgImageView imageView = null;
            if (convertView == null) {
                imageView = (SvgImageView) LayoutInflater.from(getContext()).inflate(
                    R.layout.svg_imageview, null, false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = imageView;
            }
            else {
                imageView = (SvgImageView) convertView;
            }

            // Cells are 73dp high. With three or more pictures, the width fills the area three
            // across minus two dividers; for example, an area of 1080 with divider 12 gives (1080
            // - 24) / 3 = 352. With fewer pictures each cell is a fixed 111dp.
            int height = DisplayUtils.dipToPx(context, 73);
            int count = getCount();
            int width = 0;
            if (count >= 3) {
                width = (itemAreaWidth - dividerWidth * (3 - 1)) / 3;
            }
            else {
                width = DisplayUtils.dipToPx(context, 111);
            }

            imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            // Thumbnails are made non-focusable so they do not take focus inside the list.
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            ImageLoader.getInstance().displayImage(picUrls[position], imageView,
                imageOptions);
            return convertView;
        }
    }
}
