/*
 * Builds a live-room gift panel inside a FrameLayout. updateGifts stores the gift list and payment
 * parameters, then shows a single grid for up to five gifts or a paged grid of ten per page for
 * more. All grids share one selected gift and purchase count, and the item click handler, count
 * popup and custom-count layout all write to them. trySendGift checks the selection and hands gift
 * and count to the GiftCallback when the balance covers price × count; otherwise it starts a
 * payment through MidasPayManager (zero balance) or LiveRoomChargeActivity (partial balance).
 * After a successful payment, waitForRecharge polls the server balance and sends the gift once the
 * funds arrive.
 */
package com.tencent.gamehelper.ui.chat.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.LiveBalanceNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.pay.MidasPayManager;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播间礼物面板
 */
public class LiveroomGiftView extends FrameLayout {

    /**
     * 礼物对象
     */
    public static class Gift implements Serializable {
        /**
         * The selection is matched across list refreshes and grid redraws by giftId, not by object
         * identity.
         */
        public long giftId;
        public String iconUrl;// 图标地址
        public String giftName;// 礼物名称
        /**
         * A price of 0 or below marks a free gift; getView, updateCountView and trySendGift all
         * branch on price > 0.
         */
        public int price;// 礼物价格
        /**
         * Only read for free gifts: a remain of 0 or below makes trySendGift refuse the gift.
         */
        public int remain;// 剩余免费的个数
        /**
         * A free gift with remain > 0 can be sent only once countdown is 0 or below; a positive
         * value is shown as seconds on the item.
         */
        public int countdown;// 剩余免费时长（秒）
    }

    /**
     * 礼物回调接口
     */
    public interface GiftCallback extends Serializable {
        /**
         * 发送礼物
         *
         * @param gift  礼物
         * @param count 礼物个数
         */
        void sendGift(Gift gift, int count);

        /**
         * 变更余额
         *
         * @param balance 最新余额
         */
        void updateBalance(int balance);
    }

    /**
     * 礼物适配器
     */
    public class GiftAdapter extends BaseAdapter {
        /**
         * Each adapter owns its own list, so updateGifts clearing the panel's gifts list does not
         * empty an adapter already attached to a grid.
         */
        private List<Gift> gifts = new ArrayList<>();

        /**
         * Copies the element references into the private list; the adapter does not track later
         * changes to the caller's list.
         */
        public GiftAdapter(List<Gift> gifts) {
            this.gifts.clear();
            this.gifts.addAll(gifts);
        }

        public int getCount() {
            return gifts.size();
        }

        public Gift getGift(int position) {
            return gifts.get(position);
        }

        public Object getItem(int position) {
            return getGift(position);
        }

        /**
         * Every item id is 0, so click handling identifies the gift from the view tag instead of
         * the id.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given, and only finds child views on it, so every branch below
         * must reset each view's visibility and colour to avoid stale state from the recycled
         * item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Inflates with the field inflater built from the application context, not this
                // view's context.
                convertView = inflater.inflate(R.layout.gift_item, null);
            }

            ImageView icon = convertView.findViewById(R.id.icon);
            TextView name = convertView.findViewById(R.id.name);
            TextView price = convertView.findViewById(R.id.price);
            ImageView priceIcon = convertView.findViewById(R.id.price_icon);
            View gapLeft = convertView.findViewById(R.id.gap_left);
            View gapTop = convertView.findViewById(R.id.gap_top);
            View gapRight = convertView.findViewById(R.id.gap_right);
            View gapBottom = convertView.findViewById(R.id.gap_bottom);
            View selectTag = convertView.findViewById(R.id.select_tag);

            // The selected state is decided by comparing giftId with the panel-wide selectedGift,
            // so a notifyDataSetChanged after the selection changes is enough to move the
            // highlight.
            Gift gift = getGift(position);

            // 高亮选中
            if (selectedGift != null && selectedGift.giftId == gift.giftId) {
                // Both branches show all four border views; they differ only in border colour and
                // in whether the select tag shows.
                gapLeft.setVisibility(View.VISIBLE);
                gapTop.setVisibility(View.VISIBLE);
                gapRight.setVisibility(View.VISIBLE);
                gapBottom.setVisibility(View.VISIBLE);
                selectTag.setVisibility(View.VISIBLE);

                gapBottom.setBackgroundColor(0xFFF95A08);
                gapLeft.setBackgroundColor(0xFFF95A08);
                gapTop.setBackgroundColor(0xFFF95A08);
                gapRight.setBackgroundColor(0xFFF95A08);
            } else {
                // 未选中时显示灰色外框
                gapLeft.setVisibility(View.VISIBLE);
                gapTop.setVisibility(View.VISIBLE);
                gapRight.setVisibility(View.VISIBLE);
                gapBottom.setVisibility(View.VISIBLE);
                selectTag.setVisibility(View.GONE);

                gapBottom.setBackgroundColor(0xFF666666);
                gapLeft.setBackgroundColor(0xFF666666);
                gapTop.setBackgroundColor(0xFF666666);
                gapRight.setBackgroundColor(0xFF666666);
            }

            //加载图标
            ImageLoader.getInstance().displayImage(gift.iconUrl, icon, DisplayUtils.emptyOptions);
            name.setText(gift.giftName);

            // 如果是收费礼物，显示价格
            if (gift.price > 0) {
                // The empty-string concatenation makes setText receive a CharSequence; passing the
                // int directly would be treated as a string resource id.
                price.setText("" + gift.price);
                price.setTextColor(Color.WHITE);

                priceIcon.setVisibility(View.VISIBLE);
            } else { // 否则显示免费
                // A free gift gets one of three labels: remain of 0 or below gives a fixed label,
                // remain > 0 with countdown > 0 shows the seconds (countdown 30 gives "30s"), and
                // otherwise a second fixed label.
                if (gift.remain <= 0) {
                    price.setText("\u9694\u65e5\u9886\u53d6");
                } else if (gift.remain > 0 && gift.countdown > 0) {
                    price.setText(gift.countdown + "s");
                } else {
                    price.setText("\u514d\u8d39");
                }
                price.setTextColor(0xFF24BAF6);
                priceIcon.setVisibility(View.GONE);
            }
            // The tag is what itemClickListener reads to learn which gift was clicked.
            convertView.setTag(gift);

            return convertView;
        }
    }

    /**
     * 礼物项点击相应处理
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // One listener instance is shared by the sample grid and by every page grid in the pager
        // layout.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks on views without a Gift tag are ignored.
            if (null == view.getTag() || !(view.getTag() instanceof Gift)) {
                return;
            }
            Gift gift = (Gift) view.getTag();
            // 如果点击的还是之前礼物，忽略这次事件
            if (selectedGift == null || selectedGift.giftId == gift.giftId) {
                return;
            }

            // Choosing a different gift always resets the count to 1, so a count picked for the
            // previous gift is not carried over.
            selectedGift = gift;
            count = 1;

            //刷新界面显示
            if (null != parent && null != parent.getAdapter() && parent.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
            //更新选中礼物显示
            updateCountView();
        }
    };

    /**
     * 主线程Handler，用于处理充值结果查询的返回
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 直播间回调接口
     */
    private GiftCallback giftCallback;
    /**
     * 礼物选项布局
     */
    private View sampleView;

    /**
     * Holds the paged layout used for more than five gifts; after updateGifts at most one of
     * sampleView and multiplePagerView is non-null, and refreshGifts and setBalance branch on
     * which one it is.
     */
    private View multiplePagerView;
    /**
     * 自定义购买布局
     */
    private View customizeView;
    /**
     * 选择数量显示框
     */
    private View countFrame;
    /**
     * 所有礼物列表
     */
    private List<Gift> gifts = new ArrayList<>();
    /**
     * gifts分组后列表，每组显示10个
     */
    private List<List<Gift>> giftPages = new ArrayList<>();
    /**
     * 当前选择的礼物
     */
    private Gift selectedGift;
    /**
     * 当前选择购买个数
     */
    private int count = 1;
    /**
     * 购买个数选择列表
     */
    private String[] countOptions = null;
    /**
     * 当前用户余额
     */
    private int balance;
    /**
     * 当前角色ID
     */
    private long roleId;

    /**
     * 充值用参数1
     */
    private String offerId;
    /**
     * 充值用参数2
     */
    private int rate;
    /**
     * 充值用参数3
     */
    private String platform;
    /**
     * 选择购买个数列表的弹出框
     */
    private PopupWindow countPopup;
    /**
     * 获取系统LayoutInflater用于动态加载布局
     */
    private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());

    /**
     * Inflated from the application context returned by PushManager, used only by
     * GiftAdapter.getView.
     */
    public LiveroomGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveroomGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveroomGiftView(Context context) {
        super(context);
    }

    /**
     * 设置回调
     *
     * @param callback 回调接口
     */
    public void setGiftCallback(GiftCallback callback) {
        this.giftCallback = callback;
    }

    /**
     * 更新礼物列表
     *
     * @param newGifts 新的礼物列表
     * @param balance  当前余额
     * @param roleId   当前角色ID
     * @param rate     用于充值时参数
     * @param offerId  用于充值时参数
     * @param platform 用于充值时参数
     */
    public void updateGifts(List<Gift> newGifts, int balance, long roleId, int rate, String offerId, String platform) {
        // Clears both lists and replaces the payment parameters before looking at newGifts, so a
        // null or empty call still updates balance, roleId and the payment values.
        gifts.clear();
        giftPages.clear();
        this.balance = balance;
        this.roleId = roleId;
        this.rate = rate;
        this.offerId = offerId;
        this.platform = platform;

        // The progress bar is looked up among this view's existing children and serves as the
        // loading indicator while no gifts are present.
        ProgressBar progressBar = findViewById(R.id.progressBar);

        // Removes every previously built layout, including a custom-count layout, so repeated
        // updates do not stack views in the FrameLayout.
        if (sampleView != null) {
            removeView(sampleView);
            sampleView = null;
        }
        if (multiplePagerView != null) {
            removeView(multiplePagerView);
            multiplePagerView = null;
        }
        if (customizeView != null) {
            removeView(customizeView);
            customizeView = null;
        }

        if(null != newGifts && newGifts.size() > 0) {
            gifts.addAll(newGifts);

            // Pages are built only above five gifts, matching the threshold in chooseLayout. For
            // 23 gifts: 23 / 10 = 2, remainder 3 adds a page, giving 3 pages; gift i goes to page
            // i / 10, so the pages hold 10, 10 and 3.
            if(newGifts.size() > 5) {
                int groupCount = newGifts.size() / 10;
                if (newGifts.size() % 10 > 0) {
                    groupCount++;
                }
                for(int i = 0; i < groupCount; i++) {
                    giftPages.add(new ArrayList<Gift>());
                }
                for(int i = 0; i < newGifts.size(); i++) {
                    giftPages.get(i / 10).add(newGifts.get(i));
                }
            }

            if(null != progressBar) {
                progressBar.setVisibility(GONE);
            }

            // 每次更新礼物列表需要修正当前选择的礼物
            if (selectedGift != null && count > 0) {
                // Looks up the old selection by giftId in the new list and swaps in the new
                // object, so price, remain and countdown come from the fresh data.
                boolean findIt = false;
                // 更新的礼物列表中可能有进行中被选择的礼物了，此时更换为新的普通礼物对象
                for (Gift gift : gifts) {
                    if (gift.giftId == selectedGift.giftId) {
                        selectedGift = gift;
                        findIt = true;
                        break;
                    }
                }
                // 如果未找到选中的礼物，恢复默认选中第一个
                if (!findIt) {
                    // The list is non-empty here, so index 0 always exists.
                    selectedGift = gifts.get(0);
                    count = 1;
                }
            } else {
                selectedGift = gifts.get(0);
                count = 1;
            }

            // 根据礼物数量创建布局
            chooseLayout();
        } else {
            // With no gifts the progress bar is shown, no layout is built, and selectedGift keeps
            // whatever object it held before.
            if(null != progressBar) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 创建想要的礼物布局
     */
    private void chooseLayout() {
        // The five-gift threshold must stay equal to the one in updateGifts; otherwise the pager
        // layout would be built from an empty giftPages.
        if(null != gifts && gifts.size() > 0) {
            if (gifts.size() <= 5) {
                buildSampleLayout();
            } else {
                buildPagerLayout();
            }
        }
    }

    /**
     * 刷新GridView界面、刷新选中礼物所有界面显示
     */
    public void refreshGifts() {
        // Only redraws existing grids and the count box; it does not rebuild the layout, so use
        // updateGifts when the set of gifts changes.
        if(sampleView != null) {
            GridView gridView = sampleView.findViewById(R.id.sample_gridview);
            if (gridView.getAdapter() != null && gridView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        } else if (multiplePagerView != null) {
            ViewPager pager = multiplePagerView.findViewById(R.id.gift_pager);
            // This local count is the number of page views currently attached to the pager, not
            // the purchase count field. Only these attached pages are notified.
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View pagerItem = pager.getChildAt(i);
                View giftView =  pagerItem.findViewById(R.id.gift_grid);
                if (giftView instanceof GridView && ((GridView) giftView).getAdapter() != null && ((GridView) giftView).getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) ((GridView) giftView).getAdapter()).notifyDataSetChanged();
                }
            }
        }
        updateCountView();
    }

    /**
     * 图文布局（礼物不超过5个时使用）
     */
    private void buildSampleLayout() {
        // Inflates with this view's own context, so theme attributes of the host apply here,
        // unlike the item layouts.
        sampleView = LayoutInflater.from(getContext()).inflate(R.layout.liveroom_gift_sample, null);
        GridView gridView = sampleView.findViewById(R.id.sample_gridview);
        gridView.setAdapter(new GiftAdapter(gifts));
        gridView.setOnItemClickListener(itemClickListener);
        TextView remainTextView = sampleView.findViewById(R.id.remaining);
        TextView rechargeTextView = sampleView.findViewById(R.id.recharge);

        // countFrame must be set before updateCountView runs below, or the count text and dropdown
        // arrow would not be updated.
        countFrame = sampleView.findViewById(R.id.countframe);
        Button sendButton = sampleView.findViewById(R.id.sendgift);

        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                trySendGift();
            }
        });

        this.addView(sampleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rechargeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecharge();
            }
        });
        // Shows the current count and enables or hides the dropdown depending on whether the
        // selected gift is paid.
        updateCountView();
        // The balance label is a fixed text prefix followed by the number; setBalance rewrites it
        // the same way.
        remainTextView.setText("\u5269\u4f59\uff1a" + balance);
    }

    /**
     * ViewPager布局（每页显示10个礼物）
     */
    private void buildPagerLayout() {
        multiplePagerView = LayoutInflater.from(getContext()).inflate(R.layout.liveroom_gift_multiple, null);
        ViewPager pager = multiplePagerView.findViewById(R.id.gift_pager);
        TextView remainTextView = multiplePagerView.findViewById(R.id.remaining);
        TextView rechargeTextView = multiplePagerView.findViewById(R.id.recharge);
        countFrame = multiplePagerView.findViewById(R.id.countframe);
        Button sendButton = multiplePagerView.findViewById(R.id.sendgift);
        List<View> pages = new ArrayList<>();
        GridView gridView;
        // Each page gets its own GridView and GiftAdapter over its slice of at most ten gifts,
        // while all pages share itemClickListener and therefore one selection.
        for (List<Gift> groups : giftPages) {
            gridView = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.liveroom_gift_pager_item, null);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setAdapter(new GiftAdapter(groups));
            pages.add(gridView);
        }
        pager.setAdapter(new GiftPagerAdapter(pages));
        CirclePageIndicator indicator = multiplePagerView.findViewById(R.id.gift_indicator);
        indicator.setViewPager(pager);
        // The indicator is hidden but still takes up space when there is only one page, which
        // happens for 6 to 10 gifts.
        if(pager.getAdapter().getCount() <= 1) {
            indicator.setVisibility(INVISIBLE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trySendGift();
            }
        });

        this.addView(multiplePagerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rechargeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecharge();
            }
        });
        updateCountView();
        remainTextView.setText("\u5269\u4f59\uff1a" + balance);
    }

    /**
     * 显示自定义礼物数量布局
     */
    private void showCustomizeLayout() {
        // Needs a selection because the layout shows the selected gift's icon, name and price.
        if (selectedGift == null || count <= 0) {
            return;
        }

        // The grid layouts are only hidden, not removed; updateGifts later removes all three
        // layouts and builds a fresh grid.
        if (sampleView != null) {
            sampleView.setVisibility(GONE);
        }
        if (multiplePagerView != null) {
            multiplePagerView.setVisibility(GONE);
        }
        // Removes any earlier custom layout so reopening it does not stack a second copy.
        if (customizeView != null) {
            removeView(customizeView);
            customizeView = null;
        }
        customizeView = LayoutInflater.from(getContext()).inflate(R.layout.liveroom_customize_layout, null);
        this.addView(customizeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = customizeView.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(selectedGift.iconUrl, image, DisplayUtils.emptyOptions);
        TextView giftName = customizeView.findViewById(R.id.name);
        giftName.setText(selectedGift.giftName);
        final EditText input = customizeView.findViewById(R.id.input);
        final TextView moneyTextView = customizeView.findViewById(R.id.money);
        final TextView resMoneyTextView = customizeView.findViewById(R.id.resmoney);
        // Starts by showing the full balance, since no quantity has been typed yet.
        resMoneyTextView.setText("" + balance);
        Button sendButton = customizeView.findViewById(R.id.send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String countText = editable.toString();
                // Empty or non-numeric input leaves num at 0, so the cost shows 0 and the
                // remaining balance shows the full balance.
                int num = 0;
                try {
                    num = Integer.valueOf(countText);
                } catch (Exception e) {
                }
                // For a price of 20, input 3 and a balance of 100, the cost shows 60 and the
                // remainder shows 40; the remainder goes negative when the balance is short.
                moneyTextView.setText("" + num * selectedGift.price);
                resMoneyTextView.setText("" + (balance - num * selectedGift.price));
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String countText = input.getText().toString();
                int newCount = 0;
                try {
                    newCount = Integer.valueOf(countText);
                } catch (Exception e) {
                }
                // Accepts only 1 to 1314. Only then is count overwritten before trySendGift, so a
                // rejected value leaves the previous count in place.
                if (newCount <= 0) {
                    TGTToast.showToast("\u8bf7\u8f93\u5165\u8d2d\u4e70\u6570\u91cf");
                } else if (newCount > 1314) {
                    TGTToast.showToast("\u6700\u591a\u53ea\u80fd\u8d2d\u4e701314\u4e2a\u793c\u7269");
                } else if (newCount > 0 && selectedGift != null) {
                    count = newCount;
                    trySendGift();
                }
            }
        });
    }

    /**
     * 更新选中礼物显示
     */
    private void updateCountView() {
        // Does nothing before a selection exists or while count is invalid, leaving the count box
        // as it was.
        if (selectedGift == null || count <= 0) {
            return;
        }

        if(null != countFrame) {
            TextView textView;
            // Uses the same string concatenation as getView, so setText is not treated as a
            // resource id.
            textView = countFrame.findViewById(R.id.count);
            textView.setText("" + count);

            //只有收费礼物才可自定义数量
            if (selectedGift.price > 0) {
                // Only paid gifts make the count box open the dropdown. For free gifts the click
                // listener is cleared and the arrow and gap are hidden, so their count stays at 1.
                countFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCountDropdown(countFrame);
                    }
                });
                countFrame.findViewById(R.id.gap).setVisibility(View.VISIBLE);
                countFrame.findViewById(R.id.countmore).setVisibility(View.VISIBLE);
            } else {
                countFrame.setOnClickListener(null);
                countFrame.findViewById(R.id.gap).setVisibility(View.GONE);
                countFrame.findViewById(R.id.countmore).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置购买个数选项
     *
     * @param options 选项列表
     */
    public void setCountOptions(String[] options) {
        // The array is kept by reference and read each time the dropdown opens; until it is set,
        // showCountDropdown returns without showing anything.
        countOptions = options;
    }

    /**
     * Asks the server for the balance. previousBalance is the value before payment, wait is the
     * number of retries left, and gift and count are the send to perform once the money arrives.
     */
    private void waitForRecharge(final int previousBalance, final int wait, final Gift gift, final int count) {
        // The balance request is scoped to the game id of the current game info held by
        // AccountMgr.
        LiveBalanceNetScene scene = new LiveBalanceNetScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, final JSONObject responses, Object reqData) {
                // A failed request, an error code, or a response without a data object ends
                // polling at once with no retry; only the progress dialog is hidden.
                if (flag != 0 || errCode != 0) {
                    hideProgressOnMain();
                    return;
                }
                if (null == responses || null == responses.optJSONObject("data")) {
                    hideProgressOnMain();
                    return;
                }

                // Reading the result, showing toasts and invoking callbacks all happen on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // optInt yields 0 when balance is missing, which counts as not yet
                        // arrived.
                        int newAmount = responses.optJSONObject("data").optInt("balance");
                        // 金额未到账，3秒后重新查询
                        if (newAmount <= previousBalance) {
                            if(wait > 0) {
                                // Each retry is scheduled 3000 ms later on a handler bound to the
                                // network looper from DeviceInfo, not on the main handler.
                                Handler netHandler = new Handler(DeviceInfo.getInstance().getNetLooper());
                                netHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitForRecharge(previousBalance, wait - 1, gift, count);
                                    }
                                }, 3 * 1000);
                            } else {
                                TGTToast.showToast("\u83b7\u53d6\u5145\u503c\u7ed3\u679c\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u94f6\u884c\u5230\u8d26\u6709\u5ef6\u8fdf\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u8fdb\u5165\u5145\u503c\u9875\u9762\u5237\u65b0\u4f59\u989d");
                                Activity activity = ViewUtils.getActivity(LiveroomGiftView.this);
                                if (activity != null && activity instanceof BaseActivity) {
                                    ((BaseActivity) activity).hideProgress();
                                }
                            }
                            // Returning here skips the success path both after scheduling a retry
                            // and after giving up.
                            return;
                        }
                        // 充值成功，刷新余额
                        balance = newAmount;

                        TGTToast.showToast("\u5145\u503c\u6210\u529f");
                        Activity activity = ViewUtils.getActivity(LiveroomGiftView.this);
                        if (activity != null && activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hideProgress();
                        }

                        // The balance label is not refreshed here; only setBalance rewrites it, so
                        // the new value reaches the UI through the callback's caller.
                        if (giftCallback != null) {
                            giftCallback.updateBalance(balance);
                        }

                        // 余额足够时，继续送出当前选中的礼物
                        if (null != gift && count > 0 && gift.price > 0) {
                            // Sends only a paid gift, and only if the new balance covers the full
                            // cost. For price 50 and count 2 the balance must be at least 100; a
                            // balance still short gets no send and no message.
                            if (balance >= gift.price * count && giftCallback != null) {
                                giftCallback.sendGift(gift, count);
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Used by the early exits of waitForRecharge, whose listener does not otherwise post to the
     * main thread.
     */
    private void hideProgressOnMain() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ViewUtils.getActivity(LiveroomGiftView.this);
                if (activity != null && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideProgress();
                }
            }
        });
    }

    /**
     * 更新当前用户余额
     *
     * @param newBalance 新的用户余额
     */
    public void setBalance(int newBalance) {
        // Updates whichever grid layout exists. The remaining-balance figure in an open custom
        // layout is not changed, and the stored balance is replaced even when no layout exists.
        balance = newBalance;

        if(sampleView != null) {
            // Both branches write the same prefix and number format used by the build methods.
            final TextView remainTextView = sampleView.findViewById(R.id.remaining);
            remainTextView.setText("\u5269\u4f59\uff1a" + balance);
        } else if(multiplePagerView != null) {
            TextView remainTextView = multiplePagerView.findViewById(R.id.remaining);
            remainTextView.setText("\u5269\u4f59\uff1a" + balance);
        }
    }

    /**
     * 尝试发送礼物：余额充足时触发回调，不足时进入充值流程
     */
    private void trySendGift() {
        // The checks run in order: a selection, a positive count, and for free gifts a remaining
        // quota with a finished countdown; each failure shows a toast and returns.
        if (selectedGift == null) {
            TGTToast.showToast("\u8bf7\u9009\u62e9\u9700\u8981\u8d60\u9001\u7684\u793c\u7269");
            return;
        } else if (count <= 0) {
            TGTToast.showToast("\u8bf7\u9009\u62e9\u9700\u8981\u8d60\u9001\u793c\u7269\u7684\u6570\u91cf");
            return;
        } else if (selectedGift.price <= 0 && selectedGift.remain <= 0) {
            TGTToast.showToast("\u514d\u8d39\u793c\u7269\u5df2\u7528\u5b8c");
            return;
        } else if (selectedGift.price <= 0 && selectedGift.remain > 0 && selectedGift.countdown > 0) {
            TGTToast.showToast("\u5012\u8ba1\u65f6\u5b8c\u540e\u624d\u80fd\u8d60\u9001\u514d\u8d39\u793c\u7269");
            return;
        }

        // Takes the gift and count at click time into finals, so the payment callback and
        // waitForRecharge use these values even if the selection changes while payment is in
        // progress.
        final Gift gift = selectedGift;
        final int count = this.count;
        // For a free gift the cost is 0 or below, so any non-negative balance takes the
        // direct-send branch.
        int needCount = gift.price * count;
        if (balance >= needCount) { // 金额充足直接触发送礼回调
            if (giftCallback != null) {
                giftCallback.sendGift(gift, count);
            }
        } else { // 否则进入充值
            if (balance <= 0) {  // 余额为0，直接调用midas唤起支付
                // With zero or negative balance the SDK is asked to pay the full cost. Nothing
                // happens at all when the view has no enclosing Activity.
                final Activity activity = ViewUtils.getActivity(this);
                if(activity != null) {
                    // payGame is called first, then payVirtualCoin with the full cost and a
                    // callback that handles the result.
                    MidasPayManager.getInstance().payGame(activity, offerId, platform);
                    MidasPayManager.getInstance().payVirtualCoin(activity, needCount, ViewUtils.getCurrentUserId(), offerId, platform, new IAPMidasPayCallBack() {
                        public void MidasPayNeedLogin() {
                            TGTToast.showToast("\u767b\u9646\u6001\u5931\u6548\uff0c\u652f\u4ed8\u5931\u8d25");
                            // When the SDK reports an expired login, expired accounts are
                            // re-logged through LoginUtil with the application context.
                            LoginUtil.reloginExpiredAccounts(PushManager.getInstance().getContext());
                        }

                        public void MidasPayCallBack(APMidasResponse response) {
                            // Result 0 starts the progress dialog and polling; -1, 2 and 3 only
                            // show a toast; any other code is ignored silently.
                            if (response.resultCode == 0) {
                                // 成功，向服务器请求余额
                                TGTToast.showToast("\u652f\u4ed8\u6210\u529f");
                                Activity topActivity = ViewUtils.getActivity(LiveroomGiftView.this);
                                if(null != topActivity && topActivity instanceof BaseActivity) {
                                    ((BaseActivity) topActivity).showProgress("\u6b63\u5728\u83b7\u53d6\u5145\u503c\u7ed3\u679c\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
                                }
                                // The baseline is read from the balance field when the callback
                                // fires, and polling retries up to five times after the first
                                // query.
                                waitForRecharge(balance, 5, gift, count);
                            } else if (response.resultCode == -1) {
                                // 支付失败
                                TGTToast.showToast("\u652f\u4ed8\u6d41\u7a0b\u5931\u8d25");
                            } else if (response.resultCode == 2) {
                                TGTToast.showToast("\u7528\u6237\u53d6\u6d88\u652f\u4ed8");
                            } else if (response.resultCode == 3) {
                                TGTToast.showToast("\u652f\u4ed8\u53c2\u6570\u9519\u8bef\u53c2\u6570\u9519\u8bef");
                            }
                        }
                    });
                }
            } else { // 余额>0，但是不足，唤起内置充值页面
                // Rounds the shortfall up to a multiple of 100. For a cost of 250 and a balance of
                // 80 the difference is 170 and becomes 200; an exact 300 stays 300.
                int difference = needCount - balance;
                if(difference % 100 != 0) {
                    difference = ((difference / 100) + 1) * 100;
                }
                Context context = getContext();
                Intent intent = new Intent(context, LiveRoomChargeActivity.class);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_BALANCE", balance);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_DIFFERENCE", difference);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_ROLEID", roleId);
                // The gift is passed as a Serializable extra together with the count taken at
                // click time.
                intent.putExtra("LIVEROOMCHARGEACTIVITY_GIFT", selectedGift);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_SELECTCOUNT", count);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_OFFERID", offerId);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_RATE", rate);
                intent.putExtra("LIVEROOMCHARGEACTIVITY_PF", platform);
                // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK
                // on Android.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * 显示代购买礼物个数选择弹出框
     *
     * @param view 用于作为弹出框的依赖对象
     */
    private void showCountDropdown(final View view) {
        // Returns quietly when no options were set with setCountOptions.
        if (countOptions == null || countOptions.length <= 0) {
            return;
        }

        // The arrow switches while the popup is open and is restored by the dismiss listener
        // below.
        final ImageView arrowView = countFrame.findViewById(R.id.countmore);
        arrowView.setImageResource(R.drawable.liveroom_arrow_down);

        // 创建popupwindow的layout
        LayoutInflater inflater = (LayoutInflater) PushManager.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ListView listView = (ListView) inflater.inflate(R.layout.liveroom_count_dialog, null);

        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < countOptions.length; i++) {
            // The label that opens the custom layout is wrapped in a coloured span; all other
            // entries stay plain strings.
            if (countOptions[i].equals("\u81ea\u5b9a\u4e49")) {
                SpannableString str = new SpannableString("\u81ea\u5b9a\u4e49");
                str.setSpan(new ForegroundColorSpan(0xFFF95A08), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                items.add(str);
            } else {
                items.add(countOptions[i]);
            }
        }
        // ArrayAdapter shows each item through toString into the popup_item text view.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), R.layout.liveroom_popup_window_item, R.id.popup_item, items);
        listView.setAdapter(adapter);
        countPopup = new PopupWindow(listView);
        countPopup.setWidth(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 80));
        countPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        countPopup.setFocusable(true);
        // A background drawable is set with outside touch enabled so that touches outside the
        // popup dismiss it.
        countPopup.setBackgroundDrawable(new BitmapDrawable());
        countPopup.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // toString on the SpannableString gives its plain text, so the custom label still
                // compares equal here.
                String option = items.get(pos).toString();
                if (TextUtils.equals("\u81ea\u5b9a\u4e49", option)) {
                    showCustomizeLayout();
                } else {
                    // Any option other than the custom label must parse as an integer or
                    // Integer.valueOf throws; the value becomes the count without a range check.
                    count = Integer.valueOf(option);
                    updateCountView();
                }
                // Dismissing also fires the listener that restores the arrow icon.
                countPopup.dismiss();
            }
        });
        // Placed from the window's bottom-left corner, at the anchor's x offset and 35.5 dp above
        // the bottom edge.
        countPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, view.getLeft(), (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 35.5f));
        countPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setImageResource(R.drawable.liveroom_arrow_up);
            }
        });
    }

    /**
     * 隐藏选择礼物个数弹出框
     */
    public void dismissCountPopup() {
        // Does nothing if no popup has been created yet; otherwise it dismisses the last one
        // created.
        if (countPopup != null) {
            countPopup.dismiss();
        }
    }

    /**
     * 开始充值（跳转内置充值界面）
     */
    private void startRecharge() {
        // A manual recharge sends a zero difference and no gift or count extras, unlike the
        // shortfall path in trySendGift.
        Context context = getContext();
        Intent intent = new Intent(context, LiveRoomChargeActivity.class);
        intent.putExtra("LIVEROOMCHARGEACTIVITY_BALANCE", balance);
        intent.putExtra("LIVEROOMCHARGEACTIVITY_DIFFERENCE", 0);// 用户自己充值，不需要附带差额
        intent.putExtra("LIVEROOMCHARGEACTIVITY_ROLEID", roleId);
        intent.putExtra("LIVEROOMCHARGEACTIVITY_OFFERID", offerId);
        intent.putExtra("LIVEROOMCHARGEACTIVITY_RATE", rate);
        intent.putExtra("LIVEROOMCHARGEACTIVITY_PF", platform);
        if(!(context instanceof  Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * 解析礼物对象
     *
     * @param jsonObject 礼物对象JSON
     * @return 礼物
     */
    public static Gift parseGift(JSONObject jsonObject) {
        // Returns null for a null object; missing fields fall back to 0 or an empty string through
        // the opt getters.
        if(null == jsonObject) {
            return null;
        }
        Gift gift = new Gift();
        gift.giftId = jsonObject.optLong("id");
        // The icon URL is built from a fixed base, the gift id and ".png"; no icon field is read
        // from the JSON.
        gift.iconUrl = "http://cdn.giftserver.example/gift/" + gift.giftId + ".png";
        gift.giftName = jsonObject.optString("name");
        gift.price = jsonObject.optInt("price");
        gift.remain = jsonObject.optInt("remain");
        gift.countdown = jsonObject.optInt("countdown");

        return gift;
    }

    /**
     * 礼物ViewPager的数据适配
     */
    private static class GiftPagerAdapter extends PagerAdapter {
        /**
         * Holds page views built in advance, one GridView per page, kept for the adapter's whole
         * lifetime.
         */
        private List<View> views = new ArrayList<>();

        public GiftPagerAdapter(List<View> allViews) {
            views.clear();
            if(null != allViews) {
                views.addAll(allViews);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager but stays in the list, so instantiateItem can add
            // the same view back later.
            container.removeView(views.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited behaviour treats every page as unchanged, so the pager never drops or
            // reorders pages after setup.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view for that position and returns the same view as the page key.
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Also fires when an ancestor's visibility changes, because changedView is not checked.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        try {
            // While the panel is visible the window pans for the soft keyboard so the
            // custom-quantity input stays reachable; when hidden it switches to adjusting nothing.
            if (visibility == View.VISIBLE) {
                Activity activity = ViewUtils.getActivity(this);
                if(activity != null) {
                    int value = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
                    activity.getWindow().setSoftInputMode(value);
                }
            } else {
                Activity activity = ViewUtils.getActivity(this);
                if(activity != null) {
                    activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        } catch (Throwable e) {
            // setSoftInputMode()可能抛出异常，因此捕获
        }
    }
}
