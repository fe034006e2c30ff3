/*
 * Request for the shark configuration, holding the IP-list hash as one int at tag 0 that readFrom
 * requires.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//沙虫配置请求
final public class CSSharkConf extends JceStruct {

	//IP列表哈希号
	public int hash = 0;

	public CSSharkConf() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(hash, 0);
	}

	public void readFrom(JceInputStream _is) {
		hash = _is.read(hash, 0, true);
	}

}
