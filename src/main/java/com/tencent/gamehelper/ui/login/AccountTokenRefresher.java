/*
 * Refreshes the stored Wx access and refresh tokens of every Wx account role on a repeating timer.
 * The Timer thread calls refreshAccounts, which maps each account's stored refresh token to its
 * uin, sends one BatchTokenScene with all tokens joined by "|", and leaves the map for the
 * listener. The listener then writes new tokens back per uin. When no accounts remain, the timer
 * is cancelled and the static running flag is cleared.
 */
package com.tencent.gamehelper.ui.login;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BatchTokenScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountTokenRefresher
{
  /**
   * Static, so it is shared by every instance; while it is set, schedule calls do nothing.
   */
  private static volatile boolean running = false;
  private List<Role> roles;
  // Refresh token -> account uin
  private Map<String, String> tokenMap;
  private OnNetEndListener netCallback = new OnNetEndListener()
  {
    // Reads the tokenMap built by the latest refreshAccounts call. Tokens are stored only if both
    // error values are 0 and a response exists, and only for keys found in "data" whose object has
    // no "errorcode".
    public synchronized void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object data)
    {
      if ((errType == 0) && (errCode == 0) && (response != null))
      {
        JSONObject tokensByRefreshToken = response.optJSONObject("data");
        if (tokensByRefreshToken != null)
        {
          for (Map.Entry<String, String> entry : AccountTokenRefresher.this.tokenMap.entrySet())
          {
            String refreshToken = entry.getKey();
            String uin = entry.getValue();
            JSONObject newTokens = tokensByRefreshToken.optJSONObject(refreshToken);
            if ((newTokens != null) && (!newTokens.has("errorcode")))
            {
              GlobalPreferences.getInstance().putWxAccessToken(uin, newTokens.optString("accessToken"));
              GlobalPreferences.getInstance().putWxRefreshToken(uin, newTokens.optString("refreshToken"));
            }
          }
        }
      }
    }
  };
  private Timer timer = new Timer();
  private TimerTask refreshTask = new TimerTask()
  {
    public void run()
    {
      AccountTokenRefresher.this.refreshAccounts();
    }
  };
  
  /**
   * Ignored if delay or period is negative or a refresh is already running.
   */
  public void schedule(long delay, long period)
  {
    if ((delay >= 0L) && (period >= 0L) && (!running))
    {
      running = true;
      this.timer.schedule(this.refreshTask, delay, period);
    }
  }
  
  private synchronized void refreshAccounts()
  {
    this.roles = RoleManager.getInstance().getAllWxAccounts();
    if ((this.roles != null) && (this.roles.size() != 0))
    {
      // A fresh map each round; two roles with the same stored refresh token collapse into one
      // entry, keeping the uin of the later role.
      this.tokenMap = new HashMap<String, String>();
      for (Role role : this.roles) {
        this.tokenMap.put(GlobalPreferences.getInstance().getWxRefreshToken(role.f_uin), String.valueOf(role.f_uin));
      }
      running = true;
      StringBuilder builder = new StringBuilder("");
      for (String token : this.tokenMap.keySet()) {
        builder.append(token).append("|");
      }
      String joined = builder.toString();
      // Strip the trailing separator
      String tokens = (!TextUtils.isEmpty(joined)) && (joined.length() > 0) ? joined.substring(0, joined.length() - 1) : joined;
      BatchTokenScene scene = new BatchTokenScene(tokens, true);
      scene.setListener(this.netCallback);
      SceneCenter.getInstance().send(scene);
    }
    else if (this.timer != null)
    {
      // No accounts left: the timer thread is stopped and the running flag reset.
      this.timer.cancel();
      running = false;
    }
  }
  
  public static boolean isRunning()
  {
    return running;
  }
}
