/*
 * Shows a role's attribute page: a list whose header and rows come from a per-game
 * HomePagePresenter and BaseHomePageAdapter, plus a bottom bar for chatting, unblocking or sharing
 * a QR code. onViewCreated wires the views, then initPresenter reads the contact and role keys
 * from the host intent, then initRoleList builds the presenter and adapters. Whether contactId
 * equals the signed-in account's current role picks the path. On one's own page the bottom bar is
 * set at once. On another's page it waits for onDataLoaded to supply userId, realUserId and
 * canChat. The presenter answers through the overridden callbacks, which refill the list, switch
 * the footer and stop the swipe spinner.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.adapter.BasePersonHomeAdapter;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageEventHandler;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseListView;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「角色属性页面」Fragment
 */
public class RoleAttributeFragment extends HomePageBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View sendMsgLayout;
    private View shareBtn;
    private View removeBlacklistBtn;
    private View bottomLayout;
    private SwipeRefreshLayout refreshLayout;
    private HomePageBaseListView listView;
    private RoleAttributeAdapter adapter;
    private BaseHomePageAdapter headerView;
    private View progressLayout;
    /**
     * Stays -1 until onDataLoaded parses realUserId. updateBottomBar offers the share bar only
     * while this is zero or less.
     */
    private long realUserId = -1;
    /**
     * Id of the role whose page this is, from the KEY_CHAT_CONTACT_PRIMARY_KEY extra, or -1 when
     * the extra is missing.
     */
    private long contactId;
    /**
     * Role key handed on to ChatActivity. It falls back to the current role's id when the extra is
     * missing or not positive.
     */
    private long roleKey;
    /**
     * The signed-in account's current role id, or -1 when there is none. Comparing contactId with
     * it separates one's own page from another's.
     */
    private long currentRoleId;
    /**
     * Keyed by game id. initRoleList's put replaces whatever initPresenter put for the same game,
     * so the presenter's init receives a single RoleModel holding only contactId.
     */
    private SparseArray<List<Role>> roleListMap = new SparseArray<List<Role>>();
    /**
     * Written only by onDataLoaded, so on one's own page it stays false and the send-message entry
     * stays hidden.
     */
    private boolean canChat;
    private TitleListener titleListener;
    /**
     * Last reply passed to onDataLoaded, read by the admin title taps. It stays null on one's own
     * page because onDataLoaded skips that case.
     */
    private JSONObject roleInfoJson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.role_attribute_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // controller must exist before initViews, which hands it to the list as header scroll
        // listener. initPresenter needs the views, since it may show removeBlacklistBtn.
        // initRoleList needs the contactId and currentRoleId that initPresenter sets.
        controller = new HomePageEventHandler(this);
        pageData = controller.getPageInfo();
        initViews(view);
        initPresenter();
        initRoleList();
    }

    private void initViews(View view) {
        sendMsgLayout = view.findViewById(R.id.send_msg_layout);
        shareBtn = view.findViewById(R.id.share_app_btn);
        removeBlacklistBtn = view.findViewById(R.id.remove_blacklist_btn);

        // Both start unclickable. updateBottomBar sets a click listener only on the view it shows,
        // which makes that view clickable again.
        sendMsgLayout.setClickable(false);
        shareBtn.setClickable(false);

        bottomLayout = view.findViewById(R.id.bottom_layout);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        listView = (HomePageBaseListView) view.findViewById(R.id.home_page_listview);
        listView.setHeaderScrollListener(controller);

        adapter = new RoleAttributeAdapter(getActivity());
        listView.setAdapter(adapter);

        progressLayout = view.findViewById(R.id.progress_layout);

        // Holds the last five tap times, oldest first, all 0 at the start, so no tap passes the
        // check until five real taps exist.
        final long[] clickTimes = new long[5];
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            View actionBarView = actionBar != null ? actionBar.getCustomView() : null;
            if (actionBarView != null) {
                // 管理员在5秒内连续点击标题5次，复制角色调试信息
                actionBarView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap shifts the times left and appends now. For example, taps at 0,
                        // 1, 2, 3 and 4.5 s leave clickTimes[0] at 0, which is at least 4.5 s
                        // minus 5 s, so the fifth tap fires. A sixth tap at 5.5 s would compare 1
                        // s against 0.5 s and fire again.
                        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                        if (clickTimes[0] >= System.currentTimeMillis() - 5000) {
                            AppContact contact = AppContactManager.getInstance().getMySelfContact();
                            // Only an account whose own contact has f_isAdmin set to 1 gets the
                            // text. For any other account the taps do nothing and the times are
                            // kept.
                            if (contact != null && contact.f_isAdmin == 1) {
                                StringBuilder sb = new StringBuilder();
                                // Without a loaded reply, or with no "data" object in it, only the
                                // role id is written.
                                if (roleInfoJson != null && roleInfoJson.optJSONObject("data") != null) {
                                    JSONObject data = roleInfoJson.optJSONObject("data");
                                    sb.append("Uin：").append(data.optString("uin"))
                                            .append("\nUserID：").append(data.optString("userId"))
                                            .append("\nRoleId：").append(contactId)
                                            .append("\nName：").append(data.optString("roleName"))
                                            .append("\nJob：").append(data.optString("jobName"))
                                            .append("\nLevel：Lv").append(data.optString("level"));
                                } else {
                                    sb.append("\nRoleId").append(contactId);
                                }
                                // The text is Base64 encoded before going to the clipboard. After
                                // a copy every time is reset to 0, so five fresh taps are needed
                                // for the next copy.
                                ViewUtils.copyToClipboard(Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT));
                                for (int i = 0; i < clickTimes.length; i++) {
                                    clickTimes[i] = 0;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void initPresenter() {
        Intent intent = getActivity().getIntent();
        // -1 when the extra is missing. launch never starts this page with a contact id of zero or
        // less.
        contactId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        roleKey = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        if (roleKey <= 0) {
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            if (currentRole != null) {
                roleKey = currentRole.f_roleId;
            }
        }
        GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        // -1 when no game is current. The game id keys roleListMap and picks the presenter and
        // header adapter types in setupAdapters.
        pageData.gameId = currentGame == null ? -1 : currentGame.f_gameId;
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        currentRoleId = currentRole == null ? -1 : currentRole.f_roleId;
        // The two seeding branches exclude each other through the contactId checks. One's own role
        // takes its title and list entry from RoleManager, another's from ContactManager. When
        // neither store knows the id, no title is set here.
        Role role = RoleManager.getInstance().getRoleByRoleId(contactId);
        if (role != null && contactId == currentRoleId) {
            if (titleListener != null) {
                titleListener.updateTitle(role.f_roleName);
            }
            List<Role> roles = new ArrayList<>();
            RoleModel model = new RoleModel();
            model.f_roleId = role.f_roleId;
            model.f_roleName = role.f_roleName;
            model.f_roleIcon = role.f_roleIcon;
            roles.add(model);
            roleListMap.put(pageData.gameId, roles);
        }
        Contact contact = ContactManager.getInstance().getContact(contactId);
        if (contact != null && contactId != currentRoleId) {
            if (titleListener != null) {
                titleListener.updateTitle(contact.f_roleName);
            }
            List<Role> roles = new ArrayList<>();
            RoleModel model = new RoleModel();
            model.f_roleId = contact.f_roleId;
            model.f_roleName = contact.f_roleName;
            model.f_roleIcon = contact.f_roleIcon;
            roles.add(model);
            roleListMap.put(pageData.gameId, roles);
        }
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        // myUserId is compared with pageData.userId in updateBottomBar and setupAdapters to tell
        // one's own page from another's.
        pageData.myUserId = StringUtils.parseLong(info.userId);
        // The unblock button is shown early when the contact's user is blacklisted for this
        // account. Contacts with no user id (0 or less) are not checked.
        if (contact != null && contact.f_userId > 0 && AppFriendShipManager.getInstance().isAppBlacklist(contact.f_userId, pageData.myUserId)) {
            removeBlacklistBtn.setVisibility(View.VISIBLE);
            removeBlacklistBtn.setOnClickListener(this);
        }
        GameStatReporter.reportGameRoleEvent21423(pageData.gameId, contactId);
        GameStatReporter.reportGameRoleEvent21424(pageData.gameId, contactId);
    }

    public void setTabInfo(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    private void initRoleList() {
        List<Role> roleList = new ArrayList<>();
        RoleModel model = new RoleModel();
        model.f_roleId = contactId;
        roleList.add(model);
        roleListMap.put(pageData.gameId, roleList);
        // On one's own page the viewed user is the signed-in user. pageData.userId must be set
        // before setupAdapters passes it to the presenter and header, and the bottom bar can be
        // decided at once.
        if (contactId == currentRoleId) {
            pageData.userId = pageData.myUserId;
            updateBottomBar();
            setupAdapters();
        } else {
            setupAdapters();
            // reloadData asks nothing for another's role (the game's presenter loads another's page from its
            // role list), so the role's card is asked as the page's refresh asks it
            presenter.onPageReady();
        }
    }

    private void setupAdapters() {
        // A presenter is made only when none exists or the game changed, so later calls keep the
        // one already initialised. Its init gets pageData.userId as it stands now, which on
        // another's page is before onDataLoaded has set it.
        if (presenter == null || presenter.getGameType() != pageData.gameId) {
            presenter = HomePagePresenter.create(getActivity(), pageData.gameId, this);
            if (controller != null && controller.getPageInfo() != null) {
                presenter.init(pageData.userId, pageData.myUserId, pageData.gameId, roleListMap);
            }
        }
        listView.setItemListener(presenter);
        // Tells the presenter to use cached roles, so it starts from the single-role list in
        // roleListMap.
        presenter.setUseCachedRoles(true);

        // The header adapter is likewise recreated only per game. The presenter holds it as the
        // role card holder, it holds the presenter as its controller, and the list adapter draws
        // through it.
        if (headerView == null || headerView.getGameType() != pageData.gameId) {
            headerView = BaseHomePageAdapter.create(getActivity(), getActivity(), pageData.gameId);
            presenter.setRoleCardHolder(headerView);
            headerView.setController(presenter);
            headerView.setRoleIds(pageData.userId, pageData.myUserId);
            headerView.setFragment(this);
            adapter.setPersonHomeView(headerView);
        }
        // The list is first filled with whatever items the presenter already has. reloadData then
        // asks for fresh data, which comes back through onFragmentInit and the other callbacks.
        headerView.setLoaded(true);
        List<Object> items = presenter.getDisplayItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        presenter.reloadData();
    }

    @Override
    public boolean needsLogin() {
        return true;
    }

    @Override
    public void showLoadingFooter() {
        listView.showLoading();
    }

    @Override
    public void hideFooter() {
        // hideFooter maps to the list's empty state rather than removing the footer.
        listView.showEmpty();
    }

    @Override
    public void showLoadedAllFooter(boolean hideText) {
        listView.showLoadedAll(hideText);
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            controller.release();
        }
        // Stops any win-streak animations still running before the base class tears down the
        // views.
        if (getWinStreakAnimator() != null) {
            getWinStreakAnimator().stopAll();
        }
        super.onDestroyView();
    }

    /**
     * 获取HeaderView的高度
     */
    @Override
    public int getHeaderHeight() {
        // Screen height minus the title bar, the status bar and, when the bottom layout exists,
        // the bottom bar. For example, a 1920 px screen with a 144 px title bar, a 72 px status
        // bar and a 150 px bottom bar gives 1554.
        int bottomBarHeight = bottomLayout != null ? (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.bottom_layout_height) : 0;
        int titleBarHeight = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.base_title_bar_height);
        int statusBarHeight = ViewUtils.getStatusBarHeight(PushManager.getInstance().getContext());
        return PushManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels - titleBarHeight - statusBarHeight - bottomBarHeight;
    }

    /**
     * 更新底部Bar
     */
    private void updateBottomBar() {
        // Blacklist state wins. When blocked, only the unblock button is offered, and the chat
        // entry keeps whatever visibility it already had.
        boolean isBlackList = AppFriendShipManager.getInstance().isAppBlacklist(pageData.userId, pageData.myUserId);
        if (!isBlackList) {
            removeBlacklistBtn.setVisibility(View.GONE);
            if (canChat) {
                sendMsgLayout.setVisibility(View.VISIBLE);
                sendMsgLayout.setOnClickListener(this);
            } else {
                sendMsgLayout.setVisibility(View.GONE);
            }
        } else {
            removeBlacklistBtn.setVisibility(View.VISIBLE);
            removeBlacklistBtn.setOnClickListener(this);
        }
        // When neither the chat entry nor the unblock button shows, another's page with no
        // realUserId (0 or less) gets the share bar, and a positive realUserId hides the bar.
        // One's own page leaves the bar as it was.
        if (sendMsgLayout.getVisibility() != View.VISIBLE && removeBlacklistBtn.getVisibility() != View.VISIBLE) {
            if (pageData.userId != pageData.myUserId) {
                if (realUserId <= 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Runs before the share button becomes tappable, so qrCodeUri points at least
                    // at the default image once that image has been written.
                    prepareQrCode();
                    shareBtn.setVisibility(View.VISIBLE);
                    shareBtn.setOnClickListener(this);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by prepareQrCode and read again by the image listener, so the saved file and the
     * preference key use the same area pair.
     */
    private String qrCodePath;
    private Uri qrCodeUri;
    private String areaId;
    private String areaName;

    /**
     * The four listed view types are built by the header adapter's createItemView with their type,
     * and every other row comes from its getView. personHomeView is assigned through
     * setPersonHomeView in setupAdapters before the list is filled.
     */
    static class RoleAttributeAdapter extends BasePersonHomeAdapter {
        public RoleAttributeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = null;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 8:
                case 9:
                case 12:
                case 28:
                    result = personHomeView.createItemView(viewType, position, convertView, parent);
                    break;
                default:
                    result = personHomeView.getView(position, convertView, parent);
                    break;
            }
            return result;
        }
    }

    /**
     * 准备分享二维码
     */
    private void prepareQrCode() {
        areaId = PushManager.getInstance().getChannelId();
        areaName = PushManager.getInstance().getOriginalChannel();
        // Both the cache file name and the preference key carry areaId and areaName, so each
        // channel pair keeps its own QR image.
        String qrCodeUrl = "twodimensioncode_" + areaId + "_" + areaName + ".png";
        String defaultPath = FileUtils.getCacheFilePath("twodimensioncode_default.png");
        qrCodePath = FileUtils.getCacheFilePath(qrCodeUrl);
        // Nothing is prepared when no cache path can be had.
        if (qrCodePath != null) {
            // The bundled default QR drawable is first saved to its own cache file and used as
            // qrCodeUri, so sharing has an image before any download finishes.
            Drawable drawable = PushManager.getInstance().getContext().getResources().getDrawable(R.drawable.default_two_dimension_code);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            if (bitmap != null && !TextUtils.isEmpty(defaultPath)) {
                FileUtils.saveBitmap(bitmap, defaultPath, Bitmap.CompressFormat.PNG);
                qrCodeUri = Uri.fromFile(new File(defaultPath));
            }
            // The preference holds the URL the image listener last saved. When it is set and the
            // cached file loads, that file replaces the default. A missing preference or an
            // unreadable file makes the controller request a QR code again.
            String localQrCodeUrl = GlobalPreferences.getInstance().getString("two_dimension_code_img_" + areaId + "_" + areaName);
            if (!TextUtils.isEmpty(localQrCodeUrl)) {
                Bitmap qrCodeBitmap = FileUtils.loadBitmap(qrCodePath);
                if (qrCodeBitmap == null) {
                    controller.requestTwoDimension();
                } else {
                    qrCodeUri = Uri.fromFile(new File(qrCodePath));
                }
            } else {
                controller.requestTwoDimension();
            }
        }
    }

    @Override
    public void setQrCodeUrl(String qrCodeUrl) {
        // The URL is kept so the listener can store it under the area key once the bitmap arrives.
        // Failed or cancelled loads leave qrCodeUri unchanged.
        this.qrCodeUrl = qrCodeUrl;
        ImageLoader.getInstance().loadImage(qrCodeUrl, DisplayUtils.qrCodeOptions, imageLoadingListener);
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // On success the bitmap overwrites the area's cache file and the URL is recorded, so
            // the next prepareQrCode finds both and skips the request.
            if (bitmap != null && qrCodePath != null) {
                FileUtils.saveBitmap(bitmap, qrCodePath, Bitmap.CompressFormat.PNG);
                String qrCodeKey = "two_dimension_code_img_" + areaId + "_" + areaName;
                GlobalPreferences.getInstance().putString(qrCodeKey, qrCodeUrl);
                qrCodeUri = Uri.fromFile(new File(qrCodePath));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    @Override
    public void onContentRefresh() {
    }

    /** The role card's icon was tapped (RoleCardHelper): its big picture opens. */
    @Override
    public void onDataRefreshed() {
        RoleModel role = presenter.getCurrentRole();
        if (role != null) {
            String imgUrl = role.roleBigIcon;
            // Falls back to the small icon when roleBigIcon is empty. When both are empty nothing
            // opens.
            if (TextUtils.isEmpty(role.roleBigIcon)) {
                imgUrl = role.f_roleIcon;
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                ArrayList<ImgUri> imgs = new ArrayList<>();
                // The viewer gets a one-item list and starts at index 0.
                imgs.add(new ImgUri("0", imgUrl));
                HeadPagerActivity.launchImg(getActivity(), 0, false, imgs);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once and a toast shown. Otherwise the
        // presenter reloads the page, and onReady or onHide stop the spinner later.
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            refreshLayout.setRefreshing(false);
            showToast("网络不可用，请检查网络");
            return;
        }
        refreshLayout.setRefreshing(true);
        presenter.onPageReady();
    }

    private String qrCodeUrl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg_layout:
                openChat();
                break;

            case R.id.remove_blacklist_btn:
                // Only runs with a known user id. updateBottomBar changes views, so it is posted
                // with runOnUiThread, and it is skipped when the fragment no longer has an
                // activity. Errors only show the server message.
                if (pageData.userId > 0) {
                    controller.removeBlacklist(pageData.userId, "解除黑名单", new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object sender) {
                            hideProgress();
                            if (errType == 0 && errCode == 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateBottomBar();
                                        }
                                    });
                                }
                            } else {
                                TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
                break;

            case R.id.share_app_btn: {
                // The QR image is attached only when its file exists on disk. The isQRCodeShare
                // extra is passed to the dialog along with the share data.
                int[] shareTypes = {1, 2, 3, 4};
                String shareTitle = getString(com.tencent.common.log.R.string.app_name);
                String shareText = getString(R.string.share_summery, shareTitle);
                String channel = PushManager.getInstance().getChannelId();
                String shareLink = getString(R.string.share_link_url, GlobalConfig.gameId, channel);
                ArrayList<String> images = new ArrayList<String>();
                if (qrCodeUri != null && qrCodeUri.getPath() != null && new File(qrCodeUri.getPath()).exists()) {
                    images.add(qrCodeUri.getPath());
                }
                ShareDialog dialog = new ShareDialog(getActivity(), -1);
                Bundle extra = new Bundle();
                extra.putBoolean("isQRCodeShare", true);
                dialog.setShareData(shareTypes, shareTitle, shareText, shareLink, images, extra);
                dialog.show();
                GameStatReporter.reportInfoEvent21700(shareLink, shareTitle, shareText, (Bundle) null);
                GameStatReporter.reportEvent22910();
                break;
            }
        }
    }

    /**
     * 打开聊天界面
     */
    private void openChat() {
        if (getActivity() != null) {
            // Opens the chat with the same contact id and role key this page was started with,
            // then finishes the host.
            ChatActivity.startChat(getActivity(), 0, contactId, 0, roleKey, true, null);
            finishHost();
            GameStatReporter.reportGameRoleEvent21425(pageData.gameId, contactId);
        }
    }

    @Override
    public int findPosition(int listViewTop) {
        return adapter.getItemViewType(listViewTop);
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    /** The presenter built its items (the role card, the battles): the list shows them. */
    @Override
    public void onFragmentInit() {
        // The adapter keeps its old rows when the presenter has none, but is told to redraw either
        // way.
        if (presenter.getDisplayItems().size() > 0) {
            adapter.setItems(presenter.getDisplayItems());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSwitchIn() {
        // onSwitchIn shows the progress layout and onSwitchOut hides it. Each first checks the
        // current visibility and does nothing if it already matches.
        if (progressLayout != null && progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSwitchOut() {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded(final JSONObject data) {
        // The work is posted to PushManager's handler, so the fields and views change on that
        // handler's thread rather than the caller's.
        PushManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skipped on one's own page, so there the title, canChat and realUserId keep the
                // values set earlier.
                if (data != null && contactId != currentRoleId) {
                    try {
                        roleInfoJson = data;
                        // getJSONObject throws when "data" is missing or is not an object. The
                        // catch only logs, but roleInfoJson is already set by then.
                        JSONObject dataJson = data.getJSONObject("data");
                        if (dataJson != null) {
                            String roleName = dataJson.optString("roleName");
                            if (titleListener != null) {
                                titleListener.updateTitle(roleName);
                            }

                            String userId = dataJson.optString("userId");
                            String strRealUserId = dataJson.optString("realUserId");
                            canChat = dataJson.optBoolean("canChat");
                            // userId and realUserId are turned into numbers before updateBottomBar
                            // chooses between chat, unblock and share.
                            pageData.userId = StringUtils.parseLong(userId);
                            realUserId = StringUtils.parseLong(strRealUserId);
                            updateBottomBar();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean canEdit() {
        // Reports true only while a swipe refresh runs. setEditMode turns the swipe gesture itself
        // on or off.
        return refreshLayout.isRefreshing();
    }

    @Override
    public void onHide() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setEditMode(boolean edit) {
        refreshLayout.setEnabled(edit);
    }

    @Override
    public void onReady() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Implemented by the host activity. It receives role names from initPresenter and
     * onDataLoaded.
     */
    public interface TitleListener {
        void updateTitle(CharSequence charSequence);
    }
}
