/*
 * Binds the cells of the two-column room grid that ChatRoomListAdapter nests inside grid rows.
 * Each cell shows the room's avatar (or a generated badge), its name and its online count. A tap
 * stores a friendship record and the contact, then opens the room's chat. Contents arrive only
 * through setContacts.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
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
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageCacheHelper;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室网格的Adapter
 */
public class SimpleChatRoomAdapter  extends BaseAdapter implements View.OnClickListener{


    /**
     * The adapter's own copy of the rooms, replaced as a whole by setContacts.
     */
    private List<ContactCategory> contacts = new ArrayList<>();
    private Activity activity;

    public SimpleChatRoomAdapter(Activity activity){
        this.activity = activity;
    }

    public void setContacts(List<ContactCategory> items){
        // A null list is ignored and the grid keeps its old cells. An empty list clears the grid.
        if(items != null && items.size() >= 0){
            contacts.clear();
            contacts.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only ContactCategory items are stored, so this cast always holds.
        ContactCategory item = (ContactCategory)getItem(position);
        View target;
        if(convertView == null){
            target = LayoutInflater.from(activity).inflate(R.layout.chat_room_simple_item,parent,false);
        } else {
            target = convertView;
        }


        View simpleChatRoom = ViewHolderUtil.findViewCached(target,R.id.chat_room_simple);
        ImageView mIcon = ViewHolderUtil.findViewCached(target,R.id.simple_chat_room_avatar);
        TextView mName = ViewHolderUtil.findViewCached(target,R.id.simple_chat_room_name);
        TextView mOnlineCount = ViewHolderUtil.findViewCached(target,R.id.simple_chat_room_online_text);

        Contact c = item.con;


        // When con is null, the recycled cell keeps its previous avatar and text, but its tag is
        // set to null, so a tap does nothing.
        if(c!= null){
            if(!TextUtils.isEmpty(c.f_roleIcon)){
                ImageLoader.getInstance().displayImage(c.f_roleIcon, mIcon, DisplayUtils.avatarOptions);
            } else {
                //没有头像时生成默认Icon
                int size = (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.chat_room_avatar_width);
                // The badge arguments are built as in the list adapter: the room id plus the
                // current role id, and the first character of the name or a fixed fallback
                // character.
                long roldId = c.f_roleId;
                Role role = AccountMgr.getInstance().getCurrentRole();
                if(role != null){
                    roldId = roldId+role.f_roleId;
                }
                String name = TextUtils.isEmpty(c.f_roleName) ? "助":c.f_roleName.substring(0,1);
                Drawable badge = ImageCacheHelper.getInstance().createBadge(name,size,size,roldId);
                mIcon.setImageDrawable(badge);
            }

            //群名字
            mName.setText(c.f_roleName);
            //在线人数
            mOnlineCount.setText(c.f_friendGroupCountStr);

        }

        //注册onClick事件与Tag
        simpleChatRoom.setOnClickListener(this);
        // The Contact travels to onClick in the tag under chat_grid_item.
        simpleChatRoom.setTag(R.id.chat_grid_item,c);

        return target;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            // Only the cell root registers this listener, so this is the only case handled.
            case R.id.chat_room_simple:
                Object tag = v.getTag(R.id.chat_grid_item);
                if(tag != null && tag instanceof Contact){
                    Contact con = (Contact)tag;
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    // Without a logged-in role, the friendship is looked up and stored under role
                    // id 0.
                    long roleId = 0l;
                    if(currentRole != null){
                        roleId = currentRole.f_roleId;
                    }
                    RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, con.f_roleId);
                    if (friendShip == null) {
                        friendShip = RoleFriendShip.getGroupShip(con,
                                roleId, true);
                        // Grid rooms are marked with belong-to type 1, while recommended rooms in
                        // ChatRoomListAdapter use 2. The type is set only when the record is
                        // created here.
                        friendShip.f_belongToType = 1;
                        //保存好友关系
                        RoleFriendShipStorage.getInstance().addOrUpdate(
                                friendShip);
                    }

                    // 保存联系人
                    ContactStorage.getInstance().addOrUpdate(con);

                    //进行Chat界面显示
                    ChatActivity.startShipChat(activity,roleId,con.f_roleId,con.f_friendGroupCountStr,friendShip,null);
                    // Reported only after the chat has been started.
                    GameStatReporter.reportEvent23201();
                }
                break;
            default:
                break;
        }
    }
}
