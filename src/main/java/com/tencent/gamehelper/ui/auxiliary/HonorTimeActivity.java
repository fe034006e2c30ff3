/*
 * Opens a screen that hosts HonorTimeFragment and passes it the intent extras as arguments:
 * roleId, the openId under "userId", and TAB_ID 6, the tab value for which HonorPicFragment skips
 * every refresh.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class HonorTimeActivity extends BaseActivity {

  public static void start(Context context, long roleId, String openId) {
      Intent intent = new Intent(context, HonorTimeActivity.class);
      // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
      // not an Activity.
      if (!(context instanceof Activity)) {
          // other context
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      intent.putExtra("roleId", roleId);
      intent.putExtra("userId", openId);
      intent.putExtra("TAB_ID", 6);
      context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_honor_time);

      Bundle args = getIntent().getExtras();
      Fragment fragment = Fragment.instantiate(this, HonorTimeFragment.class.getName(), args);

      // The fragment is added only on first creation; after recreation the fragment manager
      // restores the existing one, so a second copy is not added.
      if (savedInstanceState == null) {
          getSupportFragmentManager().beginTransaction()
                  .add(R.id.container, fragment).commit();
      }

      setTitle("王者时刻");
  }
}
