/*
 * Binds a list of GiftBean entries to rows that each show one day's gift: an icon loaded through
 * ImageLoader with rounded corners, a state badge or lock, a frame background and a "第N天" label.
 * The constructor builds the image options once, and getView reuses them for every row. getView
 * reuses recycled rows, finds their children through ViewHolderUtil's cache, and resets every
 * state-dependent view on each bind so a reused row keeps nothing from its previous item. Only
 * claimable rows carry their bean as the R.id.gift_bean tag; every other row has that tag cleared
 * to null.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.GiftBean;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.List;

public class MonthGiftAdapter extends BaseAdapter {

  private Context context;

  private List<GiftBean> giftList;

  /**
   * Shared by all rows: a rounded-corner displayer plus disk and memory caching, so icons are not
   * fetched again on scroll.
   */
  private DisplayImageOptions displayOptions;

  public MonthGiftAdapter(Context context, List<GiftBean> myGiftList) {
    this.context = context;
    this.giftList = myGiftList;
    int dp = 5;
    // The corner radius is given as 5 dp and converted to pixels for the current screen density.
    int cornerRadiusPixels = DisplayUtils.dipToPx(context, dp);
    this.displayOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(
            cornerRadiusPixels)).cacheOnDisc(true).cacheInMemory(true).build();
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the adapter can exist before data arrives, and getView is
    // then never called.
    return giftList != null ? giftList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns the position, not the GiftBean; code that needs the bean must read the list or the
    // row's tag.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      // Inflated with no parent, so the inflater does not apply layout params from the layout's
      // root element.
      view = LayoutInflater.from(context).inflate(R.layout.item_signin_month_gift, null);
    }
    ImageView iconView = ViewHolderUtil.findViewCached(view, R.id.iv_icon);
    ImageView iconStateView = ViewHolderUtil.findViewCached(view, R.id.iv_state);
    ImageView iconStatePassView = ViewHolderUtil.findViewCached(view, R.id.iv_state_pass);
    TextView dayView = ViewHolderUtil.findViewCached(view, R.id.tv_date);
    View frameBgView = ViewHolderUtil.findViewCached(view, R.id.v_frame_bg);
    // The position is only valid while the list matches the count last reported; changing the list
    // without notifying the adapter can put it out of range.
    GiftBean bean = giftList.get(position);
    frameBgView.setVisibility(View.VISIBLE);
    // State 0 shows the expired badge, 1 the claimed badge, 2 the lock, 3 the claimable stroke.
    // Any other value hides the frame background, which is made visible again above on reuse.
    switch (bean.state) {
      case GiftBean.STATE_EXPIRED:
        iconStatePassView.setImageResource(R.drawable.gift_expired);
        frameBgView.setBackgroundResource(R.drawable.gift_ungetable_bg);
        iconStateView.setVisibility(View.GONE);
        iconStatePassView.setVisibility(View.VISIBLE);
        break;
      case GiftBean.STATE_GOT:
        iconStatePassView.setImageResource(R.drawable.gift_month_got);
        frameBgView.setBackgroundResource(R.drawable.gift_ungetable_bg);
        iconStateView.setVisibility(View.GONE);
        iconStatePassView.setVisibility(View.VISIBLE);
        break;
      case GiftBean.STATE_LOCKED:
        iconStateView.setImageResource(R.drawable.gift_month_lock);
        frameBgView.setBackgroundResource(R.color.transparent);
        iconStateView.setVisibility(View.VISIBLE);
        iconStatePassView.setVisibility(View.GONE);
        break;
      case GiftBean.STATE_TOGET:
        iconStateView.setImageResource(R.drawable.gift_month_get);
        frameBgView.setBackgroundResource(R.drawable.gift_get_stroke);
        iconStateView.setVisibility(View.VISIBLE);
        iconStatePassView.setVisibility(View.GONE);
        break;
      default:
        iconStateView.setVisibility(View.GONE);
        frameBgView.setVisibility(View.GONE);
        iconStatePassView.setVisibility(View.GONE);
        break;
    }
    // The label comes from the position, not the bean, so the list must be in day order: position
    // 0 shows 第1天 and position 6 shows 第7天.
    dayView.setText("第" + (position + 1) + "天");
    // Both branches are needed because rows are recycled. Without the null tag, a reused row would
    // still carry the bean of an earlier claimable day.
    if (bean.state == GiftBean.STATE_TOGET) {
      dayView.setSelected(true);
      view.setTag(R.id.gift_bean, bean);
    } else {
      dayView.setSelected(false);
      view.setTag(R.id.gift_bean, null);
    }
    // Requested on every bind, recycled rows included, so the loader replaces whatever icon the
    // reused ImageView was showing.
    ImageLoader.getInstance().displayImage(bean.icon, iconView, displayOptions);
    return view;
  }
}
