// Stand-in for the Wi-Fi SDK's old-protocol (WUP) session: one request of the old protocol.
package pelmelix.common.module.wupsession;

public class WupSessionInfo {
}
