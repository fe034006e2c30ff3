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

/**
 * Periodically refreshes WeChat access and refresh tokens for all WeChat accounts in one batch
 * request. It stops its timer when no such accounts exist.
 */
public class AccountTokenRefresher
{
  /**
   * Static, so only one refresher across all instances can be scheduled at a time.
   */
  private static volatile boolean running = false;
  private List<Role> roles;
  // Refresh token -> account uin
  private Map<String, String> tokenMap;
  private OnNetEndListener netCallback = new OnNetEndListener()
  {
    // The response "data" object is keyed by the refresh token that was sent. Entries carrying
    // "errorcode" are skipped, leaving the stored tokens unchanged.
    public synchronized void onNetEnd(int paramAnonymousInt1, int paramAnonymousInt2, String paramAnonymousString, JSONObject paramAnonymousJSONObject, Object paramAnonymousObject)
    {
      if ((paramAnonymousInt1 == 0) && (paramAnonymousInt2 == 0) && (paramAnonymousJSONObject != null))
      {
        JSONObject localData = paramAnonymousJSONObject.optJSONObject("data");
        if (localData != null)
        {
          for (Map.Entry<String, String> localEntry : AccountTokenRefresher.this.tokenMap.entrySet())
          {
            String refreshToken = localEntry.getKey();
            String uin = localEntry.getValue();
            JSONObject localTokens = localData.optJSONObject(refreshToken);
            if ((localTokens != null) && (!localTokens.has("errorcode")))
            {
              GlobalPreferences.getInstance().putWxAccessToken(uin, localTokens.optString("accessToken"));
              GlobalPreferences.getInstance().putWxRefreshToken(uin, localTokens.optString("refreshToken"));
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
   * Negative delay or period, or an already running refresher, is ignored. Timer.schedule also
   * rejects a period of 0.
   */
  public void schedule(long paramLong1, long paramLong2)
  {
    if ((paramLong1 >= 0L) && (paramLong2 >= 0L) && (!running))
    {
      running = true;
      this.timer.schedule(this.refreshTask, paramLong1, paramLong2);
    }
  }
  
  private synchronized void refreshAccounts()
  {
    this.roles = RoleManager.getInstance().getAllWxAccounts();
    if ((this.roles != null) && (this.roles.size() != 0))
    {
      this.tokenMap = new HashMap<String, String>();
      for (Role localRole : this.roles) {
        // Keyed by refresh token, so accounts sharing a token collapse into one entry, and the
        // last uin wins.
        this.tokenMap.put(GlobalPreferences.getInstance().getWxRefreshToken(localRole.f_uin), String.valueOf(localRole.f_uin));
      }
      running = true;
      StringBuilder localStringBuilder = new StringBuilder("");
      for (String localToken : this.tokenMap.keySet()) {
        localStringBuilder.append(localToken).append("|");
      }
      String joined = localStringBuilder.toString();
      // Strip the trailing separator
      String tokens = (!TextUtils.isEmpty(joined)) && (joined.length() > 0) ? joined.substring(0, joined.length() - 1) : joined;
      BatchTokenScene localScene = new BatchTokenScene(tokens, true);
      localScene.setListener(this.netCallback);
      SceneCenter.getInstance().send(localScene);
    }
    else if (this.timer != null)
    {
      // A cancelled Timer cannot be rescheduled, so a later schedule call on this instance would
      // throw even though running is reset.
      this.timer.cancel();
      running = false;
    }
  }
  
  public static boolean isRunning()
  {
    return running;
  }
}
