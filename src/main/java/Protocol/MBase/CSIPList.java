/*
 * Request for the server IP list that encodes two strings at tags 0 and 1; readFrom requires both,
 * so a stream missing either tag fails to decode.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//获取CMIP列表请求
final public class CSIPList extends JceStruct {

	//客户端IP
	public String clientIp = "";
	
	//key的MDS小写16进制
	public String keyLc = "";
	
	public CSIPList() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(clientIp, 0);
		_os.write(keyLc, 1);
	}

	public void readFrom(JceInputStream _is) {
		clientIp = _is.readString(0, true);
		keyLc = _is.readString(1, true);
	}

}
