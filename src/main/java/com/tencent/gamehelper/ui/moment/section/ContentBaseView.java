/*
 * Base for feed content sections: gives subclasses a TagIconHelper, and gives the view
 * MATCH_PARENT LinearLayout params with left and top margins read from dimension resources.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.moment.common.TagIconHelper;

public abstract class ContentBaseView<T> extends SectionView<T> {
    protected TagIconHelper imageLoader;
    public ContentBaseView(Context context) {
        super(context);
        initLoader(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Math.round turns the float pixel dimensions into whole pixels, so 10.5 becomes 11.
        int left = Math.round(context.getResources().getDimension(R.dimen.feed_shift_ml));
        int top = Math.round(context.getResources().getDimension(R.dimen.feed_content_mt));
        lp.setMargins(left, top, 0, 0);
        setLayoutParams(lp);
    }

    private void initLoader(Context context) {
        this.imageLoader = new TagIconHelper(context);
    }
}
