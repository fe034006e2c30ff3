/*
 * Serves the message, friend and chat-room tabs of a ViewPager from a JSON page list, where each
 * page is an object with an id and a name. Only pages whose id is message, friend or chat are
 * kept. getItem maps a page's id to a lazily created, cached fragment of the matching kind, and
 * getPageTitle returns the page's name. updatePages removes every created fragment from the
 * FragmentManager, rebuilds the page list, drops the cached fragments and notifies, so the pager
 * builds new ones. It also keeps per-position flags for a page indicator and moves to page 1 when
 * the session fragment asks for contact management.
 */
package com.tencent.gamehelper.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.ui.contact.ChatRoomContactFragment;
import com.tencent.gamehelper.ui.contact.FriendContactFragment;
import com.tencent.gamehelper.ui.session.SessionFragment;
import com.tencent.gamehelper.view.pagerindicator.PageFlagProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragmentAdapter extends FragmentPagerAdapter implements SessionFragment.ContactManagementCallback, PageFlagProvider {

    /**
     * Every fragment createFragment has built, kept so updatePages can remove them from the
     * FragmentManager.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private SessionFragment sessionFragment;
    private FriendContactFragment friendFragment;
    private ChatRoomContactFragment chatRoomFragment;
    private List<JSONObject> pages = new ArrayList<JSONObject>();
    private ViewPager viewPager;
    private SparseBooleanArray pageFlags = new SparseBooleanArray();
    /**
     * Main-looper handler passed to FriendContactFragment.newInstance.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FragmentManager fragmentManager;

    /**
     * 更新tab，先移除Fragment，再刷新Adapter
     */
    public void updatePages(JSONArray array) {
        if (fragments != null) {
            // The removal is committed and run at once, so the old fragments are gone before
            // notifyDataSetChanged asks for new ones.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            // Lets the commit go through even after the host's state has been saved, at the cost
            // of that change not being restored.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        pages.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject page = array.optJSONObject(i);
            // This keeps a page only if it has an id and a name and, as in the constructor, its id
            // is one of message, friend or chat.
            if (page == null || !page.has("id") || !page.has("name") || !isSupportedPage(page.optString("id"))) {
                continue;
            }
            pages.add(page);
        }
        if (fragments != null) {
            fragments.clear();
        }
        // Clearing the cache makes createFragment build new instances the next time getItem runs.
        sessionFragment = null;
        friendFragment = null;
        chatRoomFragment = null;

        notifyDataSetChanged();
    }

    public MessageFragmentAdapter(FragmentManager fm, JSONArray pages) {
        super(fm);

        this.fragmentManager = fm;

        // Unlike updatePages this does not check for an id key, but a page without one gets an
        // empty id from optString, which isSupportedPage rejects anyway.
        this.pages.clear();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page == null || !page.has("name") || !isSupportedPage(page.optString("id"))){
                continue;
            }
            this.pages.add(page);
        }
    }

    /**
     * True only for the three ids this adapter can build fragments for.
     */
    private boolean isSupportedPage(String name) {
        return TextUtils.equals("message", name) ||
                TextUtils.equals("friend", name) ||
                TextUtils.equals("chat", name);
    }

    /**
     * Index of the first page whose id is message, or -1 when there is none.
     */
    public int getMessagePosition() {
        for (int i = 0; i < pages.size(); i++) {
            JSONObject item = pages.get(i);
            String id = item.optString("id");
            if (TextUtils.equals(id, "message")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions outside the page list return null.
        if (position >= 0 && position < pages.size()) {
            JSONObject item = pages.get(position);
            String key = item.optString("id");
            fragment = createFragment(key);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the page list get an empty title.
        if (position < 0 || position >= pages.size()) {
            return "";
        }

        JSONObject item = pages.get(position);
        return item.optString("name");
    }

    private Fragment createFragment(String name) {
        BaseFragment fragment = null;
        if (TextUtils.equals("message", name)) {
            if (sessionFragment == null) {
                sessionFragment = new SessionFragment();
                fragments.add(sessionFragment);
                sessionFragment.setContactManagementCallback(this);
            }
            fragment = sessionFragment;
        }
        else if (TextUtils.equals("friend", name)) {
            if (friendFragment == null) {
                friendFragment = FriendContactFragment.newInstance(handler, null);
                fragments.add(friendFragment);
            }
            fragment = friendFragment;
        }
        else if (TextUtils.equals("chat", name)) {
            if (chatRoomFragment == null) {
                chatRoomFragment = ChatRoomContactFragment.newInstance();
                fragments.add(chatRoomFragment);
            }
            fragment = chatRoomFragment;
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and request every page again after
        // notifyDataSetChanged, which updatePages depends on.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onContactManagement() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Flags are stored by position and are not shifted when updatePages changes the pages.
     */
    public void setPageFlag(int pos, boolean state) {
        pageFlags.put(pos, state);
    }

    @Override
    public boolean isPageFlagged(int pos) {
        // Positions never set read as false.
        return pageFlags.get(pos);
    }
}
