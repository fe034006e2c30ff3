package meri.service;

import android.util.Pair;

import com.qq.taf.jce.JceStruct;

/***
 * 接收push消息的回调。
 */
public interface ISharkPushListener {
	/***
	 * 
	 * @param serviceId 对应push消息信息的serviceId
	 * @param seqid 对应push消息的seqid
	 * @param request 对应push消息结构，可转型
	 */
	public Pair onRecvPush(int serviceId, int seqid, JceStruct request);

}
