/*
 * Abstract header base: HeaderViewFactory calls bindData before loadData, and
 * HorizontalListHeader's scene creation reads what bindData stored.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseHeaderView extends RelativeLayout {

  public BaseHeaderView(Context context) {
    super(context);
  }

  public BaseHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract void bindData(Object data);
  public abstract void loadData();
}
