/*
 * Binds one row of the recent-matches list from the HomePagePlayGameInfo the fragment holds at
 * that position. onItemUpdated sets the head icon, outcome label and colour, mode tag, name, MVP
 * badge, relative time and selection marker, then passes the outcome to fillTags. fillTags decodes
 * the row's tag JSON into up to three stat slots. It takes the colour and the kill, die, score,
 * time and hurt icons from the win set or the loss set. parseSeconds turns duration values into
 * numbers that can be split into minutes and seconds.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.text.SimpleDateFormat;

import master.flame.danmaku.danmaku.util.TextParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NZBattleView extends BaseBattleView {

	public NZBattleView(Activity activity, Context context, int gameType, ViewGroup parent) {
		super(activity, context, gameType, parent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.nz_recent_play_game_item;
	}

	@Override
	public void onItemUpdated(int position, View view) {
		ImageView headIcon = (ImageView) ViewHolderUtil.findViewCached(view, R.id.head_icon);
		TextView isCompetitiveTagTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.is_competitive_tag_tv);
		TextView statusTagTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.status_tag);
		TextView gameNameTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_name);
		TextView firstTagTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.first_tag);
		TextView firstTagTextTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.first_tag_text);
		TextView secondTagTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.second_tag);
		TextView secondTagTextTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.second_tag_text);
		TextView thirdTagTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.third_tag);
		TextView thirdTagTextTV = (TextView) ViewHolderUtil.findViewCached(view, R.id.third_tag_text);
		ImageView selectTagIV = (ImageView) ViewHolderUtil.findViewCached(view, R.id.select_tag);
		ImageView mvpLogo = (ImageView) ViewHolderUtil.findViewCached(view, R.id.mvp_logo);
		TextView gameTime = (TextView) ViewHolderUtil.findViewCached(view, R.id.game_time);
		// Assumes every item in the fragment's list is a HomePagePlayGameInfo; any other type
		// fails this cast with a ClassCastException.
		HomePagePlayGameInfo info = (HomePagePlayGameInfo) fragment.getItem(position);
		ImageLoader.getInstance().displayImage(info.iconUrl, headIcon, DisplayUtils.emptyOptions);
		// Only result 1 counts as a win; 0, negatives and any other code take the loss label,
		// colour and icon set.
		if (info.result == 1) {
			statusTagTV.setText("胜利");
			statusTagTV.setTextColor(ContextCompat.getColor(PushManager.getInstance().getContext(),R.color.nz_battle_win_color));
			fillTags(info, firstTagTextTV, secondTagTextTV, thirdTagTextTV, firstTagTV, secondTagTV, thirdTagTV, true);
		} else {
			statusTagTV.setText("失败");
			statusTagTV.setTextColor(ContextCompat.getColor(PushManager.getInstance().getContext(),R.color.c9));
			fillTags(info, firstTagTextTV, secondTagTextTV, thirdTagTextTV, firstTagTV, secondTagTV, thirdTagTV, false);
		}
		// The mode tag is made visible on every row with the same background whatever its text,
		// even when competitiveTag is empty.
		isCompetitiveTagTV.setText(info.competitiveTag);
		isCompetitiveTagTV.setVisibility(View.VISIBLE);
		isCompetitiveTagTV.setBackgroundResource(R.drawable.non_competitive_tag);
		gameNameTV.setText(info.gameName);
		if (info.isMvp) {
			mvpLogo.setVisibility(View.VISIBLE);
		} else {
			mvpLogo.setVisibility(View.GONE);
		}
		// gameTime holds seconds as a string; multiplying by 1000L in long arithmetic gives the
		// milliseconds passed to TimeUtils together with the MM-dd HH:mm pattern.
		gameTime.setText(TimeUtils.formatRelativeTime(StringUtils.parseLong(info.gameTime) * 1000L,
				new SimpleDateFormat("MM-dd HH:mm")));
		// Only whether selectTag is empty matters here; its text is never shown.
		if (TextUtils.isEmpty(info.selectTag)) {
			selectTagIV.setVisibility(View.GONE);
		} else {
			selectTagIV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the three stat slots from a JSON array of {"type":n,"value":"..."} entries, in array
	 * order. Entries past the third are ignored, and a slot whose entry is missing is hidden.
	 */
	private void fillTags(HomePagePlayGameInfo info, TextView firstTagText, TextView secondTagText, TextView thirdTagText, TextView firstTag, TextView secondTag,
			TextView thirdTag, boolean isWin) {
		// One colour and five icon resources are chosen per outcome, so every slot in a row shares
		// the same colour.
		int color;
		int kmapRes;
		int dieMapRes;
		int scoreMapRes;
		int timeMapRes;
		int hurtMapRes;
		if (isWin) {
			color = Color.parseColor("#62aae4");
			kmapRes = R.drawable.nz_win_kill;
			dieMapRes = R.drawable.nz_win_die;
			scoreMapRes = R.drawable.nz_win_score;
			timeMapRes = R.drawable.nz_win_time;
			hurtMapRes = R.drawable.nz_win_hurt;
		} else {
			color = Color.parseColor("#f96250");
			kmapRes = R.drawable.nz_fail_kill;
			dieMapRes = R.drawable.nz_fail_die;
			scoreMapRes = R.drawable.nz_fail_score;
			timeMapRes = R.drawable.nz_fail_time;
			hurtMapRes = R.drawable.nz_fail_hurt;
		}
		// All six views start hidden. Slots beyond the array's length, or never reached because of
		// an exception, therefore end up hidden instead of keeping what the view showed before.
		firstTag.setVisibility(View.GONE);
		secondTag.setVisibility(View.GONE);
		thirdTag.setVisibility(View.GONE);
		firstTagText.setVisibility(View.GONE);
		secondTagText.setVisibility(View.GONE);
		thirdTagText.setVisibility(View.GONE);
		String json = info.tagsJson;
		JSONArray finalArray = null;
		try {
			// Malformed tagsJson throws JSONException here, so every slot stays hidden.
			finalArray = new JSONArray(json);
			for (int index = 0; index < finalArray.length(); index++) {
				TextParser doubleParser = null;
				Drawable drawable = null;
				String tagName = "";
				String tagValue;
				boolean isCompli = false;
				// An entry that is not a JSON object throws here and ends the loop.
				JSONObject obj = finalArray.getJSONObject(index);
				// A missing type reads as 0 and falls to default: no icon and no name, so the
				// value is shown as plain text.
				int type = obj.optInt("type");
				tagValue = obj.optString("value");
				// Type 1 gets the text label KD beside the value; 2, 3, 4 and 7 get an icon only;
				// 5 and 6 are durations with the time icon and styled text.
				switch (type) {
				case 1: {
					tagName = "KD";
				}
					break;
				case 2:
					drawable = context.getResources().getDrawable(kmapRes);
					break;
				case 3:
					drawable = context.getResources().getDrawable(dieMapRes);
					break;
				case 4:
					drawable = context.getResources().getDrawable(scoreMapRes);
					break;
				// Example: "125" becomes 2分5秒 with the numbers in the larger size. Zero seconds
				// yields an empty parser. A non-numeric value is read as zero seconds.
				case 5:
					// value is a duration in seconds, shown as minutes and seconds
					drawable = context.getResources().getDrawable(timeMapRes);
					// Other traces: 60 gives min 1 and second 0, so only 1分 is appended; 45 gives
					// only 45秒; a negative value, like zero, appends nothing.
					int second = parseSeconds(tagValue);
					int min = 0;
					if (second >= 60) {
						min = second / 60;
						second = second - min * 60;
					}
					// Dimension values are in pixels and are truncated to int for the parser's
					// size argument.
					int bigSize = (int) (context.getResources().getDimension(R.dimen.textsize_20px));
					int smallSize = (int) (context.getResources().getDimension(R.dimen.textsize_16px));
					doubleParser = new TextParser();
					if (min > 0) {
						doubleParser.append(min + "", bigSize, color, 0);
						doubleParser.append("分", smallSize, color, 0);
					}
					if (second > 0) {
						doubleParser.append(second + "", bigSize, color, 0);
						doubleParser.append("秒", smallSize, color, 0);
					}
					isCompli = true;
					break;
				// Same steps as type 5. second, min, bigSize and smallSize were declared in case 5
				// and stay in scope across the switch, but Java requires them to be assigned again
				// here because case 5's assignments do not run when control jumps straight to case
				// 6.
				case 6: {
					drawable = context.getResources().getDrawable(timeMapRes);
					second = parseSeconds(tagValue);
					min = 0;
					if (second >= 60) {
						min = second / 60;
						second = second - min * 60;
					}
					bigSize = (int) (context.getResources().getDimension(R.dimen.textsize_20px));
					smallSize = (int) (context.getResources().getDimension(R.dimen.textsize_16px));
					doubleParser = new TextParser();
					if (min > 0) {
						doubleParser.append(min + "", bigSize, color, 0);
						doubleParser.append("分", smallSize, color, 0);
					}
					if (second > 0) {
						doubleParser.append(second + "", bigSize, color, 0);
						doubleParser.append("秒", smallSize, color, 0);
					}
					isCompli = true;
				}

					break;
				case 7: {
					drawable = context.getResources().getDrawable(hurtMapRes);
				}
					break;
				default:
					break;

				}
				// The slot index equals the array index. Visibility follows the raw string, so a
				// duration of "0" still shows the slot even though nothing was appended to its
				// parser.
				if (index == 0) {
					if (TextUtils.isEmpty(tagValue)) {
						firstTag.setVisibility(View.GONE);
					} else {
						firstTag.setVisibility(View.VISIBLE);
						// Durations use the styled parser text; every other type shows the value
						// unchanged.
						if (isCompli && doubleParser != null) {
							doubleParser.parse(firstTag);
						} else {
							firstTag.setText(tagValue);
						}
						firstTag.setTextColor(color);
						if (drawable != null) {
							// setCompoundDrawables draws with the drawable's own bounds, so they
							// are set to its minimum size first; with the default empty bounds the
							// icon would not appear.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							firstTag.setCompoundDrawables(drawable, null, null, null);
							// An icon replaces the name label for this slot.
							firstTagText.setVisibility(View.GONE);
						} else {
							// With neither an icon nor a name, the previous compound drawable is
							// left untouched.
							if (!TextUtils.isEmpty(tagName)) {
								firstTag.setCompoundDrawables(null, null, null, null);
								firstTagText.setVisibility(View.VISIBLE);
								firstTagText.setText(tagName);
								firstTagText.setTextColor(color);
							}
						}
					}
				} else if (index == 1) {
					// The second and third slots follow the same rules as the first.
					if (TextUtils.isEmpty(tagValue)) {
						secondTag.setVisibility(View.GONE);
					} else {
						secondTag.setVisibility(View.VISIBLE);
						if (isCompli && doubleParser != null) {
							doubleParser.parse(secondTag);
						} else {
							secondTag.setText(tagValue);
						}
						secondTag.setTextColor(color);
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							secondTag.setCompoundDrawables(drawable, null, null, null);
							secondTagText.setVisibility(View.GONE);
						} else {
							if (!TextUtils.isEmpty(tagName)) {
								secondTag.setCompoundDrawables(null, null, null, null);
								secondTagText.setVisibility(View.VISIBLE);
								secondTagText.setText(tagName);
								secondTagText.setTextColor(color);
							}
						}
					}
				} else if (index == 2) {
					if (TextUtils.isEmpty(tagValue)) {
						thirdTag.setVisibility(View.GONE);
					} else {
						thirdTag.setVisibility(View.VISIBLE);
						if (isCompli && doubleParser != null) {
							doubleParser.parse(thirdTag);
						} else {
							thirdTag.setText(tagValue);
						}
						thirdTag.setTextColor(color);
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							thirdTag.setCompoundDrawables(drawable, null, null, null);
							thirdTagText.setVisibility(View.GONE);
						} else {
							if (!TextUtils.isEmpty(tagName)) {
								thirdTag.setCompoundDrawables(null, null, null, null);
								thirdTagText.setVisibility(View.VISIBLE);
								thirdTagText.setText(tagName);
								thirdTagText.setTextColor(color);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Slots filled before the failing entry keep their content; the rest stay hidden.
			e.printStackTrace();
		}
	}

	/**
	 * Reads a duration tag as whole seconds. Null and non-integer strings such as "2.5" or "1m"
	 * give 0, as do values beyond int range; signs are kept, so "-5" gives -5.
	 */
	private static int parseSeconds(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
