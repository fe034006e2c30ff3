/*
 * Reports the client's current IP-list hash as a single int at tag 0, which readFrom requires to
 * be present.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//客户端获取IP列表的情况
final public class CSIPListResult extends JceStruct {

	//当前IP列表的哈希号
	public int hash = 0;

	public CSIPListResult() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(hash, 0);
	}

	public void readFrom(JceInputStream _is) {
		hash = _is.read(hash, 0, true);
	}

}
