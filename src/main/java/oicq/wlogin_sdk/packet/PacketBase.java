package oicq.wlogin_sdk.packet;

/**
 * Base of the request packers: frames a packed body as 0x02, the 16-bit length of the whole
 * packet, the command byte, the body and 0x03.
 */
public class PacketBase {
	protected byte cmd;

	protected byte[] pack(byte[] body) {
		int len = 1 + 2 + 1 + body.length + 1;
		byte[] pkt = new byte[len];
		pkt[0] = 0x02;
		pkt[1] = (byte) (len >>> 8);
		pkt[2] = (byte) len;
		pkt[3] = cmd;
		System.arraycopy(body, 0, pkt, 4, body.length);
		pkt[len - 1] = 0x03;
		return pkt;
	}
}
