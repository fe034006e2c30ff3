/*
 * Operation codes for an action (none, add or delete), with Operation_End as the end marker.
 */
package Protocol.MCommon;

public final class EActionOperation
{
	//0 无
	public static final int Operation_None = 0;
	//1 增加
	public static final int Operation_Add = 1;
	//2 删除
	public static final int Operation_Delete = 2;
	//3
	public static final int Operation_End = 3;
}
