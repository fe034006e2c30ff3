/*
 * Shows a tab that downloads, updates and launches a game plugin package, and switches its panels
 * to match the download manager's state. XuanWuDownloadAPKManager reports progress through a
 * listener. Each callback reads the manager's current state and posts a redraw through
 * updateDownloadState, which shows exactly one of the check, download, retry, enter or restart
 * panels. The enter button first confirms login with a CheckLoginScene, then passes the package
 * path and a parameter map to a launch helper. The static launched and updated flags are shared
 * across instances and decide whether a restart is offered instead of a launch.
 */
package com.tencent.gamehelper.ui.xuanwu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvelia.supportjar.LaunchHelper;
import com.zenvelia.supportjar.helperCallBack.IGetTencentTickCallBack;
import com.cyvadex.supportjar.X52LaunchHelper;
import com.cyvadex.supportjar.helperCallBack.IX52GetTencentTickCallBack;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.CheckLoginScene;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is built with a no-argument constructor and configured through a setter. It also
 * listens for contact-change events so it can refresh the user icon.
 */
@SuppressLint("ValidFragment")
public class XuanWuFragment extends BaseContentFragment implements EventListener {

  /**
   * When set and non-empty, this URL takes priority over the tab's menu icon as the background
   * image. onContentRefresh resets it to an empty string.
   */
  private String backgroundUrl;

  private TextView versionText;
  private Button enterButton;
  private Button downloadButton;
  private View downloadProgressLayout;
  private ProgressBar downloadProgressBar;
  private TextView downloadProgressText;

  private View redownloadLayout;
  private Button retryDownloadButton;

  private View recheckLayout;
  private Button retryCheckButton;

  private View checkingUpdateView;

  private View restartAppLayout;

  /**
   * Created in onCreateView and unbound in onDestroyView, so it exists only while the view does.
   */
  private EventBinder eventManager;

  /**
   * Static, shared by every instance in the process; set only after a launch call returns without
   * throwing, and cleared by onContentRefresh.
   */
  private static boolean launched = false;
  /**
   * Set when the download listener reports onFinish and cleared by onContentRefresh. When both
   * this and launched are true, the finished state shows the restart panel instead of the enter
   * button.
   */
  private static boolean updated = false;

  /**
   * Selects the per-game manager instance, the role list and the launcher branch. It stays 0 if no
   * current game exists at construction, and onContentRefresh replaces it.
   */
  private int gameId;

  /**
   * Bound to the main looper so that download callbacks arriving on any thread can still update
   * views safely.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * The same drawable is used for an empty URI, a failed load and the loading placeholder, so the
   * background is never blank. Images are cached both in memory and on disc.
   */
  private DisplayImageOptions displayOptions =
      new DisplayImageOptions.Builder()
          .cacheInMemory(true)
          .cacheOnDisc(true)
          .showImageForEmptyUri(R.drawable.xuanwu_bg)
          .showImageOnFail(R.drawable.xuanwu_bg)
          .showImageOnLoading(R.drawable.xuanwu_bg)
          .build();

  /**
   * Reads the current game once at construction; later game switches arrive only through
   * onContentRefresh.
   */
  public XuanWuFragment() {
    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
    if (gameItem != null) {
      this.gameId = gameItem.f_gameId;
    }
  }

  public void setBackgroundUrl(String backgroundUrl) {
    this.backgroundUrl = backgroundUrl;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // initView must run before the event binding, because contact events redraw views that it
    // looks up.
    View view = inflater.inflate(R.layout.xuanwu_fragment_layout, container, false);
    initView(view);
    eventManager = new EventBinder();
    eventManager.bind(EventId.ON_STG_APPCONTACT_MOD, this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This assumes the host is a BaseActivity; any other host would throw a ClassCastException
    // here.
    ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  /**
   * Looks up every panel and binds the manager listener, then draws the current state, version,
   * background, title and header buttons. onContentRefresh calls it again on the same root view,
   * so every step here overwrites earlier values rather than adding to them.
   */
  private void initView(View rootView) {
    versionText = (TextView) rootView.findViewById(R.id.version);

    enterButton = (Button) rootView.findViewById(R.id.enter);

    downloadButton = (Button) rootView.findViewById(R.id.downloadorupdate);

    downloadProgressLayout = rootView.findViewById(R.id.download_progress_layout);
    downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.pbwebDownload);
    downloadProgressText = (TextView) rootView.findViewById(R.id.download_progress_text);

    redownloadLayout = rootView.findViewById(R.id.redownload);
    retryDownloadButton = (Button) rootView.findViewById(R.id.retrydownload);

    recheckLayout = rootView.findViewById(R.id.recheck);
    retryCheckButton = (Button) rootView.findViewById(R.id.retrycheck);

    checkingUpdateView = rootView.findViewById(R.id.checkingupdate);

    restartAppLayout = rootView.findViewById(R.id.restartapplayout);

    // Only one listener is held by the manager; onContentRefresh and onDestroyView clear it so callbacks
    // stop reaching a detached or stale fragment. It is attached before the views are set from the
    // manager's current state, so an answer to the check that getInstance starts is not lost.
    XuanWuDownloadAPKManager.getInstance(gameId).setListener(downloadListener);
    // The progress is passed as 0 because only DOWNLOADING uses the value, and live progress
    // arrives later through onProgress.
    updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);

    updateVersionText();

    // A finished package with a stored version code of zero or less cannot be launched, since both
    // launchers require a code above 0. Rechecking here moves the view back into the check flow.
    if (XuanWuDownloadAPKManager.getInstance(gameId).getState() == XuanWuDownloadAPKManager.State.DOWNLOADFINISH
        && XuanWuDownloadAPKManager.getInstance(gameId).getApkVersionCode() <= 0) {
      XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
    }

    ImageView imgBg = (ImageView) rootView.findViewById(R.id.bg);
    if (imgBg != null) {
      // An explicit URL wins. Otherwise the menu item for this game and the inherited tabIndex
      // supplies the icon, and if that item is missing the image keeps whatever the layout gave
      // it.
      if (!TextUtils.isEmpty(backgroundUrl)) {
        ImageLoader.getInstance().displayImage(backgroundUrl, imgBg, displayOptions);
      } else {
        ButtonInfo buttonInfo = GameMenuManager.getInstance().getMenuItem(this.gameId, tabIndex);
        if (buttonInfo != null) {
          if (imgBg != null) {
            ImageLoader.getInstance().displayImage(buttonInfo.backgroundIcon, imgBg, displayOptions);
          }
        }
      }
    }
    //隐藏功能按钮
    View functionView = rootView.findViewById(R.id.funcation);
    functionView.setVisibility(View.GONE);
    //设置标题
    ButtonInfo buttonInfo = GameMenuManager.getInstance().getMenuItem(this.gameId, tabIndex);
    // An empty or missing menu name clears the title instead of leaving text from an earlier game.
    if (buttonInfo != null && !TextUtils.isEmpty(buttonInfo.name)) {
      TextView titleView = (TextView) rootView.findViewById(R.id.title);
      titleView.setText(buttonInfo.name);
    } else {
      TextView titleView = (TextView) rootView.findViewById(R.id.title);
      titleView.setText("");
    }

    //初始化返回按钮
    if (getActivity() instanceof MainActivity) {
      // Inside MainActivity the header shows the user icon, which opens the drawer. In any other
      // host it shows a back button that finishes the activity.
      View backBtn = rootView.findViewById(R.id.back);
      backBtn.setVisibility(View.GONE);

      //显示用户头像
      CircleImageView userIcon = (CircleImageView) rootView.findViewById(R.id.tb_user_icon);
      BaseActivity.initUserIcon(userIcon, AppContactManager.getInstance().getMySelfContact());
      userIcon.setVisibility(View.VISIBLE);
      userIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The cast is safe only because this listener is attached solely in the MainActivity
          // branch.
          MainActivity activity = (MainActivity) getActivity();
          activity.toggleDrawer();

          GameStatReporter.reportEvent20903();
        }
      });
    } else {
      View userIcon = rootView.findViewById(R.id.tb_user_icon);
      userIcon.setVisibility(View.GONE);

      View backBtn = rootView.findViewById(R.id.back);
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getActivity().finish();
        }
      });
    }
  }

  /**
   * Every callback reads the state from the manager rather than trusting the event type, so the
   * view always reflects the manager's latest state even if callbacks arrive out of order.
   */
  private XuanWuDownloadAPKManager.DownloadListener downloadListener = new XuanWuDownloadAPKManager.DownloadListener() {
    @Override
    public void onFinish() {
      // Marks that a download completed in this process. If a launch already happened, the
      // finished state will then ask for a restart.
      updated = true;
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);
    }

    @Override
    public void onError(int errorCode) {
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);
    }

    @Override
    public void onProgress(double finished, double total) {

      // The total argument is not used, and the cast truncates. For example, finished 0.42 gives
      // 42 and shows "42%", while 0.999 gives 99.
      int progress = (int)(finished* 100);
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), progress);
    }


    @Override
    public void onWaitForWifi() {
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);
    }

    @Override
    public void onCheckStart() {
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);
    }

    @Override
    public void onCheckFail() {
      updateDownloadState(XuanWuDownloadAPKManager.getInstance(gameId).getState(), 0);
    }
  };

  /**
   * state and progress are captured at call time, and the redraw runs later on the main looper. A
   * posted runnable can therefore still run after the view is destroyed, which is why listeners
   * are cleared in onDestroyView.
   */
  private void updateDownloadState(final XuanWuDownloadAPKManager.State state, final int progress) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Each branch sets every panel's visibility explicitly, so switching between any two
        // states never leaves a stale panel showing. A state without a branch leaves the views
        // unchanged.
        if (state == XuanWuDownloadAPKManager.State.CHECKINGFORUPDATES) {
          enterButton.setVisibility(View.GONE);
          restartAppLayout.setVisibility(View.GONE);
          downloadButton.setVisibility(View.GONE);
          downloadProgressLayout.setVisibility(View.GONE);
          redownloadLayout.setVisibility(View.GONE);
          retryDownloadButton.setVisibility(View.GONE);
          recheckLayout.setVisibility(View.GONE);
          retryCheckButton.setVisibility(View.GONE);
          checkingUpdateView.setVisibility(View.VISIBLE);
        } else if (state == XuanWuDownloadAPKManager.State.CHECKFORUPDATESUCCESS) {
          enterButton.setVisibility(View.GONE);
          restartAppLayout.setVisibility(View.GONE);
          downloadButton.setVisibility(View.VISIBLE);
          // Click listeners are rebound on every redraw of this state. Replacing the listener
          // keeps only one active.
          downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              XuanWuDownloadAPKManager.getInstance(gameId).resumeDownload();
            }
          });
          downloadProgressLayout.setVisibility(View.GONE);
          redownloadLayout.setVisibility(View.GONE);
          retryDownloadButton.setVisibility(View.GONE);
          recheckLayout.setVisibility(View.GONE);
          retryCheckButton.setVisibility(View.GONE);
          checkingUpdateView.setVisibility(View.GONE);
        } else if (state == XuanWuDownloadAPKManager.State.CHECKFORUPDATESFAIL) {
          enterButton.setVisibility(View.GONE);
          restartAppLayout.setVisibility(View.GONE);
          downloadButton.setVisibility(View.GONE);
          downloadProgressLayout.setVisibility(View.GONE);
          redownloadLayout.setVisibility(View.GONE);
          retryDownloadButton.setVisibility(View.GONE);
          recheckLayout.setVisibility(View.VISIBLE);
          retryCheckButton.setVisibility(View.VISIBLE);
          // A failed check shows only the recheck panel; pressing it restarts the check, which
          // reports CHECKINGFORUPDATES again through the listener.
          retryCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
            }
          });
          checkingUpdateView.setVisibility(View.GONE);
        } else if (state == XuanWuDownloadAPKManager.State.DOWNLOADING) {
          enterButton.setVisibility(View.GONE);
          restartAppLayout.setVisibility(View.GONE);
          downloadButton.setVisibility(View.GONE);
          downloadProgressLayout.setVisibility(View.VISIBLE);
          // The progress is used as given, so the bar and the text always agree; values above 100
          // are not clamped here.
          downloadProgressBar.setProgress(progress);
          downloadProgressText.setText(progress + "%");
          redownloadLayout.setVisibility(View.GONE);
          retryDownloadButton.setVisibility(View.GONE);
          recheckLayout.setVisibility(View.GONE);
          retryCheckButton.setVisibility(View.GONE);
          checkingUpdateView.setVisibility(View.GONE);
        } else if (state == XuanWuDownloadAPKManager.State.DOWNLOADFAIL) {
          enterButton.setVisibility(View.GONE);
          restartAppLayout.setVisibility(View.GONE);
          downloadButton.setVisibility(View.GONE);
          downloadProgressLayout.setVisibility(View.GONE);
          redownloadLayout.setVisibility(View.VISIBLE);
          retryDownloadButton.setVisibility(View.VISIBLE);
          // A failed download is retried with continueDownload, while the first download from the
          // check-success state uses resumeDownload.
          retryDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              XuanWuDownloadAPKManager.getInstance(gameId).continueDownload();
            }
          });
          recheckLayout.setVisibility(View.GONE);
          retryCheckButton.setVisibility(View.GONE);
          checkingUpdateView.setVisibility(View.GONE);
        } else if (state == XuanWuDownloadAPKManager.State.DOWNLOADFINISH) {
          // Both flags must be set: a launch has happened, and a download finished afterwards in
          // this process. Only a full process restart clears the flags again, and onContentRefresh
          // clears them as well.
          if (launched && updated) {
            enterButton.setVisibility(View.GONE);
            restartAppLayout.setVisibility(View.VISIBLE);
            restartAppLayout.findViewById(R.id.restartapp).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                restartApp();
              }
            });
          } else {
            enterButton.setVisibility(View.VISIBLE);
            restartAppLayout.setVisibility(View.GONE);
            enterButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // Only two game ids have launchers. For any other id the enter button does
                // nothing.
                if (gameId == 10020) {
                  launchGame(false);
                }
                else if (gameId == 10021){
                  launchGameX52();
                }

              }
            });
          }
          downloadButton.setVisibility(View.GONE);
          downloadProgressLayout.setVisibility(View.GONE);
          redownloadLayout.setVisibility(View.GONE);
          retryDownloadButton.setVisibility(View.GONE);
          recheckLayout.setVisibility(View.GONE);
          retryCheckButton.setVisibility(View.GONE);
          checkingUpdateView.setVisibility(View.GONE);
          updateVersionText();
        }
      }
    });
  }

  @Override
  public void onContentRefresh() {
    // Statics are cleared first, so a refreshed tab starts in launch mode rather than restart
    // mode.
    launched = false;
    updated = false;
    this.backgroundUrl = "";
    // The listener is removed from the old game's manager before gameId changes. Clearing it
    // afterwards would reach the new game's instance and leave the old one still calling this
    // fragment.
    XuanWuDownloadAPKManager.getInstance(gameId).setListener(null);
    gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
    View rootView = getView();
    // Without a view, only the fields are reset, and onCreateView will run initView later with the
    // new gameId.
    if (rootView != null) {
      initView(rootView);
    }
  }

  private void updateVersionText() {
    // getPackageArchiveInfo returns null when no readable package is at the path, in which case
    // the label is hidden rather than cleared; a package found (e.g. just downloaded) shows it again.
    PackageInfo info = PushManager.getInstance().getContext().getPackageManager()
        .getPackageArchiveInfo(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath(), PackageManager.GET_ACTIVITIES);
    if (info != null) {
      // For example, a package whose versionName is "1.2.3" shows "版本V1.2.3".
      versionText.setText("版本V" + info.versionName);
      versionText.setVisibility(View.VISIBLE);
    } else {
      versionText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Steps run in order: role binding check, package version check, server allow list, role choice,
   * then a login check before launching. A version code of zero or less skips all of this and
   * starts an update check instead. The hideToast flag suppresses only the no-role message.
   */
  private void launchGame(boolean hideToast) {

    // The bind check runs only when the game item exists. If checkBindRole returns false, the
    // launch stops.
    GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
    if (gameItem != null) {
      boolean bindRole = RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, getActivity());
      if (!bindRole) {
        return;
      }
    }

    if (XuanWuDownloadAPKManager.getInstance(gameId).getApkVersionCode() > 0) {
      List<Integer> enableServerIdList = new ArrayList<Integer>();
      boolean serverRestricted = false;
      try {
        GameItem gameInfo = GameManager.getInstance().getGameItemById(gameId);
        if(gameInfo == null){
          showToast("请稍后再试");
          return;
        }

        // f_param holds JSON. A parse failure is only printed, leaving serverRestricted false, so
        // role choice then falls back to the main-role rule.
        JSONObject jItem = new JSONObject(gameInfo.f_param);
        // The presence of the key alone restricts servers, even when the array is empty. In that
        // case no role matches and the no-role message is shown.
        serverRestricted = jItem.has("enableServerId");
        if (serverRestricted) {
          JSONArray enableServerIds = jItem.getJSONArray("enableServerId");

          if (enableServerIds != null && enableServerIds.length() > 0) {
            int count = enableServerIds.length();
            for (int i = 0; i < count; i++) {
              // Integers and digit-only strings are accepted, and anything else is skipped. For
              // example, [3, "7", "x"] yields [3, 7].
              Object entry = enableServerIds.get(i);
              if (entry instanceof Integer)
                enableServerIdList.add((Integer) entry);
              else {
                if (entry instanceof String && TextUtils.isDigitsOnly((String) entry)) {
                  enableServerIdList.add(Integer.valueOf((String) entry));
                }
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      Role role = null;
      int serverId = 0;
      List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameId);
      // Without a restriction, the first main role wins. With a restriction, any role on an
      // allowed server is taken, and a main role on an allowed server stops the search. For
      // example, with roles A (server 1) and B (server 2, main) and allowed [1, 2], A is taken
      // first and then replaced by B.
      for (Role r : roleList) {
        if(r.f_isMainRole && !serverRestricted)
        {
          role = r;
          serverId = role.f_serverId;
          break;
        }

        if (serverRestricted && enableServerIdList.contains(r.f_serverId)) {
          serverId = r.f_serverId;
          role = r;
          if(role.f_isMainRole)
            break;
        }
      }

      // gameItem is dereferenced here, so this path relies on the game item found at the top of
      // the method.
      if (role == null) {
        if (!hideToast)
        {
          if(!TextUtils.isEmpty(gameItem.f_chatText))
            showToast(gameItem.f_chatText);
          else
            showToast("角色所在的大区还未开放体验，敬请期待！");
        }

        return;
      }

      // The map carries the ticket callback, server id, user id, notification resources and the
      // recharge icon, keyed by the names the launch helper reads.
      final ArrayMap<String, Object> paramsMap = new ArrayMap<String, Object>();
      paramsMap.put("tencent_tick_callBack", new IGetTencentTickCallBack() {
        @Override
        public WloginSimpleInfo getWloginSimpleInfo(String uin) {
          return GlobalPreferences.getInstance().getSimpleUserInfo(uin);
        }

        @Override
        public Ticket getUserSigInfoTicket(String uin) {
          return GlobalPreferences.getInstance().getLocalTicket(uin, 64);
        }

        @Override
        public Ticket getUserPayTicket(String uin) {
          return GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        }
      });
      // The server id is boxed as an Integer, while the X52 path passes a server name string under
      // the same key.
      paramsMap.put("bundle_server_key", serverId);
      paramsMap.put("_uid", "" + role.f_uin);

      // The order is fixed: app logo, notification layout, then the image, title, text and time
      // view ids.
      ArrayList<Integer> notifyResList = new ArrayList<Integer>();
      notifyResList.add(R.drawable.app_logo);
      notifyResList.add(R.layout.x5_system_notify);

      notifyResList.add(com.cyvadex.x52support.R.id.notification_image);
      notifyResList.add(com.cyvadex.x52support.R.id.notification_title);
      notifyResList.add(com.cyvadex.x52support.R.id.notification_text);
      notifyResList.add(com.cyvadex.x52support.R.id.notification_time);

      paramsMap.put("notify_res_key", notifyResList);
      // 设置充值按钮资源
      paramsMap.put("diamond_resource", R.drawable.icon_hall_chongzhi);


      // Every exit after this point hides the dialog: through the delayed hide after a launch, in
      // the launch catch, or in the login-failure branch.
      showProgressDialog("正在初始化组件，请稍后...");
      CheckLoginScene scene = new CheckLoginScene();
      scene.setListener(new OnNetEndListener() {
        @Override
        public void onNetEnd(int sceneType, int errCode, String errMsg,
                             JSONObject response, Object userData) {
          // Only sceneType 0 with errCode 0 proceeds. If the activity is gone by then, nothing
          // launches and the dialog stays up.
          if (sceneType == 0 && errCode == 0) {
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    // launched is set only if this call returns without throwing, so a failed
                    // launch never triggers the restart offer.
                    LaunchHelper.ins().launchX5Game(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath(),
                        paramsMap);
                    launched = true;

                    // The dialog is hidden 3500 ms after the launch call, not when the game
                    // appears. With no view, that hide is not scheduled.
                    if (getView() != null) {
                      // 延迟隐藏进度框
                      getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          hideProgressDialog();
                        }
                      }, 3500);
                    }
                  } catch (Exception ex) {
                    // On failure, the stored version code is reset to 0, every file in the
                    // package's directory is deleted, and a new update check starts. The next
                    // enter press then requires a fresh download.
                    hideProgressDialog();
                    ex.printStackTrace();
                    TGTToast.showToast(PushManager.getInstance().getContext(), "启动失败，重新下载游戏组件", Toast.LENGTH_SHORT);

                    XuanWuDownloadAPKManager.getInstance(gameId).saveConfigVersionCode(0);
                    // getParentFile returns null for a path with no directory part, and listFiles
                    // returns null when the directory is unreadable; both cases skip deletion.
                    File gameTempDir = new File(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath()).getParentFile();
                    if (gameTempDir != null) {
                      File[] gameTempApkChildren = gameTempDir.listFiles();
                      if (gameTempApkChildren != null && gameTempApkChildren.length > 0) {
                        for (File child : gameTempApkChildren) {
                          child.delete();
                        }
                      }
                    }
                    XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
                  }
                }
              });

            }


          } else {
            // The dialog is hidden on every login failure. Error codes -30002 and -30003 show no
            // toast, while any other code shows the server's message.
            hideProgressDialog();

            if (errCode == -30002 || errCode == -30003) {
            } else {
              showToast(errMsg);
            }
          }
        }
      });
      SceneCenter.getInstance().send(scene);
    } else {
      // Without a usable version code, enter only starts an update check, and the listener then
      // redraws the panels.
      XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
    }
  }

  /**
   * This follows the same login-then-launch flow as launchGame, with three differences. A missing
   * game item returns silently. No server allow list is applied. The role comes from
   * getMainRoleByGameId.
   */
  private void launchGameX52() {
    GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
    if (gameItem == null) {
      return;
    }

    // Unlike launchGame, the bind check always runs here, because a missing item has already
    // returned.
    boolean bindRole = RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, getActivity());
    if (!bindRole) {
      return;
    }

    //如果组件下载完毕，开始启动组件
    if (XuanWuDownloadAPKManager.getInstance(gameId).getApkVersionCode() > 0) {
      // The ticket callback returns null from getRoleList, so this path passes no role list
      // through it.
      final X52ProxyBundle paramsMap = new X52ProxyBundle();
      paramsMap.put("tencent_tick_callBack", new IX52GetTencentTickCallBack() {
        @Override
        public WloginSimpleInfo getWloginSimpleInfo(String uin) {
          return GlobalPreferences.getInstance().getSimpleUserInfo(uin);
        }

        @Override
        public Ticket getUserSigInfoTicket(String uin) {
          return GlobalPreferences.getInstance().getLocalTicket(uin, 64);
        }

        @Override
        public Ticket getUserPayTicket(String uin) {
          return GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        }

        @Override
        public List<Role> getRoleList() {
          return null;
        }

      });
      //选择角色
      Role role = RoleManager.getInstance().getMainRoleByGameId(gameId);
      // When there is no main role, the server and user keys are left out and the launch still
      // proceeds.
      if (role != null) {
        // The server name, not the id, is sent here, converted to a string.
        paramsMap.put("bundle_server_key", "" + role.f_serverName);
        paramsMap.put("_uid", "" + role.f_uin);
      }

      // The login check, launch, delayed dialog hide and failure cleanup match launchGame step for
      // step, but call X52LaunchHelper instead.
      showProgressDialog("正在初始化组件，请稍后...");
      CheckLoginScene scene = new CheckLoginScene();
      scene.setListener(new OnNetEndListener() {
        @Override
        public void onNetEnd(int sceneType, int errCode, String errMsg,
                             JSONObject response, Object userData) {
          if (sceneType == 0 && errCode == 0) {
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    X52LaunchHelper.ins().launchX5Game(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath(),
                        paramsMap);
                    launched = true;

                    if (getView() != null) {
                      // 延迟隐藏进度框
                      getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          hideProgressDialog();
                        }
                      }, 3500);
                    }

          } catch (Exception ex) {
                    hideProgressDialog();
                    ex.printStackTrace();
                    TGTToast.showToast(PushManager.getInstance().getContext(), "启动失败，重新下载游戏组件", Toast.LENGTH_SHORT);

                    // The same recovery as launchGame: reset the stored code, delete the package's
                    // sibling files, then recheck.
                    XuanWuDownloadAPKManager.getInstance(gameId).saveConfigVersionCode(0);
                    File gameTempDir = new File(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath()).getParentFile();
                    if (gameTempDir != null) {
                      File[] gameTempApkChildren = gameTempDir.listFiles();
                      if (gameTempApkChildren != null && gameTempApkChildren.length > 0) {
                        for (File child : gameTempApkChildren) {
                          child.delete();
                        }
                      }
                    }
                    XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
                  }
                }
              });

            }
          } else {
            hideProgressDialog();

            if (errCode == -30002 || errCode == -30003) {
            } else {
              showToast(errMsg);
            }
          }
        }
      });
      SceneCenter.getInstance().send(scene);
    } else {
      // The same fallback as launchGame: without a version code above 0, only an update check
      // runs.
      XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
    }
  }

  /**
   * The alarm is held by the system, so it still fires after the process below is killed. It opens
   * WelcomeActivity about 1000 ms later, on wall-clock time.
   */
  private void restartApp() {
    Context context = PushManager.getInstance().getContext();
    Intent intent = new Intent(context, WelcomeActivity.class);
    final PendingIntent restartIntent = PendingIntent.getActivity(
        context, 0, intent,
        Intent.FLAG_ACTIVITY_NEW_TASK);
    final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
    // The alarm must be set before this call, because nothing after killProcess is certain to run.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  @Override
  public void onDestroyView() {
    // Unbinding the events and clearing the listener before the view goes away stops callbacks
    // from posting redraws or icon updates to destroyed views.
    eventManager.unbindAll();
    XuanWuDownloadAPKManager.getInstance(gameId).setListener(null);
    super.onDestroyView();
  }

  @Override
  public void eventProc(EventId id, Object param) {
    if (id == EventId.ON_STG_APPCONTACT_MOD) {
      try {
        AppContact contact = null;
        // The event parameter can be a single contact or a list, in which case only the first
        // element is used. An empty list throws inside the try, and the event is silently dropped.
        if (param instanceof AppContact) {
          contact = (AppContact) param;
        } else if (param instanceof List) {
          List<AppContact> contacts = (List<AppContact>) param;
          contact = contacts.get(0);
        }
        // Only a change to the current user's own contact refreshes the header icon. The ids are
        // compared as strings.
        if (contact != null && getActivity() != null && TextUtils.equals("" + contact.f_userId, ViewUtils.getCurrentUserId())) {
          final AppContact appContact = contact;
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The view can be gone or replaced by the time this runs, so the icon is looked up
              // again and type-checked before use.
              if (getView() != null && getView().findViewById(R.id.tb_user_icon) != null &&
                  getView().findViewById(R.id.tb_user_icon) instanceof ImageView) {
                BaseActivity.initUserIcon((ImageView) getView().findViewById(R.id.tb_user_icon), appContact);
              }
            }
          });
        }
      } catch (Exception e) {
      }
    }
  }
}
