/*
 * Shows and hides the soft keyboard for a view, detects whether it is on screen, and keeps the
 * keyboard height used to size a panel. The height sits in a static field backed by preferences,
 * where 0 means not yet loaded. getPanelHeight clamps it between two dimension-resource bounds,
 * each read once and cached in its own static field.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;

public class SoftKeyboardUtils {

    private static int keyboardHeight = 0;
    private static int maxHeight = 0;
    private static int minHeight = 0;

	public static void showKeyboard(View editText) {
        if (editText != null) {
            // Focus is requested first, because showSoftInput acts on the view that holds input
            // focus.
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }
	
	public static void hideKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.clearFocus();
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static boolean saveKeyboardHeight(int height) {
        // Writes only when the height changed and is not negative. An unchanged or negative value
        // returns false without touching preferences; otherwise the result is whether the
        // preference write succeeded.
        if(keyboardHeight != height && height >= 0) {
            keyboardHeight = height;
            return GlobalPreferences.getInstance().putInt("KEY_SOFT_KEYBOARD_HEIGHT", height);
        } else {
            return false;
        }
    }

    public static int getKeyboardHeight() {
        // 0 acts as the not-loaded marker. The saved height is read from preferences if present,
        // else the default panel dimension, whose float pixel value is truncated by the cast.
        if(keyboardHeight == 0) {
            if(GlobalPreferences.getInstance().hasKey("KEY_SOFT_KEYBOARD_HEIGHT")) {
                keyboardHeight = GlobalPreferences.getInstance().getInt("KEY_SOFT_KEYBOARD_HEIGHT");
            } else {
                keyboardHeight = (int)PushManager.getInstance().getContext().getResources().getDimension(R.dimen.emoji_view_default_height);
            }
        }
        return keyboardHeight;
    }

    public static boolean isKeyboardShown(View rootView) {
        // The threshold is in dp and scaled by density. At density 3.0, the strip below the
        // visible frame must exceed 300 px to count as a keyboard.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = dm.heightPixels - r.bottom;
        if (heightDiff > softKeyboardHeight * dm.density) {
            return true;
        } else {
            return false;
        }
    }

    public static int getPanelHeight() {
        // Clamps the keyboard height into [min, max]: with min 200 and max 500, a height of 650
        // gives 500 and 120 gives 200.
        return Math.min(getMaxHeight(), Math.max(getMinHeight(), getKeyboardHeight()));
    }

    public static int getMaxHeight() {
        // Cached after the first read; a resource value of 0 would simply be read again on each
        // call.
        if(maxHeight == 0) {
            maxHeight = PushManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.emoji_view_max_height);
        }
        return maxHeight;
    }

    public static int getMinHeight() {
        if(minHeight == 0) {
            minHeight = PushManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.emoji_view_min_height);
        }
        return minHeight;
    }
}
