package Protocol.MCommon;

//授权类型
public final class EAuthType
{
	//0 无授权
	public static final int ENoRoot = 0;
	//1 已经获得授权
	public static final int EHasRoot_Done = 1;
	//2 将要获得授权
	public static final int EHasRoot_Will = 2;
}
