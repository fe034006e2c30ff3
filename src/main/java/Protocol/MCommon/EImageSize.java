/*
 * Image size codes from 0, no image service, up to 4, with EIS_End (5) as the end marker one past
 * the last size.
 */
package Protocol.MCommon;

public final class EImageSize
{
	//0 不提供图片服务
	public static final int EIS_None = 0;
	//1 小图 26 * 26
	public static final int EIS_Small = 1;
	//2 缩略图 60 * 60
	public static final int EIS_Medium = 2;
	//3 中图 120 * 120
	public static final int EIS_Big = 3;
	//4 大图 240 * 240
	public static final int EIS_Thumbnail = 4;
	//5 终点
	public static final int EIS_End = 5;
}
