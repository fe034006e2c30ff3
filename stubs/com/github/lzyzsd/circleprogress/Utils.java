// Stand-in for the Utils class of lzyzsd's CircleProgress (not served by any registry): unit
// conversion only.
package com.github.lzyzsd.circleprogress;

import android.content.res.Resources;

public class Utils {
    public static float dp2px(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static float sp2px(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }
}
