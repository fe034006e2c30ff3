package meri.service;

import java.util.List;

/**
 * Reports results for a batch sent together in one list.
 */
public interface SharkNetService$IOldProtocolCallBackList
{
  /**
   * 回调结果的接口
   * 
   * @param errorCode 错误码
   * @param sessionInfos 详细的响应结果
   */
  void onFinish(int errorCode, List sessionInfos);
}
