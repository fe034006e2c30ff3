package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.base.dialog.DialogHelper;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ChatGroupsScene;
import com.tencent.gamehelper.netscene.OfficialAccountsNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetStrangerConfigScene;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.adapter.MessageFragmentAdapter;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;
import com.tencent.gamehelper.ui.session.SessionFragment;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.ContactIndicator;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseContentFragment implements View.OnClickListener, EventListener
{
	private EventBinder eventDispatcher;
	
	private ViewPager viewPager;
	private MessageFragmentAdapter pagerAdapter;
	private ContactIndicator indicator;
	private View chatTextFrame;
	private TextView chatText;

	// 同一个角色只做一次请求
	private HashMap<Long, Boolean> requestedRoles = new HashMap<>();

	@Override
	protected void onVisibleShow()
	{
		super.onVisibleShow();
		updateTipBadge();
	}

	@Override
	protected void onVisibleHide()
	{
		super.onVisibleHide();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		initPager();
	}
	
	@Override
	public void onContentRefresh()
	{
		refreshContent();
	}

	@Override
	public void eventProc(EventId eventid, final Object eventObject)
	{
		Activity activity = getActivity();
		switch (eventid)
		{
			case ON_GAME_SELECT_CHANGED:
			{
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (getView() == null)
							{
								return;
							}

							View gradient = getView().findViewById(R.id.tb_gradient);
							gradient.setVisibility(View.VISIBLE);
							try
							{
								// 切换游戏后重新加载tab
								if (viewPager != null)
								{
									JSONArray order = getTabOrder();
									pagerAdapter.updatePages(order);
									// 默认展示第一页
									viewPager.setCurrentItem(0);
									indicator.notifyDataSetChanged();

									if (getUserVisibleHint())
									{
										Role currentRole = AccountMgr.getInstance().getCurrentRole();
										int gameId = 0;
										if (AccountMgr.getInstance().getCurrentGameInfo() != null)
										{
											gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
										}
										// 拉取最新的群,只做一次请求
										if (currentRole != null)
										{
											Boolean requested = requestedRoles.get(currentRole.f_roleId);
											if (requested == null || !requested)
											{
												requestedRoles.put(currentRole.f_roleId, true);
												ChatGroupsScene scene = new ChatGroupsScene(currentRole.f_roleId, gameId);
												SceneCenter.getInstance().send(scene);
											}
										}

										// 拉取服务号会话同步消息
										AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
										if (accountInfo != null)
										{
											OfficialAccountsNetScene scene = new OfficialAccountsNetScene(accountInfo.userId, gameId);
											SceneCenter.getInstance().send(scene);
										}
									}
								}
							} catch (IllegalStateException e)
							{
							}
						}
					});
				}
				break;
			}
			case ADD_TIP_ON_SESSION_TAB:
			case HIDE_TIP_ON_SESSION_TAB:
			{
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateTipBadge();
						}
					});
				}
				break;
			}
			case ON_STG_APPCONTACT_MOD:
			{   // 更新自己头像
				if (eventObject != null)
				{
					try
					{
						AppContact appContact = null;
						if (eventObject instanceof AppContact)
						{
							appContact = (AppContact) eventObject;
						} else if (eventObject instanceof List)
						{
							List<AppContact> modeList = (List<AppContact>) eventObject;
							appContact = modeList.get(0);
						}
						if (appContact != null && getActivity() != null)
						{
							if (TextUtils.equals(appContact.f_userId + "", ViewUtils.getCurrentUserId()))
							{
								final AppContact contactToShow = appContact;
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (getView() != null && getView().findViewById(R.id.tgt_id_small_avatar) != null && getView().findViewById(R.id.tgt_id_small_avatar) instanceof ImageView)
										{
											BaseActivity.initUserIcon((ImageView) getView().findViewById(R.id.tgt_id_small_avatar), contactToShow);
										}
									}
								});
							}
						}
					} catch (Exception e)
					{
					}
				}
				break;
			}
		}
	}

	protected void initViews(View root)
	{
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}
		View title = root.findViewById(R.id.tgt_id_small_avatar);
		title.setVisibility(View.VISIBLE);
		title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getMainActivity().toggleDrawer();
				GameStatReporter.reportEvent20903();
			}
		});

		BaseActivity.initUserIcon((CircleImageView) title.findViewById(R.id.tgt_id_small_avatar), AppContactManager.getInstance().getMySelfContact());

		viewPager = (ViewPager) root.findViewById(R.id.tgt_message_viewpager);
		viewPager.setOffscreenPageLimit(3);

		chatTextFrame = root.findViewById(R.id.chattextframe);
		chatText = (TextView) root.findViewById(R.id.chattext);
		indicator = (ContactIndicator) root.findViewById(R.id.tgt_message_indicator);

		indicator.setHorizontalFadingEdgeEnabled(true);
		int smallTextSize = (int) getResources().getDimension(R.dimen.n_textsize_32px);
		int largeTextSize = (int) getResources().getDimension(R.dimen.n_textsize_36px);
		indicator.setTabTextSizes(smallTextSize, largeTextSize);
		View vImageView = root.findViewById(R.id.message_iv_search);
		vImageView.setVisibility(View.VISIBLE);
		vImageView.setOnClickListener(this);

		refreshContent();
	}

	private void initPager()
	{
		// 注册事件
		eventDispatcher = new EventBinder();
		eventDispatcher.bind(EventId.ON_GAME_SELECT_CHANGED, this);
		eventDispatcher.bind(EventId.ON_SLIDE_CLOSED, this);
		eventDispatcher.bind(EventId.ADD_TIP_ON_SESSION_TAB, this);
		eventDispatcher.bind(EventId.HIDE_TIP_ON_SESSION_TAB, this);
		eventDispatcher.bind(EventId.ON_STG_APPCONTACT_MOD, this);

		JSONArray order = getTabOrder();
		pagerAdapter = new MessageFragmentAdapter(getChildFragmentManager(), order);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setViewPager(viewPager);

		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
		viewPager.addOnPageChangeListener(pageChangeListener);
		// 默认展示第一页
		viewPager.setCurrentItem(0);
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		if (gameItem != null)
		{
			AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
			OfficialAccountsNetScene scene = new OfficialAccountsNetScene(accountInfo.userId, gameItem.f_gameId);
			SceneCenter.getInstance().send(scene);
		}
	}

	private JSONArray getTabOrder()
	{
		JSONArray order = null;
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		if (gameItem == null)
		{   // 当前没有游戏,采用默认顺序
			order = defaultTabOrder();
		} else if (!TextUtils.isEmpty(gameItem.f_parentContactOrder))
		{   // 解析当前游戏对应的tab顺序
			try
			{
				order = new JSONArray(gameItem.f_parentContactOrder);
			} catch (JSONException e)
			{
				e.printStackTrace();
				order = defaultTabOrder();
			}
		} else
		{   // 当前游戏顺序为空,采用默认顺序
			order = defaultTabOrder();
		}
		return order;
	}

	private JSONArray defaultTabOrder()
	{
		JSONArray order;
		order = new JSONArray();
		JSONObject messageTabJson = new JSONObject();
		try
		{
			messageTabJson.put("id", "message");
			messageTabJson.put("name", "消息");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		order.put(messageTabJson);

		JSONObject chatRoomTabJson = new JSONObject();
		try
		{
			chatRoomTabJson.put("id", "chat");
			chatRoomTabJson.put("name", "聊天室");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		order.put(chatRoomTabJson);

		JSONObject friendTabJson = new JSONObject();
		try
		{
			friendTabJson.put("id", "friend");
			friendTabJson.put("name", "好友");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		order.put(friendTabJson);
		return order;
	}

	/**
	 * 页面改变监听器,在拉动或者点击tab时触发
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			View v = getView();
			SoftKeyboardUtils.hideKeyboard(v);
		}

		@Override
		public void onPageSelected(int position)
		{
			Fragment currentPage = pagerAdapter.getItem(position);
			indicator.notifyDataSetChanged();
			if (currentPage instanceof SessionFragment)
			{
				SessionMgr.getInstance().updateSessionManual();
				SessionMgr.getInstance().setStopUpdateSession(false);
			} else
			{
				SessionMgr.getInstance().setStopUpdateSession(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	public void refreshContent()
	{
		viewPager.setVisibility(View.VISIBLE);
		chatTextFrame.setVisibility(View.GONE);
		chatText.setVisibility(View.GONE);

		// 屏蔽聊天功能
		Role roleInfo = AccountMgr.getInstance().getCurrentRole();
		if (roleInfo != null)
		{
			if (roleInfo.f_chatStatus == 2)
			{   // 该角色的chatStatus==2的话则禁止聊天功能
				GameItem gameItem = GameStorage.getInstance().getItemByGameId(roleInfo.f_gameId);
				viewPager.setVisibility(View.GONE);
				chatTextFrame.setVisibility(View.VISIBLE);
				chatText.setVisibility(View.VISIBLE);
				if (gameItem != null && !TextUtils.isEmpty(gameItem.f_chatText))
				{
					String tipsText = gameItem.f_chatText.replace("\\n", "\n").replace("\\r", "\r");
					chatText.setText(tipsText);
				}
			}
		}

		updateTipBadge();
	}

	/**
	 * 更新提示红点
	 */
	private void updateTipBadge()
	{
		if (indicator != null && pagerAdapter != null)
		{
			int position = pagerAdapter.getMessagePosition();
			if (position != -1)
			{
				indicator.setTabVisible(position, false);
				pagerAdapter.setPageFlag(position, false);
				GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
				Role roleInfo = AccountMgr.getInstance().getCurrentRole();
				AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
				if (roleInfo != null && gameItem != null && accountInfo != null)
				{
					String key = "session_tab_new_message_tip_" + gameItem.f_gameId + roleInfo.f_roleId;
					if (GlobalPreferences.getInstance().getBoolean(key))
					{   // 显示提示的红点
						indicator.setTabVisible(position, true);
						pagerAdapter.setPageFlag(position, true);
					} else
					{
						indicator.setTabVisible(position, false);
						pagerAdapter.setPageFlag(position, false);
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		eventDispatcher.unbindAll();
		super.onDestroyView();
	}

	private MainActivity getMainActivity()
	{
		return (MainActivity) getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		if (isVisibleToUser)
		{
			Role role = AccountMgr.getInstance().getCurrentRole();
			GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
			if (gameItem != null && role != null)
			{
				// 拉取最新的群，只做一次请求
				Boolean requested = requestedRoles.get(role.f_roleId);
				if (requested == null || requested == false)
				{
					requestedRoles.put(role.f_roleId, true);
					ChatGroupsScene scene = new ChatGroupsScene(role.f_roleId, gameItem.f_gameId);
					SceneCenter.getInstance().send(scene);
				}
			}
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showStrangerNoticeIfNeeded();
				}
			});
			// 通知消息模块可见
			EventCenter.getInstance().postEvent(EventId.ON_MESSAGE_TAB_VISIBLE, new Object());
		}
		super.setUserVisibleHint(isVisibleToUser);
		if (getActivity() != null && getActivity().getWindow() != null)
		{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// 切换tab时上报
		if (isVisibleToUser)
		{
			GameStatReporter.beginDynamicEventForCurrentGame(21400, 501);
			GameStatReporter.endDynamicEvent(21400);
		} else
		{   // 从某tab切到其他tab要关闭软键盘.
			if (getActivity() != null)
			{
				ViewUtils.toggleKeyboard(getActivity(), false);
			}
		}

		// 控制是否更新会话
		if (viewPager != null && pagerAdapter != null)
		{
			int currentPosition = viewPager.getCurrentItem();
			int pageCount = pagerAdapter.getCount();
			if (isVisibleToUser && pageCount > currentPosition && (pagerAdapter.getItem(currentPosition) instanceof SessionFragment))
			{
				SessionMgr.getInstance().updateSessionManual();
				SessionMgr.getInstance().setStopUpdateSession(false);
			} else
			{
				SessionMgr.getInstance().setStopUpdateSession(true);
			}
		}
	}

	private static boolean strangerBoxShown = false;

	private final String getStrangerKey()
	{
		return "-"
				+ AccountMgr.getInstance().getPlatformAccountInfo().userId;
	}

	public void showStrangerNoticeIfNeeded()
	{
		if (!strangerBoxShown && !isDestroyedOrFinishing())
		{
			AppContact contact = AppContactManager.getInstance().getMySelfContact();
			if (!GlobalPreferences.getInstance().getBooleanOrDefault(getStrangerKey(), true) || GlobalPreferences.getInstance().getBoolean("KEY_STRANGER_FOLDER" + contact.f_userId))
			{
				return;
			}

			if (!contact.isV())
			{
				if (!hasEnoughNewMessages(GlobalPreferences.getInstance().getIntOrDefault("KEY_STRANGER_NOTIFY_MGS_COUNT" + contact.f_userId, 60)))
				{
					return;
				} else
				{   // 满足消息量,还需要判定时间间隔
					long lastTime = GlobalPreferences.getInstance().getLongOrDefault("KEY_STRANGER_LATEST_MSG_COUNT_CLEAR_TIME", -1L);
					boolean tooBoneWithLastClear = lastTime > 0 && System.currentTimeMillis() - lastTime < 24 * 3600 * 1000;
					if (tooBoneWithLastClear)
					{   // 24小时内清空过消息计数,那就不提示了
						return;
					}
				}
			}

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!strangerBoxShown)
					{
						strangerBoxShown = true;
						showStrangerDialog();
					}
				}
			});
		}
	}

	private boolean hasEnoughNewMessages(int minMessageCount)
	{
		Role currentRole = AccountMgr.getInstance().getCurrentRole();
		if (currentRole != null)
		{
			List<Session> roleSession = SessionMgr.getInstance().getRoleAndPlatformSession(currentRole, currentRole.f_gameId);
			int totalNewMessageCount = 0;
			long currentTime = System.currentTimeMillis();
			for (Session session : roleSession)
			{
				if ((currentTime - session.f_lastMsgUpdateTime * 1000L) <= 24 * 3600 * 1000)
				{   // 只统计24小时内未读新消息
					if (session.f_sessionType == 0 || session.f_sessionType == 10)
					{   // -1 表示关系未知
						int groupShipType = -1;
						if (session.f_sessionType == 0)
						{
							RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);

							if (ship != null)
							{
								groupShipType = ship.f_type;
							}
						} else if (session.f_sessionType == 10)
						{
							Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
							if (contact != null && contact.f_groupType > 0)
							{   // 拿到群聊信息
								groupShipType = RoleFriendShip.getGroupShipType(contact.f_groupType, true);
							}
						}
						if (groupShipType >= 0)
						{
							switch (groupShipType)
							{
								case 4:
									if (shouldCountSession(session))
									{
										totalNewMessageCount = totalNewMessageCount + session.f_newMsg;
									}
									break;
								default:
							}
						} else if (shouldCountSession(session))
						{
							totalNewMessageCount = totalNewMessageCount + session.f_newMsg;
						}
					} else if ((session.f_sessionType == 1
							|| session.f_sessionType == 8
							|| session.f_sessionType == 9)
							&& shouldCountSession(session))
					{
						totalNewMessageCount = totalNewMessageCount + session.f_newMsg;
					}
					if (totalNewMessageCount >= minMessageCount)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean shouldCountSession(Session session)
	{
		if (session == null)
		{
			return false;
		} else if (session.f_sessionType == 0)
		{
			RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(session.f_belongRoleId, session.f_roleId);
			if (ship == null || ship.f_type == 4)
			{
				return true;
			}
		} else if (session.f_sessionType == 1)
		{
			AppFriendShip ship = AppFriendShipManager.getInstance().getShip(session.f_roleId, session.f_belongRoleId);
			if (ship == null || ship.f_type == 1)
			{
				return true;
			}
		} else if (session.f_sessionType == 8)
		{
			return true;
		} else if (session.f_sessionType == 9)
		{
			return true;
		}
		return false;
	}

	private void showStrangerDialog()
	{
		ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_stranger_message_box, null);
		DialogHelper.showCustomDialog(getActivity(), container, "温馨提示", "取消", "开启", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, int which)
			{
				GlobalPreferences.getInstance().putBoolean(getStrangerKey(), false);
				if (DialogInterface.BUTTON_POSITIVE == which)
				{
					SetStrangerConfigScene scene = new SetStrangerConfigScene(1);
					showProgress("正在设置");
					scene.setListener(new OnNetEndListener()
					{
						@Override
						public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final JSONObject responseObject, Object responseData)
						{
							if (isDestroyedOrFinishing())
							{
								return;
							}
							final boolean success = (errCode == 0 && errSubCode == 0);

							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									hideProgress();
									if (success)
									{
										TGTToast.showToast("设置成功");
										EventCenter.getInstance().postEvent(EventId.ON_SESSION_FOLDER_DATA_CHANGE, null);
										dialog.dismiss();
									} else
									{
										TGTToast.showToast("设置失败");
									}
								}
							});
						}
					});
					SceneCenter.getInstance().send(scene);
				} else
				{
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.message_iv_search:
				GameStatReporter.reportEvent23601();
				SearchActivity.start(getActivity(), 2);
				break;
		}
	}
}
