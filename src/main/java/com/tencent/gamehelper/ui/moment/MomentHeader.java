package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.CheckSignManager;
import com.tencent.gamehelper.manager.CompressPicManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.UploadFileManager;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.MomentHomeScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SetMomentBgPicScene;
import com.tencent.gamehelper.storage.MomentPersonalStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.clipimage.ClipImageActivity;
import com.tencent.gamehelper.ui.moment.common.BadgeSpan;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈头部
 */
public class MomentHeader implements View.OnClickListener, EventListener {

    public static String appFilesDir = null;

    private Activity activity = null;

    private Fragment fragment = null;

    private MomentParams headerParams = null;

    private View headerView = null;

    private ImageView backgroundView = null;

    private ComAvatarViewGroup avatarView = null;

    private TextView nameView = null;

    private TextView levelView = null;

    private TextView nameTagView = null;

    private View newMsgLayout;

    private CircleImageView newMsgAvatarView;

    private TextView newMsgCountView;

    private BadgeSpan.BadgeStyle levelSpanStyle;

    private EventBinder eventRegistry = null;

    private MyImageLoader imageLoader = null;

    private Dialog cameraDialog = null;

    private ImageView vipTagView;

    private File photoFile = null;

    private int unreadCount;

    public MomentHeader(Fragment fragment, MomentParams params) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.headerParams = params;
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_moment_header, null);

        backgroundView = (ImageView) headerView.findViewById(R.id.header_background);

        avatarView = (ComAvatarViewGroup) headerView.findViewById(R.id.com_avatar);
        int len = DisplayUtils.dipToPx(activity, 52);
        avatarView.resizeAvatar(len, len);
        avatarView.setOnClickListener(this);

        nameView = (TextView) headerView.findViewById(R.id.name);
        nameView.setOnClickListener(this);
        nameTagView = (TextView) headerView.findViewById(R.id.name_tag);
        nameTagView.setOnClickListener(this);
        vipTagView = (ImageView) headerView.findViewById(R.id.vip_tag);
        vipTagView.setOnClickListener(this);

        levelView = (TextView) headerView.findViewById(R.id.level);

        appFilesDir = activity.getFilesDir().getAbsolutePath();
        imageLoader = MyImageLoader.getInstance(activity, MyImageLoader.Type.FREQUENT);

        newMsgAvatarView = (CircleImageView) headerView.findViewById(R.id.iv_newmsg_avatar);
        newMsgCountView = (TextView) headerView.findViewById(R.id.tv_newmsg_count);
        newMsgLayout = headerView.findViewById(R.id.ll_newmsg);

        levelSpanStyle = new BadgeSpan.BadgeStyle()
                .setFillColor(ContextCompat.getColor(activity, R.color.white))
                .setTextColor(ContextCompat.getColor(activity, R.color.c2))
                .setStrokeColor(ContextCompat.getColor(activity, R.color.c2))
                .setCornerRadius(6)
                .setMarginLeft(0)
                .setMarginRight(0)
                .setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.t7))
                .setIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.crown_normal))
                .setIconOffsetY(DisplayUtils.dipToPx(activity, 2))
                .setIconSpacing(DisplayUtils.dipToPx(activity, 1));


        registerEvents();
    }

    public View getView() {
        return headerView;
    }

    public void setupBackgroundClick() {
        backgroundView.setOnClickListener(this);
    }

    private void registerEvents() {
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_STG_MOMENT_PERSONAL_ADD, MomentHeader.this);
        eventRegistry.bind(EventId.ON_STG_MOMENT_PERSONAL_MOD, MomentHeader.this);
        eventRegistry.bind(EventId.ON_REMIND_MSG_RECEIVE, MomentHeader.this);
        eventRegistry.bind(EventId.ON_REMIND_MSG_VISITED, MomentHeader.this);
        eventRegistry.bind(EventId.ON_MOMENT_UNREAD_NUM, MomentHeader.this);
        eventRegistry.bind(EventId.ON_STG_MOMENT_NEW_MSG_REFRESH, MomentHeader.this);
        MomentPersonalData data = getPersonalData();
        if (data != null) {
            bindData(data);
        }

        requestPersonalInfo();
    }

    private MomentPersonalData getPersonalData() {
        long userId = headerParams.targetUserId;
        if (headerParams.commentType == 5) {
            userId = headerParams.userId;
        }
        List<MomentPersonalData> items = MomentPersonalStorage.getInstance().getSelectItemList(
                "f_userId = ?",
                new String[]{userId + ""}
        );
        MomentPersonalData data = null;
        if (items != null && items.size() > 0) {
            data = items.get(0);
        }
        return data;
    }

    public void requestPersonalInfo() {
        long targetUserId = headerParams.targetUserId;
        if (headerParams.commentType == 5) {
            targetUserId = headerParams.userId;
        }
        MomentHomeScene scene = new MomentHomeScene(headerParams.userId, targetUserId,headerParams.gameId,headerParams.commentType);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                if (errType == 0 && errCode == 0) {
                    JSONObject responseData = response.optJSONObject("data");
                    if (headerParams.commentType == 5 && responseData != null) {
                        unreadCount = responseData.optInt("unreadNum");
                        String count = StringUtils.formatCount(unreadCount);
                        String icon = responseData.optString("lastRoleIcon");
                        updateNewMsgView(icon, count);
                    }

                    /*
                    非自己好友主页得到回包之后，修改主页的显示效果
                     */
                    if (headerParams.commentType == 2) {
                        final MomentPersonalData data = getPersonalData();
                        if (data != null && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View addlayout = activity.findViewById(R.id.add_friend_layout);
                                    Button btn = (Button) activity.findViewById(R.id.add_friend_btn);
                                    ViewGroup view = (ViewGroup) activity.findViewById(R.id.swipe_container);
                                    if (data.f_canAdd > 0 && addlayout != null && btn != null && view != null) {
                                        try {
                                            addlayout.setVisibility(View.VISIBLE);
                                            btn.setText(data.f_canAddTip);
                                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                                            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.moment_add_friend_height);
                                            view.setLayoutParams(params);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    public void bindData(MomentPersonalData data) {
        String name = RemarkManager.getInstance().getRemarkByUserId(StringUtils.parseLong(data.f_userId), data.f_name);
        nameView.setText(name);
        if (!TextUtils.isEmpty(data.f_nickNameColor)) {
            int colorId = StringUtils.parseColorId(data.f_nickNameColor);
            nameView.setTextColor(colorId);
        }
        if (!TextUtils.isEmpty(data.f_vipTips)) {
            vipTagView.setVisibility(View.VISIBLE);
        } else {
            vipTagView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.f_userLevel)) {
            nameTagView.setVisibility(View.VISIBLE);

            // 设置角标
            SpannableStringBuilder levelName = new SpannableStringBuilder();
            levelName.append(data.f_userLevel);
            levelName.setSpan(new BadgeSpan(levelSpanStyle), 0, levelName.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            nameTagView.setText("");
            nameTagView.append(levelName);
        } else {
            nameTagView.setVisibility(View.GONE);
        }

        levelView.setText(data.f_describe);

        RoleInfo role = RoleInfo.fromMomentData(data);
        avatarView.bind(activity, role);
        avatarView.findViewById(R.id.avatar).setOnClickListener(this);

        if (headerParams.userId == headerParams.targetUserId || headerParams.commentType == 5) {
            File customFile = new File(appFilesDir + "/momentBg.jpg");
            if (customFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(customFile.getAbsolutePath());
                backgroundView.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage(data.f_background, backgroundView, MyImageLoader.displayOptions);
            }
        } else {
            imageLoader.displayImage(data.f_background, backgroundView, MyImageLoader.displayOptions);
        }
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                photoFile = FileUtils.createImageFile(activity);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (photoFile != null && photoFile.exists()) {
                intent.putExtra("output", Uri.fromFile(photoFile));
                fragment.startActivityForResult(intent, 10011);
            } else {
                TGTToast.showToast(activity.getResources().getString(R.string.error_image_not_exist));
            }

        } else {
            TGTToast.showToast(activity.getResources().getString(R.string.msg_no_camera));
        }
    }

    @Override
    public void onClick(View v) {
        MomentPersonalData data = getPersonalData();
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.com_avatar:
            case R.id.name:
                if (headerParams.commentType == 5) {
                    MomentNavigator.openMomentMain(
                            activity,
                            headerParams.userId,
                            headerParams.userId,
                            headerParams.commentType
                    );
                } else if (data != null) {
                    MomentNavigator.openFromParams(activity, headerParams, headerParams.targetUserId, data.f_jumpType);
                }
                break;
            case R.id.header_background:
                showPhotoDialog();
                break;
            case R.id.take_photos:
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).requestCameraPermission();
                } else {
                    throw new RuntimeException("not subclass of baseFramgent");
                }
                cameraDialog.dismiss();
                break;
            case R.id.photograph:
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                intent.putExtra("EXTRA_SELECT_MODE", 0);
                intent.putExtra("EXTRA_SHOW_CAMERA", false);
                intent.putExtra("EXTRA_SHOW_PREVIEW", false);
                intent.putExtra("EXTRA_IS_DIRECT_SELECT_MODE", true);
                fragment.startActivityForResult(intent, 10086);
                cameraDialog.dismiss();
                break;
            case R.id.vip_tag:
                new VipTipsPopup(activity, data.f_vipTips).show(v);
                break;
            default:
                break;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10086) {
            if (data != null) {
                String path = data.getStringExtra("imgUri");
                if (path != null) {
                    startClipActivity(path);
                }
            }

        } else if (requestCode == 10011) {
            if (photoFile != null) {
                startClipActivity(photoFile.getAbsolutePath());
            }
        } else if (requestCode == 10000) {
            if (data != null) {
                String path = data.getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
                if (path != null) {
                    compressPhoto(path);
                }
            }
        }
    }

    private void startClipActivity(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", filePath);
        intent.putExtra("KEY_CROP_IMAGE_RESULT_NAME", fileName);
        intent.putExtra("shapeType", 1);
        fragment.startActivityForResult(intent, 10000);
    }

    private void compressPhoto(String imgPath) {
        List<CompressImg> compressImgs = new ArrayList<>();
        CompressImg compressImg = new CompressImg();
        compressImg.position = 0;
        compressImg.srcPath = imgPath;
        compressImgs.add(compressImg);
        CompressPicManager.getInstance().compressFromTim(
                compressImgs,
                appFilesDir,
                new CompressPicManager.OnCompressListener() {
                    @Override
                    public void onSuccess(List<CompressImg> compressImgs) {
                        if (compressImgs != null && compressImgs.size() > 0) {
                            Log.i("MomentHeader", "compress photo success.");
                            CompressImg compressImg = compressImgs.get(0);

                            File tmpFile = new File(compressImg.outPath);
                            final File momentBg = new File(tmpFile.getParent() + "/momentBg.jpg");
                            if (momentBg.exists()) {
                                momentBg.delete();
                            }
                            tmpFile.renameTo(momentBg);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapFactory.decodeFile(momentBg.getAbsolutePath());
                                    backgroundView.setImageBitmap(bitmap);
                                }
                            });

                            checkSignAndUpload(momentBg.getAbsolutePath(), compressImg.width, compressImg.height);

                        }
                    }

                    @Override
                    public void onFailed(List<CompressImg> compressImgs, int status, String errorMsg) {
                        Log.w("MomentHeader", "compress photo failed. errorMsg：" + errorMsg);
                        TGTToast.showToast("图片压缩失败", Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    private void checkSignAndUpload(String filePath, int width, int height) {
        List<UploadFile> uploadFiles = new ArrayList<>();
        UploadFile poster = new UploadFile();
        poster.index = 0;
        poster.filePath = filePath;
        poster.width = width;
        poster.height = height;

        String fileMd5 = ApkDownloader.getFileMd5(new File(filePath));
        //上传路径
        poster.destPath = "/" + headerParams.userId + "/" + headerParams.gameId + "/" + fileMd5 + ".jpg";
        uploadFiles.add(poster);

        CheckSignManager.getInstance().updateListSign(
                uploadFiles,
                String.valueOf(headerParams.userId),
                headerParams.gameId,
                1,
                new CheckSignManager.UpdateSignListener() {
                    @Override
                    public void Success(List<UploadFile> uploadFiles, String sign) {
                        if (uploadFiles.size() > 0) {
                            Log.i("MomentHeader", "Check sign success");
                            COSClientConfig config = new COSClientConfig();
                            config.setEndPoint(COSEndPoint.COS_GZ);
                            COSClient cosClient = new COSClient(activity, sign, config, SubmitMomentActivity.class.getName() + System.currentTimeMillis());
                            uploadToCos(cosClient, uploadFiles.get(0));
                        } else {
                            Log.w("MomentHeader", "Check sign failed, uploadFiles empty!");
                        }
                    }

                    @Override
                    public void onFailed(String returnMsg) {
                        Log.w("MomentHeader", "Check sign failed, returnMsg:" + returnMsg);
                    }
                }
        );
    }

    private void uploadToCos(COSClient cosClient, UploadFile uploadFile) {
        UploadFileManager.getInstance().upLoadFile(
                cosClient,
                uploadFile,
                3,
                new UploadFileManager.OnUploadListener() {
                    @Override
                    public void uploadSuccess(List<UploadFile> uploadFiles) {
                        if (uploadFiles != null && uploadFiles.size() > 0) {
                            UploadFile uploadFile = uploadFiles.get(0);
                            Log.i("MomentHeader", "Upload Success, url:" + uploadFile.resourceUrl);
                            SetMomentBgPicScene scene = new SetMomentBgPicScene(
                                    String.valueOf(headerParams.userId),
                                    headerParams.gameId,
                                    uploadFile.resourceUrl
                            );
                            scene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data, Object extra) {
                                    requestPersonalInfo();
                                }
                            });
                            SceneCenter.getInstance().send(scene);
                        }
                    }

                    @Override
                    public void uploadFailed(List<UploadFile> uploadFiles, int status, String errorMsg) {
                        Log.w("MomentHeader", "uploadFailed, errorCode:" + status + ", errorMsg:" + errorMsg);
                    }

                    @Override
                    public void signOutOfDate(List<UploadFile> uploadFiles, List<UploadFile> outFiles) {
                        // TODO 需要添加逻辑
                        Log.w("MomentHeader", "signOutOfDate!");
                    }
                }
        );
    }

    @Override
    public void eventProc(EventId id, Object pvParam) {
        try {
            switch (id) {
                case ON_STG_MOMENT_PERSONAL_ADD:
                case ON_STG_MOMENT_PERSONAL_MOD:
                    final MomentPersonalData data = getPersonalData();
                    if (data != null) {
                        if (Long.valueOf(data.f_userId) == headerParams.userId) {
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                                    .cacheOnDisc(false)
                                    .cacheInMemory(false)
                                    .build();
                            Bitmap bitmap = imageLoader.loadImageSync(
                                    data.f_background,
                                    options
                            );
                            if (bitmap != null) {
                                File destFile = new File(appFilesDir + "/momentBg.jpg");
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                FileOutputStream fos = null;
                                try {
                                    destFile.createNewFile();
                                    fos = new FileOutputStream(destFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindData(data);
                            }
                        });
                    }
                    break;
                case ON_REMIND_MSG_RECEIVE:
                    try {
                        if (headerParams.commentType == 5 && pvParam != null && pvParam instanceof JSONObject) {
                            JSONObject json = (JSONObject) pvParam;
                            String type = json.optString("messageType");
                            if ("momentRemind".equals(type)) {
                                int gameId = json.optInt("gameId");
                                if (headerParams.commentType == 0 && gameId != headerParams.gameId) {
                                    //被回复的评论通知对应的游戏Id需跟主页传入的游戏Id一致
                                    break;
                                }
                                JSONArray links = json.optJSONArray("links");
                                if (links != null) {
                                    if (links.length() >= 1) {
                                        JSONArray linkData = links.optJSONArray(0);
                                        if (linkData != null && linkData.length() >= 4) {
                                            JSONObject payload = new JSONObject(linkData.optString(3));
                                            JSONObject param = payload.optJSONObject("param");
                                            if (param != null) {
                                                unreadCount += param.optInt("incrNum");
                                                String count = StringUtils.formatCount(unreadCount);
                                                String icon = param.optString("fromIcon");
                                                updateNewMsgView(icon, count);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ON_REMIND_MSG_VISITED:
                    if (pvParam != null && pvParam instanceof MsgInfo) {
                        MsgInfo msgInfo = (MsgInfo) pvParam;
                        RemindMsg msg = RemindMsgStorage.getInstance().getRemindMsgBySvrId(msgInfo.f_svrId);
                        if (msg != null && "momentRemind".equals(msg.f_messageType)) {
                            JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
                            if (jsonObject != null) {
                                int gameId = jsonObject.optInt("gameId");
                                if (headerParams.commentType == 0 && gameId != headerParams.gameId) {
                                    //被回复的评论通知对应的游戏Id需跟主页传入的游戏Id一致
                                    break;
                                }
                                JSONObject param = jsonObject.optJSONObject("param");
                                if (param != null && jsonObject.optBoolean("isLocalCombineMsg")) {
                                    unreadCount = 0;
                                    updateNewMsgView("", "");
                                }
                            }
                        }
                    }
                    break;
                case ON_MOMENT_UNREAD_NUM:
                    if (pvParam != null && pvParam instanceof JSONObject) {
                        JSONObject jo = (JSONObject) pvParam;
                        unreadCount = jo.optInt("unreadNum");
                        String count = StringUtils.formatCount(unreadCount);
                        String icon = jo.optString("lastRoleIcon");
                        updateNewMsgView(icon, count);
                    }
                    break;
                case ON_STG_MOMENT_NEW_MSG_REFRESH:
                    unreadCount = 0;
                    updateNewMsgView("", "");
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public void unregisterEvents() {
        eventRegistry.unbindAll();
    }

    private void updateNewMsgView(final String icon, final String count) {
        PushManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (unreadCount > 0) {
                    newMsgLayout.setVisibility(View.VISIBLE);
                    newMsgCountView.setText(activity.getString(R.string.moment_unread_count, count));
                    ImageLoader.getInstance().displayImage(icon, newMsgAvatarView);
                    newMsgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unreadCount = 0;
                            Intent intent = new Intent(activity, MessageMomentActivity.class);
                            activity.startActivity(intent);
                            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_NEW_MSG_READ, true);
                            newMsgLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    newMsgLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showPhotoDialog() {
        if (cameraDialog == null) {
            cameraDialog = new Dialog(activity, R.style.loading_dialog);
            View photoView = LayoutInflater.from(activity).inflate(R.layout.dialog_moment_header, null);
            photoView.findViewById(R.id.take_photos).setOnClickListener(this);
            photoView.findViewById(R.id.photograph).setOnClickListener(this);
            cameraDialog.setContentView(photoView);
            cameraDialog.setCancelable(true);
        }
        cameraDialog.show();
    }

}
