/*
 * Draws an incoming chat message that carries a shared link as a card with a title, a summary and
 * an icon, and opens that link when the card is tapped. bindView fills the sender header according
 * to message type and group. It then reads the link payload through ChatUtil.parseLinkPayload and
 * stores the MsgInfo as the card's tag. The click listener reads that tag back and calls the
 * static openChatLink, which LinkRightChatItemView also uses. openChatLink routes to a live room,
 * a web view or an information detail screen depending on fields in the payload. bindView relies
 * on the views that initView looks up.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.webview.WebViewActivity;

import org.json.JSONObject;

public class LinkLeftChatItemView extends ChatItemView {
    /**
     * Kept so that the click listener, which only receives the clicked view, has a Context to hand
     * to openChatLink.
     */
    private Context context;
    private View linkView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;

    public LinkLeftChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_link_left_view;
    }

    @Override
    protected void bindView() {
        // Returns early without touching any view when there is no item or no message.
        if(itemData == null)
            return;
        if(itemData.msgInfo == null)
            return;
        MsgInfo info = itemData.msgInfo;
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(info);
        bindAvatarGroup(roleInfo, avatarGroup);
        // The header is bound only for types 0, 1, 4 and 5. A group id of 0 takes the common
        // binding. Inside a group, only type 0 gets a stranger or member header, so types 1, 4 and
        // 5 with a nonzero group id leave the header unbound here.
        if(info.f_msgType == 0 || info.f_msgType == 1
                || info.f_msgType == 4 || info.f_msgType == 5) {
            if(info.f_groupId == 0) {
                bindCommon(info);
            } else {
                if(info.f_msgType == 0) {
                    if (info.f_fromRoleRank == 5) {//陌生人的处理
                        bindStranger(info);
                    } else {//群成员的处理
                        bindMember(info);
                        // Member names get chat_name_color, and strangers keep whatever
                        // bindStranger applied.
                        nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                    }
                }
            }
        } else {
            // other message types show only the link card, without the info frame
            contentLayout.setVisibility(View.GONE);
            // The cast requires the card's parent to be a LinearLayout. All four margins are
            // zeroed because the info frame is now gone.
            LinearLayout.LayoutParams linkLp = (LinearLayout.LayoutParams) linkView.getLayoutParams();
            linkLp.setMargins(0, 0, 0, 0);
            linkView.setLayoutParams(linkLp);
        }
        // When this is null, the card's text, icon, tag and listeners are all left as a previous
        // bind set them.
        JSONObject jsonObject = ChatUtil.parseLinkPayload(info);
        if (jsonObject != null) {
            String title = jsonObject.optString("title");
            titleView.setText(title);
            String summary = jsonObject.optString("summary");
            // optString returns "" for a missing key, so a payload of {"title":"Patch notes"}
            // shows "Patch notes" on both lines.
            if (TextUtils.isEmpty(summary)) {
                summaryView.setText(title);
            } else {
                summaryView.setText(summary);
            }

            String iconUrl = jsonObject.optString("icon");
            // Without an icon URL, the bundled app_share drawable is shown instead of loading an
            // image.
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, iconView);
            } else {
                iconView.setImageResource(R.drawable.app_share);
            }
            // The tag is the only way linkClickListener learns which message was tapped.
            linkView.setTag(info);
            linkView.setOnLongClickListener(longClickListener);
            linkView.setOnClickListener(linkClickListener);
        }
    }

    @Override
    protected void initView() {
        findViews();
        linkView = findViewById(R.id.chat_link_view);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        titleView = (TextView) findViewById(R.id.share_tv_title);
        summaryView = (TextView) findViewById(R.id.share_tv_sunmmary);
        iconView = (ImageView) findViewById(R.id.share_iv_icon);
    }

    /**
     * Does nothing when the context, the message or the parsed payload is null, or when "url" is
     * empty. For GAME_CHAT_SCENES it hands a prepared intent to LiveChatFragment.joinLiveRoom and
     * never calls startActivity itself. Otherwise "isRedirect" selects WebViewActivity, and false
     * selects InformationDetailActivity.
     */
    public static void openChatLink(Context context, MsgInfo msgInfo) {
        if (context == null || msgInfo == null) return;
        JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
        if (jsonObject != null) {
            boolean isRedirect = jsonObject.optBoolean("isRedirect");
            String enterType = jsonObject.optString("KEY_CHAT_SCENES", "");
            String url = jsonObject.optString("url");
            if (TextUtils.isEmpty(url)) return;
            Intent intent = null;
            // In this scene, if there is no current role, nothing happens and no screen is opened.
            if (TextUtils.equals(enterType, "GAME_CHAT_SCENES")) {
                Role role = AccountMgr.getInstance().getCurrentRole();
                if (role != null) {
                    long contactPrimaryKey = jsonObject.optLong("KEY_CHAT_CONTACT_PRIMARY_KEY", 0);//直播间id
                    // optLong and optString fall back to 0 and "" when these keys are missing.
                    long imageGroupId = jsonObject.optLong("imageGroupId");//直播间头像群id
                    String onlineNum = jsonObject.optString("groupOnlineNum");//直播间人数

                    intent = new Intent();
                    // These two flags travel on the intent given to joinLiveRoom, matching the
                    // flags set on the other paths below.
                    intent.putExtra("KEY_SHARE_INFO_FROM_CHAT", true);
                    intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                    LiveChatFragment.joinLiveRoom(context, intent, contactPrimaryKey, imageGroupId, role.f_roleId, onlineNum);
                }
            } else {
                if (isRedirect) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("key_webview_title",
                            context.getResources().getString(R.string.information_detail_title));
                    String summary = jsonObject.optString("summary");
                    intent.putExtra("summary", summary);
                    String icon = jsonObject.optString("icon");
                    intent.putExtra("icon", icon);
                    long infoId = StringUtils
                            .getJsonLong(jsonObject, "infoId");
                    intent.putExtra("infoId", infoId);
                    String title = jsonObject.optString("title");
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
                    // Without a current game, gameId is 0, and that value is both sent and used
                    // for the bind check.
                    int gameId = game == null ? 0 : game.f_gameId;
                    intent.putExtra("game_ID", gameId);
                    boolean roleSwitch = jsonObject.optBoolean("roleSwitch");
                    // Only one of three URL extras is set: key_open_url_with_role,
                    // KEY_OPEN_URL_WITHOUT_FUNCTION or open_url. When role binding is required and
                    // checkBindRole returns false, the method returns and starts nothing.
                    if (roleSwitch) {
                        boolean isBind = RoleBindAlertActivity.checkBindRole(gameId, context);
                        if (isBind) {
                            intent.putExtra("key_open_url_with_role", url);
                        } else {
                            return;
                        }
                    } else {
                        boolean noFunction = jsonObject.optBoolean("noFunction");
                        if (noFunction) {
                            intent.putExtra("KEY_OPEN_URL_WITHOUT_FUNCTION", url);
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            if (role != null) {
                                // The role id is sent as text, so role 12345 becomes "12345". It
                                // is omitted when there is no current role.
                                intent.putExtra("roleId", "" + role.f_roleId);
                            }
                        } else {
                            intent.putExtra("open_url", url);
                        }
                    }
                } else {
                    intent = new Intent(context, InformationDetailActivity.class);
                    // The whole payload is passed as JSON text for the detail screen to read
                    // itself.
                    intent.putExtra("KEY_SHARE_INFO_CONFIG", jsonObject.toString());
                }
                intent.putExtra("KEY_SHARE_INFO_FROM_CHAT", true);
                intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
                context.startActivity(intent);
            }
        }
    }


    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = null;
            Object o = v.getTag();
            if (o instanceof MsgInfo) {
                msgInfo = (MsgInfo) o;
            }
            // A tag that is not a MsgInfo yields null, which openChatLink ignores.
            openChatLink(context, msgInfo);
        }
    };
}
