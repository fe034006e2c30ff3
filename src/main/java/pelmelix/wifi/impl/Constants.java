package pelmelix.wifi.impl;

/**
 * 列表分组：0 免费wifi（后台已知或无需密码），1 需输入密码的wifi
 */
public class Constants {
	public static final String[] CATEGORIES = new String[] { "免费WiFi", "其他WiFi" };

	// 免费分组的group，列表据此显示连接、延迟与星级
	public static final String[] freeTags = new String[] { CATEGORIES[0] };
}
