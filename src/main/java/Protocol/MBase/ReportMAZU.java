/*
 * One MAZU report entry with a network type code at tag 0 and a value at tag 1, both optional on
 * read and left out when zero; e.g. nettype 4 with value 0 writes only tag 0.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

final public class ReportMAZU extends JceStruct {

	//0:未知；1:2g；2:3g;3:4g ; 4:wifi
	public int nettype = 0;

	//1:m; 2:a ; 4:z;8:u;
	public int value = 0;

	public ReportMAZU() {
	}

	public void writeTo(JceOutputStream _os) {
		if (0 != nettype) {
			_os.write(nettype, 0);
		}

		if (0 != value) {
			_os.write(value, 1);
		}

	}

	public void readFrom(JceInputStream _is) {
		nettype = _is.read(nettype, 0, false);
		value = _is.read(value, 1, false);
	}

}
