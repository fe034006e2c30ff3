package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a live text chat: the hosts, then the guests, as the chat's member list gave them
 * (extras "hostlist" and "guestlist", JSON arrays; "guestTotal" the online count). A tap opens the
 * member's home page.
 */
public class LiveTextChatSettingActivity extends BaseActivity {

    /** One member as the member list gives it. */
    public static class ChatMember {
        public long roleId;
        public long userId;
        public int sex;
        public int vest;
        public int jumpType;
        public String name;
        public boolean isHost;

        static ChatMember parse(JSONObject json, boolean isHost) {
            ChatMember member = new ChatMember();
            member.roleId = json.optLong("roleId");
            member.userId = json.optLong("userId");
            member.sex = json.optInt("sex");
            member.vest = json.optInt("vest");
            member.jumpType = json.optInt("jumpType");
            member.name = json.optString("roleName", json.optString("nickname"));
            member.isHost = isHost;
            return member;
        }

        @Override
        public String toString() {
            return isHost ? "[主持] " + name : name;
        }
    }

    private final List<ChatMember> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_text_chat_setting);
        members.addAll(parseMembers(getIntent().getStringExtra("hostlist"), true));
        members.addAll(parseMembers(getIntent().getStringExtra("guestlist"), false));
        setTitle("成员(" + getIntent().getIntExtra("guestTotal", members.size()) + ")");
        TextView empty = (TextView) findViewById(R.id.live_text_member_empty);
        ListView listView = (ListView) findViewById(R.id.live_text_member_list);
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMember member = members.get(position);
                if (member.userId > 0) {
                    HomePageActivity.start(LiveTextChatSettingActivity.this, member.userId);
                }
            }
        });
    }

    /** Members of a JSON array text; an empty or broken one gives none. */
    static List<ChatMember> parseMembers(String json, boolean isHost) {
        List<ChatMember> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(ChatMember.parse(item, isHost));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
