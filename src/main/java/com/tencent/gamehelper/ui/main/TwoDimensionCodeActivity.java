/*
 * Shows the user's QR code image and shares it through a dialog. On creation the activity chooses
 * a cache folder and saves the image view's background as a default PNG. It then shows the cached
 * PNG only if a URL was recorded in preferences and the file still loads; otherwise it sends a
 * QrCodeScene request. The URL in the response's "data" field is displayed with ImageLoader, and
 * on success the bitmap is saved to qrImagePath and the URL is stored. qrImageUri always points at
 * the latest file written, and the share button attaches that file.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.QrCodeScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoDimensionCodeActivity extends BaseActivity {

    /**
     * Holds PushManager's game id. Together with areaId it forms both the cache file name and the
     * preference key, so each pair has its own cached code.
     */
    private int roleId;
    private String areaId;
    private String defaultQrImagePath;
    private String qrImagePath;
    /**
     * Stays null until a PNG is written; the share button adds a file only when it is set.
     */
    private Uri qrImageUri;

    private String qrImageUrl;
    private ImageView qrImageView;
    private TextView shareButton;

    /**
     * The same placeholder is shown while loading, for an empty URL and on failure.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_two_dimension_code)
            .showImageForEmptyUri(R.drawable.default_two_dimension_code)
            .showImageOnFail(R.drawable.default_two_dimension_code)
            .build();

    /**
     * When non-null, activity results are forwarded to the Tencent SDK in onActivityResult.
     */
    private Tencent tencentApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_two_dimensioncode);

        // initViews must run first because initData reads qrImageView's background.
        initViews();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.two_dimensioncode_img);
        shareButton = (TextView) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(shareClickListener);
        TextView textView = (TextView) findViewById(R.id.text);
        // The information_tip string is formatted with the app name.
        textView.setText("" + String.format(getResources().getString(R.string.information_tip), getResources().getString(com.tencent.common.log.R.string.app_name)));
    }

    /**
     * 初始化数据
     */
    @SuppressLint("NewApi")
    private void initData() {
        setTitle("助手二维码");
        roleId = PushManager.getInstance().getGameId();
        areaId = PushManager.getInstance().getOriginalChannel();

        String qrImageRootFolder;
        // External cache is used when storage is mounted, or on API levels above FROYO when it is
        // not removable. getExternalCacheDir can still return null, which the catch turns into the
        // internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && !Environment.isExternalStorageRemovable())) {
            //有存储的SDCard, 使用sdcard储存cache图片
            try {
                qrImageRootFolder = getExternalCacheDir().getPath();
            } catch (Exception e) {
                qrImageRootFolder = getCacheDir().getPath();
                e.printStackTrace();
            }
        } else {
            //沒有存储的SDCard, 使用应用的cache file folder
            qrImageRootFolder = getCacheDir().getPath();
        }
        defaultQrImagePath = qrImageRootFolder + File.separator + "twodimensioncode_default.png";
        // For example, roleId 10 and areaId "abc" give twodimensioncode_10_abc.png.
        qrImagePath = qrImageRootFolder + File.separator + "twodimensioncode_" + roleId + "_" + areaId + ".png";

        tencentApi = ShareManager.getInstance().getTencentApi();

        // Default QR code
        Bitmap defaultQrBitmap = BitmapUtils.drawableToBitmap(qrImageView.getBackground());
        if (defaultQrBitmap != null) {
            FileUtils.saveBitmap(defaultQrBitmap, defaultQrImagePath, Bitmap.CompressFormat.PNG);
            qrImageUri = Uri.fromFile(new File(defaultQrImagePath));
        }

        // 先从缓存中取
        String qrCodeUrl = GlobalPreferences.getInstance().getString("two_dimension_code_img_" + roleId + "_" + areaId);
        // The stored URL only marks that a code was fetched; the image itself is read back from
        // the file below.
        if(TextUtils.isEmpty(qrCodeUrl)){
            requestQrCode();
        } else {
            Bitmap qrCodeBitmap = FileUtils.loadBitmap(qrImagePath);
            // A recorded URL with a missing or unreadable file still triggers a new request.
            if(qrCodeBitmap == null){
                requestQrCode();
            } else {
                qrImageView.setImageBitmap(qrCodeBitmap);
                qrImageUri = Uri.fromFile(new File(qrImagePath));
            }
        }
    }

    private void requestQrCode(){
        QrCodeScene qrCodeScene = new QrCodeScene();
        qrCodeScene.setListener(netSceneListener);
        SceneCenter.getInstance().send(qrCodeScene);
    }

    // 网络回调
    OnNetEndListener netSceneListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errorType, final int errorCode, String errorMsg, final JSONObject response, Object userData) {
            // The view and fields are touched inside runOnUiThread, so the callback's thread does
            // not matter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only zero for both errorType and errorCode counts as success; otherwise the
                    // placeholder stays.
                    if(errorType == 0 && errorCode == 0){
                        try {
                            // getString throws when "data" is absent; this is caught and the
                            // placeholder remains.
                            qrImageUrl = response.getString("data");
                            if(!TextUtils.isEmpty(qrImageUrl)){
                                ImageLoader.getInstance().displayImage(qrImageUrl, qrImageView, displayOptions, imageLoadingListener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {

        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
            if(loadedImage != null){
                // The file is written before the key is stored, and qrImageUri then switches from
                // the default image to this code.
                FileUtils.saveBitmap(loadedImage, qrImagePath, Bitmap.CompressFormat.PNG);
                String key = "two_dimension_code_img_" + roleId + "_" + areaId;
                GlobalPreferences.getInstance().putString(key, qrImageUrl);
                qrImageUri = Uri.fromFile(new File(qrImagePath));
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {

        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_btn:
                    // These share type codes are handed to ShareDialog unchanged.
                    int[] shareTypes = new int[]{1, 2, 3, 4};
                    String shareTitle = getString(com.tencent.common.log.R.string.app_name);
                    String shareContent = getString(R.string.share_summery, shareTitle);
                    String channelId = PushManager.getInstance().getChannelId();
                    int gameId = GlobalConfig.gameId;
                    // The share link is built from the share_link_url string with the global game
                    // id and the channel id.
                    String url = getString(R.string.share_link_url, gameId, channelId);

                    // 添加二维码
                    ArrayList<String> extraData = new ArrayList<String>();
                    if(qrImageUri != null){
                        // The file system path is attached, not the URI string.
                        extraData.add(qrImageUri.getPath());
                    }

                    ShareDialog dialog = new ShareDialog(TwoDimensionCodeActivity.this, -1L);
                    Bundle extra = new Bundle();
                    // The isQRCodeShare flag travels to the dialog in this extra Bundle, separate
                    // from the share fields.
                    extra.putBoolean("isQRCodeShare", true);
                    dialog.setShareData(shareTypes, shareTitle, shareContent, url, extraData, extra);
                    dialog.show();
                    // The share is reported as soon as the dialog opens, whatever the user then
                    // picks.
                    GameStatReporter.reportShare(url, shareTitle, shareContent, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencentApi != null) {
            // Results go to the Tencent SDK with a QQShareListener before the base activity sees
            // them.
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance().new QQShareListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
