/*
 * Base for moment screens, holding the shared MomentParams and user id that subclasses read while
 * building their views.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

import org.json.JSONObject;

public class MomentBaseFragment extends BaseContentFragment {
    protected MomentParams dataSource;
    protected String userId;

    @Override
    public void onContentRefresh() {

    }

    public void bindData(MomentParams dataSource, String userId) {
        this.dataSource = dataSource;
        this.userId = userId;
    }

    public void setDataSource(MomentParams dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public JSONObject getReportParams() {
        return null;
    }
}
