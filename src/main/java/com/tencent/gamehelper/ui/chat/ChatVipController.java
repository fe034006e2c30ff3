/*
 * Keeps a horizontal strip of chat room VIPs in sync with the server and with live enter and exit
 * events. A paged request through SceneCenter fills the list. The scroll listener asks for the
 * next page when a drag ends on the last item. Event callbacks add or remove single VIPs. Network
 * and event callbacks dedupe by role id in roleIds on their own threads, then post the adapter
 * change and refreshView to the main handler. bindRecyclerView must run before reload,
 * setScrollListening or any callback, and destroy unbinds the events bound in the constructor.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.ChatVip;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GetSpecialOnlinesScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天室贵宾控制器
 */
public class ChatVipController implements EventListener {
    private Context context;
    private RecyclerView recyclerView;
    private ChatVipAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RoleFriendShip friendShip;

    // 是否监听滚动加载更多
    private boolean scrollListening;

    /**
     * Page last requested, counted from 1: reload sets it to 1 and the scroll listener bumps it
     * before each next-page request.
     */
    private int pageIndex;
    /**
     * Set from the response's pageCount and read by the scroll listener to decide whether another
     * page may be requested.
     */
    private boolean hasNextPage;
    // Both are read and changed on the main thread, the net looper and the event looper.
    private List<ChatVip> vipList = new CopyOnWriteArrayList<>();
    private List<Long> roleIds = new CopyOnWriteArrayList<>();
    private Handler mainHandler = PushManager.getInstance().getHandler();

    /**
     * Handed to the adapter; setMaxCount ignores values of zero or less, so 0 stays until a
     * positive value is set.
     */
    private int maxCount = 0;

    // 首项未完全可见时增加左边padding
    private boolean paddingEnabled;

    // 仅有一个头部或者只有一个贵宾的时候是否隐藏
    private boolean singleItemHidden;

    // 贵宾点击模式
    private int clickMode = 0;

    // 退出监听是否开启
    private boolean exitEnabled = true;

    // 是否已经滚动过
    private boolean hasScrolled;

    // 列表加载回调
    private OnNetEndListener netCallback = new OnNetEndListener() {
        // Runs off the main thread. Only a response with errType and errCode both 0 is parsed.
        // After a failed one, hasNextPage keeps its value and an empty list is still posted, so
        // refreshView still updates visibility.
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object callbackData) {
            final List<ChatVip> vipTmpList = new ArrayList<>();
            if (errType == 0 && errCode == 0 && data != null) {
                JSONObject tmp = data.optJSONObject("data");
                if (tmp != null) {
                    // For example, with pageCount 3, page 2 leaves a next page and page 3 ends
                    // paging.
                    hasNextPage = tmp.optInt("pageCount") > pageIndex;
                    JSONArray dataList = tmp.optJSONArray("list");
                    if (dataList != null && dataList.length() > 0) {
                        for (int i = 0; i < dataList.length(); i++) {
                            ChatVip chatVip = ChatVip.parseJson(dataList.optJSONObject(i));
                            // Skips role ids already shown, whether from an earlier page or a live
                            // enter event, and records new ones at once so repeats later in the
                            // same page are also dropped.
                            if (!roleIds.contains(chatVip.roleId)) {
                                vipTmpList.add(chatVip);
                                roleIds.add(chatVip.roleId);
                            }
                        }
                    }
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addVips(vipTmpList);
                    refreshView();
                }
            });
        }
    };

    // 滚动监听
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set when the user starts dragging, so only a user drag, not a programmatic smooth scroll
        // from refreshView, can trigger loading.
        boolean wasDragging;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // 拖动
                wasDragging = true;
            } else if (wasDragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 拖动结束
                // 可以加载更多
                if (hasNextPage && scrollListening) {
                    // Loads only when the last adapter item is visible. wasDragging is cleared
                    // only here, so a drag that ends elsewhere still counts at the next idle
                    // state.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        wasDragging = false;
                        pageIndex++;
                        loadNextPage();
                    }
                }
            }
        }
    };

    // 聊天室实时进入退出事件监听
    private EventBinder eventCenter = new EventBinder();

    /**
     * Registers for both VIP events at construction; destroy must be called to unbind them.
     */
    public ChatVipController() {
        eventCenter.bind(EventId.ON_CHAT_VIP_ENTER, this);
        eventCenter.bind(EventId.ON_CHAT_VIP_EXIT, this);
    }

    public void bindRecyclerView(RecyclerView rv) {
        recyclerView = rv;
        context = recyclerView.getContext();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // friendShip and clickMode are read only here, so setFriendShip and setClickMode must come
        // before this call to reach the adapter; maxCount is also pushed later by setMaxCount.
        adapter = new ChatVipAdapter(context, vipList, friendShip);
        adapter.setMaxCount(maxCount);
        adapter.setClickMode(clickMode);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts over from page 1 with empty dedupe and VIP lists. scrollListening and paddingEnabled
     * are cleared, so callers turn them back on after reload; the view changes only when the
     * response is posted back.
     */
    public void reload() {
        pageIndex = 1;
        scrollListening = false;
        hasNextPage = true;
        paddingEnabled = false;
        roleIds.clear();
        vipList.clear();
        loadNextPage();
    }

    public void setFriendShip(RoleFriendShip friendShip) {
        this.friendShip = friendShip;
    }

    /**
     * Needs bindRecyclerView first, as it touches recyclerView. Passing false here also detaches
     * the listener, while reload clears only the flag.
     */
    public void setScrollListening(boolean scrollListening) {
        this.scrollListening = scrollListening;
        if (this.scrollListening) {
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Does nothing while friendShip is null, so no page is fetched until setFriendShip has run.
     */
    private void loadNextPage() {
        if (friendShip != null) {
            GetSpecialOnlinesScene onlinesScene = new GetSpecialOnlinesScene(friendShip, 2, pageIndex);
            onlinesScene.setListener(netCallback);
            SceneCenter.getInstance().send(onlinesScene);
        }
    }

    public void setMaxCount(int maxCount) {
        if (maxCount > 0) {
            this.maxCount = maxCount;
            if (adapter != null) {
                adapter.setMaxCount(this.maxCount);
            }
        }
    }

    /**
     * Stored only; the adapter picks it up in bindRecyclerView.
     */
    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    @Override
    public void eventProc(EventId eventid, Object param) {
        switch (eventid) {
            case ON_CHAT_VIP_ENTER:
                // Events for other rooms are dropped: groupId must equal friendShip.f_roleId.
                if (param != null && param instanceof JSONObject) {
                    JSONObject data = (JSONObject) param;
                    long groupId = StringUtils.getJsonLong(data, "groupId");
                    if (friendShip != null && groupId == friendShip.f_roleId) {
                        final ChatVip vip = new ChatVip();
                        long fromRoleId = StringUtils.getJsonLong(data, "fromRoleId");
                        if (!roleIds.contains(fromRoleId)) {
                            vip.roleId = fromRoleId;
                            vip.border = data.optString("border");
                            vip.avatar = data.optString("avatar");
                            vip.sex = data.optInt("sex");
                            vip.userId = data.optLong("userId");
                            vip.vest = data.optInt("vest");
                            vip.jumpType = data.optInt("jumpType");
                            // The id is recorded on the event thread before the main thread adds
                            // the vip, so a repeat event or a page arriving in between is deduped.
                            roleIds.add(vip.roleId);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addVip(vip);
                                    refreshView();
                                }
                            });
                        }
                    }
                }
                break;
            case ON_CHAT_VIP_EXIT:
                // exitEnabled starts true, and a fromRoleId of 0 is never removed.
                if (exitEnabled && param != null && param instanceof JSONObject) {
                    JSONObject data = (JSONObject) param;
                    long groupId = StringUtils.getJsonLong(data, "groupId");
                    if (friendShip != null && groupId == friendShip.f_roleId) {
                        long fromRoleId = StringUtils.getJsonLong(data, "fromRoleId");
                        if (roleIds.contains(fromRoleId) && fromRoleId != 0) {
                            // Looks in vipList, the list handed to the adapter; if no entry
                            // matches, roleIds keeps the id.
                            for (final ChatVip vip : vipList) {
                                if (vip.roleId == fromRoleId) {
                                    // fromRoleId is a long, so this resolves to remove(Object)
                                    // with a boxed Long and removes the id, not an index.
                                    roleIds.remove(fromRoleId);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.removeVip(vip);
                                            refreshView();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs on the main thread after each change. The count is taken after the header is added or
     * removed, so with singleItemHidden set it can include the header.
     */
    private void refreshView() {
        if (singleItemHidden) {
            // 添加头部
            adapter.addHeader();
        } else {
            // 移除头部
            adapter.removeHeader();
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            // 数量为0，不显示
            recyclerView.setVisibility(View.GONE);
        } else {
            // 是否当只显示1个贵宾的时候隐藏
            if (singleItemHidden && count == 1) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // 首次直接定位到末尾，之后平滑滚动
            if (hasScrolled) {
                recyclerView.smoothScrollToPosition(count - 1);
            } else {
                layoutManager.scrollToPosition(count - 1);
                hasScrolled = true;
            }
            if (paddingEnabled) {
                // 是否设置内容不足的时候左边内容间距
                if (layoutManager.findFirstCompletelyVisibleItemPosition() < 1) {
                    int left = DisplayUtils.dipToPx(context, 10);
                    recyclerView.setPadding(left, recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                } else {
                    recyclerView.setPadding(0, recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                }
            }
        }
    }

    public void setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
    }

    /**
     * Unbinds both events; the scroll listener stays attached unless setScrollListening(false) was
     * called.
     */
    public void destroy() {
        eventCenter.unbindAll();
    }
}
