/*
 * Base for the main screen's content fragments. It does not intercept back presses by default,
 * maps visibility-hint changes to the onVisibleShow and onVisibleHide hooks, and requires
 * onContentRefresh, with needsRefresh available to subclasses. On detach it clears the support
 * Fragment's private child fragment manager through reflection.
 */
package com.tencent.gamehelper.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.utils.LogUtil;

import java.lang.reflect.Field;

public abstract class BaseContentFragment
        extends BaseFragment
        implements MainActivity.BackPressInterceptor {
    /**
     * Starts true, so a fragment counts as needing a refresh until it is told otherwise.
     */
    protected boolean needsRefresh = true;
    protected int tabIndex;

    @Override
    public boolean interceptBackPress() {
        return false;
    }

    public abstract void onContentRefresh();

    protected void showProgressDialog(String msg) {
        showProgress(msg);
    }

    protected void hideProgressDialog() {
        hideProgress();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Show fires only when the fragment is visible and already resumed; becoming visible
        // before resume fires neither hook.
        if ((getUserVisibleHint()) && (isResumed())) {
            onVisibleShow();
        } else if (!getUserVisibleHint()) {
            onVisibleHide();
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    protected void onVisibleShow() {
        LogUtil.d("VisibleHint", getClass().toString() + " show");
    }

    protected void onVisibleHide() {
        LogUtil.d("VisibleHint", getClass().toString() + " hide");
    }

    protected void onLazyInit() {
    }

    public boolean isMainActivity(Activity activity) {
        return ((activity != null) && (MainActivity.class.isInstance(activity)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset Fragment's private child fragment manager via reflection
        try {
            // If the support library has no field by this name, the exception is rethrown as a
            // RuntimeException during detach.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
            return;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
