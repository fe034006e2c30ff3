package com.tencent.gamehelper.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test helpers: dump the visible view tree, render the window to a PNG (needs native graphics). */
public final class Screens {
    private Screens() {}

    /** One line per visible view: indentation, class, id, bounds and (for TextViews) the text. */
    public static String dump(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (!onScreen(v)) {
            sb.append(" (off-screen)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Shown and at least partly inside the window (not e.g. an off-screen ViewPager page). */
    public static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** Only the texts of on-screen TextViews (buttons, action bar title...), in tree order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && onScreen(v)) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's decor view into a bitmap and writes it as PNG. */
    public static File screenshot(Activity activity, File out) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // run any pending layout (e.g. after setText) before drawing
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("Bitmap.compress returned false");
            }
        }
        return out;
    }
}
