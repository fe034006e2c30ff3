/*
 * Shows an incoming image chat message with its sender's avatar and nickname, and an optional
 * recruiting tail. bindView calls loadImage, which either loads the picture at once or shows a
 * tap-to-load placeholder. It loads at once when the net type is 4, when the auto-load preference
 * is set, or when the message payload already has "display". imageLoadingListener writes "display"
 * into the stored payload the first time a load starts, so later binds of that message load
 * without asking. Taps go through loadClickListener, which may first ask for the auto-load
 * preference in a dialog. It then calls openImageViewer, which collects the image messages of the
 * current conversation and opens a pager at this message.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.image.ImageMsgInfo;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NetImgLeftItemView extends ChatItemView {

    /**
     * Used for resources, the preference dialog and launching the viewer.
     */
    private Context context;
    private DisplayImageOptions displayOptions;
    private MyImageLoader imageLoader;
    private View contentView;
    private GifImageView imageView;
    /**
     * Parsed anew from the message payload on each loadImage call, and read later by the click and
     * retry handlers.
     */
    private ImageMsgInfo imageInfo;
    private ProgressBar loadingBar;

    private View tailFrame;
    private ImageView tailIcon;
    private TextView tailText;

    @Override
    protected int getLayoutId() {
        return R.layout.chat_left_net_img_view;
    }

    @Override
    protected void bindView() {
        // Nothing is bound unless both itemData and its msgInfo are present.
        if (itemData != null) {
            if (itemData.msgInfo != null) {
                // Cleared first so that, if this view is bound again, a tail from an earlier
                // message does not remain.
                tailFrame.setVisibility(View.GONE);
                tailFrame.setOnClickListener(null);
                imageView.setTag(R.id.long_click,itemData.msgInfo);
                imageView.setOnLongClickListener(longClickListener);
                loadImage();
                MsgInfo msgInfo = itemData.msgInfo;
                RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
                bindAvatarGroup(roleInfo, avatarGroup);
                // Sender info is shown only for these msgType values. In a group, only msgType 0
                // binds a sender; other types bind nothing here.
                if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1 || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
                    if (msgInfo.f_groupId == 0) {//私聊
                        bindCommon(msgInfo);
                    } else if (msgInfo.f_msgType == 0) {
                        if (msgInfo.f_fromRoleRank == 5) {//陌生人
                            bindStranger(msgInfo);
                        } else {
                            bindMember(msgInfo);
                            nickNameGroup.setNicknameColor(getResources().getColor(R.color.chat_name_color));
                        }
                    }
                }else{
                    // For other message types, the info frame is hidden and the content margins
                    // are zeroed, so the image sits flush.
                    contentLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    contentView.setLayoutParams(params);
                }
                // The tail is shown when f_btGroupId is positive, unless the relationship type is
                // 13. The group id travels in the tag for the inherited clickListener.
                if ((roleFriendShip == null || roleFriendShip.f_type != 13) && itemData.msgInfo.f_btGroupId > 0) {
                    tailFrame.setVisibility(View.VISIBLE);
                    tailIcon.setImageResource(R.drawable.btn_black_pressed);
                    tailText.setText("开黑招募中");
                    tailFrame.setTag(itemData.msgInfo.f_btGroupId);
                    tailFrame.setOnClickListener(clickListener);
                }
            }
        }
    }

    @Override
    protected void initView() {
        // findViews runs first; the lookups below then fill this class's own views and the
        // inherited contentLayout.
        findViews();
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        contentView = findViewById(R.id.left_content_view);
        imageView = (GifImageView) findViewById(R.id.chat_img_left);
        loadingBar = (ProgressBar) findViewById(R.id.pb_left_loading);
        tailFrame = findViewById(R.id.tail_frame);
        tailIcon = (ImageView) findViewById(R.id.tail_icon);
        tailText = (TextView) findViewById(R.id.tail_text);
    }

    public NetImgLeftItemView(Context context) {
        super(context);
        this.context = context;
        int radius = (int) context.getResources().getDimension(R.dimen.net_img_corner);
        // Rounded-corner displayer with the radius from net_img_corner. Images are cached in
        // memory and on disc, with the loading and failed drawables shown meanwhile.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new CornerRoundedBitmapDisplayer(radius, 14))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.load_loading)
                .showImageOnFail(R.drawable.load_failed)
                .build();
        imageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
    }

    /**
     * Used both for the tap-to-load placeholder and for a loaded image, so one tap can load the
     * picture and open the viewer.
     */
    private View.OnClickListener loadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hasKey tells "never answered" apart from an explicit false, which getBoolean alone
            // cannot.
            boolean isAutoLoadWithoutWifiExist = GlobalPreferences.getInstance().hasKey("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
            boolean isAutoLoad = GlobalPreferences.getInstance().getBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
            // With net type 4 or auto-load set to true, the viewer opens directly. The image is
            // not redisplayed in this branch.
            if (NetTools.getInstance().getNetType() == 4 || isAutoLoad) {
                openImageViewer();
            } else {
                // The key exists but holds false, meaning the user already chose. The image is
                // loaded into the list anyway and the viewer opened, with no dialog.
                if (isAutoLoadWithoutWifiExist) {
                    // GIFs load from the origin URL; other images load from the thumbnail URL.
                    if ("gif".equals(imageInfo.picType)) {
                        ImageUtil.displayGifImageWithRadius(imageInfo.origin, imageView, imageLoadingListener, 35);
                    } else {
                        imageLoader.displayImage(imageInfo.thumb, imageView, displayOptions, imageLoadingListener);
                    }
                    openImageViewer();
                } else {
                    // First time only: after either button is pressed the key exists, so later
                    // taps never reach this dialog.
                    final Dialog dialog = new Dialog(context, R.style.loading_dialog);
                    dialog.setContentView(R.layout.dialog_auto_load_img);
                    dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageViewer();
                            if ("gif".equals(imageInfo.picType)) {
                                ImageUtil.displayGifImageWithRadius(imageInfo.origin, imageView, imageLoadingListener, 35);
                            } else {
                                imageLoader.displayImage(imageInfo.thumb, imageView,
                                        displayOptions, imageLoadingListener);
                            }
                            // The negative button stores false, so future binds still show the
                            // placeholder off net type 4.
                            GlobalPreferences.getInstance().putBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI", false);
                            TGTToast.showToast(context.getString(R.string.auto_load_img_operate_success));
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageViewer();
                            if ("gif".equals(imageInfo.picType)) {
                                ImageUtil.displayGifImageWithRadius(imageInfo.origin, imageView, imageLoadingListener, 35);
                            } else {
                                imageLoader.displayImage(imageInfo.thumb, imageView,
                                        displayOptions, imageLoadingListener);
                            }
                            // The positive button stores true, so loadImage loads later images at
                            // once.
                            GlobalPreferences.getInstance().putBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI", true);
                            TGTToast.showToast(context.getString(R.string.auto_load_img_operate_success));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    };

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Tapping is disabled while loading; the completion or failure callback sets it again.
            imageView.setOnClickListener(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                MsgInfo msgInfo = itemData.msgInfo;
                // The first load of a message marks it "display". loadImage then loads it on later
                // binds even when auto-load is off.
                JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
                if (!jsonObject.has("display")) {
                    jsonObject.put("display", true);
                    String msgLink = msgInfo.f_emojiLinks;
                    // The updated payload goes back into index 3 of the first inner array of
                    // f_emojiLinks, and the message is saved through MsgStorage.update.
                    JSONArray jsonArray = new JSONArray(msgLink);
                    JSONArray tempArray = jsonArray.optJSONArray(0);
                    tempArray.put(3, jsonObject.toString());
                    msgInfo.f_emojiLinks = jsonArray.toString();
                    MsgStorage.getInstance().update(msgInfo, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadingBar.setVisibility(View.GONE);
            // After a failure, tapping the image retries with the thumbnail URL, whatever the
            // picture type.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageInfo != null) {
                        imageLoader.displayImage(imageInfo.thumb, imageView,
                                displayOptions, imageLoadingListener);
                    }
                }
            });
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap
                loadedImage) {
            // Switches from CENTER_INSIDE during loading to CENTER_CROP once the bitmap fills the
            // sized view.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadingBar.setVisibility(View.GONE);
            imageView.setOnClickListener(loadClickListener);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private void loadImage() {
        JSONObject jsonObject = ChatUtil.parseLinkPayload(itemData.msgInfo);
        imageInfo = new ImageMsgInfo(jsonObject);
        boolean isWifi = NetTools.getInstance().getNetType() == 4;
        // getBoolean is used without hasKey here, so an unanswered preference counts as false.
        boolean isAutoLoad = GlobalPreferences.getInstance().getBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
        boolean isDisplay = jsonObject.optBoolean("display", false);
        if (isWifi || isAutoLoad || isDisplay) {
            if (imageInfo != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int maxHeight = (int) context.getResources().getDimension(R.dimen.net_img_max_height);
                int maxWidth = (int) context.getResources().getDimension(R.dimen.net_img_max_width);
                int minHeight = (int) context.getResources().getDimension(R.dimen.net_img_min_height);
                int minWidth = (int) context.getResources().getDimension(R.dimen.net_img_min_width);
                // The size starts as the payload's width and height times its scale.
                layoutParams.width = (int) (imageInfo.width * imageInfo.scale);
                layoutParams.height = (int) (imageInfo.height * imageInfo.scale);
                // Downscaling uses the smaller of the two ratios, which keeps the aspect ratio.
                // For example, with a 400 by 400 maximum, 800 by 200 gives ratios 0.5 and 1, so
                // 0.5 is used and the result is 400 by 100.
                if (layoutParams.width > maxWidth || layoutParams.height > maxHeight) {//大于最大宽高
                    float widthScale = 1;
                    float heightScale = 1;
                    if (layoutParams.width > maxWidth) {//宽大于最大宽
                        widthScale = ((float) maxWidth) / layoutParams.width;
                    }
                    if (layoutParams.height > maxHeight) {//高大于最大高
                        heightScale = ((float) maxHeight) / layoutParams.height;
                    }
                    float scale = Math.min(widthScale, heightScale);
                    layoutParams.width = (int) (layoutParams.width * scale);
                    layoutParams.height = (int) (layoutParams.height * scale);
                } else if (layoutParams.width < minWidth || layoutParams.height < minHeight) {
                    if (layoutParams.width < minWidth) {//小于最小宽
                        layoutParams.width = minWidth;
                    }
                    if (layoutParams.height < minHeight) {//小于最小高
                        layoutParams.height = minHeight;
                    }
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setOnClickListener(null);
                loadingBar.setVisibility(View.VISIBLE);

                // GIFs go through ImageUtil from the origin URL; other images use the thumbnail
                // with displayOptions. Both report to imageLoadingListener.
                if ("gif".equals(imageInfo.picType)) {
                    ImageUtil.displayGifImageWithCorner(imageInfo.origin, imageView, imageLoadingListener, 35, 14);
                } else {
                    imageLoader.displayImage(imageInfo.thumb, imageView, displayOptions, imageLoadingListener);
                }
            }
        } else {
            // Without auto-loading, a square placeholder of net_img_def_size is shown, and tapping
            // it goes through loadClickListener.
            int size = (int) context.getResources().getDimension(R.dimen.net_img_def_size);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(loadClickListener);
            imageView.setImageResource(R.drawable.load_click_to_load);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void openImageViewer() {
        MsgInfo msgInfo = itemData.msgInfo;
        // Both tags are read from this item view. The viewer opens only when loaded_msg_size is a
        // positive Integer. host1 defaults to 0 and selects the host or non-host query.
        Object tag = getTag(R.id.loaded_msg_size);
        if (tag != null && tag instanceof Integer) {
            int loadedMsgSize = (int) tag;
            tag = getTag(R.id.host1);
            int isHost = 0;
            if (tag != null && tag instanceof Integer) {
                isHost = (int) tag;
            }
            if (loadedMsgSize > 0) {
                List<MsgInfo> msgInfos = null;
                // The loader depends on the chat kind. Group messages use the relationship,
                // choosing a host-aware query for types 9 and 10. Private messages use the
                // contacts, and msgType 3 uses the official account. Every branch passes
                // loadedMsgSize, 0 and 11.
                if (msgInfo != null && msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {//群聊
                    RoleFriendShip friendShip = roleFriendShip;
                    if (friendShip != null) {
                        if (friendShip.f_type == 9 || friendShip.f_type == 10) {
                            if (isHost == 0) {
                                msgInfos = ChatMsgHelper.loadShipNonHostMsgsByType(friendShip, loadedMsgSize, 0, 11);
                            } else {
                                msgInfos = ChatMsgHelper.loadShipHostMsgsByType(friendShip, loadedMsgSize, 0, 11);
                            }
                        } else {
                            msgInfos = ChatMsgHelper.loadShipMsgsByType(friendShip, loadedMsgSize, 0, 11);
                        }
                    }
                } else if (msgInfo != null && (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1
                        || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5)) {//私聊
                    msgInfos = ChatMsgHelper.loadChatMsgsByType(senderAppContact, role, ownerAppContact,
                            contact, loadedMsgSize, 0, 11);
                } else if (msgInfo != null && msgInfo.f_msgType == 3) {//公众号
                    AppContact ownerContact = AppContactManager.getInstance().getMySelfContact();
                    // The viewer does not open without both the owner's contact and the official
                    // account.
                    if (ownerContact == null || officialAccount == null) {
                        return;
                    }
                    msgInfos = ChatMsgHelper.loadContactOfficialMsgs(ownerContact, officialAccount, loadedMsgSize, 0, 11);
                }
                if (msgInfos != null && msgInfos.size() > 0) {
                    // Reversed before the URI list is built, so the pager order is the reverse of
                    // the loader's order.
                    Collections.reverse(msgInfos);
                    int index = 0;
                    ArrayList<ImgUri> imgUris = new ArrayList<>();
                    for (int i = 0; i < msgInfos.size(); ++i) {
                        MsgInfo tempInfo = msgInfos.get(i);
                        JSONObject jsonObject = ChatUtil.parseLinkPayload(tempInfo);
                        ImageMsgInfo tempImgInfo = new ImageMsgInfo(jsonObject);
                        // Only messages with a thumb, origin or local path become pages, so page
                        // positions can differ from positions in msgInfos.
                        if (jsonObject != null && (!TextUtils.isEmpty(tempImgInfo.thumb) || !TextUtils.isEmpty(tempImgInfo.origin) || !TextUtils.isEmpty(tempImgInfo.local))) {
                            String uri = tempImgInfo.origin;
                            // An existing local file takes precedence over the origin URL.
                            if (!TextUtils.isEmpty(tempImgInfo.local) && FileUtils.fileExists(tempImgInfo.local)) {
                                uri = "file://" + tempImgInfo.local;
                            }
                            ImgUri imgUri = new ImgUri("" + i, tempImgInfo.thumb, uri, 0);
                            imgUris.add(imgUri);
                            // The start page is this message's position among the kept images,
                            // matched by f_msgId. If it is not found, the pager starts at 0.
                            if (msgInfo.f_msgId == tempInfo.f_msgId) {
                                index = imgUris.size() - 1;
                            }
                        }
                    }
                    HeadPagerActivity.launchImg(context, index, false, imgUris);
                }
            }
        }
    }
}
