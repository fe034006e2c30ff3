/*
 * Server reply to CSSharkConf: a required hash at tag 0, then an optional interval, port list,
 * KeepAlivePolicy list and keep-alive value at tags 1 to 4. writeTo leaves out zero ints and null
 * lists, so a reader keeps its defaults for them.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

//沙虫配置回复
final public class SCSharkConf extends JceStruct {

	//当前配置的哈希号
	public int hash = 0;

	//总体间隔
	public int interval = 0;
	
	//端口列表
	public ArrayList ports = null;
	
	//长连接策略列表
	public ArrayList policy = null;

	//理论保活值
	public int userKeepAlive = 0;

	public SCSharkConf() {
	}

	public void writeTo(JceOutputStream _os) {
		// hash is written even when it is 0, because readFrom requires tag 0.
		_os.write(hash, 0);
		if (0 != interval) {
			_os.write(interval, 1);
		}

		if (null != ports) {
			_os.write(ports, 2);
		}

		if (null != policy) {
			_os.write(policy, 3);
		}
		
		if (0 != userKeepAlive)
		{
			_os.write(userKeepAlive, 4);
		}
	}

	public void readFrom(JceInputStream _is) {
		hash = _is.read(hash, 0, true);
		interval = _is.read(interval, 1, false);

		// The caches hold one Integer and one KeepAlivePolicy as element templates, so ports
		// decode as integers and each policy decodes as a KeepAlivePolicy; both are built on the
		// first decode and shared.
		if (null == cache_ports) {
			cache_ports = new ArrayList();
			Integer port = new Integer(0);
			cache_ports.add(port);
		}
		ports = (ArrayList) _is.read(cache_ports, 2, false);

		if (null == cache_policy) {
			cache_policy = new ArrayList();
			KeepAlivePolicy policyItem = new KeepAlivePolicy();
			cache_policy.add(policyItem);
		}
		policy = (ArrayList) _is.read(cache_policy, 3, false);
		
		userKeepAlive = _is.read(userKeepAlive, 4, false);
	}

	static ArrayList cache_ports;
	static ArrayList cache_policy;
}
