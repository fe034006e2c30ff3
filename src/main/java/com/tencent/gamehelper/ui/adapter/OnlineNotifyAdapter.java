/*
 * Lists a role's contacts and lets the user toggle an online-reminder flag for each one. Contacts
 * come only from the constructor; the PageAdapter paging hooks build no scene, parse no items and
 * report the last page. getView binds the header widgets from a RoleInfo and shows the reminder
 * checkbox only for contacts that have a friendship record with ownerRoleId. A checkbox click runs
 * setNotifyOnline, which sends a SetMessageScene. On success, handled on the PushManager handler,
 * it writes the new value to ContactProperties, the contact and the cached contact, then rebinds.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMessageScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComExtraDescGroup;
import com.tencent.gamehelper.view.commonheader.ComLeftNickNameGroup;
import com.tencent.gamehelper.view.commonheader.ComRoleDescGroup;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * 联系人设置上线提醒
 *
 */
public class OnlineNotifyAdapter extends PageAdapter<Contact> {

    /**
     * Role whose contacts and friendships are shown; it is also sent as the owner in
     * SetMessageScene and stored as f_belongToRoleId.
     */
    private long ownerRoleId;

    public OnlineNotifyAdapter(Activity context, List<Contact> contacts, long ownerRoleId) {
        super(context);
        this.ownerRoleId = ownerRoleId;
        if (contacts != null) {
            items.addAll(contacts);
        }
    }

    @Override
    public BaseNetScene buildNetScene() {
        return null;
    }

    @Override
    public void onScrollNearEnd() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public boolean isLastPage(JSONObject object) {
        return true;
    }

    @Override
    public List<Contact> parseItems(JSONObject object) {
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_online_notify_contact, null);
        }
        ComAvatarViewGroup commonAvatarView = (ComAvatarViewGroup) ViewHolderUtil.findViewCached(convertView, R.id.common_avatar_view);
        ComLeftNickNameGroup commonNickNameView = (ComLeftNickNameGroup) ViewHolderUtil.findViewCached(convertView, R.id.common_nickname_view);
        ComRoleDescGroup commonRoleDescView = (ComRoleDescGroup) ViewHolderUtil.findViewCached(convertView, R.id.common_role_desc);
        ComExtraDescGroup commonDescView = (ComExtraDescGroup) ViewHolderUtil.findViewCached(convertView, R.id.common_extra_desc);
        CheckBox cbOnline = (CheckBox) ViewHolderUtil.findViewCached(convertView, R.id.cb_onlineAwake);
        TextView tvNotFriend = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.tv_notFriend);

        Object object = getItem(position);
        if (object != null) {
            commonAvatarView.setVisibility(View.GONE);
            commonAvatarView.setSexVisibility(View.VISIBLE);
            commonAvatarView.setAvatarBorderVisibility(View.VISIBLE);

            commonNickNameView.setOnlineVisibility(View.VISIBLE);
            commonNickNameView.setLevelVisibility(View.VISIBLE);
            commonNickNameView.setVisibility(View.GONE);
            Resources resources = PushManager.getInstance().getContext().getResources();
            // Nickname width is capped by the nickname_max_width dimension, read from the
            // PushManager context's resources.
            int maxWidth = (int) resources.getDimension(R.dimen.nickname_max_width);
            commonNickNameView.setNicknameMaxWidth(maxWidth);

            commonRoleDescView.setVisibility(View.GONE);

            commonDescView.setVisibility(View.GONE);
            final Contact contact = (Contact) object;
            // Only contacts with a friendship record for ownerRoleId get a clickable reminder
            // checkbox. Others show the not-friend label on a c6 background, with the box hidden,
            // untagged and without a listener.
            if (RoleFriendShipManager.getInstance().getShipByRoleContact(ownerRoleId, contact.f_roleId) != null) {
                convertView.setBackgroundResource(R.drawable.contact_item_bg);
                tvNotFriend.setVisibility(View.GONE);
                cbOnline.setVisibility(View.VISIBLE);

                cbOnline.setTag(contact);
                // This is a click listener, not a checked-change listener, so setChecked during
                // binding below never starts a network request.
                cbOnline.setOnClickListener(checkClickListener);
            } else {
                convertView.setBackgroundResource(R.color.c6);
                tvNotFriend.setVisibility(View.VISIBLE);
                cbOnline.setVisibility(View.GONE);
                cbOnline.setTag(null);
                cbOnline.setOnClickListener(null);
            }
            boolean isOnline = false;
            // Status values 1 to 4 count as online; any other value shows the offline time
            // instead.
            if (contact.f_onlineStatus > 0 && contact.f_onlineStatus <= 4) {
                isOnline = true;
            }

            // The cached contact's reminder flag overrides the list copy, so a change saved
            // elsewhere shows here. For example, list copy 0 and cache 1 renders checked.
            Contact contactCache = ContactManager.getInstance().getContact(contact.f_roleId);
            if (contactCache != null) {
                contact.f_noitfyOnlie = contactCache.f_noitfyOnlie;
            }
            // Checked only when the flag is exactly 1.
            cbOnline.setChecked(contact.f_noitfyOnlie == 1);

            RoleInfo roleInfo = RoleInfo.fromContact(contact);
            commonAvatarView.setVisibility(View.VISIBLE);
            commonAvatarView.bind(context, roleInfo);

            commonNickNameView.setVisibility(View.VISIBLE);
            commonNickNameView.bind(context, roleInfo);

            commonRoleDescView.setVisibility(View.VISIBLE);
            commonRoleDescView.bind(context, roleInfo);

            if (!isOnline)
                commonNickNameView.setOnlineTime(contact.f_offlineTimeStr);
        }
        return convertView;
    }

    /**
     * Reads the Contact tagged on the checkbox in getView; untagged boxes are ignored.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_onlineAwake:
                    Object object = v.getTag();
                    if (object != null && object instanceof Contact) {
                        setNotifyOnline((Contact) object);
                    }
                    break;
            }
        }
    };

    /**
     * Requests the opposite of the contact's stored flag, not the checkbox state: stored 1 sends
     * 0, and any other value sends 1. The click has already flipped the box, so each failure path
     * calls notifyDataSetChanged to redraw it from the stored flag.
     */
    private void setNotifyOnline(final Contact contact) {
        if (contact == null) {
            notifyDataSetChanged();
        } else {
            // With no network, the box is reverted and a toast shown without sending anything.
            if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                notifyDataSetChanged();
                TGTToast.showToast("设置失败，请检查网络");
                return;
            }
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            int notifyValue = 1;
            if (contact.f_noitfyOnlie == 1) {
                notifyValue = 0;
            }

            // The game id falls back to 0 when no current game is set. The request carries the
            // owner role, the contact role, the new value and the type string "friend".
            SetMessageScene setMessageScene = new SetMessageScene((gameItem != null ? gameItem.f_gameId : 0), ownerRoleId, contact.f_roleId, -1, notifyValue, -1, "friend");
            final int finalNotifyValue = notifyValue;
            setMessageScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int statusCode, final int errorCode, final String message, final JSONObject response, final Object userData) {
                    // The result is handled on the PushManager handler, where the stores and the
                    // adapter are updated.
                    PushManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == 0 && errorCode == 0) {
                                // Loads type-0 properties for this contact and owner, creating a
                                // new record with those keys when none exists, then stores the new
                                // value.
                                ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(contact.f_roleId, ownerRoleId, 0);
                                if (properties == null) {
                                    properties = new ContactProperties();
                                    properties.f_belongToRoleId = ownerRoleId;
                                    properties.f_roleId = contact.f_roleId;
                                    properties.f_properType = 0;
                                }
                                properties.f_olineAwake = finalNotifyValue;
                                ContactPropertiesStorage.getInstance().addOrUpdate(properties, false);

                                //更新对应联系人
                                contact.f_noitfyOnlie = finalNotifyValue;
                                // The shared cache copy is updated and persisted too, so the cache
                                // lookup in the next getView agrees with the new value.
                                Contact contactCache = ContactManager.getInstance().getContact(contact.f_roleId);
                                if (contactCache != null) {
                                    contactCache.f_noitfyOnlie = finalNotifyValue;
                                    ContactStorage.getInstance().addOrUpdate(contactCache);
                                }

                                notifyDataSetChanged();
                            } else {
                                // On server failure, rebinding restores the checkbox from the
                                // unchanged flag.
                                notifyDataSetChanged();
                                TGTToast.showToast("设置失败，请稍候重试");
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(setMessageScene);

        }
    }
}
