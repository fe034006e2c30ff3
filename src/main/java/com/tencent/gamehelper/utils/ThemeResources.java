/*
 * Finds a theme's variant of a resource by name. The resource's entry name loses its known theme
 * suffix, gains the suffix for the requested theme, and is looked up in the app package.
 * getDimension and getColor use the resulting id and fall back to the passed id when it does not
 * resolve. The suffix table is filled once in the static block and serves both the stripping and
 * the appending steps.
 */
package com.tencent.gamehelper.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gamehelper.global.PushManager;

public class ThemeResources {

    private static SparseArray<String> themeSuffixes;
    static {
        // Keys are theme ids. SparseArray iterates in ascending key order, so stripThemeSuffix
        // tries "_common" first and "_smoba" last.
        themeSuffixes = new SparseArray<String>();
        themeSuffixes.put(0, "_common");
        themeSuffixes.put(20001, "_smoba");
        themeSuffixes.put(10012, "_nz");
        themeSuffixes.put(10014, "_dnf");
        themeSuffixes.put(10002, "_wuxia");
        themeSuffixes.put(10020, "_xw");
        themeSuffixes.put(10013, "_speed");
        themeSuffixes.put(10032, "_nfsol");
        themeSuffixes.put(10021, "_x52");
    }

    public static float getDimension(int themeId, int resId) {
        int themedId = resolveResourceId(themeId, resId, "dimen");
        try {
            return PushManager.getInstance().getContext().getResources().getDimension(themedId);
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the themed id failed; if the original id also fails, this call's exception
        // propagates to the caller.
        return PushManager.getInstance().getContext().getResources().getDimension(resId);
    }

    public static int getColor(int themeId, int resId) {
        int themedId = resolveResourceId(themeId, resId, "color");
        try {
            return PushManager.getInstance().getContext().getResources().getColor(themedId);
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return PushManager.getInstance().getContext().getResources().getColor(resId);
    }

    /**
     * Example: an entry named "title_dnf" with themeId 20001 becomes "title" and then
     * "title_smoba". If no such resource exists, getIdentifier returns 0 and resId is kept. An
     * unknown themeId uses "_common", and a name with no known suffix leaves resId unchanged.
     */
    private static int resolveResourceId(int themeId, int resId, String defType) {
        int id = resId;
        try {
            // An id without an entry name throws NotFoundException here, and the catch returns
            // resId unchanged.
            String resourceName = PushManager.getInstance().getContext().getResources().getResourceEntryName(resId);
            resourceName = stripThemeSuffix(resourceName);
            if (!TextUtils.isEmpty(resourceName)) {
                String suffix = themeSuffixes.get(themeId);
                suffix = TextUtils.isEmpty(suffix) ? "_common" : suffix;
                resourceName += suffix;
                int tmp = getResourceIdentifier(resourceName, defType);
                if (tmp != 0) {
                    id = tmp;
                }
            }
        }catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String stripThemeSuffix(String resName) {
        // The first suffix in key order found anywhere in the name wins, not necessarily the one
        // at its end.
        for(int i = 0;i < themeSuffixes.size();i++) {
            String strip = substringBeforeLast(resName, themeSuffixes.valueAt(i));
            if(!TextUtils.isEmpty(strip)) {
                return strip;
            }
        }
        return "";
    }

    private static String substringBeforeLast(String str, String separator) {
        // Cuts at the last occurrence. A separator that is absent or starts the string yields "",
        // which callers treat as no match.
        int pos = str.lastIndexOf(separator);
        if(pos != -1) {
            return str.substring(0, pos);
        }
        else {
            return "";
        }
    }

    private static int getResourceIdentifier(String name, String defType) {
        return PushManager.getInstance().getContext().getResources().getIdentifier(
                name, defType, PushManager.getInstance().getContext().getPackageName());
    }
}
