/*
 * ListView that loads its adapter's data page by page. setPageAdapter attaches a PageAdapter and
 * requests the first page, scrolling to the last row requests the next page, and reload starts
 * again from page zero. Every reply goes through sceneListener, which parses the items and then,
 * on the UI thread of the set activity, replaces or appends them and advances pageIndex. List
 * updates and callbacks run only when an activity has been set.
 */
package com.tencent.gamehelper.view.pagerlistview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: PageListView
 * @Description: 智能分页ListView
 *
 */
public class PageListView extends ListView {

	protected Activity activity;
	protected PageAdapter pageAdapter;
	protected OnNetEndListener netEndCallback;
	protected DoneListener doneCallback = DoneListener.NO_OP;
	
	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setNetEndListener(OnNetEndListener listener) {
		netEndCallback = listener;
		
	}
	
	public void setPageAdapter(PageAdapter adapter) {
		super.setAdapter(adapter);
        this.setOnScrollListener(scrollListener);
    	pageAdapter = adapter;
    	// onPageAttached runs before loadNextPage builds the first request, so a subclass can
    	// prepare its request state there.
    	pageAdapter.onPageAttached();
    	loadNextPage();
	}
	
	/**
	 * 
	 * @Title: setPageAdapterWithFlag 
	 * @Description: 通过一个Flag在执行setPageAdapter
	 * @param @param adapter
	 * @param @param flag
	 */
	public void setPageAdapterWithFlag(PageAdapter adapter,boolean flag) {
		// With flag true the adapter is only bound: there is no scroll listener, no pageAdapter
		// update and no first request, so paging stays with any adapter that was attached earlier.
		if(flag){
			super.setAdapter(adapter);
		}else{
			this.setPageAdapter(adapter);
		}
	}
	
	/**
	 * 
	 * @Title: loadNextPage 
	 * @Description: 触发分页网络请求
	 */
	public void loadNextPage() {
		BaseNetScene scene = pageAdapter.buildNetScene();
		// A null scene sends nothing, so no reply follows; the adapter decides on each call
		// whether a request is made.
		if(scene != null) {
			scene.setListener(sceneListener);
			SceneCenter.getInstance().send(scene);
		}
	}
	
	/**
	 * 
	 * @Title: reload 
	 * @Description: 重新加载
	 * @param listener
	 */
	public void reload(DoneListener listener) {
		// The listener stays in doneCallback after this reload and also runs after every later
		// reply. Setting pageIndex to 0 makes the next reply replace the list: after three pages
		// pageIndex is 3, reload sets it to 0, and the reply clears the list, appends its items
		// and raises pageIndex to 1.
		doneCallback = listener;
		pageAdapter.pageIndex = 0;
		loadNextPage();
	}
	
	/**
	 * 网络回调
	 */
	private OnNetEndListener sceneListener = new OnNetEndListener() {
		@Override
		public void onNetEnd(int errType , int errCode, String msg, JSONObject object , Object userData) {
			if(errType == 0 && errCode == 0){
				// Parsing and the last-page check run on the thread that delivers the reply; only
				// the list changes below are posted to the UI thread.
				final List items = pageAdapter.parseItems(object);
				pageAdapter.isLastPage = pageAdapter.isLastPage(object);
				
				// pageIndex is still 0 only for the first page or the first page after a reload,
				// because it is raised later inside the posted runnable.
				if(pageAdapter.pageIndex == 0)
					pageAdapter.onPageLoaded(object,userData);
				
				if (activity!=null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pageAdapter.onLoadFinished();
							if(pageAdapter.pageIndex==0){
								pageAdapter.clearItems();
							}
							pageAdapter.appendItems(items);
							pageAdapter.notifyDataSetChanged();
							pageAdapter.loading = false;
							// An empty page leaves pageIndex unchanged for the next buildNetScene
							// call.
							if(items.size() > 0) {
								pageAdapter.pageIndex++;
							}
						}
					});
				}
			}else {
				// On failure, loading is cleared so that scrolling can start the page load again.
				pageAdapter.loading = false;
				TGTToast.showToast(activity, msg, Toast.LENGTH_SHORT);
			}
			// This is posted after the item update, so the done and net-end listeners see the list
			// already changed; they run after both success and failure.
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doneCallback.onDone();
						if(netEndCallback != null) {
							netEndCallback.onNetEnd(errType, errCode, msg, object, userData);
						}
					}
				});
			}
		}
	};
	
	/**
	 * list滑动监听器
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {
        private boolean scrolling = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a touch scroll arms the listener, and scrolling is never reset, so onScroll
            // calls made before the first touch scroll are ignored.
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                scrolling = true;
            }
        }
        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!scrolling) {
                return;
            }
            // A load starts only when the last visible position equals the last adapter index.
            int lastVisible = getLastVisiblePosition();
            // lastItem is counted on getAdapter, which may wrap the adapter with header views:
            // with 20 rows lastItem is 19, and a load starts once row 19 is visible.
            int lastItem = getAdapter().getCount() - 1;
            
            if (visibleItemCount <= totalItemCount && !pageAdapter.isLastPage) {
            	if(pageAdapter.getCount() > 0) {
            		// This runs on every scroll event while more pages remain and the adapter is
            		// not empty, not only when the list nears its end.
            		pageAdapter.onScrollNearEnd();
            	}
            	// While a request is pending, loading blocks a second request; the reply handler
            	// clears it.
            	if(lastVisible == lastItem && !pageAdapter.loading) {
            		pageAdapter.loading = true;
            		loadNextPage();
            	}
            } else if(pageAdapter.isLastPage) {
            	// Once the last page is known, every scroll event calls onLoadFinished again.
            	pageAdapter.onLoadFinished();
            }
        }
    };

}
