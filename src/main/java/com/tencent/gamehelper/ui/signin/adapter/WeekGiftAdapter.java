/*
 * Binds a week of GiftBean entries to rows in the same way as the monthly adapter, with
 * week-specific badges. Each row is labeled with its bean's date, reformatted into month and day,
 * and the first and last rows get extra side padding. getView resets the state views, label, tag
 * and padding on every bind so recycled rows keep nothing from earlier items. Only a claimable row
 * carries its bean as the R.id.gift_bean tag.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class WeekGiftAdapter extends BaseAdapter {

  private Context context;

  private List<GiftBean> giftList;

  /**
   * One set of options for all rows: a 5 dp rounded-corner displayer with disk and memory caching.
   */
  private DisplayImageOptions displayOptions;

  public WeekGiftAdapter(Context context, List<GiftBean> giftList) {
    this.context = context;
    this.giftList = giftList;
    int dp = 5;
    int cornerRadiusPixels = DisplayUtils.dipToPx(context, dp);
    this.displayOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(
            cornerRadiusPixels)).cacheOnDisc(true).cacheInMemory(true).build();
  }

  @Override
  public int getCount() {
    // A null list reports zero rows, so getView never indexes it.
    return giftList != null ? giftList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns the position rather than the GiftBean; the bean is reached through the list or the
    // row tag.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      // Inflated without a parent, so the inflater ignores layout params on the layout's root
      // element.
      view = LayoutInflater.from(context).inflate(R.layout.item_signin_week_gift, null);
    }

    ImageView iconView = ViewHolderUtil.findViewCached(view, R.id.iv_icon);
    ImageView iconStateView = ViewHolderUtil.findViewCached(view, R.id.iv_state);
    ImageView iconStatePassView = ViewHolderUtil.findViewCached(view, R.id.iv_state_pass);
    TextView dateView = ViewHolderUtil.findViewCached(view, R.id.tv_date);
    View frameBgView = ViewHolderUtil.findViewCached(view, R.id.v_frame_bg);

    // Indexes the list directly and relies on the count reported earlier still matching it.
    GiftBean bean = giftList.get(position);
    // Same state mapping as the monthly adapter, with week drawables. The default branch hides the
    // frame background, so it is made visible again before the switch.
    frameBgView.setVisibility(View.VISIBLE);
    switch (bean.state) {
      case GiftBean.STATE_EXPIRED:
        iconStatePassView.setImageResource(R.drawable.gift_expired);
        frameBgView.setBackgroundResource(R.drawable.gift_ungetable_bg);
        iconStateView.setVisibility(View.GONE);
        iconStatePassView.setVisibility(View.VISIBLE);
        break;
      case GiftBean.STATE_GOT:
        iconStatePassView.setImageResource(R.drawable.gift_week_got);
        frameBgView.setBackgroundResource(R.drawable.gift_ungetable_bg);
        iconStateView.setVisibility(View.GONE);
        iconStatePassView.setVisibility(View.VISIBLE);
        break;
      case GiftBean.STATE_LOCKED:
        iconStateView.setImageResource(R.drawable.gift_week_lock);
        frameBgView.setBackgroundResource(R.color.transparent);
        iconStateView.setVisibility(View.VISIBLE);
        iconStatePassView.setVisibility(View.GONE);
        break;
      case GiftBean.STATE_TOGET:
        iconStateView.setImageResource(R.drawable.gift_week_get);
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
    // Expects a dash-separated date whose second and third parts are the month and day. One
    // leading zero is stripped from each part, so "08" becomes "8", while a lone "0" is kept by
    // the length check. The label reads month + 月 + day + 日.
    if (!TextUtils.isEmpty(bean.date)) {
      String date = bean.date;
      String[] dateParts = date.split("-");
      // A string with fewer than three parts, such as one with no dash or a single dash, is shown
      // unchanged.
      if (dateParts.length > 2) {
        String month = dateParts[1];
        String day = dateParts[2];
        if (month.startsWith("0") && month.length() > 1) {
          month = month.substring(1, month.length());
        }
        if (day.startsWith("0") && day.length() > 1) {
          day = day.substring(1, day.length());
        }
        dateView.setText(month + "月" + day + "日");
      } else {
        dateView.setText(bean.date);
      }
    } else {
      // An empty or null date is passed to the label as it is.
      dateView.setText(bean.date);
    }
    // The tag is cleared on non-claimable rows because a recycled row would otherwise keep a stale
    // bean.
    if (bean.state == GiftBean.STATE_TOGET) {
      dateView.setSelected(true);
      view.setTag(R.id.gift_bean, bean);
    } else {
      dateView.setSelected(false);
      view.setTag(R.id.gift_bean, null);
    }

    // Gives 14 dp of left padding to the first row and 14 dp of right padding to the last, and
    // resets padding on reused rows. With a single item, the first branch wins, so only the left
    // padding is applied.
    if (position == 0) {
      view.setPadding(DisplayUtils.dipToPx(context, 14), 0, 0, 0);
    } else if (position == giftList.size() - 1) {
      view.setPadding(0, 0, DisplayUtils.dipToPx(context, 14), 0);
    } else {
      view.setPadding(0, 0, 0, 0);
    }

    // Loaded on every bind so a reused ImageView never keeps the previous row's icon.
    ImageLoader.getInstance().displayImage(bean.icon, iconView, displayOptions);
    return view;
  }
}
