/*
 * ListView that pages in both directions. Forward pages are appended when the user scrolls to the
 * last row. Backward pages are prepended when a caller invokes loadPrevPage. nextPageListener and
 * prevPageListener parse the replies and apply the changes on the UI thread of the set activity.
 * Both directions share the adapter's loading flag, which the scroll trigger and loadPrevPage
 * check before they start a request. They also share doneCallback, which loadPrevPage fills and
 * the backward reply resets. isLastPage and headEnd stop each direction once its end has been
 * reached.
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
 * @ClassName: TwinPageListView
 * @Description: 智能分页ListView
 *
 */
public class TwinPageListView extends ListView {

	protected Activity activity;
	protected TwinPageAdapter pageAdapter;
	protected OnNetEndListener netEndCallback;
	protected DoneListener doneCallback = DoneListener.NO_OP;
	
	public TwinPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setNetEndListener(OnNetEndListener listener) {
		netEndCallback = listener;
		
	}
	
	public void setPageAdapter(TwinPageAdapter adapter) {
		super.setAdapter(adapter);
        this.setOnScrollListener(scrollListener);
    	pageAdapter = adapter;
    	pageAdapter.onPageAttached();
    	// This first forward request is sent without setting or checking the loading flag.
    	loadNextPage();
	}
	
	
	/**
	 * 
	 * @Title: loadNextPage 
	 * @Description: 触发分页网络请求
	 */
	public void loadNextPage() {
		BaseNetScene scene = pageAdapter.buildNetScene();
		if(scene != null) {
			// Forward replies go to nextPageListener, and a null scene sends nothing.
			scene.setListener(nextPageListener);
			SceneCenter.getInstance().send(scene);
		}
	}
	
	/**
	 * 
	 * @Title: loadPrevPage 
	 * @Description: 触发向前分页网络请求
	 */
	public void loadPrevPage(DoneListener listener) {
		// A call made while any load is pending is dropped, and its listener never runs.
		if(!pageAdapter.loading) {
			if(pageAdapter.headEnd) {
				// At the head end the listener runs at once on the caller's thread and no request
				// is sent.
				listener.onDone();
			} else {
				pageAdapter.loading = true;
				// The listener is stored in the shared doneCallback until the backward reply
				// calls it.
				doneCallback = listener;
				loadPrevPageScene();
			}
		}
	}
	
	private void loadPrevPageScene() {
		BaseNetScene scene = pageAdapter.buildPrevNetScene();
		if(scene != null) {
			// Backward replies go to their own listener, so they prepend items instead of
			// appending them.
			scene.setListener(prevPageListener);
			SceneCenter.getInstance().send(scene);
		}
	}
	
	/**
	 * 网络回调
	 */
	private OnNetEndListener nextPageListener = new OnNetEndListener() {
		@Override
		public void onNetEnd(int errType , int errCode, String msg, JSONObject object , Object userData) {
			if(errType == 0 && errCode == 0){
				// Forward handling works as in the single-direction list: the first page replaces
				// the items, later pages append, and pageIndex rises only for a page that is not
				// empty.
				final List items = pageAdapter.parseItems(object);
				pageAdapter.isLastPage = pageAdapter.isLastPage(object);
				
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
							if(items.size() > 0) {
								pageAdapter.pageIndex++;
							}
						}
					});
				}
			}else {
				// On failure, loading is cleared so later forward and backward loads can run.
				pageAdapter.loading = false;
				TGTToast.showToast(activity, msg, Toast.LENGTH_SHORT);
			}
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// doneCallback is not reset here, so a listener stored by loadPrevPage
						// also runs if a forward reply arrives first.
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
	 * 网络回调
	 */
	private OnNetEndListener prevPageListener = new OnNetEndListener() {
		@Override
		public void onNetEnd(int errType , int errCode, String msg, JSONObject object , Object userData) {
			if(errType == 0 && errCode == 0){
				final List items = pageAdapter.parsePrevItems(object);
				// headEnd is updated before the runnable is posted, so the next loadPrevPage call
				// after this reply sees the new head state.
				pageAdapter.headEnd = pageAdapter.isHeadEnd(object);
				
				if (activity!=null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The whole page is inserted at index 0 in its own order: items [5, 6]
							// with a page [3, 4] become [3, 4, 5, 6].
							pageAdapter.prependItems(items);
							pageAdapter.notifyDataSetChanged();
							pageAdapter.loading = false;
							if(items.size() > 0) {
								// prevPageIndex starts at -1 and drops by one for each backward
								// page that is not empty, so after two such pages it is -3.
								pageAdapter.prevPageIndex--;
							}
						}
					});
				}
			} else {
				pageAdapter.loading = false;
				TGTToast.showToast(activity, msg, Toast.LENGTH_SHORT);
			}
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doneCallback.onDone();
						// Resetting doneCallback to NO_OP makes each loadPrevPage listener run
						// only once.
						doneCallback = DoneListener.NO_OP;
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
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                scrolling = true;
            }
        }
        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Scrolling starts forward loads only; backward loads come only from loadPrevPage.
            if (!scrolling) {
                return;
            }
            int lastVisible = getLastVisiblePosition();
            int lastItem = getAdapter().getCount() - 1;

            if (visibleItemCount <= totalItemCount && !pageAdapter.isLastPage) {
            	if(pageAdapter.getCount() > 0) {
            		pageAdapter.onScrollNearEnd();
            	}
            	// Because loading is shared, a pending backward page also blocks forward loads
            	// here.
            	if(lastVisible == lastItem && !pageAdapter.loading) {
            		pageAdapter.loading = true;
            		loadNextPage();
            	}
            } else if(pageAdapter.isLastPage) {
            	pageAdapter.onLoadFinished();
            }
        }
    };

}
