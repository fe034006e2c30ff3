// Stand-in for the Wi-Fi SDK's internal request callback (tmsdkobf).
package tmsdkobf;

import com.qq.taf.jce.JceStruct;

public interface SharkCallback {
	void onFinish(int seqNo, int cmdID, int errorCode, int longConnRetCode, JceStruct response);
}
