/*
 * Shows the comment list for one target, filling an ordinary list and a hot list first from local
 * storage and then from network pages, and lets the user post comments and replies. Every network
 * callback is posted to the handler, so results are applied one at a time on the handler's thread.
 * Each arriving batch is merged with stored role data and saved. The batch is then followed by a
 * role-info request for its authors, which fills in the comments parked in pendingComments. The
 * flags newLoaded, hotLoaded, loading, hasMore and the counter loadedCount decide when the empty,
 * error or loading tips show, and whether reaching the list end reads local rows or requests the
 * next page.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.CommentTimelineScene;
import com.tencent.gamehelper.netscene.GetRoleInfoScene;
import com.tencent.gamehelper.netscene.HotCommentScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.PostCommentScene;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.storage.InfoCommentStorage;
import com.tencent.gamehelper.ui.adapter.CommentListAdapter;
import com.tencent.gamehelper.ui.information.CommentDbHelper;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseCommentFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,CommentListAdapter.AdapterHost
{


	/**
	 * The same list object is passed to CommentListAdapter. It is only ever changed in place (add,
	 * addAll, clear) and followed by notifyDataSetChanged.
	 */
	private List<Comment> comments = new ArrayList();

	/**
	 * Hot comments; after each change the whole list is handed to the adapter again through
	 * setHotComments.
	 */
	private List<Comment> hotComments = new ArrayList();

	private CommentListAdapter commentAdapter;

	/**
	 * In the scroll listener, true means the next batch comes from local storage and false means
	 * it comes from the next network page. It is set false by the first successful load of either
	 * list, and set back to true when a first load fails while cached items are shown.
	 */
	private boolean hasMore = true;
	/**
	 * hotLoaded and newLoaded mark that the hot or ordinary request has finished since init or the
	 * last refresh; both must be true before the empty tip can appear.
	 */
	private boolean hotLoaded;
	private boolean newLoaded;
	/**
	 * 正在加载评论
	 */
	private boolean loading;
	/**
	 * Page number sent with CommentTimelineScene. It is set to 1 on init, refresh and retry, and
	 * incremented before each scroll-triggered request.
	 */
	private int pageIndex;



	/**
	 * Like states for the current account, reloaded on every batch and keyed "targetId_commentId",
	 * e.g. target 123 and comment 456 give "123_456".
	 */
	private HashMap<String,Boolean> goodStatusMap;

	/**
	 * commentSource and readDomain come from intent extras when opened from a banner or web view,
	 * otherwise from GlobalPreferences; both go into every scene built here.
	 */
	private int commentSource;
	private String readDomain;

	private ListView listView;

	private View footerView;

	/**
	 * Set by replyTo and sent with the reply in sendReply.
	 */
	private String replyCommentId;
	private String replyTargetName;

	/**
	 * Comments still waiting for their author's role info, keyed "userId_commentId" (user 42,
	 * comment 7 gives "42_7"); entries are removed once the role data fills them.
	 */
	private Map<String,Comment> pendingComments = new HashMap();

	/**
	 * 滚动加载监听
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		// Runs the paging step only when the last visible row is at or past the adapter's final
		// item, no refresh or load is running, and either the list is empty or isSubmitting is
		// false. With 20 items, a last visible position of 19 passes the position check.
		@Override
		public void onScrollStateChanged(AbsListView view,int scrollState) {
			if(view.getLastVisiblePosition() >= commentAdapter.getCount() - 1 && (comments.size() <= 0 || (!isSubmitting)) && (!swipeRefreshLayout.isRefreshing()) && !loading){
				if(hasMore){
					loadLocalComments();
				}else {
					// Setting isSubmitting here blocks further paging attempts while comments
					// exist, until a successful load with items clears it.
					if(!NetworkUtils.isNetworkAvailable(getContext())){
						swipeRefreshLayout.setRefreshing(false);
						isSubmitting = true;
						showToast("网络不可用，请检查网络");
					}else {
						// loading stays true until the requestComments callback, so repeated
						// scroll events cannot send a second request for the same page.
						loading = true;
						isSubmitting = false;
						footerView.setVisibility(View.VISIBLE);
						pageIndex++;
						requestComments();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {

		}
	};

	/**
	 * The list and adapter are built first because both local loaders call the adapter. Cached
	 * rows show immediately and hide the loading tip if there are any, then page 1 and the hot
	 * list are requested.
	 */
	@Override
	protected void initViews(){
		super.initViews();
		if(getActivity() != null){
			initCommentList();
			loadLocalHotComments();
			loadLocalComments();
			if(comments.size() > 0 || hotComments.size() > 0)
				tipsController.hide();
			pageIndex = 1;
			requestComments();
			requestHotComments();
		}
	}

	/**
	 * 加载完成的时候，标记
	 */
	private int loadedCount;

	@SuppressLint({"InflateParams","ClickableViewAccessibility"})
	private void initCommentList(){
		Activity activity = getActivity();
		View view = getView();
		if(activity == null || view == null)
			return;

		Intent intent = activity.getIntent();
		boolean fromBanner = intent.getBooleanExtra("fromBanner",false);
		boolean fromWebview = intent.getBooleanExtra("fromWebview",false);

		if(fromBanner || fromWebview){
			// -1 is used when the launching intent carries no source value.
			commentSource = intent.getIntExtra("comment_source_value",-1);
			readDomain = intent.getStringExtra("comment_read_domain");
		}else {
			commentSource = GlobalPreferences.getInstance().getInt("comment_source_value");
			readDomain = GlobalPreferences.getInstance().getString("comment_read_domain");
		}
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.listView = (ListView)view.findViewById(R.id.tgt_information_comment_listview);
		listView.setOnTouchListener(touchListener);
		listView.setOnItemClickListener(itemClickListener);
		footerView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.loading_foot,null);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(scrollListener);
		this.commentAdapter = new CommentListAdapter(activity.getApplicationContext(),comments,eventId,modId,this,activity);
		listView.setAdapter(commentAdapter);
		this.tipsController = new PageStateController(activity.getApplicationContext(),(LinearLayout)view.findViewById(R.id.comment_empty_view),swipeRefreshLayout);
		tipsController.showLoading();
	}

	/**
	 * 从本地加载评论
	 */
	private void loadLocalComments(){
		// Reads up to 10 non-hot rows for this target, newest first, starting at the current list
		// size as offset; with 20 comments shown it returns rows 21 to 30. Nothing changes when
		// the query returns null or no rows.
		List<Comment> comments = InfoCommentStorage.getInstance().getComments("f_targetId = ? AND f_isHotComment = ? AND f_isNew = ?",new String[]{commentTargetId + "","0","0"},this.comments.size(),10,"f_commentTime DESC");
		if(comments != null && comments.size() > 0){
			this.comments.addAll(comments);
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从本地读取热评
	 */
	private void loadLocalHotComments(){
		// Same paged query as loadLocalComments but for rows flagged hot ("1"), offset by the
		// current hot list size.
		List<Comment> hotComments = InfoCommentStorage.getInstance().getComments("f_targetId = ? AND f_isHotComment = ? AND f_isNew = ?",new String[]{commentTargetId + "","1","0"},this.hotComments.size(),10,"f_commentTime DESC");
		if(hotComments != null && hotComments.size() > 0){
			this.hotComments.addAll(hotComments);
			commentAdapter.setHotComments(this.hotComments);
		}
	}

	/** 从网络加载评论 */
	private void requestComments(){
		// Requests pageIndex of the timeline. Success needs both flag and errCode to be 0; either
		// way loading is cleared on the handler before the result is handled.
		CommentTimelineScene commentTimelineScene = new CommentTimelineScene(commentTargetId,pageIndex,commentSource,readDomain);
		commentTimelineScene.setListener(new OnNetEndListener(){
			@Override
			public void onNetEnd(final int flag,final int errCode,final String errMsg,final JSONObject json,final Object extraData){
				handler.post(new Runnable(){
					@Override
					public void run(){
						if(flag == 0 && errCode == 0){
							loading = false;
							onCommentsLoaded(json);
						}else {
							loading = false;
							onLoadFailed();
						}
					}
				});
			}
		});
		SceneCenter.getInstance().getScene(commentTimelineScene);
	}

	/**
	 * userIdList holds user ids joined by "|", e.g. "11|22". Nothing is sent when there is no
	 * current game. On success, each returned user's role fields are copied into every pending
	 * comment of that user, and the filled comments are saved and redrawn.
	 */
	private synchronized void requestRoleInfo(String userIdList){
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		if(gameItem != null){
			//获取评论者对应的游戏角色信息
			GetRoleInfoScene getRoleInfoScene = new GetRoleInfoScene(gameItem.f_gameId,userIdList);
			getRoleInfoScene.setListener(new OnNetEndListener(){
				@Override
				public void onNetEnd(final int firstError,final int secondError,final String errMsg,final JSONObject sceneData,Object extra){
					handler.post(new Runnable(){
						@Override
						synchronized public void run(){
							if(firstError == 0 && secondError == 0){
								JSONArray array = sceneData.optJSONArray("data");
								if(array == null || array.length() == 0)
									return;
								int length = array.length();
								JSONObject jsonObject;
								List<Comment> users = new ArrayList();
								for(int i = 0; i < length; i++){
									jsonObject = array.optJSONObject(i);
									String userId = jsonObject.optString("userId");
									Set<String> keys = pendingComments.keySet();
									List<String> keysToRemove = new ArrayList();
									for(String key : keys){
										// The "_" suffix keeps user 1 from matching keys of user
										// 12, since "12_5" does not start with "1_".
										if(key.startsWith(userId + "_")){
											Comment comment = pendingComments.get(key);
											if(comment != null){
												comment.f_roleName = jsonObject.optString("roleName");
												comment.f_roleId = StringUtils.getJsonLong(jsonObject,"roleId");
												comment.f_roleLevel = jsonObject.optString("level");
												comment.f_roleJob = jsonObject.optString("roleJob");
												comment.f_roleIcon = jsonObject.optString("roleIcon");
												comment.f_roleDesc = jsonObject.optString("roleDesc");
												users.add(comment);
												keysToRemove.add(key);
											}
										}
									}
									// Removing through the key set removes the map entries too;
									// collecting keys first avoids changing the map while the
									// for-each loop walks it.
									keys.removeAll(keysToRemove);
								}
								InfoCommentStorage.getInstance().updateList(users);
								commentAdapter.notifyDataSetChanged();
							}else {
								showToast(""+errMsg);
							}
						}
					});
				}
			});
			SceneCenter.getInstance().send(getRoleInfoScene);
		}
	}

	/**
	 * hotLoaded is cleared before sending, so the empty tip waits for this result.
	 */
	private void requestHotComments(){
		hotLoaded = false;
		HotCommentScene hotCommentScene = new HotCommentScene(commentTargetId,commentSource,readDomain);
		hotCommentScene.setListener(new OnNetEndListener(){
			@Override
			public void onNetEnd(final int firstError,final int secondError,final String errMsg,final JSONObject json,Object extra){
				handler.post(new Runnable(){
					@Override
					public void run(){
						if(firstError == 0 && secondError == 0){
							onHotCommentsLoaded(json);
						}else {
							onHotLoadFailed(secondError,errMsg);
						}
					}
				});
			}
		});
		SceneCenter.getInstance().getScene(hotCommentScene);
	}

	/**
	 * Clears and hides the input even when the reply carries no data; in that case nothing is
	 * added to the list.
	 */
	private void onCommentPosted(JSONObject reply){
		tipsController.hide();
		isCommentPosted = true;


		commentEdit.setText("");
		commentEdit.clearFocus();
		ViewUtils.setSoftKeyboardVisible(commentEdit,false);

		JSONObject data = reply != null ? reply.optJSONObject("data") : null;
		if(data == null){
			return;
		}
		try{
			// Copies the server's commentid into id, the key the loaders read for the same
			// purpose, and tags the target.
			data.put("targetid",commentTargetId);
			data.put("id",data.optString("commentid",""));
		}catch(JSONException e){
			e.printStackTrace();
		}
		Comment comment = new Comment(data);
		// Author role fields come from the main role of the current game, and only when the
		// account, game and role all exist. Sex is taken from the contact when account and game
		// exist.
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		if(platformAccountInfo != null){
			GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
			if(gameItem != null){
				Role role = RoleManager.getInstance().getMainRoleByGameId(gameItem.f_gameId);
				if(role != null){
					comment.f_userId = platformAccountInfo.userId;
					comment.f_roleIcon = role.f_roleIcon;
					comment.f_roleId = role.f_roleId;
					comment.f_roleJob = role.f_roleJob;
					comment.f_roleLevel = role.f_stringLevel;
					comment.f_roleName = role.f_roleName;
					comment.f_roleDesc = role.f_roleDesc;
				}
				AppContact appContact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(platformAccountInfo.userId));
				if(appContact != null){
					comment.f_sex = appContact.f_sex;
				}
			}
		}
		// The new comment goes to the top of the list, is stored locally and is reported as event
		// eventId + 32.
		comments.add(0,comment);
		commentAdapter.notifyDataSetChanged();
		showToast("评论成功！");
		//存储评论
		InfoCommentStorage.getInstance().add(comment);

		GameStatReporter.reportGameEventOnly(eventId + 32,modId);
	}

	/**
	 * Re-enables sending and reports the error as event eventId + 33. Codes 7, 100 and any
	 * unlisted code share the same generic message.
	 */
	private void onCommentError(int err,String msg){
		submitButton.setEnabled(true);
		GameStatReporter.reportCodeResultWithGame(err,msg,eventId + 33,modId);
		switch(err){
			case 7:
				showToast("评论系统开小差啦，请稍后再试！");
				break;
			case 8:
				showToast("登录信息失效啦，请重新登录！");
				break;
			case 9:
				showToast("由于您的不当行为，您已被关进小黑屋！");
				break;
			case 12:
				showToast("发的太快咯，请等等再发吧！");
				break;
			case 14:
				showToast("请不要发表重复的内容哦！ ");
				break;
			case 100:
				showToast("评论系统开小差啦，请稍后再试！");
				break;
			default:
				showToast("评论系统开小差啦，请稍后再试！ ");
				break;
		}
	}

	/** 新评论加载完成 */
	private void onCommentsLoaded(JSONObject data){
		boolean firstLoad = !newLoaded;
		newLoaded = true;
		tipsController.hide();
		footerView.setVisibility(View.GONE);
		swipeRefreshLayout.setRefreshing(false);

		//赞状态
		String currentAccount = GlobalPreferences.getInstance().getString("account_name");
		goodStatusMap = CommentDbHelper.getInstance().loadComments(currentAccount);
		JSONObject innerData = data.optJSONObject("data");
		if(innerData != null){
			JSONArray array = innerData.optJSONArray("commentid");
			JSONObject parentInfo = innerData.optJSONObject("parentinfo");
			if(array != null && array.length() > 0){
				isSubmitting = false;
				int length = array.length();
				JSONObject item;
				List<Comment> newComments = new ArrayList();
				String userIdList = "";
				for(int i = 0; i < length; i++){
					item = array.optJSONObject(i);
					String parent;
					try{
						item.put("targetid",commentTargetId);
						String key = commentTargetId + "_" + item.optString("id");
						// A missing map entry counts as not liked.
						item.put("isgood",goodStatusMap.get(key) == null ? false : goodStatusMap.get(key).booleanValue());
						parent = item.optString("parent");
					}catch(JSONException e){
						e.printStackTrace();
						// A comment whose fields could not be written is treated as top-level
						// ("0").
						parent = "0";
					}

					Comment comment = new Comment(item);
					comment.f_isHotComment = false;

					Comment stored = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_commentId);
					// Role and reply fields already stored for this comment id are kept, so a
					// reload does not blank data filled by an earlier role-info request.
					if(stored != null){
						comment.f_roleIcon = stored.f_roleIcon;
						comment.f_roleId = stored.f_roleId;
						comment.f_roleJob = stored.f_roleJob;
						comment.f_roleLevel = stored.f_roleLevel;
						comment.f_roleName = stored.f_roleName;
						comment.f_reviewedContent = stored.f_reviewedContent;
						comment.f_reviewedName = stored.f_reviewedName;
						comment.f_reviewedId = stored.f_reviewedId;
						comment.f_roleDesc = stored.f_roleDesc;
					}
					// For replies, the parent's content is looked up in parentinfo under the
					// parent id. The parent author's nickname is used only when no reviewed name
					// was stored.
					if(!TextUtils.equals("0",parent)){
						try{
							JSONObject parentItem = parentInfo.getJSONObject(parent);
							if(parentItem != null){
								comment.f_reviewedContent = parentItem.getString("content");
								if(TextUtils.isEmpty(comment.f_reviewedName)){
									JSONObject userInfo = parentItem.getJSONObject("userinfo");
									if(userInfo != null){
										comment.f_reviewedName = userInfo.getString("nick");
									}
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}

					newComments.add(comment);


					String userid = comment.f_userId;

					if(!TextUtils.isEmpty(userid)){
						pendingComments.put(userid + "_" + comment.f_commentId,comment);
						// Prefixing "|" makes the check match whole ids: with userIdList "11|22|",
						// user 22 is found as "|22|" and is not added twice.
						if(!("|" + userIdList).contains("|" + userid + "|")){
							userIdList += userid + "|";
						}
					}

				}
				if(firstLoad){
					comments.clear();
					hasMore = false;
					loadedCount += newComments.size();
				}

				this.comments.addAll(newComments);
				commentAdapter.notifyDataSetChanged();
				//存储评论
				InfoCommentStorage.getInstance().addOrUpdateList(newComments);
				// A length above 1 means at least one id; substring drops the trailing "|", so
				// "11|22|" is sent as "11|22".
				if(userIdList.length() > 1){
					requestRoleInfo(userIdList.substring(0,userIdList.length() - 1));
				}
			}else {
				isSubmitting = true;
			}
		}
		// The empty tip shows only once both requests have finished with both lists empty; before
		// that, any item is enough to hide the tips.
		if(newLoaded && hotLoaded){
			if(comments.size() == 0 && hotComments.size() == 0){
				Context context = PushManager.getInstance().getContext();
				tipsController.showEmpty(context.getString(R.string.empty_comment_tips));
			}else {
				tipsController.hide();
			}
		}else if(comments.size() > 0 || hotComments.size() > 0){
			tipsController.hide();
		}
	}

	/**
	 * First branch runs when the ordinary list already loaded, the hot request is still pending,
	 * or something was counted. It then marks the ordinary request finished so the tip logic can
	 * complete, blocks paging and offers a retry if nothing is shown. Otherwise it offers a retry
	 * when empty, or sets hasMore so scrolling falls back to cached rows.
	 */
	private void onLoadFailed(){
		swipeRefreshLayout.setRefreshing(false);
		if(newLoaded || !hotLoaded || loadedCount != 0){
			newLoaded = true;
			isSubmitting = true;
			footerView.setVisibility(View.GONE);
			if(comments.size() == 0 && hotComments.size() == 0){
				tipsController.showLoadError(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Retry re-requests only page 1 of the ordinary list, not the hot list.
						pageIndex = 1;
						requestComments();
						tipsController.showLoading();
					}
				});
			}
		}else {
			if(comments.size() == 0 && hotComments.size() == 0){
				tipsController.showLoadError(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pageIndex = 1;
						requestComments();
						tipsController.showLoading();
					}
				});
			}else {
				hasMore = true;
			}
		}
	}

	/**
	 * Mirrors onCommentsLoaded for hot comments. It does not read parent info, and an empty hot
	 * array changes no paging state. The first batch replaces the hot list, including cached rows,
	 * and also sets hasMore false.
	 */
	private void onHotCommentsLoaded(JSONObject data){
		boolean firstLoad = !hotLoaded;
		hotLoaded = true;
		tipsController.hide();
		footerView.setVisibility(View.GONE);



		//赞状态
		String currentAccount = GlobalPreferences.getInstance().getString("account_name");
		goodStatusMap = CommentDbHelper.getInstance().loadComments(currentAccount);
		JSONObject innerData = data.optJSONObject("data");
		if(innerData != null){
			JSONArray array = innerData.optJSONArray("commentid");
			if(array != null && array.length() > 0){
				int length = array.length();
				JSONObject item;
				List<Comment> newComments = new ArrayList();
				String userIdList = "";
				for(int i = 0; i < length; i++){
					item = array.optJSONObject(i);
					try{
						item.put("targetid",commentTargetId);
						String key = commentTargetId + "_" + item.optString("id");
						item.put("isgood",goodStatusMap.get(key) == null ? false : goodStatusMap.get(key));
						item.optString("parent");
					}catch(JSONException e){
						e.printStackTrace();
					}

					Comment comment = new Comment(item);
					comment.f_isHotComment = true;
					Comment stored = InfoCommentStorage.getInstance().getCommentByCommentId(comment.f_commentId);
					if(stored != null){
						comment.f_roleIcon = stored.f_roleIcon;
						comment.f_roleId = stored.f_roleId;
						comment.f_roleJob = stored.f_roleJob;
						comment.f_roleLevel = stored.f_roleLevel;
						comment.f_roleName = stored.f_roleName;
						comment.f_roleDesc = stored.f_roleDesc;
					}
					newComments.add(comment);

					String userid = comment.f_userId;
					if(!TextUtils.isEmpty(userid)){
						pendingComments.put(userid + "_" + comment.f_commentId,comment);
						if(!("|" + userIdList).contains("|" + userid + "|")){
							userIdList += userid + "|";
						}
					}

				}
				if(firstLoad){
					hotComments.clear();
					hasMore = false;
					loadedCount += newComments.size();
				}

				this.hotComments.addAll(newComments);
				commentAdapter.setHotComments(this.hotComments);

				//存储评论
				InfoCommentStorage.getInstance().addOrUpdateList(newComments);
				if(userIdList.length() > 1){
					requestRoleInfo(userIdList.substring(0,userIdList.length() - 1));
				}
			}
		}
		if(newLoaded && hotLoaded){
			if(comments.size() == 0 && hotComments.size() == 0){
				tipsController.showEmpty("还没有评论哦，赶紧来抢沙发吧！");
			}else {
				tipsController.hide();
			}
		}else if(comments.size() > 0 || hotComments.size() > 0){
			tipsController.hide();
		}
	}

	/**
	 * First branch runs when the ordinary list has not loaded yet, hot already loaded, or
	 * something was counted. It only marks hot as finished, so a later ordinary result can still
	 * decide the empty tip. Otherwise it offers a retry when both lists are empty, or re-enables
	 * local paging.
	 */
	private void onHotLoadFailed(int err,String msg){
		if(!newLoaded || hotLoaded || loadedCount != 0){
			hotLoaded = true;
			footerView.setVisibility(View.GONE);
		}else {
			if(comments.size() == 0 && hotComments.size() == 0){
				tipsController.showLoadError(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						pageIndex = 1;
						requestComments();
						tipsController.showLoading();
					}
				});
			}else {
				hasMore = true;
			}
		}
	}

	/**
	 * Like onCommentPosted, but it also restores the plain hint and inputMode 1. It records the
	 * replied-to content, display name (role name, else user name) and role id from replyTarget.
	 */
	private void onReplyPosted(JSONObject json){
		tipsController.hide();
		isCommentPosted = true;


		commentEdit.setText("");
		commentEdit.setHint("写评论");
		inputMode = 1;
		commentEdit.clearFocus();
		ViewUtils.setSoftKeyboardVisible(commentEdit,false);

		JSONObject data = json.optJSONObject("data");
		try{
			data.put("targetid",commentTargetId);
			data.put("id",data.optString("commentid",""));
			data.put("reviewedContent",replyTarget.f_content);
			if(!TextUtils.isEmpty(replyTarget.f_roleName))
				data.put("reviewedName",replyTarget.f_roleName);
			else
				data.put("reviewedName",replyTarget.f_userName);
			data.put("reviewedId",replyTarget.f_roleId);
		}catch(JSONException e){
			e.printStackTrace();
		}
		Comment comment = new Comment(data);

		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		if(platformAccountInfo != null){
			GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
			if(gameItem != null){
				Role role = RoleManager.getInstance().getMainRoleByGameId(gameItem.f_gameId);
				if(role != null){
					comment.f_userId = platformAccountInfo.userId;
					comment.f_roleIcon = role.f_roleIcon;
					comment.f_roleId = role.f_roleId;
					comment.f_roleJob = role.f_roleJob;
					comment.f_roleLevel = role.f_stringLevel;
					comment.f_roleName = role.f_roleName;
					comment.f_roleDesc = role.f_roleDesc;
				}
				AppContact appContact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(platformAccountInfo.userId));
				if(appContact != null){
					comment.f_sex = appContact.f_sex;
				}
			}
		}
		comments.add(0,comment);
		commentAdapter.notifyDataSetChanged();
		showToast("回复评论成功！");
		//存储评论
		InfoCommentStorage.getInstance().add(comment);

		GameStatReporter.reportGameEventOnly(eventId + 32,modId);
	}

	@Override
	void sendComment(){
		// A blank trimmed text only shows a toast. Otherwise the text is reported as event eventId
		// + 29 and sending is disabled until a result arrives.
		final String content = commentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast("请输入评论内容！");
			return;
		}else {
			GameStatReporter.reportMessageEventAsText(commentTargetId,content,(eventId + 29) + "",detailTitle);
		}

		submitButton.setEnabled(false);
		PostCommentScene postCommentScene = new PostCommentScene(commentTargetId,content,commentSource);
		postCommentScene.setListener(new OnNetEndListener(){
			@Override
			public void onNetEnd(final int firstError,final int secondError,final String errMsg,final JSONObject json,Object extra){
				handler.post(new Runnable(){
					@Override
					public void run(){
						if(firstError == 0 && secondError == 0){
							onCommentPosted(json);
						}else {
							onCommentError(secondError,errMsg);
						}
					}
				});
			}
		});
		SceneCenter.getInstance().postScene(postCommentScene);
	}

	@Override
	void sendReply(Comment target){
		final String content = commentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast("请输入评论内容！");
			return;
		}else {
			GameStatReporter.reportMessageEventAsText(commentTargetId,content,(eventId + 29) + "",detailTitle);
		}

		submitButton.setEnabled(false);
		PostCommentScene postCommentScene;

		postCommentScene = new PostCommentScene(commentTargetId,content,commentSource,replyCommentId,replyTargetName,replyRoleId,true);

		postCommentScene.setListener(new OnNetEndListener(){
			@Override
			public void onNetEnd(final int firstError,final int secondError,final String errMsg,final JSONObject json,Object extra){
				handler.post(new Runnable(){
					@Override
					public void run(){
						if(firstError == 0 && secondError == 0){
							onReplyPosted(json);
						}else {
							onCommentError(secondError,errMsg);
						}
					}
				});
			}
		});
		SceneCenter.getInstance().postScene(postCommentScene);
		GameStatReporter.reportInfoTarget540("22603",-1L,commentTargetId);
	}

	@Override
	public void onRefresh(){
		// Without a network it only stops the spinner.
		if(!NetworkUtils.isNetworkAvailable(getContext())){
			swipeRefreshLayout.setRefreshing(false);
			showToast("网络不可用，请检查网络");
		}else {
			// Resetting newLoaded makes the next result a first load that replaces the list, and
			// loadedCount goes back to 0. hotLoaded is reset inside requestHotComments. The
			// adapter's hot comments are cleared at once, while the local hot list is cleared only
			// when the new hot batch arrives.
			swipeRefreshLayout.setRefreshing(true);
			pageIndex = 1;
			isSubmitting = false;
			newLoaded = false;
			loadedCount = 0;
			hasMore = false;
			commentAdapter.clearHotComments();
			requestComments();
			requestHotComments();
		}
	}

	/**
	 * Role id sent with a reply; 0 when the target has no role name.
	 */
	private long replyRoleId = 0;

	/**
	 * 列表点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
			Object tag = view.getTag(R.id.tgt_comment_tv_layout);
			if(tag == null || !(tag instanceof Comment))
				return;
			Comment comment = (Comment)tag;
			replyTo(comment);
		}
	};

	public void replyTo(Comment comment){
		// replying only starts while the send button is disabled
		if(submitButton.isEnabled())
			return;

		// The display name is the role name with its role id when a role name exists, otherwise
		// the user name with role id 0. It becomes the hint "回复 name", and the input switches to
		// mode 2 with focus and keyboard shown.
		replyTarget = comment;
		String commenter = "";
		if(!TextUtils.isEmpty(replyTarget.f_roleName)){
			commenter = replyTarget.f_roleName;
			replyRoleId = replyTarget.f_roleId;
		}else {
			commenter = replyTarget.f_userName;
			replyRoleId = 0;
		}
		replyTargetName = commenter;
		replyCommentId = replyTarget.f_commentId;
		commentEdit.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		commentEdit.setHint("回复 " + commenter);
		submitButton.setEnabled(false);
		inputMode = 2;
		commentEdit.requestFocus();
		ViewUtils.setSoftKeyboardVisible(commentEdit,true);
	}
}
