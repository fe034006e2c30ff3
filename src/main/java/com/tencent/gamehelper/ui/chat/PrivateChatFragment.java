/*
 * Runs a one-to-one chat screen. Each side of the chat is an app account, a game role or both: the
 * own side is held as peer app contact and role, and the other side as app contact and role
 * contact. onViewCreated builds a ChatSession, wires the input, emoji and picture panels in
 * initViews, then reads the launching Intent in checkIntentParams to fill those slots and load
 * history. initViews must run first because checkIntentParams uses chatAdapter, emojiPager and
 * emojiIndicator. Taps are routed through onClick to ChatSession send and load calls. Results from
 * the album, camera, preview, settings and red-packet pages return through onActivityResult, and a
 * local broadcast receiver can also send red-packet order messages.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.ContactFetchNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SendProposeFriendScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.openblack.BattleDialog;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for nearly every control, so onClick is the single dispatch point for
 * chat actions. Session state lives in chatSession, which every send, load and cleanup path reads.
 */
public class PrivateChatFragment extends BaseChatFragment implements View.OnClickListener{

	/**
	 * The same ListView is also stored in the inherited chatListView, so base-class scrolling code
	 * and this class act on one list.
	 */
	private ListView listView;
	private ContactMsgAdapter chatAdapter;
	/**
	 * Set in initViews from the current game's JSON parameters. It gates the red-packet button and
	 * the red-packet config preload in checkIntentParams.
	 */
	private boolean hasMoney = false;

	/**
	 * Created in onViewCreated before anything else reads it, so the null checks elsewhere only
	 * matter for callbacks that fire after teardown or before setup.
	 */
	private ChatSession chatSession;
	/**
	 * Maps a contact role id to three once-only tip counters: index 0 for the role-switch tip, 1
	 * for the online tip and 2 for the offline tip. Because the map lives in the fragment, each
	 * tip appears at most once per contact while this screen exists.
	 */
	protected Map<Long, int[]> roleTipFlags = new HashMap<>();

	/**
	 * Inflates without a parent, so the root layout's own layout params are not applied against
	 * the container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chat_layout, null);
	}

	/**
	 * When checkIntentParams rejects the Intent, the activity is finished at once and no receiver
	 * or scene registration happens. That matters because onDestroy still tries to unregister a
	 * null receiver, which is why that call is wrapped in a try.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		chatSession = new ChatSession(this);
		richTextMode = false;

		// Views must exist before checkIntentParams, which configures chatAdapter and the emoji
		// pager.
		initViews(view);
		if(!checkIntentParams(getActivity().getIntent())){
			getActivity().finish();
		}else{
			refreshChatView();
			handleShareIntent(getActivity().getIntent());

			// With the open-battle extra set, the battle dialog is opened and its third function
			// button is clicked programmatically. Any exception, such as the view being absent, is
			// swallowed so the chat still opens.
			boolean openBattle = getActivity().getIntent().getBooleanExtra("KEY_PRIVATE_CHAT_OPENBLACK", false);
			if (openBattle) {
				try {
					BattleDialog battleDialog = openBattleInvite();
					if (battleDialog != null) {
						battleDialog.findViewById(R.id.tv_function3).performClick();
					}
				} catch (Exception e) {}
			}

			// Registered on the application context taken from PushManager, so onDestroy must
			// unregister through that same LocalBroadcastManager instance.
			IntentFilter filter = new IntentFilter("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
			pkgReceiver = new PkgSendSuccessReceiver();
			LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(pkgReceiver, filter);

			registerCloseDuplicateScene();
		}
	}

	/**
	 * Marks the user as chatting and records which partner is open, then cancels that partner's
	 * notification. Both an app-account id and a role id can be written when the session holds
	 * both.
	 */
	@Override
	public void onResume(){
		super.onResume();
		GlobalPreferences.getInstance().putBoolean("KEY_STATE_PLATFORM_CHATTING", true);

		// The notification id is the user id cast to int, which keeps only its low 32 bits. The
		// role-contact branch below does the same with f_roleId.
		if(chatSession != null && chatSession.getAppContact() != null) {
			GlobalPreferences.getInstance().putLong("KEY_CHATTING_PLATFORM_FRINED_ROLE_ID", chatSession.getAppContact().f_userId);
			((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int)(chatSession.getAppContact().f_userId));
		}

		if(chatSession != null && chatSession.getContact() != null) {
			GlobalPreferences.getInstance().putLong("KEY_CHATTING_FRINED_ROLE_ID", chatSession.getContact().f_roleId);
			((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int)(chatSession.getContact().f_roleId));
		}
	}

	/**
	 * Clears the chatting flag set in onResume. The flag therefore covers the visible, started
	 * period of the screen, while the stored partner ids are left in place.
	 */
	@Override
	public void onStop(){
		super.onStop();
		GlobalPreferences.getInstance().putBoolean("KEY_STATE_PLATFORM_CHATTING", false);
	}

	/**
	 * Rebuilds the whole custom action bar each time it is called, for example after user info or
	 * contact info arrives. Back and settings taps go to onClick. The title prefers the friend's
	 * app-account remark and falls back to the role contact's remark. With neither present, the
	 * title keeps the layout's default text.
	 */
	@Override
	protected void refreshChatView(){
		View customView = null;
		if(getActivity() != null) {
			customView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_single, null);
			customView.findViewById(R.id.chat_action_back).setOnClickListener(this);
			customView.findViewById(R.id.chat_action_set).setOnClickListener(this);
			titleText = (TextView)customView.findViewById(R.id.chat_title_nickname);
			if(chatSession != null && chatSession.getAppContact() != null) {
				String remark = RemarkManager.getInstance().getRemarkByUserId(chatSession.getAppContact().f_userId, chatSession.getAppContact().f_nickname);
				// Concatenating with an empty string turns a null remark into the text "null"
				// instead of throwing.
				titleText.setText("" + remark);
			}else if(chatSession != null && chatSession.getContact() != null) {
				String remark = RemarkManager.getInstance().getRemarkName(chatSession.getContact(), chatSession.getContact().f_roleName);
				titleText.setText("" + remark);
			}

			ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			if (actionBar != null) {
				actionBar.setCustomView(customView, params);
				actionBar.setDisplayShowCustomEnabled(true);
			}
		}
	}

	/**
	 * Wires all chat input controls. Red-packet and battle entries are shown only when the current
	 * game's f_param JSON sets hasMoney or canSponsorBattle to 1. A parse failure is printed and
	 * leaves both entries hidden.
	 */
	private void initViews(View parent) {
		unreadCountView = msgTipNum = (TextView)parent.findViewById(R.id.msg_tip_num);
		msgTipNum.setOnClickListener(this);
		chatListView = listView = (ListView)parent.findViewById(R.id.listview);
        hasMoreTop = true;
        View moreView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
        // The header is added before setAdapter, as older ListView versions require. Because the
        // header takes list position 0, message index i sits at list position i + 1 throughout
        // this class.
        listView.addHeaderView(moreView);
        chatAdapter = new ContactMsgAdapter();
		listView.setAdapter(chatAdapter);
        listView.setOnScrollListener(topScrollListener);
		// Any touch on the list closes the emoji and picture panels and the keyboard. Returning
		// false lets the list still receive the touch and scroll.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAllPanels();
				SoftKeyboardUtils.hideKeyboard(inputEditText);
				return false;
			}
		});

        inputEditText = (EditText)parent.findViewById(R.id.chat_msg_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiTextWatcher);
        sendButton = (TextView)parent.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        // Send starts disabled; sendLimitWatcher, added at the end of this method, is the watcher
        // that changes it as text is typed.
        sendButton.setEnabled(false);

		emojiPager = (ViewPager)parent.findViewById(R.id.tgt_chat_emoji_viewpager);
		emojiIndicator = (CirclePageIndicator)parent.findViewById(R.id.tgt_chat_emoji_indicator);
		emojiToggle = (CheckBox)parent.findViewById(R.id.function_emoji);
		emojiToggle.setOnClickListener(this);
		emojiPanel = parent.findViewById(R.id.tgt_chat_emoji_view);

		photoButton = (ImageView)parent.findViewById(R.id.function_pkg);
		addPhotoIcon = (ImageView)parent.findViewById(R.id.function_open_black);

		if (AccountMgr.getInstance().getCurrentGameInfo() != null) {
			try {
				JSONObject object = new JSONObject(AccountMgr.getInstance().getCurrentGameInfo().f_param);
				// optInt returns 0 for a missing key, so a game without "hasMoney" is treated as
				// having no red packets rather than failing.
				hasMoney = object.optInt("hasMoney") == 1;
				if (hasMoney) {
					photoButton.setVisibility(View.VISIBLE);
					photoButton.setOnClickListener(this);
					parent.findViewById(R.id.ll_pkg_view).setVisibility(View.VISIBLE);
				}
				if (object.optInt("canSponsorBattle") == 1) {
					parent.findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
					addPhotoIcon.setOnClickListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		parent.findViewById(R.id.function_camera).setOnClickListener(this);
		parent.findViewById(R.id.function_distance).setOnClickListener(this);
		parent.findViewById(R.id.function_pic).setOnClickListener(this);
		parent.findViewById(R.id.chat_photo_store).setOnClickListener(this);
		parent.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);
		photoSendButton = (TextView)parent.findViewById(R.id.chat_pic_send);
		photoSendButton.setOnClickListener(this);
		photoSendButton.setEnabled(false);
		// function_pic is wired above and again here as moreToggle; both registrations set the
		// same listener, so onClick handles it once per tap.
		moreToggle = (CheckBox)parent.findViewById(R.id.function_pic);
		moreToggle.setOnClickListener(this);
		morePanel = parent.findViewById(R.id.ll_recent_img_view);
		shortcutList = (HorizontalListView)parent.findViewById(R.id.hlv_recent_pic);
		headerView = parent.findViewById(R.id.hlv_recent_pic_empty);
		shortcutList.setDividerWidth(DisplayUtils.dipToPx(getActivity().getApplicationContext(), 3));
		// imagePaths is shared by reference with RecentPicAdapter. loadRecentImages fills this
		// list, and preview results in onActivityResult index into it.
		imagePaths = new ArrayList<>();
		chatInputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
		chatInputAdapter.setSelectListener(inputCallback);
		shortcutList.setAdapter(chatInputAdapter);
		shortcutList.setOnItemClickListener(imagePreviewListener);
		inputEditText.setOnFocusChangeListener(focusChangeListener);
		inputEditText.addTextChangedListener(sendLimitWatcher);
	}

	/**
	 * Decodes the four party ids from the Intent, with -1 meaning absent, and fills chatSession.
	 * It returns false to make onViewCreated finish the activity. The check below needs at least
	 * one own-side id and one other-side id. For example, receiver=0, roleId=5, friendId=0,
	 * groupId=9 passes and gives a role-to-role chat, while receiver=0, roleId=0 fails whatever
	 * the other ids are.
	 */
	private boolean checkIntentParams(Intent intent) {
		long receiver = intent.getLongExtra("KEY_CHAT_RECEIVED_USER_ID", -1);
		long roleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
		long friendId = intent.getLongExtra("KEY_CHAT_FRIEND_USER_ID", -1);
		long groupId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
		int gameId = intent.getIntExtra("gameId", 0);
		ArrayList<Contact> contactList = null;
		try {
			// An unchecked cast of the serializable extra. A failure is ignored and leaves the
			// contact list null, which later code treats as having no alternative roles.
			contactList = (ArrayList<Contact>)intent.getSerializableExtra("KEY_CHAT_CONTACT_LIST");
		}catch (Exception e) {

		}
		chatSession.setContacts(contactList);
		if((receiver <= 0 && roleId <= 0) || (friendId <= 0 && groupId <= 0)) {
			TGTToast.showToast("聊天参数错误！");
			return false;
		}
		AppContact receivedContact = null;
		try {
			// Without the signed-in user's own app contact the chat cannot run, so a null result
			// or an exception returns false without a toast.
			receivedContact = AppContactManager.getInstance().getMySelfContact();
		} catch (Exception e) {
		}
		if(receivedContact == null) return false;

		// A positive receiver id does not look that id up. The own contact loaded above becomes
		// the peer app contact.
		if(receiver > 0) {
			chatSession.setPeerAppContact(receivedContact);
		}
		if(roleId > 0) {
			Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
			// A role missing from the local cache is replaced by a placeholder carrying only its
			// id and game id, so sending can still address it.
			if (role == null) {
				role = new Role();
				role.f_roleId = roleId;
				role.f_gameId = gameId;
			}
			chatSession.setRole(role);
			// applyReceivedRole runs only for a role-only own side whose f_vest is 1.
			if(receiver <= 0 && role.f_vest == 1){
				applyReceivedRole(role);
			}
		}
		if(friendId > 0) {
			AppFriendShip appFriendShip = AppFriendShipManager.getInstance().getShip(friendId, receivedContact.f_userId);
			// the input's paste limit lets an interacting app friend's chat through
			chatSession.appFriendShip = appFriendShip;
			// Friendship type 2 blocks the chat entirely: a toast is shown and the activity is
			// finished by the caller.
			if(appFriendShip != null && appFriendShip.f_type == 2) {//黑名单
				TGTToast.showToast("该联系人已被拉入黑名单");
				return false;
			}
			AppContact friendContact = AppContactManager.getInstance().getAppContact(friendId);
			if (friendContact == null) {
				friendContact = new AppContact();
				friendContact.f_userId = friendId;
			}
			chatSession.setAppContact(friendContact);
			updateChangeRoleView();

			// Fresh user info is fetched unless the friendship type is 0 or 1. The callback
			// rereads the cache on the UI thread and refreshes the title and role switcher only if
			// the contact is now present.
			if (appFriendShip == null || (appFriendShip.f_type != 0 &&
					appFriendShip.f_type != 1)) {
				UserInfoScene userInfoScene = new UserInfoScene(friendId);
				userInfoScene.setListener(new OnNetEndListener() {
					@Override public void onNetEnd(int statusType, int errCode, String errMsg, JSONObject responseJson, Object userData) {
						if (statusType == 0 && errCode == 0 && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override public void run() {
									AppContact friendContact = AppContactManager.getInstance().getAppContact(friendId);
									if (friendContact != null) {
										chatSession.setAppContact(friendContact);
										refreshChatView();
										updateChangeRoleView();
									}
								}
							});
						}
					}
				});
				SceneCenter.getInstance().send(userInfoScene);
			}
		}
		// A role contact missing from the cache becomes a placeholder keyed by groupId. Its
		// f_roleId is what later sends and the broadcast receiver compare against.
		if(groupId > 0) {
			Contact contact = ContactManager.getInstance().getContact(groupId);
			if(contact == null){
				contact = new Contact();
				contact.f_roleId = groupId;
				contact.f_gameId = gameId;
			}
			chatSession.setContact(contact);
			// For a pure role chat, the contact is refetched from the server unless some cached
			// role friendship for it has type 0.
			if(friendId <= 0) {
				List<RoleFriendShip> roleFriendShips = RoleFriendShipManager.getInstance().getShipByContact(groupId);
				boolean isContact = false;
				for(RoleFriendShip roleFriendShip:roleFriendShips) {
					if(roleFriendShip.f_type == 0) {
						isContact = true;
					}
				}
				if(!isContact) {
					ContactFetchNetScene contactFetchNetScene = new ContactFetchNetScene(groupId, null);
					contactFetchNetScene.setListener(new OnNetEndListener() {
						@Override public void onNetEnd(int statusType, int errCode, String errMsg, JSONObject responseJson, Object userData) {
							if (statusType == 0 && errCode == 0 && getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Contact contact = ContactManager.getInstance().getContact(groupId);
										// The refetched contact is applied only if the session
										// still points at the same role id, so a later role switch
										// is not overwritten by this late response.
										if (contact != null && chatSession != null && chatSession.getContact() != null &&
												chatSession.getContact().f_roleId == contact.f_roleId) {
											chatSession.setContact(contact);
											refreshChatView();
										}
									}
								});
							}
						}
					});
					SceneCenter.getInstance().send(contactFetchNetScene);
				}
			}
		}


		// The adapter gets all four parties, any of which may be null, so it can tell own messages
		// from the other side's.
		chatAdapter.setSelfContact(chatSession.getPeerAppContact());
		chatAdapter.setRole(chatSession.getRole());
		chatAdapter.setFriendContact(chatSession.getAppContact());
		chatAdapter.setGroupContact(chatSession.getContact());

		updateAddFriendBar();

		// When the first page reports no more history, the header's refresh frame and spinner are
		// hidden and hasMoreTop stops further top loads.
		chatSession.loadLatestMessagesByContacts(new BaseChatPresenter.MessageLoadCallback() {
			@Override
			public void onResult(boolean noMore) {
				if(noMore) {
					hasMoreTop = false;
					listView.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
					listView.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
				}
			}
		}, chatSession.getPeerAppContact(), chatSession.getRole(), chatSession.getAppContact(), chatSession.getContact());

		// Emoji pages are loaded here rather than in initViews, so a rejected Intent returns
		// before this work is done.
		emojiPages = EmojiManager.getInstance(PushManager.getInstance().getContext()).load().getPages();
		emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, PushManager.getInstance().getContext()));
		emojiIndicator.setViewPager(emojiPager);

		//红包弹窗
		if(hasMoney && !GlobalPreferences.getInstance().hasKey(AccountMgr.getInstance().getCurrentGameInfo().f_gameId+"PKG_MONEY_JSON")){
			// Preloads the red-packet config only when the game has red packets and no cached JSON
			// exists under the game id plus "PKG_MONEY_JSON". The preload also needs a current
			// role, and it passes -1 and nulls since no target is chosen yet.
			Role role = AccountMgr.getInstance().getCurrentRole();
			if(role != null) {
				loadPkgMoneyConfig(AccountMgr.getInstance().getCurrentGameInfo(), false, -1,
						role, -1, null, null);
			}
		}
		return true;
	}

	/**
	 * Decides whether to show the add-friend bar: it is hidden first, then left hidden when there
	 * is no friend app contact or the friendship type is already 0. When the friend count has
	 * reached the stored maximum, a limit tip is shown for 3000 ms instead. Otherwise the bar
	 * appears only if function limit 6 allows it.
	 */
	private void updateAddFriendBar() {
		final View parent = getView();
		if (parent == null || getActivity() == null)	return;
		parent.findViewById(R.id.addfriendframe).setVisibility(View.GONE);

		if(chatSession == null || chatSession.getAppContact() == null) return;
		long myUserId = StringUtils.parseLong(ViewUtils.getCurrentUserId());
		AppFriendShip appFriendShip = AppFriendShipManager.getInstance().getShip(chatSession.getAppContact().f_userId, myUserId);
		if(appFriendShip != null && appFriendShip.f_type == 0) {//已经是好友
			return;
		}
		List<AppFriendShip> appFriendShips = AppFriendShipManager.getInstance().getAppFriendShipByUserId(myUserId);
		int maxNum = GlobalPreferences.getInstance().getInt("MAX_APPFRIEND_NUM");
		// If the stored maximum is 0, any non-null list, even an empty one, satisfies size() >=
		// maxNum and shows the limit tip.
		if(appFriendShips != null && appFriendShips.size() >=maxNum){
			parent.findViewById(R.id.max_appfriend_tip).setVisibility(View.VISIBLE);
			// The delayed hide checks getView again because the fragment may have been torn down
			// during the 3000 ms.
			uiHandler.postDelayed(new Runnable() {
				@Override public void run() {
					if(getView() != null && getView().findViewById(R.id.max_appfriend_tip) != null) {
						getView().findViewById(R.id.max_appfriend_tip).setVisibility(View.GONE);
					}
				}
			}, 3000);
			return;
		}
		if(RoleManager.getInstance().checkFunctionLimit(6)) {
			parent.findViewById(R.id.addfriendframe).setVisibility(View.VISIBLE);
			parent.findViewById(R.id.addfriend).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {

					//创建角色关系
					if (chatSession.getRole() != null && chatSession.getContact() != null) {
						RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(
								chatSession.getRole().f_roleId, chatSession.getContact().f_roleId);
						if (ship == null || ship.f_type == 4) {
							SendProposeFriendScene scene = new SendProposeFriendScene(chatSession.getSceneType(),
									chatSession.getRole().f_roleId, chatSession.getContact().f_roleId, 2);
							SceneCenter.getInstance().send(scene);
						}
					}

					AddFriendScene addfriendsScene = new AddFriendScene(chatSession.getAppContact().f_userId + "", -1);
					addfriendsScene.setListener(new OnNetEndListener() {
						@Override public void onNetEnd(int statusType, final int errCode, final String errMsg, JSONObject responseJson, Object userData) {
							if (getActivity() != null && getView() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override public void run() {
										// statusType is read inside the inner Runnable, so it is
										// effectively final. Success hides the bar, while failure
										// shows the server's errMsg.
										if(statusType == 0 && errCode == 0 ){
											TGTToast.showToast(getActivity().getApplicationContext(), "添加好友成功", Toast.LENGTH_SHORT);
											getView().findViewById(R.id.addfriendframe).setVisibility(View.GONE);
										}else{
											TGTToast.showToast(getActivity().getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
										}
									}
								});
							}
						}
					});
					SceneCenter.getInstance().send(addfriendsScene);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every registered control. Most branches first close the panels or keyboard,
		// then hand off to chatSession or a base-class helper.
		switch (v.getId()) {
			case R.id.chat_emoji_dice:
				if(chatSession != null) {
					chatSession.sendDiceRoll();
					if(inputEditText != null) {
						SoftKeyboardUtils.hideKeyboard(inputEditText);
					}
				}
				break;
			case R.id.function_emoji:
				// The emoji button toggles: when its panel is already open it only brings up the
				// keyboard, otherwise it hides the keyboard and the picture panel before showing
				// emoji.
				if(emojiPanel.getVisibility() == View.VISIBLE){
					SoftKeyboardUtils.showKeyboard(inputEditText);
				}else{
					SoftKeyboardUtils.hideKeyboard(inputEditText);
					moreToggle.setChecked(false);
					morePanel.setVisibility(View.GONE);
					emojiPanel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.function_pic:
				// Opening the picture panel disables text send and reloads recent images into
				// imagePaths. It then shows the empty placeholder when that list ends up empty.
				// Closing re-enables send only if there is text and textSendEnabled is still true.
				if(morePanel.getVisibility() == View.GONE){
					SoftKeyboardUtils.hideKeyboard(inputEditText);
					emojiPanel.setVisibility(View.GONE);
					emojiToggle.setChecked(false);
					morePanel.setVisibility(View.VISIBLE);
					sendButton.setEnabled(false);
					chatSession.loadRecentImages(getActivity().getApplicationContext(), imagePaths, chatInputAdapter);
					if (imagePaths.size() == 0) {
						shortcutList.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
					} else {
						shortcutList.setVisibility(View.VISIBLE);
						headerView.setVisibility(View.GONE);
					}
					break;
				}else if(morePanel.getVisibility() == View.VISIBLE){
					if(inputEditText.getText().length() > 0 && textSendEnabled) {
						sendButton.setEnabled(true);
					}
					morePanel.setVisibility(View.GONE);
					SoftKeyboardUtils.showKeyboard(inputEditText);
				}
				break;
			case R.id.function_camera:
				hideAllPanels();
				requestCameraPermission();
				break;
			case R.id.function_pkg:
			{
				hideAllPanels();
				// item is dereferenced below without a null check once a friend app contact
				// exists. A missing role returns at once with no feedback.
				GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
				Role role = AccountMgr.getInstance().getCurrentRole();
				if (role == null)  {
					return;
				}
				if (chatSession != null && chatSession.getAppContact() != null) {
					// When the session's game differs from the current game, the chat is
					// retargeted to the first of the friend's role contacts and the current role.
					// With no such contact, a toast is shown and nothing is sent.
					if(chatSession.getSceneType() != item.f_gameId){
						List<Contact> contacts = chatSession.getContacts();
						if(contacts != null && contacts.size() > 0) {
							Contact contact = contacts.get(0);
							chatSession.setSceneType(item.f_gameId);
							chatSession.setRole(role);
							chatSession.setContact(contact);
						}else{
							TGTToast.showToast("对方在当前业务没有角色，发送失败");
							break;
						}
					}

					if(chatSession.getRole() != null && chatSession.getContact() != null) {
						RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatSession.getRole().f_roleId, chatSession.getContact().f_roleId);
						// With no cached relation, a placeholder of type 4 is built from the two
						// role ids so loadPkgMoneyConfig always receives a relation.
						if (roleFriendShip == null) {
							roleFriendShip = new RoleFriendShip();
							roleFriendShip.f_belongToRoleId = chatSession.getRole().f_roleId;
							roleFriendShip.f_roleId = chatSession.getContact().f_roleId;
							roleFriendShip.f_type = 4;
						}
						loadPkgMoneyConfig(item, true, 0,
								chatSession.getRole(), chatSession.getContact().f_roleId, roleFriendShip, chatSession.getContact());
					}
				} else if (chatSession != null && chatSession.getRole() != null && chatSession.getContact() != null) {//当前游戏下好友角色.
					// In a role-only chat a red packet is offered only when the contact belongs to
					// the current game.
					if(chatSession.getContact().f_gameId == item.f_gameId) {
						RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatSession.getRole().f_roleId, chatSession.getContact().f_roleId);
						if (roleFriendShip == null) {
							roleFriendShip = new RoleFriendShip();
							roleFriendShip.f_belongToRoleId = chatSession.getRole().f_roleId;
							roleFriendShip.f_roleId = chatSession.getContact().f_roleId;
							roleFriendShip.f_type = 4;
						}
						loadPkgMoneyConfig(item, true, 0,
								chatSession.getRole(), chatSession.getContact().f_roleId, roleFriendShip, chatSession.getContact());
					}else{
						TGTToast.showToast("对方为非当前游戏角色，发送失败");
					}
				}
			}
			break;
			case R.id.function_distance:
				hideAllPanels();
				requestLocationPermission();
				break;

			case R.id.function_open_black:
				openBattleInvite();
				break;
			case R.id.chat_photo_store:
				chatSession.openAlbum(getActivity(), this, true);
				hideAllPanels();
				break;
			case R.id.chat_pic_send:{
				// Sends only the one picture selected in the recent strip, then clears the
				// selection so a second tap needs a new choice.
				String path = chatInputAdapter.getSelectedPath();
				if (TextUtils.isEmpty(path)) {
					showToast("请选择图片");
					break;
				}
				sendImageMessage(path);
				chatInputAdapter.clearSelection();
			}
			break;
			case R.id.chat_action_back:
				getActivity().finish();
				break;
			case R.id.chat_action_set:
				openChatSettings();
				break;
			case R.id.chat_action_send:
				if (inputEditText != null && inputEditText.getEditableText() != null) {
					// The input and the collected emoji spans are cleared only when the send
					// succeeds, so text survives a no-network failure.
					if(sendTextMessage(inputEditText.getEditableText().toString(), emojiSpans, 1)) {
						inputEditText.setText("");
						emojiSpans.clear();
					}
				}
				break;
			case R.id.msg_tip_num: {
				// Jumps to the newest message. With 10 messages the last index is 9, and the +1
				// for the header gives list position 10. The unread badge and count are then
				// reset.
				int lastVisibleItem = chatSession.getMessages().size() - 1;
				int position = lastVisibleItem + 1;
				listView.setSelectionFromTop(position, 0);
				msgTipNum.setVisibility(View.GONE);
				chatSession.setUnreadCount(0);
			}
				break;
			default:
				break;
		}
	}

	/**
	 * Called after location permission is granted; the location goes to all four parties in the
	 * session's current scene.
	 */
	@Override
	public void onLocationGranted() {
		chatSession.sendLocation((BaseActivity)getActivity(),
				chatSession.getPeerAppContact(),
				chatSession.getRole(),
				chatSession.getAppContact(),
				chatSession.getContact(),
				chatSession.getSceneType(),
				false);
	}

	@Override
	public void onCameraGranted() {
		super.onCameraGranted();
		// The returned path is kept so the camera result for request 10001 in onActivityResult can
		// send the captured file.
		cameraImagePath = chatSession.startCaptureImage(getActivity(), this, true);
	}

	/**
	 * Opens the battle invite dialog and returns it, so onViewCreated can click into it. It
	 * returns null when there is no current role, when the session has no friend app contact and
	 * no role contact, or when a role-only contact is from another game. If the session's game
	 * differs from the current one, the friend's first role contact is used, without changing the
	 * session. That contact may be null.
	 */
	private BattleDialog openBattleInvite() {
		GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
		Role role = AccountMgr.getInstance().getCurrentRole();
		if (role == null) {
			return null;
		}
		BattleDialog dialog = null;
		if (chatSession != null && chatSession.getAppContact() != null) {
			if(chatSession.getSceneType() != item.f_gameId){
				List<Contact> contacts = chatSession.getContacts();
				Contact firstContact = null;
				if(contacts != null && contacts.size() >0) {
					firstContact = contacts.get(0);
				}
				dialog = showBattleInvite(chatSession.getPeerAppContact(), role, chatSession.getAppContact(), firstContact);
			}else{
				dialog = showBattleInvite(chatSession.getPeerAppContact(), role, chatSession.getAppContact(), chatSession.getContact());
			}
		} else if (chatSession != null && chatSession.getContact() != null) {//当前游戏下好友角色.
			if(chatSession.getContact().f_gameId == item.f_gameId) {
				dialog = showBattleInvite(chatSession.getPeerAppContact(), role, null, chatSession.getContact());
			}else{
				TGTToast.showToast("对方为非当前游戏角色，发送失败");
			}
		}
		return dialog;
	}

	@Override
	public void onChatPrepared() {
        refreshChatView();
    }

	/**
	 * Passes the same extra keys this fragment reads, with 0 for absent parties. Request code 1
	 * matches the settings branch in onActivityResult.
	 */
	private void openChatSettings() {
		if(chatSession != null) {
			Intent intent = new Intent(getActivity(), PrivateChatSettingActivity.class);
			intent.putExtra("KEY_CHAT_RECEIVED_USER_ID", chatSession.getPeerAppContact() == null ? 0L : chatSession.getPeerAppContact().f_userId);
			intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", chatSession.getRole() == null ? 0L : chatSession.getRole().f_roleId);
			intent.putExtra("KEY_CHAT_FRIEND_USER_ID", chatSession.getAppContact() == null ? 0L : chatSession.getAppContact().f_userId);
			intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", chatSession.getContact() == null ? 0L : chatSession.getContact().f_roleId);
			intent.putExtra("gameId", chatSession.getSceneType());
			ArrayList<Contact> contacts = (ArrayList<Contact>)chatSession.getContacts();
			if(contacts != null) {
				intent.putExtra("KEY_CHAT_CONTACT_LIST", contacts);
			}
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void addMessages(List<MsgInfo> messages) {
	}

    /**
     * Redraws the list and, for a non-negative target, scrolls to it with the header offset of +1.
     * Reaching the last message clears the unread badge. For example, with 5 messages and
     * toPosition 4, the badge is cleared.
     */
    @Override
    public void notifyRangeChanged(int type, int toPosition, int offset) {
        chatAdapter.notifyDataSetChanged();
        if (toPosition >= 0) {
            listView.setSelectionFromTop(toPosition + 1, offset);
            int lastVisibleItem = chatSession.getMessages().size() - 1;
            if (lastVisibleItem >= 0 && lastVisibleItem == toPosition) {
                msgTipNum.setVisibility(View.GONE);
                chatSession.setUnreadCount(0);
            }
        }
    }

    /**
     * Shows the unread badge only while the count is positive and caps the text, so 150 unread
     * shows "99+" and 7 shows "7".
     */
    @Override
    public void notifyNewMessage(int type) {
        if(chatSession != null && chatSession.getUnreadCount() > 0) {
            msgTipNum.setVisibility(View.VISIBLE);
            if(chatSession.getUnreadCount() > 99) {
                msgTipNum.setText("99+");
            }else{
                msgTipNum.setText("" + chatSession.getUnreadCount());
            }
        }else{
            msgTipNum.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isPositionVisible(int position) {
        return loadingTop;
    }

	/**
	 * Stops the session's executor, then clears unread state for the first matching pair. The pair
	 * types are 1 for app to app, 8 for own app account to role contact, 9 for own role to app
	 * account, and 0 for role to role. Only one branch runs, so a session holding several pairs
	 * clears just the first in that order.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chatSession != null)
			chatSession.shutdownExecutor();

		if(chatSession != null && chatSession.getPeerAppContact() != null && chatSession.getAppContact() != null) {
			clearSessionNewMsg(1, chatSession.getAppContact().f_userId, chatSession.getPeerAppContact().f_userId);
		} else if(chatSession != null && chatSession.getPeerAppContact() != null && chatSession.getContact() != null) {
			clearSessionNewMsg(8, chatSession.getContact().f_roleId, chatSession.getPeerAppContact().f_userId);
		} else if(chatSession != null && chatSession.getRole() != null && chatSession.getAppContact() != null) {
			clearSessionNewMsg(9, chatSession.getAppContact().f_userId, chatSession.getRole().f_roleId);
		} else if(chatSession != null && chatSession.getRole() != null && chatSession.getContact() != null){
			clearSessionNewMsg(0, chatSession.getContact().f_roleId, chatSession.getRole().f_roleId);
		}

		// Wrapped because unregistering a receiver that was never registered throws, which happens
		// when the Intent was rejected.
		try {
			LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(pkgReceiver);
		}catch (Exception e){

		}
	}

	@Override
	protected boolean sendTextMessage(String text, List<EmojiLink> emojiSpans, int textType) {
		if(!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
			showToast("网络不可用，请检查网络");
		}else{
			EmojiMessage emojiMessage = chatSession.buildSendMessage(text, emojiSpans, textType);
			if (emojiMessage != null) {
				chatSession.sendMessageByContacts(emojiMessage, chatSession.getPeerAppContact(), chatSession.getRole(), chatSession.getAppContact(), chatSession.getContact(), chatSession.getSceneType());
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean sendImageMessage(String path){
		// An empty path is ignored silently, while a missing network shows a toast. Both return
		// false.
		if(!TextUtils.isEmpty(path)){
			if(!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
				showToast("网络不可用，请检查网络");
			}else{
				chatSession.sendEmojiByContacts(path, chatSession.getPeerAppContact(), chatSession.getRole(), chatSession.getAppContact(), chatSession.getContact(), chatSession.getSceneType());
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getChatScene() {
		return "UU_CHAT_SCENES";
	}

	@Override
	protected void loadMoreMessages(int type, BaseChatPresenter.MessageLoadCallback messageLoadCallback, int offset) {
		chatSession.loadOlderMessagesByContacts(messageLoadCallback, offset, chatSession.getPeerAppContact(), chatSession.getRole(), chatSession.getAppContact(), chatSession.getContact());
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//好友设置页面
            switch (resultCode) {
                // -1 is the same value as RESULT_OK. Here it means the friend was blacklisted, so
                // a broadcast is sent before the chat closes.
                case -1: {
                    Intent intent = new Intent();
                    intent.setAction("set_to_blacklist_selection");
                    LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);//加黑广播
                    Toast.makeText(PushManager.getInstance().getContext(), "黑名单添加成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                }
                case 2://删除好友
                    Toast.makeText(PushManager.getInstance().getContext(), "好友删除成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;

                default:
                    break;
            }
        }else if(requestCode == 10000 && resultCode == Activity.RESULT_OK){
            String path = ImageUtil.getPathFromUri(getActivity().getApplicationContext(), data);
            if (!TextUtils.isEmpty(path)) {
				sendImageMessage(path);
            }
        }else if(requestCode == 10001 && resultCode == Activity.RESULT_OK){
            sendImageMessage(cameraImagePath);
        }else if(requestCode == 6 && resultCode == Activity.RESULT_OK){
            int index = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
            // An index outside imagePaths, including the -1 default, is dropped, so a stale
            // preview result cannot throw.
            if (index < 0 || index >= imagePaths.size()) return;
            String path = imagePaths.get(index);
            sendImageMessage(path);
        } else if ( resultCode == Activity.RESULT_OK && (requestCode == 1000 || requestCode == 2000 || requestCode == 3000) ) {
            sendPkgOrderMessage(data.getStringExtra("PKG_ORDER_ID"),
                    data.getStringExtra("PKG_MSG"));
        }
    }

	/**
	 * Sends the red-packet order as a chat money message to the session's current parties. It does
	 * nothing once chatSession is gone.
	 */
	private void sendPkgOrderMessage(String orderId, String msgText){
		if(chatSession != null) {
			ChatMsgHelper.sendChatMoneyMsg(chatSession.getPeerAppContact(), chatSession.getRole(), chatSession.getAppContact(), chatSession.getContact(), chatSession.getSceneType(), orderId, msgText, false, "", null);
		}
	}

	private PkgSendSuccessReceiver pkgReceiver;
	/**
	 * Reacts to red-packet payments completed elsewhere. It posts the order message only when the
	 * paid role id equals the current role contact's id. A missing extra gives -1, which is then
	 * compared the same way.
	 */
	private class PkgSendSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			long receiveRoleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", -1);
			if(chatSession != null && chatSession.getContact() != null &&
					chatSession.getContact().f_roleId == receiveRoleId) {
				String orderId = intent.getStringExtra("PKG_ORDER_ID");
				String msg = intent.getStringExtra("PKG_MSG");
				sendPkgOrderMessage(orderId, msg);
			}
		}
	}

	/**
	 * Shows the role-switch entry only for chats with an app contact that has more than one role
	 * contact. The current game's JSON must also set "changeRole" to 1. getInt throws when that
	 * key is missing, and the catch leaves the entry hidden.
	 */
	private void updateChangeRoleView() {
		final GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
		if (chatSession == null || getActivity() == null || getView() == null || item == null)
			return;
		final View changeRoleView = getView().findViewById(R.id.changerole);
		if(chatSession.getAppContact() != null && chatSession.getContacts() != null && chatSession.getContacts().size() > 1) {
			changeRoleView.setVisibility(View.GONE);
			try {
				JSONObject object = new JSONObject(item.f_param);
				boolean needChangeRole = object.getInt("changeRole") == 1;
				if(needChangeRole) {
					changeRoleView.setVisibility(View.VISIBLE);
					ImageView avatarView = (ImageView)changeRoleView.findViewById(R.id.avatar);
					ImageLoader.getInstance().displayImage(chatSession.getAppContact().f_avatar + "", avatarView, DisplayUtils.avatarOptions);
					changeRoleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							GameStatReporter.reportEvent23219();
							// The entry is hidden while the popup is open, and the dismiss
							// listener below shows it again.
							changeRoleView.setVisibility(View.GONE);
							Contact currentContact = chatSession.getContact();
							RoleChangePopup roleChangePopup = new RoleChangePopup(v.getContext(),
									getView(),
									currentContact != null ? currentContact.f_roleId : 0L,
									chatSession.getContacts(),
									new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											if(view.getTag(R.id.contact) != null && view.getTag(R.id.contact) instanceof Contact) {
												Contact contact = (Contact)view.getTag(R.id.contact);
												if(chatSession != null) {
													chatSession.setCurrentContact(contact);
													// Looks up or creates the three tip counters for the
													// picked role. The switch tip is added the first
													// time only. Online statuses 3 and 4 add the online
													// tip, and any other status adds the offline tip.
													// Each of those also appears once, and only when the
													// role friendship type is 0.
													int[] state = roleTipFlags.get(contact.f_roleId);
													if (state ==  null) state = new int[3];
													if (state[0] == 0) {
														state[0] += 1;
														roleTipFlags.put(contact.f_roleId, state);
														// The tip is attributed to the own app user id, or
														// to the own role id when there is no own app
														// contact.
														chatSession.addTipMessage("你已切换对方"+contact.f_roleName+"角色聊天",
																chatSession.getPeerAppContact() == null ? chatSession.getRole().f_roleId : chatSession.getPeerAppContact().f_userId);
													}

													RoleFriendShip roleFriendShip = chatSession.getRole() == null ? null : RoleFriendShipManager.getInstance().getShipByRoleContact(chatSession.getRole().f_roleId, contact.f_roleId);
													if (roleFriendShip != null && roleFriendShip.f_type == 0) {
														if (contact.f_onlineStatus == 3 || contact.f_onlineStatus == 4) {
															if (state[1] == 0) {
																state[1] += 1;
																roleTipFlags.put(contact.f_roleId, state);
																chatSession.addTipMessage("对方角色游戏在线，跟游戏内的Ta对话吧",
																		chatSession.getPeerAppContact() == null ? chatSession.getRole().f_roleId : chatSession.getPeerAppContact().f_userId);
															}
														} else {
															if (state[2] == 0) {
																state[2] += 1;
																roleTipFlags.put(contact.f_roleId, state);
																chatSession.addTipMessage("对方角色游戏不在线，给Ta留个言吧",
																		chatSession.getPeerAppContact() == null ? chatSession.getRole().f_roleId : chatSession.getPeerAppContact().f_userId);
															}
														}
													}
												}
											}
										}
									},
									new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											changeRoleView.setVisibility(View.VISIBLE);
										}
									}
							);
							roleChangePopup.show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			changeRoleView.setVisibility(View.GONE);
		}
	}

}
