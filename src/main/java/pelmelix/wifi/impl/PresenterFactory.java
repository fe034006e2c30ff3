package pelmelix.wifi.impl;

import com.raltara.ui.view.AdapterFactory;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

/**
 * 按AdapterFactory的类型创建对应的presenter
 */
public class PresenterFactory {

	public static Presenter createPresenter(int type, IAdapter adapter) {
		switch (type) {
		case AdapterFactory.CONNECTION:
			return new ConnectionPresenter((WifiConnectionAdapter) adapter);
		case AdapterFactory.LIST:
			return new PinnedHeaderPresenter((WifiPinnedHeaderAdapter) adapter);
		case AdapterFactory.NO_WIFI:
			return new NonePresenter((WifiNoneAdapter) adapter);
		case AdapterFactory.WAITING:
			return new WaitingPresenter((WifiWaitingAdapter) adapter);
		case AdapterFactory.BANNER:
			return new BannerPresenter((WifiBannerAdapter) adapter);
		case AdapterFactory.TOAST:
			return new ToastPresenter((WifiToastAdapter) adapter);
		case AdapterFactory.SWITCH:
			return new SwitchPresenter((WifiSwitchAdapter) adapter);
		default:
			return null;
		}
	}
}
