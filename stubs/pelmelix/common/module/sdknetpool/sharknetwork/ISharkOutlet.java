// Stand-in for the Wi-Fi SDK's shark outlet: the point the shark queue sends its packets through.
package pelmelix.common.module.sdknetpool.sharknetwork;

public interface ISharkOutlet {
	byte[] send(int cmdId, byte[] body, java.util.Map<String, String> headers, int[] retCode);
}
