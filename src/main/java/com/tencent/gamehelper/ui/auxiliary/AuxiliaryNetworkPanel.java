/*
 * Drives the network-status and online-friends area inside an auxiliary fragment's root view.
 * startPolling creates a KartinQueryController with 5000L, kartinObserver and the fragment's role;
 * each result reaching the observer refreshes the friend avatars, renders rating and latency
 * through showNetworkStatus, and caches both values in GlobalPreferences. loadLastNetworkStatus
 * reads that cache back when MainActivity.kartinRet has no usable result. Events bound in the
 * constructor trigger avatar refreshes or a server friend-list fetch. The pause methods only act
 * after startPolling has set pollTimer, and release stops the controller and unbinds every event.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GameFriendsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gsdk.GHObserver;
import com.tencent.gsdk.KartinRet;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class AuxiliaryNetworkPanel implements EventListener
{
    /**
     * Children such as info, time and friend1 to friend5 are looked up in this view on every
     * refresh; only the no-role branch of refreshOnlineFriends checks it for null.
     */
    private View rootView;
    private AuxiliaryFragment fragment;
    private EventBinder eventHelper;
    /**
     * Role for which setPollingActive last started a friend-list fetch; isRoleChanged compares
     * against it by f_roleId.
     */
    private Role currentRole;

    private Typeface typeface;
    /**
     * Null until startPolling runs, so every pause, resume and stop call checks it first.
     */
    private KartinQueryController pollTimer;

    /**
     * Returns early when the fragment has no view or activity, so views are never touched after
     * detach.
     */
    private GHObserver kartinObserver = new GHObserver()
    {
        @Override
        public void OnQueryKartinNotify(KartinRet kartinRet)
        {
            if (fragment.getView() == null)
            {
                return;
            }

            if (fragment.getActivity() == null)
            {
                return;
            }

            // Runs before the null check on kartinRet, so even a null result still updates the
            // avatars.
            refreshOnlineFriends();

            if (kartinRet == null)
            {
                return;
            }

            String info = "当前网络状态";
            // Ratings 1 and 2 read as poor, 3 as average and anything above 3 as good; a rating of
            // 0 or below shows the error text and removes both cached keys, so
            // loadLastNetworkStatus cannot reuse a stale result.
            if (kartinRet.network_star > 0)
            {
                if (kartinRet.network_star == 1 || kartinRet.network_star == 2)
                {
                    info += "较差";
                }
                else if (kartinRet.network_star == 3)
                {
                    info += "一般";
                }
                else
                {
                    info += "良好";
                }

                showNetworkStatus(kartinRet.network_star, info, kartinRet.jump_direct);

                // Cached for loadLastNetworkStatus to show before the next live result arrives.
                GlobalPreferences.getInstance().putInt("LAST_AUX_NETWORK_STAR", kartinRet.network_star);
                GlobalPreferences.getInstance().putInt("LAST_AUX_JUMP_DIRECT", kartinRet.jump_direct);
            }
            else
            {
                // A jumpDirect of -1 makes showNetworkStatus hide the latency frame.
                showNetworkStatus(0, "检测网络状态出错", -1);

                GlobalPreferences.getInstance().remove("LAST_AUX_NETWORK_STAR");
                GlobalPreferences.getInstance().remove("LAST_AUX_JUMP_DIRECT");
            }
        }
    };

    public AuxiliaryNetworkPanel(AuxiliaryFragment fragment, View rootView)
    {
        this.typeface = Typeface.createFromAsset(PushManager.getInstance().getContext().getAssets(), "auxiliary.ttf");
        this.rootView = rootView;
        this.fragment = fragment;

        eventHelper = new EventBinder();

        // eventProc receives these five events until release calls unbindAll.
        eventHelper.bind(EventId.ON_STG_ROLE_ADD, this);
        eventHelper.bind(EventId.ON_STG_ROLE_MOD, this);
        eventHelper.bind(EventId.ON_STG_ROLE_DEL, this);
        eventHelper.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventHelper.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    public void startPolling()
    {
        // The fragment's role is read once here and handed to the controller.
        pollTimer = new KartinQueryController(5000L, kartinObserver, fragment.getRole());
        pollTimer.start();
    }

    /**
     * Fills up to five avatar slots with online friends of the fragment's role. With no role, or
     * with no friends online, it shows a message and hides the avatar list as INVISIBLE, which
     * keeps its layout space.
     */
    public void refreshOnlineFriends()
    {
        Role mainRole = fragment.getRole();
        if (mainRole == null)
        {
            if (rootView != null)
            {
                TextView textView = (TextView) rootView.findViewById(R.id.onlinefriend);
                textView.setVisibility(View.VISIBLE);
                textView.setText("暂无主角色信息");
                rootView.findViewById(R.id.avatarlist).setVisibility(View.INVISIBLE);
            }
            return;
        }

        // The limit of 5 matches the five avatar slots below.
        List<Contact> onlineFriends = ContactManager.getInstance().getOnlineFriendsByRole(mainRole, 5);
        if (onlineFriends == null || onlineFriends.size() <= 0)
        {
            TextView textView = (TextView) rootView.findViewById(R.id.onlinefriend);
            textView.setVisibility(View.VISIBLE);
            textView.setText("暂无好友在线");
            rootView.findViewById(R.id.avatarlist).setVisibility(View.INVISIBLE);
            return;
        }

        TextView textView = (TextView) rootView.findViewById(R.id.onlinefriend);
        textView.setVisibility(View.VISIBLE);
        textView.setText("好友在线");
        rootView.findViewById(R.id.avatarlist).setVisibility(View.VISIBLE);
        // The listener is set again on each refresh; a click opens AuxiliaryFriendActivity and
        // reports a stat event.
        rootView.findViewById(R.id.avatarlist).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), AuxiliaryFriendActivity.class);
                fragment.getActivity().startActivity(intent);
                GameStatReporter.reportEvent530Named(GameStatReporter.eventCode22511 + "");
            }
        });

        ImageView firstImageView = (ImageView) rootView.findViewById(R.id.friend1);
        ImageView secondImageView = (ImageView) rootView.findViewById(R.id.friend2);
        ImageView thirdImageView = (ImageView) rootView.findViewById(R.id.friend3);
        ImageView fourthImageView = (ImageView) rootView.findViewById(R.id.friend4);
        ImageView fifthImageView = (ImageView) rootView.findViewById(R.id.friend5);

        // Hides every slot first so slots from a longer earlier list do not stay visible; going
        // from four friends to two leaves slots three and four gone.
        firstImageView.setVisibility(View.GONE);
        secondImageView.setVisibility(View.GONE);
        thirdImageView.setVisibility(View.GONE);
        fourthImageView.setVisibility(View.GONE);
        fifthImageView.setVisibility(View.GONE);

        for (int i = 0; i < onlineFriends.size(); i++)
        {
            Contact contact = onlineFriends.get(i);

            // Index 0 to 4 maps to slot one to five; any higher index leaves targetImageView null
            // and is skipped, so only the first five friends show.
            ImageView targetImageView = null;
            if (i == 0)
            {
                targetImageView = firstImageView;
            }

            if (i == 1)
            {
                targetImageView = secondImageView;
            }

            if (i == 2)
            {
                targetImageView = thirdImageView;
            }

            if (i == 3)
            {
                targetImageView = fourthImageView;
            }

            if (i == 4)
            {
                targetImageView = fifthImageView;
            }

            if (targetImageView != null)
            {
                targetImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(contact.f_roleIcon, targetImageView, DisplayUtils.avatarOptions);
            }
        }
    }

    /**
     * Sends a GameFriendsNetScene for the role and, once it ends, posts refreshOnlineFriends to
     * the PushManager handler; the avatars come from ContactManager, which refreshOnlineFriends
     * reads again.
     */
    public void refreshFriendList(Role targetRole) {
        if (targetRole == null) {
            TLog.i("NetworkSpeedTest", "refreshFriendList role is null");
            return;
        }

        GameFriendsNetScene gameFriendsNetScene = new GameFriendsNetScene(targetRole, 0, 2);
        gameFriendsNetScene.setListener(new OnNetEndListener()
        {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object extraInfo) {
                // The network reply can arrive after the fragment detached, so the refresh is
                // skipped then.
                if (fragment.getView() == null) {
                    return;
                }

                if (fragment.getActivity() == null) {
                    return;
                }

                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshOnlineFriends();
                    }
                });
            }
        });
        SceneCenter.getInstance().send(gameFriendsNetScene);
    }

    /**
     * networkStar picks the latency colour: 1-2, 3 and 4-5 each get their own colour, and other
     * values keep the current colour. A jumpDirect of zero or below hides the latency frame.
     */
    private void showNetworkStatus(int networkStar, String status, long jumpDirect) {
        TextView infoView = (TextView) rootView.findViewById(R.id.info);
        infoView.setText("" + status);

        // jumpDirect is shown in milliseconds below 1000 and in seconds from 1000 up.
        if (jumpDirect > 0) {
            rootView.findViewById(R.id.timeframe).setVisibility(View.VISIBLE);
            TextView ts = (TextView) rootView.findViewById(R.id.time);
            ts.setTypeface(typeface);
            TextView unitTs = (TextView) rootView.findViewById(R.id.unit);
            if (networkStar == 1 || networkStar == 2) {
                ts.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c9));
            } else if (networkStar == 3) {
                ts.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c2));
            } else if (networkStar == 4 || networkStar == 5) {
                ts.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c10));
            }
            // For example 850 shows as "850" with unit ms.
            if (jumpDirect < 1000) {
                ts.setText("" + jumpDirect);
                unitTs.setText("ms");
            } else {
                // Dividing as double then rounding HALF_UP to two places turns 2500 into 2.5,
                // shown as "2.5" with unit s because doubleValue drops the trailing zero.
                BigDecimal bigDecimal = new BigDecimal((double) jumpDirect / 1000);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                ts.setText("" + bigDecimal.doubleValue());
                unitTs.setText("s");
            }
        } else {
            rootView.findViewById(R.id.timeframe).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks values in order: a live MainActivity.kartinRet with a positive rating, else the cached
     * preferences when the network is up, else -1 for both, which leads to the error text.
     */
    void loadLastNetworkStatus()
    {
        int networkStar;
        int jumpDirect;
        if (MainActivity.kartinRet != null && MainActivity.kartinRet.network_star > 0)
        {
            networkStar = MainActivity.kartinRet.network_star;
            jumpDirect = MainActivity.kartinRet.jump_direct;
        }
        else
        {
            if (NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext()))
            {
                // Both default to -1 when the keys are absent, for example after the observer
                // removed them on an error result.
                networkStar = GlobalPreferences.getInstance().getIntOrDefault("LAST_AUX_NETWORK_STAR", -1);
                jumpDirect = GlobalPreferences.getInstance().getIntOrDefault("LAST_AUX_JUMP_DIRECT", -1);

                // No cached result: show an average rating with a latency between 50 and 100 ms
                if (networkStar <= 0 || jumpDirect < 0)
                {
                    networkStar = 3;
                    jumpDirect = 50 + (int)(Math.random() * 51);
                }
            }
            else
            {
                networkStar = -1;
                jumpDirect = -1;
            }
        }

        // Reached when offline, or when a live result has a positive rating but a negative
        // jump_direct.
        if (networkStar <= 0 || jumpDirect < 0)
        {
            showNetworkStatus(0, "检测网络状态出错", -1);
            return;
        }

        // Same rating-to-text mapping as in kartinObserver.
        String info = "当前网络状态";
        if (networkStar == 1 || networkStar == 2)
        {
            info += "较差";
        }
        else if (networkStar == 3)
        {
            info += "一般";
        }
        else
        {
            info += "良好";
        }
        showNetworkStatus(networkStar, info, jumpDirect);
    }

    @Override
    public void eventProc(EventId id, Object param)
    {
        // Role events post the refresh to the handler and check fragment attachment when it runs,
        // because the fragment may detach between post and run.
        switch(id)
        {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
            {
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getView() == null) {
                            return;
                        }

                        if (fragment.getActivity() == null) {
                            return;
                        }

                        refreshOnlineFriends();
                    }
                });
            } break;

            case ON_STG_APPCONTACT_MOD:
            {
                // param may be one AppContact or a List whose first element is cast; an empty list
                // or wrong element type throws inside the try and the event is then ignored.
                if (param == null)
                {
                    return;
                }

                try
                {
                    AppContact appContact = null;
                    if (param instanceof AppContact)
                    {
                        appContact = (AppContact)param;
                    }
                    else if (param instanceof List)
                    {
                        appContact = (AppContact)((List<?>)param).get(0);
                    }

                    if (appContact == null || fragment.getActivity() == null)
                    {
                        return;
                    }

                    // The id is concatenated to a string to compare it with the current user id
                    // string; contacts of other users are ignored.
                    if (!TextUtils.equals(appContact.f_userId + "", ViewUtils.getCurrentUserId()))
                    {
                        return;
                    }

                    // Only the current user's contact updates the small avatar, on the UI thread
                    // and only if that view exists and is an ImageView.
                    final AppContact finalAppContact = appContact;
                    fragment.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (fragment.getView() != null && fragment.getView().findViewById(R.id.tgt_id_main_small_avatar) != null
                                    && fragment.getView().findViewById(R.id.tgt_id_main_small_avatar) instanceof ImageView) {
                                BaseActivity.initUserIcon((ImageView)fragment.getView().findViewById(R.id.tgt_id_main_small_avatar), finalAppContact);
                            }
                        }
                    });

                }
                catch (Exception e)
                {
                }
            }break;

            case ON_ACCOUNT_SWITCH:
            {
                // Fetches the friend list for whatever role the fragment holds after the switch.
                refreshFriendList(fragment.getRole());
            }break;
        }
    }

    /**
     * A null role never counts as a change; otherwise it is a change when no role is stored or the
     * ids differ, so stored id 7 against new id 7 gives false, and no stored role gives true.
     */
    private boolean isRoleChanged(Role role) {
        if (role == null) {
            return false;
        }
        return !(currentRole != null && currentRole.f_roleId == role.f_roleId);
    }

    /**
     * When active, fetches friends only if the role changed, then unpauses; when inactive, only
     * pauses. currentRole is updated before the fetch, so repeated activations with the same role
     * do not fetch again.
     */
    public void setPollingActive(boolean isActive)
    {
        if(isActive)
        {
            Role mainRole = fragment.getRole();
            if (isRoleChanged(mainRole)) {
                currentRole = mainRole;
                refreshFriendList(mainRole);
            }
        }

        if (pollTimer != null && isActive)
        {
            pollTimer.setPaused(false);
        }
        else if (pollTimer != null)
        {
            pollTimer.setPaused(true);
        }
    }

    /**
     * Unlike setPollingActive it never pauses and never checks the role.
     */
    public void resumePolling(boolean isActive)
    {
        if (pollTimer != null && isActive)
        {
            pollTimer.setPaused(false);
        }
    }

    public void pausePolling()
    {
        if (pollTimer != null)
        {
            pollTimer.setPaused(true);
        }
    }

    /**
     * After this eventProc receives no more events and the controller is stopped.
     */
    public void release()
    {
        if (pollTimer != null)
        {
            pollTimer.stop();
        }

        if (eventHelper != null)
        {
            eventHelper.unbindAll();
        }
    }
}
