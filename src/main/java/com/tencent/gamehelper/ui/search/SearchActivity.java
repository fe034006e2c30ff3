/*
 * Runs the search screen: past keywords matching the input fill the history list, and one second
 * after typing stops a search runs. That search puts up to three local contacts into pendingList,
 * sends a SearchResultsScene, and on the UI thread parses the reply into resultList. It then
 * merges pendingList in according to enterFrom and hands the result to contentAdapter. The
 * requesting flag keeps one request in flight at a time, and a reply for text that has since
 * changed triggers a search of the new text. historyKeys is one list shared with historyAdapter,
 * which also inserts its own marker rows into it.
 */
package com.tencent.gamehelper.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SearchResultsScene;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity
{
	private static final String TAG = "devuser|" + SearchActivity.class.getSimpleName();
	@InjectView(value = R.id.et_search)
	private EditText searchInput;
	@InjectView(value = R.id.iv_clean)
	private ImageView clearButton;
	@InjectView(value = R.id.tv_finish)
	private TextView finishButton;
	@InjectView(value = R.id.middle_frame)
	private View middleFrame;
	@InjectView(value = R.id.history_list_view)
	private ListView historyListView;
	@InjectView(value = R.id.content_list_view)
	private ListView contentListView;
	private PageStateController tipsController;
	
	private SearchHistoryExAdapter historyAdapter;
	private QuickSearchFooterView quickSearchFooter;
	private SearchResultAdapter contentAdapter;
	private LoadingFooterView loadingFooter;
	/**
	 * Read from the intent with a default of 1. A value of 1 sends uid "news" and appends local
	 * results after the server's; 2 sends "stranger" and puts them first; any other value sends
	 * "stranger" and never shows the local results.
	 */
	private int enterFrom;
	//存放最终的搜索结果
	private List<Object> resultList;
	//存放本地搜索的中间结果，该结果会经过拼装后出现在resultList中
	private List<Object> pendingList;
	/**
	 * Passed by reference to historyAdapter, so refreshSimilarKeys refills this same instance in
	 * place instead of replacing it.
	 */
	private List<SearchKey> historyKeys = new ArrayList<>();
	/**
	 * True while a search request is outstanding; searchRunnable skips starting another until the
	 * response arrives, which then searches the current input text if it has changed.
	 */
	private boolean requesting;
	
	/**
	 * A null context is ignored. Starting an activity from a non-Activity context, such as an
	 * application or service, requires FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void start(Context context, int enterFrom)
	{
		if (context == null) {
			return;
		}
		TLog.d(TAG, "enterFrom =" + enterFrom);
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("intent_enter_from", enterFrom);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewInjector.from(this).inject();
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Order matters: initFromIntent creates the result lists, and refreshSimilarKeys needs the
		// historyAdapter that initViews builds.
		initFromIntent();
		initViews();
		
		refreshSimilarKeys();
	}

	@Override
	protected void onDestroy()
	{
		// Drops a pending debounced search so it cannot run against a destroyed screen.
		MainThreadHandler.getInstance().removeCallbacks(searchRunnable);
		contentAdapter.release();
		super.onDestroy();
	}
	
	private void initFromIntent()
	{
		if (getIntent() == null) {
			finish();
			return;
		}
		enterFrom = getIntent().getIntExtra("intent_enter_from", 1);
		resultList = new ArrayList<>();
		pendingList = new ArrayList<>();
	}
	
	private void initViews()
	{
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener(editorActionListener);
		
		quickSearchFooter = new QuickSearchFooterView(getBaseContext());
		quickSearchFooter.setListener(quickSearchListener);
		historyListView.addFooterView(quickSearchFooter);
		// The adapter keeps a reference to historyKeys, and later refreshes reach it only through
		// that shared list.
		historyAdapter = new SearchHistoryExAdapter(getApplicationContext(), SearchHistoryExAdapter.HISTORY_TYPE.HISTORY_TYPE_ALL, historyKeys);
		historyAdapter.setHistoryCallback(historyListener);
		historyListView.setAdapter(historyAdapter);
		
		tipsController = new PageStateController(getApplicationContext(), (LinearLayout) findViewById(R.id.tips_view), middleFrame);
		
		loadingFooter = new LoadingFooterView(getApplicationContext());
		loadingFooter.setVisibility(View.GONE);
		contentListView.addFooterView(loadingFooter);
		contentAdapter = new SearchResultAdapter(this, SearchHistoryExAdapter.HISTORY_TYPE.HISTORY_TYPE_ALL);
		contentListView.setAdapter(contentAdapter);
		contentAdapter.setActionListener(new SearchResultAdapter.SearchActionListener()
		{
			@Override public void onActionClicked(String action, String actionID)
			{
				GameStatReporter.reportEvent21703Ae();
				String searchStr = searchInput.getText().toString();
				ChildSearchActivity.start(getBaseContext(), action, actionID, searchStr);
			}
			
			// Saves the tapped category keyword as history under the current game id, using 0 when
			// no game is selected; empty keywords are not saved.
			@Override public void onCategoryClicked(String category, String keyword)
			{
				if (TextUtils.isEmpty(keyword)) {
					return;
				}
				GameStatReporter.reportCategoryClick();
				SearchKey searchKey = new SearchKey();
				searchKey.f_key = keyword;
				searchKey.f_searchTime = System.currentTimeMillis();
				GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
				searchKey.f_gameId = (gameItem == null) ? 0 : gameItem.f_gameId;
				SearchKeyStorage.getInstance().addOrUpdate(searchKey);
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// setText("") already fires afterTextChanged while the old results are still held.
				// The calls below repeat the list switch and tip update after both lists and the
				// adapter are emptied.
				searchInput.setText("");
				clearResults();
				contentAdapter.updateData("", resultList);
				refreshSimilarKeys();
				showHistoryList();
				updateEmptyTips();
			}
		});
		
		finishButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * INVISIBLE keeps the list's layout space; each visibility is set only when it actually
	 * differs.
	 */
	private void showHistoryList()
	{
		if (contentListView.getVisibility() != View.INVISIBLE) {
			contentListView.setVisibility(View.INVISIBLE);
		}
		if (historyListView.getVisibility() != View.VISIBLE) {
			historyListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showContentList()
	{
		if (contentListView.getVisibility() != View.VISIBLE) {
			contentListView.setVisibility(View.VISIBLE);
		}
		if (historyListView.getVisibility() != View.INVISIBLE) {
			historyListView.setVisibility(View.INVISIBLE);
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		// Runs on every edit, so the history suggestions always follow the current input.
		@Override public void afterTextChanged(Editable s)
		{
			// 每次输入字符后，同步更新历史记录搜索
			refreshSimilarKeys();
			// 搜索框为空时显示历史记录
			if (s.length() == 0) {
				// A search already posted is not cancelled here; if it fires, searchRunnable sees
				// empty text and only updates the tips.
				showHistoryList();
				updateEmptyTips();
			} else {
				// change to a long wait for search, remove if previous exsit
				MainThreadHandler.getInstance().removeCallbacks(searchRunnable);
				// Reposting resets the one-second delay. Typing "a", "b", "c" in quick succession
				// leaves only the last post, so one search runs for "abc".
				MainThreadHandler.getInstance().postDelayed(searchRunnable, 1000);
			}
		}
	};
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		// Returning true consumes the IME search action; any other action falls through to default
		// handling.
		@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean processed = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// 搜索为实时更新，这里只隐藏软键盘
				if (SoftKeyboardUtils.isKeyboardShown(searchInput)) {
					SoftKeyboardUtils.hideKeyboard(searchInput);
				}
				processed = true;
			}
			return processed;
		}
	};
	
	/**
	 * Clears the list in place, then asks SearchKeyManager for keys similar to the current input,
	 * passing 3 and the current game id (0 when none). The adapter's notifyDataSetChanged may then
	 * append its clear-all row.
	 */
	private void refreshSimilarKeys()
	{
		historyKeys.clear();
		String searchKey = searchInput.getText().toString();
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		List<SearchKey> showKeys = SearchKeyManager.getInstance().getSimilarKeys(searchKey, 3, (gameItem == null) ? 0 : gameItem.f_gameId);
		if (showKeys != null && showKeys.size() > 0) {
			historyKeys.addAll(showKeys);
		}
		historyAdapter.notifyDataSetChanged();
	}
	
	private SearchHistoryExAdapter.HistoryCallback historyListener = new SearchHistoryExAdapter.HistoryCallback()
	{
		@Override public void onKeywordClick(String keyword)
		{
			if (!TextUtils.isEmpty(keyword)) {
				GameStatReporter.reportHistoryKeyClick();
				// setText triggers the text watcher, which schedules the debounced search for this
				// keyword; the content list is shown straight away.
				searchInput.setText(keyword);
				searchInput.setSelection(keyword.length());
				//历史记录里面选中的，填入搜索框并显示搜索结果
				showContentList();
			}
		}
		
		@Override public void onHistoryCleared()
		{
			refreshSimilarKeys();
			showHistoryList();
		}
	};
	
	private QuickSearchFooterView.OnSearchTypeSelectedListener quickSearchListener = new QuickSearchFooterView.OnSearchTypeSelectedListener()
	{
		@Override public void onSearchTypeSelected(String typeName, String searchType)
		{
			GameStatReporter.reportEvent23602(typeName);
			ChildSearchActivity.start(getBaseContext(), typeName, searchType);
		}
	};

	/**
	 * On each touch-down below the bottom edge of the input, the keyboard is hidden; the event is
	 * still dispatched normally. With the input at y=100 and height 48, a tap at y=200 hides it,
	 * while a tap at y=140 does not.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			//判断点击位置不在EditText之上，询问是否隐藏键盘
			float y = ev.getY();
			int[] location = new int[2];
			searchInput.getLocationInWindow(location);
			int top = location[1] + searchInput.getHeight();
			if (y > top) {
				if (SoftKeyboardUtils.isKeyboardShown(searchInput)) {
					SoftKeyboardUtils.hideKeyboard(searchInput);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	//用户输入搜索内容之后，取一下本地数据前3条数据，作为实时搜索结果的填充，完成之后再与服务器反馈的列表拼装
	private void fillLocalResults(String keyword)
	{
		// Without a current role, no local results are added.
		Role role = AccountMgr.getInstance().getCurrentRole();
		if (role == null) {
			TLog.e(TAG, "role is null, return");
			return;
		}
		
		int totalCount = 0;
		// Sources are tried in turn (friends, app friends, social friends, groups) until three
		// items are collected. totalCount counts every match from the sources actually queried.
		// With 2 friends and 5 app friends, fill takes both friends and 1 app friend, totalCount
		// becomes 7 and hasMore is true; social friends and groups are never queried.
		final int totalFill = 3; //总共只从本地取三个填充
		List<Object> fill = new ArrayList<>();
		
		List<Contact> friends = ContactManager.getInstance().getFriendsByRole(role, keyword);
		if (!CollectionUtils.isEmpty(friends)) {
			totalCount += friends.size();
			for (int i = 0; i < friends.size() && i < totalFill; i++) {
				fill.add(friends.get(i));
			}
		}
		// A column header bean always goes into pendingList ahead of its items.
		if (fill.size() == totalFill) {
			SearchColumnBean bean = new SearchColumnBean();
			bean.name = "好友/群";
			bean.type = "stranger";
			bean.hint = "搜索想要了解的内容";
			bean.hasMore = totalCount > 3;
			pendingList.add(bean);
			pendingList.addAll(fill);
			return;
		}
		//本地好友没有取够3个，继续取App好友
		int needAppFriend = totalFill - fill.size();
		AppContact myself = AppContactManager.getInstance().getMySelfContact();
		List<AppContact> appFriends = AppContactManager.getInstance().getAppFriendsByUserId(myself.f_userId, keyword);
		if (!CollectionUtils.isEmpty(appFriends)) {
			totalCount += appFriends.size();
			for (int i = 0; i < appFriends.size() && i < needAppFriend; i++) {
				fill.add(appFriends.get(i));
			}
		}
		if (fill.size() == totalFill) {
			SearchColumnBean bean = new SearchColumnBean();
			bean.name = "好友/群";
			bean.type = "stranger";
			bean.hint = "搜索想要了解的内容";
			bean.hasMore = totalCount > 3;
			pendingList.add(bean);
			pendingList.addAll(fill);
			return;
		}
		//App好友没有取够3个，继续取社交好友
		int needFriend = totalFill - fill.size();
		List<Contact> intimates = SnsFriendShipManager.getInstance().getSnsFriendWithPlatformAccount(role, keyword);
		if (!CollectionUtils.isEmpty(intimates)) {
			totalCount += intimates.size();
			for (int i = 0; i < intimates.size() && i < needFriend; i++) {
				fill.add(intimates.get(i));
			}
		}
		if (fill.size() == totalFill) {
			SearchColumnBean bean = new SearchColumnBean();
			bean.name = "好友/群";
			bean.type = "stranger";
			bean.hint = "搜索想要了解的内容";
			bean.hasMore = totalCount > 3;
			pendingList.add(bean);
			pendingList.addAll(fill);
			return;
		}
		//社交好友没有取够3个，继续取群列表
		int needGroup = totalFill - fill.size();
		List<Contact> groups = ContactManager.getInstance().getSmallGroupByRole(role, keyword);
		if (!CollectionUtils.isEmpty(groups)) {
			totalCount += groups.size();
			for (int i = 0; i < groups.size() && i < needGroup; i++) {
				fill.add(groups.get(i));
			}
		}
		// At the last source a column is added even with fewer than three items; with no matches
		// at all, nothing is added.
		if (!fill.isEmpty()) {
			SearchColumnBean bean = new SearchColumnBean();
			bean.name = "好友/群";
			bean.type = "stranger";
			bean.hint = "搜索想要了解的内容";
			bean.hasMore = totalCount > 3;
			pendingList.add(bean);
			pendingList.addAll(fill);
		}
	}

	/**
	 * Clears the old results and refills pendingList with local matches. It then marks a request
	 * as outstanding, shows the searching row and the loading state, and sends the query to the
	 * server.
	 */
	private void search(final String keyword)
	{
		clearResults();
		fillLocalResults(keyword);
		requesting = true;
		historyAdapter.showSearchingItem();
		tipsController.showLoading();
		String uid = (enterFrom == 1) ? "news" : "stranger";

		SearchResultsScene scene = new SearchResultsScene(keyword, uid);
		TLog.d(TAG, "SearchGetResultScene request, key = " + keyword);
		scene.setListener(new OnNetEndListener()
		{
			@Override
			public void onNetEnd(final int code, final int errorCode, final String msg, JSONObject jsonObject, Object attachedObject)
			{
				// Moves handling onto the UI thread, because the reply touches views and the
				// result lists.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						String s = searchInput.getText().toString();
						requesting = false;
						// A response is dropped if the input has changed since the request; the
						// current text, whose debounced search was skipped meanwhile, is searched.
						if (!keyword.equals(s)) {
							searchRunnable.run();
						} else {
							historyAdapter.hideSearchingItem();
							loadingFooter.setVisibility(View.GONE);
							showContentList();
							// Results are parsed only when both codes are 0. Otherwise resultList,
							// cleared when the search started, stays empty, and updateEmptyTips
							// shows the empty tip.
							if (code == 0 && errorCode == 0) {
								TLog.d(TAG, "SearchGetResultScene rsp, data = " + jsonObject.toString());
								parseResults(keyword, jsonObject);
							} else {
								TLog.e(TAG, "SearchGetResultScene rsp error, code =" + errorCode + " msg=" + msg);
							}
							updateEmptyTips();
						}
					}
				});
			}
		});
		SceneCenter.getInstance().send(scene);
	}
	
	private void clearResults()
	{
		resultList.clear();
		pendingList.clear();
	}
	
	/**
	 * Runs once the server columns are in resultList. For enterFrom 2, pendingList is inserted
	 * backwards at index 0 to keep its order: [H, a, b] is inserted as b, then a, then H, giving
	 * [H, a, b, server items…].
	 */
	private void mergeResults()
	{
		if (enterFrom == 1) {
			resultList.addAll(pendingList);
		} else if (enterFrom == 2) {
			for (int i = pendingList.size() - 1; i >= 0; i--) {
				resultList.add(0, pendingList.get(i));
			}
		}
	}
	
	// parse result by json format and update results param
	private synchronized void parseResults(String keyword, JSONObject jsonObject)
	{
		// Each data entry becomes a column header bean, followed by rows built according to its
		// "layout" value. A missing data array still merges the local results.
		JSONArray data = jsonObject.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObj = data.optJSONObject(i);
				SearchColumnBean resultsBean = new SearchColumnBean(jsonObj);
				resultList.add(resultsBean);
				String layout = jsonObj.optString("layout");
				JSONArray list = jsonObj.optJSONArray("list");
				if ("group".equals(layout)) {
					if (list != null) {
						for (int j = 0; j < list.length(); j++) {
							SearchResultContentBean bean = new SearchResultContentBean(list.optJSONObject(j), layout);
							resultList.add(bean);
						}
					}
				} else if ("news".equals(layout)) {
					if (list != null) {
						for (int j = 0; j < list.length(); j++) {
							// A news item's "param" is itself a JSON string; an item whose param
							// fails to parse is skipped.
							String param = list.optJSONObject(j).optString("param");
							try {
								JSONObject obj = new JSONObject(param);
								SearchInfoItem infoItem = new SearchInfoItem(layout);
								infoItem.channelType = obj.optString("channelType");
								infoItem.info = new InformationBean(obj);
								resultList.add(infoItem);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else if ("button".equals(layout)) {
					if (list != null) {
						// Buttons are paired two per row. With 5 items the rows are (0,1), (2,3),
						// then item 4 alone; a single item gives one row. An empty list adds no
						// rows but keeps the header.
						if (list.length() == 1) {
							SearchResultBean bean = new SearchResultBean(list.optJSONObject(0), layout);
							resultList.add(bean);
						} else {
							for (int j = 0; j < list.length(); j++) {
								if ((j + 1) % 2 == 0) {
									SearchResultBean bean = new SearchResultBean(list.optJSONObject(j - 1), list.optJSONObject(j), layout);
									resultList.add(bean);
								}
							}
							if (list.length() % 2 == 1) {
								SearchResultBean bean = new SearchResultBean(list.optJSONObject(list.length() - 1), layout);
								resultList.add(bean);
							}
						}
					}
				} else if ("stranger".equals(layout)) {
					if (list != null) {
						for (int j = 0; j < list.length(); j++) {
							// Strangers without a contact, or whose user id already appears in
							// either list, are skipped.
							SearchStrangerBean strangerBean = new SearchStrangerBean(list.optJSONObject(j), layout);
							// check whether same user exist in other column
							if (strangerBean.contact != null && !isUserInResults(strangerBean.contact.f_userId)) {
								resultList.add(strangerBean);
							}
						}
					}
					// a column whose users are all listed already is left out
					if (resultList.get(resultList.size() - 1) == resultsBean) resultList.remove(resultList.size() - 1);
				} else {
					// An unknown layout still leaves its header bean in resultList, with no rows
					// under it.
					TLog.e(TAG, "server give wrong layout, layout=" + layout);
				}
			}
		}
		mergeResults();
		contentAdapter.updateData(keyword, resultList);
	}
	
	/**
	 * A user id of 0 never counts as a match. The check scans a combined copy of both lists and
	 * compares ids of Contact and AppContact entries only.
	 */
	private boolean isUserInResults(long userId)
	{
		if (userId == 0) {
			return false;
		}
		// the local friends (pendingList) are merged into resultList only after the server's columns
		List<Object> listed = new ArrayList<>(resultList);
		listed.addAll(pendingList);
		for (int i = 0; i < listed.size(); i++) {
			if (listed.get(i) instanceof Contact && ((Contact)listed.get(i)).f_userId == userId) {
				return true;
			}
			if (listed.get(i) instanceof AppContact && ((AppContact)listed.get(i)).f_userId == userId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The tips view is hidden when results exist or the input is empty; the "try another keyword"
	 * message appears only for a non-empty input with no results.
	 */
	private void updateEmptyTips()
	{
		if (resultList.isEmpty()) {
			if (TextUtils.isEmpty(searchInput.getText().toString())) {
				tipsController.hide();
			} else {
				tipsController.showEmpty("换个关键字试试？");
			}
		} else {
			tipsController.hide();
		}
	}
	
	/**
	 * Reads the input at run time, not at post time, so a delayed or re-run search always uses the
	 * latest text.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override public void run()
		{
			if (!requesting) {
				String searchStr = searchInput.getText().toString();
				if (TextUtils.isEmpty(searchStr)) {
					updateEmptyTips();
				} else {
					search(searchStr);
				}
			}
		}
	};
}
