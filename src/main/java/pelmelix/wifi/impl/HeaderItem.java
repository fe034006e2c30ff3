package pelmelix.wifi.impl;

/**
 * 列表的分组头
 */
public class HeaderItem extends WifiListItem {
	public String title;

	public HeaderItem(String title, String group) {
		this.type = TYPE_HEADER;
		this.title = title;
		this.group = group;
	}
}
