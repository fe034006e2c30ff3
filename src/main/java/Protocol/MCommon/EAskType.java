/*
 * Codes for which buttons a prompt shows.
 */
package Protocol.MCommon;

//问询选择类别
public final class EAskType
{
	//0 无
	public static final int EAT_None = 0;
	//1 只要确定
	public static final int EAT_Only_OK = 1;
	//2 确定和取消都有
	public static final int EAT_OK_Cancel = 2;
	/**
	 * End marker, one past EAT_OK_Cancel.
	 */
	public static final int EAT_END = 3;
}
