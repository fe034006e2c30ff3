/*
 * Holds one static, non-final int code, starting at 0, that can be reassigned at runtime.
 */
package meri.pluginconst;

public class MeriUserLogTag {
	
	public static int CODE_SCAN_PLUGIN = 0;
	
}
