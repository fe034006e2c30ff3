/*
 * Server result carrying the current IP-list hash as a single int at tag 0, required on read.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//服务器端返回获取IP列表的结果
final public class SCIPListResult extends JceStruct {

	//当前IP列表的哈希号（如果不变则保持原号码）
	public int hash = 0;

	public SCIPListResult() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(hash, 0);
	}

	public void readFrom(JceInputStream _is) {
		hash = _is.read(hash, 0, true);
	}

}
