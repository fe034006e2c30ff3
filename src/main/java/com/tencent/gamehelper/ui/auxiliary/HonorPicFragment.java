/*
 * Shows one tab of honor screenshots as list rows of at most two pictures from the same day, with
 * a date header only where the day changes from the row above. The TAB_ID argument picks a picture
 * type. loadPictures copies the host HonorPicActivity's pictures, either the full list or one type
 * group for the current role, into picInfos. buildItems then pairs them into rows and setItems
 * hands the rows to the pageable base. Selection is driven by notifications: editModeListener
 * turns the choice marks and the header tips on or off, a tap on a choice mark posts an
 * HonorPicEntry, and picLoadListener drops removed images. Listeners are registered in
 * onActivityCreated and unregistered in onDestroy. Tab 6 ignores every refresh.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.base.inject.ContentView;
import com.tencent.base.notification.NotificationCenter;
import com.tencent.base.notification.NotificationListener;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.common.collection.DateFormatter;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.honor_img.HonorImageCardView;
import com.tencent.honor_img.HonorImageItemBean;
import com.tencent.honor_img.HonorPicInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HonorPicFragment extends PageableFragment<HonorImageItemBean> implements EventListener {

    protected int tabId = 0;

    /**
     * Flat list of the loaded pictures. Each picture's postion is set by buildItems to its index
     * here, and openPreview uses that index as the starting page.
     */
    protected final List<HonorPicInfo> picInfos = new ArrayList<>();

    public void setChoiceMap(Map<String, Object> choiceMap) {
        this.choiceMap = choiceMap;
    }

    /**
     * Keys are image ids. setChoiceMap stores the map it is given, so clearing it in showEditTips
     * also affects any other holder of that map.
     */
    private Map<String, Object> choiceMap;  // honor pic id
    protected boolean editMode;

    private PicAdapter picAdapter;

    private View tipsView;

    @Override
    protected void initList() {
        // listView and refreshLayout are used only after the base setup has run. Pull-to-refresh
        // is disabled, and reloads arrive through eventProc instead.
        super.initList();
        listView.setDividerHeight(0);
        refreshLayout.setEnabled(false);

        parseArguments();

        FragmentActivity activity = getActivity();
        // Edit mode starts from the host's manageMode only when the host is an HonorPicActivity;
        // otherwise it stays false until editModeListener changes it.
        if (activity instanceof HonorPicActivity) {
            editMode = ((HonorPicActivity) activity).manageMode;
        }
    }

    @Override
    protected HolderListAdapter createAdapter() {
        // Built only once. picAdapter keeps the typed PicAdapter reference for the edit-mode
        // listeners.
        if (adapter == null) {
            picAdapter = new PicAdapter(getActivity());
            adapter = picAdapter;
        }
        return adapter;
    }

    @Override
    public void onContentRefresh() {
    }

    private static final String TAG = "HonorPicFragment";
    private int picType;

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.getSerializable("CHOICEID_MAP_KEY") != null) {
                setChoiceMap((Map<String, Object>) args.getSerializable("CHOICEID_MAP_KEY"));
            }
            tabId = args.getInt("TAB_ID", 0);


            // Tab 0 maps to type 0, which loadPictures treats as "all pictures". Tabs 1 to 4 map
            // to single GameEvent kinds, tab 6 leaves picType at its default of 0, and any other
            // tab, 5 included, shows MVP pictures. With no arguments at all, both tabId and
            // picType stay 0.
            if (tabId == 0) {
                picType = 0;
            } else if (tabId == 1) {
                picType = GameEvent.PentaKill.getVal();
            } else if (tabId == 2) {
                picType = GameEvent.QuataryKill.getVal();
            } else if (tabId == 3) {
                picType = GameEvent.TripleKill.getVal();
            } else if (tabId == 4) {
                picType = GameEvent.Odyssey.getVal();
            } else if (tabId == 6) {
                // 时间轴页不设置图片类型
            } else {
                picType = GameEvent.MVP.getVal();
            }
        }
        TLog.i(TAG, "tabId:" + tabId + ", pictype:" + picType);
    }

    /**
     * Walks the list once and lets a row take the next picture as its second card only if both
     * format to the same day. Example with days D1, D1, D1, D2: row 1 is (p0, p1) with the header
     * shown because the previous date is ""; row 2 is (p2) alone because p3 is on D2, and its
     * header is hidden because its date equals the previous row's; row 3 is (p3) with the header
     * shown.
     */
    protected List<HonorImageItemBean> buildItems(List<HonorPicInfo> honorInfos) {
        String frontCreateTime = "";
        String curCreateTime = "";
        List<HonorImageItemBean> samedayItems = new ArrayList<>();
        int startPos = 0;
        int i = 0, pureIndex = 0;
        for (i = startPos; i < honorInfos.size(); ) {
            HonorPicInfo firstItemBean = honorInfos.get(i);
            pureIndex = i;
            i++;
            firstItemBean.postion = pureIndex;

            // If the timestamp cannot be formatted, curCreateTime keeps the previous row's value.
            try {
                curCreateTime = DateFormatter.format(firstItemBean.f_timeStamp, "yyyy-MM-dd");
            } catch (IllegalArgumentException e) {
                TLog.e(TAG, "" + e.getMessage());
            }
            HonorImageItemBean itemBean = new HonorImageItemBean();
            // With "yyyy-MM-dd", substring(5) gives "MM-dd" and substring(0, 4) gives the year.
            // The length checks cover the empty string left when the very first timestamp cannot
            // be formatted.
            itemBean.monDayStr = curCreateTime.length() >= 5 ? curCreateTime.substring(5) : "";
            itemBean.yearStr = curCreateTime.length() >= 4 ? curCreateTime.substring(0,4) : "";
            itemBean.imageDate = curCreateTime;
            itemBean.frontImageDate = frontCreateTime;
            itemBean.firstItemBean = firstItemBean;
            HonorPicInfo secendItemBean = null;
            if (honorInfos.size() > i) {
                secendItemBean = honorInfos.get(i);
                try {
                    // If the second picture's timestamp fails to format, it is not paired and it
                    // starts the next row instead.
                    if (DateFormatter.format(secendItemBean.f_timeStamp, "yyyy-MM-dd").equals(curCreateTime)) {
                        itemBean.secendItemBean = secendItemBean;
                        pureIndex = i;
                        i++;
                        secendItemBean.postion = pureIndex;
                    }
                } catch (IllegalArgumentException e) {
                    TLog.e(TAG, "" + e.getMessage());
                }
            }
            samedayItems.add(itemBean);
            frontCreateTime = curCreateTime;
        }
        return samedayItems;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // The refresh is posted to the main thread before any view or list work is done, and tab 6
        // drops it there.
        TLog.d(TAG, "receive refresh notification, tabId:" + tabId);
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (tabId == 6) {
                    return;
                }
                onRefreshChanged(true);
            }
        });
    }

    public class PicAdapter extends HolderListAdapter<PicItemHolder, HonorImageItemBean> {

        public PicAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public void bindView(PicItemHolder picItemHolder, HonorImageItemBean item, int position) {
            if (item == null) {
                return;
            }
            // The header is hidden when the row has no date or shares its day with the row above,
            // so each day's header appears only once, on that day's first row.
            if (item.imageDate == null || item.imageDate.equals(item.frontImageDate)) {
                picItemHolder.timeInfo.setVisibility(View.INVISIBLE);
            } else {
                picItemHolder.timeInfo.setVisibility(View.VISIBLE);
                picItemHolder.monDayText.setText(item.monDayStr);
                picItemHolder.yearText.setText(item.yearStr);
            }

            bindCard(picItemHolder.card1, item.firstItemBean);
            // A null second picture makes bindCard hide card2, which happens for a single-picture
            // day.
            bindCard(picItemHolder.card2, item.secendItemBean);
        }

        @Override
        protected boolean useGroupForHolder() {
            return true;
        }

        /**
         * Cards are recycled between rows, so both branches reset the visibility, tags and
         * listeners. The null branch also clears the image, so an earlier picture and its click
         * callbacks cannot leak into an empty slot.
         */
        protected void bindCard(HonorImageCardView card, HonorPicInfo picInfo) {
            if (picInfo != null) {
                card.setVisibility(View.VISIBLE);
                card.setPicInfo(picInfo, getDisplayOptions());
                if (choiceMap != null && choiceMap.containsKey(picInfo.f_imageId)) {
                    card.choiceImage.setImageResource(R.drawable.honor_image_card_nchoice);
                } else {
                    card.choiceImage.setImageResource(R.drawable.honor_image_card_non_choice);
                }

                // The choice mark is visible only in edit mode and only when the subclass allows
                // selection; it is GONE otherwise.
                if (editMode && isSelectable()) {
                    card.choiceImage.setVisibility(View.VISIBLE);
                } else {
                    card.choiceImage.setVisibility(View.GONE);
                }

                card.choiceImage.setTag(picInfo);
                card.choiceImage.setOnClickListener(choiceClickListener);
                card.setTag(picInfo);
                card.setOnClickListener(itemClickListener);
            } else {
                card.setTag(null);
                card.setPicInfo(null, getDisplayOptions());  // 强制清理图片
                card.choiceImage.setTag(null);
                card.setVisibility(View.INVISIBLE);
                card.choiceImage.setOnClickListener(null);    //清下监听，以免响应到之前的回调数据
                card.setOnClickListener(null);
            }
        }
    }

    @ContentView(value = R.layout.layout_honor_image_item)
    public static class PicItemHolder extends ViewInflatingHolder {

        @InjectView(value = R.id.rl_time_info)
        ViewGroup timeInfo;
        @InjectView(value = R.id.tv_image_mon_day)
        TextView monDayText;
        @InjectView(value = R.id.tv_image_year)
        TextView yearText;
        @InjectView(value = R.id.hi_image_info_card1)
        HonorImageCardView card1;
        @InjectView(value = R.id.hi_image_info_card2)
        HonorImageCardView card2;

        public PicItemHolder(ViewGroup root) {
            super(root);
        }
    }

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The card's tag is the HonorPicInfo set in bindCard; for an empty card both the tag
            // and the listener are cleared.
            openPreview((HonorPicInfo) tag);
        }
    };

    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are cleared on empty cards, so a click without an HonorPicInfo tag is ignored.
            if (v.getTag() == null || !(v.getTag() instanceof HonorPicInfo)) {
                return;
            }
            HonorPicInfo itemInfo = (HonorPicInfo) v.getTag();
            if (v instanceof ImageView) {
                // This listener never changes choiceMap itself. It only swaps the drawable and
                // then posts an HonorPicEntry for the toggle, whichever way it goes.
                if (choiceMap != null && choiceMap.containsKey(itemInfo.f_imageId)) {
                    ((ImageView) v).setImageResource(R.drawable.honor_image_card_non_choice);
                } else {
                    HonorPicActivity hostActivity = (HonorPicActivity) getActivity();

                    // In share mode, once the host reports that no more can be selected, a toast
                    // shows the limit and the method returns before the drawable changes or any
                    // entry is posted.
                    if (hostActivity.isShareMode()) {
                        if (!hostActivity.canSelectMore()) {
                            TGTToast.showToast("最多可选择" + HonorPicActivity.shareLimit + "张图片");
                            return;
                        }
                    }
                    ((ImageView) v).setImageResource(R.drawable.honor_image_card_nchoice);
                }
            }
            // The entry carries the image id, its type, this fragment's isSelectionLimited flag
            // and the picture itself.
            NotificationCenter.getInstance().post(new OpenStateHelper.HonorPicEntry(itemInfo.f_imageId, itemInfo.f_imageType,
                    isSelectionLimited(), itemInfo));
        }
    };

    public void refreshAdapter() {
        picAdapter.notifyDataSetChanged();
    }

    NotificationListener<OpenStateHelper.OpenStateInfo> picLoadListener = new NotificationListener<OpenStateHelper.OpenStateInfo>() {
        @Override
        public void onNotify(OpenStateHelper.OpenStateInfo openStateInfo) {
            // A null info counts as disabled. When enabled, every picture whose id is a key of
            // extras is removed from picInfos.
            boolean enabled = openStateInfo != null && openStateInfo.enabled;
            if (enabled) {
                removeChosen(openStateInfo.extras);
            }
        }
    };

    NotificationListener<OpenStateHelper.OpenFlagHolder> editModeListener = new NotificationListener<OpenStateHelper.OpenFlagHolder>() {
        @Override
        public void onNotify(OpenStateHelper.OpenFlagHolder openFlagHolder) {
            // A null holder means edit mode off. The adapter refresh and the tips toggle run only
            // when the mode actually changes, so headers are added and removed in turn.
            boolean enabled = openFlagHolder == null ? false : openFlagHolder.enabled;
            if (editMode != enabled) {
                editMode = enabled;
                picAdapter.notifyDataSetChanged();
                showEditTips(enabled);
            }
        }
    };

    private DisplayImageOptions displayOptions;

    private DisplayImageOptions.Builder createDisplayOptionsBuilder(boolean cacheOnDisk) {
        BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
        decodeOpt.inDither = true;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. Pictures are decoded to the
        // exact target size and always kept in the memory cache.
        decodeOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        return new DisplayImageOptions.Builder()
                .decodingOptions(decodeOpt)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisc(cacheOnDisk)
                .showImageOnFail(R.drawable.mis_default_error)
                .showImageForEmptyUri(R.drawable.mis_default_error)
                .showImageOnFail(R.drawable.mis_default_error);
    }

    protected DisplayImageOptions getDisplayOptions() {
        // Built once on first use, so isCacheOnDisk is read only at that moment; an override
        // should return a fixed value.
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = createDisplayOptionsBuilder(isCacheOnDisk());
            displayOptions = builder.build();
        }

        return displayOptions;
    }

    protected boolean isCacheOnDisk() {
        return false;
    }

    protected void openPreview(HonorPicInfo picInfo) {
        // Every loaded picture becomes an ImgUri with ids "0", "1", and so on in picInfos order,
        // and the preview opens at the tapped picture's postion.
        ArrayList<ImgUri> imgUris = new ArrayList<>();
        int i = 0;
        for (HonorPicInfo honorPicInfo : picInfos) {
            imgUris.add(new ImgUri(String.valueOf(i++), honorPicInfo.f_imageUrl));
        }
        HeadPagerActivity.launchImg(getActivity(), picInfo.postion, false, imgUris);
    }

    protected boolean isSelectable() {
        return true;
    }

    protected void removeChosen(Map<String, Object> totalPicMap) {
        int delCount = 0;
        int begingIndex = 0;
        // The iterator's remove avoids a ConcurrentModificationException while picInfos is being
        // traversed, and loadedCount drops by the number removed.
        Iterator<HonorPicInfo> iterator = picInfos.iterator();
        while (iterator.hasNext()) {
            HonorPicInfo pic = iterator.next();
            if (totalPicMap.containsKey(pic.f_imageId)) {
                iterator.remove();
                delCount++;
                if (begingIndex == 0) {
                    begingIndex++;
                }
            }
        }
        TLog.d(TAG, "begingIndex=" + begingIndex + ";delCount=" + delCount);
        loadedCount -= delCount;
    }

    private int loadedCount;

    protected boolean isSelectionLimited() {
        return false;
    }

    @Override
    protected void onRefreshChanged(boolean refreshing) {
        super.onRefreshChanged(refreshing);
        // super runs first so the base can update its refresh state, and only then does tab 6 skip
        // loading.
        if (tabId == 6) {
            return;
        }
        loadPictures();
    }

    void loadPictures() {
        // If the fragment is detached there is no host, and the method returns before the try
        // block, so the items shown are left unchanged.
        HonorPicActivity hostActivity = (HonorPicActivity) getActivity();
        if (hostActivity == null) {
            TLog.i(TAG, "activity is null");
            return;
        }

        try {
            // picInfos is cleared first, so every early return below still reaches the finally
            // block with an empty list and shows no stale pictures from an earlier role or load.
            picInfos.clear();
            Role currentRole = hostActivity.getCurrentRole();
            if (currentRole == null) {
                TLog.i(TAG, "no role available");
                return;
            }

            // This check runs for every type, the "all" case included, so with no groups the tab
            // always ends up empty.
            if (hostActivity.honorPicGroups == null || hostActivity.honorPicGroups.isEmpty()) {
                TLog.i(TAG, "imageInfosMap is empty");
                return;
            }

            String roleKey = hostActivity.roleKey(currentRole);


            if (picType == 0) {
                // 全部图片
                if (hostActivity.honorPicInfos == null) {
                    TLog.w(TAG, "no image with openid:" + currentRole.f_openId + ", roleId:" + currentRole.f_roleId);
                    return;
                }
                picInfos.addAll(hostActivity.honorPicInfos);
            } else {
                // 某一类
                Map<Integer, ArrayList<HonorPicInfo>> imgType2HonorPic = hostActivity.honorPicGroups.get(roleKey);
                // Groups are keyed first by the role's key and then by picture type; a missing
                // role group or type list leaves picInfos empty.
                if (imgType2HonorPic == null) {
                    TLog.w(TAG, "imgType2HonorPic is null for key:" + roleKey);
                    return;
                } else {
                    List<HonorPicInfo> honorPics = imgType2HonorPic.get(picType);
                    if (honorPics != null) {
                        picInfos.addAll(honorPics);
                    } else {
                        TLog.w(TAG, "null image info");
                    }
                }
            }
        } finally {
            // Runs on every path after the host check, so the adapter always receives rows built
            // from whatever picInfos holds at that point.
            List<HonorImageItemBean> selectItems = buildItems(picInfos);

            setItems(selectItems);
            TLog.i(TAG, "loaded:" + hostActivity.dataLoaded + ", empty:" + picAdapter.isEmpty() + ", tabId:" + tabId +
                    ", isDestroyed:" + isDestroyedOrFinishing() + ", " + this);
        }
    }

    @Override
    protected String getEmptyMessage() {
        return "暂无荣誉截图";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each registration here is matched by an unregistration in onDestroy, which keeps the
        // shared centers from holding this fragment after it is destroyed.
        NotificationCenter.getInstance().register(OpenStateHelper.OpenFlagHolder.class, editModeListener);
        NotificationCenter.getInstance().register(OpenStateHelper.OpenStateInfo.class, picLoadListener);
        EventCenter.getInstance().addListener(EventId.ON_STG_HONOR_PIC_AVAIL, this);
        TLog.d(TAG, "onRegist event, tabid" + tabId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().unregister(OpenStateHelper.OpenFlagHolder.class, editModeListener);
        NotificationCenter.getInstance().unregister(OpenStateHelper.OpenStateInfo.class, picLoadListener);
        EventCenter.getInstance().removeListener(EventId.ON_STG_HONOR_PIC_AVAIL, this);
        TLog.d(TAG, "onDestroy event " + tabId);
    }

    /**
     * 显示/隐藏编辑状态时的提示
     */
    protected void showEditTips(boolean show) {
        if (show) {
            if (tipsView == null) {
                // The tips view is inflated once and reused, so the same instance is added and
                // removed as a header each time edit mode changes.
                tipsView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_honorpic_edit_tips, null);
            }
            TextView textView = (TextView) tipsView.findViewById(R.id.tv_honor_image_tips);
            // The tips text has the number 300 built into the format string.
            textView.setText(String.format("游戏成就截图仅保存近%d张", 300));
            listView.addHeaderView(tipsView);
        } else {
            if (choiceMap != null) {
                choiceMap.clear();  //取消编辑时清除选择记录
            }
            listView.removeHeaderView(tipsView);
        }
    }
}
