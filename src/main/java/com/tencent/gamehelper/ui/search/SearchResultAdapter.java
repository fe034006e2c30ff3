/*
 * Drives a list of mixed search results. updateData stores the keyword and a list of result
 * objects. getItemViewType maps each object's class, plus a type string or a contact's group flag,
 * to one of seven row types. getView then inflates or recycles the layout for that type and binds
 * the item into it. The stored keyword is reused by every row to color its first match. Clicks
 * either open chat or action screens directly or go up to a SearchActionListener, which also hears
 * an event-bus click on info items; the constructor binds that event and release unbinds it.
 */
package com.tencent.gamehelper.ui.search;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.imagesave.ImageDisplayHelper;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.information.InfoItemModel;
import com.tencent.gamehelper.ui.information.InformationListState;
import com.tencent.gamehelper.ui.information.view.InfoItemView;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.ContactAvatarHelper;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComExtraDescGroup;
import com.tencent.gamehelper.view.commonheader.ComLeftNickNameGroup;
import com.tencent.gamehelper.view.commonheader.ComRoleDescGroup;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter implements EventListener {

    private static final String TAG = "wonlangwu|" + SearchResultAdapter.class.getSimpleName();

    private Context context;
    /**
     * Rows may be SearchColumnBean, Contact, AppContact, SearchResultContentBean, SearchInfoItem,
     * SearchResultBean or SearchStrangerBean; any other class is logged and given type 0.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Only HISTORY_TYPE_ALL lets column headers show their more link; any other value, null
     * included, hides it because the equals call is made on the constant.
     */
    private SearchHistoryExAdapter.HISTORY_TYPE historyType;
    private EventBinder eventDispatcher;
    private SearchActionListener actionListener;

    /**
     * Set by updateData and read by every bind for highlighting; click listeners read this field
     * when clicked, so a click reports the latest keyword rather than the one current at bind
     * time.
     */
    private String searchKeyword;

    /**
     * With a null context it logs and returns before any field is set, leaving context,
     * historyType and the event binder null.
     */
    public SearchResultAdapter(Context context, SearchHistoryExAdapter.HISTORY_TYPE historyType) {
        if (context == null) {
            TLog.e(TAG, "context is null");
            return;
        }
        this.historyType = historyType;
        this.context = context;
        // Each adapter owns its binder, so release only drops this adapter's subscriptions.
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_INFO_CLICKED, this);
    }

    @Override
    public void eventProc(EventId event, Object handle) {
        switch (event) {
            case ON_STG_INFO_CLICKED: {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (actionListener != null) {
                            actionListener.onCategoryClicked("news", searchKeyword);
                        }
                    }
                });
            }
            break;
            default: {

            }
            break;
        }
    }

    /**
     * Replaces the whole list instead of appending; results must be non-null for addAll, and the
     * keyword is stored before notifyDataSetChanged so the redraw highlights with it.
     */
    public void updateData(final String keyword, final List<Object> results) {
        searchKeyword = keyword;
        items.clear();
        items.addAll(results);
        notifyDataSetChanged();
    }

    public void setActionListener(SearchActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * After this, info-item clicks from the event bus no longer reach the listener.
     */
    public void release() {
        eventDispatcher.unbindAll();
    }

    /**
     * Colors only the first, case-sensitive occurrence. Example: content "abcabc" with keyword
     * "bc" gets a span from index 1 to 3. Empty content returns null, and an empty keyword or no
     * match returns an unstyled copy.
     */
    private SpannableStringBuilder highlightKeyword(String content, String keyword) {
        SpannableStringBuilder ssb = null;

        String value = null;
        String key = null;
        if (TextUtils.isEmpty(content)) {
            return ssb;
        } else if (TextUtils.isEmpty(keyword)) {
            return new SpannableStringBuilder(content);
        } else {
            ssb = new SpannableStringBuilder(content);
        }

        value = content;
        key = keyword;

        int start = value.indexOf(key);
        if (start == -1) {
            return new SpannableStringBuilder(content);
        }
        // The span color is read from the current skin theme each time a row is bound.
        ForegroundColorSpan span = new ForegroundColorSpan(SkinThemeManager.getInstance().getThemeColor(context, 81));
        ssb.setSpan(span, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as id, so ids change whenever updateData replaces the list.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Object itemObj = items.get(position);

        if (itemObj instanceof SearchColumnBean) {
            return 0;
        }
        if (itemObj instanceof AppContact) {
            return 1;
        }
        if (itemObj instanceof Contact) {
            Contact contact = (Contact) itemObj;
            if (contact.f_groupType > 0) {
                return 2;
            } else {
                return 1;
            }
        }
        // An unrecognised category falls through getViewTypeByName to 0, the column header type.
        if (itemObj instanceof SearchResultContentBean) {
            SearchResultContentBean bean = (SearchResultContentBean) itemObj;
            return getViewTypeByName(bean.category);
        }

        if (itemObj instanceof SearchInfoItem) {
            SearchInfoItem item = (SearchInfoItem) itemObj;
            return getViewTypeByName(item.type);
        }

        if (itemObj instanceof SearchResultBean) {
            SearchResultBean bean = (SearchResultBean) itemObj;
            // Only the button row binds a SearchResultBean, whatever its keyword holds.
            return 5;
        }

        if (itemObj instanceof SearchStrangerBean) {
            SearchStrangerBean bean = (SearchStrangerBean) itemObj;
            return getViewTypeByName(bean.type);
        }

        TLog.e(TAG, "wrong instanceof of data");
        return 0;
    }

    /**
     * Exact, case-sensitive match on four names; null or any other string yields 0. Example:
     * "news" gives 4, while "News" gives 0.
     */
    private int getViewTypeByName(final String name) {
        if ("group".equals(name)) {
            return 3;
        }
        if ("button".equals(name)) {
            return 5;
        }
        if ("news".equals(name)) {
            return 4;
        }
        if ("stranger".equals(name)) {
            return 6;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest value getItemViewType returns (6), because the list keeps
        // its recycled views in one pool per type.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        int viewType = getItemViewType(position);

        View rootView = null;
        ColumnHolder columnHolder = null;
        FriendHolder friendHolder = null;
        GroupHolder groupHolder = null;
        ButtonHolder buttonHolder = null;
        StrangerHolder strangerHolder = null;

        switch (viewType) {
            case 0: {
                // A recycled view is reused only when its tag is a ColumnHolder; otherwise a new
                // one is inflated and tagged.
                if (convertView == null || !(convertView.getTag() instanceof ColumnHolder)) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_column_item, viewGroup, false);
                    columnHolder = new ColumnHolder();
                    columnHolder.title = (TextView) rootView.findViewById(R.id.tv_column_name);
                    columnHolder.moreText = (TextView) rootView.findViewById(R.id.tv_right_more);
                    rootView.setTag(columnHolder);
                } else {
                    columnHolder = (ColumnHolder) convertView.getTag();
                    rootView = convertView;
                }
            }
            break;
            case 1: {
                // friend
                if (convertView == null || !(convertView.getTag() instanceof FriendHolder)) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_friend_item, viewGroup, false);
                    friendHolder = new FriendHolder();
                    friendHolder.infoView = (CommonLeftView) rootView.findViewById(R.id.custom_view);
                    friendHolder.chatButton = (Button) rootView.findViewById(R.id.bt_chat);
                    rootView.setTag(friendHolder);
                } else {
                    friendHolder = (FriendHolder) convertView.getTag();
                    rootView = convertView;
                }
            }
            break;
            case 2: {
                // Friend-group rows are inflated on every call whatever convertView is; their
                // child views are looked up later through ViewHolderUtil on the new view.
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_friend_group_item, viewGroup, false);
            }
            break;
            case 3: {
                // group
                if (convertView == null || !(convertView.getTag() instanceof GroupHolder)) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_group_item, viewGroup, false);
                    groupHolder = new GroupHolder();
                    groupHolder.avatar = (ImageView) rootView.findViewById(R.id.iv_group_head);
                    groupHolder.name = (TextView) rootView.findViewById(R.id.tv_group_name);
                    groupHolder.onlineCount = (TextView) rootView.findViewById(R.id.tv_group_online);
                    rootView.setTag(groupHolder);
                } else {
                    groupHolder = (GroupHolder) convertView.getTag();
                    rootView = convertView;
                }
            }
            break;
            case 4: {
                // Info rows are handled by InfoItemView, whose tag holds the bound InformationBean
                // rather than a holder. A recycled view is reused only when that bean's f_infoType
                // equals the new item's, since the created view is chosen from the resolved info
                // type.
                SearchInfoItem infoItem = (SearchInfoItem) items.get(position);

                InfoItemModel model = new InfoItemModel();
                model.viewType = InfoItemModel.resolveViewType("", infoItem.info.f_infoType);
                model.information = infoItem.info;
                model.position = position;

                if (convertView != null && convertView instanceof InfoItemView && infoItem.info.f_infoType.equals(((InformationBean) convertView.getTag()).f_infoType)) {
                    rootView = convertView;
                } else {
                    // Only a newly created view gets setData, with a one-item InformationListState
                    // built from the current game and a channel made here; a reused view keeps the
                    // state it was created with.
                    rootView = InfoItemModel.createItemView(context, model);
                    Channel ch = new Channel();
                    if (TextUtils.isEmpty(infoItem.channelType)) {
                        // Falls back to "text" so the channel always has a type.
                        ch.type = "text";
                    } else {
                        ch.type = infoItem.channelType;
                    }
                    ch.channelName = "";
                    GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                    InformationListState state = new InformationListState();
                    state.gameItem = item;
                    List<InformationBean> informationBeanList = new ArrayList<>();
                    informationBeanList.add(infoItem.info);
                    state.informations = informationBeanList;
                    state.channel = ch;
                    state.pageSize = 0;
                    state.page = 0;
                    state.loading = true;
                    ((InfoItemView) rootView).setData(state);
                }
                ((InfoItemView) rootView).setItem(model);
                ((InfoItemView) rootView).highlightText(SkinThemeManager.getInstance().getThemeColor(context, 81), searchKeyword);
                // The tag is set after setItem so the reuse check can read it the next time this
                // view is recycled.
                rootView.setTag(infoItem.info);
            }
            break;
            case 5: {
                // button
                if (convertView == null || !(convertView.getTag() instanceof ButtonHolder)) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_button_item, viewGroup, false);
                    buttonHolder = new ButtonHolder();
                    buttonHolder.container1 = rootView.findViewById(R.id.ll_button1);
                    buttonHolder.icon1 = (ImageView) rootView.findViewById(R.id.iv_button_icon1);
                    buttonHolder.text1 = (TextView) rootView.findViewById(R.id.tv_button_text1);
                    buttonHolder.container2 = rootView.findViewById(R.id.ll_button2);
                    buttonHolder.icon2 = (ImageView) rootView.findViewById(R.id.iv_button_icon2);
                    buttonHolder.text2 = (TextView) rootView.findViewById(R.id.tv_button_text2);
                    rootView.setTag(buttonHolder);
                } else {
                    buttonHolder = (ButtonHolder) convertView.getTag();
                    rootView = convertView;
                }
            }
            break;
            case 6: {
                if (convertView == null || !(convertView.getTag() instanceof StrangerHolder)) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_stranger_item, viewGroup, false);
                    strangerHolder = new StrangerHolder();
                    strangerHolder.infoView = (CommonLeftView) rootView.findViewById(R.id.custom_view);
                    rootView.setTag(strangerHolder);
                } else {
                    strangerHolder = (StrangerHolder) convertView.getTag();
                    rootView = convertView;
                }
            }
            break;
        }

        // Binding pass; info rows have no branch here because they were fully bound while the view
        // was obtained.
        switch (viewType) {
            case 0: {
                final SearchColumnBean item = (SearchColumnBean) items.get(position);
                // Column title shows the keyword highlight; the more link is visible only for the
                // all-results history type when the column reports more items.
                columnHolder.title.setText(highlightKeyword(item.name, searchKeyword));

                if (SearchHistoryExAdapter.HISTORY_TYPE.HISTORY_TYPE_ALL.equals(historyType)) {
                    if (item.hasMore) {
                        columnHolder.moreText.setVisibility(View.VISIBLE);
                    } else {
                        columnHolder.moreText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // 显示范围搜索，隐藏查看更多按钮
                    columnHolder.moreText.setVisibility(View.INVISIBLE);
                }
                // Set again on every bind so a recycled header reports its current column's type
                // and hint.
                columnHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onActionClicked(item.type, item.hint);
                        }
                    }
                });
            }
            break;
            case 1: {
                // friend
                RoleInfo currentRoleInfo = null;
                // Contact and AppContact each become a RoleInfo and open their own chat entry
                // point; context is cast to Activity on click, so these rows need an Activity
                // context.
                final Object item = items.get(position);
                if (item instanceof Contact) {
                    currentRoleInfo = RoleInfo.fromContact((Contact) item);
                    friendHolder.infoView.bind(context, currentRoleInfo);
                    friendHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatActivity.startChatByContact((Activity) context, (Contact) item);
                        }
                    });
                } else if (item instanceof AppContact) {
                    currentRoleInfo = RoleInfo.fromAppContact((AppContact) item);
                    friendHolder.infoView.bind(context, currentRoleInfo);
                    friendHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChatActivity.startChatByAppContact((Activity) context, (AppContact) item);
                        }
                    });
                } else {
                    // For any other class currentRoleInfo stays null, and that null is what the
                    // avatar click below passes on.
                    TLog.e(TAG, "frienditem is wrong class type");
                }
                friendHolder.infoView.setNicknameColor(ContextCompat.getColor(context, R.color.c3));
                friendHolder.infoView.highlightNickname(SkinThemeManager.getInstance().getThemeColor(context, 81), searchKeyword);
                // Copied into a final local so the anonymous click listener can capture it.
                final RoleInfo finalCurrentRoleInfo = currentRoleInfo;
                friendHolder.infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ComAvatarViewGroup.handleAvatarClick(context, finalCurrentRoleInfo);
                    }
                });
            }
            break;
            case 3: {
                // group
                final SearchResultContentBean item = (SearchResultContentBean) items.get(position);
                ImageDisplayHelper.displayWithPlaceholder(item.iconUrl, groupHolder.avatar, R.drawable.sns_default);
                groupHolder.name.setText(highlightKeyword(item.name, searchKeyword));
                groupHolder.onlineCount.setText(item.desc);

                // groupId and groupType stay 0 when param is empty or not valid JSON; otherwise
                // they are taken from the optString values through parseDigitsLong.
                long groupIdTemp = 0;
                int groupTypeTemp = 0;
                if (!TextUtils.isEmpty(item.param)) {
                    try {
                        JSONObject json = new JSONObject(item.param);
                        groupIdTemp = StringUtils.parseDigitsLong(json.optString("groupId"));
                        // groupType is parsed as a long and narrowed to int.
                        groupTypeTemp = (int) StringUtils.parseDigitsLong(json.optString("groupType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    TLog.e(TAG, "group param is empty");
                }
                final long groupId = groupIdTemp;
                final int groupType = groupTypeTemp;

                // Without a current role the click is only logged; otherwise it opens the group
                // chat, then reports the group category to the listener.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        if (role == null) {
                            TLog.e(TAG, "role is null");
                            return;
                        }
                        TLog.d(TAG, "start group chat, roleid=" + role.f_roleId + " groupid=" + groupId + " grouptype=" + groupType);
                        ChatActivity.startGroupChat((Activity) context, role.f_roleId, groupId, groupType);
                        if (actionListener != null) {
                            actionListener.onCategoryClicked("group", searchKeyword);
                        }
                    }
                });
            }
            break;
            case 5: {
                // button
                final SearchResultBean item = (SearchResultBean) items.get(position);
                // Each of the two slots turns its own param string into a ButtonInfo on click and
                // routes it for the current game; with no game selected routing is skipped, but
                // the button category is still reported.
                ImageDisplayHelper.displayWithPlaceholder(item.icon, buttonHolder.icon1, R.drawable.sns_default);
                buttonHolder.text1.setText(highlightKeyword(item.name, searchKeyword));
                buttonHolder.container1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ButtonInfo btn = new ButtonInfo(item.param);
                        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                        if (currentGame != null) {
                            ActionRouter.dispatch(context, currentGame, btn);
                        }
                        if (actionListener != null) {
                            actionListener.onCategoryClicked("button", searchKeyword);
                        }
                    }
                });

                // Without a second name the right slot is hidden but keeps its space, and its
                // listener is cleared so a recycled view cannot fire the previous row's second
                // action.
                if (TextUtils.isEmpty(item.secondName)) {
                    buttonHolder.container2.setVisibility(View.INVISIBLE);
                    buttonHolder.container2.setOnClickListener(null);
                } else {
                    buttonHolder.container2.setVisibility(View.VISIBLE);
                    ImageDisplayHelper.displayWithPlaceholder(item.secondIcon, buttonHolder.icon2, R.drawable.sns_default);
                    buttonHolder.text2.setText(highlightKeyword(item.secondName, searchKeyword));
                    buttonHolder.container2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ButtonInfo btn = new ButtonInfo(item.secondParam);
                            GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
                            if (currentGame != null) {
                                ActionRouter.dispatch(context, currentGame, btn);
                            }
                            if (actionListener != null) {
                                actionListener.onCategoryClicked("button", searchKeyword);
                            }
                        }
                    });
                }
            }
            break;
            case 2: {
                // friend group
                final Object item = items.get(position);

                // A null item leaves the newly inflated layout unbound.
                if (item == null) {
                    break;
                }
                ComAvatarViewGroup avatarGroup = ViewHolderUtil.findViewCached(rootView, R.id.common_avatar_view);
                ComLeftNickNameGroup nickNameGroup = ViewHolderUtil.findViewCached(rootView, R.id.common_nickname_view);
                ComRoleDescGroup roleDescGroup = ViewHolderUtil.findViewCached(rootView, R.id.common_role_desc);
                ComExtraDescGroup extraDescGroup = ViewHolderUtil.findViewCached(rootView, R.id.common_extra_desc);
                ImageView unionView = ViewHolderUtil.findViewCached(rootView, R.id.avatar);
                View unionViewAvatar = rootView.findViewById(R.id.view_avatar);
                ImageView hintView = ViewHolderUtil.findViewCached(rootView, R.id.contact_target_device);
                TextView distanceText = ViewHolderUtil.findViewCached(rootView, R.id.contact_target_distance);
                TextView officialText = ViewHolderUtil.findViewCached(rootView, R.id.official_name);
                Button chatView = ViewHolderUtil.findViewCached(rootView, R.id.bt_chat);
                Button watchBattleView = ViewHolderUtil.findViewCached(rootView, R.id.bt_watch_battle);

                ImageView relationTypeView = ViewHolderUtil.findViewCached(rootView, R.id.avatar_relationType);
                ImageView teamTypeView = ViewHolderUtil.findViewCached(rootView, R.id.avatar_teamType);
                TextView timeText = ViewHolderUtil.findViewCached(rootView, R.id.tv_time);

                //reset
                unionView.setVisibility(View.VISIBLE);
                unionViewAvatar.setVisibility(View.GONE);
                avatarGroup.setVisibility(View.GONE);
                avatarGroup.setAvatarBorderVisibility(View.VISIBLE);
                avatarGroup.setSexVisibility(View.VISIBLE);

                nickNameGroup.setOnlineVisibility(View.VISIBLE);
                nickNameGroup.setLevelVisibility(View.VISIBLE);
                nickNameGroup.setVisibility(View.GONE);
                // The max width is read from the resources of the context PushManager holds, not
                // the adapter's context.
                int nickNameWidth = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.nickname_max_width);
                nickNameGroup.setNicknameMaxWidth(nickNameWidth);

                roleDescGroup.setVisibility(View.GONE);
                extraDescGroup.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);


                relationTypeView.setVisibility(View.GONE);
                teamTypeView.setVisibility(View.GONE);


                watchBattleView.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                chatView.setVisibility(View.GONE);


                officialText.setVisibility(View.GONE);

                // Only Contact items get bound: the avatar group is shown without border or sex,
                // role icons fill the avatar area, and the role name with the group count is
                // rendered from an HTML string, the count in its own font color.
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    hintView.setVisibility(View.GONE);
                    avatarGroup.setVisibility(View.VISIBLE);
                    unionView.setVisibility(View.INVISIBLE);
                    avatarGroup.setAvatarBorderVisibility(View.GONE);
                    avatarGroup.setSexVisibility(View.GONE);
                    unionViewAvatar.setVisibility(View.VISIBLE);
                    ContactAvatarHelper.bindRoleIcons(contact, unionViewAvatar, R.array.contact_self_group_avatar_size);
                    officialText.setVisibility(View.VISIBLE);
                    String text = "<html>"
                            + contact.f_roleName
                            + "<font color='#9a9a9a'>(" + contact.f_friendGroupCount + ")</font>"
                            + "</html>";
                    officialText.setText(Html.fromHtml(text));
                    hintView.setVisibility(View.GONE);
                    chatView.setVisibility(View.GONE);

                    nickNameGroup.setNicknameColor(ContextCompat.getColor(context, R.color.c3));
                    nickNameGroup.highlightNickname(SkinThemeManager.getInstance().getThemeColor(context, 81), searchKeyword);
                }

                // Items with this row type are always Contacts with f_groupType above 0, so the
                // cast and check hold. With no current role, roleId stays 0. The stored friendship
                // for role and contact is reused, or a group friendship with f_belongToType 1 is
                // created and stored; the contact is also stored before the chat opens.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Contact contact = (Contact) item;
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        long roleId = 0;
                        if (role != null) {
                            roleId = role.f_roleId;
                        }
                        if (contact.f_groupType > 0) {
                            RoleFriendShip mRoleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contact.f_roleId);
                            if (mRoleFriendShip == null) {
                                mRoleFriendShip = RoleFriendShip.getGroupShip(contact, roleId, true);
                                mRoleFriendShip.f_belongToType = 1;
                                RoleFriendShipStorage.getInstance().addOrUpdate(mRoleFriendShip);
                            }
                            ContactStorage.getInstance().addOrUpdate(contact);
                            ChatActivity.startShipChat((Activity) context, roleId, contact.f_roleId, contact.f_friendGroupCountStr, mRoleFriendShip, null);
                        }
                    }
                });

            }
            break;
            case 6: {
                // stranger
                final RoleInfo currentRoleInfo = RoleInfo.fromContact(((SearchStrangerBean) items.get(position)).contact);
                strangerHolder.infoView.bind(context, currentRoleInfo);
                strangerHolder.infoView.setNicknameColor(ContextCompat.getColor(context, R.color.c3));
                strangerHolder.infoView.highlightNickname(SkinThemeManager.getInstance().getThemeColor(context, 81), searchKeyword);
                strangerHolder.infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ComAvatarViewGroup.handleAvatarClick(context, currentRoleInfo);
                    }
                });
            }
            break;
        }
        return rootView;
    }


    /**
     * getView checks the tag's class, not the type number, to decide whether a recycled header can
     * be reused.
     */
    static class ColumnHolder {
        public TextView title;
        public TextView moreText;
    }

    static class FriendHolder {
        public CommonLeftView infoView;
        public Button chatButton;
    }

    static class GroupHolder {
        public ImageView avatar;
        public TextView name;
        public TextView onlineCount;
    }

    /**
     * Two side-by-side action slots; the second is hidden when the bean has no second name.
     */
    static class ButtonHolder {
        public View container1;
        public ImageView icon1;
        public TextView text1;
        public View container2;
        public ImageView icon2;
        public TextView text2;
    }

    static class StrangerHolder {
        public CommonLeftView infoView;
    }

    /**
     * onActionClicked gets a column's type and hint from its more link; onCategoryClicked gets
     * "news", "group" or "button" with the keyword after a result is opened.
     */
    interface SearchActionListener {
        void onActionClicked(final String column, final String action);

        void onCategoryClicked(final String viewType, final String searchKeyword);
    }
}
