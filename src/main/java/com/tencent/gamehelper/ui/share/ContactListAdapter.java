/*
 * Turns three contact lists into one flat list of share-target rows, where each non-empty list
 * gets a title row in front of its entries. getCount sums the rows. getItem and getItemViewType
 * both map a flat position back to a section in the fixed order groups, app contacts, friends, so
 * the two must stay in step. getView asks getItemViewType which row to build, inflates a new row
 * on every call, fills it from getItem and tags it with the model object.
 */
package com.tencent.gamehelper.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.utils.ContactAvatarHelper;
import com.tencent.gamehelper.utils.ImageCacheHelper;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    private List<Contact> friendContacts;
    private List<Contact> groupContacts;
    private List<AppContact> appContacts;

    private Context context;
    /**
     * Role id read once at construction, or 0 when no role is current; getView passes it to
     * RoleFriendShipManager to tell whether a group row is the user's own group.
     */
    private long selfRoleId;

    public ContactListAdapter(List<Contact> friendList, List<Contact> groupList, List<AppContact> list) {
        friendContacts = friendList;
        groupContacts = groupList;
        appContacts = list;

        // The context comes from PushManager, not a caller, and getView uses it for inflation,
        // strings and dimensions.
        context = PushManager.getInstance().getContext();
        Role selfRole = AccountMgr.getInstance().getCurrentRole();
        selfRoleId = selfRole != null ? selfRole.f_roleId : 0;
    }

    @Override
    public int getCount() {
        // Each non-empty list adds its size plus one title row, and null or empty lists add
        // nothing. Example: 2 groups, 1 app contact and 3 friends give 3 + 2 + 4 = 9 rows.
        int count = 0;
        if (friendContacts != null && friendContacts.size() != 0) {
            count += friendContacts.size() + 1;
        }
        if (groupContacts != null && groupContacts.size() != 0) {
            count += groupContacts.size() + 1;
        }
        if (appContacts != null && appContacts.size() != 0) {
            count += appContacts.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int index) {
        // Each non-empty earlier section shifts later indexes by its size plus its title. With 2
        // groups, 1 app contact and 3 friends the rows are: 0 group title, 1-2 groups, 3 app
        // title, 4 app contact, 5 friend title, 6-8 friends.
        int groupSize = sizeOf(groupContacts);
        int appSize = sizeOf(appContacts);
        int friendSize = sizeOf(friendContacts);

        int groupExtra = groupSize > 0 ? 1 : 0;
        int appExtra = appSize > 0 ? 1 : 0;

        // title rows have no item
        if (index <= 0) {
            return null;
        } else if (index <= groupSize) {
            // Reached only for 1..groupSize, so index - 1 skips the group title; with no groups
            // this range is empty and app rows start at 1.
            return groupContacts.get(index - 1);
        } else if (index > groupSize + groupExtra && index <= groupSize + appSize + groupExtra) {
            // In the example, index 4 passes 4 > 3 and 4 <= 4, giving appContacts.get(4 - 2 - 1 -
            // 1) = get(0).
            return appContacts.get(index - groupSize - groupExtra - 1);
        } else if (index > groupSize + appSize + groupExtra + appExtra && index <= groupSize + appSize + groupExtra + appExtra + friendSize) {
            // In the example, index 6 gives friendContacts.get(6 - 2 - 1 - 1 - 1 - 1) = get(0);
            // the subtraction removes both earlier sections, their titles and this section's own
            // title.
            return friendContacts.get(index - groupSize - appSize - groupExtra - appExtra - 1);
        }

        // Reached for title rows after position 0 and for positions past the last row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItem's section bounds. In the 2/1/3 example, position 3 gives 0,
        // position 4 gives 5, position 5 gives 1 and positions 6-8 give 3.
        int groupSize = sizeOf(groupContacts);
        int appSize = sizeOf(appContacts);
        int friendSize = sizeOf(friendContacts);

        // 0 - app friend, 1 - friend, 2 - group, 3 - friend content, 4 - group content, 5 - app friend content
        if (groupSize > 0) {
            if (position == 0)
                return 2;
            if (position <= groupSize)
                return 4;
            // The row right after the groups is the app title when app contacts exist, otherwise
            // the friend title. When both are empty, no branch returns and the method reaches -1.
            if (position > groupSize) {
                if (position - groupSize == 1) {
                    if (appSize > 0)
                        return 0;
                    if (friendSize > 0)
                        return 1;
                } else {
                    if (appSize > 0 && position <= groupSize + appSize + 1)
                        return 5;
                    // Counts the title rows before the friend title, so position 5 in the example
                    // gives 5 - 2 - 1 - 2 = 0, the friend title. Without app contacts, the friend
                    // title at groupSize + 1 was already handled above, so every later row gets 3.
                    int extra_title_count = (appSize > 0 ? 1 : 0) + (groupSize > 0 ? 1 : 0);
                    if (position - groupSize - appSize - extra_title_count == 0)
                        return 1;
                    return 3;
                }
            }
        } else {
            // Without groups, numbering starts at the app section, or at the friend section if
            // that is empty too. With all three lists empty it returns -1, and getCount is then 0.
            if (appSize > 0) {
                if (position == 0)
                    return 0;
                if (position <= appSize)
                    return 5;
                if (position - appSize == 1)
                    return 1;
                return 3;
            } else if (friendSize > 0) {
                if (position == 0)
                    return 1;
                return 3;
            }
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each code 0-5 that getItemViewType returns.
        return 6;
    }

    @SuppressLint({"ViewHolder", "InflateParams", "DefaultLocale", "CutPasteId"})
    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View contactView, ViewGroup parent) {
        // The passed-in view is never reused, because each case inflates a new row. An unmatched
        // type such as -1 returns the passed-in view unchanged.
        switch (getItemViewType(position)) {
            case 2:
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_title, null);
                ((TextView)contactView.findViewById(R.id.tv_title)).setText(context.getString(R.string.share_title_group));
                break;
            case 0:
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_title, null);
                ((TextView)contactView.findViewById(R.id.tv_title)).setText(context.getString(R.string.share_title_appfriend));
                break;
            case 1:
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_title, null);
                ((TextView)contactView.findViewById(R.id.tv_title)).setText(context.getString(R.string.share_title_friend));
                break;
            case 3:
                Contact friendContact = (Contact)getItem(position);
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_friend, null);
                ImageView icon = (ImageView)contactView.findViewById(R.id.share_iv_icon);
                ImageView state = (ImageView)contactView.findViewById(R.id.share_iv_state);
                TextView name = (TextView)contactView.findViewById(R.id.share_tv_name);
                TextView level = (TextView)contactView.findViewById(R.id.share_tv_level);
                TextView job = (TextView)contactView.findViewById(R.id.share_tv_job);
                ImageLoader.getInstance().displayImage(friendContact.f_roleIcon, icon);
                name.setText(friendContact.f_roleName);
                job.setText(friendContact.f_roleJob);
                level.setText("Lv" + friendContact.f_stringLevel);
                int onlineStatusIcon;
                // Status codes 1 to 4 each pick their own drawable, and any other value, including
                // 0, shows the offline icon.
                switch (friendContact.f_onlineStatus) {
                    case 3:
                        onlineStatusIcon = R.drawable.contact_game_online;
                        break;
                    case 2:
                        onlineStatusIcon = R.drawable.contact_chatting;
                        break;
                    case 1:
                        onlineStatusIcon = R.drawable.contact_moblie_online;
                        break;
                    case 4:
                        onlineStatusIcon = R.drawable.contact_gaming;
                        break;
                    default:
                        onlineStatusIcon = R.drawable.contact_offline;
                        break;
                }
                state.setImageResource(onlineStatusIcon);
                contactView.setTag(friendContact);
                break;
            case 4:
                Contact groupContact = (Contact)getItem(position);
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_group, null);
                ImageView groupIcon = (ImageView) contactView.findViewById(R.id.share_iv_icon);
                TextView groupName = (TextView) contactView.findViewById(R.id.share_tv_name);
                TextView groupAmount = (TextView) contactView.findViewById(R.id.share_tv_amount);
                View view_avatar = contactView.findViewById(R.id.view_avatar);
                groupName.setText(groupContact.f_roleName);

                RoleFriendShip rfs = RoleFriendShipManager.getInstance().getShipByRoleContact(selfRoleId, groupContact.f_roleId);
                if(RoleFriendShip.isSelfGroup(rfs)) {
                    groupIcon.setVisibility(View.GONE);

                    view_avatar.setVisibility(View.VISIBLE);

                    // Own groups hide the single icon and draw member avatars into view_avatar,
                    // sized by the share_self_group_avatar_size array.
                    ContactAvatarHelper.bindRoleIcons(groupContact, view_avatar, R.array.share_self_group_avatar_size);
                } else {
                    groupIcon.setVisibility(View.VISIBLE);
                    view_avatar.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(groupContact.f_roleIcon)) {
                        ImageLoader.getInstance().displayImage(groupContact.f_roleIcon, groupIcon);
                    } else {
                        // Without an icon URL, a square badge of share_icon_size is built from the
                        // name's first character in upper case, or from a fixed one-character
                        // fallback when the name is empty; the group's role id is passed with it.
                        int iconSize = (int) context.getResources().getDimension(R.dimen.share_icon_size);
                        String roleName = TextUtils.isEmpty(groupContact.f_roleName) ? "助" : groupContact.f_roleName.substring(0, 1).toUpperCase();
                        Drawable drawable = ImageCacheHelper.getInstance().createBadge(roleName, iconSize, iconSize, groupContact.f_roleId);
                        groupIcon.setImageDrawable(drawable);
                    }
                }

                int type = groupContact.f_groupType;
                // Group types strictly between 10000 and 30002 show the stored count string
                // instead of member counts.
                if (type > 10000 && type < 30002) {
                    groupAmount.setText(groupContact.f_friendGroupCountStr);
                } else if (RoleFriendShip.isSelfGroup(rfs)) {
                    // For own groups, a member count of 0 falls back to the stored
                    // f_friendGroupCount. Other groups show the manager's counts as they are, zero
                    // included.
                    int count = GroupMemberShipManager.getInstance().getGroupMemberCount(groupContact.f_roleId);
                    if (count == 0) {
                        count = groupContact.f_friendGroupCount;
                    }
                    int onlineMemberCount = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(groupContact.f_roleId);
                    groupAmount.setText(context.getString(R.string.chat_group_online, onlineMemberCount, count));
                } else {
                    int count = GroupMemberShipManager.getInstance().getGroupMemberCount(groupContact.f_roleId);
                    int onlineMemberCount = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(groupContact.f_roleId);
                    groupAmount.setText(context.getString(R.string.chat_group_online, onlineMemberCount, count));
                }
                contactView.setTag(groupContact);
                break;
            case 5:
                AppContact appContact = (AppContact)getItem(position);
                contactView = LayoutInflater.from(context).inflate(R.layout.item_share_friend, null);
                ImageView qqIcon = (ImageView)contactView.findViewById(R.id.share_iv_icon);
                ImageView qqState = (ImageView)contactView.findViewById(R.id.share_iv_state);
                TextView qqName = (TextView)contactView.findViewById(R.id.share_tv_name);
                TextView qqLevel = (TextView)contactView.findViewById(R.id.share_tv_level);
                TextView qqJob = (TextView)contactView.findViewById(R.id.share_tv_job);
                qqLevel.setText("");
                qqJob.setText("");
                ImageLoader.getInstance().displayImage(appContact.f_avatar, qqIcon);
                // A name of 14 or more characters is cut to its first 14 plus "...", so a name of
                // exactly 14 characters also gets the suffix.
                qqName.setText(appContact.f_nickname.length() < 14 ? appContact.f_nickname : appContact.f_nickname.substring(0, 14) + "...");
                // The state slot shows gender here: 1 and 2 pick the male and female drawables,
                // and any other value clears the slot.
                if (appContact.f_sex == 1) {
                    qqState.setImageResource(R.drawable.contact_male);
                } else if (appContact.f_sex == 2) {
                    qqState.setImageResource(R.drawable.contact_female);
                } else {
                    qqState.setImageDrawable(null);
                }
                contactView.setTag(appContact);
                break;
            default:
                break;
        }
        return contactView;
    }

    private int sizeOf(List<?> lst) {
        // Treats a null list as empty, so the section arithmetic needs no null checks.
        return lst == null ? 0 : lst.size();
    }
}
