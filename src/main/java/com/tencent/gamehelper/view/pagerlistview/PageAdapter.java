/*
 * Base adapter for a list that is filled one page at a time from network replies. Subclasses build
 * each request, parse a reply into items and decide whether it was the last page, while a
 * PageListView sends the requests and applies the results. The public isLastPage, pageIndex and
 * loading fields hold the paging state that the list view reads and writes between requests.
 */
package com.tencent.gamehelper.view.pagerlistview;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.netscene.BaseNetScene;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: PageAdapter
 * @Description: 分页BaseAdapter
 *
 * @param <T>
 */
public abstract class PageAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<T>();
    
    protected Context context;
    
    protected PageAdapter(Context context) {
		this.context = context;
	}
    /**
     * 点击事件响应
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * 设置点击事件
     */
    public void setClickListener(View.OnClickListener l) {
    	clickListener = l;
    }
    
    /**
     * 是否是最后一页
     */
    public boolean isLastPage = false;
    /**
     * 页码
     */
    public int pageIndex = 0;
    /**
     * 加载标记 防止请求复用
     */
    public boolean loading = false;
    /**
     * 得到第一页的网络回调后调用
     * @param obj
     * @param userData
     */
    public void onPageLoaded(JSONObject obj, Object userData) {};
    /**
     * Adapter被束上ListView之后
     */
    public void onPageAttached() {};
    /**
     * 列表滑动且还有后续页时回调
     */
    public abstract void onScrollNearEnd();
    /**
     * 当加载完成时
     */
    public abstract void onLoadFinished();
    /**
     * 清空items
     */
    public void clearItems() {
    	items.clear();
    	// Notifies at once, so the view never draws rows from the list after it has been emptied.
    	notifyDataSetChanged();
    }
    /**
     * 添加新的items
     * @param objs
     */
    public void appendItems(final List<T> objs) {
    	// No notification is sent here; the caller must call notifyDataSetChanged afterwards, as
    	// PageListView does right after appending.
    	items.addAll(objs);
    }
    /**
     * 创建网络请求对象
     * @return
     */
    public abstract BaseNetScene buildNetScene();
    /**
     * 从网络返回的JSON解析 items 部分
     * @param obj
     * @return
     */
    public abstract List<T> parseItems(JSONObject obj);
    /**
     * 判断是否已是最后一页
     * @param obj
     * @return
     */
    public abstract boolean isLastPage(JSONObject obj);
}
