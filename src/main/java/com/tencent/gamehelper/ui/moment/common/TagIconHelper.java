/*
 * Prefixes text with a small icon for the hot and reco tags. The two icon spans are built once and
 * reused by every call.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.MarginImageSpan;

public class TagIconHelper {

    private MarginImageSpan hotIcon;

    private MarginImageSpan recoIcon;

    public TagIconHelper(Context context) {
        hotIcon = new MarginImageSpan(context,
                R.drawable.moment_hot, 0, DisplayUtils.dipToPx(context,2));
        recoIcon = new MarginImageSpan(context,
                R.drawable.moment_advice, 0, DisplayUtils.dipToPx(context,2));
    }

    /**
     * Returns content unchanged for other tags, or for null or empty content. Otherwise it returns
     * a new builder: a one-space placeholder covered by the icon, followed by the content.
     */
    public CharSequence appendTag(String tag, CharSequence content) {
        CharSequence result = content;
        MarginImageSpan icon = iconFor(tag);
        if( icon != null && !TextUtils.isEmpty(content) ) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            final String placeholder = " ";
            builder.append(placeholder);
            // Exclusive on both ends, so text inserted beside the placeholder does not join the
            // icon span.
            builder.setSpan(icon, 0, placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(content);
            result = builder;
        }
        return result;
    }

    private MarginImageSpan iconFor(String tag) {
        MarginImageSpan icon = null;
        // Exact, case-sensitive match; TextUtils.equals also accepts a null tag.
        if( TextUtils.equals("hot", tag) ) {
            icon = hotIcon;
        } else if ( TextUtils.equals("reco", tag) ) {
            icon = recoIcon;
        }
        return icon;
    }
}
