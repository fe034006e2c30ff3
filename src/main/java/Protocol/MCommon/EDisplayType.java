package Protocol.MCommon;

// 显示类别
public final class EDisplayType
{
	//0 不显示
	public static final int EDT_No = 0;
	//1 直接显示
	public static final int EDT_Yes = 1;
}
