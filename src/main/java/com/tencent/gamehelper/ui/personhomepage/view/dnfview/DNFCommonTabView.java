/*
 * Shows a row of up to three tab buttons, inflated from a layout and bound by InjectUtil, that
 * switch a ViewPager and highlight the chosen tab. hideAllTabs and setTabTitle decide which tabs
 * appear, since setTabTitle makes its tab visible as it sets the text. bindViewPager wires clicks
 * to pages 0 to 2, while selectTab restyles the labels and records the index returned by
 * getSelectedIndex. selectTab does not move the pager, so keeping the highlight in step with the
 * pager rests with the caller.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.base.inject.InjectUtil;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.InjectView;

/**
 * 公用的tab选项卡VIew，目前最多只支持3个按钮
 */
public class DNFCommonTabView extends LinearLayout {

    @InjectView(R.id.tab_button_0)
    private View tabButton0;
    @InjectView(R.id.tag_select_text_0)
    private TextView tabText0;
    @InjectView(R.id.tab_button_1)
    private View tabButton1;
    @InjectView(R.id.tag_select_text_1)
    private TextView tabText1;
    @InjectView(R.id.tab_button_2)
    private View tabButton2;
    @InjectView(R.id.tag_select_text_2)
    private TextView tabText2;

    public DNFCommonTabView(Context context) {
        super(context);
        initView(context);
    }

    public DNFCommonTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void hideAllTabs() {
        tabButton0.setVisibility(GONE);
        tabButton1.setVisibility(GONE);
        tabButton2.setVisibility(GONE);
    }

    /**
     * An index outside 0 to 2 changes nothing.
     */
    public void setTabTitle(int index, String title) {
        switch (index) {
            case 0:
                tabButton0.setVisibility(VISIBLE);
                tabText0.setText(title);
                break;
            case 1:
                tabButton1.setVisibility(VISIBLE);
                tabText1.setText(title);
                break;
            case 2:
                tabButton2.setVisibility(VISIBLE);
                tabText2.setText(title);
                break;
        }
    }

    public void bindViewPager(final ViewPager viewPager) {
        tabButton0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips setCurrentItem when the pager already shows that page.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        tabButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        tabButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public DNFCommonTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    private int selectedIndex;
    /**
     * These initializers run after super() and before the constructor body, so the colors are
     * ready before initView; they come from the context held by PushManager.
     */
    private int selectedColor = ContextCompat.getColor(PushManager.getInstance().getContext(), R.color.c1);
    private int unselectedColor = ContextCompat.getColor(PushManager.getInstance().getContext(), R.color.c3);
    public void selectTab(int index) {
        // All tabs are reset first so exactly one is highlighted; an index outside 0 to 2 leaves
        // every tab unselected but is still stored.
        resetTabStyles();
        selectedIndex = index;
        switch (index) {
            case 0:
                // TypedValue.COMPLEX_UNIT_PX matches the pixel size returned by
                // getDimension.
                tabText0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t2));
                tabText0.setTextColor(selectedColor);
                tabText0.setBackgroundResource(R.drawable.dnf_tab_selected);
                break;
            case 1:
                tabText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t2));
                tabText1.setTextColor(selectedColor);
                tabText1.setBackgroundResource(R.drawable.dnf_tab_selected);
                break;
            case 2:
                tabText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t2));
                tabText2.setTextColor(selectedColor);
                tabText2.setBackgroundResource(R.drawable.dnf_tab_selected);
                break;
        }
    }

    private void resetTabStyles() {
        // Unselected tabs use dimension t3 and the unselected drawable, against t2 and the
        // selected drawable in selectTab.
        tabText0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
        tabText0.setTextColor(unselectedColor);
        tabText0.setBackgroundResource(R.drawable.dnf_tab_unselected);
        tabText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
        tabText1.setTextColor(unselectedColor);
        tabText1.setBackgroundResource(R.drawable.dnf_tab_unselected);
        tabText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
        tabText2.setTextColor(unselectedColor);
        tabText2.setBackgroundResource(R.drawable.dnf_tab_unselected);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_dnf_common_tab_view, this);
        // Injection must follow the inflate, because the annotated ids exist only in the inflated
        // layout.
        InjectUtil.injectViews(this, this);
    }
}
