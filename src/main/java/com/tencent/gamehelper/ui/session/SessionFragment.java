/*
 * Shows the current role's chat sessions in a list. Depending on per-user settings, it folds
 * stranger, battle, live and self-created group chats into summary folder rows. When the
 * SESSION_TYPE argument names a folder, it lists only that folder's members. Lifecycle calls and
 * storage events all go through refreshSessions, which runs refreshTask. That task loads sessions
 * from SessionMgr, passes them through filterSessions and swaps the result into the list that
 * sessionAdapter draws, always on the main thread. Row clicks pick a chat screen by session type,
 * then clear the unread count, save the session and cancel its notification.
 */
package com.tencent.gamehelper.ui.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.SessionActionPopup;
import com.tencent.gamehelper.ui.session.sysmsg.MessageTypeActivity;
import com.tencent.gamehelper.utils.ContactAvatarHelper;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ImageCacheHelper;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionFragment extends BaseFragment implements View.OnClickListener, EventListener{
    /**
     * Backing list for sessionAdapter. refreshTask only clears and refills it on the main thread,
     * so the adapter never sees a half-updated list while drawing.
     */
    private List<Session> sessions = new ArrayList<>();
    private EventBinder eventCenter;
    private ListView listView;
    
    /**
     * Loaded once in refreshSessions and kept after that.
     */
    private AppContact mySelfContact;
    private Role currentRole;
    /**
     * Zero unless the SESSION_TYPE argument is present. filterSessions and refreshTask treat it as
     * the folder being shown only when SessionMgr.isFolder reports it as one.
     */
    private int sessionType;
    
    /**
     * Optional receiver for the empty view's contact-management button. If it is unset, the button
     * does nothing.
     */
    private ContactManagementCallback contactManagementCallback;
    
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Caches one synthetic folder Session per folder type (4 to 7). Each refresh updates the same
     * object instead of creating a new row object.
     */
    private Map<Integer, Session> folderSessions = new HashMap<>();
    
    private Context context = PushManager.getInstance().getContext();
    
    /**
     * Runs refreshTask on the game looper, so later refreshes do their loading and filtering off
     * the main thread.
     */
    private Handler backgroundHandler = new Handler(DeviceInfo.getInstance().getGameLooper());
    private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// The role is set by refreshSessions. If there is no current role, the list is left as
			// it is.
			if (currentRole == null) {
				return;
			}
			List<Session> sessions = SessionMgr.getInstance().getRoleAndPlatformSession(currentRole, currentRole.f_gameId);
			long startTime = System.currentTimeMillis();
			final List<Session> filterSessions = filterSessions(sessions);
			// An empty folder has nothing to show, so its hosting activity is closed. Outside
			// folder mode an empty result simply leaves the empty view visible.
			if (filterSessions.size() == 0 && SessionMgr.getInstance().isFolder(sessionType)) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					return;
				}
			}
			LogUtil.d("cost_time", "" + (System.currentTimeMillis() - startTime));
        	// The first load runs on the caller's thread, which can be the main thread. Later
        	// loads run on the game looper and have to post the list swap to mainHandler.
        	if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        		SessionFragment.this.sessions.clear();
        		SessionFragment.this.sessions.addAll(filterSessions);
        		sessionAdapter.notifyDataSetChanged();
        	} else {
             mainHandler.post(new Runnable() {
                 @Override
                 public void run() {
                	 SessionFragment.this.sessions.clear();
                	 SessionFragment.this.sessions.addAll(filterSessions);
                     sessionAdapter.notifyDataSetChanged();
                 }
             });
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The empty view is attached to the ListView's parent with match-parent size. The ListView
		// then swaps to it by itself whenever the adapter count is zero.
		View view = inflater.inflate(R.layout.session_layout, container, false);
        listView = (ListView) view.findViewById(R.id.chat_list_view);
		View emptyView = inflater.inflate(R.layout.session_empty_layout, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup parent = (ViewGroup) listView.getParent();
		parent.addView(emptyView, layoutParams);
		listView.setEmptyView(emptyView);
		listView.setAdapter(sessionAdapter);
		Button btn = (Button) emptyView.findViewById(R.id.tgt_session_btn_contact_management);
		btn.setOnClickListener(SessionFragment.this);
        return view;
	}

    /**
     * The role id is narrowed to an int to serve as the notification id, so only its low 32 bits
     * take part. A SecurityException from the notification manager is swallowed. The caller needs
     * an attached activity, because getActivity() is used without a null check.
     */
    private void cancelNotification(long roleId, boolean cancelAll) {
		NotificationManager manager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (cancelAll) {
			try {
				manager.cancelAll();
			} catch (SecurityException e) {
			}
		} else {
			try {
				manager.cancel((int) roleId);
			} catch (SecurityException e) {
			}
		}
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The argument has to be read before refreshSessions, because filterSessions branches on
    	// sessionType.
    	readSessionTypeArg();
    	refreshSessions();
    	eventCenter = new EventBinder();
    	// Every id bound here leads to refreshSessions through eventProc. The bindings are
    	// released in onDestroyView.
    	eventCenter.bind(EventId.ON_ACCOUNT_SWITCH, this);
    	eventCenter.bind(EventId.ON_STG_SESSION_ADD, this);
    	eventCenter.bind(EventId.ON_STG_SESSION_MOD, this);
    	eventCenter.bind(EventId.ON_STG_SESSION_DEL, this);
        eventCenter.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        eventCenter.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventCenter.bind(EventId.ON_STG_APPCONTACT_DEL, this);
        eventCenter.bind(EventId.ON_SESSION_FOLDER_DATA_CHANGE, this);
        eventCenter.bind(EventId.ON_STG_USER_REMARK_ADD, this);
        eventCenter.bind(EventId.ON_STG_USER_REMARK_MOD, this);
        eventCenter.bind(EventId.ON_STG_USER_REMARK_DEL, this);
        eventCenter.bind(EventId.ON_STG_ROLE_REMARK_ADD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_REMARK_MOD, this);
        eventCenter.bind(EventId.ON_STG_ROLE_REMARK_DEL, this);
    }
    
    private void readSessionTypeArg() {
    	Bundle args = getArguments();
    	if (args != null && args.containsKey("SESSION_TYPE")) {
    		sessionType = args.getInt("SESSION_TYPE");
    	}
    }
    
    /**
     * Writes sessionType back into the arguments Bundle. A recreated view then reads the same
     * folder type in readSessionTypeArg.
     */
    private void saveSessionTypeArg() {
    	Bundle args = getArguments();
    	if (args != null) {
    		args.putInt("SESSION_TYPE", sessionType);
    	}
    }
    
    /**
     * Refreshes the role snapshot before each load, so an account switch event loads the new
     * role's sessions.
     */
    private void refreshSessions() {
        currentRole = AccountMgr.getInstance().getCurrentRole();
        if (mySelfContact == null) {
            mySelfContact = AppContactManager.getInstance().getMySelfContact();
        }
        // Drops a refresh that is queued but has not run yet, so a burst of events collapses into
        // one pending load.
        backgroundHandler.removeCallbacks(refreshTask);
        // While the list is still empty, the load runs at once on the calling thread so the first
        // screen is filled right away. After that, loads go to the background handler.
        if (sessions.size() <= 0) {
        	refreshTask.run();
        } else {
        	backgroundHandler.post(refreshTask);
        }
	}

	@Override
    public void onResume() {
        super.onResume();
        // Asks SessionMgr for a manual update before lifting the stop flag. onPause sets the flag
        // again while the fragment is hidden.
        SessionMgr.getInstance().updateSessionManual();
        SessionMgr.getInstance().setStopUpdateSession(false);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	SessionMgr.getInstance().setStopUpdateSession(true);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Releases the event bindings made in onActivityCreated, so no refresh is triggered for a
    	// destroyed view.
    	eventCenter.unbindAll();
        saveSessionTypeArg();
    }
    
	private BaseAdapter sessionAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int pos) {
            return sessions.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }
        
        @Override
        public int getItemViewType(int position) {
        	return super.getItemViewType(position);
        }

        // One listener is shared by all rows. The row's Session is read back from the view tag
        // that getView sets.
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Session session = (Session) v.getTag(R.id.session);
                new SessionActionPopup(getActivity(), session).showAtAnchor(v);
                return true;
            }
        };

        
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: the last click time is stored under a preferences key and overwritten
                // on every click, including ignored ones. With clicks at 1000 ms and then 1050 ms,
                // the second is dropped because the gap of 50 ms is below 100 ms.
                long currClickTime = System.currentTimeMillis();
                long lastClickTime = GlobalPreferences.getInstance().getLong(
                        "SESSION_FRAGMENT_ONITEMCLICK_TIME_");
                GlobalPreferences.getInstance().putLong(
                        "SESSION_FRAGMENT_ONITEMCLICK_TIME_",
                        currClickTime);
                if (currClickTime - lastClickTime < 100) {
                    return;
                }
                Session session = (Session) v.getTag(R.id.session);
                // Folder rows open a SessionFolderActivity for the same type. None of the type
                // branches below matches types 4 to 7, so nothing else runs for them.
                if (SessionMgr.getInstance().isFolder(session.f_sessionType)) {
                	Activity activity = getActivity();
                	if (activity == null) {
                		return;
                	}
                	Intent intent = new Intent(activity.getApplicationContext(), SessionFolderActivity.class);
                	intent.putExtra("SESSION_TYPE", session.f_sessionType);
					startActivity(intent);
                }
				if ((session.f_sessionType == 10 || session.f_sessionType == 0) && session.f_groupId > 0){
					// 群聊会话
					RoleFriendShip friendShip = null;
					Role role = AccountMgr.getInstance().getCurrentRole();
					if (session.f_sessionType == 10 && role != null) {
						friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(role, session.f_roleId);
						if (friendShip == null) {
							GameRoleShip ship = GameRoleShipStorage.getInstance().getShip(AccountMgr.getInstance().getCurrentGameInfo().f_gameId, session.f_roleId);
							if (ship != null) {
								friendShip = ship.toRoleFriendShip(role.f_roleId);
								RoleFriendShipStorage.getInstance().addOrUpdate(friendShip);
							}
						}
						if (friendShip == null) {
							// 没有关系记录时按群类型补建
							int groupType = ContactManager.getInstance().getGroupTypeFromGroupId(session.f_roleId);
							if (groupType > 0) {
								friendShip = new RoleFriendShip();
								friendShip.f_belongToRoleId = role.f_roleId;
								friendShip.f_roleId = session.f_roleId;
								friendShip.f_type = RoleFriendShip.getGroupShipType(groupType, false);
								RoleFriendShipStorage.getInstance().addOrUpdate(friendShip);
							}
						}
					} else {
						// Type 0 group sessions, and type 10 when there is no current role, look
						// up the relation by the session's owning role id.
						friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);
					}
					if (null != friendShip) {
						RoleFriendShip finalFriendShip = friendShip;
						// Shared by the direct path and the role-switch dialog. It opens the group
						// chat, then clears the unread count, saves the session, redraws the list
						// and cancels the notification.
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								String roleCountStr = "";
								Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
								if (null != contact) {
									roleCountStr = contact.f_friendGroupCountStr;
									// For relation types 1, 7 and 8, a member list is requested
									// from the server when none is cached. The chat screen itself
									// still opens immediately.
									if (finalFriendShip.f_type == 1 || finalFriendShip.f_type == 7 || finalFriendShip.f_type == 8) {
										List<Contact> list = GroupMemberShipManager.getInstance().getGroupMemberByGroup(contact.f_roleId);
										if (list == null || list.size() <= 0) {
											Role role = AccountMgr.getInstance().getCurrentRole();
											GroupMembersScene scene = new GroupMembersScene(role, contact);
											SceneCenter.getInstance().send(scene);
										}
									}
								}

								ChatActivity.startShipChat(getActivity(),
										finalFriendShip.f_belongToRoleId,
										finalFriendShip.f_roleId,
										contact == null ? 0 : contact.f_groupId2,
										roleCountStr,
										finalFriendShip, null);
								session.f_newMsg = 0;
								SessionStorage.getInstance().update(session, true);
								sessionAdapter.notifyDataSetChanged();
								cancelNotification(finalFriendShip.f_roleId, false);
							}
						};

						Role currRole = AccountMgr.getInstance().getCurrentRole();
						// If the relation belongs to a role other than the current one, the user
						// is asked to switch roles first. Declining only closes the dialog and
						// opens no chat.
						if (currRole != null && friendShip.f_belongToRoleId != currRole.f_roleId) {
							new AlertDialog.Builder(getContext())
									.setMessage("当前聊天属于另一个角色，是否要切换到该角色？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// The role to switch to comes from the session's
											// owning role id. If RoleManager does not know it, the
											// dialog closes and no chat opens.
											Role role = RoleManager.getInstance().getRoleByRoleId(session.f_belongRoleId);
											if (role != null) {
												AccountMgr.getInstance().setCurrentRole(role);
												// The chat is started through PushManager's handler
												// after setCurrentRole, not inline inside the dialog
												// callback.
												PushManager.getInstance().getHandler().post(runnable);
											}
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface
													dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
						} else {
							runnable.run();
						}
					}
				} else if (session.f_sessionType == 0  && session.f_groupId <= 0){
					// One-to-one role chat (type 0 without a group). After opening it, the unread
					// count is cleared and saved, and recordStrangerClear may stamp the
					// stranger-clear time.
					ChatActivity.startChat(
							getActivity(),
							0,
							session.f_roleId, 
							0,
							session.f_belongRoleId,
							false, null);
					session.f_newMsg = 0;
					SessionStorage.getInstance().update(session, true);
					sessionAdapter.notifyDataSetChanged();
					cancelNotification(session.f_roleId, false);
					recordStrangerClear(session);
				}  else if (session.f_sessionType == 1) {
					// Type 1 sessions pass the current role id, or 0 if there is none, in the
					// fifth argument. The role id takes a different position than in the type 0
					// and type 8 calls.
					Role role = AccountMgr.getInstance().getCurrentRole();
					ChatActivity.startChat(
							getActivity(),
							session.f_roleId, 
							0,
							session.f_belongRoleId,
							role != null ? role.f_roleId : 0,
							false, null);
					session.f_newMsg = 0;
					SessionStorage.getInstance().update(session, true);
					sessionAdapter.notifyDataSetChanged();
					cancelNotification(session.f_roleId, false);
					recordStrangerClear(session);
				} else if (session.f_sessionType == 2) {
					// 系统消息
                    Intent intent = new Intent(getActivity(), MessageTypeActivity.class);
                    intent.putExtra("roleId", session.f_belongRoleId);
                    startActivity(intent);
					// Only the unread count is reset here. No notification is cancelled for system
					// message sessions.
					session.f_newMsg = 0;
					SessionStorage.getInstance().update(session, true);
					sessionAdapter.notifyDataSetChanged();
                } else if (session.f_sessionType == 3) {
                	// 公众号
                	OfficialAccountsItem officialAccount = OfficialAccountManager.getInstance().getOfficialAccountById(session.f_roleId);
                	// If the account id is unknown to OfficialAccountManager, the click is ignored
                	// and the unread count stays.
                	if (officialAccount != null) {
                		Intent intent = new Intent(getActivity(), ChatActivity.class);
                		intent.putExtra("KEY_CHAT_SCENES", 
                				"OFFICAL_CHAT_SCENES");
                		intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", 
                				officialAccount.f_accountId);
                		startActivity(intent);
                		session.f_newMsg = 0;
						SessionStorage.getInstance().update(session, true);
                		sessionAdapter.notifyDataSetChanged();
                	}
                } else if (session.f_sessionType == 8) {
					Role role = AccountMgr.getInstance().getCurrentRole();
					// Type 8 differs from type 1 only in where the session's role ids sit among
					// the startChat arguments.
					ChatActivity.startChat(
							getActivity(),
							0,
							session.f_roleId, 
							session.f_belongRoleId,
							role != null ? role.f_roleId : 0,
							false, null);
					session.f_newMsg = 0;
					SessionStorage.getInstance().update(session, true);
					sessionAdapter.notifyDataSetChanged();
					cancelNotification(session.f_roleId, false);
					recordStrangerClear(session);
				} else if (session.f_sessionType == 9) {
					// Type 9 passes only the session's role id and owning role id. All other id
					// arguments are 0.
					ChatActivity.startChat(
							getActivity(),
							session.f_roleId,
							0,
							0,
							session.f_belongRoleId,
							false, null);
					session.f_newMsg = 0;
					SessionStorage.getInstance().update(session, true);
					sessionAdapter.notifyDataSetChanged();
					cancelNotification(session.f_roleId, false);
					recordStrangerClear(session);
				}
            }
        };

        @Override
        public View getView(int pos, View itemView, ViewGroup parent) {
            // Recycled rows keep their old state. That is why every visibility, drawable, text and
            // background below is set on each bind, not only when inflating.
            if (itemView == null) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_item, null);
            }
            Session session = (Session) getItem(pos);

            RelativeLayout itemLayout = (RelativeLayout) ViewHolderUtil.findViewCached(itemView, R.id.rl_item_parent);
            ImageView imageView = (ImageView) ViewHolderUtil.findViewCached(itemView, R.id.chat_list_item_cover);
            TextView tvName = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.share_tv_name);
            TextView tvNickName = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.main_role_nick_name);
            TextView tvContent = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.share_tv_amount);
            TextView tvTime = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.chat_list_item_time);
            TextView tvMsgAmountTips = (TextView) ViewHolderUtil.findViewCached(itemView, R.id.msg_amount_tips);
            View viewAvatar = itemView.findViewById(R.id.view_avatar);
            // The badge shows the exact count for 1 to 99. A count of 100 or more shows "...", and
            // zero or less hides the badge.
            if (session.f_newMsg > 0) {
				tvMsgAmountTips.setVisibility(View.VISIBLE);
				if (session.f_newMsg > 99) {
					tvMsgAmountTips.setText("...");
				} else {
					tvMsgAmountTips.setText(session.f_newMsg + "");
				}
            } else {
                tvMsgAmountTips.setVisibility(View.GONE);
            }
            int defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.session_item_image_size);
			String title = session.f_roleName;
            // Clears any tag drawable a recycled row might still carry from a group or system
            // message row.
            tvName.setCompoundDrawables(null, null, null, null);
            // Types 0, 8 and 10 are role chats. A group id of 0 means a single contact; a positive
            // one means a group. Other values leave the row's avatar and title as they were.
            if (session.f_sessionType == 0 || session.f_sessionType == 8 || (session.f_sessionType == 10)) {
            	if (session.f_groupId == 0) {
					imageView.setVisibility(View.VISIBLE);
					viewAvatar.setVisibility(View.GONE);
            	    final Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
                    if (contact != null) {
                        ImageLoader.getInstance().displayImage(contact.f_roleIcon, imageView, DisplayUtils.avatarOptions);
						title = RemarkManager.getInstance().getRemarkName(contact, session.f_roleName);
                    } else {
                        // Shows the loader's placeholder and a blank title until the contact
                        // arrives. A contact request is sent on every bind that misses the cache.
                        ImageLoader.getInstance().displayImage("", imageView, DisplayUtils.avatarOptions);
						title = "";
                        // 如果本地数据没有则从服务器获取
                        ContactInfoRequest scene = new ContactInfoRequest(session.f_roleId);
                        SceneCenter.getInstance().send(scene);
                    }
                } else if (session.f_groupId > 0) {
            		Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
            		if (null != contact) {
            			// Tag drawables are chosen by ship type: type 13 gets a fixed tag
            			// drawable, while type 6 and the other chat group types get a skinned
            			// drawable through SkinThemeManager.
            			int shipType = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
            			if (RoleFriendShip.isChatGroup(shipType)) {
            				if (shipType == 6) {
            					SkinThemeManager.getInstance().addSkinAttr(tvName, new int[] {-1, -1, 122, -1}, SkinSupportType.TextDrawable);
            				} else if (shipType == 13) {
            					Drawable digit = context.getResources().getDrawable(R.drawable.openblack_tag);
                                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, digit, null);
            				} else {
            					SkinThemeManager.getInstance().addSkinAttr(tvName, new int[] {-1, -1, 109, -1}, SkinSupportType.TextDrawable);
            				}
            			}
                		// Types 7 and 8 hide the single image and bind a composite avatar view
                		// instead, sized from the session_self_group_avatar_size array.
                		if (shipType == 7 || shipType == 8) {
                			//self_create group
            				imageView.setVisibility(View.GONE);
            				viewAvatar.setVisibility(View.VISIBLE);
                			ContactAvatarHelper.bindRoleIcons(contact, viewAvatar, R.array.session_self_group_avatar_size);
						} else {
							imageView.setVisibility(View.VISIBLE);
							viewAvatar.setVisibility(View.GONE);
							String iconUrl = contact.f_roleIcon;
							// Type 13 groups show their owner's avatar when the owner contact is
							// cached, and fall back to the group's own icon otherwise.
							if (shipType == 13) {
								Contact ownerContact = ContactManager.getInstance().getContact(contact.f_owner);
								if (ownerContact != null) {
									iconUrl = ownerContact.f_roleIcon;
								}
							}
							if (!TextUtils.isEmpty(iconUrl)) {
								ImageLoader.getInstance().displayImage(iconUrl, imageView, DisplayUtils.avatarOptions);
							} else {
								// With no icon URL, a letter badge is drawn from the first
								// character of the name, or a fixed character if the name is
								// empty. The badge's seed is the sum of the two ids, so a given
								// session gets the same badge every time.
								long sum = session.f_roleId + session.f_belongRoleId;
								String text = TextUtils.isEmpty(session.f_roleName) ? "助" : session.f_roleName.substring(0, 1);
								Drawable drawable = ImageCacheHelper.getInstance().createBadge(text, defaultAvatarSize, defaultAvatarSize, sum);
								imageView.setImageDrawable(drawable);
							}
						}
                	}
				}
			} else if (session.f_sessionType == 1 || session.f_sessionType == 9) {
				imageView.setVisibility(View.VISIBLE);
				viewAvatar.setVisibility(View.GONE);
				// Types 1 and 9 use app-level contacts. A missing contact triggers a user info
				// request, and the nickname line is always cleared.
				AppContact contact = AppContactManager.getInstance().getAppContact(session.f_roleId);
				if (contact != null) {
					ImageLoader.getInstance().displayImage(contact.f_avatar, imageView, DisplayUtils.avatarOptions);
					title = RemarkManager.getInstance().getRemarkByUserId(contact.f_userId, contact.f_nickname);
				} else {
                    ImageLoader.getInstance().displayImage("", imageView, DisplayUtils.avatarOptions);
                    title = "";
					UserInfoScene scene = new UserInfoScene(session.f_roleId);
					SceneCenter.getInstance().send(scene);
				}
				tvNickName.setText("");
			} else if (session.f_sessionType == 2) {
				// 系统消息
				imageView.setVisibility(View.VISIBLE);
				viewAvatar.setVisibility(View.GONE);
				// An empty URI makes the loader show the system message logo through
				// showImageForEmptyUri.
				DisplayImageOptions option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sysmsg_logo)
                        .showImageForEmptyUri(R.drawable.sysmsg_logo).showImageOnFail(R.drawable.sysmsg_logo)
                        .build();
                ImageLoader.getInstance().displayImage("", imageView, option);
                Drawable digit = context.getResources().getDrawable(R.drawable.sysmsg_icon);
                tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, digit, null);
                // 系统消息标题
				title = context.getString(R.string.sysmsg_title);
			} else if (session.f_sessionType == 3) {
				// 公众号
				imageView.setVisibility(View.VISIBLE);
				viewAvatar.setVisibility(View.GONE);
				OfficialAccountsItem officialAccount = OfficialAccountManager.getInstance().getOfficialAccountById(session.f_roleId);
				// If the account is not cached, the row keeps the session's stored role name as
				// its title.
				if (officialAccount != null) {
					ImageLoader.getInstance().displayImage(officialAccount.f_icon, imageView, DisplayUtils.avatarOptions);
					title = officialAccount.f_name;
				}
			} else {
				imageView.setVisibility(View.VISIBLE);
				viewAvatar.setVisibility(View.GONE);
				// Synthetic folder rows (types 4 to 7) use fixed icons. Their title is the folder
				// name set in createFolderSession.
				switch (session.f_sessionType) {
				case 4:
					imageView.setImageResource(R.drawable.folder_stranger);
					break;
				case 5:
					imageView.setImageResource(R.drawable.folder_battle);
					break;
				case 6:
					imageView.setImageResource(R.drawable.folder_live);
					break;
				case 7:
					imageView.setImageResource(R.drawable.folder_self_group);
					break;
				default:
					break;
				}
			}
			tvName.setText(title);
            // Emoji inside the preview text are sized to 20 dp in pixels.
            int chatImageSize = DisplayUtils.dipToPx(getActivity(), 20);
            CharSequence content = ChatUtil.getSessionDigest(session, chatImageSize, chatImageSize);

            tvContent.setText(content);
            // f_lastMsgUpdateTime is stored in seconds and converted to milliseconds here.
            tvTime.setText(formatMsgTime(session.f_lastMsgUpdateTime * 1000L));
            
            // Pinned sessions, with a positive f_pushTopTime, get the highlighted background; all
            // others get the normal one.
            if (session.f_pushTopTime > 0) {
            	itemLayout.setBackgroundResource(R.drawable.message_item_top_bg);
			} else {
				itemLayout.setBackgroundResource(R.drawable.message_item_bg);
			}

            itemView.setTag(R.id.session, session);
            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(itemClickListener);
            return itemView;
        }

        @SuppressLint("SimpleDateFormat")
        private String formatMsgTime(long time) {
            Date date = new Date(time);
            String dateStr = TimeUtils.formatRelativeTime(time, new SimpleDateFormat("MM月dd"));
            if (dateStr.contains("月")) {
            	return dateStr.replace("月", "-");
            } else if ("昨天".equals(dateStr)) {
            	dateStr = "昨天\t" + new SimpleDateFormat("HH:mm").format(date);
			} else if ("前天".equals(dateStr)) {
				dateStr = "前天\t" + new SimpleDateFormat("HH:mm").format(date);
			} else if ("大前天".equals(dateStr)) {
                dateStr = new SimpleDateFormat("MM-dd HH:mm").format(date);
			} else {
				dateStr = new SimpleDateFormat("HH:mm").format(date);
            }
            return dateStr;
        }
    };
    
    /**
     * Passes true as enable, so this tests only whether the session's type counts as a stranger
     * session, whatever the folder setting. If it does, the current time is stored under the
     * stranger-clear key.
     */
    private void recordStrangerClear(Session session) {
    	if (shouldFoldSession(session, true)) {
    		GlobalPreferences.getInstance().putLong("KEY_STRANGER_LATEST_MSG_COUNT_CLEAR_TIME", System.currentTimeMillis());
    	}
    }
    
    @Override
    public void eventProc(EventId id, Object data) {
        // All handled ids lead to the same full reload. The event data is not used.
        switch (id) {
	    	case ON_ACCOUNT_SWITCH:
	    	case ON_STG_SESSION_ADD:
	        case ON_STG_SESSION_MOD:
	        case ON_STG_SESSION_DEL:
	        case ON_STG_SESSION_CHANGE:
	        case ON_STG_APPCONTACT_ADD:
	        case ON_STG_APPCONTACT_DEL:
	        case ON_STG_APPCONTACT_MOD:
	        case ON_SESSION_FOLDER_DATA_CHANGE:
            case ON_STG_USER_REMARK_ADD:
            case ON_STG_USER_REMARK_MOD:
            case ON_STG_USER_REMARK_DEL:
            case ON_STG_ROLE_REMARK_ADD:
            case ON_STG_ROLE_REMARK_MOD:
            case ON_STG_ROLE_REMARK_DEL:
	        	refreshSessions();
	        	break;
	        default:
	        	break;
        }
    }
    
    // 按用户设置把陌生人、战斗群、自建群、直播群会话收进对应文件夹
    private List<Session> filterSessions(List<Session> sessions) {
    	// A null or empty input is returned as is. refreshTask then sees size 0 for an empty list.
    	if (sessions == null || sessions.size() == 0) {
			return sessions;
		}
        // Each folder option is stored per user, with the current user id appended to the
        // preference key.
        long userId = StringUtils.parseLong(ViewUtils.getCurrentUserId());
    	boolean strangerChecked = GlobalPreferences.getInstance().getBoolean("KEY_STRANGER_FOLDER" + userId);
    	boolean battleChecked = GlobalPreferences.getInstance().getBoolean("KEY_BATTLE_FOLDER" + userId);
    	boolean selfGroupChecked = GlobalPreferences.getInstance().getBoolean("KEY_SELF_GROUP_FOLDER" + userId);
    	boolean liveChecked = GlobalPreferences.getInstance().getBoolean("KEY_LIVE_FOLDER" + userId);
    	// On the main list with no folder option enabled, the input list is returned unchanged,
    	// with no copy and no classification.
    	if (!SessionMgr.getInstance().isFolder(sessionType) && !strangerChecked && !battleChecked && !selfGroupChecked && !liveChecked) {
			return sessions;
		}
		List<Session> originSessionList = new ArrayList<>();
		// Inside a folder only its members are kept. Battle (5) and live (6) select type 10
		// sessions by ship type 13 and 6. Self groups (7) select type 0 and type 10 sessions with
		// ship type 7 or 8.
		if (SessionMgr.getInstance().isFolder(sessionType)) {
			switch (sessionType) {
				// Stranger folder view. shouldFoldSession returns false for everything when the
				// stranger option is off, so the folder empties and refreshTask closes it.
				case 4:
					for (Session session : sessions) {
						if (shouldFoldSession(session, strangerChecked)) {
							originSessionList.add(session);
						}
					}
					break;
				case 5:
					for (Session session : sessions) {
						// Battle and live membership is checked only while a current role exists.
						// Without one, these folders come out empty.
						if (session.f_sessionType == 10 && AccountMgr.getInstance().getCurrentRole() != null) {
							Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
							if (contact != null && contact.f_groupType > 0 && RoleFriendShip.getGroupShipType(contact.f_groupType, true) == 13) {
								originSessionList.add(session);
							}
						}
					}
					break;
				case 6:
					for (Session session : sessions) {
						if (session.f_sessionType == 10 && AccountMgr.getInstance().getCurrentRole() != null) {
							Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
							if (contact != null && contact.f_groupType > 0 && RoleFriendShip.getGroupShipType(contact.f_groupType, true) == 6) {
								originSessionList.add(session);
							}
						}
					}
					break;
				case 7:
					for (Session session : sessions) {
						if (session.f_sessionType == 0) {
							RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);
							if (friendShip != null && (friendShip.f_type == 7 || friendShip.f_type == 8)) {
								originSessionList.add(session);
							}
						} else if (session.f_sessionType == 10) {
							Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
							int type = (contact != null && contact.f_groupType > 0) ? RoleFriendShip.getGroupShipType(contact.f_groupType, true) : -1;
							if (type == 7 || type == 8) {
								originSessionList.add(session);
							}
						}
					}
					break;
				default:
					break;
			}
		} else {
			List<Session> strangerListSession = new ArrayList<>();
			List<Session> battleListSession = new ArrayList<>();
			List<Session> liveListSession = new ArrayList<>();
			List<Session> mySelfListSession = new ArrayList<>();
			int strangerUnReadNum = 0;
			int battleUnReadNum = 0;
			int liveUnReadNum = 0;
			int selfGroupUnReadNum = 0;
			// Main list pass. Each session either stays in originSessionList or goes into one
			// folder list while its unread count is added to that folder's total. Sessions whose
			// type is not 0, 1, 2, 3, 8, 9 or 10 match no branch and are dropped.
			for (Session session : sessions) {
				if (session.f_sessionType == 0 || session.f_sessionType == 10) {
					// For type 0 the relation type comes from the friendship record, and for type
					// 10 from the contact's group type. It stays -1 when neither is available.
					int type = -1;
					if (session.f_sessionType == 0) {
						RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);
						if (friendShip != null) {
							type = friendShip.f_type;
						}
					} else if (session.f_sessionType == 10) {
						Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
						if (contact != null && contact.f_groupType > 0) {
							type = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
						}
					}
					if (type >= 0) {
						switch (type) {
							case 4:
								if (shouldFoldSession(session, strangerChecked)) {
									strangerListSession.add(session);
									strangerUnReadNum += session.f_newMsg;
								} else {
									originSessionList.add(session);
								}
								break;
							case 6:
								if (liveChecked) {
									liveListSession.add(session);
									liveUnReadNum += session.f_newMsg;
								} else {
									originSessionList.add(session);
								}
								break;
							case 7:
							case 8:
								if (selfGroupChecked) {
									mySelfListSession.add(session);
									selfGroupUnReadNum += session.f_newMsg;
								} else {
									originSessionList.add(session);
								}
								break;
							case 13:
								if (battleChecked) {
									battleListSession.add(session);
									battleUnReadNum += session.f_newMsg;
								} else {
									originSessionList.add(session);
								}
								break;
							default:
								originSessionList.add(session);
								break;
						}
					} else {
						if (shouldFoldSession(session, strangerChecked)) {
							strangerListSession.add(session);
							strangerUnReadNum += session.f_newMsg;
						} else {
							originSessionList.add(session);
						}
					}
					continue;
				}
				if (session.f_sessionType == 1 || session.f_sessionType == 8 || session.f_sessionType == 9) {
					if (shouldFoldSession(session, strangerChecked)) {
						strangerListSession.add(session);
						strangerUnReadNum += session.f_newMsg;
					} else {
						originSessionList.add(session);
					}
					continue;
				}
				if (session.f_sessionType == 2 || session.f_sessionType == 3) {
					originSessionList.add(session);
					continue;
				}
			}
			// Each non-empty folder gets one summary row, which is inserted by time so the list
			// stays newest first. For example, three stranger sessions with 2, 0 and 5 unread make
			// one folder row showing 7.
			if (strangerListSession.size() > 0) {
				Session session = createFolderSession(4, strangerListSession.get(0));
				session.f_newMsg = strangerUnReadNum;
				insertSorted(originSessionList, session);
			}
			if (battleListSession.size() > 0) {
				Session session = createFolderSession(5, battleListSession.get(0));
				session.f_newMsg = battleUnReadNum;
				insertSorted(originSessionList, session);
			}
			if (liveListSession.size() > 0) {
				Session session = createFolderSession(6, liveListSession.get(0));
				session.f_newMsg = liveUnReadNum;
				insertSorted(originSessionList, session);
			}
			if (mySelfListSession.size() > 0) {
				Session session = createFolderSession(7, mySelfListSession.get(0));
				session.f_newMsg = selfGroupUnReadNum;
				insertSorted(originSessionList, session);
			}
		}
		return originSessionList;
	}
	
	/**
	 * Decides stranger folding for one session. A null session or a disabled option gives false.
	 * Type 0 folds when there is no friendship or its type is 4, type 1 when there is no app
	 * friendship or its type is 1. Types 8 and 9 always fold, and every other type never does.
	 */
	private boolean shouldFoldSession(Session session, boolean enable) {
    	if (session == null || !enable) {
			return false;
		}
		if (session.f_sessionType == 0) {
			RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);
			if (friendShip == null || friendShip.f_type == 4) {
				return true;
			}
			return false;
		} else if (session.f_sessionType == 1) {
			AppFriendShip friendShip = AppFriendShipManager.getInstance().getShip(session.f_roleId, session.f_belongRoleId);
            if (friendShip == null || friendShip.f_type == 1) {
                return true;
            }
            return false;
        } else if (session.f_sessionType == 8) {
			return true;
		} else if (session.f_sessionType == 9) {
			return true;
		}
		return false;
    }

	/**
	 * Returns the cached folder row for the type, creating and titling it on first use. It then
	 * copies the time and preview fields from the given session, which is the first one added to
	 * that folder in source order. The caller sets the unread count.
	 */
	private Session createFolderSession(int sessionType, Session session) {
		Session folderSession;
		if (folderSessions.containsKey(sessionType)) {
			folderSession = folderSessions.get(sessionType);
		} else {
			folderSession = new Session();
			folderSession.f_sessionType = sessionType;
			String title = "";
			switch (sessionType) {
			case 4:
				title = context.getString(R.string.setting_stranger_folder);
				break;
			case 5:
				title = context.getString(R.string.setting_battle_folder);
				break;
			case 6:
				title = context.getString(R.string.setting_live_folder);
				break;
			case 7:
				title = context.getString(R.string.setting_self_group_folder);
				break;
			default:
				break;
			}
			folderSession.f_roleName = title;
			folderSessions.put(sessionType, folderSession);
		}
		folderSession.f_belongRoleId = session.f_belongRoleId;
		folderSession.f_lastMsgUpdateTime = session.f_lastMsgUpdateTime;
		folderSession.f_showContent = session.f_showContent;
		folderSession.f_msgContent = session.f_msgContent;
		folderSession.f_emojiLinks = session.f_emojiLinks;
		folderSession.f_msgType = session.f_msgType;
		LogUtil.d("cost_time", "create folder : " + folderSession.f_roleName);
		return folderSession;
	}

	/**
	 * Expects the list to be sorted newest first. The row goes before the first entry whose time
	 * is not later than its own. With times [50, 40, 30] and a row at 40, the index stops at 1,
	 * giving [50, 40 (row), 40, 30].
	 */
	private void insertSorted(List<Session> sessions, Session insertSession) {
		if (sessions == null || insertSession == null) {
			return;
		}
		// An empty list takes the row directly. A null list or row leaves everything unchanged.
		if (sessions.size() == 0) {
			sessions.add(insertSession);
			return;
		}
		int insertIndex = 0;
		for (int i = 0; i < sessions.size(); i++) {
			if (sessions.get(i).f_lastMsgUpdateTime > insertSession.f_lastMsgUpdateTime) {
				insertIndex = i + 1;
				continue;
			} else {
				break;
			}
		}
		sessions.add(insertIndex, insertSession);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tgt_session_btn_contact_management:
				openContactManagement();
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the receiver that openContactManagement calls. Passing null turns the empty view's
	 * button into a no-op.
	 */
	public void setContactManagementCallback(ContactManagementCallback callback) {
    	try {
			contactManagementCallback = callback;
		} catch (ClassCastException e) {
			LogUtil.error("", "" + e.getMessage(), null);
		}
	}

	public void openContactManagement() {
    	if (contactManagementCallback != null) {
			contactManagementCallback.onContactManagement();
		}
	}

	/**
	 * Implemented by the host to open contact management when the empty list's button is tapped.
	 */
	public interface ContactManagementCallback {
		void onContactManagement();
	}
}
