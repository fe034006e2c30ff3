package com.cyvadex.supportjar.helperCallBack;

import com.zenvelia.supportjar.helperCallBack.IGetTencentTickCallBack;

import java.util.List;

/**
 * The X5 ticket callback, plus the host's role list for the X52 plugin.
 */
public interface IX52GetTencentTickCallBack extends IGetTencentTickCallBack {

	public List<?> getRoleList();
}
