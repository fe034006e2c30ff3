/*
 * Adds indicator colouring to the banner adapter. The dot whose index equals the item view type of
 * the pager's current page gets skin resource 45, and any other dot gets 44; both are resolved
 * through SkinThemeManager.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.tencent.gamehelper.view.pagerindicator.PagerIndicatorColorProvider;
import com.tencent.skin.SkinThemeManager;

import java.util.List;

import org.json.JSONObject;

public class BannerFragmentExAdapter extends BannerFragmentAdapter implements PagerIndicatorColorProvider {
    private ViewPager viewPager;

    public BannerFragmentExAdapter(FragmentManager fm, List<JSONObject> data, Bundle bundle, ViewPager pager) {
        super(fm, data, bundle);
        viewPager = pager;
    }

    @Override
    public int getIndicatorColor(int position) {
        return this.getItemViewType(viewPager.getCurrentItem()) == position ? SkinThemeManager.getInstance().getResId(45) : SkinThemeManager.getInstance().getResId(44);
    }
}
