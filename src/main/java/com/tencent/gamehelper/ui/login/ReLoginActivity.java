/*
 * Lists the accounts passed under "KEY_RELOGIN_ACCOUNT" that need verifying and lets the user
 * either verify each through LoginActivity or unbind it. Both paths end in onActivityResult with
 * request code 100 and an "account_name" extra holding the uin. That removes the matching role
 * from the shared roles list. Once the list is empty, the screen finishes and schedules a ticket
 * refresh. With back press disabled, the screen closes only that way or when the intent brings no
 * accounts.
 */
package com.tencent.gamehelper.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UnbindUinScene;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReLoginActivity
  extends TranslucentBaseActivity
{
  private RoleListAdapter adapter;
  private ListView listView;
  /**
   * Backing list for the adapter, which reads it by position; it is changed in place here and
   * never replaced.
   */
  private List<Role> roles = new ArrayList();
  
  /**
   * Reached from both verify launches and directly from a successful unbind. Roles are matched by
   * comparing "" + f_uin as a string, so an account name of "12345" removes every role whose uin
   * prints as 12345, duplicates included.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == 100) && (resultCode == RESULT_OK) && (data != null))
    {
      String accountName = data.getStringExtra("account_name");
      if (!TextUtils.isEmpty(accountName))
      {
        // Drop the handled account; close the screen once none remain
        ArrayList remaining = new ArrayList();
        Iterator iterator = this.roles.iterator();
        while (iterator.hasNext())
        {
          Role role = (Role)iterator.next();
          if (!accountName.equals("" + role.f_uin)) {
            remaining.add(role);
          }
        }
        // The list is rebuilt in place from the kept roles before the empty check and the adapter
        // update.
        this.roles.clear();
        this.roles.addAll(remaining);
        if (this.roles.size() == 0)
        {
          // Finishing and the ticket refresh happen only when the last account has been handled;
          // otherwise the list is redrawn.
          finish();
          LoginUtil.scheduleTicketRefresh();
        }
        else
        {
          this.adapter.notifyDataSetChanged();
        }
      }
    }
  }
  
  // Back is disabled on this screen
  public void onBackPressed() {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.relogin);
    setTitle("需要验证的账号");
    View backView = findViewById(R.id.back);
    if (backView != null) {
      // The back button keeps its space but cannot be used, matching the
      // disabled back press.
      backView.setVisibility(View.INVISIBLE);
    }
    // Unchecked cast; the extra's elements are treated as Role objects.
    List accounts = (List)getIntent().getSerializableExtra("KEY_RELOGIN_ACCOUNT");
    if ((accounts != null) && (accounts.size() > 0))
    {
      this.roles.addAll(accounts);
      this.listView = ((ListView)findViewById(R.id.listview));
      this.adapter = new RoleListAdapter();
      this.listView.setAdapter(this.adapter);
      // The role uins are reported only when at least one account was passed.
      GameStatReporter.reportRoleUins(this.roles);
      return;
    }
    // A missing or empty extra closes the screen at once, without creating the adapter.
    finish();
  }
  
  /**
   * Rows are identified only by position in roles; getItem returns null and every id is 0.
   */
  public class RoleListAdapter
    extends BaseAdapter
  {
    private LayoutInflater inflater;
    
    public RoleListAdapter()
    {
      this.inflater = LayoutInflater.from(getApplicationContext());
    }
    
    public int getCount()
    {
      return ReLoginActivity.this.roles.size();
    }
    
    public Object getItem(int position)
    {
      return null;
    }
    
    public long getItemId(int position)
    {
      return 0L;
    }
    
    /**
     * Reuses convertView when given. It rebinds the icon, title and both click listeners on every
     * call, so each listener captures the role at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.relogin_item, null);
      }
      CircleImageView iconView = (CircleImageView)convertView.findViewById(R.id.icon);
      TextView titleView = (TextView)convertView.findViewById(R.id.title);
      final Role role = ReLoginActivity.this.roles.get(position);
      ImageLoader.getInstance().displayImage(role.f_roleIcon, iconView, DisplayUtils.avatarOptions);
      // Type 1 shows the uin; type 2 and any other type show the role name.
      if (role.f_accountType == 1) {
        titleView.setText("" + role.f_uin);
      } else if (role.f_accountType == 2) {
        titleView.setText("" + role.f_roleName);
      } else {
        titleView.setText("" + role.f_roleName);
      }
      convertView.setTag(role);
      convertView.findViewById(R.id.verify).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Type 1 passes its uin as "login_account" with REQUEST_TYPE 6; type 2 sends no account
          // and uses REQUEST_TYPE 5. Any other type does nothing.
          if (role.f_accountType == 1)
          {
            Intent intent = new Intent(ReLoginActivity.this, LoginActivity.class);
            intent.putExtra("login_account", "" + role.f_uin);
            intent.putExtra("key_login_title", "验证登录");
            intent.putExtra("KEY_RELOGIN_ROLE", role);
            intent.putExtra("REQUEST_TYPE", 6);
            ReLoginActivity.this.startActivityForResult(intent, 100);
            return;
          }
          if (role.f_accountType == 2)
          {
            Intent intent = new Intent(ReLoginActivity.this, LoginActivity.class);
            intent.putExtra("key_login_title", "验证登录");
            intent.putExtra("KEY_RELOGIN_ROLE", role);
            intent.putExtra("REQUEST_TYPE", 5);
            ReLoginActivity.this.startActivityForResult(intent, 100);
          }
        }
      });
      convertView.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // The confirm button is what starts the unbind; closing the dialog any other way leaves
          // the role untouched.
          final CustomDialogFragment dialog = new CustomDialogFragment();
          dialog.setTitle(ReLoginActivity.this.getString(R.string.tips));
          dialog.setContent(ReLoginActivity.this.getString(R.string.login_unbind_tips));
          SpannableStringBuilder confirmText = new SpannableStringBuilder("确定");
          // The span covers the whole confirm text.
          confirmText.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.orange)), 0, confirmText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          dialog.setRightText(confirmText);
          dialog.setRightClickListener(new View.OnClickListener()
          {
            public void onClick(View view)
            {
              dialog.dismiss();
              // The progress stays up until the network callback hides it on the UI thread.
              ReLoginActivity.this.showProgress(ReLoginActivity.this.getString(R.string.login_unbinding));
              GameStatReporter.reportUinBind("" + role.f_uin);
              UnbindUinScene scene = new UnbindUinScene(role.f_uin);
              scene.setListener(new OnNetEndListener()
              {
                // The callback's thread is not assumed; all view work is posted with
                // runOnUiThread.
                public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject errData, Object data)
                {
                  ReLoginActivity.this.runOnUiThread(new Runnable()
                  {
                    public void run()
                    {
                      ReLoginActivity.this.hideProgress();
                      if ((errType == 0) && (errCode == 0))
                      {
                        Intent intent = new Intent();
                        intent.putExtra("account_name", "" + role.f_uin);
                        // Reuses the verify result path, so an unbound account is removed exactly
                        // like a verified one.
                        ReLoginActivity.this.onActivityResult(100, RESULT_OK, intent);
                        GameStatReporter.reportUinUnbind("" + role.f_uin);
                        return;
                      }
                      // On failure the role stays in the list; a null message shows as "null"
                      // through the string concatenation.
                      ReLoginActivity.this.showToast("" + errMsg);
                      GameStatReporter.reportUinResult("" + role.f_uin, errType, errCode, errMsg, errData);
                    }
                  });
                }
              });
              SceneCenter.getInstance().send(scene);
            }
          });
          dialog.show(ReLoginActivity.this.getSupportFragmentManager(), "unbind_sub_account");
        }
      });
      return convertView;
    }
  }
}
