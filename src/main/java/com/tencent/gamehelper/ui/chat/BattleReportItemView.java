/*
 * Renders a battle-report chat message from the message's link payload. The card shows a win, loss
 * or draw label with its background, up to four player slots with name, icon and score, and a
 * formatted end time. initView injects the annotated views and must run before bindView. bindView
 * stores the MsgInfo as the content view's tag. The click listener later reads that tag and parses
 * the payload again. It then either dispatches the payload's event through ActionRouter or sends a
 * role card request to its detail URL.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 战报消息item
 */
public class BattleReportItemView extends ChatItemView {
    @InjectView(id = R.id.content_view)
    private View contentView;

    @InjectView(id = R.id.avatar)
    private ImageView avatarView;

    @InjectView(id = R.id.iv_bg)
    private ImageView backgroundView;

    @InjectView(id = R.id.tv_result)
    private TextView resultText;

    @InjectView(id = R.id.tv_time)
    private TextView timeText;

    /**
     * The avatar, name, score and unit fields numbered 0 to 3 form four slots, and each slot is
     * filled from the roleList entry with the same index.
     */
    @InjectView(id = R.id.iv_avatar0)
    private ImageView avatar0Image;

    @InjectView(id = R.id.iv_avatar1)
    private ImageView avatar1Image;

    @InjectView(id = R.id.iv_avatar2)
    private ImageView avatar2Image;

    @InjectView(id = R.id.iv_avatar3)
    private ImageView avatar3Image;

    @InjectView(id = R.id.tv_name0)
    private TextView name0Text;

    @InjectView(id = R.id.tv_name1)
    private TextView name1Text;

    @InjectView(id = R.id.tv_name2)
    private TextView name2Text;

    @InjectView(id = R.id.tv_name3)
    private TextView name3Text;

    @InjectView(id = R.id.tv_score0)
    private TextView score0Text;

    @InjectView(id = R.id.tv_score1)
    private TextView score1Text;

    @InjectView(id = R.id.tv_score2)
    private TextView score2Text;

    @InjectView(id = R.id.tv_score3)
    private TextView score3Text;

    /**
     * A unit label is shown beside a kda score and hidden when its slot shows an MVP description
     * instead.
     */
    @InjectView(id = R.id.tv_unit0)
    private TextView unit0Text;

    @InjectView(id = R.id.tv_unit1)
    private TextView unit1Text;

    @InjectView(id = R.id.tv_unit2)
    private TextView unit2Text;

    @InjectView(id = R.id.tv_unit3)
    private TextView unit3Text;

    /**
     * The background image options round the corners by 10 dp, converted to pixels with the push
     * manager's context. They also cache images in memory and on disk and apply EXIF orientation.
     * The options are built once for each view instance, when the field is initialized.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new CornerRoundedBitmapDisplayer(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10), 2)).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).build();

    /**
     * The constructor's context is kept so that the click listener can pass it to
     * ActionRouter.dispatch.
     */
    private Context hostContext;

    public BattleReportItemView(Context context) {
        super(context);
        this.hostContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_battle_report_view;
    }


    @Override
    protected void initView() {
        ViewInjector.from(this).inject();
        // The header avatar is a fixed drawable, so bindView never changes it.
        avatarView.setImageResource(R.drawable.report_avatar);
    }

    @Override
    protected void bindView() {
        // When there is no message, nothing is bound and the views keep whatever they showed
        // before.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        MsgInfo msgInfo = itemData.msgInfo;
        // The tag carries the message to openLinkListener, which reads it back at click time. The
        // listeners are attached before the payload is parsed, so clicks and long-clicks still
        // work when parsing yields null.
        contentView.setTag(msgInfo);
        contentView.setOnLongClickListener(longClickListener);
        contentView.setOnClickListener(openLinkListener);

        JSONObject json = ChatUtil.parseLinkPayload(msgInfo);
        if (json == null) {
            return;
        }

        // When roleList is missing, every slot's text, image and row visibility stay as they were.
        JSONArray roles = json.optJSONArray("roleList");
        if (roles != null) {
            for (int i = 0; i < roles.length(); i++) {
                JSONObject roleJson = roles.optJSONObject(i);
                // Only indexes 0 to 3 have slots, so any later entry falls to default and is
                // ignored. Each case repeats the same steps on its own slot's views.
                switch (i) {
                    case 0:
                        // optInt returns 0 when isMvp is absent, so only an explicit 1 shows desc
                        // and hides the unit. Any other value shows kda with the unit visible.
                        if (roleJson.optInt("isMvp") == 1) {
                            score0Text.setText(roleJson.optString("desc"));
                            unit0Text.setVisibility(View.GONE);
                        } else {
                            score0Text.setText(roleJson.optString("kda"));
                            unit0Text.setVisibility(View.VISIBLE);
                        }
                        name0Text.setText(roleJson.optString("roleName"));
                        // Slot icons are loaded with the loader's default options, not the rounded
                        // options used for the background.
                        ImageLoader.getInstance().displayImage(roleJson.optString("roleIcon"), avatar0Image);
                        break;
                    case 1:
                        if (roleJson.optInt("isMvp") == 1) {
                            score1Text.setText(roleJson.optString("desc"));
                            unit1Text.setVisibility(View.GONE);
                        } else {
                            score1Text.setText(roleJson.optString("kda"));
                            unit1Text.setVisibility(View.VISIBLE);
                        }
                        name1Text.setText(roleJson.optString("roleName"));
                        ImageLoader.getInstance().displayImage(roleJson.optString("roleIcon"), avatar1Image);
                        break;
                    case 2:
                        if (roleJson.optInt("isMvp") == 1) {
                            score2Text.setText(roleJson.optString("desc"));
                            unit2Text.setVisibility(View.GONE);
                        } else {
                            score2Text.setText(roleJson.optString("kda"));
                            unit2Text.setVisibility(View.VISIBLE);
                        }
                        name2Text.setText(roleJson.optString("roleName"));
                        ImageLoader.getInstance().displayImage(roleJson.optString("roleIcon"), avatar2Image);
                        break;
                    case 3:
                        if (roleJson.optInt("isMvp") == 1) {
                            score3Text.setText(roleJson.optString("desc"));
                            unit3Text.setVisibility(View.GONE);
                        } else {
                            score3Text.setText(roleJson.optString("kda"));
                            unit3Text.setVisibility(View.VISIBLE);
                        }
                        name3Text.setText(roleJson.optString("roleName"));
                        ImageLoader.getInstance().displayImage(roleJson.optString("roleIcon"), avatar3Image);
                        break;
                    default:
                        break;

                }
            }

            // Slot rows are shown for the entry count, so three entries show ll1 to ll3 and hide
            // ll4; more than four entries show all four rows. An empty list changes no row
            // visibility.
            switch (Math.min(roles.length(), 4)) {
                case 1:
                    findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll2).setVisibility(View.GONE);
                    findViewById(R.id.ll3).setVisibility(View.GONE);
                    findViewById(R.id.ll4).setVisibility(View.GONE);
                    break;
                case 2:
                    findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll3).setVisibility(View.GONE);
                    findViewById(R.id.ll4).setVisibility(View.GONE);
                    break;
                case 3:
                    findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll4).setVisibility(View.GONE);
                    break;
                case 4:
                    findViewById(R.id.ll1).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll3).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll4).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // optInt gives 0 when result is missing. A 0, or any value other than 1, 2 or 3, leaves
        // the label and the background as they were. A draw (3) reuses the same background URI as
        // a win (1).
        int result = json.optInt("result");
        if (result == 1) {
            resultText.setText("胜利");
            ImageLoader.getInstance().displayImage("drawable://2130839219", backgroundView, displayOptions);
        } else if (result == 2) {
            resultText.setText("失败");
            ImageLoader.getInstance().displayImage("drawable://2130839218", backgroundView, displayOptions);
        } else if (result == 3) {
            resultText.setText("平局");
            ImageLoader.getInstance().displayImage("drawable://2130839219", backgroundView, displayOptions);
        }

        // endTime is read as seconds and multiplied by 1000 to get milliseconds, so 90 becomes
        // 90000. The pattern given here is the one passed to TimeUtils.formatRelativeTime.
        String endTime = TimeUtils.formatRelativeTime(
                StringUtils.getJsonLong(json, "endTime") * 1000L,
                new SimpleDateFormat("MM-dd HH:mm"));
        timeText.setText(endTime);
    }

    /**
     * Handles taps on the card. If the tag is not a MsgInfo, or the payload does not parse, the
     * tap does nothing.
     */
    private OnClickListener openLinkListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof MsgInfo)) {
                return;
            }

            MsgInfo msgInfo = (MsgInfo) tag;
            JSONObject json = ChatUtil.parseLinkPayload(msgInfo);
            if (json == null) {
                return;
            }

            // An event key takes priority over detailUrl. Its object is wrapped in a ButtonInfo
            // and routed with the current game, and detailUrl is then ignored.
            if (json.has("event")) {
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                ActionRouter.dispatch(hostContext, gameItem, new ButtonInfo(json.optJSONObject("event")));
            } else {
                // Without an event key, an empty or missing detailUrl makes the tap do nothing.
                String url = json.optString("detailUrl");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Builds {"data": {"roleId": sender role id, "openid": payload openid}}
                        // and sends it with the URL. If put throws a JSONException, it is only
                        // printed and the tap has no effect.
                        JSONObject otherJsonObject = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("roleId", msgInfo.f_fromRoleId);
                        jsonObject.put("openid", json.optString("openid"));
                        otherJsonObject.put("data", jsonObject);
                        RoleCardUtils.sendRoleFromData(otherJsonObject, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
