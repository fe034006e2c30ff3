/*
 * Shows a full-screen, swipeable gallery of images passed in the launching intent, with a "current
 * / total" counter. onCreate first builds the pager around an empty list so the adapter can be
 * attached. initData then swaps in the intent's list, notifies the adapter and jumps to the
 * requested start page. The adapter and the page listener read the mUriList field each time they
 * run, so they see whichever list initData installed. Tapping a photo closes the activity.
 */
package com.tencent.gamehelper.ui.main.honor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class HonnerPagerActivity extends Activity implements View.OnClickListener, EventListener {

    private ViewPager viewPager;
    private List<ImgUri> mUriList;
    private EventBinder eventManager;

    /**
     * Prefix for each page's view tag; instantiateItem appends the position, so page 2 is tagged
     * "headtag2".
     */
    private String mHeadScanTag = "headtag";

    /**
     * Builds one page per entry of mUriList. The page view itself is the key object handed back to
     * ViewPager, which is why isViewFromObject can compare by identity.
     */
    private PagerAdapter mPagerAdapterJpg = new PagerAdapter() {
        @Override
        public int getCount() {
            return mUriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImgUri uri = mUriList.get(position);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated without a parent, so the view is added to the container explicitly below
            // and removed again in destroyItem.
            View view = inflater.inflate(R.layout.photo_view, null);
            view.setTag(mHeadScanTag + position);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview_widget);
            photoView.setOnClickListener(closeListener);
            photoView.reset();
            photoView.setImgUri(uri);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every existing page as gone on
            // notifyDataSetChanged. All visible pages are then destroyed and rebuilt from the new
            // list instead of keeping views of the old one.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Set on every photo, so a tap anywhere on an image closes the gallery.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // ViewPager positions start at 0 while the counter is 1-based: selecting position 2 of
            // a five-image list shows "3 / 5".
            updatePosition(position + 1, mUriList.size());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for three contact events, and onDestroy releases the bindings. eventProc takes
        // no action on any of them.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        eventManager.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventManager.bind(EventId.ON_STG_APPCONTACT_DEL, this);
        // Fade transition on opening; onPause applies the same pair when leaving.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_honor_photo);
        // An empty list must be in place before setAdapter, since the adapter calls getCount on
        // mUriList as soon as it is attached.
        mUriList = new ArrayList<ImgUri>();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setPageMargin(DisplayUtils.dipToPx(this, 10));
        viewPager.setAdapter(mPagerAdapterJpg);
        viewPager.setOnPageChangeListener(pageChangeListener);
        initData();
    }

    private void initData() {
        findViewById(R.id.rl_operate_view).setVisibility(View.VISIBLE);
        findViewById(R.id.button_report).setVisibility(View.VISIBLE);
        Button editBtn = (Button) findViewById(R.id.button_edit);
        Button reportBtn = (Button) findViewById(R.id.button_report);
        editBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        // This replaces the list object the adapter reads. If the extra is missing, mUriList
        // is reset to an empty list and the method returns before the adapter is notified.
        mUriList = (ArrayList) getIntent().getSerializableExtra("IMG_PREVIEW_DATA");
        if(mUriList == null) {
            mUriList = new ArrayList<ImgUri>();
        }
        if(mUriList == null || mUriList.size() == 0) {
            return;
        }
        mPagerAdapterJpg.notifyDataSetChanged();

        // A missing extra yields 0. A start index at or past the end falls back to the first page:
        // with 3 images and index 5, the pager opens on page 0 and the counter reads "1 / 3".
        int index = getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
        if(index >= mUriList.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        // Set explicitly because setCurrentItem does not report a page that is already current, so
        // onPageSelected would not fire for index 0 and the counter would stay empty.
        updatePosition(index + 1, mUriList.size());
    }

    @Override
    public void onClick(View v) {
        // Both the edit and the report button are routed here, and each shows the same short
        // toast.
        switch (v.getId()) {
            case R.id.button_edit:
                showEditTip();
                break;
            case R.id.button_report:
                showReportTip();
                break;
        }
    }

    public void showReportTip() {
        Toast.makeText(this, "待开发", Toast.LENGTH_SHORT).show();
    }

    public void showEditTip() {
        Toast.makeText(this, "待开发", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes "position / size" into the title, e.g. 2 and 4 give "2 / 4"; callers pass the 1-based
     * position.
     */
    private void updatePosition(int position, int size) {
        ((TextView)findViewById(R.id.position_title)).setText(position + " / " + size);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        // Unbinds before super.onDestroy so no further events reach this activity while it is
        // being destroyed.
        eventManager.unbindAll();
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_APPCONTACT_ADD:
                break;
            case ON_STG_APPCONTACT_MOD:
                break;
            case ON_STG_APPCONTACT_DEL:
                break;
        }
    }
}
