// Stand-in for the JCE (TAF) serialisation library's JceStruct: a struct that writes its fields
// as tagged values and reads them back.
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable {

	public static final byte BYTE = 0;
	public static final byte SHORT = 1;
	public static final byte INT = 2;
	public static final byte LONG = 3;
	public static final byte FLOAT = 4;
	public static final byte DOUBLE = 5;
	public static final byte STRING1 = 6;
	public static final byte STRING4 = 7;
	public static final byte MAP = 8;
	public static final byte LIST = 9;
	public static final byte STRUCT_BEGIN = 10;
	public static final byte STRUCT_END = 11;
	public static final byte ZERO_TAG = 12;
	public static final byte SIMPLE_LIST = 13;

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public byte[] toByteArray() {
		JceOutputStream os = new JceOutputStream();
		writeTo(os);
		return os.toByteArray();
	}

	public void readFrom(byte[] data) {
		readFrom(new JceInputStream(data));
	}
}
