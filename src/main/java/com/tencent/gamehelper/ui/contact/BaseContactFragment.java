/*
 * Renders a two-pane contact screen: a category list and a sectioned list of people, groups or
 * official accounts for the selected category. Both adapters read the shared categories list and
 * selectedCategoryIndex, and get the per-category data adapter from adapterFactory.getSections(),
 * looked up by category type. Rows are built by item class (Contact, AppContact,
 * OfficialAccountsItem) and category type, and they wire chat, watch, battle and follow buttons.
 * Taps go through onContactItemClick to dispatchItemClick, which opens a profile, a chat or an
 * official account screen. Some taps first write a friendship or contact to storage, or send a
 * network scene.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetOffAccountFollowScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.adapter.SectionAdapter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatItemView;
import com.tencent.gamehelper.ui.chat.OfficialSettingActivity;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.utils.ContactAvatarHelper;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComExtraDescGroup;
import com.tencent.gamehelper.view.commonheader.ComLeftNickNameGroup;
import com.tencent.gamehelper.view.commonheader.ComRoleDescGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses fill categories and adapterFactory, and move selectedCategoryIndex. Both adapters
 * dereference adapterFactory, so it must be set before either adapter draws a row.
 */
public abstract class BaseContactFragment extends BaseFragment {
    /**
     * Raw search text; read through getKeyword, which lowercases it and turns null into an empty
     * string.
     */
    protected String keyword;
    /**
     * Position in categories of the category shown on the right. categoryAdapter highlights the
     * row at this index, and listAdapter reads its data from the category at this index.
     */
    protected int selectedCategoryIndex = 0;
    /**
     * Ordered categories shown by categoryAdapter. Each entry's type picks its data adapter from
     * adapterFactory.
     */
    protected List<ContactCategory> categories = new ArrayList<>();
    /**
     * Rows served when SectionAdapter asks for section -1, row -1. Their count is reported by
     * getEmptyCount.
     */
    protected List<Object> extraItems = new ArrayList<>();
    /**
     * Supplies the BaseContactAdapter for each category type through getSections().
     */
    protected ContactSectionBuilder adapterFactory;
    protected Handler handler;
    /**
     * Left-hand list with one row per category. Each row shows the name, a count title from the
     * category's adapter, an optional icon and the selection marker.
     */
    protected BaseAdapter categoryAdapter = new BaseAdapter() {
        @Override
        public Object getItem(int index) {
            return getCategory(index);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        public ContactCategory getCategory(int pos) {
            return categories.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call rather than only when the
            // row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_category_list_item, null);
            }
            ImageView iconImageView = ViewHolderUtil.findViewCached(view, R.id.icon);
            TextView nameTextView = ViewHolderUtil.findViewCached(view, R.id.contact_category_name);
            TextView numberTextView = ViewHolderUtil.findViewCached(view, R.id.contact_member_number);
            ImageView selectedImageView = ViewHolderUtil.findViewCached(view, R.id.select);
            final ContactCategory category = getCategory(position);
            // Categories that share a type share one adapter instance, so setCategory must come
            // before any query. Without it, the adapter would answer for whichever category was
            // set last.
            com.tencent.gamehelper.ui.contact.BaseContactAdapter adapter = adapterFactory.getSections().get(
                    category.type);
            adapter.setCategory(category);
            nameTextView.setText(category.name);
            // The adapter builds the title from the current lowercase keyword. An empty title
            // hides the count view rather than leaving an empty gap.
            numberTextView.setText(adapter.getTitleFor(getKeyword()));
            if (TextUtils.isEmpty(numberTextView.getText())) {
                numberTextView.setVisibility(View.GONE);
            } else {
                numberTextView.setVisibility(View.VISIBLE);
            }

            // A non-zero getCategoryType() is used directly as a drawable resource id for the
            // icon, and zero means no icon. For example, 0 hides iconImageView, while any other
            // value is loaded with getDrawable.
            if (adapterFactory.getSections().get(category.type).getCategoryType() != 0) {
                Drawable drawable = getResources().getDrawable(
                        adapterFactory.getSections().get(category.type).getCategoryType());
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageDrawable(drawable);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            // Only the selected row gets a white background, the visible marker and a selected
            // name. Every other row is reset explicitly, because a recycled view may still carry
            // the selection.
            if (selectedCategoryIndex == position) {
                view.setBackgroundColor(Color.WHITE);
                selectedImageView.setVisibility(View.VISIBLE);
                nameTextView.setSelected(true);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                selectedImageView.setVisibility(View.INVISIBLE);
                nameTextView.setSelected(false);
            }
            return view;
        }

    };
    /**
     * Right-hand sectioned list for the selected category. Section count, row counts, items and
     * headers all come from that category's adapter after setCategory. The extra rows come from
     * extraItems.
     */
    protected SectionAdapter listAdapter = new SectionAdapter() {

        @Override
        public Object getItemAt(int section, int row, int index) {
            Object item = null;
            // The (-1, -1) pair addresses the extra rows by flat index. Every other position goes
            // to the selected category's adapter, and an out-of-range selection gives null.
            if (section == -1 && row == -1) {
                item = extraItems.get(index);
            } else {
                if (selectedCategoryIndex < categories.size()) {
                    ContactCategory category = categories.get(selectedCategoryIndex);
                    BaseContactAdapter adapter = adapterFactory.getSections().get(category.type);
                    adapter.setCategory(category);
                    item = adapter.getItem(section, row);
                }
            }
            return item;
        }

        @Override
        public long getItemIdAt(int section, int row) {
            return 0;
        }

        // Reports no sections when selectedCategoryIndex is past the end of categories, for
        // example while the list is still empty. Otherwise the section count is the adapter's
        // getPageIndex().
        @Override
        public int querySectionCount() {
            int count = 0;
            if (selectedCategoryIndex < categories.size()) {
                ContactCategory category = categories.get(selectedCategoryIndex);
                BaseContactAdapter adapter = adapterFactory.getSections().get(category.type);
                adapter.setCategory(category);
                count = adapter.getPageIndex();
            }
            return count;
        }

        // Row count of one section of the selected category. It is 0 when there is no valid
        // selection, and getSectionView also uses it for the number in the header.
        @Override
        public int querySectionItemCount(int section) {
            int count = 0;
            if (selectedCategoryIndex < categories.size()) {
                ContactCategory category = categories.get(selectedCategoryIndex);
                BaseContactAdapter adapter = adapterFactory.getSections().get(category.type);
                adapter.setCategory(category);
                count = adapter.getCount(section);
            }
            return count;
        }

        // Makes the view visible as it sets the text, so callers need no separate visibility call
        // on recycled rows.
        private void setVisibleText(TextView textView, String text) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

        @Override
        public View getItemView(final int section, int row, int index, View view, ViewGroup parent) {
            // The view type comes from getItemViewTypeAt through the flat index. A recycled view
            // keeps the layout it was first inflated with, so a list view that reuses rows only by
            // type keeps layouts and types matched.
            int viewType = getItemViewType(index);
            if (view == null) {
                if (viewType == SectionAdapter.TYPE_SECTION) {
                    // 加载更多
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_foot, null);
                } else if (viewType == SectionAdapter.TYPE_SECTION_FOOTER) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_target_appfriend_bottom_item,
                            null);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_target_list_item, null);
                }
            }
            // Normal rows use one layout for every item class. Each item class then shows only the
            // groups it needs.
            if (viewType == SectionAdapter.TYPE_ITEM) {
                ComAvatarViewGroup avatarViewGroup = ViewHolderUtil.findViewCached(view, R.id.common_avatar_view);
                ComLeftNickNameGroup nicknameGroup = ViewHolderUtil.findViewCached(view, R.id.common_nickname_view);
                ComRoleDescGroup roleDescGroup = ViewHolderUtil.findViewCached(view, R.id.common_role_desc);
                ComExtraDescGroup extraDescGroup = ViewHolderUtil.findViewCached(view, R.id.common_extra_desc);
                ImageView avatarImageView = ViewHolderUtil.findViewCached(view, R.id.avatar);
                View contactSelfGroupAvatarLayout = view.findViewById(R.id.view_avatar);
                ImageView deviceImageView = ViewHolderUtil.findViewCached(view, R.id.contact_target_device);
                TextView distanceTextView = ViewHolderUtil.findViewCached(view, R.id.contact_target_distance);
                TextView officialNameTextView = ViewHolderUtil.findViewCached(view, R.id.official_name);
                Button followButton = ViewHolderUtil.findViewCached(view, R.id.follow_official);
                Button chatButton = ViewHolderUtil.findViewCached(view, R.id.bt_chat);
                Button watchButton = ViewHolderUtil.findViewCached(view, R.id.bt_watch_battle);
                ImageView relationTypeImageView = ViewHolderUtil.findViewCached(view, R.id.avatar_relationType);
                ImageView teamTypeImageView = ViewHolderUtil.findViewCached(view, R.id.avatar_teamType);
                TextView tv_time = ViewHolderUtil.findViewCached(view, R.id.tv_time);
                // Same lookup as getItemAt, so a null item leaves the recycled row unchanged.
                Object item = getItemAt(section, row, index);
                if (item != null) {
                    // Sets a default state before any branch, so a recycled row never keeps
                    // buttons, icons or texts from the item it showed before. For example, a row
                    // that last showed a watch button and is now reused for a plain offline
                    // contact starts with that button hidden.
                    avatarImageView.setVisibility(View.VISIBLE);
                    contactSelfGroupAvatarLayout.setVisibility(View.GONE);
                    avatarViewGroup.setVisibility(View.GONE);
                    avatarViewGroup.setSexVisibility(View.VISIBLE);
                    avatarViewGroup.setAvatarBorderVisibility(View.VISIBLE);
                    nicknameGroup.setOnlineVisibility(View.VISIBLE);
                    nicknameGroup.setLevelVisibility(View.VISIBLE);
                    nicknameGroup.setVisibility(View.GONE);
                    nicknameGroup.setOnlineTimeVisibility(View.GONE);
                    nicknameGroup.setNicknameMaxWidth((int) (PushManager.getInstance().getContext().getResources()
                            .getDimension(R.dimen.nickname_max_width)));
                    roleDescGroup.setVisibility(View.GONE);
                    extraDescGroup.setVisibility(View.GONE);
                    distanceTextView.setVisibility(View.GONE);
                    relationTypeImageView.setVisibility(View.GONE);
                    teamTypeImageView.setVisibility(View.GONE);
                    watchButton.setVisibility(View.GONE);
                    tv_time.setVisibility(View.GONE);
                    chatButton.setVisibility(View.GONE);
                    officialNameTextView.setVisibility(View.GONE);
                    // The Contact branch reads categories at selectedCategoryIndex without a range
                    // check, so it needs a valid selection.
                    if (item instanceof Contact) {
                        final Contact contact = (Contact) item;
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        ContactCategory category = categories.get(selectedCategoryIndex);
                        deviceImageView.setVisibility(View.GONE);
                        // Online means a status from 1 to 4 inclusive. A status of 0, 5 or a
                        // negative value is treated as offline and gets the offline time text.
                        boolean isOnline = contact.f_onlineStatus > 0 && contact.f_onlineStatus <= 4;
                        // Chat is offered in every category except the blacklist.
                        boolean needChat = category.type != ContactCategory.TYPE_BLACKLIST;
                        // Social friends show avatar, nickname and role description from a
                        // RoleInfo made from the contact, plus a chat button. They get no
                        // relation, team or watch handling.
                        if (category.type == ContactCategory.TYPE_SNS_FRIENDS) {
                            RoleInfo at = RoleInfo.fromContact(contact);
                            avatarViewGroup.setVisibility(View.VISIBLE);
                            avatarViewGroup.bind(getActivity(), at);
                            nicknameGroup.setVisibility(View.VISIBLE);
                            nicknameGroup.bind(getActivity(), at);
                            roleDescGroup.setVisibility(View.VISIBLE);
                            roleDescGroup.bind(getActivity(), at);
                            if (needChat) {
                                chatButton.setVisibility(View.VISIBLE);
                                chatButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GameStatReporter.reportCustomEvent("23215", "501");
                                        ChatActivity.startChatByContact(getActivity(), contact);
                                    }
                                });
                            }
                            // Offline contacts with chat get the offline time inside the nickname
                            // group. Without chat, the time goes into the standalone tv_time view
                            // and the nickname's own time slot stays hidden.
                            if (!isOnline) {
                                if (!needChat) {
                                    setVisibleText(tv_time, contact.f_offlineTimeStr);
                                    nicknameGroup.setOnlineTimeVisibility(View.GONE);
                                } else {
                                    nicknameGroup.setOnlineTime(contact.f_offlineTimeStr);
                                }
                            } else {
                                nicknameGroup.setOnlineTimeVisibility(View.GONE);
                            }
                        } else if (category.type == ContactCategory.TYPE_GROUP_SELFBUILD) {
                            // Self-built groups replace the single avatar with a composite of
                            // member icons, sized from the contact_self_group_avatar_size array.
                            // The plain avatar is made INVISIBLE rather than GONE, so it still
                            // takes up space.
                            avatarViewGroup.setVisibility(View.VISIBLE);
                            avatarImageView.setVisibility(View.INVISIBLE);
                            avatarViewGroup.setSexVisibility(View.GONE);
                            avatarViewGroup.setAvatarBorderVisibility(View.GONE);
                            contactSelfGroupAvatarLayout.setVisibility(View.VISIBLE);
                            ContactAvatarHelper.bindRoleIcons(contact, contactSelfGroupAvatarLayout,
                                    R.array.contact_self_group_avatar_size);
                            officialNameTextView.setVisibility(View.VISIBLE);
                            // Renders the name followed by the member count in grey. For example,
                            // f_roleName "Squad" with f_memberCount 5 shows "Squad" then a grey
                            // "(5)".
                            officialNameTextView.setText(Html.fromHtml("<html>" + contact.f_roleName
                                    + "<font color='#9a9a9a'>(" + contact.f_memberCount + ")</font></html>"));
                            deviceImageView.setVisibility(View.GONE);
                            chatButton.setVisibility(View.GONE);
                        } else {
                            RoleInfo at = RoleInfo.fromContact(contact);
                            avatarViewGroup.setVisibility(View.VISIBLE);
                            avatarViewGroup.bind(getActivity(), at);
                            nicknameGroup.setVisibility(View.VISIBLE);
                            nicknameGroup.bind(getActivity(), at);
                            // isMyGroup is set from the friendship between the current role (id 0
                            // when there is none) and the category's own contact. It is true only
                            // when that friendship has f_type 14; without a category contact it
                            // stays false.
                            boolean isMyGroup = false;
                            if (categories.get(selectedCategoryIndex).con != null) {
                                RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(
                                        role != null ? role.f_roleId : 0,
                                        categories.get(selectedCategoryIndex).con.f_roleId);
                                if (ship != null && ship.f_type == 14) {
                                    isMyGroup = true;
                                }
                            }
                            // The full layout with relation or team icon, role description and
                            // buttons is used only when the category does not belong to the user's
                            // group. The other case just shows the group count string.
                            if (!isMyGroup) {
                                int relationType = 0;
                                RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(
                                        role != null ? role.f_roleId : 0, contact.f_roleId);
                                if (ship != null) {
                                    // The threshold depends on the category. Friends need a
                                    // relation type above 1, and rooms above 0. For example,
                                    // relation type 1 shows an icon in a room but not in the
                                    // friends list, and every other category never shows one.
                                    if (category.type == ContactCategory.TYPE_FRIENDS && ship.f_relationType > 1) {
                                        relationType = ship.f_relationType;
                                    }
                                    if (category.type == ContactCategory.TYPE_ROOM && ship.f_relationType > 0) {
                                        relationType = ship.f_relationType;
                                    }
                                }
                                // A relation icon, loaded with ImageLoader from an address that
                                // ends in the relation type number, takes priority. The team
                                // position icon is tried only when no relation icon is shown.
                                if (relationType > 0) {
                                    relationTypeImageView.setVisibility(View.VISIBLE);
                                    String url = "http://images.example/images/snsrelation/20001_" + relationType
                                            + ".png";
                                    ImageLoader.getInstance().displayImage(url, relationTypeImageView,
                                            DisplayUtils.avatarOptions);
                                } else {
                                    // The team icon needs a group category, a current game,
                                    // non-empty team position data and a category contact. Its id
                                    // is passed to setTeamTypeIcon together with the game id.
                                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                                    if (category.type == ContactCategory.TYPE_GROUP && gameItem != null
                                            && !TextUtils.isEmpty(contact.f_teamPosData) && categories
                                            .get(selectedCategoryIndex).con != null) {
                                        ChatItemView.setTeamTypeIcon(teamTypeImageView, categories
                                                .get(selectedCategoryIndex).con.f_roleId, gameItem.f_gameId,
                                                contact.f_teamPosData);
                                    }
                                }
                                roleDescGroup.setVisibility(View.VISIBLE);
                                roleDescGroup.bind(getActivity(), at);
                                // The buttons are exclusive, in this priority. Watching (f_watch
                                // == 1) wins over battling (f_battle == 1), and only when neither
                                // is set does the chat button and online time logic run.
                                if (contact.f_watch == 1) {
                                    watchButton.setVisibility(View.VISIBLE);
                                    watchButton.setBackgroundResource(R.drawable.bg_watch);
                                    watchButton.setText("\u89c2\u6218");
                                    watchButton.setTextColor(getResources().getColor(R.color.c10));
                                    watchButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openBlackChat(contact);
                                        }
                                    });
                                } else if (contact.f_battle == 1) {
                                    // The battle button opens a private chat flagged through
                                    // extraDatas. It does not open the fragment that openBlackChat
                                    // opens.
                                    watchButton.setVisibility(View.VISIBLE);
                                    watchButton.setBackgroundResource(R.drawable.bg_battle);
                                    watchButton.setText("\u5f00\u9ed1");
                                    watchButton.setTextColor(getResources().getColor(R.color.c3));
                                    watchButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GameStatReporter.reportCustomEvent("23216", "501");
                                            // Reads the current role again when tapped, not when
                                            // bound, so the chat uses whichever role is active at
                                            // that moment. This local shadows the outer role.
                                            Role role = AccountMgr.getInstance().getCurrentRole();
                                            Bundle extraDatas = new Bundle();
                                            extraDatas.putBoolean("KEY_PRIVATE_CHAT_OPENBLACK", true);
                                            long friendUserId = 0;
                                            long friendRoleId = contact.f_roleId;
                                            // The friend's user id is passed only for a contact
                                            // with f_vest other than 1 and a positive f_userId.
                                            // Otherwise 0 is sent, and only the role id identifies
                                            // the friend.
                                            if (contact.f_vest != 1 && contact.f_userId > 0) {
                                                friendUserId = contact.f_userId;
                                            }
                                            // Our own user id is 0 when the current role has
                                            // f_vest == 1, and otherwise it is the parsed current
                                            // user id. The role id is 0 when no role is selected.
                                            long userId = role != null && role.f_vest == 1 ? 0
                                                    : StringUtils.parseLong(ViewUtils.getCurrentUserId());
                                            long roleId = role != null ? role.f_roleId : 0;
                                            ChatActivity.startChat(getActivity(), friendUserId, friendRoleId, userId,
                                                    roleId, true, extraDatas);
                                        }
                                    });
                                } else {
                                    // Same chat and offline time rule as for social friends,
                                    // reached only when neither watching nor battling applies.
                                    if (needChat) {
                                        chatButton.setVisibility(View.VISIBLE);
                                        chatButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                GameStatReporter.reportCustomEvent("23215", "501");
                                                ChatActivity.startChatByContact(getActivity(), contact);
                                            }
                                        });
                                    }
                                    if (!isOnline) {
                                        if (!needChat) {
                                            setVisibleText(tv_time, contact.f_offlineTimeStr);
                                            nicknameGroup.setOnlineTimeVisibility(View.GONE);
                                        } else {
                                            nicknameGroup.setOnlineTime(contact.f_offlineTimeStr);
                                        }
                                    } else {
                                        nicknameGroup.setOnlineTimeVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // In the user's own group, the row shows the friend group count
                                // string instead of relation icons and buttons.
                                distanceTextView.setVisibility(View.GONE);
                                deviceImageView.setVisibility(View.GONE);
                                roleDescGroup.setVisibility(View.VISIBLE);
                                roleDescGroup.setRoleDescForCurrentGame(contact.f_friendGroupCountStr);
                            }
                        }
                    } else if (item instanceof AppContact) {
                        // App-level contacts always show avatar, nickname and role description.
                        // What follows depends on the selected category and is skipped when the
                        // selection is out of range.
                        final AppContact contact = (AppContact) item;
                        RoleInfo at = RoleInfo.fromAppContact(contact);
                        avatarViewGroup.setVisibility(View.VISIBLE);
                        avatarViewGroup.bind(getActivity(), at);
                        nicknameGroup.setVisibility(View.VISIBLE);
                        nicknameGroup.bind(getActivity(), at);
                        roleDescGroup.setVisibility(View.VISIBLE);
                        roleDescGroup.bind(getActivity(), at);
                        if (selectedCategoryIndex < categories.size()) {
                            ContactCategory category = categories.get(selectedCategoryIndex);
                            // Only app friends, strangers and the blacklist get watch, battle or
                            // chat buttons. The other categories that hold AppContact rows show
                            // the distance text instead.
                            boolean isViewBattleFragment = (category.type == ContactCategory.TYPE_APPFRIENDS || category.type == ContactCategory.TYPE_STRANGER
                                    || category.type == ContactCategory.TYPE_BLACKLIST);

                            if (isViewBattleFragment) {
                                deviceImageView.setVisibility(View.GONE);
                                boolean needChat = category.type != ContactCategory.TYPE_BLACKLIST;

                                // The watch button goes through openBlackChatForApp, which may
                                // first fetch the full Contact from the network.
                                if (contact.f_canWatch == 1) {// 可以观战
                                    watchButton.setVisibility(View.VISIBLE);
                                    watchButton.setBackgroundResource(R.drawable.bg_watch);
                                    watchButton.setText("\u89c2\u6218");
                                    watchButton.setTextColor(getResources().getColor(R.color.c10));
                                    watchButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openBlackChatForApp(contact);
                                        }
                                    });
                                } else if (contact.f_canBattle == 1) { // 可以开黑
                                    // Battling opens the app-contact chat directly, the same call
                                    // as the chat button but with a different event reported
                                    // first.
                                    watchButton.setVisibility(View.VISIBLE);
                                    watchButton.setBackgroundResource(R.drawable.bg_battle);
                                    watchButton.setText("\u5f00\u9ed1");
                                    watchButton.setTextColor(getResources().getColor(R.color.c3));
                                    watchButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            GameStatReporter.reportCustomEvent("23216", "501");
                                            ChatActivity.startChatByAppContact(getActivity(), contact);
                                        }
                                    });
                                } else {
                                    // Same online rule as for Contact rows: a status from 1 to 4
                                    // counts as online.
                                    boolean isOnline = contact.f_onlineStatus > 0 && contact.f_onlineStatus <= 4;
                                    if (needChat) {
                                        chatButton.setVisibility(View.VISIBLE);
                                        chatButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                GameStatReporter.reportCustomEvent("23215", "501");
                                                ChatActivity.startChatByAppContact(getActivity(), contact);
                                            }
                                        });
                                    }
                                    if (!isOnline) {
                                        if (!needChat) {
                                            setVisibleText(tv_time, contact.f_offlineTimeStr);
                                            nicknameGroup.setOnlineTimeVisibility(View.GONE);
                                        } else {
                                            nicknameGroup.setOnlineTime(contact.f_offlineTimeStr);
                                        }
                                    } else {
                                        nicknameGroup.setOnlineTimeVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Shows the distance string for other categories that list app
                                // contacts, such as nearby.
                                deviceImageView.setVisibility(View.GONE);
                                distanceTextView.setVisibility(View.VISIBLE);
                                distanceTextView.setText(contact.f_dist);
                            }
                        }
                    } else if (item instanceof OfficialAccountsItem) {
                        // Official accounts use the plain avatar image and the official name line.
                        // The nickname and role groups stay hidden from the reset above.
                        final OfficialAccountsItem officialItem = (OfficialAccountsItem) item;
                        ImageLoader.getInstance().displayImage(officialItem.f_icon, avatarImageView,
                                DisplayUtils.emptyOptions);
                        officialNameTextView.setText(officialItem.f_name);
                        officialNameTextView.setVisibility(View.VISIBLE);
                        final int follow = officialItem.f_follow;
                        ContactCategory category = categories.get(selectedCategoryIndex);
                        // A category with mFollowType 0 never shows the follow button. Otherwise
                        // the background shows followed for f_follow 1 or 2, and the follow style
                        // for any other value.
                        if (category.mFollowType == 0) {
                            followButton.setVisibility(View.GONE);
                        } else {
                            if (follow == 1 || follow == 2)
                                followButton.setBackgroundResource(R.drawable.has_follow);
                            else
                                followButton.setBackgroundResource(R.drawable.follow);
                            followButton.setVisibility(View.VISIBLE);
                        }
                        // follow is captured when the row is bound. A tap acts only if the account
                        // was unfollowed at that time, and a tap on an already followed account
                        // does nothing.
                        followButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (follow == 0) {
                                    followOfficialAccount(officialItem);
                                    GameStatReporter.reportAction("22300", officialItem.f_accountId, -1, officialItem.f_gameId, "");
                                }
                            }
                        });
                        deviceImageView.setVisibility(View.GONE);
                    }
                }
            } else if (viewType == SectionAdapter.TYPE_SECTION_FOOTER) {
                // Footer rows show the header item's text, or an empty string when the item is not
                // a HeaderItem. The item is kept as the view's tag.
                TextView textView = view.findViewById(R.id.bottom_text);
                String footerText = "";
                Object object = getItemAt(section, row, index);
                if (object instanceof AppContactSection.HeaderItem) {
                    AppContactSection.HeaderItem headerItem = (AppContactSection.HeaderItem) object;
                    footerText = headerItem.text;
                }
                if (textView != null)
                    textView.setText(footerText);
                view.setTag(object);
            }
            return view;
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            // Header rows hide the divider on the first section only, so the list has no line
            // above its top header.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_target_list_header_item,
                        null);
            }
            TextView textView = convertView.findViewById(R.id.header_text);
            // The divider flag is set on every call, because the view may be recycled from a later
            // section.
            if (section == 0) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            ContactCategory category = categories.get(selectedCategoryIndex);
            BaseContactAdapter adapter = adapterFactory.getSections().get(category.type);
            adapter.setCategory(category);
            // Like getItemAt, this needs a valid selectedCategoryIndex; there is no range check
            // here.
            Object object = adapter.getObject(section);
            if (object != null) {
                String headerTitleStr = "";
                if (object instanceof AppContactSection.HeaderItem) {
                    AppContactSection.HeaderItem headerItem = (AppContactSection.HeaderItem) object;
                    int number = querySectionItemCount(section);
                    // The title adds the section's row count. For example, text "Online" with 3
                    // rows becomes "Online (3)"; any other header object gets an empty title.
                    headerTitleStr = headerItem.text + " (" + number + ")";
                }
                textView.setText(headerTitleStr);
                convertView.setTag(object);
            }
            return convertView;
        }

        @Override
        public int getItemViewTypeAt(int section, int row, int index) {
            // Defaults to a normal row. The adapter's mode decides which marker item turns a row
            // into a special type.
            int viewType = TYPE_ITEM;

            Object item = getItemAt(section, row, index);
            ContactCategory category = categories.get(selectedCategoryIndex);
            BaseContactAdapter adapter = adapterFactory.getSections().get(category.type);
            adapter.setCategory(category);
            // In multi-select mode, a SectionPosition with position -1 becomes TYPE_SECTION, which
            // getItemView inflates as the loading footer. In single-select mode, an app-friends
            // HeaderItem becomes a footer row instead.
            if (adapter.isMultiSelect()) {
                if (item instanceof SectionPosition && ((SectionPosition) item).position == -1) {
                    viewType = TYPE_SECTION;
                }
            } else {
                if (item instanceof AppContactSection.HeaderItem
                        && ((AppContactSection.HeaderItem) item).type == ContactCategory.TYPE_APPFRIENDS) {
                    viewType = TYPE_SECTION_FOOTER;
                }
            }

            return viewType;

        }

        // Tells SectionAdapter how many extra rows to serve through getItemAt(-1, -1, index).
        @Override
        public int getEmptyCount() {
            return extraItems.size();
        }

    };

    /**
     * Stores the handler and keyword for subclasses. The categories and list are not redrawn here.
     */
    public void setHandlerAndKeyword(Handler handler, String keyword) {
        this.handler = handler;
        this.keyword = keyword;
    }

    /**
     * Only the text is kept. Lists show the new keyword once their adapters redraw.
     */
    public void setKeyword(String text, int allCount, int newCount, int oldCount) {
        this.keyword = text;
    }

    public boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * Returns the keyword in lowercase, or "" when it is null or empty. For example, "AbC" gives
     * "abc".
     */
    public String getKeyword() {
        return hasKeyword() ? keyword.toLowerCase() : "";
    }

    /**
     * Sends a list tap to dispatchItemClick with the selected category, so selectedCategoryIndex
     * must be valid at the time of the tap.
     */
    protected void onContactItemClick(Object item) {
        dispatchItemClick(categories.get(selectedCategoryIndex), item);
    }

    /**
     * Picks the reaction from the category type first, then from the item class. If the item does
     * not match the class a category expects, the tap does nothing.
     */
    protected void dispatchItemClick(ContactCategory category, Object item) {
        if (category.type == ContactCategory.TYPE_FRIENDS || category.type == ContactCategory.TYPE_SNS_FRIENDS) {
            if (item != null && item instanceof Contact) {
                Contact friend = (Contact) item;
                RoleInfo at = RoleInfo.fromContact(friend);
                ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
            }
        } else if (category.type == ContactCategory.TYPE_GROUP || category.type == ContactCategory.TYPE_MEET || category.type == ContactCategory.TYPE_ROOM) {
            // Group, meet and room categories need the category's own contact. Without it, taps on
            // members are ignored.
            Contact con = category.con;
            if (con != null && item != null && item instanceof Contact) {
                final Contact contact = (Contact) item;
                final Role currentRole = AccountMgr.getInstance().getCurrentRole();
                long selfRoleId = currentRole != null ? currentRole.f_roleId : 0;
                // A member with a positive f_groupType is itself a group, so a chat opens. A
                // missing friendship is first created as a group ship with f_belongToType 1 and
                // stored, and the contact is stored too, both before the chat starts.
                if (contact.f_groupType > 0) {
                    RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(selfRoleId,
                            contact.f_roleId);
                    if (ship == null) {
                        ship = RoleFriendShip.getGroupShip(contact, selfRoleId, true);
                        ship.f_belongToType = 1;
                        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
                    }
                    ContactStorage.getInstance().addOrUpdate(contact);
                    ChatActivity.startShipChat(getActivity(), selfRoleId, contact.f_roleId, contact.f_friendGroupCountStr,
                            ship, null);
                } else if (con.f_roleChat == 1) {
                    // With role chat enabled, the member is stored before the profile opens, and
                    // only when a current role exists. Without a role, the tap does nothing.
                    if (currentRole != null) {
                        ContactStorage.getInstance().addOrUpdate(contact);
                        if (contact.f_roleId == currentRole.f_roleId) {
                        }
                        RoleInfo at = RoleInfo.fromContact(contact);
                        ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
                    }
                } else {
                    // Any other member opens the same profile handler, without storing anything.
                    RoleInfo at = RoleInfo.fromContact(contact);
                    ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
                }
            }
        } else if (category.type == ContactCategory.TYPE_STRANGER) {
            // Strangers can be either app contacts or game contacts, so both classes are accepted.
            if (item != null) {
                if (item instanceof AppContact) {
                    RoleInfo at = RoleInfo.fromAppContact((AppContact) item);
                    ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
                } else if (item instanceof Contact) {
                    RoleInfo at = RoleInfo.fromContact((Contact) item);
                    ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
                }
            }
        } else if (category.type == ContactCategory.TYPE_APPFRIENDS || category.type == ContactCategory.TYPE_BLACKLIST || category.type == ContactCategory.TYPE_NEARBY) {
            // These categories list app contacts only.
            if (item != null && item instanceof AppContact) {
                RoleInfo at = RoleInfo.fromAppContact((AppContact) item);
                ComAvatarViewGroup.handleAvatarClick(getActivity(), at);
            }
        } else if (category.type == ContactCategory.TYPE_OFFICIAL) {
            if (item != null && item instanceof OfficialAccountsItem) {
                Intent intent;
                OfficialAccountsItem officialAccountsItem = (OfficialAccountsItem) item;
                // An unfollowed account opens its settings screen with accountId. A followed one
                // opens the official chat, keyed by the account id.
                if (officialAccountsItem.f_follow == 0) {
                    intent = new Intent(getActivity(), OfficialSettingActivity.class);
                    intent.putExtra("accountId", officialAccountsItem.f_accountId);
                } else {
                    intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY",
                            ((OfficialAccountsItem) item).f_accountId);
                }
                startActivity(intent);
            }
        } else if (category.type == ContactCategory.TYPE_GROUP_SELFBUILD) {
            if (item != null && item instanceof Contact) {
                Role role = AccountMgr.getInstance().getCurrentRole();
                if (role != null) {
                    // Self-built groups need a current role. Members are requested from the
                    // network when none are cached yet, but the chat opens at once without waiting
                    // for them.
                    List<Contact> list = GroupMemberShipManager.getInstance().getGroupMemberByGroup(
                            ((Contact) item).f_roleId);
                    if (list == null || list.size() <= 0) {
                        // 加载群成员
                        GroupMembersScene groupMembersScene = new GroupMembersScene(role, (Contact) item);
                        SceneCenter.getInstance().send(groupMembersScene);
                    }
                    // Creates and stores a group friendship when none exists, so the chat always
                    // gets a non-null ship. Unlike the group branch, f_belongToType is not set
                    // here.
                    RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(role.f_roleId,
                            ((Contact) item).f_roleId);
                    if (ship == null) {
                        ship = RoleFriendShip.getGroupShip((Contact) item, role.f_roleId, true);
                        RoleFriendShipStorage.getInstance().addOrUpdate(ship);
                    }
                    // This call also passes f_groupId2, which the other group chat path does not.
                    ChatActivity.startShipChat(getActivity(), role.f_roleId, ((Contact) item).f_roleId,
                            ((Contact) item).f_groupId2, ((Contact) item).f_friendGroupCountStr, ship, null);
                }
            }
        }
    }

    /**
     * Uses the cached Contact for the app contact's main role id when one exists. Otherwise it
     * sends a ContactInfoRequest and opens the chat only on a reply with flag and error code 0 and
     * a "data" object; any other reply leaves the tap without effect.
     */
    private void openBlackChatForApp(AppContact appContact) {
        Contact contact = ContactManager.getInstance().getContact(appContact.f_mainRoleId);
        if (contact == null) {
            ContactInfoRequest request = new ContactInfoRequest(appContact.f_mainRoleId);
            request.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object callbackData) {
                    if (flag == 0 && errCode == 0) {
                        JSONObject dataJson = data.optJSONObject("data");
                        if (dataJson != null) {
                            Contact contact = Contact.parseContact(dataJson);
                            openBlackChat(contact);
                        }
                    }
                }
            });
            SceneCenter.getInstance().send(request);
        } else {
            openBlackChat(contact);
        }
    }

    /**
     * Opens the watch screen for the current game with the contact's server id as a string and its
     * original role id, then reports the event.
     */
    private void openBlackChat(Contact contact) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        OpenBlackChatFragment.open(getActivity(), gameItem, contact, "1", "" + contact.f_serverId,
                contact.f_newOriginalRoleId);
        GameStatReporter.reportCustomEvent("23214", "501");
    }

    /**
     * Follows an official account. A progress dialog is shown until the reply arrives. On success
     * the account is marked as followed in storage and, while the screen is still shown, the
     * official chat opens.
     */
    private void followOfficialAccount(final OfficialAccountsItem item) {
        // The dialog is dismissed in the callback for every reply, successful or not.
        final TGTProgressDialog progressDialog = TGTProgressDialog.showDialog(getActivity(), getResources().getString(R.string.following));
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // Asks for follow state 1 for the platform account's user id and this account id.
        SetOffAccountFollowScene scene = new SetOffAccountFollowScene(info.userId, item.f_accountId, 1);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object callbackData) {
                boolean ifSuccess = false;
                // Success needs flag 0, error code 0 and a true "data" value; a missing or
                // non-boolean "data" counts as failure.
                if (flag == 0 && errCode == 0 && data != null)
                    ifSuccess = data.optBoolean("data");

                progressDialog.dismiss();
                if (ifSuccess) {
                    List<OfficialAccountsItem> list = new ArrayList<>();
                    // Changes the bound item in memory as well as in storage, so the list shows it
                    // as followed, and taps open the chat, without reloading.
                    item.f_follow = 1;
                    list.add(item);
                    OfficialAccountsStorage.getInstance().updateList(list);
                    // The screen may have been left before the reply: the follow is stored, and
                    // nothing is shown or opened.
                    if (!isAdded()) {
                        return;
                    }
                    // Success shows a long toast, then opens the official chat for the account
                    // that was just followed.
                    TGTToast.showToast(getActivity(), getResources().getString(R.string.follow_success), Toast.LENGTH_LONG);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("KEY_CHAT_SCENES", "OFFICAL_CHAT_SCENES");
                    intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", item.f_accountId);
                    startActivity(intent);
                } else if (isAdded()) {
                    TGTToast.showToast(getActivity(), getResources().getString(R.string.follow_fail), Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }
}
