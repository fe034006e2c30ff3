/*
 * Base list adapter for feed pages that holds the item list, the paging cursor and the load flags,
 * which FeedPageListView reads and writes. Subclasses supply the network scene, the JSON parsing,
 * the end check and the loading hooks, and the list view calls them around each request. Building
 * an instance registers it as the host's scene callback and creates the popup shown when a feed is
 * opened. Most FeedActionListener callbacks are empty here so that subclasses can override them.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.common.FeedActionPopup;
import com.tencent.gamehelper.ui.moment.feedactions.FeedActionListener;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * feed列表adapter
 *
 */
public abstract class FeedListAdapter<T> extends BaseAdapter implements FeedActionListener {
    protected Activity activity;
    protected ListView listView;
    protected MomentParams host;
    protected FeedActionPopup renderer;

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 内部数据列表, 子类实现实际的数据类型
     */
    protected List<T> items = new ArrayList<T>();

    protected FeedListAdapter(Activity activity, ListView listView, MomentParams host) {
        this.activity = activity;
        this.listView = listView;
        this.host = host;
        // This overwrites any previous sceneCallback, so the adapter built most recently for a
        // host receives its callbacks.
        this.host.sceneCallback = this;
        renderer = new FeedActionPopup(this.activity);
    }

    /**
     * 分页属性配置
     */
    public long pageCursor;
    public long lastRequestTime;
    /**
     * Overwritten from MomentConfig.getMomentPageNum on every paging reset in FeedPageListView.
     */
    public int feedFilter;
    /**
     * savedPosition and savedOffset are restored through setSelectionFromTop when a list is given
     * this adapter with a non-zero pageCursor, and both are zeroed on reset.
     */
    public int savedPosition;
    public int savedOffset;


    /**
     * 列表是否已经到尾
     */
    public boolean isEnd = false;
    /**
     * 是否正在请求数据, 防止下拉时请求多次
     */
    public boolean loading = false;


    public void onResumeFeed() {}

    /**
     * 创建调用网络请求的场景
     */
    public abstract BaseNetScene createNetScene();

    /**
     * 解析列表数据
     * @param data 网络接口json数据
     */
    public abstract List<T> parseItems(JSONObject data);

    /**
     * 列表是否已经到尾
     */
    public abstract boolean parseEnd(List<T> items, JSONObject data);

    /**
     * 滚动中且列表未到尾时调用
     */
    public abstract void pauseLoading();

    /**
     * 列表到尾或数据返回时调用
     */
    public abstract void resumeLoading();

    /**
     * 预加载
     */
    public abstract void prefetchNext();


    /**
     * 初始化状态
     */
    public abstract void initState();

    /**
     * 页面绑定操作
     */
    public abstract void bindListView(ListView listView);

    /**
     * 清理数据
     */
    public void clearItems() {
        // Only empties the backing list; callers must call notifyDataSetChanged, as
        // FeedPageListView does after adding the next page.
        items.clear();
    }


    /**
     * 加入新数据
     */
    public void addItems(List<T> newItems) {
        // Appends in order without removing duplicates, so a page that is fetched twice appears
        // twice.
        items.addAll(newItems);
    }

    /**
     * 分享
     */
    @Override
    public void onFeedShare(FeedItem item) {}

    /**
     * 评论点击
     */
    @Override
    public void onFeedComment(FeedItem feedItem) {}

    /**
     * feed点赞
     */
    @Override
    public void onFeedLike(final FeedItem feedItem) {}

    /**
     * 打开feed
     */
    @Override
    public void onFeedOpen(FeedItem item) {
        // The only callback here with behaviour: it shows the FeedActionPopup created in the
        // constructor for this item.
        renderer.show(item);
    }

    /**
     * feed删除动作
     */
    @Override
    public void onFeedDelete(FeedItem feedItem) {}

    /**
     * feed状态切换
     * @param feedId Feed id
     */
    @Override
    public void onStatusChange(long feedId, int status) {}

    /**
     * 评论回复
     */
    @Override
    public void onReplyComment (long feedId, CommentInfo comment) {}

    /**
     * 评论删除
     */
    @Override
    public void onCommentDelete(long feedId, CommentInfo comment) {}
}
