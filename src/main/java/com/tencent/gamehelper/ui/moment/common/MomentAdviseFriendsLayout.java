/*
 * Panel that fetches recommended users for a game, shows them in a grid with every user
 * preselected, and sends one add-friend request for the users still ticked. show must be called
 * first: it stores the activity and listener, wires the child views (which must already be
 * inflated) and starts the fetch. The fetch callback fills the shared selection set and hands the
 * parsed list to the UI thread, where mFriends and the adapter are refreshed. Grid taps toggle ids
 * in that same set, the add button sends it, and the listener is told on the UI thread once the
 * request succeeds.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SquareRecommendUsersNetScene;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentAdviseFriendsLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Set by show and used as the inflater context, for UI-thread posting and for resources; while
     * it is null, fetched friends are never shown and success is never reported.
     */
    private Activity mActivity;

    private AdviseListener listener;

    /**
     * mFriends backs the adapter and only changes on the UI thread. selectedUserIds holds the ids
     * to add and is never cleared in this class, so ids from earlier fetches stay in it.
     */
    private List<Friend> mFriends = new ArrayList<Friend>();
    private Set<Long> selectedUserIds = new HashSet<Long>();

    private GridView gridView;
    private FriendsAdapter adapter;

    public MomentAdviseFriendsLayout(Context context) {
        super(context);
    }

    public MomentAdviseFriendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again rewires the views with a new adapter and starts another fetch.
     */
    public void show(Activity activity, int gameId, AdviseListener listener) {
        this.mActivity = activity;
        this.listener = listener;
        setupViews();
        loadFriends(gameId);
    }

    public void setupViews() {
        // Stays hidden until a fetch returns at least one friend.
        setVisibility(View.GONE);

        setOnClickListener(this);
        findViewById(R.id.closebtn).setOnClickListener(this);
        findViewById(R.id.add_friend).setOnClickListener(this);

        gridView = (GridView)findViewById(R.id.friends_grid);
        adapter = new FriendsAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's icon is updated at once here; getView applies the same values
                // from the set whenever a row is rebound.
                ImageView iv = (ImageView)view.findViewById(R.id.check_btn);
                Friend friend = mFriends.get(position);
                // Toggle: a selected id is removed and its icon gets 99, and an unselected id is
                // added and gets 98.
                if (selectedUserIds.contains(friend.userId)) {
                    selectedUserIds.remove(friend.userId);
                    SkinThemeManager.getInstance().addSkinAttr(iv, new int[]{99}, SkinSupportType.Src);
                } else {
                    selectedUserIds.add(friend.userId);
                    SkinThemeManager.getInstance().addSkinAttr(iv, new int[]{98}, SkinSupportType.Src);
                }
            }
        });
    }

    private void loadFriends(int gameId) {
        SquareRecommendUsersNetScene netScene = new SquareRecommendUsersNetScene(gameId);
        netScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object userData) {
                // Only a flag and an errCode that are both zero count as success; anything else
                // shows the server's message in a toast.
                if (flag == 0 && errCode == 0) {
                    try {
                        JSONArray friendsJson = responseJson.getJSONArray("data");
                        final List<Friend> friends = new ArrayList<Friend>();
                        for (int i=0; i<friendsJson.length(); i++) {
                            JSONObject friendJson = friendsJson.getJSONObject(i);
                            Friend friend = new Friend(friendJson);
                            friends.add(friend);
                            // Each fetched user starts selected, so tapping add right away
                            // requests all of them.
                            selectedUserIds.add(friend.userId);
                        }
                        if (mActivity != null) {
                            // View and list changes are posted to the activity's UI thread; the
                            // parsed list is final so the runnable can read it.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // An empty result hides the panel and leaves the previous list
                                    // in place.
                                    if (friends.size() == 0) {
                                        setVisibility(View.GONE);
                                    } else {
                                        setVisibility(View.VISIBLE);
                                        mFriends.clear();
                                        mFriends.addAll(friends);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed, and the panel stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
                }
            }
        });
        SceneCenter.getInstance().send(netScene);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closebtn:
                setVisibility(View.GONE);
                break;
            case R.id.add_friend:
                // Passes the shared set itself rather than a copy; an empty selection still sends
                // a request.
                addFriends(selectedUserIds);
                break;
        }
    }

    private void addFriends(Set<Long> userIds) {
        AddFriendScene mAddFriendScene = new AddFriendScene(userIds);
        mAddFriendScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object userData) {
                // Success shows a toast and notifies the listener. A failure is silent, and with
                // no activity nothing happens.
                if (flag == 0 && errCode == 0 && mActivity != null) {
                    String msg = mActivity.getResources().getString(R.string.moment_add_friend_success);
                    TGTToast.showToast(msg);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFriendsAdded();
                            }
                        }
                    });
                }
            }
        });
        SceneCenter.getInstance().send(mAddFriendScene);
        // The panel hides as soon as the request is sent, without waiting for the result.
        setVisibility(View.GONE);
    }

    /**
     * One recommended user parsed from a JSON object; the opt getters return defaults for missing
     * keys, so a missing userId becomes 0.
     */
    public static class Friend {

        public long userId;
        public String nickname;
        public String avatar;
        public String verifyInfo;
        public int sex;

        public Friend(JSONObject jsonObject) {
            this.userId = jsonObject.optLong("userId");
            this.nickname = jsonObject.optString("nickname");
            this.avatar = jsonObject.optString("avatar");
            this.verifyInfo = jsonObject.optString("v");
            this.sex = jsonObject.optInt("sex");
        }

    }

    /**
     * Grid adapter over mFriends, using each row's position as its item id.
     */
    private final class FriendsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused; the check icon is set here from the current selection.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.moment_advise_friends_item, parent, false);
            }
            Friend friend = mFriends.get(position);
            final ImageView mAvatar = (ImageView)ViewHolderUtil.findViewCached(convertView, R.id.avatar);
            TextView mName = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.name);
            ImageLoader.getInstance().displayImage(friend.avatar, mAvatar, DisplayUtils.avatarOptions);
            mName.setText(friend.nickname);
            ImageView checkBtn = (ImageView)ViewHolderUtil.findViewCached(convertView, R.id.check_btn);
            // Uses 98 for a selected user and 99 otherwise, the same values the tap handler
            // applies.
            SkinThemeManager.getInstance().addSkinAttr(checkBtn, new int[]{selectedUserIds.contains(friend.userId) ? 98 : 99}, SkinSupportType.Src);
            return convertView;
        }
    }

    /**
     * Called once, on the UI thread, after an add-friend request succeeds.
     */
    public interface AdviseListener {
        void onFriendsAdded();
    }

}
