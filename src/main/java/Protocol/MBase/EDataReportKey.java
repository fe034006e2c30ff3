/*
 * Integer codes 1 to 4 for the average and maximum elapsed time, before convergence, of the
 * previous and the latest version.
 */
package Protocol.MBase;

public final class EDataReportKey
{
	//1 Key对应的是前一版本的收敛前的平均耗时；
	public static final int EDRK_V1ElapsedAVG = 1;
	//2 Key对应的是前一版本的收敛前的最大耗时；
	public static final int EDRK_V1ElapsedMAX = 2;
	//3 Key对应的是最新版本的收敛前的平均耗时；
	public static final int EDRK_V2ElapsedAVG = 3;
	//4 Key对应的是最新版本的收敛前的最大耗时；
	public static final int EDRK_V2ElapsedMAX = 4;
}
