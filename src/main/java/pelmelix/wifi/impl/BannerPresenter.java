/*
 * Stores the banner adapter given to its constructor and has no other behaviour in the shown code.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.hint.WifiBannerAdapter;

/**
 * 对banner的状态的处理
 */

public class BannerPresenter implements Presenter {
    private WifiBannerAdapter adapter;
    public BannerPresenter(WifiBannerAdapter adapter) {
        this.adapter = adapter;
    }
}
