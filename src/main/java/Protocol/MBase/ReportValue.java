/*
 * One value in the CSDataReport map: an int at tag 0, a long at tag 1 and a string at tag 2, all
 * optional on read.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

final public class ReportValue extends JceStruct {

	public int data1 = 0;
	public long data2 = 0;
	public String data3 = "";

	public ReportValue() {
	}

	public void writeTo(JceOutputStream _os) {
		if (0 != data1) {
			_os.write(data1, 0);
		}

		if (0 != data2) {
			_os.write(data2, 1);
		}
		
		// Unlike the numeric fields, an empty string is still written; only null is left out.
		if (null != data3) {
			_os.write(data3, 2);
		}

	}

	public void readFrom(JceInputStream _is) {
		data1 = _is.read(data1, 0, false);
		data2 = _is.read(data2, 1, false);
		data3 = _is.readString(2, false);
	}

}
