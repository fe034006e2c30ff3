/*
 * Lets the user write and publish a moment in one of three modes: pictures (up to nine, shown with
 * a trailing add tile in the grid), a shared link, or one video. The current mode lives in the
 * PUBLISH_MODE extra of the activity's own intent. Result handlers and delete dialogs rewrite that
 * extra and call applyPublishMode, which shows the matching section and sets the publish type.
 * Text carries inline emoji spans whose UTF-8 byte offsets are kept in emojiInfos; a text watcher
 * and a delete-key handler keep those offsets in step with the text. Pictures are compressed,
 * signed, uploaded and then published with AddMomentScene. A video gets an upload signature and
 * goes through TXUGCPublish, and a link is published directly; the network callbacks reset the
 * busy state through finishSubmit.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.dialog.BottomActionSheet;
import com.tencent.base.dialog.BottomDialog;
import com.tencent.common.collection.DirManager;
import com.tencent.common.log.TLog;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.PermissionDialog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.ImageDisplayHelper;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.CheckSignManager;
import com.tencent.gamehelper.manager.CompressPicManager;
import com.tencent.gamehelper.manager.UploadFileManager;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.AddMomentScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.VideoUploadSignNetScene;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.emoji.EmojiClickListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiLink;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.ui.moment.model.MomentImage;
import com.tencent.gamehelper.ui.moment.video.MomentVideoActivity;
import com.tencent.gamehelper.ui.selectimage.ImageScanActivity;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;
import com.tencent.gamehelper.ui.share.ShareEvent;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.SoftKeyboardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.utils.WeakObjectCache;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.rtmp.ugc.TXUGCPublish;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * Single activity for both composing and submitting. It is also the click listener for the publish
 * button, the text field, the two visibility rows, the emoji toolbar buttons and every grid tile,
 * and onClick dispatches on view id.
 */
public class SubmitMomentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "momentdev|" + SubmitMomentActivity.class.getSimpleName();
    /**
     * Every video picked from storage writes its thumbnail to this one file, so each pick
     * overwrites the previous cover image.
     */
    private static final String THUMBNAIL_PATH = DirManager.getOfflineWebDir() + "momentlocalvideothumbnail.jpg";
    /**
     * Character bounds for the text. initData may replace both from GlobalPreferences, and the
     * maximum also drives the input LengthFilter and the counter text.
     */
    private int minWordNum = 0;
    private int maxWordNum = 200;

    private EditText contentEdit;           //内容
    private TextView amountText;            //计数
    private GridView picGrid;               //图片按钮

    /**
     * Shown while the grid holds only the add tile; refreshGrid toggles it.
     */
    private View limitTipView;              //不能发纯文本提示

    private View publicAttrLayout;          //公开
    private ImageButton publicSelect;
    private View sectionPublicAttrLayout;   //分区公开
    private ImageButton sectionPublicSelect;

    private View emojiLayout;
    private View realEmojiLayout;

    private View switchBtn;                 //表情键盘切换按钮
    private View keyboardDownBtn;           //收起键盘按钮

    private View rootView;
    private ViewPager emojiPager;
    private CirclePageIndicator emojiIndicator;

    private TextView funcButton;   //发表按钮

    /**
     * Grid model: real pictures followed, while there are fewer than nine, by one entry with
     * isAddView set. Every add path keeps size at most nine and the add tile last, so size() - 1
     * is the picture count whenever the tile is present.
     */
    private List<MomentImage> images = new ArrayList<MomentImage>();
    /**
     * Emoji placements in contentEdit. Each has a UTF-8 byte offset (start) and a byte length;
     * emojis inserted here are a two-character ASCII placeholder, so their length is 2.
     */
    private List<EmojiLink> emojiInfos = new ArrayList<EmojiLink>();
    /**
     * Per-picture upload descriptors built by uploadImages; the signing callback replaces the list
     * with the signed copies it returns.
     */
    private List<UploadFile> uploadFiles = new ArrayList<>();

    private String userId;
    private int gameId;
    private long roleId;

    /**
     * Temporary file the camera app writes into. It is saved and restored with the instance state,
     * so a capture result that arrives after recreation can still be added.
     */
    private File cameraFile;

    /**
     * True while the emoji panel was opened by hiding the keyboard. The layout listener keeps the
     * panel visible after the keyboard goes away only when this is set.
     */
    private boolean emojiPanelShown = false;

    private int permission = 1;         //公开范围 1：公开  2分区公开
    private int publishType = 2;        //动态类型 2图片 3视频 6外链
    /**
     * Guards against starting a second upload from one submit; finishSubmit clears it.
     */
    private boolean submitting = false; // 是否正在提交

    /**
     * Set just before a programmatic setText so the text watcher skips one offset update; the
     * watcher clears it on its next run.
     */
    private boolean suppressEmojiSync = false;

    /**
     * Last value read from PUBLISH_MODE: 0 pictures, 1 link, 2 video, -1 when the extra is absent.
     * submit dispatches on it.
     */
    private int publishMode = 0;
    /**
     * Read from FROM_SHARE. When set, a successful picture or link publish also posts a
     * share-success event.
     */
    private boolean fromShare = false;
    /**
     * Makes initImageView add the launching intent's pictures only once. restoreState also sets
     * it, so a restored grid is not extended with them again.
     */
    private boolean intentImagesAdded = false;

    /**
     * Emoji panel callback: the delete icon removes an emoji that ends at the cursor, and any
     * other entry with a non-empty name is inserted. Entries with an empty name do nothing.
     */
    protected EmojiClickListener emojiClickListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiInfo emojiInfo) {
            if (emojiInfo.resId == R.drawable.face_del_ico_dafeult) {
                deleteEmojiBeforeCursor();
            } else if (!TextUtils.isEmpty(emojiInfo.name)) {
                insertEmoji(emojiInfo);
            }
        }
    };

    /**
     * Set by insertEmoji before its Editable insert, so the afterTextChanged that follows leaves
     * the new link's start alone. Every watcher run clears it.
     */
    private boolean emojiJustInserted;
    /**
     * On a delete key-down, deleteEmojiBeforeCursor may remove a whole two-character emoji. Its
     * true result consumes the event, so the default single-character delete does not also run.
     */
    private View.OnKeyListener deleteKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                return deleteEmojiBeforeCursor();
            }
            return false;
        }
    };

    /**
     * Keeps the counter current and shifts emoji byte offsets when text changes anywhere before
     * the end of the field. It compares against the UTF-8 length recorded before the edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        int lengthBefore;
        int lengthDelta;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Byte length of the whole text before the edit; afterTextChanged takes the difference
            // against it.
            lengthBefore = ChatUtil.getUtf8Length(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counted in chars, like the LengthFilter. Reaching the limit only shows a toast; the
            // filter is what stops further input.
            int len = contentEdit.getText().length();
            if (len >= maxWordNum) {
                showToast("已达到字数上限");
            }
            amountText.setText(getResources().getString(R.string.moment_input_amount, len, maxWordNum));
            int cursor = contentEdit.getSelectionStart();
            // No shift is needed in three cases: the edit leaves the cursor at the end, so nothing
            // follows it; there are no emojis; or a restore asked to be skipped. Each of these
            // only resets both flags.
            if (cursor == contentEdit.getText().length() || emojiInfos.size() == 0 || suppressEmojiSync) {
                emojiJustInserted = false;
                suppressEmojiSync = false;
            } else {
                // 修改了表情之前的字符，更新表情的位置
                lengthDelta = ChatUtil.getUtf8Length(s) - lengthBefore;
                // lengthDelta is the byte change of this edit, negative for a deletion. The cursor
                // sits after inserted text or at the deletion point, so the bytes before the
                // cursor minus lengthDelta give where the edit began. Example: "ab" plus an emoji
                // at byte 2 is 4 bytes; typing a 3-byte character after "a" gives 7, so delta is
                // 3. The cursor is at byte 4, so the edit began at byte 1.
                String beforeCursor = contentEdit.getText().toString().substring(0, cursor);
                int bytes = ChatUtil.getUtf8Length(beforeCursor);
                bytes -= lengthDelta;
                for (int i = 0; i < emojiInfos.size(); i++) {
                    EmojiLink link = emojiInfos.get(i);
                    // Links after the edit point move by the delta. In the example the emoji at 2
                    // moves to 5, which is 1 + 3 + 1, its new position.
                    if (link.start > bytes) {
                        link.start += lengthDelta;
                    } else if (link.start == bytes) {
                        if (lengthDelta > 0 && emojiJustInserted) {
                            emojiJustInserted = false;
                        } else {
                            link.start += lengthDelta;
                        }
                    }
                }
                emojiJustInserted = false;
            }
        }
    };

    /**
     * While the keyboard is up, the emoji area is made visible and sized to the keyboard height
     * plus the top menu, so switching to emojis keeps the same footprint. Example: screen height
     * 1920, visible bottom 1100 and menu 120 give 940.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (SoftKeyboardUtils.isKeyboardShown(findViewById(android.R.id.content))) {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int bottom = rect.bottom;
                float toolMenuHeight = PushManager.getInstance().getContext().getResources().getDimension(R.dimen.moment_emoji_top_menu_height);
                int h = (int) (DisplayUtils.screenHeight(PushManager.getInstance().getContext()) - bottom + toolMenuHeight);
                emojiLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = realEmojiLayout.getLayoutParams();
                params.height = h;
                realEmojiLayout.setLayoutParams(params);
            } else if (!emojiPanelShown && emojiLayout.getVisibility() == View.VISIBLE) {// 说明用户自己点掉键盘的,之前如果是emoji键盘，则自动关闭显示
                emojiLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Two view types: 1 for the add tile and 0 for a picture. Tiles are tagged with their
     * MomentImage and use the activity as click listener, so onClick can read the entry back from
     * the view.
     */
    private BaseAdapter picAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // The type picks which of the two layouts is inflated and reused for a row.
        @Override
        public int getItemViewType(int position) {
            MomentImage image = images.get(position);
            return image.isAddView ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == 1) {
                    convertView = LayoutInflater.from(PushManager.getInstance().getContext())
                            .inflate(R.layout.submit_moment_add_view, parent, false);
                } else {
                    convertView = LayoutInflater.from(PushManager.getInstance().getContext())
                            .inflate(R.layout.submit_moment_normal_pic, parent, false);
                }
            }

            MomentImage image = images.get(position);
            // Rewritten on every bind, so the stored index stays correct after a removal shifts
            // later entries and refreshGrid rebinds.
            image.position = position;

            if (type == 1) {
                View addView = ViewHolderUtil.findViewCached(convertView, R.id.add_img);
                addView.setTag(image);
                addView.setOnClickListener(SubmitMomentActivity.this);
            } else {
                ImageView pic = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.normal_image);
                // Entries hold local file paths, so the file scheme is added for the image loader.
                ImageLoader.getInstance().displayImage("file://" + image.image, pic, DisplayUtils.errorOptions);
                pic.setTag(image);
                pic.setOnClickListener(SubmitMomentActivity.this);

                View del = ViewHolderUtil.findViewCached(convertView, R.id.del_img);
                del.setTag(image);
                del.setOnClickListener(SubmitMomentActivity.this);
            }

            return convertView;
        }
    };

    /**
     * Built from the signature CheckSignManager returns. A new client is made only when a
     * non-empty signature arrives; otherwise the previous one is reused.
     */
    private COSClient cosClient;
    /**
     * Local cover image and video file for video mode, set from the recorder result (request 4) or
     * from a picked file (request 5).
     */
    private String coverPath;
    private String videoPath;

    /**
     * For a picked file: duration in whole seconds rounded up, width and height of the frame as
     * displayed, and orientation 0 to 3 for rotations of 0, 90, 180 and 270 degrees.
     */
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private int videoOrientation;

    private TXLivePlayer livePlayer;
    private TXUGCPublish ugcPublisher;
    private TXCloudVideoView replayView;

    /**
     * Add-media sheet labels keyed 1 to 5 in insertion order; the keys match the item cases in
     * showAddMediaSheet. The map is static, so setLabel and clearLabel change it for every
     * instance. showAddMenu and showAddMediaSheet blank or restore entries before each showing.
     */
    static final LinkedHashMap<Integer, String> modeLabels = new LinkedHashMap<>();

    static {
        modeLabels.put(1, "摄像");
        modeLabels.put(2, "本地视频");
        modeLabels.put(3, "拍照");
        modeLabels.put(4, "从手机相册选取");
        modeLabels.put(5, "从游戏成就相册选取");
    }

    /**
     * Blanks the label but keeps the key, so the map keeps its five keys and their order.
     */
    public void clearLabel(int key) {
        modeLabels.put(key, "");
    }

    /**
     * Restores the default label for keys 1 to 5. Any other key is stored with an empty label.
     */
    public void setLabel(int key) {
        String value = "";
        switch (key) {
            case 1:
                value = "摄像";
                break;
            case 2:
                value = "本地视频";
                break;
            case 3:
                value = "拍照";
                break;
            case 4:
                value = "从手机相册选取";
                break;
            case 5:
                value = "从游戏成就相册选取";
                break;
        }
        modeLabels.put(key, value);
    }

    /**
     * Puts a shared item into link mode on the given intent. Every payload entry except
     * momentButton is copied into a JSON object, then icon, summary and the momentButton string
     * (as button) are put on top, replacing payload entries with those names. A null payload gives
     * just the three keys, with an empty button.
     */
    public static void putShareExtras(Intent intent, String summary, String icon, Bundle payload) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (payload != null && payload.keySet() != null) {
                for (String key : payload.keySet()) {
                    if (!"momentButton".equals(key)) {
                        jsonObject.put(key, payload.get(key));
                    }
                }
            }
            // If a payload has no momentButton string this is null, and putting null into a
            // JSONObject removes the key, so no button entry is written.
            String buttonData = payload != null ? payload.getString("momentButton") : "";
            jsonObject.put("icon", icon);
            jsonObject.put("summary", summary);
            jsonObject.put("button", buttonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // initLinkView and publishText read this string back. PUBLISH_MODE 1 selects the link
        // layout when applyPublishMode runs.
        intent.putExtra("publishData", jsonObject.toString());
        intent.putExtra("PUBLISH_MODE", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_moment_layout);
        initViews();
        restoreState(savedInstanceState);
        initData();
        applyPublishMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
            livePlayer = null;
            replayView.onDestroy();
        }
    }

    /**
     * Finds views and wires listeners. The publish button starts disabled until a picture, link or
     * video is present, and the emoji pager is filled from EmojiManager's pages with
     * emojiClickListener.
     */
    private void initViews() {
        setTitle("发表动态");
        rootView = findViewById(R.id.submit_moment_root_view);
        // This global layout listener is how keyboard show and hide are noticed and the emoji
        // panel resized.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        funcButton = (TextView) findViewById(R.id.funcation);
        funcButton.setText("发表");
        funcButton.setEnabled(false);
        funcButton.setVisibility(View.VISIBLE);
        funcButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.moment_et_content);
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.setOnKeyListener(deleteKeyListener);
        contentEdit.setOnClickListener(this);

        amountText = (TextView) findViewById(R.id.submit_moment_input_amount);

        picGrid = (GridView) findViewById(R.id.pic_grid_view);
        picGrid.setAdapter(picAdapter);
        limitTipView = findViewById(R.id.limit_img_video_tip);

        publicAttrLayout = findViewById(R.id.public_attr_layout);
        publicSelect = (ImageButton) findViewById(R.id.public_item_select);
        sectionPublicAttrLayout = findViewById(R.id.section_public_attr_layout);
        sectionPublicSelect = (ImageButton) findViewById(R.id.section_public_item_select);

        publicAttrLayout.setOnClickListener(this);
        sectionPublicAttrLayout.setOnClickListener(this);

        emojiLayout = findViewById(R.id.emoji_layout);
        realEmojiLayout = findViewById(R.id.real_emoji_layout);
        switchBtn = realEmojiLayout.findViewById(R.id.switch_btn);
        switchBtn.setOnClickListener(this);
        keyboardDownBtn = realEmojiLayout.findViewById(R.id.keyboard_down_btn);
        keyboardDownBtn.setOnClickListener(this);

        emojiPager = (ViewPager) realEmojiLayout.findViewById(R.id.moment_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) realEmojiLayout.findViewById(R.id.moment_emoji_indicator);

        Context context = getApplicationContext();
        List<List<EmojiInfo>> pages = EmojiManager.getInstance(context).load().getPages();
        emojiPager.setAdapter(new EmojiPagerAdapter(pages, emojiClickListener, context));
        emojiIndicator.setViewPager(emojiPager);
        replayView = (TXCloudVideoView)findViewById(R.id.replay_view);
    }

    /**
     * Loads the account ids (empty or 0 when absent), the word limits and the add tile, then
     * creates the video publisher used by publishVideo.
     */
    private void initData() {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        userId = info != null ? info.userId : "";
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameInfo != null ? gameInfo.f_gameId : 0;
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        roleId = currentRole != null ? currentRole.f_roleId : 0;
        int min = GlobalPreferences.getInstance().getInt("MIN_MOMENT_WORD_NUM");
        int max = GlobalPreferences.getInstance().getInt("MAX_MOMENT_WORD_NUM");
        // A non-positive stored maximum keeps 200. The minimum is taken only from 0 up to but not
        // including the maximum, so a stored 250 against a maximum of 200 leaves it at 0.
        if (max > 0) {
            maxWordNum = max;
        }
        if (min >= 0 && min < maxWordNum) {
            minWordNum = min;
        }
        // Hard cap in chars for typed and pasted text; insertEmoji checks its own room before
        // inserting.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWordNum)});
        amountText.setText(getResources().getString(R.string.moment_input_amount, 0, maxWordNum));
        // Skipped when restoreState already rebuilt the list, which brings back its own add tile.
        if (images.size() <= 0) {
            MomentImage momentImage = new MomentImage("0", "");
            momentImage.isAddView = true;
            images.add(momentImage);
        }
        refreshGrid();
        ugcPublisher = new TXUGCPublish(this);
    }

    /**
     * Swaps between keyboard and emoji panel. emojiPanelShown is set before the keyboard is
     * hidden, so the layout listener keeps the panel visible. Showing the keyboard clears the
     * flag.
     */
    private void toggleEmojiPanel() {
        if (SoftKeyboardUtils.isKeyboardShown(findViewById(android.R.id.content))) {
            emojiPanelShown = true;
            switchBtn.setBackgroundResource(R.drawable.switch_to_keyboard);
            SoftKeyboardUtils.hideKeyboard(contentEdit);
        } else {
            emojiPanelShown = false;
            switchBtn.setBackgroundResource(R.drawable.emoji_normal);
            SoftKeyboardUtils.showKeyboard(contentEdit);
        }
    }

    /**
     * Opens the preview on the tapped picture with request code 2. The add tile is always last, so
     * an entry's grid index equals its index among real pictures. Paths travel through
     * WeakObjectCache and the MomentImage list through the intent.
     */
    private void openImagePreview(int index) {
        Intent intent = new Intent(this, ImageScanActivity.class);
        ArrayList<MomentImage> imageUris = new ArrayList<MomentImage>();
        ArrayList<String> paths = new ArrayList<String>();
        for (int j = 0; j < images.size(); j++) {
            MomentImage image = images.get(j);
            if (!image.isAddView) {
                imageUris.add(image);
                paths.add(image.image);
            }
        }
        WeakObjectCache.getInstance().put("IMG_PREVIEW_DATA", paths);
        intent.putExtra("IMG_PREVIEW_INDEX", index);
        intent.putExtra("IMG_RESULT_LIST", imageUris);
        intent.putExtra("EXTRA_SELECT_COUNT", imageUris.size());
        intent.putExtra("ONLY_PREVIEW", true);
        startActivityForResult(intent, 2);
    }

    /**
     * The achievement-album option (key 5) is offered only when gameId is 20001; for any other
     * game its label is blanked.
     */
    private void showAddMenu() {
        if (gameId == 20001) {
            setLabel(5);
        } else {
            clearLabel(5);
        }
        showAddMediaSheet();
    }

    private void showAddMediaSheet() {
        // Video options (keys 1 and 2) are offered only when the recommend flag is 1 and the grid
        // holds nothing but the add tile.
        boolean recommendFlag = MomentConfig.getRecommendFlag() == 1;
        if (recommendFlag && images.size() <= 1) {
            setLabel(1);
            setLabel(2);
        } else {
            clearLabel(1);
            clearLabel(2);
        }
        BottomActionSheet.showMenuSheet(this, modeLabels, new BottomDialog.ItemClickListener() {
            @Override
            public void onItemClick(final int itemIndex) {
                switch (itemIndex) {
                    case 1:
                        // Video recording goes through MomentPermissionHelper for its permission
                        // request first.
                        MomentPermissionHelper.requestCameraPermission(SubmitMomentActivity.this);
                        break;
                    case 2:
                        // System picker for any video type; the result arrives as request 5.
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 5);
                        break;
                    case 3:
                        // Photo capture; openCamera runs from onCameraPermissionGot.
                        requestCameraPermission();
                        break;
                    case 4:
                        Intent selectIntent = new Intent(SubmitMomentActivity.this, MultiImageSelectorActivity.class);
                        // Remaining slots are nine minus the real pictures. For example, 3
                        // pictures plus the add tile give 9 - 3 = 6.
                        selectIntent.putExtra("EXTRA_SELECT_COUNT", 9 - (images.size() - 1));
                        startActivityForResult(selectIntent, 1);
                        break;
                    case 5:
                        // count stays 0 when the last entry is a picture, meaning the grid is
                        // full. Otherwise it is the number of free slots, computed as for option
                        // 4.
                        int count = 0;
                        MomentImage momentImage = images.get(images.size() - 1);
                        if (momentImage.isAddView) {
                            count = 9 - images.size() + 1;
                        }
                        HonorPicActivity.launchForShare(SubmitMomentActivity.this, 3, count);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Removes a whole emoji whose end byte (start + length) equals the cursor's byte offset, and
     * returns true only then so the key event is consumed. With the cursor at 0, no emojis, or no
     * emoji ending at the cursor, it returns false and normal deletion proceeds.
     */
    private boolean deleteEmojiBeforeCursor() {
        boolean res = false;
        int start = contentEdit.getSelectionStart();
        if (start == 0 || emojiInfos.size() == 0) {
            return res;
        } else {
            Editable editable = contentEdit.getText();
            String before = editable.toString().substring(0, start);
            int bytes = ChatUtil.getUtf8Length(before);
            for (int i = 0; i < emojiInfos.size(); i++) {
                EmojiLink info = emojiInfos.get(i);
                if (info.start + info.length == bytes) {
                    emojiInfos.remove(i);
                    res = true;
                    // Turns the byte offset back into a char index: the text up to that offset is
                    // measured in chars. A null result falls back to index 0.
                    String emoji = EmojiParser.getTextBeforeEmoji(editable.toString(), info.start);
                    int emojiBeginIndex = 0;
                    if (emoji != null) {
                        emojiBeginIndex = emoji.length();
                    }
                    // Deleting the span fires the text watcher with a delta of -2, which moves
                    // later emojis back by two bytes.
                    editable.delete(emojiBeginIndex, info.length + emojiBeginIndex);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Inserts a two-char placeholder span at the cursor and records its link at the cursor's byte
     * offset. It needs two chars of room: with a maximum of 200, text of up to 198 chars still
     * accepts one.
     */
    private void insertEmoji(EmojiInfo emojiInfo) {
        String text = contentEdit.getText().toString();
        if (text.length() <= maxWordNum - 2) {
            // Must be set before the insert below, because Editable.insert calls the text watcher
            // synchronously.
            emojiJustInserted = true;
            int start = contentEdit.getSelectionStart();
            String before = text.substring(0, start);
            int bytes = ChatUtil.getUtf8Length(before);
            // Type 1, byte start, length 2 for the placeholder, and the emoji's file name as data.
            EmojiLink newLink = new EmojiLink(1, bytes, 2, emojiInfo.fileName);
            int idx = -1;
            // The new link goes before the first existing link at the same byte offset. The
            // watcher's skip-once rule then keeps the new link and shifts the older one. With no
            // link at that offset it is appended.
            for (int i = 0; i < emojiInfos.size(); i++) {
                EmojiLink info = emojiInfos.get(i);
                if (info.start == bytes) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                emojiInfos.add(idx, newLink);
            } else {
                emojiInfos.add(newLink);
            }
            SpannableString ss = EmojiParser.createEmojiSpan(emojiInfo.resId, "em");
            Editable e = contentEdit.getText();
            e.insert(start, ss);
        } else {
            showToast("已达到字数上限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 3 && resultCode == RESULT_OK) {
                String[] paths = data.getStringArrayExtra("sharePicPath");
                // Pictures go in before the add tile. At nine entries the add tile itself is
                // replaced and the loop stops, dropping the rest. Example: 7 pictures plus the
                // tile and three new paths; the first makes nine entries, the second replaces the
                // tile, and the third is dropped.
                if (paths != null && paths.length > 0) {
                    for (int i = 0; i < paths.length; i++) {
                        if (images.size() < 9) {
                            MomentImage momentImage = new MomentImage("0", paths[i]);
                            images.add(images.size() - 1, momentImage);
                        } else {
                            if (images.size() == 9 && images.get(8).isAddView) {
                                MomentImage momentImage = new MomentImage("0", paths[i]);
                                images.set(8, momentImage);
                            }
                            break;
                        }
                    }

                    refreshGrid();
                } else {
                    // 走到这里是分享url的逻辑
                    if (data.getBooleanExtra("EXTRA_SHARE_FROM_SMOA_MOMENT", false)) {
                        // Switches this activity to link mode by writing the shared title, image
                        // and extras into its own intent, then re-reading the mode.
                        String title = data.getStringExtra("EXTRA_SHARE_WEB_TITLE");
                        String image = data.getStringExtra("EXTRA_SHARE_WEB_IMAGE");
                        Bundle extra = data.getBundleExtra("EXTRA_SHARE_WEB_EXTRA");
                        putShareExtras(getIntent(), title, image, extra);
                        applyPublishMode();
                    }
                    // Returns without recomputing the publish button, whether or not the link flag
                    // was set; link mode enables the button itself.
                    return;
                }
            }

            if (requestCode == 1 && resultCode == RESULT_OK) {
                // Same nine-entry rule as the album branch above.
                ArrayList<ImgUri> newImages = (ArrayList<ImgUri>) data.getSerializableExtra("EXTRA_RESULT");
                if (newImages == null) {
                    return;
                }
                for (ImgUri uri : newImages) {
                    if (images.size() < 9) {
                        MomentImage momentImage = new MomentImage("0", uri.image);
                        images.add(images.size() - 1, momentImage);
                    } else {
                        if (images.size() == 9 && images.get(8).isAddView) {
                            MomentImage momentImage = new MomentImage("0", uri.image);
                            images.set(8, momentImage);
                        }
                        break;
                    }
                }

                refreshGrid();
            }

            if (requestCode == 4 && resultCode == RESULT_OK) {
                // Recorder results arrive as extras. Setting PUBLISH_MODE to 2 makes
                // applyPublishMode show the video section and enable publishing.
                coverPath = data.getStringExtra("moment_cover_path");
                videoPath = data.getStringExtra("moment_video_path");
                videoDuration = data.getLongExtra("moment_video_duration", 0);
                videoWidth = data.getIntExtra("moment_video_width", 0);
                videoHeight = data.getIntExtra("moment_video_height", 0);
                videoOrientation = data.getIntExtra("moment_video_orientation", 0);
                TLog.d(TAG, "coverPath =" + coverPath + "/n videoPath = " + videoPath);
                getIntent().putExtra("PUBLISH_MODE", 2);
                applyPublishMode();
                return;
            }

            if (requestCode == 5 && resultCode == RESULT_OK) {
                MediaMetadataRetriever mmr = null;
                try {
                    Uri uri = data.getData();
                    // Resolves the content or file URI to a filesystem path. The thumbnail goes to
                    // the shared THUMBNAIL_PATH and becomes the cover.
                    String videoPath = getPathFromResolved(PushManager.getInstance().getContext(), uri);
                    FileUtils.saveBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND), THUMBNAIL_PATH, Bitmap.CompressFormat.JPEG);
                    coverPath = THUMBNAIL_PATH;
                    this.videoPath = videoPath;
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(videoPath);
                    // Limits come from preferences with fallbacks. A non-positive shortest or
                    // longest duration becomes 2 or 10 seconds, and the size limit never goes
                    // below 50 MB.
                    int shortDuration = GlobalPreferences.getInstance().getIntOrDefault("MOMENT_VIDEO_SHORT_DURATION", 2);
                    int limitDuration = GlobalPreferences.getInstance().getIntOrDefault("MOMENT_VIDEO_LIMIT_DURATION", 10);
                    int limitSize = GlobalPreferences.getInstance().getIntOrDefault("MOMENT_VIDEO_LIMIT_SIZE", 50);
                    shortDuration = shortDuration <= 0 ? 2 : shortDuration;
                    limitDuration = limitDuration <= 0 ? 10 : limitDuration;
                    limitSize = limitSize < 50 ? 50 : limitSize;
                    // Metadata duration is in milliseconds. Each rejection returns with a toast
                    // after coverPath and videoPath were already assigned, but before the mode
                    // changes.
                    long duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    if (duration < shortDuration * 1000) {
                        TGTToast.showToast("上传视频不能少于" + shortDuration + "秒");
                        return;
                    }
                    if (duration > limitDuration * 1000) {
                        TGTToast.showToast("上传视频不能超过" + limitDuration + "秒");
                        return;
                    }
                    if (FileUtils.getFileSize(videoPath) > limitSize * 1024 * 1024) {
                        TGTToast.showToast("上传视频不能大于" + limitSize + "M");
                        return;
                    }
                    // Rounded up to whole seconds: 9200 ms gives 9 + 1 = 10.
                    videoDuration = duration / 1000;
                    if (duration % 1000 != 0) {
                        videoDuration++;
                    }
                    videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    // For 90 and 270 degrees, width and height are swapped so they describe the
                    // frame as shown. For example, 1920x1080 with rotation 90 becomes 1080x1920
                    // with orientation 1. Any other rotation value keeps the previous orientation.
                    if (rotation == 90) {
                        videoOrientation = 1;
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    } else if (rotation == 0) {
                        videoOrientation = 0;
                    } else if (rotation == 180) {
                        videoOrientation = 2;
                    } else if (rotation == 270) {
                        videoOrientation = 3;
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }
                    TLog.d(TAG, "coverPath =" + coverPath + "/n videoPath = " + videoPath);
                    getIntent().putExtra("PUBLISH_MODE", 2);
                    applyPublishMode();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mmr != null) {
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The capture is written into cameraFile. On success the file is added; on cancel the
        // empty file is deleted and forgotten.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null) {
                    addCameraImage();
                }
                refreshGrid();
            } else {
                // 点击取消删除文件
                if (cameraFile != null && cameraFile.exists() && cameraFile.delete()) {
                    cameraFile = null;
                }
            }
        }

        // Reached by the picture paths, the camera path and unhandled codes. It enables publishing
        // when at least one real picture exists.
        updatePublishEnabled();
    }

    /**
     * Asks the media scanner to index the new photo, then applies the nine-entry rule. If nine
     * pictures are already there, the photo is not added to the grid.
     */
    private void addCameraImage() {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
        if (images.size() < 9) {
            MomentImage momentImage = new MomentImage("0", cameraFile.getAbsolutePath());
            images.add(images.size() - 1, momentImage);
        } else if (images.size() == 9 && images.get(8).isAddView) {
            MomentImage momentImage = new MomentImage("0", cameraFile.getAbsolutePath());
            images.set(8, momentImage);
        }
    }

    /**
     * Enabled exactly when the grid holds more than the add tile.
     */
    private void updatePublishEnabled() {
        if (images.size() > 1) {
            funcButton.setEnabled(true);
        } else {
            funcButton.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Everything is saved in one nested bundle. It holds images, emoji links, encoded text, the
        // visibility setting and the chosen video.
        Bundle br = new Bundle();

        if (cameraFile != null) {
            String cameraPath = cameraFile.getAbsolutePath();
            br.putString("cameraPath", cameraPath);
        }

        // Each entry keeps its path, grid index and add-tile flag, so restoreState can rebuild the
        // grid in order.
        JSONArray imageArray = new JSONArray();
        for (MomentImage img : images) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("position", img.position);
                jsonObject.put("url", img.image);
                jsonObject.put("isAddView", img.isAddView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageArray.put(jsonObject);
        }
        br.putString("imageList", imageArray.toString());

        // The JSON link list rebuilds emojiInfos on restore.
        JSONArray linkArr = new JSONArray();
        for (EmojiLink info : emojiInfos) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("extra", info.extra);
                jsonObject.put("info", info.data);
                jsonObject.put("length", info.length);
                jsonObject.put("start", info.start);
                jsonObject.put("type", info.type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            linkArr.put(jsonObject);
        }

        br.putString("linkList", linkArr.toString());
        // The encoded text and link string rebuild the visible emoji spans on restore.
        String afterTranText = EmojiParser.encodeText(contentEdit.getText().toString(), emojiInfos);
        String emojiLinkStr = EmojiParser.encodeLinks(emojiInfos);
        br.putString("afterTranText", afterTranText);
        br.putString("emojiLinkStr", emojiLinkStr);
        br.putInt("permission", permission);
        br.putString("coverPath", coverPath);
        br.putString("videoPath", videoPath);
        br.putLong("videoDuration", videoDuration);
        br.putInt("videoWidth", videoWidth);
        br.putInt("videoHeight", videoHeight);
        br.putInt("videoOrientation", videoOrientation);

        outState.putBundle("submitMomentActivity", br);
    }

    /**
     * Rebuilds state from the nested bundle written by onSaveInstanceState and does nothing
     * without saved state. A JSON error in either list leaves that list cleared or only partly
     * filled.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("submitMomentActivity");
            if (bundle != null) {
                String imageList = bundle.getString("imageList");
                try {
                    images.clear();
                    JSONArray imageArray = new JSONArray(imageList);
                    for (int j = 0; j < imageArray.length(); j++) {
                        JSONObject jsonObject = imageArray.optJSONObject(j);
                        int position = jsonObject.optInt("position");
                        String url = jsonObject.optString("url");
                        boolean isAddView = jsonObject.optBoolean("isAddView");
                        MomentImage momentImage = new MomentImage("0", url);
                        momentImage.position = position;
                        momentImage.isAddView = isAddView;
                        images.add(momentImage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String cameraPath = bundle.getString("cameraPath");
                if (cameraFile == null && cameraPath != null) {
                    // Re-creates the pending camera file, so a capture result delivered after
                    // recreation can still be added.
                    cameraFile = FileUtils.ensureFile(cameraPath, true);
                    refreshGrid();
                }
                updatePublishEnabled();

                String linkList = bundle.getString("linkList");
                try {
                    emojiInfos.clear();
                    JSONArray linkArr = new JSONArray(linkList);
                    for (int i = 0; i < linkArr.length(); i++) {
                        JSONObject jsonObject = linkArr.optJSONObject(i);
                        jsonObject.optString("extra");
                        String info = jsonObject.optString("info");
                        int length = jsonObject.optInt("length");
                        int start = jsonObject.optInt("start");
                        int type = jsonObject.optInt("type");
                        EmojiLink link = new EmojiLink(type, start, length, info);
                        emojiInfos.add(link);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String afterTranText = bundle.getString("afterTranText");
                String emojiLinkStr = bundle.getString("emojiLinkStr");
                // setText replaces the whole text with the cursor away from the end. Without this
                // flag the watcher would shift the offsets that were just restored.
                suppressEmojiSync = true;
                // Emoji spans are drawn 25 dp square.
                int size = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 25);
                CharSequence content = EmojiParser.parse(afterTranText, emojiLinkStr, size, size);
                contentEdit.setText(content);

                permission = bundle.getInt("permission", 1);
                coverPath = bundle.getString("coverPath");
                videoPath = bundle.getString("videoPath");
                videoDuration = bundle.getLong("videoDuration", 0);
                videoWidth = bundle.getInt("videoWidth", 0);
                videoHeight = bundle.getInt("videoHeight", 0);
                videoOrientation = bundle.getInt("videoOrientation", 0);
                // Marks the intent's pictures as already present, so initImageView does not add
                // them to the restored grid again.
                intentImagesAdded = true;
                // Reapplies the selected and unselected skins for the saved visibility choice.
                if (permission == 1) {
                    SkinThemeManager.getInstance().addSkinAttr(publicSelect, new int[]{98}, SkinSupportType.Background);
                    SkinThemeManager.getInstance().addSkinAttr(sectionPublicSelect, new int[]{100},SkinSupportType.Background);
                } else if (permission == 2) {
                    SkinThemeManager.getInstance().addSkinAttr(sectionPublicSelect, new int[]{98},SkinSupportType.Background);
                    SkinThemeManager.getInstance().addSkinAttr(publicSelect, new int[]{100},SkinSupportType.Background);
                }
            }
        }
    }

    /**
     * Shows the picture-required tip when only the add tile is left, resizes the grid to its row
     * count, and rebinds. Rows are (size - 1) / 5 + 1, so size 6 gives 2. Height is both paddings,
     * plus one cell per row, plus a gap between rows; the 100 dp default stays for more than three
     * rows.
     */
    private void refreshGrid() {
        if (images.size() > 1) {
            limitTipView.setVisibility(View.GONE);
        } else {
            limitTipView.setVisibility(View.VISIBLE);
        }
        int line = (images.size() - 1) / 5 + 1;
        float length = getResources().getDimension(R.dimen.submit_moment_grid_view_width);
        float padding = getResources().getDimension(R.dimen.pic_grid_view_padding);
        float space = getResources().getDimension(R.dimen.pic_grid_view_vertical_space);

        int gvHeight = DisplayUtils.dipToPx(this, 100);
        if (line == 1) gvHeight = (int)(padding * 2 + length);
        else if (line == 2) gvHeight = (int)(padding * 2 + length * 2 + space);
        else if (line == 3) gvHeight = (int)(padding * 2 + length * 3 + space * 2);

        ViewGroup.LayoutParams gvLayoutParams = picGrid.getLayoutParams();
        gvLayoutParams.height = gvHeight;
        picGrid.setLayoutParams(gvLayoutParams);
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.funcation:
                // The minimum is checked in chars before any mode-specific submit.
                if (contentEdit.getText().length() < minWordNum) {
                    showToast("至少输入" + minWordNum + "个字");
                } else {
                    submit();
                }
                break;
            case R.id.switch_btn:
                toggleEmojiPanel();
                break;
            case R.id.keyboard_down_btn:
                hideEmojiPanel();
                break;
            case R.id.add_img:
                hideEmojiPanel();
                showAddMenu();
                break;
            case R.id.moment_et_content:
                switchBtn.setBackgroundResource(R.drawable.emoji_normal);
                break;
            case R.id.public_attr_layout:
                // Visibility choice: the two button skins are swapped and the value stored only
                // when it actually changes.
                if (permission != 1) {
                    SkinThemeManager.getInstance().addSkinAttr(publicSelect, new int[]{98}, SkinSupportType.Background);
                    SkinThemeManager.getInstance().addSkinAttr(sectionPublicSelect, new int[]{100},SkinSupportType.Background);
                    permission = 1;
                }
                break;
            case R.id.section_public_attr_layout:
                if (permission != 2) {
                    SkinThemeManager.getInstance().addSkinAttr(sectionPublicSelect, new int[]{98},SkinSupportType.Background);
                    SkinThemeManager.getInstance().addSkinAttr(publicSelect, new int[]{100},SkinSupportType.Background);
                    permission = 2;
                }
                break;
            case R.id.normal_image:
                hideEmojiPanel();
                Object tag = v.getTag();
                if (tag != null && tag instanceof MomentImage) {
                    MomentImage image = (MomentImage) tag;
                    // position was written by getView and equals the picture's index among real
                    // pictures.
                    openImagePreview(image.position);
                }
                break;
            case R.id.del_img:
                showDeleteImageDialog(v);
                break;
        }
    }

    /**
     * Video permission callbacks: granted starts the recorder, and denied closes PermissionDialog.
     */
    public void onGranted() {
        launchVideoRecorder();
    }

    public void onDenied() {
        PermissionDialog.dismiss();
    }

    /**
     * Shows the camera-and-microphone explanation dialog and forwards the user's choice to the
     * PermissionRequest as proceed or cancel.
     */
    public void requestCameraAndRecordPermission(final PermissionRequest callback) {
        PermissionDialog.show(this, "相机和录音", new PermissionDialog.PermissionDialogCallback() {
            @Override
            public void onGranted() {
                callback.proceed();
            }

            @Override
            public void onDenied() {
                callback.cancel();
            }
        });
    }

    public void onCancel() {

    }

    @Override
    public void onCameraPermissionGot() {
        super.onCameraPermissionGot();
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also hands the results to MomentPermissionHelper, so its video permission flow receives
        // them.
        MomentPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Removes the tapped picture by its grid index after confirmation. A full grid of nine
     * pictures has no add tile, so one is appended after the removal: nine pictures become eight
     * plus the tile. Eight pictures plus the tile simply become seven plus the tile.
     */
    private void showDeleteImageDialog(final View view) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("删除图片");
        dialog.setFunctionTip("确认删除该图片？");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Object tag = view.getTag();
                if (tag != null && tag instanceof MomentImage) {
                    MomentImage image = (MomentImage) tag;
                    if (images.size() == 9) {
                        MomentImage addImg = images.get(8);
                        images.remove(image.position);
                        if (!addImg.isAddView) {
                            addImg = new MomentImage("0", "");
                            addImg.isAddView = true;
                            images.add(addImg);
                        }
                    } else {
                        images.remove(image.position);
                    }
                    refreshGrid();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "del_image");
    }

    /**
     * Confirming goes back to picture mode by writing PUBLISH_MODE 0 and re-applying it. The video
     * fields are left as they are.
     */
    private void showDeleteVideoDialog() {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("删除视频");
        dialog.setFunctionTip("确认删除该视频？");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getIntent().putExtra("PUBLISH_MODE", 0);
                applyPublishMode();
            }
        });
        dialog.show(getSupportFragmentManager(), "del_video");
    }

    /**
     * Asks before leaving when there is something to lose: a picture, any text, or a visible link
     * or video section. Otherwise it finishes at once.
     */
    private void confirmExit() {
        boolean edit = false;

        View view = findViewById(com.tencent.gamehelper.codol.R.id.feed_publish_link_view);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            edit = true;
        }

        View v = findViewById(com.tencent.gamehelper.codol.R.id.feed_publish_video_view);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            edit = true;
        }

        if (images.size() > 1 || !TextUtils.isEmpty(contentEdit.getText().toString()) || edit) {
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitle("退出编辑");
            dialog.setFunctionTip("确定退出此次编辑？");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), "exit");
        } else {
            finish();
        }
    }

    /**
     * Closes both keyboard and panel. Clearing emojiPanelShown keeps the layout listener from
     * reopening the panel, which is also hidden directly here.
     */
    private void hideEmojiPanel() {
        emojiPanelShown = false;
        switchBtn.setBackgroundResource(R.drawable.emoji_normal);
        SoftKeyboardUtils.hideKeyboard(contentEdit);
        emojiLayout.setVisibility(View.GONE);
    }

    /**
     * First stage of picture publishing. It collects real pictures with their grid indices,
     * compresses them into the cache folder under userId and gameId, and passes the results to
     * uploadImages. NEED_COMPRESS defaults to true and is passed to the compressor. Nothing
     * happens when no cache directory is available.
     */
    private void compressAndSubmit() {
        boolean needCompress = getIntent().getBooleanExtra("NEED_COMPRESS", true);
        List<CompressImg> src = new ArrayList<CompressImg>();
        for (int i = 0; i < images.size(); i++) {
            MomentImage image = images.get(i);
            if (!image.isAddView) {
                CompressImg img = new CompressImg();
                img.position = i;
                img.srcPath = image.image;
                src.add(img);
            }
        }

        String cacheDir = FileUtils.getCacheDirPath();
        if (cacheDir != null && !TextUtils.isEmpty(cacheDir)) {
            // One output folder per user and game, created on demand.
            String outDir = cacheDir + "/" + userId + "/" + gameId + "/";
            File file = new File(outDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            showProgress("正在提交...");
            TLog.i("ABC", "压缩开始");
            TLog.i("ABC", "文案：" + contentEdit.getText().toString());
            // Dismissing the progress dialog re-enables publishing, whichever path dismissed it.
            setOnProgressDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    funcButton.setEnabled(true);
                }
            });

            CompressPicManager.getInstance().compressFromTim(src, outDir, new CompressPicManager.OnCompressListener() {
                @Override
                public void onSuccess(List<CompressImg> result) {
                    // Ensures a single upload per submit even if success is reported more than
                    // once; finishSubmit clears the flag.
                    if (!submitting) {
                        submitting = true;
                        uploadImages(result, true);
                    }
                }

                @Override
                public void onFailed(List<CompressImg> result, int statusCode, String msg) {
                    // Status 5 and status 1 end the submit with the compressor's message; status 5
                    // is also logged.
                    if (statusCode == 5) {
                        finishSubmit();
                        showToast(msg);
                        TLog.i("ABC", msg);
                    } else if (statusCode == 1) {
                        finishSubmit();
                        showToast(msg);
                    }
                }
            }, needCompress);
        }
    }

    /**
     * Shared end of the submit callbacks. It hides progress, re-enables publishing and clears
     * submitting in one task posted to PushManager's handler.
     */
    private void finishSubmit() {
        PushManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                funcButton.setEnabled(true);
                submitting = false;
            }
        });
    }

    /**
     * Builds one UploadFile per compressed picture, in result order, then asks CheckSignManager to
     * sign the list. The flag chooses compressed output over source paths; compressAndSubmit
     * passes true.
     */
    private void uploadImages(List<CompressImg> result, boolean cacheDir) {
        uploadFiles.clear();
        for (int i = 0; i < result.size(); i++) {
            CompressImg img = result.get(i);
            UploadFile imagePath = new UploadFile();
            imagePath.index = i;
            imagePath.width = img.width;
            imagePath.height = img.height;
            if (cacheDir) {
                imagePath.filePath = img.outPath;
            } else {
                imagePath.filePath = img.srcPath;
            }
            // Upload names are built from the user, the game and the file's MD5, with a .jpg suffix.
            imagePath.destPath = "/" + userId + "/" + gameId + "/" + ApkDownloader.getFileMd5(new File(imagePath.filePath)) + ".jpg";
            uploadFiles.add(imagePath);
        }

        CheckSignManager.getInstance().updateListSign(uploadFiles, userId, gameId, 2,
                new CheckSignManager.UpdateSignListener() {
                    @Override
                    public void Success(List<UploadFile> uploadFileList, String signature) {
                        // On success the signed list replaces uploadFiles, and a new COSClient is
                        // built only when a non-empty signature came back.
                        if (uploadFileList != null) {
                            uploadFiles = uploadFileList;
                            if (signature != null && !TextUtils.isEmpty(signature)) {
                                COSClientConfig config = new COSClientConfig();
                                config.setEndPoint(COSEndPoint.COS_GZ);
                                cosClient = new COSClient(SubmitMomentActivity.this, signature, config, SubmitMomentActivity.class.getName() + System.currentTimeMillis());
                            }
                            uploadAndPublish();
                        } else {
                            // A null list ends the submit.
                            PushManager.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    finishSubmit();
                                    TLog.i("ABC", "uploadFiles为空");
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailed(String msg) {
                        finishSubmit();
                        showToast(msg);
                    }
                });
    }

    /**
     * Uploads uploadFiles through UploadFileManager, then publishes a moment whose data is a JSON
     * array of the uploaded pictures. An empty list just ends the submit.
     */
    private void uploadAndPublish() {
        if (uploadFiles.size() > 0) {
            TLog.i("ABC", "上传到优图开始");
            UploadFileManager.getInstance().upLoadFileList(cosClient, uploadFiles, 0, uploadFiles.size(), new UploadFileManager.OnUploadListener() {
                @Override
                public void uploadSuccess(List<UploadFile> result) {
                    TLog.i("ABC", "上传到优图成功");
                    if (result.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (UploadFile file : result) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Each entry: p is the uploaded URL and s is the size as WxH, such
                                // as 1080x1920.
                                jsonObject.put("p", file.resourceUrl);
                                jsonObject.put("s", file.width + "x" + file.height);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            array.put(jsonObject);
                        }
                        String publishData = array.toString();
                        String text = contentEdit.getText().toString();
                        // Example: two spaces, then "hi", then an emoji at byte 4. The two blank
                        // bytes put the start at 2 for encoding against the trimmed text, and it
                        // is back at 4 afterwards, so the editor state is unchanged.
                        String leadingBlanks = EmojiParser.leadingBlanks(text);
                        int bytes = ChatUtil.getUtf8Length(leadingBlanks);
                        for (EmojiLink link : emojiInfos) {
                            // Every start is shifted down by the byte length of the leading
                            // blanks that trim removes, and shifted back after encoding.
                            link.start -= bytes;
                        }

                        // The trimmed text is encoded with offsets adjusted to it.
                        String text$ = EmojiParser.encodeText(text.trim(), emojiInfos);
                        String emojiLinkStr = EmojiParser.encodeLinks(emojiInfos);
                        for (EmojiLink link : emojiInfos) {
                            link.start += bytes;
                        }
                        TLog.i("ABC", "开始发布动态");
                        // publishType comes from applyPublishMode. On success the screen finishes,
                        // and a share event follows when it was launched from a share.
                        AddMomentScene scene = new AddMomentScene(userId, gameId, roleId, permission, publishType, text$, publishData, emojiLinkStr);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int resultCode, int respCode, String respMsg, JSONObject respObj, Object extra) {
                                finishSubmit();
                                if (resultCode == 0 && respCode == 0) {
                                    TLog.i("ABC", "发布动态成功");
                                    finish();
                                    if (fromShare) {
                                        showShareSuccess();
                                    }
                                } else {
                                    TLog.i("ABC", "发布动态失败");
                                    showToast(respMsg);
                                }
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    } else {
                        finishSubmit();
                    }
                }

                @Override
                public void uploadFailed(List<UploadFile> fails, int errorCode, String errorMsg) {
                    TLog.i("ABC", "上传到优图失败");
                    finishSubmit();
                    showToast(errorMsg);
                }

                @Override
                public void signOutOfDate(final List<UploadFile> OutOfDateList, final List<UploadFile> successFiles) {
                    final UploadFileManager.OnUploadListener uploadListener = this;
                    CheckSignManager.getInstance().updateListSign(OutOfDateList, userId, gameId, 1,
                            new CheckSignManager.UpdateSignListener() {
                                @Override
                                public void Success(List<UploadFile> uploadFileList, String signature) {
                                    if (uploadFileList != null) {
                                        OutOfDateList.clear();
                                        OutOfDateList.addAll(uploadFileList);
                                        if (signature != null && !TextUtils.isEmpty(signature)) {
                                            COSClientConfig config = new COSClientConfig();
                                            config.setEndPoint(COSEndPoint.COS_GZ);
                                            cosClient = new COSClient(SubmitMomentActivity.this, signature, config, SubmitMomentActivity.class.getName() + System.currentTimeMillis());
                                        }
                                        UploadFileManager.getInstance().upLoadFileList(cosClient, OutOfDateList, successFiles, 2, OutOfDateList.size() + successFiles.size(), uploadListener);
                                    } else {
                                        finishSubmit();
                                        TLog.i("ABC", "uploadFiles为空");
                                    }
                                }
                                @Override
                                public void onFailed(String msg) {
                                    finishSubmit();
                                }
                            });
                }
            });
        } else {
            finishSubmit();
        }
    }

    /**
     * Same duration fallbacks as the picked-video check. The recorder reports back as request 4.
     */
    private void launchVideoRecorder() {
        int shortDuration = GlobalPreferences.getInstance().getIntOrDefault("MOMENT_VIDEO_SHORT_DURATION", 2);
        int limitDuration = GlobalPreferences.getInstance().getIntOrDefault("MOMENT_VIDEO_LIMIT_DURATION", 10);
        shortDuration = shortDuration <= 0 ? 2 : shortDuration;
        limitDuration = limitDuration <= 0 ? 10 : limitDuration;
        MomentVideoActivity.start(this, 4, shortDuration, limitDuration);
    }

    /**
     * Needs an app that handles image capture and a created temp file; if either is missing, a
     * toast is shown. The file URI goes in EXTRA_OUTPUT, and the result arrives as request 0.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast(getString(R.string.msg_no_camera));
            return;
        }
        try {
            cameraFile = FileUtils.createImageFile(this);
        } catch (IOException e) {
            TLog.e(TAG, "", e);
        }
        if (cameraFile == null || !cameraFile.exists()) {
            showToast(getString(R.string.error_image_not_exist));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardUtils.hideKeyboard(contentEdit);
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiPanelShown = false;
            emojiLayout.setVisibility(View.GONE);
            switchBtn.setBackgroundResource(R.drawable.emoji_normal);
            return;
        }
        confirmExit();
    }

    /**
     * Reads the current PUBLISH_MODE and FROM_SHARE extras and shows one of the picture, link and
     * video sections, with publishType 2, 6 or 3. Any other mode, including the -1 default, leaves
     * the sections and publishType untouched. Link and video enable publishing directly; picture
     * mode relies on the grid.
     */
    private void applyPublishMode() {
        Intent intent = getIntent();
        publishMode = intent.getIntExtra("PUBLISH_MODE", -1);
        fromShare = intent.getBooleanExtra("FROM_SHARE", false);
        View normal = findViewById(com.tencent.gamehelper.codol.R.id.feed_publish_normal_view);
        View link = findViewById(com.tencent.gamehelper.codol.R.id.feed_publish_link_view);
        View video = findViewById(com.tencent.gamehelper.codol.R.id.feed_publish_video_view);
        switch (publishMode) {
            case 0:
                // 图片
                publishType = 2;
                normal.setVisibility(View.VISIBLE);
                link.setVisibility(View.GONE);
                video.setVisibility(View.GONE);
                initImageView();
                break;
            case 1:
                // 外链
                funcButton.setEnabled(true);
                publishType = 6;
                normal.setVisibility(View.GONE);
                link.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
                initLinkView();
                break;
            case 2:
                // 视频
                publishType = 3;
                funcButton.setEnabled(true);
                normal.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                initVideoView();
                break;
        }
    }

    private void initLinkView() {
        Intent intent = getIntent();
        // Expects the JSON written by putShareExtras. A missing extra or bad JSON leaves the link
        // view blank.
        String publishData = intent.getStringExtra("publishData");
        try {
            JSONObject jsonObject = new JSONObject(publishData);
            String icon = jsonObject.optString("icon");
            String summary = jsonObject.optString("summary");
            final String buttonData = jsonObject.optString("button");
            TextView linkTitle = (TextView) findViewById(R.id.link_title);
            ImageView linkPic = (ImageView) findViewById(R.id.link_pic);
            linkTitle.setText(summary);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.def_link)
                    .showImageForEmptyUri(R.drawable.def_link)
                    .cacheOnDisc(true)
                    .cacheInMemory(true).build();
            ImageLoader.getInstance().displayImage(icon, linkPic, options);
            // The optional isVideo flag shows the video marker on the link card.
            boolean isVideo = jsonObject.optBoolean("isVideo");
            if (isVideo) {
                View view = findViewById(R.id.link_video);
                view.setVisibility(View.VISIBLE);
            }
            // Tapping the link card parses the stored button JSON into a ButtonInfo and routes it
            // for the current game; bad JSON is only logged.
            findViewById(R.id.feed_publish_link_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject jsonObject = new JSONObject(buttonData);
                        ButtonInfo linkBtn = new ButtonInfo(jsonObject);
                        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                        ActionRouter.dispatch(getApplicationContext(), gameInfo, linkBtn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cover without caching, since a picked video's cover is always the same
     * THUMBNAIL_PATH file, rewritten on each pick. The delete icon asks before leaving video mode.
     */
    private void initVideoView() {
        ImageView view = (ImageView) findViewById(R.id.feed_video_img);
        if (view != null) {
            ImageDisplayHelper.displayWithoutCache("file://" + coverPath, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            view = (ImageView) findViewById(R.id.feed_video_del);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteVideoDialog();
                    }
                });
            }
        }
    }

    /**
     * Adds the pictures listed under images in the publishData extra, once per activity, using the
     * nine-entry rule, and enables publishing. A missing extra, bad JSON or a missing array is
     * caught and changes nothing.
     */
    private void initImageView() {
        Intent intent = getIntent();
        String publishData = intent.getStringExtra("publishData");
        try {
            JSONObject jsonObject = new JSONObject(publishData);
            JSONArray imgArray = jsonObject.optJSONArray("images");
            if (!intentImagesAdded && imgArray.length() > 0) {
                intentImagesAdded = true;
                funcButton.setEnabled(true);
                for (int i = 0; i < imgArray.length(); i++) {
                    String img = imgArray.optString(i);
                    if (images.size() < 9) {
                        MomentImage momentImage = new MomentImage("0", img);
                        images.add(images.size() - 1, momentImage);
                    } else {
                        if (images.size() == 9 && images.get(8).isAddView) {
                            MomentImage momentImage = new MomentImage("0", img);
                            images.set(8, momentImage);
                        }
                        break;
                    }
                }
                refreshGrid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on publishMode. Link and video disable the button and publish directly. Any other
     * mode, including 0 and -1, needs at least one picture, meaning an adapter count above the add
     * tile.
     */
    private void submit() {
        switch (publishMode) {
            case 1:
                funcButton.setEnabled(false);
                publishText();
                break;
            case 2:
                funcButton.setEnabled(false);
                publishVideo();
                break;
            default:
                if (picAdapter.getCount() <= 1) {
                    showToast("必须选择一张图片！");
                } else {
                    funcButton.setEnabled(false);
                    compressAndSubmit();
                }
                break;
        }
    }

    /**
     * Link publish: the publishData JSON written by putShareExtras is sent as the moment data. The
     * text is encoded with the current offsets and then trimmed.
     */
    private void publishText() {
        Intent intent = getIntent();
        String publishData = intent.getStringExtra("publishData");
        String text = contentEdit.getText().toString();
        String text$ = EmojiParser.encodeText(text, emojiInfos);
        String emojiLinkStr = EmojiParser.encodeLinks(emojiInfos);
        AddMomentScene scene = new AddMomentScene(userId, gameId, roleId, permission, publishType, text$.trim(), publishData, emojiLinkStr);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int resultCode, int respCode, String respMsg, JSONObject respObj, Object extra) {
                finishSubmit();
                if (resultCode == 0 && respCode == 0) {
                    TLog.i("ABC", "发布动态成功");
                    finish();
                    if (fromShare) {
                        showShareSuccess();
                    }
                } else {
                    TLog.i("ABC", "发布动态失败");
                    showToast(respMsg);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Video publish in three steps: get an upload signature for the account, upload the file and
     * cover with TXUGCPublish, then send AddMomentScene with the video's metadata. Each failure
     * ends in finishSubmit, and the progress dialog's dismiss re-enables the button.
     */
    private void publishVideo() {
        showProgress("正在提交...");
        setOnProgressDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                funcButton.setEnabled(true);
            }
        });
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        TLog.d(TAG, "MomentVideoUploadSignScene req, userid=" + accountInfo.userId);
        // The account user id is parsed to a long for the signature request.
        VideoUploadSignNetScene scene= new VideoUploadSignNetScene(StringUtils.parseDigitsLong(accountInfo.userId), accountInfo.token);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int resultCode, int respCode, String respMsg, JSONObject respObj, Object extra) {
                if (resultCode == 0 && respCode == 0) {
                    if (respObj != null) {
                        String sign = respObj.optString("data");
                        TLog.d(TAG, "MomentVideoUploadSignScene return, sign received");
                        if (ugcPublisher != null) {
                            final TXRecordCommon.TXPublishParam param = new TXRecordCommon.TXPublishParam();
                            // Before upload the file is renamed to the current milliseconds plus
                            // its suffix, for example clip.mp4 to <millis>.mp4. renamed[0] holds
                            // clip only when the rename worked.
                            final String[] renamed = renameWithSuffix(videoPath, null);
                            if (renamed[0] != null) {
                                videoPath = renamed[1];
                            }
                            param.signature = sign;
                            param.videoPath = videoPath;
                            param.coverPath = coverPath;
                            ugcPublisher.setListener(new TXRecordCommon.ITXVideoPublishListener() {
                                @Override
                                public void onPublishProgress(long uploadBytes, long totalBytes) {

                                }

                                @Override
                                public void onPublishComplete(TXRecordCommon.TXPublishResult txPublishResult) {
                                    // Renames the file back to its original base name once the
                                    // upload ends, whatever the outcome.
                                    if (renamed != null && renamed[0] != null) {
                                        String[] rename = renameWithSuffix(videoPath, renamed[0]);
                                        videoPath = rename[1];
                                    }
                                    // A null result, like a non-zero retCode, ends the submit
                                    // without publishing.
                                    if (txPublishResult == null) {
                                        finishSubmit();
                                    } else if (txPublishResult.retCode == 0) {
                                        TLog.d(TAG, "TXUGCPublish success, url="+txPublishResult.videoURL+" id="+txPublishResult.videoId);
                                        // Same leading-blank offset shift as in uploadAndPublish,
                                        // undone after encoding.
                                        String text = contentEdit.getText().toString();
                                        String leadingBlanks = EmojiParser.leadingBlanks(text);
                                        int bytes = ChatUtil.getUtf8Length(leadingBlanks);
                                        for (EmojiLink link : emojiInfos) {
                                            link.start -= bytes;
                                        }
                                        String text$ = EmojiParser.encodeText(text.trim(), emojiInfos);
                                        String emojiLinkStr = EmojiParser.encodeLinks(emojiInfos);
                                        for (EmojiLink link : emojiInfos) {
                                            link.start += bytes;
                                        }
                                        // Moment data: frame size, orientation code, whole-second
                                        // duration, and the cover URL, video id and video URL
                                        // returned by the upload.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("width", videoWidth);
                                            jsonObject.put("height", videoHeight);
                                            jsonObject.put("orientation", videoOrientation);
                                            jsonObject.put("duration", videoDuration);
                                            jsonObject.put("thumb", txPublishResult.coverURL);
                                            jsonObject.put("originalVid", txPublishResult.videoId);
                                            jsonObject.put("originalUrl", txPublishResult.videoURL);
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        AddMomentScene addMomentScene = new AddMomentScene(userId, gameId, roleId, permission, publishType, text$, jsonObject.toString(), emojiLinkStr);
                                        addMomentScene.setListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(int resultCode, int respCode, String respMsg, JSONObject respObj, Object extra) {
                                                finishSubmit();
                                                if (resultCode == 0 && respCode == 0) {
                                                    TLog.d(TAG, "发布视频动态成功");
                                                    finish();
                                                } else {
                                                    TLog.e(TAG, "发布视频动态失败");
                                                    showToast(respMsg);
                                                }
                                            }
                                        });
                                        SceneCenter.getInstance().send(addMomentScene);
                                    } else {
                                        finishSubmit();
                                        TLog.e(TAG, "TXUGCPublish error, code=" + txPublishResult.retCode + " msg=" + txPublishResult.descMsg);
                                    }
                                }
                            });
                            ugcPublisher.publishVideo(param);
                        }
                    } else {
                        finishSubmit();
                    }
                } else {
                    finishSubmit();
                    TLog.e(TAG, "MomentVideoUploadSignScene return error, code="+respCode+" msg="+respMsg);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Notifies ON_SHARE_RESULT listeners with share type 8 and a success flag, then shows a
     * success toast.
     */
    private void showShareSuccess() {
        ShareEvent shareEvent = new ShareEvent();
        shareEvent.success = true;
        shareEvent.shareType = 8;
        EventCenter.getInstance().postEvent(EventId.ON_SHARE_RESULT, shareEvent);
        TGTToast.showToast("分享动态成功！");
    }

    /**
     * Returns the _data column of the first row matched by selection. It returns null when the
     * query gives no cursor or no rows. All columns are requested.
     */
    private String queryDataColumn(Uri uri, String selection) {
        String dataPath = null;
        String projection = MediaStore.MediaColumns.DATA;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection);
                dataPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return dataPath;
    }

    /**
     * Maps a content URI to a file path. On KitKat and later, a media-provider document id such as
     * video:42 becomes the selection _id=42 on external videos. A download document's numeric id
     * is appended to public_downloads, and other content URIs are queried directly. Document URIs
     * from other authorities, and non-content URIs on KitKat and later, return an empty string.
     */
    private String getPathFromUri(Uri uri) {
        String dataPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Video.Media._ID + "=" + id;
                    dataPath = queryDataColumn(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri uriContent = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    dataPath = queryDataColumn(uriContent, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                dataPath = queryDataColumn(uri, null);
            }
        } else {
            dataPath = queryDataColumn(uri, null);
        }
        return dataPath;
    }

    /**
     * A null or file scheme gives the URI path as it is, and content goes through getPathFromUri.
     * Any other scheme, or a null URI, gives null.
     */
    private String getPathFromResolved(Context context, Uri uri) {
        String resolvedPath;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                resolvedPath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                resolvedPath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                resolvedPath = getPathFromUri(uri);
            } else {
                resolvedPath = null;
            }
        } else {
            resolvedPath = null;
        }
        return resolvedPath;
    }

    /**
     * Renames input within its folder to base plus the original suffix, or to the current
     * milliseconds when base is null. Returns {old base name, new path} on success. It returns
     * {null, null} when the rename fails or throws; for example, a name with no dot makes
     * substring throw.
     */
    private String[] renameWithSuffix(String input, String base) {
        String[] res = new String[2];
        String newPath = null;
        String baseName = null;

        try {
            File file = new File(input);
            String name = file.getName();
            String path = file.getParent();
            int dotIndex = name.lastIndexOf(".");
            baseName = name.substring(0, dotIndex);
            String suffix = name.substring(dotIndex, name.length());

            long time = System.currentTimeMillis();
            String filename = base == null ? ("" + time) : base;
            File newVideoFile = new File(path + File.separator + filename + suffix);
            boolean renamed = file.renameTo(newVideoFile);
            String newVideoPath = newVideoFile.getPath();
            if (!renamed) {
                baseName = null;
            } else {
                newPath = newVideoPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseName = null;
        }

        res[0] = baseName;
        res[1] = newPath;
        return res;
    }
}
