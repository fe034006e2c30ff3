/*
 * Shows a swipeable series of full-screen guide images over the main activity. The image ids must
 * be supplied through setImageResIds before the view is created. onViewCreated binds the pager and
 * indicator and builds one page per id, and GuidePagerAdapter serves those prebuilt views, showing
 * the button only on the last page. The indicator is hidden on the last page, or from the start
 * when there is at most one image. Tapping the button in a MainActivity host hides the guide
 * frame, removes this fragment, unlocks the drawer, schedules the first init and posts
 * ON_MAINACTIVITY_HIDE_GUIDE.
 */
package com.tencent.gamehelper.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private List<View> pageViews;
    private List<Integer> imageResIds;
    private GuidePagerAdapter adapter;

    /**
     * setupPages reads this list only once, at view creation; a null list leaves the pager without
     * an adapter.
     */
    public void setImageResIds(List<Integer> imageResIds) {
        this.imageResIds = imageResIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view passed to this callback, so bindViews finds the pager and
        // indicator inside it.
        bindViews(getView());
        setupPages();
    }

    private void setupPages() {
        Activity activity = getActivity();
        if(activity != null) {
            Context applicationContext = activity.getApplicationContext();
            pageViews = new ArrayList<>();
            if (imageResIds != null) {
                for (Integer resId : imageResIds) {
                    // Every page is inflated once, up front, with the application context, and
                    // kept in pageViews for the adapter to reuse.
                    View pageView = LayoutInflater.from(applicationContext).inflate(R.layout.item_guide, null);
                    ImageView imageView = (ImageView) (pageView.findViewById(R.id.iv_guide));
                    imageView.setImageResource(resId.intValue());
                    pageViews.add(pageView);
                }

                adapter = new GuidePagerAdapter(pageViews);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
                pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The last index hides the indicator; for example, with 3 images,
                        // selecting position 2 hides it and positions 0 and 1 show it.
                        if (position == pageViews.size() - 1) {
                            pageIndicator.setVisibility(View.GONE);
                        } else {
                            pageIndicator.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                // With a single image, that image is also the last page, so the indicator is
                // hidden at once without waiting for a page change.
                if (imageResIds.size() <= 1) {
                    pageIndicator.setVisibility(View.GONE);
                }
            }
        }

    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.cpi_guide);
    }


    /**
     * Serves the prebuilt views instead of inflating them; the page view itself is the key object,
     * which is why isViewFromObject compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
         }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View pageView = pages.get(position);
            View buttonView = pageView.findViewById(R.id.btn_guide);
            // Only the last page's button is shown and given the listener; on every other page the
            // button is hidden and its listener cleared.
            if(position == pages.size() - 1){
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setOnClickListener(btnClickListener);
            }else {
                buttonView.setVisibility(View.GONE);
                buttonView.setOnClickListener(null);
            }
            container.addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view for this position from the same list, matching what instantiateItem
            // added.
            container.removeView(pages.get(position));
        }

        private View.OnClickListener btnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_guide:

                        Activity activity = getActivity();

                        // Acts only when hosted by MainActivity; in any other host, the tap does
                        // nothing.
                        if(activity != null && activity instanceof MainActivity){

                            MainActivity mainActivity = (MainActivity) activity;
                            View masker = activity.findViewById(R.id.main_guide_frame);
                            if(masker != null) {
                                masker.setVisibility(View.GONE);
                            }

                            mainActivity.getSupportFragmentManager()
                                    .beginTransaction().remove(GuideFragment.this).commitAllowingStateLoss();
                            DrawerLayout drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
                            // Unlocks the drawer, which stays unusable while the guide covers
                            // the screen.
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                            // Asks MainActivity to schedule its first initialization after a 500
                            // ms delay.
                            mainActivity.scheduleFirstInit(500L);

                            EventCenter.getInstance().postEvent(EventId.ON_MAINACTIVITY_HIDE_GUIDE, null);

                        }
                        break;
                }
            }
        };

    }
}
