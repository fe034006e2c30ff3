package Protocol.MCommon;

//消息提示类型
public final class EMessageType
{
	//0 不提示
	public static final int EMT_None = 0;
	//1 弹出
	public static final int EMT_Pop_UP = 1;
	//2 置顶
	public static final int EMT_Top = 2;
	//3 通知栏
	public static final int EMT_Notice_Bar = 3;
	//6500 3300
	public static final int EMT_Android_Pop_Up = 6;
	//6501 3301
	public static final int EMT_Android_Top = 7;
	//6502 3302
	public static final int EMT_Android_Notice_Bar = 8;
	//6502 3302
	public static final int EMT_External_Pop_Up = 9;
	//6503 3303
	public static final int EMT_Iphone_Pop_Up = 10;
	//6504 3304
	public static final int EMT_Winphone_Pop_Up = 11;
	//6505 3305
	public static final int EMT_PC_Pop_Up = 12;
	//6701 3501
	public static final int EMT_Iphone_SecureAdsList = 1301;
	//终点
	public static final int EMT_END = 1302;
}
