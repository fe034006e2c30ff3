/*
 * Shows a list of local images full screen in a swipeable pager, lets the user mark or unmark each
 * one up to a count limit, and returns the marked list to the calling activity. The image paths
 * come from a shared cache entry, and the already-selected list comes from the launching intent;
 * loadImages merges them into allImages with per-image selected flags that the pager and select
 * button then read. A page change or photo tap calls updateIndicator, which stores the current
 * position that the select button later uses. Back, the commit button and the back key all put
 * selectedImages into a RESULT_OK intent and finish the activity.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.WeakObjectCache;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageScanFragment extends BaseFragment implements View.OnClickListener {

    private View topBar;
    private View bottomBar;
    private View backButton;
    private TextView photoIndicator;
    private Button commitButton;
    private ImageView selectPhotoButton;
    private ViewPager photoViewPager;

    /**
     * Upper bound on selectedImages, read from the intent with a default of 9.
     */
    private int selectCount;
    /**
     * Set only through updateIndicator, so it always follows the page last selected or shown.
     */
    private int currentPosition;
    /**
     * Backing list for the pager; empty until loadImages finds preview data.
     */
    protected ArrayList<ImgUri> allImages = new ArrayList<ImgUri>();
    /**
     * Replaced in loadImages by the intent's list, so these objects differ from the ones in
     * allImages and are matched by image path.
     */
    protected ArrayList<ImgUri> selectedImages = new ArrayList<ImgUri>();
    private boolean onlyPreview = false;//仅仅作为预览

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflate.inflate(R.layout.photo_choose_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        topBar = view.findViewById(R.id.top_bar);
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        photoIndicator = (TextView) view.findViewById(R.id.photo_indicator);
        commitButton = (Button) view.findViewById(R.id.commit);
        commitButton.setOnClickListener(this);

        bottomBar = view.findViewById(R.id.bottom_bar);
        selectPhotoButton = (ImageView) view.findViewById(R.id.select_photo);
        selectPhotoButton.setOnClickListener(this);

        photoViewPager = (ViewPager) view.findViewById(R.id.photo_view_pager);
        photoViewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page alive, so short swipes reuse
        // already-loaded images.
        photoViewPager.setOffscreenPageLimit(3);
        photoViewPager.addOnPageChangeListener(pageChangeListener);

        // Needs the pager and bars found above, since it updates them directly.
        loadImages();
    }

    private void loadImages() {
        selectedImages = (ArrayList<ImgUri>) getActivity().getIntent().getSerializableExtra("IMG_RESULT_LIST");
        // Paths of the already-selected images, used to mark matching preview entries.
        List<String> limitList = new ArrayList<>();
        if (selectedImages != null && selectedImages.size() > 0) {
            for(ImgUri imgUri : selectedImages){
                limitList.add(imgUri.image);
            }
        }
        //优先查找是不是预览的数据
        ArrayList<String> preView = (ArrayList<String>) WeakObjectCache.getInstance().get("IMG_PREVIEW_DATA");
        TLog.d("ABC", "preView.size=" + (preView==null ? 0 : preView.size()));
        // Each selected path is removed once it matches, so a path listed twice in the preview is
        // marked only at its first match; with selected [a] and preview [a, a], only index 0 is
        // marked.
        if(preView!=null && preView.size()>0){
            allImages.clear();
            for(String input: preView){
                ImgUri imgUri = new ImgUri("0",input);
                if(limitList.size()>0 && limitList.contains(input)){
                    imgUri.isSelected = true;
                    limitList.remove(input);
                }
                allImages.add(imgUri);
            }
        }
        //清空缓存
        WeakObjectCache.getInstance().put("IMG_PREVIEW_DATA",null);
        //默认值为9
        selectCount = getActivity().getIntent().getIntExtra("EXTRA_SELECT_COUNT", 9);
        // With no preview data the pager stays empty and the bars, indicator and start page are
        // left untouched.
        if (allImages == null || allImages.size() == 0) {
            return;
        }

        pagerAdapter.notifyDataSetChanged();
        int currentPosition = getActivity().getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
        // An index at or past the end falls back to the first image; with 4 images and index 4,
        // paging starts at 0.
        if (currentPosition >= allImages.size()) {
            currentPosition = 0;
        }
        photoViewPager.setCurrentItem(currentPosition);
        // Must be read before toggleBars, which keeps the bottom bar hidden in preview-only mode.
        onlyPreview = getActivity().getIntent().getBooleanExtra("ONLY_PREVIEW", false);
        if (onlyPreview) {
            commitButton.setVisibility(View.GONE);
        }
        toggleBars();
        updateIndicator(currentPosition);
    }

    /**
     * Tapping a photo flips both bars, then refreshes the texts, since updateIndicator only
     * updates the parts that are now visible.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleBars();
            updateIndicator(currentPosition);
        }
    };

    private void toggleBars() {
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
        } else if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
        }
        // The bottom bar may only be shown when not in preview-only mode, yet it can still be
        // hidden in that mode.
        if (bottomBar.getVisibility() == View.GONE && !onlyPreview) {
            bottomBar.setVisibility(View.VISIBLE);
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving by back still reports RESULT_OK with the current selection, so marks changed
            // here reach the caller without commit.
            case R.id.back:
                Intent backIntent = new Intent();
                backIntent.putExtra("IMG_RESULT_LIST", selectedImages);
                getActivity().setResult(Activity.RESULT_OK, backIntent);
                getActivity().finish();
                break;

            case R.id.commit:
                // With nothing selected, commit first tries to select the current image through
                // the select button's own handler, which still obeys the count limit.
                if (selectedImages.size() <= 0) {
                    selectPhotoButton.performClick();
                }
                Intent resultIntent = new Intent();
                // This flag is what separates a commit from a back exit, since both return the
                // same list.
                resultIntent.putExtra("CLICK_COMMIT_BTN", true);
                resultIntent.putExtra("IMG_RESULT_LIST", selectedImages);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
                break;

            case R.id.select_photo:
                ImgUri temp = allImages.get(currentPosition);
                if (temp.isSelected) {
                    // Removal matches by path because selectedImages holds different objects from
                    // allImages; the break right after remove stops the iterator before it can
                    // fail on the changed list.
                    Iterator<ImgUri> iterator = selectedImages.iterator();
                    while (iterator.hasNext()) {
                        ImgUri resultImage = iterator.next();
                        if (TextUtils.equals(resultImage.image, temp.image)) {
                            selectedImages.remove(resultImage);
                            break;
                        }
                    }
                    temp.isSelected = false;
                    // 99: skin attribute for the unselected state
                    SkinThemeManager.getInstance().addSkinAttr(selectPhotoButton, new int[]{99},
                            SkinSupportType.Src);
                } else {
                    // Adds only under the limit; with selectCount 9 and 9 already selected, a
                    // toast is shown and nothing changes.
                    if (selectedImages.size() < selectCount) {
                        selectedImages.add(temp);
                        temp.isSelected = true;
                        // 98: skin attribute for the selected state
                        SkinThemeManager.getInstance().addSkinAttr(selectPhotoButton, new int[]{98},
                                SkinSupportType.Src);
                    } else {
                        showToast("最多只能选择" + selectCount + "张图片");
                    }
                }
                // Refreshes the commit button count and the select icon for this page.
                updateIndicator(currentPosition);
                break;

        }
    }

    protected PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImgUri image = allImages.get(position);

            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.image_scan_view, container, false);
            // Tagged with its position so a page view can be found by position in the pager.
            inflate.setTag("photoViewTag" + position);
            PhotoView imageView = (PhotoView) inflate.findViewById(R.id.photoview_widget);
            imageView.setOnClickListener(photoClickListener);
            imageView.reset();
            // A new ImgUri carries the path with a file scheme prefix, so the loader reads it as a
            // local file, and copies the selected flag across.
            ImgUri imgUri = new ImgUri("0", "file://" + image.image);
            Log.d("ABC", "url=" + image.image);
            imgUri.isSelected = image.isSelected;
            imageView.displayImage(imgUri, true, DisplayUtils.errorOptions);
            container.addView(inflate);
            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) ((View) object).findViewById(R.id.photoview_widget);
            // Cancels any pending load for this view before it is removed, so a late result is not
            // drawn into a detached page.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            container.removeView((View) object);

        }


    };


    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int positon) {
            // Keeps currentPosition in step with swipes, which the select button depends on.
            updateIndicator(positon);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateIndicator(int position) {
        currentPosition = position;
        // Shows the position 1-based, so page 0 of 5 images is passed as 1 and 5.
        photoIndicator.setText(getResources().getString(R.string.current_photo_indicator, position + 1, allImages.size()));

        // The commit text is updated only while the top bar is visible; photo taps refresh it when
        // the bars reappear.
        if (topBar.getVisibility() == View.VISIBLE) {
            if (selectedImages.size() > 0) {
                // With 2 of 9 selected, the button text is formatted from 2 and 9.
                commitButton.setText(getString(R.string.send_button_string, "完成", selectedImages.size(), selectCount));
            } else {
                commitButton.setText("完成");
            }
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            // Picks the selected or unselected skin state for the select icon from this page's
            // flag, same as the select handler.
            if (allImages.get(position).isSelected) {
                SkinThemeManager.getInstance().addSkinAttr(selectPhotoButton, new int[]{98},
                        SkinSupportType.Src);
            } else {
                SkinThemeManager.getInstance().addSkinAttr(selectPhotoButton, new int[]{99},
                        SkinSupportType.Src);
            }
        }
    }

    //把key监听，放到Activity里面去处理
    public void handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Mirrors the back button: RESULT_OK with the current selection, then finish.
            case KeyEvent.KEYCODE_BACK:
                Intent backIntent = new Intent();
                backIntent.putExtra("IMG_RESULT_LIST", selectedImages);
                getActivity().setResult(Activity.RESULT_OK, backIntent);
                getActivity().finish();
                break;
        }
    }

}
