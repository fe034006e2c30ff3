/*
 * Drag-and-drop grid of a user's avatar images, five to a row. setup stores the user id and
 * context, creates a PersonHomeActions for that user, wires the adapter and listeners, loads the
 * icons and asks for a user info refresh. loadIcons fills the shared icons list from the contact's
 * avatar JSON; when the grid belongs to the logged-in account it appends an add tile (while fewer
 * than 10 icons) and enables dragging. The adapter draws tiles from that list, and the touch
 * listener reads the grid's current tag order, joins the real avatar keys with commas and sends
 * them through the presenter.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.ui.personhomepage.PersonHomeActions;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.dragdropgrid.DragDropAdapter;
import com.tencent.gamehelper.view.dragdropgrid.DragDropGridView;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DragDropGridView的数据与管理的集合
 */
public class HeadIconGridView extends DragDropGridView {

    /**
     * One avatar tile: avatarKey identifies it, smallUrl is what gets displayed and reportFlag 1
     * adds a report badge.
     */
    public static class HeadIconItem{
        public HeadIconItem(String url,String smallUrl){
            this.avatarKey = url;
            this.smallUrl = smallUrl;
            this.reportFlag = 0;
        }

        public HeadIconItem(String url, String smallUrl,int reportFlag){
            this.avatarKey = url;
            this.smallUrl = smallUrl;
            this.reportFlag = reportFlag;
        }

        public String avatarKey;//图片链接
        public String smallUrl;//图片链接
        public int reportFlag; //举报标志

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // Comparing classes means a subclass instance is never equal to a HeadIconItem.
            if ((obj == null) || (obj.getClass() != this.getClass()))
                return false;
            // object must be HeadIconItem at this point
            HeadIconItem other = (HeadIconItem) obj;
            // Equality and hashCode use only avatarKey, so two items with the same key but
            // different smallUrl or reportFlag are equal; avatarKey must be non-null.
            return this.avatarKey.equals(other.avatarKey);
        }

        @Override
        public int hashCode() {
            return this.avatarKey.hashCode();
        }
    }

    /**
     * Shared by loadIcons, the adapter, indexOf and the touch listener; it is cleared and rebuilt
     * on every loadIcons call.
     */
    private List<HeadIconGridView.HeadIconItem> icons = new ArrayList<HeadIconItem>(); //头像图片
    /**
     * Used as both key and URL of the add tile, which is how the adapter, isFixed and the touch
     * listener recognise it.
     */
    private String addButtonTag = "headicon_add";
    private String userId;
    private Context context;
    private PersonHomeActions presenter;

    public HeadIconGridView(Context context) {
        super(context);
    }

    public HeadIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadIconGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 加载该用户的富头像集合
     */
    public void setup(String userId, Context context, OnClickListener clickListener) {
        // context must be set before the adapter inflates any tile, because getView uses it.
        this.context = context;
        this.userId = userId;
        presenter = new PersonHomeActions(this.userId);

        this.setAdapter(gridAdapter);
        this.setItemClickListener(clickListener);
        this.setItemTouchListener(submitTouchListener);
        loadIcons();
        presenter.refreshUserInfo();
    }

    public void refresh(){
        presenter.refreshUserInfo();
    }

    public void loadIcons(){
        icons.clear();
        JSONArray jsonArray =  AppContactManager.getInstance().getAppContactAvatars(StringUtils.parseLong(userId));
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject icon = jsonArray.getJSONObject(i);
                String itemUrl = icon.optString("avatar", "");
                // Example: an entry with empty avatar and smallUrl "s" becomes an item keyed
                // "default_avatar"; an entry with no smallUrl is skipped entirely.
                if (TextUtils.isEmpty(itemUrl)) itemUrl = "default_avatar";
                String smallUrl = icon.optString("smallUrl", "");
                int reportFlag = icon.optInt("report", 0);
                if (!TextUtils.isEmpty(smallUrl)){
                    HeadIconItem item = new HeadIconItem(itemUrl, smallUrl,reportFlag);
                    icons.add(item);
                }
            }catch (Exception e){
                // A malformed entry is skipped and the loop continues with the next one.
                e.printStackTrace();
            }
        }

        if (TextUtils.equals(AccountMgr.getInstance().getPlatformAccountInfo().userId, userId)) {
            // Example: 9 avatars give 10 tiles including the add tile; with 10 avatars no add tile
            // is added.
            if (icons.size() < 10) icons.add(new HeadIconItem(addButtonTag, addButtonTag));
            this.setDragEnabled(true);
        } else {
            this.setDragEnabled(false);
        }

        this.reset();
    }

    public int getIconCount() {
        // The count includes the add tile when present.
        return this.gridAdapter.getCount();
    }

    public boolean isAddButton(View v) {
        return gridAdapter.isFixed(v);
    }

    public int indexOf(View view) {
        int index = 0;
        Object tag = view.getTag();
        if (tag != null && tag instanceof HeadIconItem) {
            // Matches by identity against the view's tag; returns 0 both for the first tile and
            // when nothing matches.
            for (int i=0;i<icons.size();i++) {
                if (icons.get(i) == tag) {
                    index = i;
                }
            }
        }
        return index;
    }


    /**
     * 定义DragDropAdapter，设置DragDropGridView的数据
     */
    private DragDropAdapter gridAdapter = new DragDropAdapter() {
        // 每行的个数
        @Override
        public int getColumnCount() {
            // Tiles per row.
            return 5;
        }

        // 定义Grid的大小
        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getTag(int position) {
            return icons.get(position);
        }

        @Override
        public View getView(int position) {
            // A new view is inflated for every call, using the application context.
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.personal_headicon, null);
            ImageView icon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.personal_head_icon);
            HeadIconItem headIconItem = (HeadIconItem) this.getTag(position);

            // The add tile takes its image from the skin theme instead of loading a URL.
            if (TextUtils.equals(headIconItem.avatarKey, addButtonTag))
                SkinThemeManager.getInstance().addSkinAttr(icon, new int[] { 103 }, SkinSupportType.Src);
            else {
                ImageLoader.getInstance().displayImage(headIconItem.smallUrl, icon, avatarOptions);
            }

            // Only a flag of exactly 1 shows the badge; any other value hides it.
            if (headIconItem.reportFlag == 1){
                view.findViewById(R.id.report_icon).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.report_icon).setVisibility(View.GONE);
            }
            return view;
        }

        // 是否为添加按钮
        @Override
        public boolean isFixed(View view) {
            // Assumes every tile view carries a HeadIconItem tag.
            String key = ((HeadIconItem) view.getTag()).avatarKey;
            return !TextUtils.isEmpty(key) && TextUtils.equals(key, addButtonTag);
        }
    };

    /**
     * The default avatar icon is shown while loading, on failure and for an empty URL; images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * 提交当前的头像顺序
     */
    private OnTouchListener submitTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            HeadIconItem item;
            // Tags in their current on-screen order, reflecting any drag.
            List<Object> list = getOrderedTags();
            List<HeadIconItem> legalList = new ArrayList<HeadIconItem>();
            for (int i = 0; i < list.size(); i++) {
                Object object = list.get(i);
                if (object instanceof HeadIconItem) {
                    item = (HeadIconItem) object;
                    // Leaves out empty keys, the add tile and placeholder avatars, so only real
                    // avatar keys are sent.
                    if (!TextUtils.isEmpty(item.avatarKey) && !TextUtils.equals(item.avatarKey, addButtonTag) && !TextUtils.equals(item.avatarKey, "default_avatar")){
                        legalList.add(item);
                    }
                }
            }

            // Nothing is sent for zero or one real avatar. Example: tags a, b, add tile give
            // "a,b".
            if (legalList.size() > 1) {
                StringBuilder sb = new StringBuilder();
                HeadIconItem iconItem;
                for (int i = 0; i < legalList.size(); i++) {
                    iconItem = legalList.get(i);
                    if (i < legalList.size() - 1) sb.append(iconItem.avatarKey).append(',');
                    else sb.append(iconItem.avatarKey);
                }
                if (!TextUtils.isEmpty(sb)){
                    // The comma-joined key order goes to the presenter, followed by a stat report.
                    presenter.unfollowUser(sb.toString());
                    GameStatReporter.reportAvatarSort();
                }
            }
            // Returning true marks every touch event as consumed.
            return true;
        }
    };
}
