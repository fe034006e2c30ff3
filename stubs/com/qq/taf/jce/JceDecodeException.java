// Stand-in for the JCE (TAF) serialisation library: thrown when a stream cannot be decoded.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
	public JceDecodeException(String message) {
		super(message);
	}
}
