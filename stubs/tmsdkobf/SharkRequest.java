// Stand-in for the Wi-Fi SDK's internal report request (tmsdkobf): one report as text.
package tmsdkobf;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class SharkRequest extends JceStruct {
	public String content = "";

	public SharkRequest() {
	}

	public SharkRequest(String content) {
		this.content = content;
	}

	public void writeTo(JceOutputStream os) {
		os.write(content, 0);
	}

	public void readFrom(JceInputStream is) {
		content = is.readString(0, true);
	}
}
