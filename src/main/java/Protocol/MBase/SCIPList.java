/*
 * Server reply carrying an IP-list hash, a validity period in seconds and three lists of server IP
 * strings at tags 2 to 4, one list per carrier. readFrom requires every tag, and writeTo writes
 * all five fields without null or zero checks.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

//服务端服务器地址
final public class SCIPList extends JceStruct {

	//IP列表哈希号
	public int hash = 0;

	//有效期（单位：秒）
	public int validperiod = 0;
	
	//移动可用服务器IP列表
	public ArrayList cmvips = null;

	//联通可用服务器IP列表
	public ArrayList univips = null;
	
	//电信可用服务器IP列表
	public ArrayList ctvips = null;

	public SCIPList() {
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(hash, 0);
		_os.write(validperiod, 1);
		_os.write(cmvips, 2);
		_os.write(univips, 3);
		_os.write(ctvips, 4);
	}

	public void readFrom(JceInputStream _is) {
		hash = _is.read(hash, 0, true);
		validperiod = _is.read(validperiod, 1, true);

		// Each static cache holds one empty String so the decoder reads its tag as a list of
		// strings; it is built on the first decode and shared by every instance.
		if (null == cache_cmvips) {
			cache_cmvips = new ArrayList();
			String item = "";
			cache_cmvips.add(item);
		}
		cmvips = (ArrayList) _is.read(cache_cmvips, 2, true);
		if (null == cache_univips) {
			cache_univips = new ArrayList();
			String item = "";
			cache_univips.add(item);
		}
		univips = (ArrayList) _is.read(cache_univips, 3, true);
		
		if (null == cache_ctvips) {
			cache_ctvips = new ArrayList();
			String item = "";
			cache_ctvips.add(item);
		}
		ctvips = (ArrayList) _is.read(cache_ctvips, 4, true);
	}

	static ArrayList cache_cmvips;
	static ArrayList cache_univips;
	static ArrayList cache_ctvips;

}
