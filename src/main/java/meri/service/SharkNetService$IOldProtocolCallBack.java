package meri.service;

import pelmelix.common.module.wupsession.WupSessionInfo;

/**
 * Reports the result of a single old-protocol request.
 */
public interface SharkNetService$IOldProtocolCallBack
{
  /**
   * 回调结果的接口
   * 
   * @param errorCode 错误码
   * @param sessionInfo 详细的响应结果
   */
  void onFinish(int errorCode, WupSessionInfo sessionInfo);
}
