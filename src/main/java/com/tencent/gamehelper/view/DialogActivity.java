/*
 * Shows a reminder as a full-window alarm. It reads the title, content, link, action string and
 * game id from the launching Intent, then vibrates and loops the default alarm sound until the
 * activity finishes. The right button re-arms the reminder ten minutes later. The left button
 * opens the link in a web view, dispatches the action for the game, or simply closes. Expired
 * repeating reminders are cancelled and closed before anything is shown. finish() stops the
 * vibration and sound, and onUserLeaveHint also finishes the activity.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.webview.DownloadConfig;

/**
 * 
 * 提醒框
 *
 */
public class DialogActivity extends Activity {
	private Context context = null;
	private String remindTitle = null;
	private String remindContent = null;
	private String remindUrl = null;
	private String homePageFunction = null;
	private Vibrator vibrator = null;
	private MediaPlayer mediaPlayer = null;
	private int gameId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		if (intent != null) {
			context = this;
			remindTitle = intent.getStringExtra("remindTitle");
			remindContent = intent.getStringExtra("remindContent");
			remindUrl = intent.getStringExtra("remindUrl");
			homePageFunction = intent.getStringExtra("homePageFunction");
			gameId = intent.getIntExtra("gameId", 0);
			int repeatType = intent.getIntExtra("repeatType", 0);
			Log.i("DialogActivity", "repeatType:" + repeatType + ", gameId:"
					+ gameId + ", url:" + remindUrl + ", jsonFunction:"
					+ homePageFunction);
			// For repeat types 1 and 2, a reminder counts as expired ten minutes after its
			// deadline extra. A missing deadline reads as 0, and since 0 plus 600000 ms is long
			// past, such a reminder is always treated as expired.
			if (repeatType == 1
					|| repeatType == 2) {
				// 已失效
				if (System.currentTimeMillis() >= intent.getLongExtra(
						"deadline", 0) + 10 * 60 * 1000) {
					long accountId = 0;
					try {
						// The account id is carried in the Intent's type field. A null or
						// non-numeric type throws, and the id stays 0.
						accountId = Long.valueOf(intent.getType());
					} catch (Exception e) {
					}
					TimeUtils.cancelReminder(this, accountId, 0, 0, repeatType, true);
					// Return right after finish() so no vibration or sound is started.
					finish();
					return;
				}
			}
			// Window features must be requested before setContentView, otherwise the platform
			// throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.dialog_alarm_clock);
			// 主题
			((TextView) findViewById(R.id.dialog_title)).setText(remindTitle);
			// 内容
			((TextView) findViewById(R.id.content)).setText(remindContent);
			Button rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setText(R.string.bt_next_10_minutes);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This schedules a new reminder ten minutes from now with the same title,
					// content, link and game id, then closes the current one.
					TimeUtils.setReminder(DialogActivity.this, System.currentTimeMillis()+10*60*1000, 
							remindTitle, remindContent, remindUrl, gameId);
					finish();
				}
			});
			// 立即前往
			Button leftButton = (Button) findViewById(R.id.left_btn);
			// An empty action string selects link mode. The label depends on whether a link
			// exists, and without a link the button just closes the dialog.
			if (TextUtils.isEmpty(homePageFunction)) {
				leftButton
						.setText(TextUtils.isEmpty(remindUrl) ? R.string.bt_i_know
								: R.string.bt_go);
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(remindUrl)) {
							// The web view is opened with role checking, extra parameters, game
							// switching and back navigation enabled for this game id.
							DownloadConfig config = new DownloadConfig();
							config.url = remindUrl;
							config.checkRole = true;
							config.needAddParam = true;
							config.gameId = gameId;
							config.isBack = true;
							config.switchGame = true;
							config.context = DialogActivity.this.context;
							LoginUtil.openWebView(config);
						}
						finish();
					}
				});
			} else {
				leftButton.setText(R.string.bt_go_look);
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action string is parsed into a ButtonInfo. Nothing is dispatched if
						// no GameItem is stored for the game id, but the dialog still closes.
						ButtonInfo button = new ButtonInfo(homePageFunction);
						GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
						if (gameItem != null) {
							ActionRouter.dispatch(context, gameItem, button);
						}
						finish();
					}
				});
			}
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern {1000, 1000} with repeat index 0 waits one second, vibrates for one
			// second, and repeats from the start until cancel() runs in finish().
			vibrator.vibrate(new long[] {1000, 1000}, 0);
			try {
				mediaPlayer = new MediaPlayer();
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
				mediaPlayer.setDataSource(DialogActivity.this, uri);
				// Playing on the ring stream means the ringer volume controls the alarm sound. If
				// setup fails, the exception is caught and the dialog shows with vibration only.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void finish() {
		// Runs on every exit path, including the expired-reminder path, where the vibrator and
		// player are still null and are skipped.
		if (vibrator != null) {
			try {
				vibrator.cancel();
			} catch (Exception e) {
			}
		}
		if (mediaPlayer != null) {
			try {
				// The player is stopped and then released here.
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			// release() is outside the try, and the field is cleared afterwards, so a second
			// finish() does not touch the player again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
	}

	@Override
	public void onUserLeaveHint() {
		// Leaving the screen, for example through the home key, goes through finish(), so the
		// vibration and sound stop.
		finish();
	}
}
