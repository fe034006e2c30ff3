/*
 * Runs a paged remote search for one search type passed in the Intent and shows the results in a
 * single list, with tips for the empty and loading states. Each edit to the input resets the
 * paging state and restarts a one-second delayed searchRunnable. That runnable clears the list and
 * calls searchRemote, which sends a SearchByTypeScene. The response is handled on the UI thread,
 * where parseResult turns the JSON into beans appended to resultList and pushes them to the
 * adapter. For the "stranger" type, local friend and group matches are put ahead of the first
 * page. Scrolling to the bottom while idle requests the next page, and page, loading, noMoreData
 * and resultList are the state all of these paths share.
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
import android.widget.AbsListView;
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
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SearchByTypeScene;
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

public class ChildSearchActivity extends BaseActivity {
    private static final String TAG = "sampleuser|" + ChildSearchActivity.class.getSimpleName();
    /**
     * Same as the four-argument start with no initial search key.
     */
    public static void start(Context content, String type, String hint) {
        start(content, type, hint, null);
    }

    /**
     * A null context or type is logged and nothing is started. The extra names must match those
     * read in readIntent. A non-Activity context has no task to join, so Android requires
     * FLAG_ACTIVITY_NEW_TASK there.
     */
    public static void start(Context content, String type, String hint, String key) {
        if (content == null || type == null) {
            TLog.e(TAG, "content or type is null");
            return;
        }

        Intent intent = new Intent(content, ChildSearchActivity.class);
        intent.putExtra("intent_search_type", type);
        intent.putExtra("intent_search_hint", hint);
        intent.putExtra("intent_search_key", key);

        if (!(content instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        content.startActivity(intent);
    }

    @InjectView(R.id.et_child_search)
    private EditText searchInput;
    @InjectView(R.id.iv_child_clean)
    private ImageView cleanButton;
    @InjectView(R.id.lv_child_content)
    private ListView resultListView;
    @InjectView(R.id.iv_back)
    private ImageView backButton;

    /**
     * The one adapter used for both local and remote results. It is released in onDestroy.
     */
    private SearchResultAdapter historyAdapter;
    private PageStateController tipsController;
    private String searchType;
    private String searchHint;
    private String searchKey;
    private LoadingFooterView footerView;

    /**
     * loading is true from sending a request until its matching response is handled. page holds
     * the last page requested, and 0 means the next request asks for page 1. noMoreData stops
     * scroll paging after an error or an empty page. resultList is the list handed to the adapter
     * on every update.
     */
    private boolean loading;
    private int page;
    private boolean noMoreData;
    private List<Object> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_child_search);
        // Injection fills the @InjectView fields, so it must run before initViews uses them.
        ViewInjector.from(this).inject();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed search so it cannot run against a destroyed screen.
        MainThreadHandler.getInstance().removeCallbacks(searchRunnable);
        historyAdapter.release();
        super.onDestroy();
    }

    /**
     * Also sets paging to its starting state and creates the result list, which the other methods
     * rely on being non-null.
     */
    private void readIntent() {
        if (getIntent() == null) {
            finish();
            return;
        }

        page = 0;
        noMoreData = false;
        resultList = new ArrayList<Object>();

        searchType = getIntent().getStringExtra("intent_search_type");
        searchHint = getIntent().getStringExtra("intent_search_hint");
        searchKey = getIntent().getStringExtra("intent_search_key");
    }

    private void initViews() {
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setHint(searchHint);
        searchInput.setOnEditorActionListener(editorActionListener);

        historyAdapter = new SearchResultAdapter(this, SearchHistoryExAdapter.HISTORY_TYPE.HISTORY_TYPE_CHILD);
        resultListView.setAdapter(historyAdapter);
        // Result taps do nothing here. A category tap with a non-empty type saves that type as a
        // search key stamped with the current time and the current game id, or 0 when there is no
        // current game.
        historyAdapter.setActionListener(new SearchResultAdapter.SearchActionListener() {
            @Override
            public void onActionClicked(String url, String resultType) {
            }

            @Override
            public void onCategoryClicked(String category, String type) {
                if (!TextUtils.isEmpty(type)) {
                    GameStatReporter.reportEvent23610(category);

                    SearchKey searchKey = new SearchKey();
                    searchKey.f_key = type;
                    searchKey.f_searchTime = System.currentTimeMillis();
                    GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
                    searchKey.f_gameId = game != null ? game.f_gameId : 0;
                    SearchKeyStorage.getInstance().addOrUpdate(searchKey);
                }
            }
        });

        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A next page is fetched only when scrolling stops at the bottom, paging is
                    // not exhausted, no request is in flight and the input is not empty. It uses
                    // the input's current text as the key.
                    case SCROLL_STATE_IDLE:
                        // 滚动到底部时加载下一页
                        if (isAtBottom(view)) {
                            if (!noMoreData && !loading) {
                                String searchText = searchInput.getText().toString();
                                if (!TextUtils.isEmpty(searchText)) {
                                    searchRemote(searchText);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The controller switches between the tips view and the result list.
        tipsController = new PageStateController(this.getApplicationContext(), (LinearLayout)findViewById(R.id.tips_view), resultListView);
        footerView = new LoadingFooterView(this.getApplicationContext());
        footerView.setVisibility(View.GONE);
        // The footer stays hidden until a response hides it again, so it never shows as a spinner
        // here.
        resultListView.addFooterView(footerView);
        if(!TextUtils.isEmpty(searchKey)){
            // The text watcher is already attached, so setting the key starts the usual delayed
            // search, and the cursor is placed at the end.
            searchInput.setText(searchKey);
            searchInput.setSelection(searchKey.length());
        }

        updateEmptyState();
        if (!TextUtils.isEmpty(searchKey)) {
            // updateEmptyState just showed the empty tip for the empty list, so the loading tip
            // replaces it during the one-second wait.
            tipsController.showLoading();
        }
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also makes the watcher clear the list. The calls after it
                // repeat that and then show the empty tip, which the watcher does not do.
                searchInput.setText("");
                clearResults();
                historyAdapter.updateData("", resultList);
                updateEmptyState();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * True only when the last position, footer included, is visible and its bottom fits within the
     * list's height. For example, with a count of 21, positions 12 to 20 visible gives child index
     * 8, and it is at the bottom if that child's bottom is at or above the list's height.
     */
    public boolean isAtBottom(AbsListView list) {
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        View lastItem = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
        return list.getHeight() >= lastItem.getBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float y = event.getY();

            int[] location = new int[2];
            searchInput.getLocationInWindow(location);

            if (y > location[1] + searchInput.getHeight()
                    && SoftKeyboardUtils.isKeyboardShown(searchInput)) {
                SoftKeyboardUtils.hideKeyboard(searchInput);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Appends up to four sections in this order: game friends of the current role, app friends of
     * the user's own contact, SNS friends, then small groups. Each section is headed by a
     * SearchColumnBean with hasMore false and appears only when its source returns matches.
     * Without a current role nothing is added.
     */
    private void loadLocalResults(String searchText) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role == null) {
            TLog.e(TAG, "role is null, return");
            return;
        }

        List<Contact> contacts = ContactManager.getInstance().getFriendsByRole(role, searchText);

        if (!CollectionUtils.isEmpty(contacts)) {

            SearchColumnBean columnBean = new SearchColumnBean();
            columnBean.name = "游戏好友";
            columnBean.type = "stranger";
            columnBean.hint = "搜索想要了解的内容";
            columnBean.hasMore = false;
            resultList.add(columnBean);

            for (int i = 0; i < contacts.size(); i++) {
                resultList.add(contacts.get(i));
            }
        }

        AppContact selfContact = AppContactManager.getInstance().getMySelfContact();
        List<AppContact> appContacts = AppContactManager.getInstance().getAppFriendsByUserId(
                selfContact.f_userId, searchText);
        if (!CollectionUtils.isEmpty(appContacts)) {
            SearchColumnBean columnBean = new SearchColumnBean();
            columnBean.name = "助手好友";
            columnBean.type = "stranger";
            columnBean.hint = "搜索想要了解的内容";
            columnBean.hasMore = false;
            resultList.add(columnBean);

            for (int i = 0; i < appContacts.size(); i++) {
                resultList.add(appContacts.get(i));
            }
        }

        List<Contact> snsFriends = SnsFriendShipManager.getInstance().getSnsFriendWithPlatformAccount(role, searchText);
        if (!CollectionUtils.isEmpty(snsFriends)) {
            SearchColumnBean columnBean = new SearchColumnBean();
            columnBean.name = "QQ好友";
            columnBean.type = "stranger";
            columnBean.hint = "搜索想要了解的内容";
            columnBean.hasMore = false;
            resultList.add(columnBean);

            for (int i = 0; i < snsFriends.size(); i++) {
                resultList.add(snsFriends.get(i));
            }
        }

        List<Contact> groups = ContactManager.getInstance().getSmallGroupByRole(role, searchText);
        if (!CollectionUtils.isEmpty(groups)) {
            SearchColumnBean columnBean = new SearchColumnBean();
            columnBean.name = "群组";
            columnBean.type = "stranger";
            columnBean.hint = "搜索想要了解的内容";
            columnBean.hasMore = false;
            resultList.add(columnBean);

            for (int i = 0; i < groups.size(); i++) {
                resultList.add(groups.get(i));
            }
        }
    }

    /**
     * The parameter hides the searchKey field. For the stranger type on page 0, local matches are
     * shown at once, before the network answers.
     */
    private void searchRemote(final String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return;
        }

        if ("stranger".equals(searchType) && page == 0) {
            loadLocalResults(searchKey);
            historyAdapter.updateData(searchKey, resultList);
        }

        loading = true;
        if(page == 0){
            tipsController.showLoading();
        }
        // 构造scene，发出请求
        final SearchByTypeScene scene = new SearchByTypeScene(++page, searchType, searchKey);
        TLog.d(TAG, "SearchGetResultByTypeScene request, page = " + page
                + " type=" + searchType + " key=" + searchKey);

        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int type, final int code, final String msg, final JSONObject data, Object extra) {
                ChildSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Responses for a key that no longer matches the input are dropped.
                        // loading was already reset by the text watcher when the input
                        // changed.
                        String keyInput = searchInput.getText().toString();
                        // searchKey is the text this request was sent for, so the check keeps an
                        // older response from being appended to a newer search's list.
                        if (!searchKey.equals(keyInput)) {
                            return;
                        }

                        footerView.setVisibility(View.GONE);
                        loading = false;

                        // Success needs both type and code to be 0. On failure, page returns to 0
                        // and noMoreData blocks scroll paging until the next edit resets it.
                        if (type == 0 && code == 0) {
                            TLog.d(TAG, "SearchGetResultByTypeScene rsp, data = " + data.toString());

                            parseResult(searchKey, data);
                        } else {
                            TLog.e(TAG, "SearchGetResultByTypeScene rsp error, code =" + code + " msg=" + msg);

                            page = 0;
                            noMoreData = true;
                        }
                        updateEmptyState();
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private void clearResults() {
        resultList.clear();
    }

    /**
     * A missing "data" object or an empty "list" ends paging, yet the adapter is still refreshed
     * so local matches stay shown. Items are built according to "layout", and an unknown layout
     * adds nothing but still refreshes the adapter.
     */
    private synchronized void parseResult(String searchKey, JSONObject resultJson) {
        JSONObject dataJson = resultJson.optJSONObject("data");
        if (dataJson == null) {
            page = 0;
            noMoreData = true;
            historyAdapter.updateData(searchKey, resultList);
            return;
        }

        String layoutType = dataJson.optString("layout");
        JSONArray dataArray = dataJson.optJSONArray("list");
        if (dataArray == null || dataArray.length() == 0) {
            page = 0;
            noMoreData = true;
            historyAdapter.updateData(searchKey, resultList);
            return;
        }

        // 第一页时添加分类名称
        if (page == 1 && "stranger".equals(searchType)) {
            SearchColumnBean columnBean = new SearchColumnBean(dataJson);
            resultList.add(columnBean);
        }

        if ("group".equals(layoutType)) {
            for (int i = 0; i < dataArray.length(); i++) {
                SearchResultContentBean contentBean =
                        new SearchResultContentBean(dataArray.optJSONObject(i), layoutType);
                resultList.add(contentBean);
            }
        } else if ("news".equals(layoutType)) {
            // Each item's "param" string is parsed as its own JSON object. An item whose param
            // fails to parse is skipped and the rest are kept.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.optJSONObject(i);
                String param = item.optString("param");
                JSONObject paramJson;

                SearchInfoItem infoBean;
                try {
                    paramJson = new JSONObject(param);
                    infoBean = new SearchInfoItem(layoutType);
                    infoBean.channelType = paramJson.optString("channelType");
                    infoBean.info = new InformationBean(paramJson);
                    resultList.add(infoBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }  else if ("button".equals(layoutType)) {
			// Items are paired into rows of two. For example, with 5 items, i=1 pairs 0 and 1, i=3
			// pairs 2 and 3, and the odd count then adds item 4 on its own.
			if (dataArray.length() == 1) {
				SearchResultBean resultBean = new SearchResultBean(dataArray.optJSONObject(0), layoutType);
				resultList.add(resultBean);
			} else {
				for (int i = 0; i < dataArray.length(); i ++) {
					if ((i + 1) % 2 == 0) {
						SearchResultBean resultBean = new SearchResultBean(dataArray.optJSONObject(i - 1), dataArray.optJSONObject(i), layoutType);
						resultList.add(resultBean);
					}
				}
				
				if (dataArray.length() % 2 == 1) {
					SearchResultBean resultBean = new SearchResultBean(dataArray.optJSONObject(dataArray.length() - 1), layoutType);
					resultList.add(resultBean);
				}
			}
			
		} else if ("stranger".equals(layoutType)){
			
			for (int i = 0; i < dataArray.length(); i ++) {
				SearchStrangerBean strangerBean = new SearchStrangerBean(dataArray.optJSONObject(i), layoutType);
				// Strangers with no contact, or whose user id is already in the list, are skipped.
				if(strangerBean.contact == null || containsUser(strangerBean.contact.f_userId)){
					continue;
				}
				resultList.add(strangerBean);
			}
		} 
        historyAdapter.updateData(searchKey, resultList);
    }
    
    /**
     * A user id of 0 never counts as a match. Only Contact and AppContact entries are compared, in
     * a linear scan of resultList.
     */
    private boolean containsUser(long userId){
    	if(userId == 0){
    		return false;
    	}
    	for(int i = 0; i < resultList.size(); i++){
    		if(resultList.get(i) instanceof Contact && ((Contact)resultList.get(i)).f_userId == userId){
    			return true;
    		}
    		if(resultList.get(i) instanceof AppContact && ((AppContact)resultList.get(i)).f_userId == userId){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * An empty list shows the plain empty tip when the input is empty and a "try another keyword"
     * tip otherwise. Any results hide the tips.
     */
    private void updateEmptyState() {
        if (resultList.isEmpty()) {
            if(TextUtils.isEmpty(searchInput.getText().toString())){
                tipsController.showEmpty();
            } else {
                tipsController.showEmpty("换个关键字试试？");
            }
        } else {
            tipsController.hide();
        }
    }

    /**
     * Every edit resets paging and clears loading, so an older request cannot block the new text.
     * Typing "a" then "b" within a second cancels the first post, and one search for "ab" runs a
     * second after the last key.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            page = 0;
            noMoreData = false;
            loading = false;
            // Empty input clears the list at once with no delayed search.
            if (s.length() == 0) {
                clearResults();
                historyAdapter.updateData("", resultList);
            } else {
                MainThreadHandler.getInstance().removeCallbacks(searchRunnable);
                MainThreadHandler.getInstance().postDelayed(searchRunnable, 1000);
            }
        }
    };

    /**
     * The keyboard's search action only hides the keyboard and consumes the event. The search
     * itself comes from the text watcher.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (SoftKeyboardUtils.isKeyboardShown(searchInput)) {
                    SoftKeyboardUtils.hideKeyboard(searchInput);
                }

                handled = true;
            }

            return handled;
        }
    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // A search started since the last edit is not replaced; every edit resets loading,
            // so an earlier request for other text does not block this one.
            if (loading) {
                return;
            }

            final String searchText = searchInput.getText().toString();
            if (TextUtils.isEmpty(searchText) || loading) {
                updateEmptyState();
                return;
            }

            // 执行搜索前，需要清除界面数据
            clearResults();

            searchRemote(searchText);
        }
    };
}
