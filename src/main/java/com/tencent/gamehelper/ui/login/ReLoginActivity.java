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

/**
 * Lists accounts that need verifying again; each row can be verified through LoginActivity or
 * unbound. The screen closes itself once no account remains.
 */
public class ReLoginActivity
  extends TranslucentBaseActivity
{
  private RoleListAdapter adapter;
  private ListView listView;
  private List<Role> roles = new ArrayList();
  
  /**
   * Request code 100 with RESULT_OK (-1) carries "account_name", the uin of a handled account. The
   * unbind path also calls this directly with the same shape.
   */
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if ((paramInt1 == 100) && (paramInt2 == RESULT_OK) && (paramIntent != null))
    {
      String accountName = paramIntent.getStringExtra("account_name");
      if (!TextUtils.isEmpty(accountName))
      {
        // Drop the handled account; close the screen once none remain
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = this.roles.iterator();
        while (localIterator.hasNext())
        {
          Role localRole = (Role)localIterator.next();
          // Matches on the uin as a string, so every role sharing that uin is removed, not only
          // the first.
          if (!accountName.equals("" + localRole.f_uin)) {
            localArrayList.add(localRole);
          }
        }
        // Refills the same list instance rather than replacing it, because the adapter reads
        // this.roles directly.
        this.roles.clear();
        this.roles.addAll(localArrayList);
        if (this.roles.size() == 0)
        {
          // Ticket refresh is scheduled only after the last account is cleared.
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
  
  /**
   * Expects a non-empty List<Role> under "KEY_RELOGIN_ACCOUNT"; a missing or empty list finishes
   * the screen at once.
   */
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.relogin);
    setTitle("需要验证的账号");
    View backView = findViewById(R.id.back);
    if (backView != null) {
      // The back button keeps its space but cannot be used, matching the
      // disabled back press.
      backView.setVisibility(View.INVISIBLE);
    }
    List accounts = (List)getIntent().getSerializableExtra("KEY_RELOGIN_ACCOUNT");
    if ((accounts != null) && (accounts.size() > 0))
    {
      this.roles.addAll(accounts);
      this.listView = ((ListView)findViewById(R.id.listview));
      this.adapter = new RoleListAdapter();
      this.listView.setAdapter(this.adapter);
      GameStatReporter.reportRoleUins(this.roles);
      return;
    }
    finish();
  }
  
  /**
   * Rows are backed directly by ReLoginActivity.roles; getItem and getItemId return placeholders
   * and are not used for lookup.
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
    
    public Object getItem(int paramInt)
    {
      return null;
    }
    
    public long getItemId(int paramInt)
    {
      return 0L;
    }
    
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      if (paramView == null) {
        paramView = this.inflater.inflate(R.layout.relogin_item, null);
      }
      CircleImageView localIconView = (CircleImageView)paramView.findViewById(R.id.icon);
      TextView localTextView = (TextView)paramView.findViewById(R.id.title);
      final Role localRole = (Role)ReLoginActivity.this.roles.get(paramInt);
      ImageLoader.getInstance().displayImage(localRole.f_roleIcon, localIconView, DisplayUtils.avatarOptions);
      // Type 1 shows the uin; every other type, including 2, shows the role name.
      if (localRole.f_accountType == 1) {
        localTextView.setText("" + localRole.f_uin);
      } else if (localRole.f_accountType == 2) {
        localTextView.setText("" + localRole.f_roleName);
      } else {
        localTextView.setText("" + localRole.f_roleName);
      }
      paramView.setTag(localRole);
      paramView.findViewById(R.id.verify).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          // Type 1 pre-fills the uin and uses request type 6; type 2 uses request type 5 without
          // an account. Other types do nothing on verify.
          if (localRole.f_accountType == 1)
          {
            Intent localIntent = new Intent(ReLoginActivity.this, LoginActivity.class);
            localIntent.putExtra("login_account", "" + localRole.f_uin);
            localIntent.putExtra("key_login_title", "验证登录");
            localIntent.putExtra("KEY_RELOGIN_ROLE", localRole);
            localIntent.putExtra("REQUEST_TYPE", 6);
            ReLoginActivity.this.startActivityForResult(localIntent, 100);
            return;
          }
          if (localRole.f_accountType == 2)
          {
            Intent localIntent = new Intent(ReLoginActivity.this, LoginActivity.class);
            localIntent.putExtra("key_login_title", "验证登录");
            localIntent.putExtra("KEY_RELOGIN_ROLE", localRole);
            localIntent.putExtra("REQUEST_TYPE", 5);
            ReLoginActivity.this.startActivityForResult(localIntent, 100);
          }
        }
      });
      paramView.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          final CustomDialogFragment localCustomDialogFragment = new CustomDialogFragment();
          localCustomDialogFragment.setTitle(ReLoginActivity.this.getString(R.string.tips));
          localCustomDialogFragment.setContent(ReLoginActivity.this.getString(R.string.login_unbind_tips));
          SpannableStringBuilder localBuilder = new SpannableStringBuilder("确定");
          // The span covers the whole confirm text.
          localBuilder.setSpan(new ForegroundColorSpan(PushManager.getInstance().getContext().getResources().getColor(R.color.orange)), 0, localBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          localCustomDialogFragment.setRightText(localBuilder);
          localCustomDialogFragment.setRightClickListener(new View.OnClickListener()
          {
            public void onClick(View paramAnonymous2View)
            {
              localCustomDialogFragment.dismiss();
              ReLoginActivity.this.showProgress(ReLoginActivity.this.getString(R.string.login_unbinding));
              GameStatReporter.reportUinBind("" + localRole.f_uin);
              UnbindUinScene localScene = new UnbindUinScene(localRole.f_uin);
              localScene.setListener(new OnNetEndListener()
              {
                public void onNetEnd(final int paramAnonymous3Int1, final int paramAnonymous3Int2, final String paramAnonymous3String, final JSONObject paramAnonymous3JSONObject, Object paramAnonymous3Object)
                {
                  // The network callback may arrive off the main thread, so progress and list
                  // changes are posted to the UI thread.
                  ReLoginActivity.this.runOnUiThread(new Runnable()
                  {
                    public void run()
                    {
                      ReLoginActivity.this.hideProgress();
                      // Success requires both result codes to be 0. The row is then removed by
                      // feeding onActivityResult the same result a finished verification would
                      // give.
                      if ((paramAnonymous3Int1 == 0) && (paramAnonymous3Int2 == 0))
                      {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("account_name", "" + localRole.f_uin);
                        ReLoginActivity.this.onActivityResult(100, RESULT_OK, localIntent);
                        GameStatReporter.reportUinUnbind("" + localRole.f_uin);
                        return;
                      }
                      // The message is concatenated with "" so a null message shows as "null"
                      // instead of throwing.
                      ReLoginActivity.this.showToast("" + paramAnonymous3String);
                      GameStatReporter.reportUinResult("" + localRole.f_uin, paramAnonymous3Int1, paramAnonymous3Int2, paramAnonymous3String, paramAnonymous3JSONObject);
                    }
                  });
                }
              });
              SceneCenter.getInstance().send(localScene);
            }
          });
          localCustomDialogFragment.show(ReLoginActivity.this.getSupportFragmentManager(), "unbind_sub_account");
        }
      });
      return paramView;
    }
  }
}
