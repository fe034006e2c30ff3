/*
 * Runs a search screen for information articles that swaps one ListView between a suggestion
 * adapter of past keywords and a result adapter of found articles. Typing refreshes the
 * suggestions and, unless the text came from a tapped suggestion, schedules a search one second
 * later on a Timer, while suggestion taps and the keyboard search key start one at once. Each
 * request sends a SearchScene for the current page and stores the keyword in history. On reply,
 * back on the UI thread, it appends parsed beans and asks for comment counts, which are written
 * into the same beans through beanByArticleId. The typing, tap, key and scroll paths check
 * isLoading and searchScheduled before starting a request.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.netscene.CommentAmountScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SearchScene;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.ui.adapter.InformationAdapter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingFooterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationSearchActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(value = R.id.et_search)
	private EditText searchEditText;
	@InjectView(value = R.id.listview)
	private ListView listView;

	/**
	 * Shows the empty-history, no-result and load-error tips in the tips layout; hidden whenever
	 * results are on screen.
	 */
	private PageStateController tipsView;
	/**
	 * Footer row at list position resultAdapter.getCount(), made visible only while a next page is
	 * loading.
	 */
	private LoadingFooterView loadingFooter;

	private InformationAdapter resultAdapter;
	private SearchHistoryAdapter suggestAdapter;
	/**
	 * Page number sent with SearchScene, starting at 1; raised before a next-page request and
	 * lowered again if that request fails.
	 */
	private int currentPage;
	/**
	 * Set when the server's currPage equals totalPages, which stops scroll paging; cleared by
	 * restartSearch.
	 */
	private boolean isLastPage;
	/**
	 * True from sending a SearchScene until its reply is handled on the UI thread.
	 */
	private boolean isLoading;
	/**
	 * Set only by switchAdapter; scroll paging needs it to be resultType.
	 */
	private int currentAdapterType;
	/**
	 * Raised before a suggestion tap calls setText, so afterTextChanged skips the delayed search
	 * because restartSearch is called directly; afterTextChanged lowers it again.
	 */
	private boolean isAutoSearching;

	/**
	 * Stays true from scheduling until the search reply is handled, so taps and the search key are
	 * ignored meanwhile.
	 */
	private boolean searchScheduled;

	public final int resultType = 1;
	public final int suggestType = 2;
	/**
	 * One-shot debounce timer, replaced on every keystroke and cancelled in onDestroy so no search
	 * fires after the screen closes.
	 */
	private Timer searchTimer;

	private List<InformationBean> resultList = new ArrayList<InformationBean>();
	private List<SearchKey> suggestKeys = new ArrayList<SearchKey>();
	/**
	 * Lets comment-count replies find the bean in resultList by article id; a repeated id keeps
	 * only the latest bean.
	 */
	private Map<String, InformationBean> beanByArticleId = new HashMap<String, InformationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_information_search);
		initViews();
		initAdapters();
	}

	@Override
	protected void onDestroy() {
		if (searchTimer != null)
			searchTimer.cancel();
		super.onDestroy();
	}

	private void initViews() {
		ViewInjector.from(this).inject();

		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		loadingFooter = new LoadingFooterView(getApplicationContext());
		loadingFooter.setVisibility(View.GONE);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);
		tipsView = new PageStateController(getApplicationContext(), (LinearLayout) findViewById(R.id.tips_view), listView);
		tipsView.hide();
		listView.setOnScrollListener(scrollListener);
		listView.addFooterView(loadingFooter);

		findViewById(R.id.iv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any edit drops old results and returns the list to suggestions.
			resultList.clear();

			resultAdapter.notifyDataSetChanged();
			tipsView.hide();

			switchAdapter(suggestAdapter);

			refreshSuggestKeys();

			LogUtil.d("search", "isAutoSearching ? " + isAutoSearching + " keyword " + s.toString());
			// 键盘输入引起文字变化 触发查询
			if (s.length() > 0 && !isAutoSearching) {
				scheduleDelayedSearch();
			}

			// 搜索状态 标识已处理完毕
			isAutoSearching = false;
		}
	};

	private SearchHistoryAdapter.SearchHistoryListener suggestListener = new SearchHistoryAdapter.SearchHistoryListener() {

		@Override
		public void onKeyClick(String key) {

			if (!TextUtils.isEmpty(key) && !searchScheduled && !isLoading) {
				// setText fires afterTextChanged synchronously, so the flag must be set first.
				isAutoSearching = true;
				searchEditText.setText(key);
				searchEditText.setSelection(key.length());
				restartSearch();
			}
		}

		@Override
		public void onClear() {

			tipsView.showEmptyTip(getString(R.string.empty_history), true);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Positions 0 to count-1 are results and position count is the footer, so with 20
			// results the next page loads when position 20 is visible and scrolling stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == resultAdapter.getCount()
					&& currentAdapterType == resultType
					&& !isLastPage && !isLoading) {

				loadingFooter.setVisibility(View.VISIBLE);

				// Advanced before the request; the failure branch moves it back.
				currentPage++;
				requestSearch();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean handled = false;
			// Only the search action is consumed; other editor actions keep their default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				// 点击搜索按钮 触发查询
				String keyword = searchEditText.getText().toString();
				if (!TextUtils.isEmpty(keyword) && !searchScheduled && !isLoading) {
					restartSearch();
				}

				handled = true;
			}
			return handled;
		}
	};

	private void refreshSuggestKeys() {
		String keyword = searchEditText.getText().toString();
		suggestKeys.clear();

		GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
		// Falls back to game id 0 when no game is selected.
		List<SearchKey> keys = SearchKeyManager.getInstance().getSimilarKeys(keyword, 3, gameInfo != null ? gameInfo.f_gameId : 0);
		if (keys != null && keys.size() > 0) {
			suggestKeys.addAll(keys);
		}

		suggestAdapter.notifyDataSetChanged();
	}

	private void initAdapters() {
		Channel channel = new Channel();
		channel.type = "text";
		channel.channelName = "";

		GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
		InformationListState adapterParam = new InformationListState();
		adapterParam.gameItem = gameInfo;
		adapterParam.informations = resultList;
		adapterParam.channel = channel;
		adapterParam.totalCount = 0;
		adapterParam.offset = 0;
		adapterParam.loading = true;
		resultAdapter = new InformationAdapter(this, adapterParam);
		suggestAdapter = new SearchHistoryAdapter(getApplicationContext(), suggestKeys);
		suggestAdapter.setListener(suggestListener);

		switchAdapter(suggestAdapter);

		refreshSuggestKeys();

		// Shows the empty-history tip on first open when there are no stored keywords.
		if (suggestKeys.size() == 0) {
			tipsView.showEmptyTip(getString(R.string.empty_history), true);
		}

		// Paging starts at page 1.
		currentPage = 1;
	}

	/**
	 * Resets paging and clears the list and the id map, so comment counts from an earlier search
	 * find no bean unless the same id comes back.
	 */
	private void restartSearch() {
		isLastPage = false;

		resultList.clear();
		beanByArticleId.clear();
		resultAdapter.notifyDataSetChanged();

		currentPage = 1;
		requestSearch();
	}

	private void requestSearch() {
		String keyword = searchEditText.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {

			// Set before sending so scroll paging and new searches wait for this reply.
			isLoading = true;

			suggestAdapter.showSearching();

			SearchScene query = new SearchScene(keyword, currentPage);
			query.setListener(new OnNetEndListener() {

				@Override
				public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject errMap, Object userData) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							suggestAdapter.hideSearching();
							loadingFooter.setVisibility(View.GONE);

							isLoading = false;

							// The first reply moves the list from suggestions to results, even on
							// failure, so the error tip belongs to the result list.
							if (currentAdapterType != resultType) {

								switchAdapter(resultAdapter);
							}

							if (errType == 0 && errCode == 0) {

								parseSearchResults(errMap);
							} else {
								// Undoes the page advance, e.g. a failed page 3 sets it back to 2,
								// so the next scroll asks for page 3 again.
								if (currentPage > 1) currentPage--;
								showRetryOrHideTips();
							}

							// Cleared only after the reply, not at send, so searches stay blocked
							// for the whole round trip.
							searchScheduled = false;
						}
					});
				}
			});
			SceneCenter.getInstance().send(query);

			// Every request, next pages included, saves the keyword with its time and game id.
			SearchKey key = new SearchKey();
			key.f_key = keyword;
			key.f_searchTime = System.currentTimeMillis();
			GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
			key.f_gameId = gameInfo != null ? gameInfo.f_gameId : 0;
			SearchKeyStorage.getInstance().addOrUpdate(key);
		} else {

			// With an empty keyword nothing is sent, so the flag is cleared here or later searches
			// would stay blocked.
			searchScheduled = false;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_cancel:
			// setText("") also fires afterTextChanged, which returns to suggestions without
			// scheduling a search because the text is empty.
			searchEditText.setText("");
			resultList.clear();
			resultAdapter.notifyDataSetChanged();

			refreshSuggestKeys();
			break;
			case R.id.tv_cancel:
			finish();
			break;
		}
	}

	/**
	 * Appends one page of beans to resultList and gathers ids for the comment-count request. Both
	 * page fields default to -1, so a reply lacking both also marks the last page; e.g. totalPages
	 * 3 and currPage 3 ends paging.
	 */
	private synchronized void parseSearchResults(JSONObject errMap) {
		JSONObject jsData = errMap.optJSONObject("data");
		if (null != jsData) {
			int totalPages = jsData.optInt("totalPages", -1);
			int currPage = jsData.optInt("currPage", -1);
			if (totalPages == currPage) isLastPage = true;

			JSONArray dataArray = jsData.optJSONArray("list");
			if (null != dataArray && dataArray.length() > 0) {
				int arrayCount = dataArray.length();
				List<String> listArticleIds = new ArrayList<String>();
				List<InformationBean> listBeans = new ArrayList<InformationBean>();

				for (int i = 0; i < arrayCount; i++) {
					JSONObject jsonObject = dataArray.optJSONObject(i);

					String articleId = jsonObject.optString("iCmtAticleId");

					int commentType = jsonObject.optInt("iCmtType");
					// Defaults to -1 so a missing field still counts as not redirected; only
					// iCmtType 1 items that are not redirects get comment counts.
					int isRedirect = jsonObject.optInt("sIsRedirect", -1);
					if (commentType == 1 && isRedirect != 1)
						listArticleIds.add(articleId);

					InformationBean resultBean = new InformationBean(jsonObject);
					listBeans.add(resultBean);

					beanByArticleId.put(articleId, resultBean);
				}

				resultList.addAll(listBeans);
				resultAdapter.notifyDataSetChanged();

				requestComments(listArticleIds);
			}
		}

		// Decided on the whole list, so an empty later page keeps earlier results visible.
		if (resultList.size() > 0) {
			tipsView.hide();
		} else {
			tipsView.showEmptyTip(getString(R.string.search_another_key), true);
		}
	}

	private synchronized void showRetryOrHideTips() {
		// The error tip with a retry button appears only when nothing is shown; otherwise the
		// failure leaves current results in place.
		if (resultList.size() == 0) {
			tipsView.showLoadError(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry starts again from page 1 without clearing the list.
					currentPage = 1;
					requestSearch();
					tipsView.showLoading();
				}
			});
		} else {
			tipsView.hide();
		}
	}

	private void requestComments(List<String> articleIds) {
		// No request when no article qualified.
		if (articleIds.size() < 1) return;

		// Comment source and domain are read from global preferences.
		int commentSource = GlobalPreferences.getInstance().getInt("comment_source_value");
		String commentDomain = GlobalPreferences.getInstance().getString("comment_read_domain");
		CommentAmountScene scene = new CommentAmountScene(articleIds, commentSource, commentDomain);
		scene.setListener(new OnNetEndListener() {

			@Override
			public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject errMap, Object userData) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (errType == 0 && errCode == 0) applyCommentCounts(errMap);
					}
				});
			}
		});
		SceneCenter.getInstance().getScene(scene);
	}

	@SuppressLint("UseSparseArrays")
	private void applyCommentCounts(JSONObject errMap) {
		// Checks the errCode field inside the reply body as well as the transport codes checked by
		// the caller.
		if (null != errMap && errMap.optInt("errCode", -1) == 0) {
			JSONArray arrayData = errMap.optJSONArray("data");
			if (null != arrayData && arrayData.length() > 0) {
				int dataCount = arrayData.length();
				for (int i = 0; i < dataCount; i++) {
					JSONObject artCmt = arrayData.optJSONObject(i);
					final String articleId = artCmt.optString("targetid");
					// Each targetid is matched against the iCmtAticleId keys; a missing commentnum
					// writes -1.
					final int commentCount = artCmt.optInt("commentnum", -1);

					InformationBean curBean = beanByArticleId.get(articleId);
					if (curBean != null)
						curBean.f_commentNum = commentCount;
				}
				resultAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Records which adapter is shown before setting it, so scroll paging and the search reply can
	 * tell results from suggestions.
	 */
	private void switchAdapter(BaseAdapter adapter) {
		if (adapter instanceof InformationAdapter) {
			currentAdapterType = resultType;
		} else if (adapter instanceof SearchHistoryAdapter) {
			currentAdapterType = suggestType;
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Debounces typing: each call cancels the pending timer and starts a new one, so typing "abc"
	 * quickly searches only "abc", one second after the last key. While a search is loading the
	 * call is dropped and that text is not searched.
	 */
	private void scheduleDelayedSearch() {
		searchScheduled = true;

		if (isLoading) {
			LogUtil.d("search", "is loading data. request rejected");

			searchScheduled = false;
		} else {
			if (searchTimer != null)
				searchTimer.cancel();

			// The timer thread is named with the current time for logging.
			String name = new SimpleDateFormat("HH:mm:ss").format(new Date());
			LogUtil.d("search", "name " + name);
			searchTimer = new Timer(name);
			searchTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					LogUtil.d("search", "execute task name " + Thread.currentThread().getName());
					// TimerTask runs on the timer thread, so the search is posted to the UI
					// thread, which owns the views and lists.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							restartSearch();
						}
					});
				}
			}, 1000);
		}
	}
}
