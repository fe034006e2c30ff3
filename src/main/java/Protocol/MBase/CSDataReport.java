/*
 * Encodes a data report request as a JCE struct: an Integer-to-ReportValue map at tag 0, a
 * protocol version at tag 1 and a ReportMAZU list at tag 2. writeTo leaves out null collections,
 * and readFrom treats every tag as optional.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//提交数据的请求
final public class CSDataReport extends JceStruct {

	static Map cache_data;
	static ArrayList cache_mazu;

	//提交的数据
	public Map data = null;

	//协议版本
	public int proVer = 0;

	//MAZU上报列表
	public ArrayList mazu = null;

	public CSDataReport() {
	}

	public void writeTo(JceOutputStream _os) {
		if (null != data) {
			_os.write(data, 0);
		}
		_os.write(proVer, 1);
		if (null != mazu) {
			_os.write(mazu, 2);
		}

	}

	public void readFrom(JceInputStream _is) {
		// The template is built once, on the first decode by any instance, and shared by all of
		// them; its one entry only gives the decoder the key and value types.
		if (null == cache_data) {
			cache_data = new HashMap();
			Integer key = new Integer(0);
			ReportValue value = new ReportValue();
			cache_data.put(key, value);
		}
		data = _is.read(cache_data, 0, false);
		proVer = _is.read(proVer, 1, false);
		if (null == cache_mazu) {
			cache_mazu = new ArrayList();
			ReportMAZU mazuItem = new ReportMAZU();
			cache_mazu.add(mazuItem);
		}
		mazu = (ArrayList) _is.read(cache_mazu, 2, false);
	}

}
