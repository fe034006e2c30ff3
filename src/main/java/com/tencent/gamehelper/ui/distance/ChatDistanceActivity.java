/*
 * Fetches the people tied to a chat message's key, along with their distances, from the server and
 * shows them beside the current user. When at most one other person comes back, a single pairing
 * is shown; otherwise a featured pairing is shown above a list that can be filtered and sorted.
 * The static openDistanceChat gets the device location, reads the key and the time of the latest
 * such message, and starts this activity with them as intent extras. onCreate binds the views,
 * then loadDistanceData sends a GetGeoMapScene whose response reaches handleDistanceData on the UI
 * thread. The unfiltered list is kept in contacts; the two popups write genderFilter or sortType
 * and call applyFilters, which rebuilds what the adapter shows.
 */
package com.tencent.gamehelper.ui.distance;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GetGeoMapScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天-看看我们的距离（附近的人）
 */
public class ChatDistanceActivity extends BaseActivity {
    /**
     * Placeholder shown while the request is in flight; hidden by whichever of showSingleDistance
     * or showMultipleDistance runs.
     */
    private View loadingFrame;
    /**
     * Layout used when the response holds at most one person besides me; multipleFrame is used
     * otherwise, and only one of the three frames is visible at a time.
     */
    private View singleFrame;
    private View multipleFrame;
    private ImageView singleLeftAvatar;
    private ImageView singleRightAvatar;
    private ImageView multipleLeftAvatar;
    private ImageView multipleRightAvatar;
    private TextView singleDistance;
    private TextView multipleDistance;
    private TextView singleLeftName;
    private TextView singleRightName;
    private TextView multipleLeftName;
    private TextView multipleRightName;
    private View genderView;
    private View sortSelectView;
    private ListView listView;
    /**
     * Created anew by each showMultipleDistance call; applyFilters pushes every filtered and
     * sorted result into it.
     */
    private DistanceListAdapter distanceAdapter;
    /**
     * Unfiltered list of everyone except me and the featured right-hand contact. applyFilters
     * reads it on every call, so showMultipleDistance must set it before any filter runs.
     */
    private List<AppContact> contacts;
    private TextView onlineNumText;
    private int genderFilter = 2; // 0只看男生 1只看女生 2性别不限
    private int sortType = 1; // 0最近距离排序 1最近时间排序
    private AppContact mySelfContact;
    private TextView genderText;
    private TextView sortText;

    /**
     * These request parameters come from the launching intent and are passed unchanged into
     * GetGeoMapScene.
     */
    private String userId;
    private String key;
    private long roleId;
    private double longitude;
    private double latitude;
    /**
     * hashCode of the activity that started this screen, sent back unchanged in the resend
     * broadcast.
     */
    private int activityHash;
    /**
     * Compared in seconds against currentTimeMillis()/1000 in resendListener; stays 0 when the
     * extra is missing, which lets a resend through at once.
     */
    private long lastDistanceMsgTime; // 上一次看看我们距离的消息发送时间
    /**
     * Response time in seconds, or device time when the response has none; formatRelativeTime
     * measures each entry's age against it.
     */
    private long serverTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_distance_layout);
        // initViews must run first, because loadDistanceData immediately sets the visibility of
        // the frames it looks up.
        initViews();
        loadDistanceData();
    }

    private void initViews() {
        TextView functionView = getFunctionView();
        functionView.setText("重发");
        functionView.setOnClickListener(resendListener);

        setTitle("看看我们的距离");

        loadingFrame = findViewById(R.id.loadingframe);

        singleFrame = findViewById(R.id.singleframe);
        singleLeftName = (TextView) findViewById(R.id.single_left_name);
        singleLeftAvatar = (ImageView) findViewById(R.id.single_left_avatar);
        singleDistance = (TextView) findViewById(R.id.single_distance);
        singleRightName = (TextView) findViewById(R.id.single_right_name);
        singleRightAvatar = (ImageView) findViewById(R.id.single_right_avatar);

        multipleFrame = findViewById(R.id.multiple_frame);
        multipleLeftName = (TextView) findViewById(R.id.multiple_left_name);
        multipleLeftAvatar = (ImageView) findViewById(R.id.multiple_left_avatar);
        multipleDistance = (TextView) findViewById(R.id.multiple_distance);
        multipleRightName = (TextView) findViewById(R.id.multiple_right_name);
        multipleRightAvatar = (ImageView) findViewById(R.id.multiple_right_avatar);
        genderView = findViewById(R.id.gender);
        sortSelectView = findViewById(R.id.sort_select);
        listView = (ListView) findViewById(R.id.listview);
        // The empty view appears whenever the adapter holds zero rows, including when a gender
        // filter removes everyone.
        listView.setEmptyView(findViewById(R.id.empty));
        onlineNumText = (TextView) findViewById(R.id.onlinenum);
        genderText = (TextView) findViewById(R.id.gendertext);
        sortText = (TextView) findViewById(R.id.sorttext);
    }

    /**
     * Reads the request parameters from the intent, each numeric extra defaulting to 0, switches
     * the screen to its loading state, and sends the scene through SceneCenter.
     */
    private void loadDistanceData() {
        mySelfContact = AppContactManager.getInstance().getMySelfContact();
        Intent intent = getIntent();
        userId = intent.getStringExtra("KEY_USERID");
        key = intent.getStringExtra("KEY_KEY");
        roleId = intent.getLongExtra("KEY_ROLEID", 0);
        longitude = intent.getDoubleExtra("KEY_LONGITUDE", 0);
        latitude = intent.getDoubleExtra("KEY_LATITUDE", 0);
        activityHash = intent.getIntExtra("KEY_ACTIVITY_HASH", 0);
        lastDistanceMsgTime = intent.getLongExtra("KEY_LAST_DISTANCE_MSG", 0);
        loadingFrame.setVisibility(View.VISIBLE);
        singleFrame.setVisibility(View.GONE);
        multipleFrame.setVisibility(View.GONE);
        // Hidden until the response names the sender, so the resend button cannot be pressed while
        // loading.
        getFunctionView().setVisibility(View.INVISIBLE);
        GetGeoMapScene scene = new GetGeoMapScene(userId, key, roleId, longitude, latitude);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, final int errCode, final String errMsg, final JSONObject data, Object userData) {
                // A response counts as success only when both error codes are 0 and a "data"
                // object is present; anything else takes the failure branch.
                if (errType == 0 && errCode == 0 && data != null && data.optJSONObject("data") != null) {
                    // handleDistanceData changes views, so it is posted to the UI thread whatever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDistanceData(data);
                        }
                    });
                } else {
                    // On failure the server message is shown if present, otherwise a generic one,
                    // and the screen closes without retrying.
                    TGTToast.showToast(TextUtils.isEmpty(errMsg) ? "获取数据失败，请稍后重试" : "" + errMsg);
                    finish();
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Builds one AppContact per entry in data.list, takes my own entry out, picks the right-hand
     * contact, and hands off to showSingleDistance or showMultipleDistance depending on how many
     * others remain.
     */
    private void handleDistanceData(JSONObject data) {
        AppContact me = null;
        JSONObject result = data.optJSONObject("data");
        long sendUserId = result.optLong("sendUserId");

        // The resend button is offered only when the response's sendUserId equals my user id.
        if (sendUserId == mySelfContact.f_userId) {
            //发送者是自己
            getFunctionView().setVisibility(View.VISIBLE);
        } else {
            getFunctionView().setVisibility(View.INVISIBLE);
        }

        JSONArray list = result.optJSONArray("list");
        serverTime = result.optLong("time");
        // A missing or non-positive time falls back to device time in seconds, so relative ages
        // are never measured against 0.
        if (serverTime <= 0) serverTime = System.currentTimeMillis() / 1000;

        List<AppContact> contactList = new ArrayList<>();
        for (int i = 0; i < list.length(); ++i) {
            JSONObject object = list.optJSONObject(i);
            if (object == null) continue;
            AppContact contact = new AppContact();
            contact.f_userId = object.optLong("userId");
            contact.f_nickname = object.optString("nickname");
            contact.f_sex = object.optInt("sex");
            contact.f_avatar = object.optString("avatar");
            // f_id holds the entry's time and f_totalNum its numeric distance; the sorts and
            // formatRelativeTime read these fields in those roles, while f_dist keeps the display
            // text.
            contact.f_id = object.optLong("time");
            contact.f_dist = object.optString("distStr");
            contact.f_totalNum = object.optLong("dist");

            // My own entry is held aside and never listed; if the response repeats my id, the last
            // such entry wins.
            if (contact.f_userId == mySelfContact.f_userId) {
                me = contact;
            } else {
                contactList.add(contact);
            }
        }

        // The sender's entry takes the time, distance text and numeric distance from my entry. For
        // example, if my entry says 1200 and "1.2公里", the sender's row shows 1.2公里 and sorts by
        // 1200.
        if (me != null) {
            for (AppContact contact : contactList) {
                if (contact.f_userId == sendUserId) {
                    contact.f_id = me.f_id;
                    contact.f_dist = me.f_dist;
                    contact.f_totalNum = me.f_totalNum;
                }
            }
        }

        // Ascending by numeric distance, so index 0 is the nearest person. Collections.sort is
        // stable, so equal distances keep their response order.
        Collections.sort(contactList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AppContact contact1 = (AppContact) o1;
                AppContact contact2 = (AppContact) o2;
                return compareByDistance(contact1, contact2);
            }

            public int compareByDistance(AppContact contact1, AppContact contact2) {
                if (contact1.f_totalNum == contact2.f_totalNum) return 0;
                return contact1.f_totalNum < contact2.f_totalNum ? -1 : 1;
            }
        });

        if (contactList.size() <= 0) {
            mySelfContact.f_dist = "0米";
            showSingleDistance(mySelfContact);
        } else if (contactList.size() == 1) {
            // With exactly one other person, that person is shown whatever the sender is.
            showSingleDistance(contactList.get(0));
        } else if (contactList.size() > 1) {
            // 右侧显示发送者（自己发送时取距离最近的人），其余按时间倒序显示在列表中
            if (mySelfContact.f_userId == sendUserId) {
                //发送者是自己
                AppContact rightContact = contactList.get(0);
                // The nearest person was just read from index 0 and is removed so it does not also
                // appear in the list.
                contactList.remove(0);
                // The remaining people are ordered newest first by f_id; equal times keep their
                // distance order.
                Collections.sort(contactList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AppContact contact1 = (AppContact) o1;
                        AppContact contact2 = (AppContact) o2;
                        return compareByTime(contact1, contact2);
                    }

                    public int compareByTime(AppContact contact1, AppContact contact2) {
                        if (contact1.f_id == contact2.f_id) return 0;
                        return contact1.f_id < contact2.f_id ? 1 : -1;
                    }
                });

                showMultipleDistance(rightContact, contactList);
            } else {
                // Looks for the sender among the others; the loop does not stop at the first
                // match, so with duplicate ids the last one is taken.
                int index = -1;
                AppContact rightContact = null;
                for (int i = 0; i < contactList.size(); ++i) {
                    AppContact contact = contactList.get(i);
                    if (contact.f_userId == sendUserId) {
                        index = i;
                        rightContact = contact;
                    }
                }

                // When the sender is not among the others, for example when the sender's entry is
                // my own, the nearest person is featured instead.
                if (rightContact == null) {
                    rightContact = contactList.get(0);
                    index = 0;
                }

                // Removes the featured contact by its index so the list holds only the remaining
                // people.
                contactList.remove(index);
                Collections.sort(contactList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AppContact contact1 = (AppContact) o1;
                        AppContact contact2 = (AppContact) o2;
                        return compareByTime(contact1, contact2);
                    }

                    public int compareByTime(AppContact contact1, AppContact contact2) {
                        if (contact1.f_id == contact2.f_id) return 0;
                        return contact1.f_id < contact2.f_id ? 1 : -1;
                    }
                });

                showMultipleDistance(rightContact, contactList);
            }
        }
    }

    /**
     * Shows me on the left and rightContact on the right, with rightContact's distance text
     * between us. Each avatar is tagged with its contact so avatarClickListener can open the
     * matching profile.
     */
    private void showSingleDistance(AppContact rightContact) {
        loadingFrame.setVisibility(View.GONE);
        singleFrame.setVisibility(View.VISIBLE);
        multipleFrame.setVisibility(View.GONE);
        singleLeftName.setText(mySelfContact.f_nickname);
        ImageLoader.getInstance().displayImage("" + mySelfContact.f_avatar, singleLeftAvatar, DisplayUtils.avatarOptions);
        singleRightName.setText(rightContact.f_nickname);
        ImageLoader.getInstance().displayImage("" + rightContact.f_avatar, singleRightAvatar, DisplayUtils.avatarOptions);
        singleDistance.setText(rightContact.f_dist);

        singleLeftAvatar.setTag(mySelfContact);
        singleLeftAvatar.setOnClickListener(avatarClickListener);

        singleRightAvatar.setTag(rightContact);
        singleRightAvatar.setOnClickListener(avatarClickListener);

        // 调整男头和女头的位置
        ImageView leftIcon = (ImageView) ChatDistanceActivity.this.findViewById(R.id.distance_man);
        ImageView rightIcon = (ImageView) ChatDistanceActivity.this.findViewById(R.id.distance_woman);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
        if (mySelfContact.f_sex == 1) {
            // 男性
            leftIcon.setImageResource(R.drawable.distance_man);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -16);
            leftIcon.setLayoutParams(leftParams);
        } else if (mySelfContact.f_sex == 2) {
            // 女性
            leftIcon.setImageResource(R.drawable.distance_woman_re);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -13);
            leftIcon.setLayoutParams(leftParams);
        } else {
            leftIcon.setImageResource(R.drawable.distance_no);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -18);
            leftIcon.setLayoutParams(leftParams);
        }

        if (rightContact.f_sex == 1) {
            // 男性
            rightIcon.setImageResource(R.drawable.distance_man_re);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -16);
            rightIcon.setLayoutParams(rightParams);
        } else if (rightContact.f_sex == 2) {
            // 女性
            rightIcon.setImageResource(R.drawable.distance_woman);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -13);
            rightIcon.setLayoutParams(rightParams);
        } else {
            rightIcon.setImageResource(R.drawable.distance_no_re);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -18);
            rightIcon.setLayoutParams(rightParams);
        }
    }

    /**
     * Shows the featured pairing, stores contactList as the unfiltered source, wires the two
     * filter buttons and fills the list. The icon margins differ from those in showSingleDistance
     * because this layout uses its own views.
     */
    private void showMultipleDistance(AppContact rightContact, List<AppContact> contactList) {
        // The list object is stored as is; applyFilters always builds a new list, so this source
        // list is not reordered by filtering.
        contacts = contactList;
        loadingFrame.setVisibility(View.GONE);
        singleFrame.setVisibility(View.GONE);
        multipleFrame.setVisibility(View.VISIBLE);
        multipleLeftName.setText(mySelfContact.f_nickname);
        ImageLoader.getInstance().displayImage("" + mySelfContact.f_avatar, multipleLeftAvatar, DisplayUtils.avatarOptions);
        multipleRightName.setText(rightContact.f_nickname);
        ImageLoader.getInstance().displayImage("" + rightContact.f_avatar, multipleRightAvatar, DisplayUtils.avatarOptions);
        multipleDistance.setText(rightContact.f_dist);

        multipleLeftAvatar.setTag(mySelfContact);
        multipleLeftAvatar.setOnClickListener(avatarClickListener);

        multipleRightAvatar.setTag(rightContact);
        multipleRightAvatar.setOnClickListener(avatarClickListener);

        // A new GenderPopup is built on each click and opened with the current filter highlighted.
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GenderPopup(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The popup reports 0, 1 or 2, matching the meanings documented on
                        // genderFilter.
                        genderFilter = position;
                        applyFilters();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }).showAt(v, genderFilter);
                ((ImageView) ChatDistanceActivity.this.findViewById(R.id.gendericon)).setImageResource(R.drawable.distance_arrow_up);
            }
        });

        sortSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SortPopup(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        sortType = position;
                        applyFilters();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }).showAt(v, sortType);
                ((ImageView) ChatDistanceActivity.this.findViewById(R.id.sorticon)).setImageResource(R.drawable.distance_arrow_up);
            }
        });

        // The adapter is replaced on each call, so no rows from an earlier call remain.
        distanceAdapter = new DistanceListAdapter();
        listView.setAdapter(distanceAdapter);
        distanceAdapter.setData(contactList);
        // The online count adds one for myself and one for the right-hand contact. For example,
        // 3 listed others show "5".
        onlineNumText.setText("" + (contactList.size() + 2));
        // applyFilters immediately replaces the rows set above with the current filter and sort;
        // with the defaults (2 and 1) that is everyone, newest first.
        applyFilters();

        // 调整男头和女头的位置
        ImageView leftIcon = (ImageView) ChatDistanceActivity.this.findViewById(R.id.multiple_distance_man);
        ImageView rightIcon = (ImageView) ChatDistanceActivity.this.findViewById(R.id.multiple_distance_woman);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
        if (mySelfContact.f_sex == 1) {
            // 男性
            leftIcon.setImageResource(R.drawable.distance_man);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -10);
            leftIcon.setLayoutParams(leftParams);
        } else if (mySelfContact.f_sex == 2) {
            // 女性
            leftIcon.setImageResource(R.drawable.distance_woman_re);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -6);
            leftIcon.setLayoutParams(leftParams);
        } else {
            leftIcon.setImageResource(R.drawable.distance_no);
            leftParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -13);
            leftIcon.setLayoutParams(leftParams);
        }

        if (rightContact.f_sex == 1) {
            // 男性
            rightIcon.setImageResource(R.drawable.distance_man_re);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -10);
            rightIcon.setLayoutParams(rightParams);
        } else if (rightContact.f_sex == 2) {
            // 女性
            rightIcon.setImageResource(R.drawable.distance_woman);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -6);
            rightIcon.setLayoutParams(rightParams);
        } else {
            rightIcon.setImageResource(R.drawable.distance_no_re);
            rightParams.topMargin = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), -13);
            rightIcon.setLayoutParams(rightParams);
        }
    }

    /**
     * Copies the people from contacts that pass genderFilter into a new list, sorts the copy by
     * sortType, updates both labels and hands the result to the adapter. contacts itself is never
     * changed here.
     */
    private void applyFilters() {
        List<AppContact> contactList = new ArrayList<>();
        // genderFilter 0 keeps f_sex 1 and genderFilter 1 keeps f_sex 2, so the two codes are
        // offset by one. A value outside 0 to 2 leaves the copy empty and the label unchanged.
        if (genderFilter == 0) {
            for (AppContact contact : contacts) {
                if (contact.f_sex == 1) {
                    contactList.add(contact);
                }
            }

            genderText.setText("只看男生");
        } else if (genderFilter == 1) {
            for (AppContact contact : contacts) {
                if (contact.f_sex == 2) {
                    contactList.add(contact);
                }
            }

            genderText.setText("只看女生");
        } else if (genderFilter == 2) {
            contactList.addAll(contacts);
            genderText.setText("性别不限");
        }

        // sortType 0 sorts by ascending numeric distance; ties keep their previous order because
        // Collections.sort is stable.
        if (sortType == 0) {
            Collections.sort(contactList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    AppContact contact1 = (AppContact) o1;
                    AppContact contact2 = (AppContact) o2;
                    return compareByDistance(contact1, contact2);
                }

                public int compareByDistance(AppContact contact1, AppContact contact2) {
                    if (contact1.f_totalNum == contact2.f_totalNum) return 0;
                    return contact1.f_totalNum < contact2.f_totalNum ? -1 : 1;
                }
            });

            sortText.setText("最近距离排序");
        } else if (sortType == 1) {
            // sortType 1 sorts by descending f_id, so the most recent entry comes first.
            Collections.sort(contactList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    AppContact contact1 = (AppContact) o1;
                    AppContact contact2 = (AppContact) o2;
                    return compareByTime(contact1, contact2);
                }

                public int compareByTime(AppContact contact1, AppContact contact2) {
                    if (contact1.f_id == contact2.f_id) return 0;
                    return contact1.f_id < contact2.f_id ? 1 : -1;
                }
            });

            sortText.setText("最近时间排序");
        }

        // The adapter copies the list, so later edits to contactList would not reach the rows.
        distanceAdapter.setData(contactList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Allows a resend only when at least 300 seconds have passed since the last distance message.
     * Otherwise it broadcasts the request locally and closes this screen.
     */
    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, with a last message at second 1000, a tap at 1200 gives 200 and shows
            // the wait message, while a tap at 1300 gives 300 and resends.
            if (System.currentTimeMillis() / 1000 - lastDistanceMsgTime < 300) {
                TGTToast.showToast("重发间隔频率不足5分钟，请稍后再试");
            } else {
                // The broadcast carries only the launching activity's hash; this screen does no
                // resending itself.
                Intent intent = new Intent("RESEND_DISTANCE_ACTION");
                intent.putExtra("KEY_ACTIVITY_HASH", activityHash);
                LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);
                finish();
            }
        }
    };

    /**
     * Shared by the header avatars and the list rows; views whose tag is not an AppContact do
     * nothing.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof AppContact) {
                AppContact contact = (AppContact) v.getTag();
                openProfile(v, contact);
            }
        }
    };

    /**
     * Builds a new-task intent for HomePageActivity and passes it with the contact's user id to
     * HomePageActivity.start.
     */
    private void openProfile(View v, AppContact contact) {
        Intent intent = new Intent(v.getContext(), HomePageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HomePageActivity.start(v.getContext(), intent, contact.f_userId);
    }

    /**
     * Keeps its own copy of the rows in items; each row shows avatar, gender mark, name, distance
     * text and relative time.
     */
    private class DistanceListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ChatDistanceActivity.this.getApplicationContext());
        private List<AppContact> items = new ArrayList<>();

        /**
         * Clears and refills the private copy, so a null list shows zero rows and the empty view,
         * then notifies the ListView to redraw.
         */
        public void setData(List<AppContact> contactList) {
            items.clear();
            if (contactList != null) {
                items.addAll(contactList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every view in it must be reset below for the new
            // contact.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.distance_item, null);
            }

            AppContact contact = items.get(position);

            ImageView avatar = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.avatar);
            ImageView onlineDevice = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.online_device);
            TextView name = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.name);
            TextView distance = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.distance);
            TextView time = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.time);

            ImageLoader.getInstance().displayImage("" + contact.f_avatar, avatar, DisplayUtils.avatarOptions);
            // The tag is reset on each bind so a recycled row opens the profile of the contact it
            // now shows, not an earlier one.
            avatar.setTag(contact);
            avatar.setOnClickListener(avatarClickListener);

            // Visibility is restored before the branch because a recycled row may still be
            // INVISIBLE from a contact with no known sex; INVISIBLE keeps the icon's space in the
            // layout.
            onlineDevice.setVisibility(View.VISIBLE);
            if (contact.f_sex == 1) {
                onlineDevice.setImageResource(R.drawable.contact_male);
            } else if (contact.f_sex == 2) {
                onlineDevice.setImageResource(R.drawable.contact_female);
            } else {
                onlineDevice.setVisibility(View.INVISIBLE);
            }
            name.setText(contact.f_nickname);
            distance.setText(contact.f_dist);
            // f_id holds the entry's time in seconds, measured against serverTime.
            time.setText(formatRelativeTime(contact.f_id));

            return convertView;
        }
    }

    /**
     * Turns the gap between serverTime and a timestamp in seconds into text. Below 60 it gives
     * "刚刚"; otherwise it gives minutes below an hour, hours below a day and days after that. Each
     * figure is rounded half up by adding 0.5 before the int cast.
     */
    private String formatRelativeTime(long timestamp) {
        long subtime = serverTime - timestamp;
        // A timestamp later than serverTime gives a negative gap and also shows "刚刚".
        if (subtime < 60) {
            return "刚刚";
        } else if (subtime >= 60 && subtime < 60 * 60) {
            // For example, 150 seconds is 2.5 + 0.5, which gives "3分钟前"; 3599 seconds rounds to
            // "60分钟前" because it is still below the hour threshold.
            return (int)((subtime / 60.0) + 0.5) + "分钟前";
        } else if (subtime >= 60 * 60 && subtime < 60 * 60 * 24) {
            return (int)((subtime / 3600.0) + 0.5) + "小时前";
        } else {
            // For example, 2 days and 13 hours is about 2.54 + 0.5, which gives "3天前".
            return (int)((subtime / 3600.0 / 24.0) + 0.5) + "天前";
        }
    }

    /**
     * Drop-down with two choices, distance and time, which reports the choice through an
     * OnItemSelectedListener as position 0 or 1; the parent, view and id arguments are null, null
     * and -1.
     */
    private class SortPopup {
        private PopupWindow popup;
        private TextView distanceText;
        private ImageView distanceIcon;
        private TextView timeText;
        private ImageView timeIcon;

        /**
         * Inflates the choice layout and wires each row. Every row dismisses the popup before
         * reporting its position, so the shadow and arrow are restored before the list is rebuilt.
         */
        public SortPopup(final AdapterView.OnItemSelectedListener listener) {
            View view = LayoutInflater.from(ChatDistanceActivity.this.getApplicationContext()).inflate(R.layout.distance_sort_layout, null);

            distanceText = (TextView) view.findViewById(R.id.distance_text);
            distanceIcon = (ImageView) view.findViewById(R.id.distance_icon);
            timeText = (TextView) view.findViewById(R.id.time_text);
            timeIcon = (ImageView) view.findViewById(R.id.time_icon);

            View distanceView = view.findViewById(R.id.distance);
            distanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onItemSelected(null, null, 0, -1);
                }
            });

            View timeView = view.findViewById(R.id.time);
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onItemSelected(null, null, 1, -1);
                }
            });

            // Created focusable and outside-touchable with a transparent background, so tapping
            // outside the popup closes it and runs the dismiss listener.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0x0));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ChatDistanceActivity.this.findViewById(R.id.shadow).setVisibility(View.GONE);
                    ((ImageView) ChatDistanceActivity.this.findViewById(R.id.sorticon)).setImageResource(R.drawable.distance_arrow);
                }
            });
        }

        /**
         * Shows the popup under the anchor, highlights the current choice, then posts a task that
         * sizes the popup to the anchor's width and to the content's measured height and shows the
         * shadow.
         */
        public void showAt(final View sortSelectView, int currentSortType) {
            final View rootView = popup.getContentView();
            popup.showAsDropDown(sortSelectView);
            updateSelection(currentSortType);

            // Posted so that it runs after the layout pass; before that, getWidth and getHeight
            // can still return 0.
            PushManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int width = sortSelectView.getWidth();
                    int height = rootView.getHeight();
                    popup.update(width, height);
                    ChatDistanceActivity.this.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Resets both rows to the plain colour with hidden ticks, then highlights the row matching
         * the current value; any value other than 0 or 1 leaves none highlighted.
         */
        private void updateSelection(int currentSortType) {
            distanceText.setTextColor(0xFF0E0E0E);
            distanceIcon.setVisibility(View.INVISIBLE);
            timeText.setTextColor(0xFF0E0E0E);
            timeIcon.setVisibility(View.INVISIBLE);

            if (currentSortType == 0) {
                distanceText.setTextColor(0xFFFB5B07);
                distanceIcon.setVisibility(View.VISIBLE);
            } else if (currentSortType == 1) {
                timeText.setTextColor(0xFFFB5B07);
                timeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drop-down with three choices, male, female and unrestricted, reported as positions 0, 1 and
     * 2. Otherwise it works like SortPopup and shares the same shadow view.
     */
    private class GenderPopup {
        private PopupWindow popup;
        private TextView maleText;
        private ImageView maleIcon;
        private TextView femaleText;
        private ImageView femaleIcon;
        private TextView noneText;
        private ImageView noneIcon;

        /**
         * Each row dismisses the popup before reporting its position, so the shadow is hidden and
         * the gender arrow reset before applyFilters runs.
         */
        public GenderPopup(final AdapterView.OnItemSelectedListener listener) {
            View view = LayoutInflater.from(ChatDistanceActivity.this.getApplicationContext()).inflate(R.layout.distance_gender_layout, null);

            maleText = (TextView) view.findViewById(R.id.male_text);
            maleIcon = (ImageView) view.findViewById(R.id.male_icon);
            femaleText = (TextView) view.findViewById(R.id.female_text);
            femaleIcon = (ImageView) view.findViewById(R.id.female_icon);
            noneText = (TextView) view.findViewById(R.id.none_text);
            noneIcon = (ImageView) view.findViewById(R.id.none_icon);

            View maleView = view.findViewById(R.id.male);
            maleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onItemSelected(null, null, 0, -1);
                }
            });

            View femaleView = view.findViewById(R.id.female);
            femaleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onItemSelected(null, null, 1, -1);
                }
            });

            View noneView = view.findViewById(R.id.none);
            noneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onItemSelected(null, null, 2, -1);
                }
            });

            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new ColorDrawable(0x0));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ChatDistanceActivity.this.findViewById(R.id.shadow).setVisibility(View.GONE);
                    ((ImageView) ChatDistanceActivity.this.findViewById(R.id.gendericon)).setImageResource(R.drawable.distance_arrow);
                }
            });
        }

        /**
         * Same sequence as SortPopup.showAt: show under the anchor, highlight, then size to the
         * anchor after layout and show the shadow.
         */
        public void showAt(final View sortSelectView, int currentSortType) {
            final View rootView = popup.getContentView();
            popup.showAsDropDown(sortSelectView);
            updateSelection(currentSortType);

            PushManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int width = sortSelectView.getWidth();
                    int height = rootView.getHeight();
                    popup.update(width, height);
                    ChatDistanceActivity.this.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Resets all three rows, then highlights male for 0, female for 1 and unrestricted for any
         * other value.
         */
        private void updateSelection(int currentSortType) {
            maleText.setTextColor(0xFF0E0E0E);
            maleIcon.setVisibility(View.INVISIBLE);
            femaleText.setTextColor(0xFF0E0E0E);
            femaleIcon.setVisibility(View.INVISIBLE);
            noneText.setTextColor(0xFF0E0E0E);
            noneIcon.setVisibility(View.INVISIBLE);

            if (currentSortType == 0) {
                maleText.setTextColor(0xFFFB5B07);
                maleIcon.setVisibility(View.VISIBLE);
            } else if (currentSortType == 1) {
                femaleText.setTextColor(0xFFFB5B07);
                femaleIcon.setVisibility(View.VISIBLE);
            } else {
                noneText.setTextColor(0xFFFB5B07);
                noneIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a location notice unless the user accepted it within the last 72 hours. Accepting
     * records the time and calls onAllowed; declining calls onDenied only.
     */
    public static void checkLocationPermission(final BaseActivity activity, final PermissionCallback callback) {
        long lastTime = GlobalPreferences.getInstance().getLong("CLICK_DISTANCE_TIME");
        // 72 * 60 * 60 * 1000 is 259,200,000 milliseconds, which still fits in an int before being
        // compared as a long.
        if ((System.currentTimeMillis() - lastTime) > (72 * 60 * 60 * 1000)) {
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitle("提示");
            dialog.setFunctionTip("查看距离功能将获取你的定位信息，你的位置信息会保留一段时间。");
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onAllowed();
                    // The time is saved only on accept, so a user who declines sees the notice
                    // again on the next attempt.
                    GlobalPreferences.getInstance().putLong("CLICK_DISTANCE_TIME", System.currentTimeMillis());
                }
            });
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onDenied();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "nearby_permission_dialog");
        } else {
            // Within the window, the callback runs straight away with no dialog.
            callback.onAllowed();
        }
    }

    /**
     * Gets the device location, then reads the key from the message's emoji link and starts
     * ChatDistanceActivity with the request parameters and, when it can be found, the time of the
     * latest related message.
     */
    public static void openDistanceChat(final BaseActivity activity, final MsgInfo msgInfo, final Object target) {
        // The progress indicator is hidden in both the success and failure callbacks.
        activity.showProgress("正在获取您的地理位置...");
        LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {
            @Override
            public void onSuccess(double latitude, double longitude) {
                activity.hideProgress();

                // The key is read from the JSON in the emoji link's data; a missing link or a JSON
                // error leaves it empty.
                EmojiLink emojiInfo = ChatUtil.parseEmojiLink(msgInfo);
                String key = "";
                if (emojiInfo != null) {
                    try {
                        JSONObject jo = new JSONObject(emojiInfo.data);
                        key = jo.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With an empty key, nothing is started and no message is shown; the progress
                // indicator has already been hidden.
                if (!TextUtils.isEmpty(key)) {
                    String userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
                    Intent intent = new Intent(activity, ChatDistanceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_USERID", userId);
                    intent.putExtra("KEY_KEY", key);
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    // 0L is sent when there is no current role.
                    intent.putExtra("KEY_ROLEID", currentRole != null ? currentRole.f_roleId : 0L);
                    intent.putExtra("KEY_LONGITUDE", longitude);
                    intent.putExtra("KEY_LATITUDE", latitude);
                    // resendListener returns this hash in its broadcast.
                    intent.putExtra("KEY_ACTIVITY_HASH", activity.hashCode());
                    // For a RoleFriendShip target, the last-message time comes from
                    // ChatMsgHelper.findLatestShipMsg.
                    if (target != null && target instanceof RoleFriendShip) {
                        RoleFriendShip ship = (RoleFriendShip) target;
                        MsgInfo msgInfo = ChatMsgHelper.findLatestShipMsg(ship);
                        if (msgInfo != null) {
                            intent.putExtra("KEY_LAST_DISTANCE_MSG", msgInfo.f_createTime);
                        }
                    } else if (target != null && target instanceof Object[]) {
                        Object[] userData = (Object[]) target;
                        // Any exception here, such as a wrong type or a short array, is swallowed;
                        // the extra is then left out, so lastDistanceMsgTime stays 0 and a resend
                        // is allowed at once.
                        try {
                            AppContact appContact = (AppContact) userData[0];
                            Role role = (Role) userData[1];
                            AppContact friend = (AppContact) userData[2];
                            Contact contact = (Contact) userData[3];
                            MsgInfo msgInfo = ChatMsgHelper.findLatestChatMsg(appContact, role, friend, contact);
                            if (msgInfo != null) {
                                intent.putExtra("KEY_LAST_DISTANCE_MSG", msgInfo.f_createTime);
                            }
                        } catch (Exception e) {
                        }
                    }
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFailure() {
                // On location failure, only a message is shown and nothing is started.
                activity.hideProgress();
                TGTToast.showToast("获取地理位置失败，请稍后重试");
            }
        };

        new LocationHelper(activity).requestLocation(callback);
    }

    /**
     * Result of checkLocationPermission: onAllowed after acceptance or inside the 72-hour window,
     * onDenied when the notice is declined.
     */
    public interface PermissionCallback {
        public void onAllowed();
        public void onDenied();
    }
}
