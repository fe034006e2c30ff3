/*
 * Supplies up to four pages for the battle screen: a battle list, a performance page, an embedded
 * web page and a placeholder page. Only the first pageCount of them are reachable. The web page
 * reads its url and type when it is created, so setWebParams must run before page 2 is first
 * built. setPrimaryItem keeps the page now in front, which getCurrentFragment returns.
 */
package com.tencent.gamehelper.ui.smoba;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tencent.base.ui.FragmentStatePagerAdapterEx;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewHelper;

class BattlePagerAdapter extends FragmentStatePagerAdapterEx {
    private int pageCount = 0;
    private int webType;
    private String url;
    private Fragment currentFragment;

    BattlePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only a real change triggers notifyDataSetChanged, so repeated calls with the same count do
     * not rebuild pages.
     */
    public void setPageCount(int count) {
        if (this.pageCount != count) {
            this.pageCount = count;
            notifyDataSetChanged();
        }
    }

    void setWebParams(String url, int webType) {
        this.webType = webType;
        this.url = url;
    }

    @Override
    public Fragment getItem(int i) {
        BaseContentFragment fragment = null;
        // Positions outside 0-3 fall through every case and return null.
        switch (i) {
            case 0:
                fragment = new SmobaBattleFragment();
                break;
            case 1:
                fragment = new SmobaPeformanceFragment();
                break;
            case 2:
                fragment = new WebViewFragment();
                WebViewHelper.createArguments(webType, null, 1, url, fragment, false);
                ((WebViewFragment)fragment).setEmbedded(true);
                break;
            case 3:
                fragment = new DumpFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Called each time the pager settles, so currentFragment always follows the page now in
        // front.
        if (getCurrentFragment() != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
