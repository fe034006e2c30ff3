/*
 * Shows one league menu page in an embedded web view. For menu type 2, the menu's info is parsed
 * as an id; the detail is fetched through InformationDetailScene, and then either its redirect
 * address is loaded or its sContent HTML is rendered. Any other type treats info as a URL and
 * loads it after a short delay. A PageStateController draws loading and error states over the web
 * view and offers a retry on failure. Listeners, settings and a JsCommonApi bridge are set up
 * before loading, and the view is destroyed in onDestroyView.
 */
package com.tencent.gamehelper.ui.league;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.InformationDetailScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.webview.ActivityHolder;
import com.tencent.gamehelper.webview.JsCommonApi;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * WebView加载网页
 *
 */
public class LeagueWebViewFragment extends LeagueContentFragment {
	private WebView webView;
	private Activity activity;
	private PageStateController tipsController;
	/**
	 * A handler shared through PushManager; used only for the delayed URL load.
	 */
	private Handler handler = PushManager.getInstance().getHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View rootView = inflater.inflate(R.layout.fragment_league_webview, container, false);
		initWebView(rootView);
		return rootView;
	}

	@Override
	public View getListView() {
		return webView;
	}

	private void initWebView(View rootView) {
		activity = getActivity();
		webView = (WebView) rootView.findViewById(R.id.league_webview);
		LinearLayout tipsLayout = (LinearLayout) rootView.findViewById(R.id.webview_tips_layout);
		
		// Pads the bottom of the tips layout by the league_main_content_height dimension, read
		// through the application context held by PushManager.
		tipsLayout.setPadding(0, 0, 0, 
				PushManager.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));
		tipsController = new PageStateController(activity, tipsLayout, webView);
		// The loading state stays up until a page finishes or an error replaces it.
		tipsController.showLoading();

		// Listeners, settings and the bridge must be in place before either load path starts, and
		// they need the activity set just above.
		setupWebViewListeners();
		final MenuInfo menuInfo = getMenuInfo();
		// type 2: the page content is fetched as HTML by id
		if (menuInfo.type == 2) {
			fetchLeagueInfo(menuInfo);
		} else {
			// For non-type-2 menus, info is loaded as a URL 100 ms later on the shared handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(menuInfo.info);
				}
			}, 100);
		}
	}

	private void fetchLeagueInfo(final MenuInfo menuInfo) {
		long id = StringUtils.parseLong(menuInfo.info);
		InformationDetailScene detailScene = new InformationDetailScene(id, menuInfo.gameId, 0, 0);
		detailScene.setListener(new OnNetEndListener() {
			@Override
			public void onNetEnd(final int code, final int subCode, final String errMsg, final JSONObject ret,
			                     Object userData) {
				// The reply may arrive after the fragment has left its activity; it is then
				// dropped. Otherwise handling moves to the UI thread, because it touches the web
				// view and the tips.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success needs both codes to be 0. Any other result shows an error
							// whose retry shows loading again and repeats the same request.
							if (code == 0 && subCode == 0) {
								showResponse(ret);
							} else {
								tipsController.showLoadError(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										tipsController.showLoading();
										fetchLeagueInfo(menuInfo);
									}
								});
							}
						}
					});
				}
			}
		});
		SceneCenter.getInstance().send(detailScene);
	}

	private void showResponse(JSONObject response) {
		if (response == null) {
			showToast("数据异常，请稍候再试");
			return;
		}

		JSONObject dataObj = response.optJSONObject("data");
		if (dataObj == null) {
			showToast("数据异常，请稍候再试");
			return;
		}

		// An sIsRedirect of 1 loads sRedirectAddress; any other value renders the response's HTML.
		int isRedirect = dataObj.optInt("sIsRedirect");
		if (isRedirect == 1) {
			String historyUrl = dataObj.optString("sRedirectAddress");
			webView.loadUrl(historyUrl);
		} else {
			loadHtmlContent(response);
		}
	}

	@SuppressLint("SimpleDateFormat")
    private void loadHtmlContent(JSONObject response) {
		// Once the fragment is no longer added, the content is not loaded.
		if (response == null || !isAdded()) {
			return;
		}
		JSONObject dataObj = response.optJSONObject("data");
		if (dataObj == null) {
			return;
		}
        String html = dataObj.optString("sContent");
        try {
            // First tries an empty base URL. If that throws, it retries with a generated base URL
            // carrying the current time after '#', and then prints the first exception.
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        } catch (Exception e) {
            try {
            	String tempURL = "innnerHtml" + ".html" + "#" + System.currentTimeMillis();
                webView.loadDataWithBaseURL(tempURL, html, "text/html", "utf-8", null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebViewListeners() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view follow every link itself.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading or error overlay whenever a page finishes.
				tipsController.hide();
			}

			@Override
			public void onReceivedError(final WebView webView, int errorCode, String description, final String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);

				// On retry, an empty URL is loaded first; 200 ms later the failed URL is loaded
				// again and the overlay is hidden. The parameter hides the field, so the delayed
				// step names the field explicitly.
				tipsController.showLoadError(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						webView.loadUrl("");
						webView.postDelayed(new Runnable() {
							@Override
							public void run() {
								LeagueWebViewFragment.this.webView.loadUrl(failingUrl);
								tipsController.hide();
							}
						}, 200);
					}
				});
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			                            long contentLength) {
				try {
					// Downloads are handed to another app through ACTION_VIEW; if no app can take
					// the link, it is only logged.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.info("TGT", "default browser is uninstalled!");
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and later, these named JavaScript interfaces are removed before this
			// fragment adds its own bridge at the end.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}

		WebSettings webSettings = webView.getSettings();

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			  webSettings.setDisplayZoomControls(false);
		  }
		  webSettings.setLoadWithOverviewMode(true);

		  webSettings.setAppCacheEnabled(true);
		  webSettings.setDatabaseEnabled(true);
		  webSettings.setDomStorageEnabled(true);
		  webSettings.setGeolocationEnabled(true);
		  webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		  // The cache, database and geolocation paths are private app directories made from the
		  // activity, which initWebView sets before this method runs.
		  webSettings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		  webSettings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		  webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		  webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		  webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		  // Logs the browser core version when the extension is present, or a bare tag when it is
		  // not.
		  if (webView.getX5WebViewExtension() != null) {
			  LogUtil.info("TGT", "CoreVersion_FromSDK::" + webView.getX5WebViewExtension().getQQBrowserVersion());

		  } else {
			  LogUtil.info("TGT", "CoreVersion");
		  }

		  try {
			  // The cookie manager has to be created before getInstance is called; any failure is
			  // printed and setup continues.
			  CookieSyncManager.createInstance(activity);
			  CookieSyncManager.getInstance().sync();

		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }

		ActivityHolder activityHolder = new ActivityHolder();
		activityHolder.activity = activity;
		JsCommonApi jsCommonApi = new JsCommonApi(webView);
		jsCommonApi.initWrapper(activityHolder);
		// Exposes JsCommonApi to page scripts under that name, giving it the host activity through
		// ActivityHolder.
		webView.addJavascriptInterface(jsCommonApi, "JsCommonApi");
	}

	@Override
	public void onDestroyView() {
		// The view is null if onCreateView never ran.
		if (webView != null) {
			webView.stopLoading();

			// The web view is taken out of its parent before being cleared and destroyed.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}

			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroyView();
	}
}
