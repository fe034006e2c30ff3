/*
 * Full-screen image pager with two modes, chosen by intent extras that the two static launchers
 * set: a user's avatar history (type 1) or a passed-in list of images (type 2). onCreate first
 * creates the list, event bindings and views, then reads the extras and runs the matching init
 * path; any other type closes the screen. The adapter, the page listener and the button handlers
 * all read the same imageList and the pager's current position. In avatar mode, contact add,
 * modify and delete events reload the list and resync the page, title and buttons. Saving fetches
 * the image through ImageLoader and writes a copy to the save directory.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.DirManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.utils.DialogUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class HeadPagerActivity extends Activity implements EventListener {
    private static final String TAG = "tagowner|"+HeadPagerActivity.class.getSimpleName();

    /**
     * 1 means avatar history and 2 means image list. It is read in onCreate and checked by the
     * edit button, the event handler and the page listener.
     */
    private int previewType;    //预览类型
    private int startIndex;     //起始显示下标
    /**
     * Position that refresh, report, save and delete act on. It is set from the pager only when
     * one of those actions runs, not on every page change, so it can differ from the visible page.
     */
    private int currentIndex;   //当前图片下标
    private String userId;

    private ViewPager pager;
    private TextView warningText;
    private Button shareButton, reportButton, editButton;

    private EventBinder eventManager;
    /**
     * Created only on the avatar path, so it stays null in image mode; delete, its only user, is
     * reachable only in avatar mode.
     */
    private PersonHomeActions avatarEditor;
    /**
     * Starts as an empty list in initData, so the adapter's getCount is 0 until an init path
     * replaces it.
     */
    private List<ImgUri> imageList;

    /**
     * 查看头像历史
     * @param context
     * @param userId
     * @param startIndex
     */
    public static void launchHead(Context context, String userId, int startIndex) {
        TLog.d(TAG, "launchHead, index="+startIndex);
        Intent intent = null;
        // When the current game's id equals 20001, HeadPagerExActivity is started instead. It
        // receives the same extras either way.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null && gameItem.f_gameId == 20001) {
            intent = new Intent(context, HeadPagerExActivity.class);
        } else {
            intent = new Intent(context, HeadPagerActivity.class);
        }
        intent.putExtra("IMG_PREVIEW_TYPE", 1);
        intent.putExtra("userId", userId);
        intent.putExtra("IMG_PREVIEW_INDEX", startIndex);
        // A context that is not an activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is required for startActivity to succeed.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 查看荣誉历史
     * @param startIndex
     * @param hideFunctionBtn
     * @param imageList
     */
    public static void launchImg(Context context, int startIndex, boolean hideFunctionBtn, ArrayList<ImgUri> imageList) {
        TLog.d(TAG, "launchImg, index="+startIndex+" hidebtn="+hideFunctionBtn);
        Intent intent = null;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null && gameItem.f_gameId == 20001) {
            intent = new Intent(context, HeadPagerExActivity.class);
        } else {
            intent = new Intent(context, HeadPagerActivity.class);
        }
        intent.putExtra("IMG_PREVIEW_TYPE", 2);
        intent.putExtra("IMG_PREVIEW_INDEX", startIndex);
        // initImagePreview reads this flag and hides the save button when it is true.
        intent.putExtra("PREVIEW_WITHOUT_SAVE_FUNCTION", hideFunctionBtn);
        intent.putExtra("IMG_PREVIEW_DATA", imageList);
        intent.putExtra("HONOR_IMG", context instanceof HonorPicActivity);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two must run before the extras are read, because both init paths use imageList,
        // the buttons and the pager created here.
        initData();
        initView();

        previewType = getIntent().getIntExtra("IMG_PREVIEW_TYPE", -1);
        startIndex = getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
        userId = getIntent().getStringExtra("userId");

        if (previewType == 1) {
            initAvatarPreview();
        } else if (previewType == 2) {
            initImagePreview();
        } else {
            // A missing or unknown type falls back to -1 and closes the screen immediately.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        // Unbinds the three contact events bound in initData, so no refresh is triggered after the
        // activity is gone.
        eventManager.unbindAll();
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId eventid, Object eventObj) {
        switch (eventid) {
            case ON_STG_APPCONTACT_ADD:
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_APPCONTACT_DEL: {
                // Only the avatar list comes from contact data, so image mode ignores these
                // events.
                if (previewType == 1) {
                    // The refresh touches views, so it is posted to the UI thread whichever thread
                    // delivered the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAvatars();
                        }
                    });
                }
                break;
            }
        }
    }

    private void initData() {
        imageList = new ArrayList<>();
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        eventManager.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventManager.bind(EventId.ON_STG_APPCONTACT_DEL, this);
    }

    private void initView() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_photo);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageMargin(DisplayUtils.dipToPx(this, 10));
        // The adapter is attached while imageList is still empty. Each init path calls
        // notifyDataSetChanged after filling the list.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        warningText = (TextView) findViewById(R.id.text_warning);

        shareButton = (Button) findViewById(R.id.button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        reportButton = (Button) findViewById(R.id.button_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportImage();
            }
        });

        editButton = (Button) findViewById(R.id.button_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both modes. In avatar mode, onEditAvatar chooses between
                // delete and save; in image mode it always saves.
                if (previewType == 1) {
                    onEditAvatar();
                } else if (previewType == 2) {
                    saveImage();
                }
            }
        });
    }

    /**
     * 查看用户历史头像初始化
     */
    private void initAvatarPreview() {
        // Without a user id there is no avatar list to look up.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        // The share button is shown unless the intent explicitly asks to hide it; the default is
        // false.
        boolean hideShareFunctionBtn = getIntent().getBooleanExtra("PREVIEW_WITHOUT_SHARE_FUNCTION", false);
        if (!hideShareFunctionBtn)
            shareButton.setVisibility(View.VISIBLE);
        else
            shareButton.setVisibility(View.GONE);

        avatarEditor = new PersonHomeActions(userId);
        imageList = loadAvatarList();
        // An empty history leaves nothing to page through, so the screen closes.
        if (imageList.size() == 0) {
            finish();
            return;
        }

        //显示单张头像后进行第一次的UI同步。
        pagerAdapter.notifyDataSetChanged();
        // An out-of-range start index falls back to the first avatar. For example, index 5 with 3
        // avatars opens "1 / 3".
        if (startIndex >= imageList.size()){
            startIndex = 0;
        }
        pager.setCurrentItem(startIndex);
        showPosition(startIndex + 1, imageList.size());
        // The warning is hidden first because updateWarning only changes it when the viewer owns
        // the avatars.
        warningText.setVisibility(View.GONE);
        updateWarning(startIndex);
        updateButtons(startIndex);
    }

    /**
     * 荣誉图片初始化
     */
    private void initImagePreview() {
        // Image mode never offers reporting and never shows the warning.
        reportButton.setVisibility(View.GONE);
        warningText.setVisibility(View.GONE);
        boolean hideSaveFunctionBtn = getIntent().getBooleanExtra("PREVIEW_WITHOUT_SAVE_FUNCTION", false);
        if (!hideSaveFunctionBtn) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setText("保存");
        } else {
            editButton.setVisibility(View.GONE);
        }
        imageList = (ArrayList<ImgUri>) getIntent().getSerializableExtra("IMG_PREVIEW_DATA");
        // When the list has no images, this returns before the adapter is notified and before the
        // position title is set.
        if(CollectionUtils.isEmpty(imageList)) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        int index = getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
        // Same fallback as the avatar path: index 4 with 4 images opens the first image.
        if (index >= imageList.size()) index = 0;
        pager.setCurrentItem(index);
        index += 1;    //从1开始
        showPosition(index, imageList.size());
    }

    /**
     * 获取用户的头像列表
     * @return
     */
    private List<ImgUri> loadAvatarList() {
        AppContactManager contactManager = AppContactManager.getInstance();
        // Avatars come back as a JSON array, looked up by the user id parsed to a long.
        JSONArray avatarArray = contactManager.getAppContactAvatars(StringUtils.parseLong(userId));
        List<ImgUri> avatars = new ArrayList<ImgUri>();
        if (avatarArray.length() > 0) {
            for (int i = 0; i < avatarArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = avatarArray.getJSONObject(i);
                    String small = jsonObject.optString("smallUrl", "");
                    String original = jsonObject.optString("originUrl", "");
                    // An empty key becomes "default_avatar", which updateButtons uses to hide
                    // delete and report for the default picture.
                    String key = jsonObject.optString("avatar", "");
                    if (TextUtils.isEmpty(key)) {
                        key = "default_avatar";
                    }
                    // A report value of 1 makes updateWarning show the warning to the owner.
                    int status = jsonObject.optInt("report", 0);
                    ImgUri photo = new ImgUri(key, small, original, status);
                    avatars.add(photo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return avatars;
    }

    /**
     * 编辑按钮：查看自己的头像时删除，否则保存
     */
    private void onEditAvatar() {
        AccountMgr accountManager = AccountMgr.getInstance();
        AccountMgr.PlatformAccountInfo userInfo = accountManager.getPlatformAccountInfo();
        // When viewers look at their own avatars, the button deletes; for anyone else's avatars it
        // saves.
        if (TextUtils.equals(userInfo.userId, userId)) {
            deleteAvatar();
        } else {
            saveImage();
        }
    }

    /**
     * 刷新头像列表
     */
    private void refreshAvatars() {
        // Hides the spinner that deleteAvatar showed on the acted-on page, before the list and its
        // pages are replaced.
        ProgressBar progressBar = getProgressBar(currentIndex);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The index is adjusted against the old list, so the pager moves to a neighbouring page
        // after a removal. It is then clamped again against the new list.
        currentIndex = adjustIndex(currentIndex);
        imageList = loadAvatarList();
        if (imageList.size() > 0) {
            if (currentIndex >= imageList.size()) {
                currentIndex = 0;
            }
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex);
            showPosition(currentIndex+1, imageList.size());
            updateWarning(currentIndex);
            updateButtons(currentIndex);
        } else {
            // The adapter is notified before finishing so the pager sees the empty count.
            pagerAdapter.notifyDataSetChanged();
            finish();
        }
    }

    /**
     * 获取加载进度条
     * @param pos
     * @return
     */
    private ProgressBar getProgressBar(int pos) {
        // instantiateItem tags each page "tag_pre_fix" plus its position. Only pages the pager
        // currently holds can be found; otherwise the result is null.
        View view = pager.findViewWithTag("tag_pre_fix"+pos);
        ProgressBar progressBar = null;
        if (view != null) {
            progressBar = (ProgressBar)view.findViewById(R.id.progress_Bar);
        }
        return progressBar;
    }

    /**
     * 计算显示图片位置
     * @param pos
     * @return
     */
    private int adjustIndex(int pos) {
        // Example with 4 images: pos 3 (the last) becomes 2, pos 4 or -1 becomes 0, and pos 0 to 2
        // stay unchanged. With 0 or 1 image the result is always 0.
        if (imageList.size() <= 1) {
            pos = 0; // 列表为空或只有一张
        } else if (pos < 0 || (pos >= imageList.size()-1)) {
            if (pos == imageList.size() - 1) {
                pos --;
            } else {
                pos = 0;
            }
        }
        return pos;
    }

    /**
     * 显示当前图片位置
     * @param current 当前位置
     * @param total 图片总量
     */
    private void showPosition(int current, int total) {
        TextView title = (TextView) findViewById(R.id.position_title);
        String position = current + " / " + total;
        title.setText(position);
    }

    /**
     * 举报骚扰显示
     * @param index
     */
    private void updateWarning(int index) {
        AccountMgr accountManager = AccountMgr.getInstance();
        AccountMgr.PlatformAccountInfo userInfo = accountManager.getPlatformAccountInfo();
        ImgUri photo = imageList.get(index);
        // Only the owner sees the warning. For other viewers it keeps the hidden state set in
        // initAvatarPreview.
        if (TextUtils.equals(userInfo.userId, userId)) {
            if (photo.report == 1) {
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置编辑
     * @param index
     */
    private void updateButtons(int index) {
        // There are four cases. The owner on the default avatar gets neither button, and the owner
        // on a real avatar gets Delete. Other viewers get Save, plus Report unless the avatar is
        // the default one.
        ImgUri photo = imageList.get(index);
        AccountMgr accountManager = AccountMgr.getInstance();
        AccountMgr.PlatformAccountInfo userInfo = accountManager.getPlatformAccountInfo();
        if (TextUtils.equals(userInfo.userId, userId)) {
            if (TextUtils.equals(photo.key, "default_avatar")) {
                reportButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            } else {
                reportButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                editButton.setText("删除");
            }
        } else {
            if (TextUtils.equals(photo.key, "default_avatar")) {
                reportButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                editButton.setText("保存");
            } else {
                reportButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editButton.setText("保存");
            }
        }
    }

    /**
     * 分享接口
     */
    private void shareImage() {
        int index = pager.getCurrentItem();
        final ImgUri photo = imageList.get(index);
        // The disk-cache path is looked up before loading, and the share dialog receives that path
        // once loading completes.
        String url = photo.image;
        final File imgFile = ImageLoader.getInstance().getDiscCache().get(url);
        final String localUrl = imgFile.getPath();
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                TGTToast.showToast(getString(R.string.share_img_loaded_failed));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The activity may close while the image loads; in that case no dialog is shown.
                if(isFinishing()){
                    return;
                }
                ShareDialog shareDialog = new ShareDialog(HeadPagerActivity.this, -1L);
                shareDialog.setShareImage(new int[] {8, 5, 1, 2, 3, 4}, localUrl, null);
                shareDialog.show();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 举报骚扰图片
     */
    private void reportImage() {
        // Stores the visible page in currentIndex and ignores positions outside the list.
        currentIndex = pager.getCurrentItem();
        if (currentIndex < 0 || currentIndex >= imageList.size()) {
            return;
        }
        ImgUri photo = imageList.get(currentIndex);
        ReportActivity.start(this, userId, 1, photo.key);
        GameStatReporter.reportTaEvent21602(userId);
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // The work waits for the user's confirmation, so the position is read when OK is pressed,
        // not when the button was tapped.
        DialogUtils.createAlertDialog(this, "确认", "确认保存图片？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentIndex = pager.getCurrentItem();
                if (currentIndex < 0 || currentIndex >= imageList.size()) {
                    return;
                }
                ImgUri photo = imageList.get(currentIndex);
                String url = photo.image;
                // Loading goes through saveListener, which does the actual writing once the bitmap
                // is available.
                ImageLoader.getInstance().loadImage(url, saveListener);
            }
        }).show();
    }

    /**
     * 删除用户图片
     */
    private void deleteAvatar() {
        DialogUtils.createAlertDialog(this, "确认", "确认删除头像？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentIndex = pager.getCurrentItem();
                if (currentIndex < 0 || currentIndex >= imageList.size()) {
                    return;
                }
                // The spinner stays visible until a contact event triggers refreshAvatars, which
                // hides it.
                ProgressBar progressBar = getProgressBar(currentIndex);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                ImgUri photo = imageList.get(currentIndex);
                String key = photo.key;
                // The local list is not changed here; it is reloaded from contact data when a
                // contact event arrives.
                avatarEditor.followUser(key);
                GameStatReporter.reportUserEvent21505();
            }
        }).show();
    }

    /**
     * 保存图片监听
     */
    private ImageLoadingListener saveListener = new ImageLoadingListener() {
        // Shared across saves: it holds the spinner found in onLoadingStarted so the later
        // callbacks hide that same spinner.
        private ProgressBar progressBar;
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if(isFinishing()){
                return;
            }
            progressBar = getProgressBar(currentIndex);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            TGTToast.showToast(HeadPagerActivity.this, "保存失败！", Toast.LENGTH_SHORT);
            if(isFinishing()){
                return;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(isFinishing()){
                return;
            }
            // When external storage is not mounted, nothing is written and no message is shown.
            if (!FileUtils.isSdCardMounted()) return;

            File imageFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
            boolean saved = false;
            String imageSrcPath = "";
            try {
                InputStream in = new FileInputStream(imageFile);
                String imageType = ImageUtil.detectImageType(in);
                // GIFs are copied file to file so the animation is kept; other types are
                // re-encoded as JPEG from the decoded bitmap. Each name joins the save directory,
                // the user id and the current milliseconds, for example dir + "42" + time +
                // ".gif".
                if("gif".equals(imageType)){
                    imageSrcPath = DirManager.getSaveDir() + userId + System.currentTimeMillis()+".gif";
                    FileUtils.copyFile(imageFile.getPath(), imageSrcPath);
                    // copyFile returns nothing here, so a GIF counts as saved once the copy
                    // finishes without an exception.
                    saved = true;
                }else{
                    imageSrcPath = DirManager.getSaveDir() + userId + System.currentTimeMillis()+".jpg";
                    saved = FileUtils.saveBitmap(loadedImage , imageSrcPath, Bitmap.CompressFormat.JPEG);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(!saved){
                TGTToast.showToast(HeadPagerActivity.this, "保存失败！", Toast.LENGTH_SHORT);
            }
            else{
                try {
                    // Inserts the file into the media store and asks the scanner to index it so it
                    // shows in the gallery. A FileNotFoundException is only logged, and the
                    // success toast still appears.
                    MediaStore.Images.Media.insertImage(getContentResolver(), imageSrcPath, "", "");
                    HeadPagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ imageSrcPath)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                TGTToast.showToast(HeadPagerActivity.this, "保存成功，可到系统图库中查看！", Toast.LENGTH_SHORT);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * 刷新监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The title updates in both modes. The warning and the buttons depend on owner and
            // avatar data, so only avatar mode refreshes them.
            showPosition(position + 1, imageList.size());

            if (previewType == 1) {
                updateWarning(position);
                updateButtons(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 图片设置适配器
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // The count is read live from imageList, so every reassignment of the list must be
            // followed by notifyDataSetChanged.
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImgUri photo = imageList.get(position);
            // The page is inflated with no parent; container.addView attaches it at the end of
            // this method.
            View imageLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_view, null);
            // The tag lets getProgressBar find this page's spinner by its position.
            imageLayout.setTag("tag_pre_fix"+position);
            final PhotoView mImageView = (PhotoView) imageLayout.findViewById(R.id.photoview_widget);
            // Tapping either the still image or the GIF view closes the viewer.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeadPagerActivity.this.finish();
                }
            });
            mImageView.initView();
            final RotateGifImageView gifView = (RotateGifImageView) imageLayout.findViewById(R.id.gif_view);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress_Bar);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeadPagerActivity.this.finish();
                }
            });
            // Prefers the full image URL and falls back to the avatar URL when the full URL is
            // empty.
            String imageUrl = "";
            if (!TextUtils.isEmpty(photo.image)) {
                imageUrl = photo.image;
            } else {
                imageUrl = photo.avatar;
            }
            ImageSize imageSize = new ImageSize(0, 0);
            // The loader gets a NonViewAware target, so it fills no view itself; the page's views
            // are set by hand when loading completes.
            NonViewAware imageView = new NonViewAware(imageSize, ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if(isFinishing()){
                        return;
                    }
                    spinner.setVisibility(View.VISIBLE);
                }

                // On failure the spinner stays visible and neither view is filled.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(isFinishing()){
                        return;
                    }
                    spinner.setVisibility(View.INVISIBLE);
                    // The type is detected from the cached file's bytes, not from the URL. GIFs go
                    // to the animated view and everything else goes to the zoomable PhotoView.
                    File imgFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
                    try {
                        InputStream in = new FileInputStream(imgFile);
                        String imageType = ImageUtil.detectImageType(in);
                        if("gif".equals(imageType)){
                            mImageView.setVisibility(View.INVISIBLE);
                            gifView.setVisibility(View.VISIBLE);
                            gifView.initView();
                            GifDrawable gifDrawable = new GifDrawable(imgFile);
                            gifView.setImageDrawable(gifDrawable);
                        }else{
                            mImageView.setVisibility(View.VISIBLE);
                            gifView.setVisibility(View.INVISIBLE);
                            mImageView.showImage(photo);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. A
            // reload can change which image sits at each position, so this rebuild is needed.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
