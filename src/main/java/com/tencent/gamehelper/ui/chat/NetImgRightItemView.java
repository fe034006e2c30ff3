/*
 * Draws an outgoing image chat message on the right-hand side. bindView parses the message's link
 * payload, sizes and loads the picture, binds the sender header and the tail badge, and shows the
 * send status as a spinner or as a retry icon. loadImage picks either the remote thumbnail (or the
 * GIF origin) or the local file; for a local file it also shows upload progress and starts the
 * upload. The shared imageLoadingListener attaches imageClickListener only after a load completes.
 * imageClickListener collects the conversation's image messages and opens a gallery at the tapped
 * one. imageView's tag holds the last URI or path shown, which is how a rebind skips the
 * placeholder.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.chat.image.ImageMsgInfo;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CornerRoundedBitmapDisplayer;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NetImgRightItemView extends ChatItemView {

    private GifImageView imageView;
    private ProgressBar loadingBar;
    private ImageView errorIcon;
    private DisplayImageOptions displayOptions;
    private MyImageLoader imageLoader;
    private Context context;
    private ProgressBar uploadProgressBar;
    private TextView progressText;
    private View contentView;
    private View tailFrame;
    private ImageView tailIcon;
    private TextView tailText;

    public NetImgRightItemView(Context context) {
        super(context);
        this.context = context;
        int radius = (int) context.getResources().getDimension(R.dimen.net_img_corner);
        // Used for every non-GIF load: corners rounded by the net_img_corner dimension, plus
        // memory and disc caching, so a rebind to the same URI can be served from cache.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new CornerRoundedBitmapDisplayer(radius, 13))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_right_net_img_view;
    }

    @Override
    protected void bindView() {
        if(itemData == null || itemData.msgInfo == null) return;
        // bindView can run again on the same view, and it calls itself on resend. The tail is
        // therefore hidden and its listener cleared first, and it is re-enabled below only when
        // the current message qualifies.
        tailFrame.setVisibility(View.GONE);
        tailFrame.setOnClickListener(null);
        // The shared longClickListener reads this tag to know which message was long-pressed.
        imageView.setTag(R.id.long_click, itemData.msgInfo);
        imageView.setOnLongClickListener(longClickListener);
        final MsgInfo msgInfo = itemData.msgInfo;
        // May be null; then loadImage returns at once and the retry dialog's positive button only
        // dismisses.
        final JSONObject object = ChatUtil.parseLinkPayload(msgInfo);
        loadImage(object);
        RoleInfo info = RoleInfo.fromMsgInfo(msgInfo);
        bindAvatarGroup(info, avatarGroup);

        // Only types 0, 1, 4 and 5 get a sender header. With f_groupId 0 all four use bindCommon.
        // In a group only type 0 binds, using the stranger layout when the sender rank is 5; types
        // 1, 4 and 5 in a group bind no header.
        if (msgInfo.f_msgType == 0 ||
                msgInfo.f_msgType == 1 ||
                msgInfo.f_msgType == 4 ||
                msgInfo.f_msgType == 5) {
            if(msgInfo.f_groupId == 0L) {
                bindCommon(msgInfo);
            } else if(msgInfo.f_msgType == 0) {
                if (msgInfo.f_fromRoleRank == 5) {
                    bindStranger(msgInfo);
                } else {
                    bindMember(msgInfo);
                }
            }
        } else {
            // Any other type hides the info frame and zeroes the content margins, so the picture
            // sits with no header spacing.
            contentLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            margin.setMargins(0,0,0,0);
            contentView.setLayoutParams(margin);
        }

        // The badge shows when the message carries a positive f_btGroupId, unless the relationship
        // is of type 13. The group id goes into the tag so the shared clickListener can read it.
        if((roleFriendShip == null || roleFriendShip.f_type != 13) && itemData.msgInfo.f_btGroupId > 0) {
            tailFrame.setVisibility(View.VISIBLE);
            tailIcon.setImageResource(R.drawable.btn_black_pressed);
            tailText.setText("开黑招募中");
            tailFrame.setTag(itemData.msgInfo.f_btGroupId);
            tailFrame.setOnClickListener(clickListener);
        }

        // Status 0 hides both indicators, 1 shows the spinner and 2 shows the retry icon. Any
        // other value leaves both as the previous bind set them.
        switch (msgInfo.f_status) {
            case 0:
                loadingBar.setVisibility(INVISIBLE);
                errorIcon.setVisibility(INVISIBLE);
                break;
            case 1:
                loadingBar.setVisibility(VISIBLE);
                errorIcon.setVisibility(INVISIBLE);
                break;
            case 2:
                loadingBar.setVisibility(INVISIBLE);
                errorIcon.setVisibility(VISIBLE);
                errorIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable span = new SpannableString("重新发送");
                        // The range 0 to 4 covers the whole four-character label, so the entire
                        // positive button text is red.
                        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Activity activity = ViewUtils.getActivity(v);
                        // The dialog needs an Activity; if none is found from the view, the tap
                        // does nothing.
                        if(activity == null) return;
                        new AlertDialog.Builder(activity)
                                .setMessage("是否重新发送该消息？")
                                .setPositiveButton(span, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if(object == null) return ;
                                        // A thumb in the payload means the image already has a
                                        // remote copy, so only the message is resent: types 0, 1,
                                        // 4 and 5 through resendShipMsg, type 3 as a stored
                                        // official message, and other types get nothing.
                                        if (!TextUtils.isEmpty(object.optString("thumb"))) {
                                            MsgInfo msg = itemData.msgInfo;
                                            if (msg.f_msgType == 0 ||
                                                    msg.f_msgType == 1 ||
                                                    msg.f_msgType == 4 ||
                                                    msg.f_msgType == 5) {
                                                ChatMsgHelper.resendShipMsg(msg);
                                            } else if (msg.f_msgType == 3) {
                                                ChatMsgHelper.sendStoredOfficialMsg(msg);
                                            }
                                        } else {
                                            // With no thumb the upload never finished. Status 1
                                            // plus a rebind goes through loadImage's local branch,
                                            // which uploads again because the status is no longer
                                            // 2, and it shows the spinner.
                                            msgInfo.f_status = 1;
                                            bindView();
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
                break;
        }
    }

    @Override
    protected void initView() {
        findViews();
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorIcon = (ImageView) findViewById(R.id.error);
        imageView = (GifImageView) findViewById(R.id.chat_img_right);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);

        uploadProgressBar = (ProgressBar) findViewById(R.id.pb_right_pload);
        progressText = (TextView) findViewById(R.id.tv_right_progress);
        contentView = findViewById(R.id.right_content_view);
        tailFrame = findViewById(R.id.tail_frame);
        tailIcon = (ImageView) findViewById(R.id.tail_icon);
        tailText = (TextView) findViewById(R.id.tail_text);
    }

    /**
     * Sizes imageView from the payload, then displays either the remote image or the local file.
     * The caller's payload is also read here for upload progress.
     */
    private void loadImage(JSONObject jsonObject) {
        if(jsonObject == null) return;
        final ImageMsgInfo info = new ImageMsgInfo(jsonObject);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        float maxHeight = context.getResources().getDimension(R.dimen.net_img_max_height);
        float maxWidth = context.getResources().getDimension(R.dimen.net_img_max_width);
        float minHeight = context.getResources().getDimension(R.dimen.net_img_min_height);
        float minWidth = context.getResources().getDimension(R.dimen.net_img_min_width);
        // Start from the payload size times its scale. The max branch keeps the aspect ratio: with
        // made-up limits of 200×200, an 800×400 image gives ws 0.25 and hs 0.5, so s is 0.25 and
        // the result is 200×100.
        params.width = (int) (info.width * info.scale);
        params.height = (int) (info.height * info.scale);
        if (params.width > maxWidth || params.height > maxHeight) {
            float ws = 1;
            float hs = 1;
            if (params.width > maxWidth) ws = maxWidth / params.width * 1f;
            if (params.height > maxHeight) hs = maxHeight / params.height * 1f;
            float s = Math.min(ws, hs);
            // Compound assignment on an int field truncates the float product, so 200.9 becomes
            // 200.
            params.width *= s;
            params.height *= s;
        } else if (params.width < minWidth || params.height < minHeight) {
            if (params.width < minWidth) params.width = (int) minWidth;
            if (params.height < minHeight) params.height = (int) minHeight;
        }
        imageView.setLayoutParams(params);
        boolean imgUriIsNull = TextUtils.isEmpty(info.thumb);
        if (!imgUriIsNull) {
            // The local file was already on screen from an earlier bind. It is kept instead of
            // being swapped for the thumbnail, and only the progress views are hidden.
            if (imageView.getTag() != null && imageView.getTag().equals(info.local)) {
                uploadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                imageView.setTag(info.local);
            } else {
                uploadProgressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // The placeholder is set only when the URI changes, so rebinding the same message
                // does not flash it.
                if(!info.thumb.equals(imageView.getTag())) {
                    imageView.setImageResource(R.drawable.load_loading);
                }
                imageView.setTag(info.thumb);
                // GIFs are loaded from the origin URL, not the thumbnail, but the tag still
                // records the thumb.
                if("gif".equals(info.picType)) {
                    ImageUtil.displayGifImageWithCorner(info.origin, imageView, imageLoadingListener, 35, 13);
                } else {
                    imageLoader.displayImage(info.thumb, imageView, displayOptions, imageLoadingListener);
                }
            }
        } else {//显示本地图片并显示进度条
            // A failed message (status 2) shows no progress and starts no upload. Otherwise the
            // bar takes the picture's size and shows the payload's "progress", which is 0 when the
            // key is absent. uploadChatImage is called on every such bind.
            if(itemData.msgInfo.f_status != 2) {
                ViewGroup.LayoutParams pblp = uploadProgressBar.getLayoutParams();
                pblp.width = params.width;
                pblp.height = params.height;
                uploadProgressBar.setLayoutParams(pblp);
                //显示进度条
                int progress = jsonObject.optInt("progress");
                uploadProgressBar.setProgress(progress);
                uploadProgressBar.setVisibility(View.VISIBLE);
                progressText.setText(progress + "%");
                progressText.setVisibility(View.VISIBLE);
                ChatImageUploader.uploadChatImage(itemData.msgInfo, info.local);
            }
            String imgUri = info.local;
            if (!info.local.startsWith("file://")) {
                imgUri = "file://" + info.local;
            }
            if (!info.local.equals(imageView.getTag())) {
                imageView.setImageResource(R.drawable.load_loading);
            }
            imageView.setTag(info.local);
            String type = "";
            // The type is read from the file's content, not its name. If the file is missing, type
            // stays empty and the non-GIF loader is used.
            try {
                type = ImageUtil.detectImageType(new FileInputStream(info.local));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if("gif".equals(type)) {
                ImageUtil.displayGifImageWithCorner(imgUri, imageView, imageLoadingListener, 35, 13);
            } else {
                imageLoader.displayImage(imgUri, imageView, displayOptions, imageLoadingListener);
            }
        }
    }

    /**
     * Runs only after a successful load. It needs the loaded_msg_size tag on this item as a
     * positive Integer, giving how many messages to query. The host1 tag picks the host or
     * non-host query for relationship types 9 and 10.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = itemData.msgInfo;
            if (getTag(R.id.loaded_msg_size) == null || !(getTag(R.id.loaded_msg_size) instanceof Integer))
                return;
            int loadMsgSize = (int) getTag(R.id.loaded_msg_size);
            Object hostTag = getTag(R.id.host1);
            int isHost = hostTag != null && hostTag instanceof Integer ? ((Integer) hostTag) : 0;
            if (loadMsgSize <= 0)
                return;
            List<MsgInfo> msgInfoList = null;
            // Group type-0 messages are queried through roleFriendShip and are skipped if it is
            // null. Other chat types go through the contact fields, and type 3 goes through the
            // official account. Every query passes the same count, 0 and 11.
            if (msgInfo != null && msgInfo.f_msgType == 0 && msgInfo.f_groupId > 0) {
                RoleFriendShip ship = roleFriendShip;
                if (ship != null) {
                    if (ship.f_type == 9 || ship.f_type == 10) {
                        if(isHost == 0)
                            msgInfoList = ChatMsgHelper.loadShipNonHostMsgsByType(ship, loadMsgSize, 0, 11);
                        else
                            msgInfoList = ChatMsgHelper.loadShipHostMsgsByType(ship, loadMsgSize, 0, 11);
                    } else {
                        msgInfoList = ChatMsgHelper.loadShipMsgsByType(ship, loadMsgSize, 0, 11);
                    }
                }
            } else if (msgInfo != null && (
                    msgInfo.f_msgType == 0 ||
                            msgInfo.f_msgType == 1 ||
                            msgInfo.f_msgType == 4 ||
                            msgInfo.f_msgType == 5)
                    ) {
                msgInfoList = ChatMsgHelper.loadChatMsgsByType(senderAppContact, role, ownerAppContact, contact, loadMsgSize, 0, 11);
            } else if (msgInfo != null && msgInfo.f_msgType == 3) {
                AppContact senderAppContact = AppContactManager.getInstance().getMySelfContact();
                if (senderAppContact == null) {
                    return;
                }

                if (officialAccount == null) {
                    return;
                }
                msgInfoList = ChatMsgHelper.loadContactOfficialMsgs(senderAppContact, officialAccount, loadMsgSize, 0, 11);
            }
            if (msgInfoList != null && msgInfoList.size() > 0) {
                // The gallery order is the reverse of the order the helper returns.
                Collections.reverse(msgInfoList);
                ArrayList<ImgUri> msgList = new ArrayList<>();
                int currentMsgPosition = 0;
                int currentIndex = 0;
                for (int i = 0; i < msgInfoList.size(); i++) {
                    MsgInfo info = msgInfoList.get(i);
                    JSONObject jsonObject = ChatUtil.parseLinkPayload(info);
                    ImageMsgInfo smi = new ImageMsgInfo(jsonObject);
                    // Entries with no payload or no URI at all are skipped and do not advance
                    // currentIndex. The position therefore indexes msgList, while the ImgUri id
                    // uses i. Example: for [a without image, b, tapped c], msgList is [b, c], the
                    // position is 1 and the ids are "1" and "2".
                    if (jsonObject == null || (TextUtils.isEmpty(smi.thumb) &&
                            TextUtils.isEmpty(smi.origin) &&
                            TextUtils.isEmpty(smi.local)))
                        continue;
                    String imgUri;
                    // A local file that still exists is preferred over the remote origin.
                    if (!TextUtils.isEmpty(smi.local) && FileUtils.fileExists(smi.local)) {
                        imgUri = "file://" + smi.local;
                    } else {
                        imgUri = smi.origin;
                    }
                    ImgUri galleryItem = new ImgUri(i + "", smi.thumb, imgUri, 0);
                    msgList.add(galleryItem);
                    // Matched by message id; if the tapped message is not in the list, the gallery
                    // opens at 0.
                    if (msgInfo.f_msgId == info.f_msgId) {
                        currentMsgPosition = currentIndex;
                    }
                    currentIndex++;
                }
                HeadPagerActivity.launchImg(context, currentMsgPosition, false, msgList);
            }
        }
    };

    /**
     * Taps are disabled while loading and after a failure, and enabled together with CENTER_CROP
     * only on completion. A cancelled load leaves the state as it was.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            imageView.setOnClickListener(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(imageClickListener);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
