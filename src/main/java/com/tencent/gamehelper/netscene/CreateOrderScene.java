/*
 * Creates a goods payment order over an encrypted channel. The constructor stores the goods fields
 * and the role; encodeRequestBody merges them with role and session fields from fillCommonParams,
 * form-encodes the result and encrypts it with the key from JsEncryptScene.getJsTeaKey().
 * onSuccess decrypts the response with the same key, and both onSuccess and onFailure go through
 * notifyResult, which runs parseResult and then hands the outcome to the listener and tag held in
 * this class's own fields.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.ByteCipher;
import com.tencent.gamehelper.webview.WebViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/*
 * 创建商品支付订单，请求体与响应均经加密
 */
public class CreateOrderScene extends BaseNetScene {
	private Map<String, Object> params = new HashMap<String, Object>();
	private Role role;
	private OnNetEndListener callback;
	private Object callbackTag;
	
	public CreateOrderScene(final long goodsId, final int goodsNum, final int goodstype, Role role) {
		params.put("goodsId", goodsId);
		params.put("goodsnum", goodsNum);
		params.put("goodstype", goodstype);
		this.role = role;
	}

	@Override
	protected String getCmdPath() {
	   return "/app/appPay/ajax/createOrder";
	}
	
	@Override
	public String getFullUrl() {
		return "https://pay.example/app/appPay/ajax/createOrder";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}
	
	@Override
	protected List<BasicHeader> getExtraHeaders() {
		List<BasicHeader> headers = new ArrayList<BasicHeader>();
		headers.add(new BasicHeader("Referer", "http://pay.example"));
		return headers;
	}
	
	@Override
	public byte[] encodeRequestBody() {
		Map<String, Object> params = getParams();
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// fillCommonParams writes into the same map held in the params field, so each call adds
		// the role and session keys to it and refreshes cRand.
		fillCommonParams(params);
		if (!params.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = urlEncode(entry.getValue().toString());
				// Every pair, the last one included, is followed by '&', e.g.
				// goodsId=5&goodsnum=1&...&; values are URL-encoded, keys are not.
				sb.append(key + "=" + value + "&");
			}
			
			try {
				byte[] data = ByteCipher.encrypt(
						sb.toString().getBytes(),
						JsEncryptScene.getJsTeaKey().getBytes());
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when the map is empty or encryption throws; the exception is only printed.
		return null;
	}
	
	@Override
	public boolean fillCommonParams(Map<String, Object> params) {
		// Role fields are sent only when a role was given; the session keys below are added either
		// way, and super.fillCommonParams is not called.
		if (role != null) {
			params.put("uniqueRoleId", role.f_roleId);
			params.put("roleId", role.f_newOriginalRoleId);
			params.put("gameId", role.f_gameId);
			params.put("areaId", role.f_areaId);
			params.put("serverId", role.f_serverId);
			params.put("uin", role.f_uin);
			params.put("skey", WebViewHelper.getSig(role.f_uin));
		}
		params.put("cChannelId", PushManager.getInstance().getOriginalChannel());
		params.put("cGameId", GlobalConfig.gameId);
		params.put("userId", GlobalPreferences.getInstance().getString("user_id"));
		params.put("token", GlobalPreferences.getInstance().getString("token"));
		params.put("cSystem", DeviceInfo.getInstance().getPlatform());
		// Current time in milliseconds, so each encoding gets a fresh value.
		params.put("cRand", System.currentTimeMillis());
		if (GlobalConfig.isDebug) {
			params.put("env", "dev");
		}
		return true;
	}
	
	private int notifyResult(
			int errType, int errCode, String data, JSONObject responseJson) {
		int result = parseResult(errType, errCode, data, responseJson);
		
		if (callback != null) {
			callback.onNetEnd(errType, errCode, data,
					responseJson, callbackTag);
			// Clearing the listener makes it fire at most once, even if notifyResult runs again.
			callback = null;
		}
		callbackTag = null;
		return result;
	}
	
	@Override
	public void setListener(OnNetEndListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void setUserData(Object callbackTag) {
		this.callbackTag = callbackTag;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] data) {
		String json = null;
		JSONObject jsonObject = null;
		byte[] decrypted = null;
		try {
			decrypted = ByteCipher.decrypt(data, JsEncryptScene.getJsTeaKey()
					.getBytes());
			json = decrypted != null ? new String(decrypted) : "";
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		// A decrypt that throws and one that returns null both land here as errType -1; a
		// successful decrypt whose text is not valid JSON still reports success, with a null
		// JSONObject.
		if (decrypted == null) {
			notifyResult(-1, statusCode, "", null);
			return;
		}
		notifyResult(0, 0, json, jsonObject);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] data,
			Throwable error) {
		notifyResult(-1, statusCode,
				data != null ? new String(data) : "", null);
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		return 0;
	}
}
