/*
 * Shows a group's chat rooms two per row in a paged list and opens a chat when a room is tapped.
 * Each page is requested with a GetNextGradeGroupsNetScene built from the current role, the group
 * id and the inherited page index. parseItems folds the response's list into left/right
 * CategoryPair rows. While a page loads, a placeholder pair flagged expanded sits at the end of
 * items and is drawn as a loading footer: onScrollNearEnd adds it and onLoadFinished removes it.
 * Each room half carries its Contact as a view tag, which onClick reads to find or create the
 * group ship, store the contact and start the chat.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.CategoryPair;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.GetNextGradeGroupsNetScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomGridAdapter extends PageAdapter<CategoryPair> implements View.OnClickListener {
    /**
     * Used both to inflate row views and as the context from which the chat screen is started.
     */
    private Activity activity;
    /**
     * Id of the group whose rooms are listed; it is sent with every page request.
     */
    private long groupId;

    public ChatRoomGridAdapter(Activity activity, long groupID) {
        super(activity);
        this.activity = activity;
        this.groupId = groupID;
    }

    @Override
    public BaseNetScene buildNetScene() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        // With no current role the request goes out with role id 0.
        return new GetNextGradeGroupsNetScene(role != null ? role.f_roleId : 0, groupId, pageIndex);
    }

    @Override
    public void onScrollNearEnd() {
        // Adds the footer only if the list is empty or its last row is not already a footer, so
        // repeated scroll events near the end do not stack placeholders.
        if (items.size() <= 0 || !items.get(items.size() - 1).expanded) {
            CategoryPair pair = new CategoryPair();
            pair.expanded = true;
            items.add(pair);

            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished() {
        // Once a page has loaded, drops the trailing placeholder if there is one; a real room row
        // at the end is left alone.
        if (items.size() != 0) {
            CategoryPair pair = items.get(items.size() - 1);
            if (pair.expanded) {
                items.remove(pair);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isLastPage(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // A response without hasMore counts as the last page, because optBoolean returns false
        // when the key is absent.
        return !data.optBoolean("hasMore");
    }

    @Override
    public List<CategoryPair> parseItems(JSONObject jsonObject) {
        List<CategoryPair> pairs = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray array = data.optJSONArray("list");
        CategoryPair pair = null;
        // Entries pair up by index: an even index opens a new pair, and the next odd index fills
        // its right side and commits it. For 4 entries this yields rows (0,1) and (2,3).
        for (int i = 0; i < array.length(); i++) {
            Contact contact = Contact.parseGroupContact(array.optJSONObject(i));
            if (contact != null) {
                if (i % 2 == 0) {
                    pair = new CategoryPair();
                    ContactCategory category = new ContactCategory(contact.f_roleName, ContactCategory.TYPE_ROOM);
                    category.con = contact;
                    pair.mainCategory = category;
                } else {
                    // When no pair is open, for example because the preceding even entry could not
                    // be parsed, this odd entry is dropped rather than shown alone.
                    if (pair != null) {
                        ContactCategory category = new ContactCategory(contact.f_roleName, ContactCategory.TYPE_ROOM);
                        category.con = contact;
                        pair.subCategory = category;
                        pairs.add(pair);
                        pair = null;
                    }
                }
            }
        }
        // With an odd count, the pair started at the last index is never added. The last entry is
        // parsed again into its own row that has only a left side, unless it cannot be parsed.
        if (array.length() % 2 == 1) {
            Contact contact = Contact.parseGroupContact(array.optJSONObject(array.length() - 1));
            if (contact != null) {
                CategoryPair pair_ = new CategoryPair();
                ContactCategory category = new ContactCategory(contact.f_roleName, ContactCategory.TYPE_ROOM);
                category.con = contact;
                pair_.mainCategory = category;
                pairs.add(pair_);
            }
        }
        return pairs;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return  items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryPair pair = (CategoryPair) getItem(position);
        // Placeholder rows use type 1 (loading footer) and room rows use type 0; getViewTypeCount
        // must stay at 2 to match.
        return pair.expanded ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int itemViewType = getItemViewType(position);
        // The list only hands back a convertView of the same view type, so inflating by type here
        // keeps the binding below consistent.
        if (convertView == null) {
            if (itemViewType == 0) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.chat_room_list_item, parent, false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.loading_foot, parent, false);
            }
        }
        if (itemViewType == 0) {
            View left = ViewHolderUtil.findViewCached(convertView, R.id.left_chat_room_layout);
            View right = ViewHolderUtil.findViewCached(convertView, R.id.right_chat_room_layout);
            CategoryPair pair = (CategoryPair) item;
            // Each half is shown or hidden on every bind because views are recycled; a left-only
            // tail row hides the right half.
            if (pair.mainCategory != null) {
                left.setVisibility(View.VISIBLE);
                bindCategory(left, pair.mainCategory);
            } else {
                left.setVisibility(View.GONE);
            }
            if (pair.subCategory != null) {
                right.setVisibility(View.VISIBLE);
                bindCategory(right, pair.subCategory);
            } else {
                right.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Fills one half of a row and stores its Contact under the chat_grid_item tag for onClick. A
     * null contact leaves the texts untouched and stores a null tag, so clicking that half does
     * nothing.
     */
    private void bindCategory(View parentView, ContactCategory category) {
        if (parentView == null || category == null) {
            return;
        }
        ImageView imageView = (ImageView) ViewHolderUtil.findViewCached(parentView, R.id.simple_chat_room_avatar);
        TextView textView = (TextView) ViewHolderUtil.findViewCached(parentView, R.id.simple_chat_room_name);
        TextView textView_text = (TextView) ViewHolderUtil.findViewCached(parentView, R.id.simple_chat_room_online_text);
        Contact con = category.con;
        if (con != null) {
            ImageLoader.getInstance().displayImage(con.f_roleIcon, imageView, DisplayUtils.avatarOptions);
            textView.setText(con.f_roleName);
            textView_text.setText(con.f_friendGroupCountStr);
        }
        parentView.setOnClickListener(this);
        parentView.setTag(R.id.chat_grid_item, con);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_chat_room_layout:
            case R.id.right_chat_room_layout:{
                // Only halves bound by bindCategory carry a Contact here.
                Object tag = view.getTag(R.id.chat_grid_item);
                if (tag != null && tag instanceof Contact) {
                    Contact contact = (Contact) tag;
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    long myRoleId = role != null ? role.f_roleId : 0;
                    // Reuses an existing ship between the current role and the room. Otherwise a
                    // group ship is built, marked with belong-to type 1 and stored before the chat
                    // opens.
                    RoleFriendShip group_ship = RoleFriendShipManager.getInstance().getShipByRoleContact(myRoleId, contact.f_roleId);
                    if (group_ship == null) {
                        group_ship = RoleFriendShip.getGroupShip(contact, myRoleId, true);
                        group_ship.f_belongToType = 1;
                        RoleFriendShipStorage.getInstance().addOrUpdate(group_ship);
                    }
                    // The contact is written on every open, so the stored room details follow the
                    // data from the latest page.
                    ContactStorage.getInstance().addOrUpdate(contact);

                    ChatActivity.startShipChat(activity, myRoleId, contact.f_roleId, contact.f_friendGroupCountStr, group_ship, null);
                    GameStatReporter.reportEvent23201();
                }
            }
            default: break;
        }
    }
}
