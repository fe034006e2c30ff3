// Stand-in for the JCE (TAF) serialisation library's reader: finds a field by its tag, skipping
// fields it does not ask for, and reads the value written by JceOutputStream. A missing field
// gives back the default, or throws JceDecodeException when it is required.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
	private final byte[] buf;
	private int pos;
	private String encoding = "UTF-8";

	private int headType;
	private int headTag;

	public JceInputStream(byte[] data) {
		this(data, 0);
	}

	public JceInputStream(byte[] data, int offset) {
		buf = data;
		pos = offset;
	}

	public int setServerEncoding(String encoding) {
		this.encoding = encoding;
		return 0;
	}

	/** reads a header at the current position; returns its length in bytes */
	private int peekHead(int at) {
		int b = buf[at] & 0xFF;
		headType = b & 0x0F;
		headTag = b >> 4;
		if (headTag == 15) {
			headTag = buf[at + 1] & 0xFF;
			return 2;
		}
		return 1;
	}

	private void readHead() {
		pos += peekHead(pos);
	}

	/** moves to the field with the given tag; false if the struct holds none */
	private boolean skipToTag(int tag) {
		while (pos < buf.length) {
			int len = peekHead(pos);
			if (headType == JceStruct.STRUCT_END || headTag > tag) {
				return false;
			}
			if (headTag == tag) {
				pos += len;
				return true;
			}
			pos += len;
			skipField(headType);
		}
		return false;
	}

	private boolean find(int tag, boolean required) {
		if (skipToTag(tag)) {
			return true;
		}
		if (required) {
			throw new JceDecodeException("require field not exist, tag: " + tag);
		}
		return false;
	}

	private void skipField(int type) {
		switch (type) {
		case JceStruct.BYTE:
			pos += 1;
			break;
		case JceStruct.SHORT:
			pos += 2;
			break;
		case JceStruct.INT:
		case JceStruct.FLOAT:
			pos += 4;
			break;
		case JceStruct.LONG:
		case JceStruct.DOUBLE:
			pos += 8;
			break;
		case JceStruct.STRING1:
			pos += 1 + (buf[pos] & 0xFF);
			break;
		case JceStruct.STRING4:
			pos += 4 + (int) rawLong(pos, 4);
			break;
		case JceStruct.MAP: {
			int n = read(0, 0, true);
			for (int i = 0; i < n * 2; i++) {
				skipNext();
			}
			break;
		}
		case JceStruct.LIST: {
			int n = read(0, 0, true);
			for (int i = 0; i < n; i++) {
				skipNext();
			}
			break;
		}
		case JceStruct.SIMPLE_LIST: {
			readHead();
			int n = read(0, 0, true);
			pos += n;
			break;
		}
		case JceStruct.STRUCT_BEGIN:
			skipToStructEnd();
			break;
		case JceStruct.STRUCT_END:
		case JceStruct.ZERO_TAG:
			break;
		default:
			throw new JceDecodeException("invalid type: " + type);
		}
	}

	private void skipNext() {
		readHead();
		skipField(headType);
	}

	private void skipToStructEnd() {
		while (true) {
			readHead();
			if (headType == JceStruct.STRUCT_END) {
				return;
			}
			skipField(headType);
		}
	}

	private long rawLong(int at, int bytes) {
		long v = 0;
		for (int i = 0; i < bytes; i++) {
			v = (v << 8) | (buf[at + i] & 0xFF);
		}
		return v;
	}

	private long readNumber() {
		long v;
		switch (headType) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.BYTE:
			v = buf[pos];
			pos += 1;
			return v;
		case JceStruct.SHORT:
			v = (short) rawLong(pos, 2);
			pos += 2;
			return v;
		case JceStruct.INT:
			v = (int) rawLong(pos, 4);
			pos += 4;
			return v;
		case JceStruct.LONG:
			v = rawLong(pos, 8);
			pos += 8;
			return v;
		default:
			throw new JceDecodeException("type mismatch, not a number: " + headType);
		}
	}

	public boolean read(boolean b, int tag, boolean required) {
		return read((byte) (b ? 1 : 0), tag, required) != 0;
	}

	public byte read(byte b, int tag, boolean required) {
		return find(tag, required) ? (byte) readNumber() : b;
	}

	public short read(short n, int tag, boolean required) {
		return find(tag, required) ? (short) readNumber() : n;
	}

	public int read(int n, int tag, boolean required) {
		return find(tag, required) ? (int) readNumber() : n;
	}

	public long read(long n, int tag, boolean required) {
		return find(tag, required) ? readNumber() : n;
	}

	public float read(float n, int tag, boolean required) {
		if (!find(tag, required)) {
			return n;
		}
		if (headType == JceStruct.ZERO_TAG) {
			return 0;
		}
		if (headType != JceStruct.FLOAT) {
			throw new JceDecodeException("type mismatch, not a float: " + headType);
		}
		float f = Float.intBitsToFloat((int) rawLong(pos, 4));
		pos += 4;
		return f;
	}

	public double read(double n, int tag, boolean required) {
		if (!find(tag, required)) {
			return n;
		}
		if (headType == JceStruct.ZERO_TAG) {
			return 0;
		}
		if (headType == JceStruct.FLOAT) {
			float f = Float.intBitsToFloat((int) rawLong(pos, 4));
			pos += 4;
			return f;
		}
		if (headType != JceStruct.DOUBLE) {
			throw new JceDecodeException("type mismatch, not a double: " + headType);
		}
		double d = Double.longBitsToDouble(rawLong(pos, 8));
		pos += 8;
		return d;
	}

	public String readString(int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		int len;
		if (headType == JceStruct.STRING1) {
			len = buf[pos] & 0xFF;
			pos += 1;
		} else if (headType == JceStruct.STRING4) {
			len = (int) rawLong(pos, 4);
			pos += 4;
		} else {
			throw new JceDecodeException("type mismatch, not a string: " + headType);
		}
		String s;
		try {
			s = new String(buf, pos, len, encoding);
		} catch (UnsupportedEncodingException e) {
			s = new String(buf, pos, len);
		}
		pos += len;
		return s;
	}

	public String read(String s, int tag, boolean required) {
		String r = readString(tag, required);
		return r == null ? s : r;
	}

	public byte[] read(byte[] b, int tag, boolean required) {
		if (!find(tag, required)) {
			return b;
		}
		if (headType != JceStruct.SIMPLE_LIST) {
			throw new JceDecodeException("type mismatch, not a byte list: " + headType);
		}
		readHead();
		int n = read(0, 0, true);
		byte[] r = new byte[n];
		System.arraycopy(buf, pos, r, 0, n);
		pos += n;
		return r;
	}

	public JceStruct read(JceStruct proto, int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		if (headType != JceStruct.STRUCT_BEGIN) {
			throw new JceDecodeException("type mismatch, not a struct: " + headType);
		}
		JceStruct s;
		try {
			s = proto.getClass().newInstance();
		} catch (Exception e) {
			throw new JceDecodeException("cannot create " + proto.getClass().getName());
		}
		s.readFrom(this);
		skipToStructEnd();
		return s;
	}

	public Map read(Map proto, int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		if (headType != JceStruct.MAP) {
			throw new JceDecodeException("type mismatch, not a map: " + headType);
		}
		Map result = new HashMap();
		if (proto == null || proto.isEmpty()) {
			return result;
		}
		Map.Entry e = (Map.Entry) proto.entrySet().iterator().next();
		int n = read(0, 0, true);
		for (int i = 0; i < n; i++) {
			Object k = read(e.getKey(), 0, true);
			Object v = read(e.getValue(), 1, true);
			result.put(k, v);
		}
		return result;
	}

	public List read(List proto, int tag, boolean required) {
		if (!find(tag, required)) {
			return null;
		}
		if (headType != JceStruct.LIST) {
			throw new JceDecodeException("type mismatch, not a list: " + headType);
		}
		ArrayList result = new ArrayList();
		int n = read(0, 0, true);
		if (proto == null || proto.isEmpty()) {
			for (int i = 0; i < n; i++) {
				skipNext();
			}
			return result;
		}
		Object item = proto.get(0);
		for (int i = 0; i < n; i++) {
			result.add(read(item, 0, true));
		}
		return result;
	}

	public Object[] read(Object[] proto, int tag, boolean required) {
		List l = read(proto.length == 0 ? null : java.util.Arrays.asList(proto), tag, required);
		if (l == null) {
			return null;
		}
		Object[] r = (Object[]) Array.newInstance(proto.getClass().getComponentType(), l.size());
		return l.toArray(r);
	}

	public Object read(Object proto, int tag, boolean required) {
		if (proto instanceof Byte) {
			return Byte.valueOf(read((byte) 0, tag, required));
		} else if (proto instanceof Boolean) {
			return Boolean.valueOf(read(false, tag, required));
		} else if (proto instanceof Short) {
			return Short.valueOf(read((short) 0, tag, required));
		} else if (proto instanceof Integer) {
			return Integer.valueOf(read(0, tag, required));
		} else if (proto instanceof Long) {
			return Long.valueOf(read(0L, tag, required));
		} else if (proto instanceof Float) {
			return Float.valueOf(read(0f, tag, required));
		} else if (proto instanceof Double) {
			return Double.valueOf(read(0d, tag, required));
		} else if (proto instanceof String) {
			return readString(tag, required);
		} else if (proto instanceof Map) {
			return read((Map) proto, tag, required);
		} else if (proto instanceof List) {
			return read((List) proto, tag, required);
		} else if (proto instanceof JceStruct) {
			return read((JceStruct) proto, tag, required);
		} else if (proto instanceof byte[]) {
			return read((byte[]) proto, tag, required);
		} else if (proto instanceof Object[]) {
			return read((Object[]) proto, tag, required);
		}
		throw new JceDecodeException("cannot read " + (proto == null ? "null" : proto.getClass().getName()));
	}
}
