// Stand-in for the JCE (TAF) serialisation library's writer. Each value is a header (tag and
// type: one byte when the tag is below 15, else a marker byte and the tag byte) and then the value.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);
	private String encoding = "UTF-8";

	public JceOutputStream() {
	}

	public int setServerEncoding(String encoding) {
		this.encoding = encoding;
		return 0;
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	void writeHead(byte type, int tag) {
		if (tag < 15) {
			out.write((tag << 4) | type);
		} else if (tag < 256) {
			out.write(0xF0 | type);
			out.write(tag);
		} else {
			throw new JceDecodeException("tag is too large: " + tag);
		}
	}

	private void raw(long v, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			out.write((int) (v >> (8 * i)) & 0xFF);
		}
	}

	public void write(boolean b, int tag) {
		write((byte) (b ? 1 : 0), tag);
	}

	public void write(byte b, int tag) {
		if (b == 0) {
			writeHead(JceStruct.ZERO_TAG, tag);
		} else {
			writeHead(JceStruct.BYTE, tag);
			out.write(b);
		}
	}

	public void write(short n, int tag) {
		if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
			write((byte) n, tag);
		} else {
			writeHead(JceStruct.SHORT, tag);
			raw(n, 2);
		}
	}

	public void write(int n, int tag) {
		if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
			write((short) n, tag);
		} else {
			writeHead(JceStruct.INT, tag);
			raw(n, 4);
		}
	}

	public void write(long n, int tag) {
		if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
			write((int) n, tag);
		} else {
			writeHead(JceStruct.LONG, tag);
			raw(n, 8);
		}
	}

	public void write(float n, int tag) {
		writeHead(JceStruct.FLOAT, tag);
		raw(Float.floatToIntBits(n), 4);
	}

	public void write(double n, int tag) {
		writeHead(JceStruct.DOUBLE, tag);
		raw(Double.doubleToLongBits(n), 8);
	}

	public void write(String s, int tag) {
		byte[] bytes;
		try {
			bytes = (s == null ? "" : s).getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		if (bytes.length > 255) {
			writeHead(JceStruct.STRING4, tag);
			raw(bytes.length, 4);
		} else {
			writeHead(JceStruct.STRING1, tag);
			out.write(bytes.length);
		}
		out.write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int tag) {
		writeHead(JceStruct.SIMPLE_LIST, tag);
		writeHead(JceStruct.BYTE, 0);
		write(bytes.length, 0);
		out.write(bytes, 0, bytes.length);
	}

	public void write(Map m, int tag) {
		writeHead(JceStruct.MAP, tag);
		write(m == null ? 0 : m.size(), 0);
		if (m != null) {
			for (Object o : m.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				write(e.getKey(), 0);
				write(e.getValue(), 1);
			}
		}
	}

	public void write(Collection c, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(c == null ? 0 : c.size(), 0);
		if (c != null) {
			for (Object o : c) {
				write(o, 0);
			}
		}
	}

	public void write(Object[] a, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(a.length, 0);
		for (Object o : a) {
			write(o, 0);
		}
	}

	public void write(JceStruct s, int tag) {
		writeHead(JceStruct.STRUCT_BEGIN, tag);
		s.writeTo(this);
		writeHead(JceStruct.STRUCT_END, 0);
	}

	public void write(Object o, int tag) {
		if (o instanceof Byte) {
			write(((Byte) o).byteValue(), tag);
		} else if (o instanceof Boolean) {
			write(((Boolean) o).booleanValue(), tag);
		} else if (o instanceof Short) {
			write(((Short) o).shortValue(), tag);
		} else if (o instanceof Integer) {
			write(((Integer) o).intValue(), tag);
		} else if (o instanceof Long) {
			write(((Long) o).longValue(), tag);
		} else if (o instanceof Float) {
			write(((Float) o).floatValue(), tag);
		} else if (o instanceof Double) {
			write(((Double) o).doubleValue(), tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof Map) {
			write((Map) o, tag);
		} else if (o instanceof Collection) {
			write((Collection) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof Object[]) {
			write((Object[]) o, tag);
		} else {
			throw new JceDecodeException("cannot write " + (o == null ? "null" : o.getClass().getName()));
		}
	}
}
