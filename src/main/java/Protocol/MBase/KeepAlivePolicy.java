/*
 * One keep-alive policy: a start time at tag 0, an interval at tag 1 and a port at tag 2, all
 * optional on read.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

//长连接策略
final public class KeepAlivePolicy extends JceStruct {

	//有效期起始时间(Unix时间戳，单位：秒, 最小粒度是秒）
	public int start = 0;

	//长连接间隔（单位：秒）
	public int keepAlive = 0;

	//端口
	public int connPan = 0;

	public KeepAlivePolicy() {
	}

	/**
	 * Zero fields are left out, and readFrom on a new instance keeps 0 for a missing tag, so zeros
	 * survive a round trip; e.g. start=0, keepAlive=30, connPan=0 writes only tag 1.
	 */
	public void writeTo(JceOutputStream _os) {
		if (0 != start) {
			_os.write(start, 0);
		}

		if (0 != keepAlive) {
			_os.write(keepAlive, 1);
		}

		if (0 != connPan) {
			_os.write(connPan, 2);
		}

	}

	public void readFrom(JceInputStream _is) {
		start = _is.read(start, 0, false);
		keepAlive = _is.read(keepAlive, 1, false);
		connPan = _is.read(connPan, 2, false);
	}

}
