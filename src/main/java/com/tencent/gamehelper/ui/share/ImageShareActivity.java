/*
 * Shows a preview of an image file with a grid of share targets, and a tap on a cell hands the
 * file path to ShareManager for that target. The static launchers turn a bitmap into a saved file,
 * fill in a default target list, and build the intent whose extras onCreate reads. onCreate builds
 * the adapter and views, then decodes the file on a ThreadManager thread. If the activity has not
 * finished, the result goes back to the UI thread. An int code per grid position selects both the
 * cell's look in ShareGridAdapter and the action in itemClickListener, and both index the same
 * mShareTypes array.
 */
package com.tencent.gamehelper.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.collection.ActivityHelper;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ImageShareActivity extends BaseActivity implements EventListener {
    private GridView mShareGrid;
    private ImageView mShareImageView;

    private ShareGridAdapter mShareAdapter;

    private Bundle mBundle = new Bundle();

    private int[] mShareTypes;
    private String mImagePath;
    private String mShareTitle;
    private AccountMgr.PlatformAccountInfo mPlatformAccount;
    private Bitmap mShareBitmap;
    private boolean mNeedShareBottomView = false;

    /**
     * A null bitmap does nothing. If saving to the album returns an empty path, a toast is shown
     * and nothing is launched. Otherwise the activity opens without the extra bottom view.
     */
    public static void launchWithBitmap(Context context, String title, Bitmap bitmap) {
        if (bitmap != null) {
            String imagePath = ShareManager.saveBitmapToAlbum(bitmap);
            if (TextUtils.isEmpty(imagePath)) {
                TGTToast.showToast("生成分享图片失败！");
            } else {
                launchWithPath(context, title, imagePath, false);
            }
        }
    }

    public static void launchWithPath(Context context, String title, String path, boolean needShareBottomView) {
        // The grid shows cells in this array order, because the adapter and the click listener
        // both read the code at the clicked position.
        launchWithTypes(context, title, new int[]{8, 5, 1, 2, 3, 4}, path, needShareBottomView);
    }

    /**
     * These extra keys must match the keys read in onCreate and the keys written in
     * onSaveInstanceState.
     */
    public static void launchWithTypes(Context context, String title, int[] shareTypes, String path, boolean needShareBottomView) {
        Intent intent = new Intent(context, ImageShareActivity.class);
        intent.putExtra("IMG_FILE_PATH_DATA", path);
        intent.putExtra("IMAGE_SHARE_TYPES_DATA", shareTypes);
        intent.putExtra("SHARE_TITLE", title);
        intent.putExtra("DATA_ADD_SHARE_BOTTOM", needShareBottomView);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The four values go into a nested bundle stored under a single key, and
        // onRestoreInstanceState reads them back under that same key.
        mBundle.putIntArray("IMAGE_SHARE_TYPES_DATA", mShareTypes);
        mBundle.putString("IMG_FILE_PATH_DATA", mImagePath);
        mBundle.putString("SHARE_TITLE", mShareTitle);
        mBundle.putBoolean("DATA_ADD_SHARE_BOTTOM", mNeedShareBottomView);
        outState.putBundle("BattleDetailActivity", mBundle);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after onCreate, so these values replace the ones read
            // from the intent. The adapter and the preview task keep whatever they were given in
            // onCreate.
            mBundle = savedInstanceState.getBundle("BattleDetailActivity");

            // If the nested bundle is missing, the fields keep their intent values.
            if (mBundle != null) {
                mShareTypes = mBundle.getIntArray("IMAGE_SHARE_TYPES_DATA");
                mImagePath = mBundle.getString("IMG_FILE_PATH_DATA");
                mShareTitle = mBundle.getString("SHARE_TITLE");
                mNeedShareBottomView = mBundle.getBoolean("DATA_ADD_SHARE_BOTTOM", false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share);

        // The layout has its own back button, which initViews wires to finish.
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // getExtras() is dereferenced without a check, so the activity needs to be started through
        // launchWithTypes, which always puts extras.
        mShareTypes = getIntent().getExtras().getIntArray("IMAGE_SHARE_TYPES_DATA");
        mImagePath = getIntent().getExtras().getString("IMG_FILE_PATH_DATA");
        mShareTitle = getIntent().getExtras().getString("SHARE_TITLE");
        mPlatformAccount = AccountMgr.getInstance().getPlatformAccountInfo();
        mNeedShareBottomView = getIntent().getExtras().getBoolean("DATA_ADD_SHARE_BOTTOM", false);

        mShareAdapter = new ShareGridAdapter(this, mShareTypes);

        // The preview is loaded after initViews because showPreview writes to mShareImageView,
        // which initViews looks up.
        initViews();
        loadPreviewAsync();
    }

    private void loadPreviewAsync() {
        // With an empty path no preview is shown, and itemClickListener ignores taps for the same
        // reason.
        if (!TextUtils.isEmpty(mImagePath)) {
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // decodeFile yields null for a missing or undecodable file. Without the
                        // bottom view, that null reaches the UI step and shows the error toast.
                        final Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                        final Bitmap previewBitmap = mNeedShareBottomView ? ShareManager.appendShareBottomView(PushManager.getInstance().getContext(), bitmap) : bitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Decoding can outlast the activity, so views are only touched if
                                // it has not finished.
                                if (!ActivityHelper.isActivityFinished(ImageShareActivity.this)) {
                                    if (previewBitmap != null) {
                                        showPreview(previewBitmap);
                                    } else {
                                        TGTToast.showToast("内存不够,显示分享错误！");
                                    }
                                }
                            }
                        });

                    } catch (final Throwable throwable) {
                        // Only OutOfMemoryError gets a toast. Every throwable, including that one,
                        // is logged.
                        if (throwable instanceof OutOfMemoryError) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ActivityHelper.isActivityFinished(ImageShareActivity.this))
                                        TGTToast.showToast("内存不够,显示分享错误！");
                                }
                            });
                        }
                        TLog.e("ImageShareActivity", "", throwable);
                    }
                }
            });
        }
    }

    public void showPreview(final Bitmap bitmap) {
        mShareBitmap = bitmap;
        mShareImageView.setImageBitmap(mShareBitmap);
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageShareActivity.this.finish();
            }
        });

        mShareGrid = (GridView) findViewById(R.id.share_grid);
        mShareImageView = (ImageView) findViewById(R.id.oneshare_shareimg);
        ((TextView) findViewById(R.id.oneshare_title)).setText(mShareTitle);
        mShareGrid.setAdapter(mShareAdapter);
        mShareGrid.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageShareActivity activity = ImageShareActivity.this;

            if (!TextUtils.isEmpty(mImagePath)) {
                String imagePath = mImagePath;
                Bundle extras = new Bundle();
                // The position maps to the same array the adapter drew from, so the tapped cell
                // and the action agree. Codes 6 and 7 have actions here but no icon or label in
                // the adapter. Any other code does nothing.
                switch (mShareTypes[position]) {
                    case 1:
                        ShareManager.getInstance().shareImageToWeChat(imagePath);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "微信好友");
                        break;
                    case 2:
                        ShareManager.getInstance().shareImageToWeChatMoments(imagePath);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "朋友圈");
                        break;
                    case 3:
                        ShareManager.getInstance().shareImageToQQ(activity, imagePath);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "QQ好友");
                        break;
                    case 4:
                        ShareManager.getInstance().shareImageToQZone(activity, imagePath);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "QQ空间");
                        break;
                    case 5:
                        // extras is a new empty bundle on each tap.
                        ShareManager.getInstance().shareImageToFriendsType5(activity, imagePath, extras, -1);
                        break;
                    case 6:
                        ShareManager.getInstance().shareImageToFriendsType6(activity, imagePath, extras, -1);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "好友");
                        break;
                    case 7:
                        ShareManager.getInstance().shareImageToFriendsType7(activity, imagePath, extras, -1);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "群");
                        break;
                    case 8:
                        // The moment share takes a list, so the single path is wrapped in a
                        // one-element list.
                        List<String> path = new ArrayList<>(1);
                        path.add(imagePath);
                        ShareManager.getInstance().shareImagesToMoment(activity, path, extras, false);
                        GameStatReporter.reportShareEvent23100(mShareTitle, "游戏圈");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void eventProc(EventId id, Object param) {

    }

    /**
     * Renders one grid cell per share code. A null array gives zero cells.
     */
    static class ShareGridAdapter extends BaseAdapter {
        private Activity mActivity;
        private int[] mShareTypes;

        public ShareGridAdapter(Activity a, int[] shareTypes) {
            this.mActivity = a;
            this.mShareTypes = shareTypes;
        }

        @Override
        public int getCount() {
            return (mShareTypes == null) ? 0 : mShareTypes.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; the click listener reads the code from mShareTypes by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ShareItemHolder holder = null;
            // A new view is inflated only when there is nothing to recycle. Its holder is kept in
            // the tag so recycled views skip the findViewById lookups.
            if (null == convertView) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.smoba_item_share, null);
                holder = new ShareItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.tgt_share_iv_icon);
                holder.label = (TextView) view.findViewById(R.id.tgt_share_tv_name);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }

            // For codes without a case (6, 7 and any others), a recycled cell keeps the icon and
            // label it last showed, and a new cell stays blank.
            switch (mShareTypes[position]) {
                case 8:
                    // Unlike the other codes, this icon is supplied through SkinThemeManager
                    // rather than setImageResource.
                    SkinThemeManager.getInstance().addSkinAttr(holder.icon, new int[]{142}, SkinSupportType.Src);
                    holder.label.setText(R.string.share_moment);
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.share_friends);
                    holder.label.setText(R.string.share_contacts);
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.share_qq);
                    holder.label.setText(R.string.share_qq);
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.share_qzone);
                    holder.label.setText(R.string.share_qzone);
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.share_wx);
                    holder.label.setText(R.string.share_wx);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.share_wxquan);
                    holder.label.setText(R.string.share_wxquan);
                    break;
                default:
                    break;
            }

            return convertView;
        }

    }

    private static class ShareItemHolder {
        ImageView icon;
        TextView label;
    }
}
