// Stand-in for SvgImageView of CustomShapeImageView (com.meg7.widget, not served by any registry):
// an ImageView; the SVG shape mask is not applied, the image is drawn as it is.
package com.meg7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SvgImageView extends ImageView {
    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
