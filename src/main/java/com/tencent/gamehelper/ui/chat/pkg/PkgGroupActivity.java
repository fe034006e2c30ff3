package com.tencent.gamehelper.ui.chat.pkg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * Sends a red packet to a group: a random-amount packet (PkgRandomFragment) or equal shares
 * (PkgNormalFragment), one tab each. The fragments read the intent's PKG_SEND_ROLE_ID,
 * PKG_RECEIVE_ROLE_ID and PKG_GROUP_MEMBER and answer the caller themselves.
 */
public class PkgGroupActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    private TextView randomTab;
    private TextView normalTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_group);
        setTitle("发红包");
        randomTab = (TextView) findViewById(R.id.pkg_group_tab_random);
        normalTab = (TextView) findViewById(R.id.pkg_group_tab_normal);
        randomTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pkg_group_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new PkgRandomFragment() : new PkgNormalFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        randomTab.setSelected(position == 0);
        normalTab.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pkg_group_tab_random) {
            pager.setCurrentItem(0);
        } else if (v.getId() == R.id.pkg_group_tab_normal) {
            pager.setCurrentItem(1);
        }
    }
}
