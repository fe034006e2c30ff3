package pelmelix.wifi.impl;

/**
 * wifi列表中的一项：分组头或wifi
 */
public abstract class WifiListItem {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_WIFI = 1;

	public int type;
	// 所属分组，与分组头的group相同
	public String group = "";
	public String detail = "";
}
