package oicq.wlogin_sdk.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import oicq.wlogin_sdk.request.RequestKeys;
import oicq.wlogin_sdk.tlv.TlvBuilder;
import oicq.wlogin_sdk.tools.cryptor;
import oicq.wlogin_sdk.tools.util;

/**
 * Builds a login request body: a counted block of type-length-value entries, encrypted and framed
 * with the key, account number and app id, then wrapped by the inherited pack. Returns null when
 * the key is missing, encryption fails or writing throws.
 */
public class RequestPacker extends PacketBase{
	public RequestPacker() {
        // Sets the inherited cmd field that identifies this packet type.
        cmd = (byte)0x11;
    }

	public byte[] buildRequest(long uin, int appid, byte sso_version, byte[] randkey, byte[] data, byte au8QAPIClass, byte[] au16GuidData, byte[] updateKeys, int pcmsClientType, byte[] GID32Data, byte[] supportAppId, byte[] apksignData, byte[] au32Data, byte[] tlv32Data, byte[] SKey) {
		// Without SKey no body is built, and the caller gets null.
		if (SKey == null || SKey.length == 0) {
			util.LOGI("token is null", "");
			return null;
		}
		
        byte[] ret = null;
		// Entries are emitted in this order, and each id selects one case below.
		int[] idTLV = {2, 3, 6, 10, 13, 14, 18, 19, 20, 23, 24, 32};
		ArrayList tlvdatas = new ArrayList();
		int tlvNum = idTLV.length;
		int tlvCount = 0;
		int tlvDataLen = 0;
		for (int i = 0; i < tlvNum; i++) {
			TlvBuilder keyTLV;
			byte[] tlvdata = new byte[0];
			switch (idTLV[i]) {
			case 2:
				keyTLV = new TlvBuilder(2);
				keyTLV.putInt(appid);
				tlvdata = keyTLV.build();
				break;
			case 3:
				keyTLV = new TlvBuilder(3);
				keyTLV.putByte(au8QAPIClass);
				tlvdata = keyTLV.build();
				break;
			case 6:
				keyTLV = new TlvBuilder(6);
				// This and the other array arguments are read outside the try, so a null one
				// throws to the caller.
				keyTLV.putBytes(au16GuidData, au16GuidData.length);
				tlvdata = keyTLV.build();
				break;
			case 10:
				keyTLV = new TlvBuilder(10);
				keyTLV.putBytes(updateKeys, updateKeys.length);
				tlvdata = keyTLV.build();
				break;
			case 13:
				keyTLV = new TlvBuilder(13);
				keyTLV.putInt(pcmsClientType);
				tlvdata = keyTLV.build();
				break;
			case 14:
				keyTLV = new TlvBuilder(14);
				keyTLV.putBytes(GID32Data, GID32Data.length);
				tlvdata = keyTLV.build();
				break;
			case 18:
				keyTLV = new TlvBuilder(18);
				keyTLV.putBytes(supportAppId, supportAppId.length);
				tlvdata = keyTLV.build();
				break;
			case 19:
				keyTLV = new TlvBuilder(19);
				keyTLV.putBytes(apksignData, apksignData.length);
				tlvdata = keyTLV.build();
				break;
			case 20:
				keyTLV = new TlvBuilder(20);
				keyTLV.putBytes(au32Data, au32Data.length);
				tlvdata = keyTLV.build();
				break;
			case 23:
				keyTLV = new TlvBuilder(23);
				keyTLV.putByte((byte) 5);
				tlvdata = keyTLV.build();
				break;
			case 24:
				keyTLV = new TlvBuilder(24);
				keyTLV.putBytes(RequestKeys.tlv24Data,
						RequestKeys.tlv24Data.length);
				tlvdata = keyTLV.build();
				break;
			case 32:
				keyTLV = new TlvBuilder(32);
				keyTLV.putBytes(tlv32Data, tlv32Data.length);
				tlvdata = keyTLV.build();
				break;
			default:
				break;
			}

			// 只保留有内容的TLV
			if (tlvdata.length > 2) {
				tlvCount++;
				tlvDataLen += tlvdata.length;
				tlvdatas.add(tlvdata);
			}
		}

		// Layout is one count byte followed by the kept entries back to back. For kept entries of
		// 6, 8 and 4 bytes, the array is 19 bytes and starts with 3. At most 12 entries exist, so
		// the count fits in one byte.
		byte[] tlv_data = new byte[1+tlvDataLen];
		util.int8_to_buf(tlv_data, 0, tlvCount);
		int pos = 1;
		for (int j = 0; j < tlvCount; j++) {
			byte[] data1 = (byte[]) tlvdatas.get(j);
			System.arraycopy(data1, 0, tlv_data, pos, data1.length);
			pos += data1.length;
		}
		ByteArrayOutputStream data_bao = new ByteArrayOutputStream();
		DataOutputStream data_os = new DataOutputStream(data_bao);

		// Body order: SKey length (1 byte), SKey, the constant 1, uin (8 bytes), appid (4),
		// sso_version (1), then randkey and the encrypted block, each preceded by a 2-byte length.
		try {
			data_os.writeByte(SKey.length);
			data_os.write(SKey);
			data_os.writeByte(1);
			data_os.writeLong(uin);
			data_os.writeInt(appid);
			data_os.writeByte(sso_version);
			  data_os.writeShort(randkey.length);
			  data_os.write(randkey);
			  byte[] de;
			
				// The TLV block is encrypted using the data argument as the last parameter.
				de = cryptor.encrypt(tlv_data, 0, tlv_data.length, data);
			
			// On failure ret stays null, and the method returns null.
			if (de == null) {
				util.LOGI("encrypt failed", "");
			} else {
				data_os.writeShort(de.length);
				data_os.write(de);
				byte[] pkt = data_bao.toByteArray();
				data_os.close();
				data_bao.close();
				ret = pack(pkt);
			}
		} catch (Exception e) {
			util.LOGI("getRequest failed " + e.getMessage(), ""+ uin);
		}
		return ret;
	}
}
