/*
 * Shows one row per system-message type for the role id passed in the launching intent, each with
 * an unread badge, a title, and the content and time of a message of that type. onCreate binds
 * three storage events, attaches the adapter and calls loadMessages, which reads the role's
 * messages from MsgStorage and fills both the row list items and the per-type map msgsByType. Each
 * row's MsgTypeItem is kept as a view tag in getView and read back by the click listener. For type
 * 6 the click handler opens AddFriendActivity and marks that type's messages read in storage.
 * Storage events rewrite msgsByType entries by message id until onDestroy unbinds them.
 */
package com.tencent.gamehelper.ui.session.sysmsg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分类二级页面
 */
public class MessageTypeActivity extends BaseActivity implements View.OnClickListener,EventListener {

    /** The list view. */
    private ListView listView;



    /**
     * The Class MsgTypeItem.
     */
    public static class MsgTypeItem {

        /** The icon res. */
        int iconRes;

        /** The type. */
        int type;

        /** The role id. */
        long roleId;

        /** The unread count. */
        int unreadCount;

        /** The create time. */
        long createTime;

        /** The title. */
        String title;

        /** The content. */
        String content;

        /**
         * Instantiates a new msg type item.
         *
         * @param res the res
         * @param type the type
         * @param roleId the role id
         * @param createTime the create time
         * @param title the title
         * @param content the content
         */
        public MsgTypeItem(int res, int type, long roleId, long createTime, String title, String content) {
            super();
            iconRes = res;
            this.type = type;
            this.roleId = roleId;
            this.createTime = createTime;
            this.title = title;
            this.content = content;
        }

    }

    /** The event dispatcher. */
    private EventBinder eventDispatcher;

    /** The items. */
    List<MsgTypeItem> items = new ArrayList<>();

    /** The msgs by type. */
    private Map<Integer,List<MsgInfo>> msgsByType = new HashMap<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for message add, modify and delete events; eventProc receives them, and
        // onDestroy releases the bindings.
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_STG_MSG_MOD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_ADD, this);
        eventDispatcher.bind(EventId.ON_STG_MSG_DEL, this);
        setContentView(R.layout.activity_message_type);
        listView = (ListView) findViewById(R.id.message_type_view);
        // The adapter is a field initialised with the activity instance, so it already exists here
        // even though items are still empty.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.back).setOnClickListener(this);
        // loadMessages fills items after the adapter is attached, so the notify call below is what
        // makes the rows appear.
        loadMessages();
        adapter.notifyDataSetChanged();
    }

    /**
     * Load messages.
     */
    private void loadMessages() {
        Intent intent = getIntent();
        // A missing extra gives role id 0, which is passed to storage unchanged.
        long roleId = intent.getLongExtra("roleId",0);
        List<MsgInfo> msgInfoList = getSysMessageList(roleId);

        // Maps each message type to its count of unread messages.
        Map<Integer,Integer> typeMsgs = new HashMap<Integer,Integer>();
        for (MsgInfo msgInfo : msgInfoList) {
            if (typeMsgs.containsKey(msgInfo.f_type)) {
                // A read message keeps the count and an unread one adds one. For example, three
                // type-6 messages read, unread, unread give 0, then 1, then 2.
                int readStatus = msgInfo.f_sysMsgRead ? typeMsgs.get(msgInfo.f_type) : typeMsgs.get(msgInfo.f_type)+1;
                typeMsgs.put(msgInfo.f_type,readStatus);
            } else {
                // Only the first message of a type creates a row, so the row's time and content
                // come from that message, and rows keep the order in which types first appear in
                // the list.
                typeMsgs.put(msgInfo.f_type,(msgInfo.f_sysMsgRead) ? 0 : 1);

                MsgTypeItem item = new MsgTypeItem(getIconRes(msgInfo.f_type), msgInfo.f_type, roleId, msgInfo.f_createTime,
                        getTitle(msgInfo.f_type), msgInfo.f_content);
                items.add(item);
            }

            // Groups every message under its type in list order. The put after add stores the same
            // list object again.
            if (msgsByType.containsKey(msgInfo.f_type)) {
                List<MsgInfo> messages = msgsByType.get(msgInfo.f_type);
                if (messages != null) {
                    messages.add(msgInfo);
                    msgsByType.put(msgInfo.f_type,messages);
                }
            } else {
                List<MsgInfo> messages = new ArrayList<MsgInfo>();
                // The first message of a new type starts its list.
                messages.add(msgInfo);
                msgsByType.put(msgInfo.f_type,messages);
            }
        }

        for (MsgTypeItem item : items) {
            // Every row's type was added to typeMsgs in the same branch that created the row, so
            // this lookup never returns null.
            item.unreadCount = typeMsgs.get(item.type);
        }
    }

    /**
     * 获取指定roleid系统消息列表
     *
     * @param roleId 角色id
     *
     * @return 消息列表
     */
    private List<MsgInfo> getSysMessageList(long roleId) {
        return MsgStorage.getInstance().getSysMessageListByRoleId(roleId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** The item click listener. */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        /* (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {
            // Reads the item that getView stored under R.id.msg_type on the row view.
            MsgTypeItem msgItem = (MsgTypeItem) item.getTag(R.id.msg_type);
            onMsgTypeClick(msgItem);
        }
    };

    /**
     * Gets the icon res.
     *
     * @param type the type
     *
     * @return the icon res
     */
    private int getIconRes(int type) {
        int res;
        // Every type gets the same icon.
        switch (type){
            default:
                res = R.drawable.sysmsg_logo;
        }
        return res;
    }

    /**
     * Gets the title.
     *
     * @param type the type
     *
     * @return the title
     */
    private String getTitle(int type) {
        String title;
        switch (type){
            // Type 6 gets the friend-application title and every other type the generic
            // system-message title.
            case 6:
                title = getResources().getString(R.string.sysmsg_friend_apply);
                break;
            default:
                title = getResources().getString(R.string.sysmsg_title);
                break;
        }
        return title;
    }

    /**
     * On msg type click.
     *
     * @param item the item
     */
    private void onMsgTypeClick(MsgTypeItem item) {
        // Only type 6 reacts to a click; rows of other types do nothing.
        switch (item.type){
            case 6:
                Intent i = new Intent(this, AddFriendActivity.class);
                i.putExtra("roleId",item.roleId);
                startActivity(i);
                // Clearing the count removes the badge on the next redraw triggered below.
                item.unreadCount = 0;
                List<MsgInfo> messages = msgsByType.get(item.type);
                if (messages != null) {
                    for (MsgInfo msg : messages) {
                        // Only messages still unread are changed and written back to storage, so
                        // already-read ones cause no storage call.
                        if (!msg.f_sysMsgRead) {
                            msg.f_sysMsgRead = true;
                            MsgStorage.getInstance().update(msg,false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /** The adapter. */

    private BaseAdapter adapter = new BaseAdapter() {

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
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled view is reused as is; only a null convertView is inflated.
                convertView = LayoutInflater.from(MessageTypeActivity.this).inflate(R.layout.msg_type_list_item, null);
            }
            MsgTypeItem item = (MsgTypeItem) getItem(position);

            ImageView logo = (ImageView)ViewHolderUtil.findViewCached(convertView,R.id.chat_list_item_cover);
            TextView title = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.share_tv_name);
            TextView text = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.share_tv_amount);
            TextView time = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.chat_list_item_time);
            TextView unreadCount = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.chat_list_item_msg_amount_tips);
            View msgTips = ViewHolderUtil.findViewCached(convertView,R.id.chat_list_item_msg_tips);

            // Zero hides both badges, 1 to 99 shows the number, and above 99 shows the plain tip
            // view instead. For example, 120 unread shows the tip view with no number.
            if (item.unreadCount > 0) {
                if (item.unreadCount > 99) {
                    unreadCount.setVisibility(View.GONE);
                    msgTips.setVisibility(View.VISIBLE);
                } else {
                    msgTips.setVisibility(View.GONE);
                    unreadCount.setVisibility(View.VISIBLE);
                    unreadCount.setText(""+item.unreadCount);
                }
            } else {
                unreadCount.setVisibility(View.GONE);
                msgTips.setVisibility(View.GONE);
            }

            logo.setImageResource(item.iconRes);
            // Clears any drawables on the title, since a recycled row view may be reused for
            // another item.
            title.setCompoundDrawables(null,null,null,null);
            title.setText(item.title);
            text.setText(item.content);
            // createTime is in seconds and formatItemTime expects milliseconds, so 1700 seconds
            // becomes 1,700,000 ms.
            time.setText(formatItemTime(item.createTime * 1000));

            // The click listener reads this tag back to know which type was tapped.
            convertView.setTag(R.id.msg_type, item);
            return convertView;
        }

        /**
         * Format item time.
         *
         * @param timeStamp 时间戳（毫秒）
         *
         * @return the string
         */
        @SuppressLint("SimpleDateFormat")
        private String formatItemTime(long timeStamp) {
            Date timeDate = new Date(timeStamp);
            // The relative formatter gets an "MM月dd" pattern, and its result picks the final
            // format below.
            String itemTimeStr = TimeUtils.formatRelativeTime(timeStamp, new SimpleDateFormat("MM月dd"));
            if (itemTimeStr.contains("月")) {
                // A month-day result becomes dash separated, for example "03月15" becomes "03-15".
                itemTimeStr = itemTimeStr.replace("月","-");
            } else if ("昨天".equals(itemTimeStr)) {
                // Yesterday and the day before keep their word followed by a tab and the hour and
                // minute.
                itemTimeStr = "昨天\t" + new SimpleDateFormat("HH:mm").format(timeDate);
            } else if ("前天".equals(itemTimeStr)) {
                itemTimeStr = "前天\t" + new SimpleDateFormat("HH:mm").format(timeDate);
            } else if ("大前天".equals(itemTimeStr)) {
                // Three days back is shown as full month-day and time.
                itemTimeStr = new SimpleDateFormat("MM-dd HH:mm").format(timeDate);
            } else {
                // Any other result is replaced by just the hour and minute.
                itemTimeStr = new SimpleDateFormat("HH:mm").format(timeDate);
            }
            return itemTimeStr;
        }

    };

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            // All three event kinds are handled the same way: data is cast to a list of changed
            // messages.
            case ON_STG_MSG_ADD:
            case ON_STG_MSG_MOD:
            case ON_STG_MSG_DEL:
                List<MsgInfo> newMsgs = (List<MsgInfo>)data;
                for (int i=0;i<newMsgs.size();i++) {
                    MsgInfo msgInfo = newMsgs.get(i);
                    int msgType = msgInfo.f_type;
                    List<MsgInfo> messages = msgsByType.get(msgType);
                    List<MsgInfo> newMessages = new ArrayList<MsgInfo>();
                    boolean found = false;
                    // Only types already present in msgsByType are updated; a message of a new
                    // type is ignored.
                    if (messages != null) {
                        JSONArray jsArr;
                        long msgId = 0;
                        String msgIdStr = "";
                        try {
                            // The message id comes from the fourth element of the first inner
                            // array of f_emojiLinks, which is parsed as JSON and read for "msgId".
                            jsArr = new JSONArray(msgInfo.f_emojiLinks);
                            String sch = jsArr.getJSONArray(0).getString(3);
                            JSONObject jsObj = new JSONObject(sch);
                            msgIdStr = jsObj.optString("msgId");
                            msgId = StringUtils.parseLong(msgIdStr);
                        } catch (JSONException e) {
                            // A parse failure leaves msgId at 0, so the message is skipped below.
                            e.printStackTrace();
                        }
                        // replace the stored message with the same id, or put the new one first
                        if (msgId > 0) {
                            for (int j=0;j<messages.size();j++) {
                                MsgInfo info = messages.get(j);
                                // Matches the stored message by comparing its f_sysMsgId string
                                // with the id read from the JSON.
                                if (TextUtils.equals(info.f_sysMsgId,msgIdStr)) {
                                    found = true;
                                    newMessages.add(msgInfo);
                                } else {
                                    newMessages.add(info);
                                }
                            }
                            if (!found && msgId>0) {
                                newMessages.add(0,msgInfo);
                            }
                            // A new list replaces the map entry; the rows in items and their
                            // unread counts are left as they are.
                            msgsByType.put(msgType,newMessages);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the three event bindings made in onCreate.
        eventDispatcher.unbindAll();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
