/*
 * Shows the current role's friend-related system messages as a list and lets the user accept or
 * refuse pending friend requests. Messages are read from MsgStorage for the roleId extra, and each
 * row's layout and text come from the JSON held in f_emojiLinks, read through parseEmojiLinks. The
 * accept and refuse buttons carry a FriendApplyTag; onClick hands it to respondToApply, which
 * sends SendResponseFriendScene and, on success, rewrites the message JSON, saves it, records a
 * friendship when accepted, and animates the row into its answered state. The adapter reads
 * msgInfos through the activity field on every call.
 */
package com.tencent.gamehelper.ui.session.sysmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SendResponseFriendScene;
import com.tencent.gamehelper.netscene.SendUnreadSysMsgsScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   添加好友
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
    private ListView friendListView;
    /**
     * Starts empty so the adapter reports zero rows until loadFriendRequests replaces it; because
     * the adapter reads this field each time, the replacement list is the one it shows.
     */
    private List<MsgInfo> msgInfos = new ArrayList<>();
    private BaseAdapter friendAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return msgInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return msgInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Maps the message JSON to one of four row types: stype 0 or 3 give 0 (request row with
        // buttons or a result badge), stype 1 gives 1 when result is 0 and 2 otherwise, stype 2
        // gives 3. For example {"stype":1,"result":1} becomes type 2. Unparsable JSON or any other
        // stype falls back to BaseAdapter's type 0.
        @Override
        public int getItemViewType(int position) {
            MsgInfo msgInfo = (MsgInfo) getItem(position);
            JSONObject emojiLinksJson = parseEmojiLinks(msgInfo.f_emojiLinks);
            if (emojiLinksJson != null) {
                // optInt also reads numeric strings, which matters because respondToApply stores
                // stype as the string "3".
                int stype = emojiLinksJson.optInt("stype");
                if (stype == 0) {//加好友申请
                    return 0;
                }else if (stype == 1) {
                    int result = emojiLinksJson.optInt("result");
                    if(result == 0) {//拒绝通过的好友请求
                        return 1;
                    }
                    return 2;
                }else if(stype == 2) {//删除好友反馈
                    return 3;
                }else if (stype == 3) {
                    return 0;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Covers types 0 to 3 so ListView keeps a separate recycle pool for each type
            // getItemViewType can return.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A view is inflated only when none is recycled; since ListView recycles per view
            // type, a non-null convertView already has this type's layout. Types 1 and 3 share the
            // feedback layout.
            if (convertView == null) {
                if (type == 0) {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.add_friend_list_item, null);
                }else if (type == 2) {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.accept_friend_tip_msg, null);
                }else if (type == 1) {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.add_friend_feedback_list_item, null);
                }else if (type == 3) {
                    convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.add_friend_feedback_list_item, null);
                }
            }
            if (type == 0) {
                MsgInfo msgInfo = msgInfos.get(position);
                ImageView applyImage = ViewHolderUtil.findViewCached(convertView,R.id.apply_image);
                ImageView roleImage = ViewHolderUtil.findViewCached(convertView,R.id.role_image);
                TextView roleName = ViewHolderUtil.findViewCached(convertView,R.id.role_name);
                TextView areaServerName = ViewHolderUtil.findViewCached(convertView,R.id.area_server_name);
                TextView friendfrom = ViewHolderUtil.findViewCached(convertView,R.id.friend_from);
                TextView addTime = ViewHolderUtil.findViewCached(convertView,R.id.add_time);
                View bottomLayout = ViewHolderUtil.findViewCached(convertView,R.id.bottom_layout);
                // middle_layout is made visible again because animateApplyResult hides it, and a
                // recycled row may still carry that state.
                convertView.findViewById(R.id.middle_layout).setVisibility(View.VISIBLE);
                View refuseButton = ViewHolderUtil.findViewCached(convertView,R.id.refuse_apply);
                View acceptButton = ViewHolderUtil.findViewCached(convertView,R.id.accept_apply);
                refuseButton.setOnClickListener(AddFriendActivity.this);
                acceptButton.setOnClickListener(AddFriendActivity.this);
                ImageLoader.getInstance().displayImage(msgInfo.f_fromRoleIcon, roleImage);
                roleName.setText(msgInfo.f_fromRoleName);
                areaServerName.setText(msgInfo.f_fromRoleDesc);
                JSONObject emojiLinksJson = parseEmojiLinks(msgInfo.f_emojiLinks);
                // These defaults hold when the JSON can't be parsed: result -1 keeps the buttons,
                // and requestId -1 is what would be sent if the user answers.
                long requestId = -1;
                int result = -1;
                String from = "";
                if (emojiLinksJson != null) {
                    requestId = emojiLinksJson.optLong("requestId");
                    from = emojiLinksJson.optString("from");
                    result = emojiLinksJson.optInt("result", -1);
                }
                // result 0 (refused) and 1 (accepted) replace the buttons with the matching badge;
                // any other value, including a missing key, keeps the buttons.
                if(result == 0) {
                    bottomLayout.setVisibility(View.GONE);
                    applyImage.setVisibility(View.VISIBLE);
                    applyImage.setImageResource(R.drawable.add_friends_refused);
                }else if(result == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    applyImage.setVisibility(View.VISIBLE);
                    applyImage.setImageResource(R.drawable.add_friends_accept);
                }else {
                    applyImage.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                // "app" and "game" are the two source values given a label.
                if (TextUtils.equals(from, "app")) {
                    friendfrom.setText(R.string.add_friend_from_app);
                }else if (TextUtils.equals(from, "game")) {
                    friendfrom.setText(R.string.add_friend_from_game);
                }
                addTime.setText(TimeUtils.formatTimestamp(msgInfo.f_createTime, "yyyy-MM-dd"));
                //initialize tag
                FriendApplyTag applyTag = new FriendApplyTag(msgInfo, requestId, position);
                refuseButton.setTag(applyTag);
                acceptButton.setTag(applyTag);
            } else if(type == 1) {//请求加好友之后的反馈
                // Types 1 and 3 differ only in the title and the fixed text around the requester's
                // name and description.
                fillFeedbackItem(convertView, position, "请求加好友反馈","你好，你发起的好友请求已被","拒绝。");
            }else if(type == 3) {//删除好友的反馈
                fillFeedbackItem(convertView, position, "游戏好友被删除反馈", "你好，你游戏中的好友", "已删除了你的好友关系，请了解。");
            }else if (type == 2) {
                TextView roleName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.role_name);
                roleName.setText(msgInfos.get(position).f_fromRoleName);
                View layout = convertView.findViewById(R.id.bottomlayout);
                if (layout != null) {
                    // Every tip row but the last removes its bottom layout; the last keeps it
                    // INVISIBLE so its space stays at the end of the list.
                    if (position < getCount() - 1) {
                        layout.setVisibility(View.GONE);
                    }else {
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

        // Builds "prefix + name(desc) + suffix" as the body, for example "你好，你游戏中的好友" + name + "(" +
        // desc + ")" + "已删除了你的好友关系，请了解。".
        private void fillFeedbackItem(View convertView, int position, String title, String prefix, String suffix) {
            TextView titleTextView = ViewHolderUtil.findViewCached(convertView,R.id.title);
            TextView contentTextView = ViewHolderUtil.findViewCached(convertView,R.id.content);
            TextView fromTextView = ViewHolderUtil.findViewCached(convertView,R.id.friend_from);
            TextView checkForDetail = ViewHolderUtil.findViewCached(convertView,R.id.check_for_detail);
            checkForDetail.setOnClickListener(AddFriendActivity.this);
            MsgInfo msgInfo = msgInfos.get(position);
            titleTextView.setText(title);
            // The body and source are filled only when the list holds a message at this position;
            // a null entry leaves just the title set.
            if (msgInfo != null) {
                String content = "";
                content += prefix;
                content += msgInfo.f_fromRoleName;
                content += "(";
                content += msgInfo.f_fromRoleDesc;
                content += ")";
                content += suffix;
                contentTextView.setText(content);
                JSONObject emojiLinksJson = parseEmojiLinks(msgInfo.f_emojiLinks);
                String from = "";
                if (emojiLinksJson != null) {
                    from = emojiLinksJson.optString("from");
                }
                if (TextUtils.equals(from, "app")) {
                    fromTextView.setText("来源：腾讯游戏助手APP");
                } else if (TextUtils.equals(from, "game")) {
                    fromTextView.setText("来源：游戏内");
                }
            }
        }
    };
    /**
     * The adapter is attached before loading; notifyDataSetChanged then makes the list show the
     * messages loadFriendRequests put into msgInfos.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        friendListView = (ListView) findViewById(R.id.friends_list);
        friendListView.setAdapter(friendAdapter);
        loadFriendRequests();
        friendAdapter.notifyDataSetChanged();

    }

    /**
     * Reads this role's stored messages with msgType 2 and type 6, newest first, then asks the
     * server for unread system messages. A missing roleId extra queries role 0.
     */
    private void loadFriendRequests() {
        long roleId = getIntent().getLongExtra("roleId", 0);
        String[] args = {roleId + ""};
        msgInfos = MsgStorage.getInstance().getSelectItemList("f_toRoleId = ? AND f_msgType = 2 AND f_type = 6", args, "f_createTime DESC", null);
        requestUnreadSysMsgs(roleId);
    }

    private void requestUnreadSysMsgs(long roleId) {
        SendUnreadSysMsgsScene scene = new SendUnreadSysMsgsScene(roleId);
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void onClick(View v) {
        // Only the accept and refuse ids are handled; clicks from other views registered with this
        // listener do nothing here.
        switch (v.getId()) {
            case R.id.accept_apply:
                respondToApply(v,true);
                break;
            case R.id.refuse_apply:
                respondToApply(v,false);
                break;
        }
    }

    /**
     * Answers the request in the clicked row. The view's tag must be a FriendApplyTag with a
     * message, otherwise nothing is sent. The scene carries the current game id, the requester as
     * from role, this role as to role, the request id, and 1 for accept or 0 for refuse; the
     * progress dialog is hidden as soon as the call ends, whatever its result.
     */
    private void respondToApply(final View v, final boolean agreed) {
        Object data = v.getTag();
        FriendApplyTag applyTag = null;
        if (data instanceof FriendApplyTag) {
            applyTag = (FriendApplyTag) data;
        }
        if (applyTag == null || applyTag.msgInfo == null) {
            return;
        }
        final FriendApplyTag tag = applyTag;

        final MsgInfo msgInfo = tag.msgInfo;

        final GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        showProgress("正在操作，请稍后...");
        SendResponseFriendScene scene = new SendResponseFriendScene(currentGameInfo.f_gameId,
                msgInfo.f_fromRoleId, msgInfo.f_toRoleId, tag.requestId, agreed?1:0);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject param, Object data) {
                hideProgress();
                // The local copy changes only when the server reports both error codes as 0; the
                // edits then run on the UI thread because they touch the list and views.
                if (errCode == 0 && errSubCode == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject emojiLinksJson = parseEmojiLinks(msgInfo.f_emojiLinks);
                            if (emojiLinksJson != null) {
                                try {
                                    // Setting result and stype "3" makes getItemViewType keep the
                                    // row as type 0 and show the badge when it is rebound; a
                                    // refused request, for example, ends up with "result":0 and
                                    // "stype":"3" in its JSON.
                                    emojiLinksJson.put("result", agreed ? 1 : 0);//0表示拒绝，1表示同意
                                    emojiLinksJson.put("stype", "3");
                                    msgInfo.f_emojiLinks = emojiLinksJson.toString();
                                    msgInfo.f_requestId = "" + tag.requestId;
                                    MsgStorage.getInstance().update(msgInfo);
                                    // Puts the updated message back into the slot recorded in the
                                    // tag, so a later rebind of that position shows the answered
                                    // state.
                                    msgInfos.set(tag.position, msgInfo);

                                    if (agreed) {
                                        // On accept, reuses an existing friendship between the two
                                        // roles or creates one with the requester as f_roleId and
                                        // this role as owner, and stores it with f_type 0.
                                        RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(msgInfo.f_toRoleId, msgInfo.f_fromRoleId);
                                        if (roleFriendShip == null) {
                                            roleFriendShip = new RoleFriendShip();
                                            roleFriendShip.f_roleId = msgInfo.f_fromRoleId;
                                            roleFriendShip.f_belongToRoleId = msgInfo.f_toRoleId;
                                        }
                                        roleFriendShip.f_type = 0;
                                        RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs only when the message JSON parsed; a JSON write error is
                                // printed and the animation still runs.
                                onApplyResult(v,agreed);
                            }
                        }
                    });
                } else {
                    // On failure the server message is shown; concatenation turns a null errMsg
                    // into the text "null".
                    TGTToast.showToast(""+errMsg);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Climbs from the clicked button to the enclosing row view with id list_item, where
     * animateApplyResult looks up the badge and layouts. The loop has no other exit, so the button
     * must sit inside such a view.
     */
    private void onApplyResult(View v, boolean agreed) {
        View item = v;
        while(true) {
            if (item.getId() != R.id.list_item) {
                item = (View) item.getParent();
            }else{
                break;
            }
        }
        animateApplyResult(item, agreed);
    }

    /**
     * 设置反馈动画
     */
    private void animateApplyResult(final View view, boolean agreed) {
        // Shows the badge at double size and, over 200 ms with acceleration, shrinks it to normal
        // while bottom_layout's height is driven from its current value down to 0, for example
        // 120, 90, 50, 0 pixels.
        final ImageView applyImage = (ImageView) view.findViewById(R.id.apply_image);
        int resId = agreed ? R.drawable.add_friends_accept : R.drawable.add_friends_refused;
        applyImage.setVisibility(View.VISIBLE);
        applyImage.setImageResource(resId);

        final View bottomLayout = view.findViewById(R.id.bottom_layout);
        final int originalHeight = bottomLayout.getHeight();
        final ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        ValueAnimator collapseAnimator = ValueAnimator.ofInt(new int[] {originalHeight, 0});
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomLayout.setVisibility(View.GONE);
                view.findViewById(R.id.middle_layout).setVisibility(View.GONE);
                // After collapsing, the button area and middle layout are hidden and the original
                // height is put back, so a recycled row whose buttons are shown again gets them at
                // full size.
                params.height = originalHeight;
                bottomLayout.setLayoutParams(params);
            }
        });
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                params.height = value;
                bottomLayout.setLayoutParams(params);
            }
        });

        // Applies the starting scale at once, matching the zoom animator's start value of 2.
        ViewHelper.setScaleX(applyImage, 2f);
        ViewHelper.setScaleY(applyImage, 2f);
        ObjectAnimator zoomAnimator = ObjectAnimator.ofPropertyValuesHolder(applyImage,
                PropertyValuesHolder.ofFloat("scaleX", 2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 2f, 1f)
                );
        AnimatorSet set = new AnimatorSet();
        set.playTogether(collapseAnimator, zoomAnimator);
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(200).start();
    }

    /**
     * Accepts two forms: a JSON array whose first element is an array holding a JSON object string
     * at index 3, so [[a,b,c,"{\"stype\":0}"]] yields {"stype":0}, or a plain JSON object string,
     * tried only when the array form fails. Returns null when neither form yields an object.
     */
    public JSONObject parseEmojiLinks(String emojiLinks) {
        JSONObject json = null;
        String json_str="";
        try {
            JSONArray emojis = new JSONArray(emojiLinks);
            JSONArray array = emojis.getJSONArray(0);
            json_str = array.getString(3);
        } catch (JSONException e) {
            try {
                return new JSONObject(emojiLinks);
            }catch (JSONException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
        try {
            json = new JSONObject(json_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Links a button to its message, the requestId read from the JSON, and the row's index in
     * msgInfos at bind time, which respondToApply uses to replace that entry after answering.
     */
    public static class FriendApplyTag {
        MsgInfo msgInfo;
        long requestId;
        int position = -1;

        public FriendApplyTag(MsgInfo msgInfo, long requestId, int position) {
            this.msgInfo = msgInfo;
            this.requestId = requestId;
            this.position = position;
        }

    }
}
