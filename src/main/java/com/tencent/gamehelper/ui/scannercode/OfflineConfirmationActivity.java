/*
 * Shows which game and world the account is logging into and counts down from the expirtTime extra
 * (60 if absent). The answer goes out through the shared GameLogin via sendGameConfirm: 1 on
 * confirm, and 2 on cancel, on timeout or when the page finishes first. A Timer ticks every second
 * on its own thread and posts to countdownHandler, which updates the text on the main thread. A
 * non-null countdownTimer means no answer has been sent yet; each answering path cancels and nulls
 * it, so at most one of them sends.
 */
package com.tencent.gamehelper.ui.scannercode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;

import gameloginsdk.GameLogin;

import java.util.Timer;
import java.util.TimerTask;

import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class OfflineConfirmationActivity extends BaseActivity {
	
	private ImageView	avatarView;
	private TextView	nameView;
	private TextView gameTextView;
	private TextView countdownView;
	private String account;
	private String gameInfoText;
	private byte[] wtloginGuid;
	private GameLogin gameLogin;
	
	/**
	 * Non-null only until an answer is sent; onDestroy reads it to decide whether to refuse.
	 */
	Timer countdownTimer;
	int countdownSeconds;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tgt_id_scanner_cancelbtn:
				if (gameLogin != null) {
					try {
						// A throw finishes the page early, yet the timer is still cancelled below
						// before finish runs.
						gameLogin.sendGameConfirm(account, wtloginGuid, 2);
					} catch (Exception e) {
						finish();
					}
				}
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				finish();
				break;
			case R.id.tgt_id_scanner_conformbtn:
				if (gameLogin != null) {
					try {
						gameLogin.sendGameConfirm(account, wtloginGuid, 1);
					} catch (Exception e) {
						finish();
					}
				}
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_code_offlineconfirmation);
		// 读取Intent信息
		readIntentExtras();
		// 初始化控件
		bindViews();
		// 载入账号信息
		loadUserInfo();

		// The first tick is posted at once, but it is handled on the main thread after onCreate
		// returns, so gameLogin is set by then.
		startCountdown();
		
		gameLogin = GameLoginHolder.getInstance(this).getGameLogin();
	}

	/**
	 * 读取Intent信息
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			this.wtloginGuid = intent.getByteArrayExtra("wtloginGuid");
			this.account = intent.getStringExtra("account");
			// A missing gameName or world extra appears as "null" in the text.
			this.gameInfoText = "正在登录游戏 " + 
					intent.getStringExtra("gameName") +	"(" +
						intent.getStringExtra("world") + ")";
			this.countdownSeconds = intent.getIntExtra("expirtTime", 60);
		}
	}
	
	private void bindViews() {
		avatarView = (ImageView) findViewById(R.id.tgt_id_scanner_avatar);
		nameView = (TextView) findViewById(R.id.tgt_id_scanner_name);
		gameTextView = (TextView) findViewById(R.id.tgt_id_scanner_gametext);
		countdownView =(TextView)findViewById(R.id.tv_countTime);       
		View confirmBtn =findViewById(R.id.tgt_id_scanner_conformbtn);
		View cancelBtn =findViewById(R.id.tgt_id_scanner_cancelbtn);
		confirmBtn.setOnClickListener(buttonClickListener);
		cancelBtn.setOnClickListener(buttonClickListener);
	}

	private void loadUserInfo() {
		WtloginHelper wtHelper = new WtloginHelper(this.getApplicationContext());
		WloginSimpleInfo info = new WloginSimpleInfo();
		wtHelper.GetBasicUserInfo(account, info);
		ImageLoader.getInstance().displayImage(new String(info._img_url), avatarView);
		nameView.setText(new String(info._nick));
		gameTextView.setText(gameInfoText);
	}
	
	private void startCountdown() {
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Views may only be touched on the main thread, so the tick is handed to the
				// handler.
				countdownHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	Handler countdownHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Post-decrement shows the value and then lowers it: from 3, ticks show 3, 2,
					// 1, and the fourth tick, about three seconds in, sends the refusal.
					if (countdownSeconds>0) {
						countdownView.setText(Html.fromHtml("<font size=\"3\" color=\"#494949\">如不进行操作，</font><font size=\"3\" color=\"red\">" + String.valueOf(countdownSeconds--) + "</font><font size=\"3\" color=\"#494949\">秒后游戏将自动离线</font>"));//生成超时计时
					} else {
						// Cleared before sending so onDestroy does not send the refusal a second
						// time.
						if (countdownTimer!=null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}
						if (gameLogin != null) {
							try {
								gameLogin.sendGameConfirm(account, wtloginGuid, 2);
							} catch (Exception e) {
								finish();
							}
						}
						finish();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A timer still set here means no answer was sent.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			// Leaving without an answer sends at once the refusal the countdown would send.
			if (isFinishing() && gameLogin != null) {
				try {
					gameLogin.sendGameConfirm(account, wtloginGuid, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Drops a tick already queued, so it cannot run against a destroyed page.
		countdownHandler.removeMessages(0);
		GameStatReporter.endScanEvent();
		super.onDestroy();
	}
	
}
