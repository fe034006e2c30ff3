/*
 * Fetches the current game's button list, downloads each button icon, and stores the entries whose
 * icon was saved as advertisement JSON in preferences. getParams records the gameId it sends, and
 * parseResult starts one image load per entry with an icon. Completed, failed and cancelled loads
 * all go to onLoadingComplete, which posts its work to a Handler on the net looper, so the shared
 * lists are changed on that looper's thread in turn. When the number of finished loads equals the
 * number of icons, the JSON is stored, stale display records are pruned and SHOW_ADVERTISEMENT is
 * posted.
 */
package com.tencent.gamehelper.netscene;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameButtonsScene extends BaseNetScene {
	/**
	 * Set in getParams and later sent with SHOW_ADVERTISEMENT, so it names the game the request
	 * was made for.
	 */
	private int gameId;

	@Override
	protected String getCmdPath() {
		return "/game/buttons";
	}

	@Override
	protected Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		if (platformAccountInfo != null) {
			params.put("userId", platformAccountInfo.userId);
			params.put("token", platformAccountInfo.token);
		}
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		// getParams builds a new map on every call and overwrites gameId, using 0 when no game is
		// selected.
		gameId = gameItem == null ? 0 : gameItem.f_gameId;
		params.put("gameId", gameId);
		params.put("category", 6);
		params.put("parentId", 0);
		return params;
	}

	@Override
	protected int parseResult(int errType, int errCode, String errMsg,
			JSONObject responseData) {
		if (errType != 0 || errCode != 0
				|| responseData == null)
			return errType;
		
		final JSONArray iconUrlJsonArray = responseData.optJSONArray("data");
		if (iconUrlJsonArray == null || iconUrlJsonArray.length() <= 0) return errType;
		final List<String> downloadedList = new ArrayList<String>();
		final JSONArray newAdJsonArray = new JSONArray();
		final List<String> buttonIds = new ArrayList<String>();
		int iconCount = 0;
		for (int i = 0; i < iconUrlJsonArray.length(); i++) {
			final JSONObject itemObject = iconUrlJsonArray.optJSONObject(i);
			if (itemObject != null && !TextUtils.isEmpty(itemObject.optString("icon"))) iconCount++;
		}
		// Only entries with a non-empty icon start a load, so this is how many callbacks must
		// arrive before the result is stored; e.g. 3 entries, 2 of them with icons, give 2.
		final int expectedCount = iconCount;
		// Lists longer than 20 are only reported through MtaHelper; every entry is still
		// processed.
		if (iconUrlJsonArray.length() > 20) {
			final Properties properties = new Properties();
			int num = iconUrlJsonArray.length();
			properties.setProperty("num", "" + num);
			MtaHelper.traceEvent("TOO_MUCH_SPLASH", properties);
		}
		for (int i = 0; i < iconUrlJsonArray.length(); i++) {
			final JSONObject itemObject = iconUrlJsonArray.optJSONObject(i);
			if (itemObject == null) continue;
			final String icon = itemObject.optString("icon");
			TLog.i("AdvertisementScene", "icon;" + icon);
			// Each non-null entry contributes its buttonId, even without an icon, so its display
			// records survive pruning.
			buttonIds.add(itemObject.optString("buttonId"));
			
			if (TextUtils.isEmpty(icon)) continue;
			MyImageLoader myImageLoader = MyImageLoader.getInstance(PushManager.getInstance().getContext(), MyImageLoader.Type.NORMAL);
			if (myImageLoader == null) continue;
			// Disk and memory caching are off; the callback writes the bitmap to a file instead.
			myImageLoader.loadImage(icon, new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(false).build(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					onLoadingComplete(imageUri, view, null);
				}
				
				@Override
				public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
					Handler handler = new Handler(DeviceInfo.getInstance().getNetLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (loadedImage != null) {
								String path = DirManager.getPicDir() + "/"
										+ imageUri + GlobalConfig.advertisementFileName;
								FileUtils.saveBitmap(loadedImage,
										path,
										Bitmap.CompressFormat.PNG);
								try {
									itemObject.put("sAdvertisementUrl", path);
									newAdJsonArray.put(itemObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Failed and cancelled loads arrive with a null bitmap and are counted
							// too, so one bad icon does not block completion; it is just left out
							// of newAdJsonArray.
							downloadedList.add(imageUri);
							{
								if (downloadedList.size() == expectedCount) {
									GlobalPreferences.getInstance().putString(GlobalPreferences.ADVERTISEMENT_JSON_KEY
											, newAdJsonArray.toString());
									GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
									// This gameId is read again at completion and can differ from
									// the field sent in the event if the current game changed in
									// the meantime.
									int gameId = gameItem != null ? gameItem.f_gameId : 0;
									Map<String, ?> map = GlobalPreferences.getInstance().getAll();
									if (map != null) {
										// 清理不属于当前按钮列表的广告展示记录
										Iterator<String> iterator = map.keySet().iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											// For gameId 10 and buttonIds [a, b],
											// ADVERTISEMENT_ONCE_10_a is kept while
											// ADVERTISEMENT_ONCE_10_c is removed; keys of other
											// games are left alone.
											if (key != null && key.startsWith("ADVERTISEMENT_ONCE_" + gameId + "_")) {
												boolean belongsToButtons = isKeyOfButtons(key, gameId, buttonIds, "ADVERTISEMENT_ONCE_");
												if (!belongsToButtons) {
													GlobalPreferences.getInstance().remove(key);
												}
											}else if (key != null && key.startsWith("ADVERTISEMENT_DAILY_" + gameId + "_")) {
												boolean belongsToButtons = isKeyOfButtons(key, gameId, buttonIds, "ADVERTISEMENT_DAILY_");
												if (!belongsToButtons) {
													GlobalPreferences.getInstance().remove(key);
												}
											}else if (key != null && key.startsWith("ADVERTISEMENT_START_APP_" + gameId + "_")) {
												boolean belongsToButtons = isKeyOfButtons(key, gameId, buttonIds, "ADVERTISEMENT_START_APP_");
												if (!belongsToButtons) {
													GlobalPreferences.getInstance().remove(key);
												}
											}
										}
									}
									EventCenter.getInstance().postEvent(EventId.SHOW_ADVERTISEMENT, GameButtonsScene.this.gameId);
								}
							}
						}
					});
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					onLoadingComplete(imageUri, view, null);
				}
			});
		}
		return errType;
	}
	
	/**
	 * Exact match only: a key counts when it equals prefix + gameId + "_" + one of the buttonIds.
	 */
	private boolean isKeyOfButtons(String key, int gameId, List<String> buttonIds, String prefix) {
		for (String buttonId : buttonIds) {
			if (TextUtils.equals(key, prefix + gameId + "_" + buttonId)) return true;
		}
		return false;
	}
}
