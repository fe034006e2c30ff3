/*
 * Shows the roles bound to one game in a grid and lets the user add, delete, re-verify and promote
 * them to main. onCreate reads the game id from the intent, binds role storage events and calls
 * refreshAccounts. refreshAccounts copies RoleManager's list into roles and installs normalAdapter
 * or settingAdapter according to editMode. Delete, add and main-account changes are sent as
 * SceneCenter scenes whose callbacks only report stats, errors or progress. The grid itself is
 * rebuilt when role add, modify or delete events are posted through the handler. Login results
 * return through onActivityResult, where request code 100 adds an account and 102 refreshes an
 * avatar.
 */
package com.tencent.gamehelper.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddGameUinScene;
import com.tencent.gamehelper.netscene.DelGameUinScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateMainUinScene;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

/**
 * @brief 帐号管理
 */

public class AccountManageActivity extends BaseActivity implements EventListener {

  private TextView titleView;
  private TextView functionView;

  private GridView gridView;
  private FrameLayout bottomContainer;
  private Button addButton;
  private View fullView;
  private GameItem game;

  private EventBinder eventCenter;

  private MenuItem menuItem;
  private Handler handler;

  /**
   * Single backing list shared by both adapters and the click handlers; the position tags on row
   * buttons index into it.
   */
  private List<Role> roles = new ArrayList<Role>();

  private boolean editMode = false;

  /**
   * Static, so the value read from preferences in onCreate applies to every instance. With a limit
   * of 6, five roles still show the add button, while six hide it and show fullView.
   */
  private static int maxSmallUinNum = 6;

  /**
   * One listener serves the title bar, the add button and the per-row delete and set-main buttons
   * that settingAdapter attaches.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.back: {
          // While editing, back only leaves edit mode; a second press closes the screen.
          if (editMode) {
            toggleEditMode();
          } else {
            finish();
          }
          break;
        }
        case R.id.funcation: {
          toggleEditMode();
          break;
        }
        case R.id.account_manage_add_container: {
          Intent intent = new Intent();
          if (game != null) {
            intent.putExtra("game_ID", game.f_gameId);
          }
          intent.putExtra("REQUEST_TYPE", 7);
          intent.setClass(AccountManageActivity.this, LoginActivity.class);
          // Request code 100 routes the login result to the add branch of onActivityResult.
          startActivityForResult(intent, 100);
          break;
        }
        case R.id.account_item_delete: {
          // The tag is the grid position written by settingAdapter.getView, so it indexes roles
          // directly.
          int position = (Integer) v.getTag();
          final Role role = roles.get(position);
          if (role != null) {
            GameStatReporter.reportEvent20408(role.f_uin + "");
            DelGameUinScene scene = new DelGameUinScene(role.f_gameId, role.f_uin);
            scene.setListener(new OnNetEndListener() {
              @Override
              public void onNetEnd(int retCode, int errorCode, String errorMsg, JSONObject responseData, Object userData) {
                // Success only reports the stat; the row disappears when a role delete event
                // triggers refreshAccounts. Failure reports the details and toasts the message.
                if (retCode == 0 && errorCode == 0) {
                  GameStatReporter.reportEvent20410(role.f_uin + "");
                } else {
                  GameStatReporter.reportEvent20409(role.f_uin + "", retCode, errorCode, errorMsg, responseData);
                  showToast(errorMsg + "");
                }
              }
            });
            SceneCenter.getInstance().send(scene);
          }
          break;
        }
        case R.id.account_item_setbig: {
          int position = (Integer) v.getTag();
          Role role = roles.get(position);
          // Only a non-main role can be promoted. The loop keeps the last role flagged main, and
          // oldMain stays null if none is flagged.
          if (role != null && !role.f_main) {
            Role mainRole = null;
            for (Role r : roles) {
              if (r.f_main) {
                mainRole = r;
              }
            }
            setMainAccount(role, mainRole);
          }
          break;
        }
        default:
          break;
      }
    }
  };

  /**
   * Has an empty body; it is installed in edit mode, and normal mode clears the listener instead.
   */
  private AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
      };


  /**
   * Read-only rows: the tag holds a view holder so recycled views skip findViewById, and getItem
   * returns the position itself.
   */
  private BaseAdapter normalAdapter = new BaseAdapter() {

    class NormalViewHolder {
      ImageView cover;
      TextView numView;
      TextView flagView;
    }

    @Override
    public int getCount() {
      return roles.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
      NormalViewHolder holder;
      if (convertView == null) {
        convertView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.account_manage_item, null);
        holder = new NormalViewHolder();
        holder.cover = (ImageView) convertView.findViewById(R.id.account_item_cover);
        holder.numView = (TextView) convertView.findViewById(R.id.account_item_num);
        holder.flagView = (TextView) convertView.findViewById(R.id.account_item_flag);
        convertView.setTag(holder);
      } else {
        holder = (NormalViewHolder) convertView.getTag();
      }
      final Role role = roles.get(position);

      // Without a local ticket of type 64 for the uin, the cover shows a login image. Tapping it
      // opens LoginActivity pre-filled with that account under request code 102, so the result can
      // update this role's avatar.
      if (GlobalPreferences.getInstance().getLocalTicket(role.f_uin + "", 64) == null) {
        holder.cover.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(AccountManageActivity.this, LoginActivity.class);
            intent.putExtra("login_account", role.f_uin + "");
            intent.putExtra("REQUEST_TYPE", 7);
            intent.putExtra("key_login_title", "验证登录");
            startActivityForResult(intent, 102);
          }
        });
        holder.cover.setImageResource(R.drawable.accountmanager_login);
      } else {
        // The placeholder is set and the click listener cleared first, because a recycled view may
        // still carry the previous row's image or login handler.
        holder.cover.setImageResource(R.drawable.default_avatar_icon);
        holder.cover.setOnClickListener(null);
        if (role.f_roleIcon != null) {
          ImageLoader.getInstance().displayImage(role.f_roleIcon, holder.cover, DisplayUtils.avatarOptions);
        }
      }

      holder.numView.setText(role.f_uin + "");
      // f_main picks the 大号 or 小号 label and its background.
      if (role.f_main) {
        holder.flagView.setText("大号");
        holder.flagView.setBackgroundResource(R.drawable.main_img_account_first_bg);
      } else {
        holder.flagView.setText("小号");
        holder.flagView.setBackgroundResource(R.drawable.main_img_account_second_bg);
      }

      return convertView;
    }
  };

  /**
   * Edit-mode rows: the delete and set-main buttons get clickListener once, when the view is
   * inflated.
   */
  private BaseAdapter settingAdapter = new BaseAdapter() {

    class SettingViewHolder {
      ImageView cover;
      TextView numView;
      TextView flagView;
      ImageView deleteView;
      TextView setBigView;
    }

    @Override
    public int getCount() {
      return roles.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SettingViewHolder holder;
      if (convertView == null) {
        convertView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.account_set_item, null);
        holder = new SettingViewHolder();
        holder.cover = (ImageView) convertView.findViewById(R.id.account_item_cover);
        holder.numView = (TextView) convertView.findViewById(R.id.account_item_num);
        holder.flagView = (TextView) convertView.findViewById(R.id.account_item_flag);
        holder.deleteView = (ImageView) convertView.findViewById(R.id.account_item_delete);
        holder.setBigView = (TextView) convertView.findViewById(R.id.account_item_setbig);
        holder.deleteView.setOnClickListener(clickListener);
        holder.setBigView.setOnClickListener(clickListener);
        convertView.setTag(holder);
      } else {
        holder = (SettingViewHolder) convertView.getTag();
      }
      Role role = roles.get(position);

      if (GlobalPreferences.getInstance().getLocalTicket(role.f_uin + "", 64) == null) {
        holder.cover.setImageResource(R.drawable.default_avatar_icon);
      } else {
        // Roles without a ticket keep the default avatar; the others load f_roleIcon.
        ImageLoader.getInstance().displayImage(role.f_roleIcon, holder.cover, DisplayUtils.avatarOptions);
      }
      holder.numView.setText(role.f_uin + "");
      // The main role can be neither deleted nor promoted, so only its flag shows. Non-main rows
      // use INVISIBLE for the flag so it keeps its space.
      if (role.f_main) {
        holder.deleteView.setVisibility(View.GONE);
        holder.flagView.setVisibility(View.VISIBLE);
        holder.setBigView.setVisibility(View.GONE);
      } else {
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.flagView.setVisibility(View.INVISIBLE);
        holder.setBigView.setVisibility(View.VISIBLE);
        holder.setBigView.setVisibility(View.VISIBLE);
      }

      // The position tags are rewritten on every bind, since a recycled view may have served
      // another position.
      holder.deleteView.setTag(position);
      holder.setBigView.setTag(position);
      return convertView;
    }
  };

  /**
   * Shared callback for the add scenes that acts only on failure. Success is left to role storage
   * events, which refresh the grid.
   */
  private OnNetEndListener netCallback = new OnNetEndListener() {
    @Override
    public void onNetEnd(int retCode, int errorCode, String errorMsg, JSONObject responseData,
                         Object userData) {
      if (retCode != 0 || errorCode != 0) {
        switch (errorCode) {
          // account is already bound to another login account
          case -30005: {
            // userData is the account name that onActivityResult attached to the first add scene,
            // so the retry targets the same account.
            final String uin = (String) userData;
            new AlertDialog.Builder(AccountManageActivity.this)
                .setTitle("绑定提醒")
                .setMessage("该账号已绑定到另外一个登录账号，是否确定解绑并添加?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Ticket a2 = GlobalPreferences.getInstance().getLocalTicket(uin + "", 64);
                    Ticket skey = GlobalPreferences.getInstance().getLocalTicket(uin + "", 4096);
                    // After confirmation the add is re-sent with true instead of false as its
                    // fifth argument. Tickets are looked up again and replaced by "" when absent.
                    // netCallback handles the retry's errors too.
                    AddGameUinScene scene = new AddGameUinScene(game.f_gameId, uin, a2 == null ? "" : util.buf_to_string(a2._sig),
                        skey == null ? "" : new String(skey._sig), true, 1);
                    scene.setListener(netCallback);
                    SceneCenter.getInstance().send(scene);
                  }
                })
                .show();
            break;
          }
          default: {
            showToast(errorMsg + "");
            break;
          }
        }
      }
    }
  };


  @Override
  public void onBackPressed() {
    if (editMode) {
      toggleEditMode();
    } else {
      // If the default back handling throws, the activity is closed with finish() instead.
      try {
        super.onBackPressed();
      } catch (Exception e) {
        finish();
      }
    }
  }

  private void refreshAccounts() {
    // Nothing is loaded while game is null; loadGame may return null for an unknown or missing
    // game id.
    if (game == null) {
      return;
    }
    List<Role> tempAccounts = RoleManager.getInstance().getAccountsByGameId(game.f_gameId);
    // A null result leaves the previous list, adapters and bars untouched.
    if (tempAccounts != null) {
      roles.clear();
      roles.addAll(tempAccounts);

      // At or over the limit, the add button is hidden and loses its listener, so it cannot be
      // tapped to open the login screen.
      if (roles.size() < maxSmallUinNum) {
        addButton.setVisibility(View.VISIBLE);
        fullView.setVisibility(View.GONE);
        addButton.setOnClickListener(clickListener);
      } else {
        addButton.setVisibility(View.GONE);
        fullView.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(null);
      }

      // A fresh adapter is set on every refresh, so the grid redraws from roles in the current
      // mode.
      if (editMode) {
        showEditBar();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(settingAdapter);
      } else {
        showNormalBar();
        gridView.setOnItemClickListener(null);
        gridView.setAdapter(normalAdapter);
      }
    }
  }

  private void showNormalBar() {
    bottomContainer.setVisibility(View.VISIBLE);

    if (menuItem != null) {
      menuItem.setTitle("设置");
    }
    if (functionView != null) {
      functionView.setText("设置");
    }
    // Applies the same limit check as refreshAccounts, so both paths leave the add button in a
    // matching state.
    if (roles.size() < maxSmallUinNum) {
      addButton.setVisibility(View.VISIBLE);
      fullView.setVisibility(View.GONE);
      addButton.setOnClickListener(clickListener);
    } else {
      addButton.setVisibility(View.GONE);
      fullView.setVisibility(View.VISIBLE);
      addButton.setOnClickListener(null);
    }
  }

  private void showEditBar() {
    bottomContainer.setVisibility(View.GONE);

    functionView.setText("取消");
  }

  /**
   * Flipping the flag alone changes nothing on screen; refreshAccounts swaps the adapter and the
   * bottom bar.
   */
  private void toggleEditMode() {
    editMode = !editMode;
    refreshAccounts();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    bindTopViews();

    setContentView(R.layout.activity_account_manage);

    // Replaces the static default before the first refreshAccounts uses it.
    maxSmallUinNum = GlobalPreferences.getInstance().getInt("max_small_uin_num");

    eventCenter = new EventBinder();
    eventCenter.bind(EventId.ON_STG_ROLE_ADD, this);
    eventCenter.bind(EventId.ON_STG_ROLE_MOD, this);
    eventCenter.bind(EventId.ON_STG_ROLE_DEL, this);

    // eventProc posts refreshes through this handler, which is created here on the main thread.
    handler = new Handler();

    loadGame();

    bindListViews();

    refreshAccounts();

    // The stat session begins only when a game was found, while onDestroy always ends it.
    if(game!=null){
      GameStatReporter.beginGameEvent20400(game.f_gameId);
    }

  }

  @Override
  protected void onDestroy() {
    // Unbinding stops storage events from reaching this activity after it is destroyed.
    eventCenter.unbindAll();
    GameStatReporter.endGameEvent20400();
    super.onDestroy();
  }

  private void bindTopViews() {
    findViewById(R.id.back).setOnClickListener(clickListener);

    functionView = (TextView) findViewById(R.id.funcation);
    functionView.setVisibility(View.VISIBLE);
    functionView.setOnClickListener(clickListener);

    titleView = (TextView) findViewById(R.id.title);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Also mirrors the title into the custom title view found in bindTopViews.
    super.setTitle(title);
    titleView.setText(title);
    System.out.println("title is " + title);
  }

  private void loadGame() {
    // A missing extra reads as 0.
    int gameId = getIntent().getIntExtra("game_ID", 0);
    game = GameStorage.getInstance().getItemByGameId(gameId);
  }

  private void bindListViews() {
    gridView = (GridView) findViewById(R.id.account_manage_list);
    bottomContainer = (FrameLayout) findViewById(R.id.account_manage_bottom);
    addButton = (Button) findViewById(R.id.account_manage_add_container);
    fullView = findViewById(R.id.account_manage_full);
  }

  private void setMainAccount(final Role newMain, final Role oldMain) {
    // The change is reported before sending. Progress is shown once the scene is queued and hidden
    // in the callback on success and failure alike.
    UpdateMainUinScene scene = new UpdateMainUinScene(game.f_gameId, newMain.f_uin);
    GameStatReporter.reportRoleChange20414(oldMain, newMain);
    scene.setListener(new OnNetEndListener() {
      @Override
      public void onNetEnd(int retCode, int errorCode, String errorMsg, JSONObject responseData,
                           Object userData) {
        if (retCode == 0 && errorCode == 0) {
          GameStatReporter.reportRoleChange20416(oldMain, newMain);
        } else {
          GameStatReporter.reportRoleChangeResult20415(oldMain, newMain, retCode, errorCode, errorMsg, responseData);
        }
        hideProgress();
      }
    });
    SceneCenter.getInstance().send(scene);
    showProgress("加载中……");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Add flow: tickets are fetched under the name typed in LoginActivity, before that name is
    // mapped to a numeric uin.
    if (requestCode == 100 && resultCode == RESULT_OK) {
      if (data != null) {
        String name = data.getStringExtra("account_name");
        LogUtil.d("", "需要添加的账号：" + name );
        Ticket a2 = GlobalPreferences.getInstance().getLocalTicket(name, 64);
        Ticket skey = GlobalPreferences.getInstance().getLocalTicket(name + "", 4096);
        String uin = "";
        WtloginHelper helper = new WtloginHelper(getApplicationContext());
        // Maps the account name to its uin through the stored login infos. The last match wins,
        // and when nothing matches the name is sent unchanged.
        List<WloginLoginInfo> infoList = helper.GetAllLoginInfo();
        if (infoList != null) {
          for (WloginLoginInfo loginInfo : infoList) {
            uin = name.equals(loginInfo.mAccount) ? loginInfo.mUin + "" : uin;
          }
        }
        if (!TextUtils.isEmpty(uin)) name = uin;
        // The type-64 ticket signature goes through util.buf_to_string and the type-4096 one
        // through new String; a missing ticket becomes "".
        AddGameUinScene scene = new AddGameUinScene(game.f_gameId, name, a2 == null ? "" : util.buf_to_string(a2._sig),
            skey == null ? "" : new String(skey._sig), false, 1);
        // Carries the name so netCallback can retry the same account after error -30005.
        scene.setUserData(name);
        scene.setListener(netCallback);
        SceneCenter.getInstance().send(scene);
      }
    } else if (requestCode == 102 && resultCode == RESULT_OK) {
      if (data != null) {
        String uin = "";
        String account = data.getStringExtra("account_name");
        String avatar = data.getStringExtra("avatar");
        WtloginHelper helper = new WtloginHelper(getApplicationContext());
        List<WloginLoginInfo> infoList = helper.GetAllLoginInfo();
        if (infoList != null) {
          for (WloginLoginInfo loginInfo : infoList) {
            uin = account.equals(loginInfo.mAccount) ? loginInfo.mUin + "" : uin;
          }
        }
        if (!TextUtils.isEmpty(uin)) {
          updateRoleIcon(uin, avatar);
        } else {
          updateRoleIcon(account, avatar);
        }
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    System.out.println("onNewIntent");
    super.onNewIntent(intent);
  }

  /**
   * Sets the icon on every role whose f_uin matches. Only normalAdapter is notified, since the
   * verify login that leads here starts from its rows.
   */
  private void updateRoleIcon(String uin, String roleIcon) {
    if (!TextUtils.isEmpty(uin) && roles != null) {
      for (Role role : roles) {
        if (TextUtils.equals(role.f_uin, uin)) {
          role.f_roleIcon = roleIcon;
        }
      }
      normalAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void eventProc(EventId id, Object param) {
    switch (id) {
      case ON_STG_ROLE_ADD:
      case ON_STG_ROLE_MOD:
      case ON_STG_ROLE_DEL: {
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                refreshAccounts();
              }
            });
        break;
      }
      default: {
        break;
      }
    }
  }
}
