/*
 * Builds a header view from an integer type. Type 0 yields a PersonListHeader that is bound to
 * data and starts its network load at once; any other type returns null.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.app.Activity;
import android.view.View;

public class HeaderViewFactory {

  private Activity activity;

  public HeaderViewFactory(Activity activity) {
    this.activity = activity;
  }

  public View createHeader(int type, Object data) {
    BaseHeaderView view = null;
    switch (type) {
      case 0 :
        view = new PersonListHeader(activity);
        view.bindData(data);
        view.loadData();
        break;

      default:
        break;
    }
    return view;
  }
}
