/*
 * Full-screen pager that previews a list of images passed in the intent, starting at a given index
 * and showing "current/total" in the title. A checkbox enables the send button; send returns the
 * current page index as the result and finishes, while the back button or a tap on a photo just
 * finishes.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ChatPreviewImageActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(value = R.id.viewpager)
    private ViewPager viewPager;
    @InjectView(value = android.support.v7.appcompat.R.id.checkbox)
    private CheckBox checkBox;
    @InjectView(value = R.id.chat_action_send)
    private TextView sendButton;
    @InjectView(value = R.id.tv_title)
    private TextView titleView;
    /**
     * Replaced in loadData by the intent's list; the adapter reads this field, so the replacement
     * must happen before notifyDataSetChanged.
     */
    private List<ImgUri> images = new ArrayList<ImgUri>();

    /**
     * Send is enabled only while the checkbox is checked.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImgUri imgUri = images.get(position);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_view, null);
            PhotoView photView = (PhotoView)view.findViewById(R.id.photoview_widget);
            photView.setOnClickListener(photoClickListener);
            photView.reset();
            photView.setImgUri(imgUri);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so the list
            // swapped in by loadData is shown.
            return PagerAdapter.POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //透明过渡效果
        ChatPreviewImageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_chat_preview_image);
        initViews();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        //透明过渡效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initViews() {
        ViewInjector.from(this).inject();
        checkBox.setOnCheckedChangeListener(checkListener);
        sendButton.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);
        // Clicks on the title and bottom bars reach onClick but match no case, so they are
        // consumed and do nothing.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_view).setOnClickListener(this);
        findViewById(R.id.bottom_view).setOnClickListener(this);
    }

    private void loadData() {
        Intent intent = getIntent();
        images = (ArrayList<ImgUri>) intent.getSerializableExtra("CHAT_IMG_PREVIEW_DATA");
        int index = intent.getIntExtra("CHAT_IMG_PREVIEW_INDEX", 0);
        // A negative index becomes 0; a missing extra also gives 0, so the title reads "1/N".
        if (index < 0) {
            index = 0;
        }
        // A missing list becomes an empty one, so the pager shows no pages instead of failing on
        // null.
        if (images == null) {
            images = new ArrayList<ImgUri>();
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index);
        // The index is zero-based and shown one-based: index 2 of 5 images reads "3/5".
        titleView.setText(index + 1 + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_action_send:
                Intent intent = new Intent();
                // The result carries the zero-based index of the page on screen.
                intent.putExtra("CHAT_IMG_SELECTED_INDEX", viewPager.getCurrentItem());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photoview_widget:
                    finish();
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the title counter in step with swipes, using the same one-based form as
            // loadData.
            titleView.setText(position + 1 + "/" + images.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
