/*
 * Shows the scanning account's avatar, nickname and a message cut from the first scanner-data
 * entry. A tap on confirm sends the scanned code back through WtloginHelper.CloseCode, and the
 * outcome arrives in wtloginListener. When appIdType is 1, the tap also sends game login info over
 * the GameLogin shared through GameLoginHolder. A push with funcID 0 on that GameLogin then hands
 * the account, guid and scanner data to OfflineConfirmationActivity and closes this page.
 */
package com.tencent.gamehelper.ui.scannercode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.utils.LogUtil;

import gameloginsdk.CallbackPushStruct;
import gameloginsdk.GameLogin;
import gameloginsdk.IGameLoginCallback;

import java.io.Serializable;
import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

public class ConfirmationActivity extends BaseActivity {

	private ImageView	avatarView;
	private TextView nameView;
	private TextView gameTextView;
	private String account;
	private String contentMsg;
	private int appIdType;
	/**
	 * Set only in sendLoginRequest when appIdType is 1, then forwarded to the offline page by
	 * onPush.
	 */
	private byte[] wtloginGuid;
	/**
	 * Nulled on success and in onDestroy; onPush checks it before acting.
	 */
	private GameLogin gameLogin;
	private int gameId;
	private String scannerAppName;
	/**
	 * onActivityResult only calls super, so the re-login result is not acted on here.
	 */
	private int loginRequestCode = 1002;
	
	private byte[] scannerCode;
	private List<byte[]> scannerData;
	private String qrcodeContent;
	
	private WtloginListener wtloginListener = new WtloginListener(){
		@Override
		public void OnCloseCode(String userAccount, byte[] appName, long time, 
				WUserSigInfo sigInfo, byte[] errMsg, int ret) {
			System.out.println("userAccount:" + userAccount);
			System.out.println("appName:" + util.buf_to_string(appName));
			System.out.println("time:" + time);
			System.out.println("errMsg:" + new String(errMsg));
			System.out.println("ret:" + ret);
			// Success with any appIdType other than 2 leaves the page open.
			if (ret == 0) {
				if (appIdType==2) {
					setResult(Activity.RESULT_OK);
					GameStatReporter.reportScanCode(userAccount, util.buf_to_string(appName), ret, gameId);
					// Clearing this before finish makes any later onPush return at its null check.
					gameLogin=null;
					finish();
				}
			} else {
				GameStatReporter.reportScanFailure(userAccount, util.buf_to_string(appName), new String(errMsg), gameId);
				switch (ret) {
					// Codes 15 and 16 open LoginActivity with request type 7 and the failing
					// account.
					case 15:
					case 16:
						Intent intent = new Intent(ConfirmationActivity.this, LoginActivity.class);
						intent.putExtra("REQUEST_TYPE", 7);
						intent.putExtra("login_account", userAccount);
						startActivityForResult(intent, loginRequestCode);
						break;
					case 32://账号冻结
						showToast("账号冻结");
						break;
					case 33://账号是黑名单
						showToast("账号是黑名单");
						break;
					case 40://封号禁止登录
						showToast("封号禁止登录");
						break;
					default:
						showToast(new String(errMsg));
						break;
				}
			}
			// The SDK base handler still runs after every branch above.
			super.OnCloseCode(userAccount, appName, time, sigInfo, errMsg, ret);
		}
	};

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tgt_id_scanner_conform:
					findViewById(R.id.tgt_id_scanner_conform).setSelected(true);
					((Button)findViewById(R.id.tgt_id_scanner_conform)).setText("登录中");
					// Without a scanner_code extra, a tap only changes the button's look and text.
					if (scannerCode != null) {
						sendLoginRequest(account, scannerCode, scannerData);
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_code_confirmation);
		// 读取Intent信息
		readIntentExtras();
		// 初始化控件
		initViews();
		// 载入账号信息
		loadScannerInfo();
		// Extras must be read before loadScannerInfo, which uses account and contentMsg, and
		// initViews must run first so the views it fills exist.
		initGameLogin();
		
		GameStatReporter.beginScanEvent(account, scannerAppName, gameId);
	}

	private void initGameLogin() {
		gameLogin = GameLoginHolder.getInstance(this).getGameLogin();
		// Replaces the callback on the shared instance, so pushes now reach this page; responses
		// are ignored.
		gameLogin.setNetworkCallback(new IGameLoginCallback() {

			@Override
			public void onRespCallback(int errCode, int retCode, int funcID, Object arg) {

			}

			@Override
			public void onPush(int funcID, Object arg) {
				LogUtil.d("", "onpush");
				if (gameLogin == null) {
					LogUtil.d("", "mGameLogin==null");
					return;
				}
				switch (funcID) {
					case 0:
						if (arg != null) {
							// Any other object type in arg would throw ClassCastException here.
							CallbackPushStruct pushStruct = (CallbackPushStruct) arg;
							Intent intent = new Intent(ConfirmationActivity.this, OfflineConfirmationActivity.class);
							intent.putExtra("world", pushStruct.world);
							intent.putExtra("gameName", pushStruct.gameName);
							intent.putExtra("expirtTime", pushStruct.expirtTime);
							intent.putExtra("wtloginGuid", wtloginGuid);
							intent.putExtra("account", account);
							intent.putExtra("scanner_data", (Serializable)scannerData);
							startActivity(intent);
							finish();
						}
						break;
				}
			}
		});
	}

	/**
	 * 读取Intent信息
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing appidType extra means type 2, so no game login info is sent and success
			// finishes the page.
			appIdType = intent.getIntExtra("appidType", 2);
			gameId = intent.getIntExtra("gameId", 0);
			scannerCode = intent.getByteArrayExtra("scanner_code");
			account = intent.getStringExtra("account");
			scannerData = (List<byte[]>) intent.getSerializableExtra("scanner_data");
			qrcodeContent = intent.getStringExtra("qrcodeContent");
			scannerAppName = intent.getStringExtra("scannerAppName");
			
			// Decodes the first entry with the default charset, keeps the text before the first
			// full-width comma, then starts at the first "将", e.g. "A将登录B，C" becomes "A将登录B" then
			// "将登录B". An empty or null list leaves contentMsg null, and any exception keeps the
			// last value assigned.
			if (scannerData != null && scannerData.size() > 0) {
				try {
					contentMsg = new String(scannerData.get(0));
					contentMsg = contentMsg.split("，")[0];
					System.out.println("mContentMsg:" + contentMsg);
					
					int indext_will = contentMsg.indexOf("将");
					if (indext_will != -1) {
						contentMsg = contentMsg.substring(indext_will);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	private void initViews() {
		setTitle("扫码确认");
		avatarView = (ImageView) findViewById(R.id.tgt_id_scanner_avatar);
		nameView = (TextView) findViewById(R.id.tgt_id_scanner_name);
		gameTextView = (TextView) findViewById(R.id.tgt_id_scanner_gametext);
		// 设置监听器
		findViewById(R.id.tgt_id_scanner_conform).setOnClickListener(confirmClickListener);
	}

	private void loadScannerInfo() {
		WtloginHelper wtHelper = new WtloginHelper(this.getApplicationContext());
		WloginSimpleInfo info = new WloginSimpleInfo();
		// Fills info from the SDK's locally stored data for this account; both fields are decoded
		// with the default charset.
		wtHelper.GetBasicUserInfo(account, info);
		ImageLoader.getInstance().displayImage(new String(info._img_url), avatarView);
		nameView.setText(new String(info._nick));
		gameTextView.setText(contentMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void sendLoginRequest(String account, byte[] scannerCode, List<byte[]> scannerData) {
		WtloginHelper wtHelper = new WtloginHelper(this.getApplicationContext());
		wtHelper.SetListener(wtloginListener);
		// Type 1 sends game login info before CloseCode; CloseCode is sent for every type.
		if (appIdType == 1) {
			wtloginGuid = wtHelper.GetGuid();
			LogUtil.d("", "mGameLogin====" + (gameLogin == null));
			if (gameLogin != null) {
				gameLogin.sendGameLoginInfo(account, wtloginGuid, qrcodeContent);
			}
		}
		wtHelper.CloseCode(account, 1600000018L, scannerCode, 1, scannerData, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A late onPush stops at its null check once this page is gone.
		gameLogin = null;
		// Closes the scan event begun in onCreate.
		GameStatReporter.endScanEvent();
	}

}
