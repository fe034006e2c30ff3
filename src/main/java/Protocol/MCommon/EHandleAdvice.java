package Protocol.MCommon;

//处理建议
public final class EHandleAdvice
{
	//0 无建议
	public static final int HA_None = 0;
	//1 清理
	public static final int HA_Clear = 1;
	//2 更新
	public static final int HA_Update = 2;
	//3 清理并更新
	public static final int HA_Clear_Update = 3;
	//4 分析后打开网页
	public static final int HA_Check_Page = 4;
	//5 分析后不打开网页
	public static final int HA_Check_Page_Update = 5;
	//6 下载官方工具
	public static final int HA_Down_Tool = 6;
	//7 下载官方工具并更新
	public static final int HA_Down_Tool_Update = 7;	
}
