package pelmelix.wifi.impl;

/**
 * 界面操作的统计点
 */
public class ActionCode {
	public static final int WIFI_PAGE = 398510;
	public static final int CONNECT_DIALOG_SHOW = 398511;
	public static final int INSTALL_DIALOG_SHOW = 398512;
	public static final int NO_DATA_SHOW = 398513;
	public static final int SPEED_TEST_CLICK = 398514;
	public static final int SUCCESS_VIEW_SHOWN = 398515;

	public static final int BANNER_SHOW_DOWNLOAD = 398520;
	public static final int BANNER_SHOW_INSTALL = 398521;
	public static final int BANNER_SHOW_OPEN = 398522;
	public static final int BANNER_CLICK_DOWNLOAD = 398523;
	public static final int BANNER_CLICK_INSTALL = 398524;
	public static final int BANNER_CLICK_OPEN = 398525;

	public static final int SPEED_TEST_CLICK_DOWNLOAD = 398530;
	public static final int SPEED_TEST_CLICK_INSTALL = 398531;

	public static final int DIALOG_CLICK_DOWNLOAD = 398540;
	public static final int DIALOG_CLICK_INSTALL = 398541;
	public static final int DIALOG_CLICK_OPEN = 398542;

	public static final int QUALITY_DIALOG_NULL = 398550;
	public static final int QUALITY_DIALOG_DOWNLOADED = 398551;
	public static final int QUALITY_DIALOG_INSTALLED = 398552;
	public static final int SPEED_DIALOG_NULL = 398553;
	public static final int SPEED_DIALOG_DOWNLOADED = 398554;
}
