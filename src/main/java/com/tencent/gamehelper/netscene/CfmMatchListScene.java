/*
 * Requests one page of match records for a role from /play/getcfmmatchlist. The only handling of
 * the reply is a toast of the server message when the call fails.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CfmMatchListScene extends BaseNetScene{
	private Map<String, Object> params = new HashMap<String, Object>();
    public CfmMatchListScene(long roleId, int page) {
        params.put("roleId", roleId);
        params.put("page", page);
    }
	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected String getCmdPath() {
		return "/play/getcfmmatchlist";
	}

	@Override
	protected int parseResult(int result, int errCode, String errMsg,JSONObject data) {
        // A nonzero result or a nonzero errCode counts as failure; either way the method returns
        // 0, so no status is passed back.
        if(result != 0 || errCode != 0){
            // String concatenation turns a null errMsg into the text "null" instead of throwing.
            TGTToast.showToast(""+ errMsg);
        }
		return 0;
	}

}
