/*
 * Shows moment tabs in a ViewPager with a centered tab indicator, whose pages come from a tag list
 * fetched from the server for the current game. onViewCreated hides the action bar and wires the
 * pager, adapter and indicator with no tabs, then sends a SquareTagsScene. tagListCallback parses
 * the reply, swaps the shared tags list on the UI thread and refreshes the adapter and indicator.
 * TabPagerAdapter reads the same tags list to count pages, give them titles and pick the fragment
 * type for each one. Switching pages broadcasts a video-pause event.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.jump.FragmentFactory;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SquareTagsScene;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.EmptyFragment;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LobbyFragment extends MomentBaseFragment {
    private ParentViewPager viewPager;
    private CenterTabPageIndicator tabIndicator;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Shared by the callback and TabPagerAdapter; it is changed only on the UI thread and is
     * followed by notifyDataSetChanged, so the adapter's count stays in step.
     */
    private List<MomentTag> tags = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lobby, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = (BaseActivity)getActivity();
        // The host must be a BaseActivity with a support action bar, which is hidden here.
        activity.getSupportActionBar().hide();
        viewPager = (ParentViewPager)getView().findViewById(R.id.tgt_moment_viewpager);
        tabIndicator = (CenterTabPageIndicator)getView().findViewById(R.id.tgt_moment_indicator);
        tabIndicator.setTabStyle(R.attr.vpiLeagueTabPageIndicatorStyle);
        // The child fragment manager is used so tab fragments belong to this fragment; the adapter
        // has zero pages until tags arrive.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        loadTags();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Any page change asks playing videos to pause, with 0L as the payload.
                EventCenter.getInstance().postEvent(EventId.ON_MOMENT_VIDEO_PAUSE, 0L);
            }
        });
    }

    /**
     * Does nothing; tabs are loaded only once, in onViewCreated.
     */
    @Override
    public void onContentRefresh() {

    }

    private void loadTags() {
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game no request is sent and the pager stays empty.
        if (null != gameInfo) {
            SquareTagsScene scene = new SquareTagsScene(gameInfo.f_gameId);
            scene.setListener(tagListCallback);
            SceneCenter.getInstance().send(scene);
        }
    }

    private OnNetEndListener tagListCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject data, Object extra) {
            // Both codes must be 0 for the reply to be used; otherwise errMsg is shown as a toast.
            if (errCode == 0 && subCode == 0) {
                try {
                    JSONObject resp = data.getJSONObject("data");
                    JSONArray array = resp.getJSONArray("list");
                    // A missing lastUpdate reads as 0.
                    long lastUpdate = resp.optLong("lastUpdate");
                    long lastHotTime = GlobalPreferences.getInstance().getLong("MOMENT_LAST_HOT_TIME");
                    final List<MomentTag> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i ++) {
                        JSONObject valueObj = array.getJSONObject(i);
                        MomentTag tag = new MomentTag(valueObj);
                        list.add(tag);
                    }
                    // The list is built off the UI thread and handed over only if the fragment is
                    // still attached; the hot-time check below runs either way.
                    Activity activity = getActivity();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tags.clear();
                                tags.addAll(list);
                                pagerAdapter.notifyDataSetChanged();
                                tabIndicator.populateTabs();
                                // With zero or one tag the indicator is hidden, since there is
                                // nothing to switch between.
                                if (tags.size() <= 1) {
                                    tabIndicator.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    // Example: with a stored time of 100 and lastUpdate 120, ON_MOMENT_HOT_CHANGE
                    // is posted and 120 is stored; a later reply with 120 posts nothing.
                    if (lastUpdate > lastHotTime) {
                        EventCenter.getInstance().postEvent(EventId.ON_MOMENT_HOT_CHANGE, null);
                        GlobalPreferences.getInstance().putLong("MOMENT_LAST_HOT_TIME", lastUpdate);
                    }
                }
                catch (JSONException ex) {
                    // A malformed reply leaves the current tabs unchanged.
                    ex.printStackTrace();
                }
            }
            else {
                showToast(errMsg);
            }
        }
    };

    /**
     * One tab as sent by the server; missing fields read as empty strings and tagType 0, which
     * createFragment maps to EmptyFragment.
     */
    static final class MomentTag {
        public String tagName;
        public String tagId;
        public int tagType;

        public MomentTag(JSONObject obj) {
            tagName = obj.optString("tagName");
            tagId = obj.optString("tagId");
            tagType = obj.optInt("tagType");
        }
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keeps weak references by position, so the cache does not keep fragments alive; each
         * createFragment call replaces the entry for its position.
         */
        private Map<Integer, WeakReference<BaseContentFragment>> fragmentCache = new HashMap<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A cached fragment is reused only while it is still reachable and not added; a
            // cleared reference or a missing entry also leads to createFragment.
            BaseContentFragment fragment = null;
            if (fragmentCache.containsKey(position)) {
                WeakReference<BaseContentFragment> weakFrg = fragmentCache.get(position);
                if (null != weakFrg) {
                    fragment = weakFrg.get();
                    // a cached fragment that is already added is not handed out again
                    if (null != fragment && fragment.isAdded()) {
                        fragment = createFragment(position);
                    }
                }
            }
            return (fragment == null) ? createFragment(position) : fragment;
        }

        public BaseContentFragment createFragment(int position)  {
            BaseContentFragment fragment = null;
            MomentTag tag = tags.get(position);
            // tagType picks the page: 1 to 3 give FocusMomentFragment and 4 gives
            // NearFocusMomentFragment, both with tagId parsed as a long; 1000 to 1003 pass tagId
            // to FragmentFactory as a url; 1004 and 1005 pass it as a numeric channelId together
            // with tagName; any other value gets EmptyFragment.
            switch(tag.tagType) {
                case 1:
                case 2:
                case 3:
                    fragment = new FocusMomentFragment();
                    Bundle b = new Bundle();
                    b.putLong("tagId", StringUtils.parseLong(tag.tagId));
                    b.putInt("tagType", tag.tagType);
                    fragment.setArguments(b);
                    break;
                case 4:
                    fragment = new NearFocusMomentFragment();
                    b = new Bundle();
                    b.putLong("tagId", StringUtils.parseLong(tag.tagId));
                    b.putInt("tagType", tag.tagType);
                    fragment.setArguments(b);
                    break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                    FragmentFactory.FragmentParams params = new FragmentFactory.FragmentParams();
                    params.type = tag.tagType;
                    params.url = tag.tagId;
                    fragment = FragmentFactory.createFragment(params);
                    break;
                case 1004:
                case 1005:
                    params = new FragmentFactory.FragmentParams();
                    params.type = tag.tagType;
                    params.channelId = StringUtils.parseLong(tag.tagId);
                    params.channelName = tag.tagName;
                    fragment = FragmentFactory.createFragment(params);
                    break;
                default:
                    fragment = new EmptyFragment();
                    break;
            }
            // Only a non-null fragment is cached.
            if (null != fragment) {
                WeakReference<BaseContentFragment> reference = new WeakReference<BaseContentFragment>(fragment);
                fragmentCache.put(position, reference);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and count both read tags directly, so they change with each swap in the
            // callback.
            return tags.get(position).tagName;
        }

        @Override
        public int getCount() {
            return tags.size();
        }
    }
}
