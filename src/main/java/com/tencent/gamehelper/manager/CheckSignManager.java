/*
 * Fetches upload signatures for a batch of files from the server and writes them back onto the
 * files. updateListSign numbers the files from 1 and sends their destPath values as a JSON object
 * through a MomentSignScene. The network callback copies sign and expired from the matching
 * signList entry, plus appId and bucket, onto each UploadFile and then calls Success. A nonzero
 * errType or errCode goes to onFailed with the server message.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.MomentSignScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSignManager {
	
	private static volatile CheckSignManager instance;
	
	public static CheckSignManager getInstance() {
		if (instance == null) {
			synchronized (CheckSignManager.class) {
				if (instance == null) {
					instance = new CheckSignManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A null listener makes the call a no-op. A null or empty list is reported through onFailed
	 * and nothing is sent.
	 */
	public void updateListSign(final List<UploadFile> uploadFileList, String bizPath, int bizId, int clientType, final UpdateSignListener listener) {
		if (listener == null) {
			return;
		}
		if (uploadFileList == null || uploadFileList.isEmpty()) {
			listener.onFailed("图片数列为空");
			return;
		}
		JSONObject objectList = new JSONObject();
		for (int i = 0; i < uploadFileList.size(); i++) {
			UploadFile uploadFile = uploadFileList.get(i);
			try {
				// Evaluated left to right, so index 0 becomes the key "1"; a failed put is printed
				// and that file is left out of the request.
				objectList.put(i + 1 + "", uploadFile.destPath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final String uri = objectList.toString();
		getMomentSign(bizPath, bizId, clientType, new OnNetEndListener() {
			@Override
			public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object userData) {
				String appId = "";
				// Success is still reported when data or its inner data object is missing; the
				// files are then unchanged and appId stays empty.
				if (errCode == 0 && errType == 0) {
					if (data != null) {
						JSONObject responseData = data.optJSONObject("data");
						if (responseData != null) {
							for (int i = 0; i < uploadFileList.size(); i++) {
								UploadFile uploadFile = uploadFileList.get(i);
								JSONObject signListJSON = responseData.optJSONObject("signList");
								if (signListJSON != null) {
									// Uses the same 1-based key as the request; a file with no
									// entry keeps its earlier sign and expired values.
									JSONObject subObject = signListJSON.optJSONObject(i + 1 + "");
									if (subObject != null) {
										String sign = subObject.optString("sign");
										int expired = subObject.optInt("expired");
										uploadFile.sign = sign;
										uploadFile.expired = expired;
									}
								}
								// appId and bucket are read from the top level of the response, so
								// every file gets the same values.
								appId = responseData.optString("appId");
								uploadFile.bucket = responseData.optString("bucket");
							}
						}
					}
					listener.Success(uploadFileList, appId);
				} else {
					listener.onFailed(errMsg);
				}
			}
		}, uri);
	}

	private void getMomentSign(String bizPath, int bizId, int clientType, OnNetEndListener listener, String uri) {
		MomentSignScene scene = new MomentSignScene(bizPath, bizId, clientType, uri);
		scene.setListener(listener);
		SceneCenter.getInstance().send(scene);
	}

	/**
	 * Success receives the caller's own list, now updated in place.
	 */
	public interface UpdateSignListener{
		void Success(List<UploadFile> uploadFileList, String appId);
		void onFailed(String error);
	}
}
