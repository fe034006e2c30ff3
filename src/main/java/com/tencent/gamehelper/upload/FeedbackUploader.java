/*
 * Shows a progress dialog, sends a multipart/form-data POST to the API base URL plus a subclass
 * path, and reports the outcome in the dialog, by toast and to an optional UploadCallback. upload
 * checks the network and shows the dialog on the caller's thread, then does the request in a
 * low-priority ThreadManager task. That task passes the response body to handler in a Message with
 * what 1, or sends what -1 on failure. Subclasses supply the path, the extra form fields and the
 * file bytes.
 */
package com.tencent.gamehelper.upload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.mid.api.MidService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps one dialog and one boundary. A successful upload clears filePath, so a later
 * upload on the same instance sends no file part.
 */
public abstract class FeedbackUploader {

	/** 上下文 */
	private Context context;

	/** 文件路径 */
	private String filePath;

	/** 回调监听 */
	private UploadCallback listener = null;

	/**
	 * Appended to GlobalConfig.getApiBaseUrl(), for example "/user/addavatar".
	 */
	protected abstract String getPath();

	/**
	 * Called on the background thread with filePath, and only when filePath is non-null; the
	 * returned bytes become the file part's content.
	 */
	protected abstract byte[] getFileBytes(String path);

	protected abstract Map<String, Object> getParams();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			Bundle bundle = msg.getData();
			String result = (String) bundle.get("result");
			JSONObject response = null;
			try {
				// Pauses the handler thread for 500 ms before any result is shown.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			switch (msg.what) {
			case 1:
				try {
					// A null result comes from readStream hitting an IOException. For a null or
					// empty result the method returns here, before onResponse and the delayed
					// dismiss, and the dialog, now cancelable, stays open.
					if (result == null || "".equals(result)) {
						stateText.setText(context.getResources().getString(
								R.string.feedback_commit_failed));
						stateIcon.setImageResource(R.drawable.feedback_failed);
						if (listener != null) {
							listener.onFailure();
						}
						return;
					}
					response = new JSONObject(result);
					// The result field decides whether the request was handled and defaults to -2
					// when absent, so a missing field counts as failure. returnCode reaches
					// handleResult only when result is 0.
					int returnCode = response.optInt("returnCode");
					String returnMsg = response.optString("returnMsg", "错误提示解析出错");
					int ret = response.optInt("result", -2);
					if (ret == 0) {
						// 手机上报成功后, 处理返回码.
						handleResult(returnCode, returnMsg);
					} else {
						stateText.setText(returnMsg);
						stateIcon.setImageResource(R.drawable.feedback_failed);
						if (listener != null) {
							listener.onFailure();
						}
					}
				} catch (JSONException e) {
					// The body is not valid JSON, so response stays null and onResponse below
					// receives null.
					stateText.setText(context.getResources().getString(
							R.string.feedback_commit_failed));
					stateIcon.setImageResource(R.drawable.feedback_failed);
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure();
					}
				}
				break;
			// what -1 is sent for a non-200 status, a malformed URL or an IOException; response
			// stays null.
			case -1:
				stateText.setText(context.getResources().getString(
                        R.string.feedback_commit_failed));
				stateIcon.setImageResource(R.drawable.feedback_failed);
				if (listener != null) {
					listener.onFailure();
				}
			}

			// Runs after onSuccess or onFailure, so listeners learn the outcome first and then get
			// the parsed body.
			if (listener != null) {
				listener.onResponse(response);
			}
			// Keeps the final state visible for 2000 ms; an IllegalArgumentException from dismiss
			// is ignored.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
					}
				}
			}, 2000);
		};

		// The listener is told first: returnCode 0 calls onSuccess and any other code calls
		// onFailure. For example, -30003 calls onFailure, shows its toast and calls
		// LoginUtil.handleLoginFailure.
		private void handleResult(int code, String msg) {
			if (code == 0) {
				if (listener != null) {
					listener.onSuccess();
				}
			} else {
				if (listener != null) {
					listener.onFailure();
				}
			}
			// Only code 0 changes the dialog; for other codes it keeps its committing text and
			// icon. The listed -1000x and -2000x codes toast the server's returnMsg, -30002 toasts
			// and logs the account out, and any other code shows a generic toast.
			switch (code) {
			case 0:
				stateText.setText(context.getResources().getString(
						R.string.headicon_commit_success));
				stateIcon.setImageResource(R.drawable.feedback_success);
				// Clearing filePath makes a repeat upload() on this instance skip the file part.
				filePath = null;
				break;
			case -10001:
			case -10002:
			case -10003:
			case -10004:
			case -10005:
			case -10006:
			case -10007:
			case -10008:
			case -10009:
			case -10010:
			case -10011:
			case -10012:
			case -10013:
			case -10014:
			case -10015:
			case -10016:
			case -10017:
			case -10018:
			case -20006:
			case -20005:
			case -20004:
			case -20003:
			case -20002:
			case -20001:
				TGTToast.showToast(context, msg, Toast.LENGTH_SHORT);
				break;
			case -30002:
				TGTToast.showToast(context, "A2校验失败，请重新登录",
						Toast.LENGTH_SHORT);
				LoginUtil.logoutAccount(context.getApplicationContext());
				break;
			case -30003:
				TGTToast.show30003Toast();
				LoginUtil.handleLoginFailure(context.getApplicationContext(), true);
				break;
			default:
				TGTToast
						.showToast(context, "未知错误", Toast.LENGTH_SHORT);
				break;
			}

		};

	};

	/**
	 * One random boundary per instance, used in the Content-Type header and between every part of
	 * the body.
	 */
	private final String boundary = UUID.randomUUID().toString();
	private final String dashes = "--";
	private final String lineBreak = "\r\n";
	private final String contentType = "multipart/form-data";

	/** 提交反馈时的Dialog */
	private Dialog dialog;
	/** 提交反馈时的图标 */
	private ImageView stateIcon;
	/** 提交反馈时的文字 */
	private TextView stateText;

	private long startTime = 0;

	public FeedbackUploader(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
		this.listener = null;

		// The dialog and its two views are built once here and reused by each upload call.
		dialog = new Dialog(this.context, R.style.transprarent_dialog);
		dialog.setContentView(R.layout.dialog_feedback);
		stateIcon = (ImageView) dialog.findViewById(R.id.tgt_feedback_iv_commit_state);
		stateText = (TextView) dialog.findViewById(R.id.tgt_feedback_tv_commit_state);
	}

	public void setListener(UploadCallback listener) {
		this.listener = listener;
	}

	public void upload() {
		// A net state of 0 gets a toast and returns with no dialog, request or listener callback.
		if (NetTools.getInstance().getNetState() == 0) {
			TGTToast.showToast(context, "网络异常，请检查后重试", Toast.LENGTH_SHORT);
			return;
		}
		// 去往反馈信息提交中的状态.
		stateText.setText(context.getResources().getString(R.string.feedback_committing));
		stateIcon.setImageResource(R.drawable.feedback_committing);
		// Blocks cancelling while the request is in flight; handleMessage turns it back on.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		ThreadManager.getInstance().postLowPriority(new Runnable() {
			@Override
			public void run() {
				startTime = System.currentTimeMillis();
				HttpURLConnection urlConn = null;
				DataOutputStream out = null;
				try {
					String baseUrl = GlobalConfig.getApiBaseUrl();
					URL url = null;
					url = new URL(baseUrl + getPath());
					urlConn = (HttpURLConnection) url
							.openConnection();
					// Reads use the same limit as the connect timeout.
					urlConn.setConnectTimeout(5000);
					urlConn.setReadTimeout(5000);
					urlConn.setUseCaches(false);
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					urlConn.setRequestMethod("POST");

					urlConn.setRequestProperty("Connection", "Keep-Alive");
					urlConn.setRequestProperty("Content-Type", contentType
							+ ";" + "boundary=" + boundary);
					out = new DataOutputStream(urlConn
							.getOutputStream());
					// The body always goes in this order: the form-field parts, then the optional
					// file part, then the closing "--boundary--" line.
					out.write(buildBody());

					if (filePath != null) {
						// 构造文本格式的用户上传信息
						StringBuilder fileHeader = new StringBuilder();
						fileHeader.append(dashes);
						fileHeader.append(boundary).append(lineBreak);
						// The filename attribute carries the whole filePath, and the part type is
						// always image/jpeg whatever the file holds.
						fileHeader.append(
								"Content-Disposition: form-data; name=\"file\"; filename=\""
										+ filePath + "\"" + lineBreak).append(
								"Content-Type: image/jpeg" + lineBreak).append(
								lineBreak);

						out.write(fileHeader.toString().getBytes());

						// 上传图片流
						byte[] fileBytes = getFileBytes(filePath);
						int bufferLen = fileBytes.length;
						out.write(fileBytes);
						out.write(lineBreak.getBytes());
					}

					out.write((dashes + boundary + dashes + lineBreak)
							.getBytes());

					out.flush();

					// Only HTTP 200 reads the body; any other status sends what -1 without reading
					// it.
					if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = urlConn.getInputStream();
						String result = readStream(inputStream);
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = -1;
						handler.sendMessage(msg);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset.
	 * On IOException it returns null, which handleMessage treats as a failed commit.
	 */
	private String readStream(InputStream inputStream) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			inputStream.close();
			bos.close();
			return new String(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] buildBody() {
		// TreeMap sorts the parts by key, so the fields go out alphabetically, and subclass fields
		// added with putAll replace common ones of the same name.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("cDeviceId", MidService.getMid(PushManager.getInstance().getContext()) + "");
		params.put("cDeviceImei", DeviceInfo.getInstance().getImei());
		params.put("cDeviceMac", DeviceInfo.getInstance().getMacAddress());
		params.put("cDevicePPI", DeviceInfo.getInstance().getDensityDpi());
		params.put("cDeviceScreenWidth", DeviceInfo.getInstance().getScreenSize()[0]);
		params.put("cDeviceScreenHeight", DeviceInfo.getInstance().getScreenSize()[1]);
		params.put("cDeviceModel", DeviceInfo.getInstance().getModel());
		params.put("cDeviceMem", DeviceInfo.getInstance().getDiskSizeMb());
		params.put("cDeviceCPU", DeviceInfo.getInstance().getCpuAbi());
		params.put("cClientVersionName", DeviceInfo.getInstance().getVersionName());
		params.put("cClientVersionCode", DeviceInfo.getInstance().getVersionCode());
		// Both 2G kinds send "2G" with the operator, 3G sends "3G" with the operator, and WIFI
		// sends an empty operator. Any other type leaves out cDeviceNet and cDeviceSP.
		switch (NetTools.getInstance().getNetType()) {
		case NetTools.NET_2G_SLOW:
			params.put("cDeviceNet", "2G");
			params.put("cDeviceSP", NetTools.getInstance().getOperator());
			break;
		case NetTools.NET_2G:
			params.put("cDeviceNet", "2G");
			params.put("cDeviceSP", NetTools.getInstance().getOperator());
			break;
		case NetTools.NET_3G:
			params.put("cDeviceNet", "3G");
			params.put("cDeviceSP", NetTools.getInstance().getOperator());
			break;
		case NetTools.NET_WIFI:
			params.put("cDeviceNet", "WIFI");
			params.put("cDeviceSP", "");
			break;
		default:
			break;
		}
		// 渠道号
		params.put("cChannelId", "");
		// 游戏ID
		params.put("cGameId", GlobalConfig.gameId);
		// 登录用户id
		params.put("userId", GlobalPreferences.getInstance().getString("user_id"));
		// 用户token
		params.put("token", GlobalPreferences.getInstance().getString("token"));
		params.put("cSystem", DeviceInfo.getInstance().getPlatform());
		params.put("cSystemVersionCode", DeviceInfo.getInstance().getSdkVersion());
		params.put("cSystemVersionName", DeviceInfo.getInstance().getOsVersion());
		params.putAll(getParams());

		StringBuilder sb = new StringBuilder();
		Set<Map.Entry<String, Object>> entrys = params.entrySet();
		for (Map.Entry<String, Object> entry : entrys) {
			String key = entry.getKey();
			String value = entry.getValue().toString();
			// 用户参数部分
			sb.append(dashes);
			sb.append(boundary).append(lineBreak);
			// Each field part is the delimiter line, a Content-Disposition header naming the key,
			// a blank line, and then the value's toString() followed by CRLF.
			sb.append("Content-Disposition: form-data;" + "name=" + "\""
					+ key + "\"" + lineBreak).append(lineBreak);
			sb.append(value + lineBreak);
		}
		return sb.toString().getBytes();
	}
}
