/*
 * Renders one chat message row as an abstract FrameLayout that concrete row types extend. The
 * constructor inflates the subclass layout and calls initView. Then one of three bind methods
 * stores the message together with its friendship, app-contact or official-account context and
 * calls bindView. The protected helpers fill the shared nickname, role-description and avatar
 * badges from the message, and the long-click and click listeners open a popup or a chat screen
 * for it. The static create factory picks the subclass from the item's viewType.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.ClickLimiter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.BannedChatItemView;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComNickNameGroup;
import com.tencent.gamehelper.view.commonheader.ComRoleDescGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 聊天item基类
 */

public abstract class ChatItemView extends FrameLayout {

    /**
     * Message currently shown; every bind method replaces it before calling bindView.
     */
    protected ChatMsgItem itemData;
    /**
     * Each bind method sets only its own context fields, so fields from an earlier bind keep their
     * values when the view is rebound through a different method.
     */
    protected RoleFriendShip roleFriendShip;
    protected AppContact senderAppContact;
    protected Role role;
    protected AppContact ownerAppContact;
    protected Contact contact;
    protected OfficialAccountsItem officialAccount;
    protected Context context;

    protected ComAvatarViewGroup avatarGroup;
    protected ComNickNameGroup nickNameGroup;
    protected ComRoleDescGroup roleDescGroup;

    /**
     * Nothing in this class assigns this, yet bindCommon, bindStranger and bindMember make it
     * visible, so a subclass must set it before calling them.
     */
    protected LinearLayout contentLayout;

    /**
     * getLayoutId and initView run inside this constructor, before any subclass field
     * initializers, so they can rely only on state this base class has already set.
     */
    public ChatItemView(Context context) {
        super(context);
        this.context = context;
        int resId = getLayoutId();
        // With a null root, the layout's own root layout_* attributes are not applied; addView
        // then gives it FrameLayout's default params.
        addView(LayoutInflater.from(context).inflate(resId, null));
        initView();
    }

    /**
     * Used for game-role chats; the friendship drives the relation badge, the member online icon,
     * the long-click group popup and the click target's role.
     */
    public void bindFriendShip(ChatMsgItem item, RoleFriendShip friendShip) {
        this.itemData = item;
        this.roleFriendShip = friendShip;
        bindView();
    }

    public void bindOfficialAccount(ChatMsgItem item, OfficialAccountsItem account) {
        this.itemData = item;
        this.officialAccount = account;
        bindView();
    }

    /**
     * Used for app chats; these four values feed the app-chat long-click popup, and role supplies
     * the role id when no friendship is bound.
     */
    public void bindAppContact(ChatMsgItem item, AppContact senderappContact,
                               Role role, AppContact ownerAppContact, Contact contact) {
        this.itemData = item;
        this.senderAppContact = senderappContact;
        this.role = role;
        this.ownerAppContact = ownerAppContact;
        this.contact = contact;
        bindView();
    }

    /**
     * Layout resource inflated once by the constructor.
     */
    protected abstract int getLayoutId();

    /**
     * Called once, right after inflation, to look up child views.
     */
    protected abstract void initView();

    /**
     * Called after every bind method, once the new data fields are in place.
     */
    protected abstract void bindView();

    /**
     * findViewById returns null for an id missing from the subclass layout, and the bind helpers
     * call these groups without a null check.
     */
    public void findViews() {
        avatarGroup = findViewById(R.id.common_avatar_view);
        nickNameGroup = findViewById(R.id.common_nickname_view);
        roleDescGroup = findViewById(R.id.common_role_desc);
    }

    /**
     * Fills only the nickname and role-description groups; avatar badges are left as they are.
     */
    protected void bindCommon(MsgInfo msgInfo) {
        contentLayout.setVisibility(VISIBLE);

        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        nickNameGroup.bind(context, roleInfo);
        roleDescGroup.bind(context, roleInfo);
    }

    /**
     * Like bindCommon, but with a fixed nickname color, the sex icon hidden, and a relation or
     * team-position badge beside the avatar.
     */
    protected void bindStranger(MsgInfo msgInfo) {
        contentLayout.setVisibility(VISIBLE);

        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
        nickNameGroup.bind(context, roleInfo);
        roleDescGroup.bind(context, roleInfo);
        // Runs after nickNameGroup.bind, so this color is the one left in place.
        nickNameGroup.setNicknameColor(0xFFFF3D4A);

        avatarGroup.setSexVisibility(View.GONE);

        boolean isAlreadyFollow = false;
        ImageView avatarRelationTypeIcon = findViewById(R.id.avatar_relationType);
        if (avatarRelationTypeIcon != null) {
            avatarRelationTypeIcon.setVisibility(View.GONE);
            // The relation badge is looked up only when a friendship is bound and the sender is
            // not the role that owns it, so the owner's own messages never get one.
            if (roleFriendShip != null && (roleFriendShip.f_belongToRoleId != msgInfo.f_fromRoleId)) {
                int relationType = 0;
                List<RoleFriendShip> friendShipList = RoleFriendShipManager.getInstance().getGameFriendShipList(roleFriendShip.f_belongToRoleId);
                // No break, so if the list holds the sender twice, the last entry's relation type
                // wins; no match leaves 0 and the badge stays hidden.
                for (RoleFriendShip item : friendShipList) {
                    if (item.f_roleId == msgInfo.f_fromRoleId) {
                        relationType = item.f_relationType;
                    }
                }
                if (relationType > 0) {
                    isAlreadyFollow = true;
                    avatarRelationTypeIcon.setVisibility(View.VISIBLE);
                    // The file name ends with the relation type, so type 2 loads the image ending
                    // in _2.png.
                    String iconUrl = "http://assets.example/images/snsrelation/20001_" + relationType + ".png";
                    ImageLoader.getInstance().displayImage(iconUrl, avatarRelationTypeIcon, DisplayUtils.avatarOptions);
                }
            }
        }

        // A team-position badge is tried only when no relation badge was shown; it also needs a
        // current game and a cached contact for the sender.
        if (!isAlreadyFollow) {
            ImageView avatarTeamTypeIcon = findViewById(R.id.avatar_teamType);
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            Contact contact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
            if (gameItem != null && contact != null) {
                setTeamTypeIcon(avatarTeamTypeIcon, msgInfo.f_groupId, gameItem.f_gameId, contact.f_teamPosData);
            }
        }
    }

    /**
     * Member variant: like bindCommon, but the avatar's sex slot may show an online status, plus
     * the same relation and team badges as bindStranger.
     */
    protected void bindMember(MsgInfo msgInfo) {
        contentLayout.setVisibility(VISIBLE);

        // The extra flag is true only for friendship type 13 when this message was sent by the
        // current user.
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo, roleFriendShip.f_type == 13 && itemData.isFromSelf);
        nickNameGroup.bind(context, roleInfo);
        roleDescGroup.bind(context, roleInfo);

        // For friendship types 1, 7 and 8, the sex slot shows where the sender is online instead:
        // f_from 1 gives the game icon, any other value the mobile icon.
        if (roleFriendShip != null && (roleFriendShip.f_type == 1
                || roleFriendShip.f_type == 7
                || roleFriendShip.f_type == 8)) {
            if (msgInfo.f_from == 1) {
                avatarGroup.setSexImage(R.drawable.contact_game_online);
            } else {
                avatarGroup.setSexImage(R.drawable.contact_moblie_online);
            }
        } else {
            avatarGroup.setSexState(msgInfo.f_sex);
        }

        boolean isAlreadyFollow = false;
        ImageView avatarRelationTypeIcon =  findViewById(R.id.avatar_relationType);
        if(avatarRelationTypeIcon != null){
            avatarRelationTypeIcon.setVisibility(View.GONE);
            // Same relation-badge lookup as in bindStranger: skipped for the owning role's own
            // messages, and the last matching list entry wins.
            if (roleFriendShip != null && (roleFriendShip.f_belongToRoleId != msgInfo.f_fromRoleId)) {
                int relationType = 0;
                List<RoleFriendShip> friendShipList = RoleFriendShipManager.getInstance().getGameFriendShipList(roleFriendShip.f_belongToRoleId);
                for (RoleFriendShip item : friendShipList) {
                    if (item.f_roleId == msgInfo.f_fromRoleId) {
                        relationType = item.f_relationType;
                    }
                }
                if(relationType > 0){
                    isAlreadyFollow = true;
                    avatarRelationTypeIcon.setVisibility(View.VISIBLE);
                    String iconUrl = "http://assets.example/images/snsrelation/20001_" + relationType +".png";
                    ImageLoader.getInstance().displayImage(iconUrl, avatarRelationTypeIcon, DisplayUtils.avatarOptions);
                }
            }
        }

        // Falls back to the team-position badge only when no relation badge is shown.
        if(!isAlreadyFollow){
            ImageView avatarTeamTypeIcon = findViewById(R.id.avatar_teamType);
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            Contact contact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
            if (gameItem != null && contact != null) {
                setTeamTypeIcon(avatarTeamTypeIcon, msgInfo.f_groupId, gameItem.f_gameId, contact.f_teamPosData);
            }
        }
    }

    /**
     * Needs a bound itemData; an empty color string leaves the current nickname color untouched.
     */
    public void bindNickNameColor() {
        RoleInfo roleInfo = RoleInfo.fromMsgInfo(itemData.msgInfo);
        if (!TextUtils.isEmpty(roleInfo.nickNameColor)) {
            int colorId = StringUtils.parseColorId(roleInfo.nickNameColor);
            nickNameGroup.setNicknameColor(colorId);
        }
    }

    /**
     * Takes the group as a parameter rather than using the field, so a subclass can bind a second
     * avatar group; a null group is ignored.
     */
    protected void bindAvatarGroup(RoleInfo roleInfo, ComAvatarViewGroup avatarGroup) {
        if (avatarGroup != null) {
            avatarGroup.bind(context, roleInfo);
        }
    }

    /**
     * Shared long-press handler; the pressed view must carry its MsgInfo either as its plain tag
     * or under the long_click key, and the plain tag is checked first.
     */
    protected OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            if(null != view){
                MsgInfo msgInfo = null;
                if(null != view.getTag() && view.getTag() instanceof MsgInfo){
                    msgInfo = (MsgInfo)view.getTag();
                } else if(null != view.getTag(R.id.long_click)
                        && view.getTag(R.id.long_click) instanceof MsgInfo){
                    msgInfo = (MsgInfo)view.getTag(R.id.long_click);
                }
                if(msgInfo != null) {

                    // Type 0 with a positive group id is a group message, so the popup gets the
                    // group contact, the current role and the friendship; the app branch below
                    // catches type 0 only when the group id is 0 or less.
                    if(msgInfo.f_msgType == 0
                            && msgInfo.f_groupId > 0) {
                        // 群聊天消息
                        ChatActionPopup popup = new ChatActionPopup(getContext(), msgInfo,
                                ContactManager.getInstance().getContact(msgInfo.f_groupId),
                                AccountMgr.getInstance().getCurrentRole(),
                                roleFriendShip);

                        popup.setAnchorView(ChatItemView.this);
                        popup.showAtAnchor(view);

                    } else  if (msgInfo.f_msgType == 0
                            || msgInfo.f_msgType == 1
                            || msgInfo.f_msgType == 4
                            || msgInfo.f_msgType == 5){
                        // app聊天消息
                        ChatActionPopup popup = new ChatActionPopup(getContext(), msgInfo, senderAppContact, role,
                                ownerAppContact, contact);
                        // Anchoring to the whole row rather than the pressed child view.
                        popup.setAnchorView(ChatItemView.this);
                        popup.showAtAnchor(view);
                    }else if(msgInfo.f_msgType == 3) {

                        // 公众号消息
                        ChatActionPopup popup = new ChatActionPopup(getContext(), msgInfo,
                                AppContactManager.getInstance().getMySelfContact(),
                                officialAccount
                                );
                        // Unlike the other branches, no anchor view is set before showing.
                        popup.showAtAnchor(view);
                    }
                }
            }

            // Always true, so the long press is consumed even when no popup opens, for example for
            // an unlisted message type.
            return true;
        }
    };

    /**
     * Registers a ClickLimiter multi-click callback, with the arguments 5 and 2000L, that copies
     * sender details of a text message to the clipboard for admins only.
     */
    protected void setCopyInfoListener(View view) {
        new ClickLimiter().setMultiClickListener(view, 5, 2000L, new Callback() {
            @Override
            public void callback(Object... args) {

                // With a friendship, it stops only when the friendship's contact is cached and
                // f_belongToAdmin is 0; an uncached contact lets the copy go ahead. Without one,
                // it needs the own app contact's f_isAdmin to be 1, and a null contact also goes
                // ahead.
                if (roleFriendShip != null) {
                    Contact c = ContactManager.getInstance().getContact(roleFriendShip.f_roleId);
                    if (c != null && c.f_belongToAdmin == 0) {
                        return;
                    }
                } else {
                    AppContact contact = AppContactManager.getInstance().getMySelfContact();
                    if (contact != null && contact.f_isAdmin != 1) {
                        return;
                    }
                }

                if (itemData != null) {
                    MsgInfo msgInfo = itemData.msgInfo;
                    // Only message type 0 is copied; other types do nothing.
                    if(msgInfo != null && msgInfo.f_msgType == 0){
                        StringBuilder sb = new StringBuilder();
                        // UserId and RoleID share the first line with no separator, and the other
                        // fields follow one per line.
                        sb.append("UserId：").append(msgInfo.f_fromUserId)
                                .append("RoleID：").append(msgInfo.f_fromRoleId)
                                .append("\nName：").append(msgInfo.f_fromRoleName)
                                .append("\nUserLevel：").append(msgInfo.f_userLevel)
                                .append("\nDesc：").append(msgInfo.f_fromRoleDesc);
                        String info = sb.toString();
                        // Base64.DEFAULT inserts line breaks in long output, and getBytes uses the
                        // platform charset, UTF-8 on Android.
                        String base64Info = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
                        ViewUtils.copyToClipboard(base64Info);
                    }
                }

            }
        });

    }


    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked view's tag must be a Long user id; any other tag or no tag makes the
            // click do nothing.
            if (v.getTag() != null && v.getTag() instanceof Long) {
                long parseUserId = (Long)v.getTag();
                Activity activity = ViewUtils.getActivity(v);
                // Needs a hosting Activity and the chat's role: the owning role of a bound friendship, or
                // the role of a user's chat (bindAppContact), where the tail shows too.
                if(activity != null && (roleFriendShip != null || role != null)){
                    // Opens the chat screen for that user id under the friendship's owning role if
                    // a friendship is bound, otherwise under the bound role's id.
                    OpenBlackChatFragment.launch(activity, roleFriendShip != null ? roleFriendShip.f_belongToRoleId : role.f_roleId, parseUserId,  null, null, 0, 0L);
                }
            }
        }
    };

    /**
     * True only for a non-null message whose sender rank is exactly 5.
     */
    public static boolean isHighRank(MsgInfo msgInfo){
        return (msgInfo != null && msgInfo.f_fromRoleRank == 5);
    }

    /**
     * Always hides the icon first, so a reused view never keeps an old badge. teamPosData is a
     * JSON object keyed by group id as a string: for group 1001 and value "3" in game 20, the URL
     * ends in 20_3.png. A missing key gives an empty string and the icon stays hidden, as it does
     * for malformed JSON.
     */
    public static void setTeamTypeIcon(ImageView teamTypeIconView, long groupId, int gameId, String teamPosData){
        if(teamTypeIconView != null){
            teamTypeIconView.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(teamPosData)){
                try {

                    JSONObject teamPositions = new JSONObject(teamPosData);

                    String gameposid = teamPositions.optString("" + groupId);
                    if(!TextUtils.isEmpty(gameposid)) {
                        String iconUrl = "http://assets.example/images/grouppos/" + gameId + "_" + gameposid +".png";
                        ImageLoader.getInstance().displayImage(iconUrl, teamTypeIconView);
                        teamTypeIconView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new, unbound view for the item's viewType; the caller must still call a bind
     * method. Values 25 to 27, 35 and any other unlisted type fall to EmptyChatItemView.
     */
    public static ChatItemView create(ChatMsgItem item, Context context) {
        ChatItemView view = null;
        switch (item.viewType) {
            case 2:
                view = new SystemChatItemView(context);
                break;
            case 32:
                view = new RoleTipItemView(context);
                break;
            case 1:
                view = new TimeChatItemView(context);
                break;
            case 3:
                view = new TextLeftChatItemView(context);
                break;
            case 4:
                view = new TextRightChatItemView(context);
                break;
            case 19:
                view = new TextStyleTextChatItemView(context);
                break;
            case 20:
                view = new TextStyleLocalImgItemView(context);
                break;
            case 21:
                view = new TextStyleLinkChatItemView(context);
                break;
            case 22:
                view = new TextStylePkgChatItemView(context);
                break;
            case 5:
                view = new LocalImgLeftItemView(context);
                break;
            case 6:
                view = new LocalImgRightItemView(context);
                break;
            case 7:
                view = new LinkLeftChatItemView(context);
                break;
            case 8:
                view = new LinkRightChatItemView(context);
                break;
            case 10:
                view = new PkgLeftItemView(context);
                break;
            case 11:
                view = new PkgRightItemView(context);
                break;
            case 12:
                view = new PkgTipsItemView(context);
                break;
            case 13:
                view = new TipChatItemView(context);
                break;
            case 14:
                view = new SelfGroupTipChatItemView(context);
                break;
            case 15:
                view = new DistanceLeftChatItemView(context);
                break;
            case 16:
                view = new DistanceRightChatItemView(context);
                break;
            case 23:
                view = new TextStyleDistanceChatItemView(context);
                break;
            case 17:
                view = new NetImgLeftItemView(context);
                break;
            case 18:
                view = new NetImgRightItemView(context);
                break;
            case 24:
                view = new TextStyleNetImgChatItemView(context);
                break;
            case 28:
                view = new BattleReportItemView(context);
                break;
            case 29:
                view = new BattleLeftItemView(context);
                break;
            case 30:
                view = new BattleRightItemView(context);
                break;
            case 31:
                view = new OfficialChatItemView(context);
                break;
            case 33:
                view = new DiceLeftItemView(context);
                break;
            case 34:
                view = new DiceRightItemView(context);
                break;
            case 36:
                view = new LiveRoomGiftChatItemView(context);
                break;
            case 37:
                view = new LiveRoomTextChatItemView(context);
                break;
            case 39:
                view = new LiveRoomDistanceChatItemView(context);
                break;
            case 38:
                view = new LiveRoomNetImgChatItemView(context);
                break;
            case 42:
                view = new LiveRoomDiceChatItemView(context);
                break;
            case 40:
                view = new LiveRoomMyNetImgChatItemView(context);
                break;
            case 41:
                view = new OfficialRemindMsgChatItemView(context);
                break;
            case 43:
                view = new RemoteLeftChatItemView(context);
                break;
            case 44:
                view = new RemoteRightChatItemView(context);
                break;
            case 9:
                // The only type here that comes from the view package rather than this chat
                // package.
                view = new BannedChatItemView(context);
                break;
            default:
                view = new EmptyChatItemView(context);
        }
        return view;
    }
}
