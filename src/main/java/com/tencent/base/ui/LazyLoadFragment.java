/*
 * Delays a fragment's content loading until its view exists and it is visible to the user.
 * setUserVisibleHint and onCreateView each call loadContentIfReady, so onLoadContent runs on
 * whichever of the two comes last. contentLoaded limits loading to once per view. onDestroyView
 * drops the view and resets the flag, so a recreated view loads again.
 */
package com.tencent.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;

/**
 * 用以实现Fragment的延迟加载
 *
 */
@Deprecated
public abstract class LazyLoadFragment extends BaseFragment {

    private View contentView;
    private boolean wasVisible;
    private boolean contentLoaded;

    /**
     * Built from the runtime class, so each subclass logs under its own tag.
     */
    public final String logTag = "lazy_" + getClass().getSimpleName();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            wasVisible = true;
        }
        loadContentIfReady();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        loadContentIfReady();
        TLog.i(logTag, "onCreateView is called");
        return contentView;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By default a stub layout, which subclasses override to inflate their own view.
        return inflater.inflate(R.layout.view_stub, container, false);
    }

    // onDestroyView被调用之后，说明fragment占用的状态数据可以释放了
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        contentLoaded = false;
    }

    private void loadContentIfReady() {
        // Skips when content is already loaded for this view, no view exists yet, the fragment is
        // hidden, or isDestroyedOrFinishing reports true.
        if (contentLoaded || contentView == null || !getUserVisibleHint() || isDestroyedOrFinishing()) {
            return;
        }

        TLog.i(logTag, "onLoadContent");
        onLoadContent(contentView);
        contentLoaded = true;
    }

    /**
     * 由于Fragment可能被长时间的滞留在堆栈中，
     * 如果在onCreateView里面就添加对应的UI，则会造成不必要的内存分配，
     * 因此将加载UI这一个工作放在onLoadContent方法中，
     * <p>
     * 注意：此方法也可能有被调用多次的可能（参考{@link #createContentView(LayoutInflater, ViewGroup, Bundle)}，
     * 每次调用之前会保证{@link android.app.Fragment#onDestroyView()} 方法会被调用（内存将被清理）
     */
    protected abstract void onLoadContent(View contentView);

}
