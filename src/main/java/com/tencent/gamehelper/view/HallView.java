package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.ui.chat.HallChatFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over a group chat listing its halls (name, member count, full or not), the current one
 * marked. A tap on a hall posts MSG_SELECT_HALL with the HallItem to the handler; a tap outside the
 * list posts MSG_TOGGLE to close the overlay.
 */
public class HallView extends FrameLayout {
    public static final int MSG_TOGGLE = 1234501;
    public static final int MSG_SELECT_HALL = 1234502;

    private Handler handler;
    private final List<HallChatFragment.HallItem> members = new ArrayList<>();
    private long currentRoleId;
    private ListView listView;
    private final HallAdapter adapter = new HallAdapter();

    public HallView(Context context) {
        super(context);
    }

    public HallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureViews() {
        if (listView != null) {
            return;
        }
        setBackgroundColor(0x99000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.obtainMessage(MSG_TOGGLE).sendToTarget();
                }
            }
        });
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (handler != null) {
                    handler.obtainMessage(MSG_SELECT_HALL, members.get(position)).sendToTarget();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Shows the halls, marking the one whose role id is currentRoleId, and fades in. */
    public void load(List<HallChatFragment.HallItem> halls, long currentRoleId) {
        this.currentRoleId = currentRoleId;
        setMembers(halls);
        AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setDuration(200);
        startAnimation(in);
    }

    public void setMembers(List<HallChatFragment.HallItem> halls) {
        ensureViews();
        if (halls != members) {
            members.clear();
            if (halls != null) {
                members.addAll(halls);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int getMemberCount() {
        return members.size();
    }

    /** Fades out; the listener hears when the animation ends (to remove the view). */
    public void hide(Animation.AnimationListener listener) {
        AlphaAnimation out = new AlphaAnimation(1f, 0f);
        out.setDuration(200);
        out.setFillAfter(true);
        out.setAnimationListener(listener);
        startAnimation(out);
    }

    private class HallAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            HallChatFragment.HallItem item = members.get(position);
            Contact contact = item.contact;
            String name = contact == null ? "" : contact.f_roleName;
            String count = contact == null || contact.f_friendGroupCountStr == null ? "" : " " + contact.f_friendGroupCountStr;
            String state = item.volume >= 1.0d ? " (已满)" : "";
            view.setText(name + count + state);
            boolean current = contact != null && contact.f_roleId == currentRoleId;
            view.setTextColor(current ? 0xFFF0B73F : Color.BLACK);
            return view;
        }
    }
}
