/*
 * Shows one image chat message in a live-room chat list, with its avatar, name, upload progress
 * and send state. bindView reads itemData, parses the message's link payload into JSON and passes
 * it to setImageContent. setImageContent sizes the image bubble and either loads the remote
 * thumbnail or shows the local file while starting an upload. bindView then maps f_status to the
 * spinner and the retry icon. The chat image's view tag holds the last path or URL shown, so
 * rebinding the same image skips the placeholder. The loading listener makes the image tappable
 * only after a successful load; a tap opens a pager over the image messages.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.chat.image.ImageMsgInfo;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Chat item for image messages using the live-room layout; the resend dialog and the upload
 * progress overlay both operate on the currently bound itemData.msgInfo.
 */
public class LiveRoomMyNetImgChatItemView extends ChatItemView {

    /**
     * Kept for reading dimension resources in setImageContent and for launching the image pager.
     */
    private Context context;

    private ImageView            chatImageView;                     //发送图片容器
    private ProgressBar          progressBar;                       //图片上传进度
    private TextView             progressText;                      //图片上传进度数值文本

    /**
     * Send-state indicators whose visibility bindView sets from f_status.
     */
    private ProgressBar          loadingBar;
    private ImageView            errorView;
    private View                 contentView;

    private CircleImageView      avatarView;

    /**
     * Built once per view: rounded corners plus memory and disc caching, used for both thumbnail
     * and local-file loads.
     */
    private DisplayImageOptions  displayOptions;
    private MyImageLoader       imageLoader;

    public LiveRoomMyNetImgChatItemView(Context context) {
        super(context);
        this.context = context;
        // The corner radius is 7dp converted with the PushManager context rather than the view's
        // own context.
        int roundPixels = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),7);
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(roundPixels))
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        imageLoader = MyImageLoader.getInstance(this.context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_mynetimg_chat_view;
    }

    @Override
    protected void bindView() {

        // With no item or message, nothing is rebound, so a recycled view keeps whatever it showed
        // before.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }

        // The message is stored under the long_click tag id so that the shared longClickListener
        // can tell which message was pressed.
        chatImageView.setTag(R.id.long_click, itemData.msgInfo);
        chatImageView.setOnLongClickListener(longClickListener);

        final MsgInfo msgInfo = itemData.msgInfo;
        // The payload may be null; setImageContent then leaves the image untouched, and the retry
        // dialog does nothing.
        final JSONObject object = ChatUtil.parseLinkPayload(msgInfo);
        setImageContent(object);

        bindAvatarGroup(RoleInfo.fromMsgInfo(msgInfo), avatarGroup);
        // Rank 5 is bound as a stranger; every other rank is bound as a member, and the nickname
        // colour is reset to -1, which as an ARGB int is opaque white.
        if(msgInfo.f_fromRoleRank == 5){
            bindStranger(msgInfo);
        }else{
            bindMember(msgInfo);
            nickNameGroup.setNicknameColor(-1);
        }

        contentView.setBackgroundResource(R.drawable.liveroom_mymsg_content_bg);

        // 0 hides both indicators, 1 shows only the spinner, and 2 shows only the retry icon. Any
        // other value leaves both indicators as a previous bind set them.
        switch(msgInfo.f_status){
            case 0:
                loadingBar.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                loadingBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                loadingBar.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                // A new listener is installed on each bind with status 2, so it captures this
                // bind's msgInfo and payload.
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable s = new SpannableString("重新发送");
                        // Span 0 to 4 covers the whole four-character label, colouring the
                        // positive button text red.
                        s.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // AlertDialog needs an Activity; if none is found for the view, the tap
                        // does nothing.
                        Activity activity = ViewUtils.getActivity(v);
                        if (activity != null) {
                            new AlertDialog.Builder(activity)
                                    .setMessage("是否重新发送该消息？")
                                    .setPositiveButton(s, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (object != null) {
                                                // An empty thumb means no remote thumbnail was ever
                                                // recorded. Setting status 1 and rebinding sends
                                                // setImageContent down its no-thumb branch, which
                                                // shows progress and calls
                                                // ChatImageUploader.uploadChatImage again with the
                                                // local file.
                                                String url = object.optString("thumb");
                                                if (TextUtils.isEmpty(url)) {
                                                    msgInfo.f_status = 1;
                                                    bindView();
                                                    return;
                                                }

                                                // This uses the message captured when the view was
                                                // bound, so a recycled view still resends the
                                                // message that was tapped.
                                                // Types 0, 1, 4 and 5 go through the plain resend
                                                // and type 3 through the image resend. Any other
                                                // type is ignored.
                                                if (msgInfo.f_msgType == 0 || msgInfo.f_msgType == 1
                                                        || msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
                                                    ChatMsgHelper.resendFailedMsg(msgInfo);
                                                } else if(msgInfo.f_msgType == 3){
                                                    ChatMsgHelper.resendOfficialMsg(msgInfo);
                                                }
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }

                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void initView() {
        findViews();
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        // Zero border width so only the separate avatar_border image frames the avatar.
        avatarView.setBorderWidth(0);

        ImageView avatarBorder = (ImageView) findViewById(R.id.avatar_border);
        ImageView sexBorder = (ImageView) findViewById(R.id.sex_state);
        ImageView relationBorder = (ImageView) findViewById(R.id.avatar_relationType);
        ImageView teamBorder = (ImageView) findViewById(R.id.avatar_teamType);

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorView = (ImageView) findViewById(R.id.error);
        chatImageView = (ImageView) findViewById(R.id.chat_img_right);
        // contentLayout is an inherited field and is assigned here rather than declared in this
        // class.
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        progressBar = (ProgressBar) findViewById(R.id.pb_right_pload);
        progressText = (TextView) findViewById(R.id.tv_right_progress);
        contentView = findViewById(R.id.right_content_view);

        // Text sizes and white (-1) colours are fixed here; bindMember later resets the nickname
        // colour to white again.
        nickNameGroup.setNickNameSize(12.6f);
        roleDescGroup.setRoleDescViewSize(10f);
        nickNameGroup.setNicknameColor(-1);
        roleDescGroup.setRoleDescColor(-1);

        // The resizes run in sequence; if any of them throws, the rest are skipped and the
        // exception is ignored, so those views keep their layout sizes.
        try {
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),30); //头像
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),30);

            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),30); //头像框
            avatarBorder.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

            sexBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),9); //性别
            sexBorder.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(),9);

            // The float conversion is truncated by the cast, e.g. 12.75dp at density 3 is 38.25px
            // and becomes 38.
            relationBorder.getLayoutParams().width = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(),12.75f); //关系
            relationBorder.getLayoutParams().height = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(),9.75f);

            teamBorder.getLayoutParams().width = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(),12.75f); //战队标志
            teamBorder.getLayoutParams().height = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(),9.75f);

        } catch (Exception E) {

        }
    }

    /**
     * Attached only by onLoadingComplete. It opens the image pager only when the view's
     * loaded_msg_size tag is a positive Integer, the message type is 0 and roleFriendShip is set;
     * otherwise the tap does nothing.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgInfo msgInfo = itemData.msgInfo;

            int loadedMsgSize = 0;
            if(getTag(R.id.loaded_msg_size) != null && getTag(R.id.loaded_msg_size) instanceof Integer){
                loadedMsgSize = (Integer) getTag(R.id.loaded_msg_size);

                if(loadedMsgSize > 0){
                    List<MsgInfo> msgInfoList = null;
                    if(msgInfo != null){
                        if(msgInfo.f_msgType == 0){
                            if(roleFriendShip != null && loadedMsgSize > 0){
                                // Friendship types 9 and 10 load through the non-host query and
                                // all other types through the normal one, with the same count and
                                // arguments.
                                if(roleFriendShip.f_type != 9 && roleFriendShip.f_type != 10){
                                    msgInfoList = ChatMsgHelper.loadShipMsgsByType(roleFriendShip, loadedMsgSize, 0, 11);
                                }else{
                                    msgInfoList = ChatMsgHelper.loadShipNonHostMsgsByType(roleFriendShip, loadedMsgSize, 0, 11);
                                }
                            }
                        }else{
                            msgInfoList = null;
                        }

                        if(msgInfoList != null && msgInfoList.size() > 0){
                            // The list is reversed before the pager list is built, so pager order
                            // follows the reversed load order.
                            Collections.reverse(msgInfoList);

                            ArrayList<ImgUri> imgUris = new ArrayList<ImgUri>();

                            int initImgPosition = 0;
                            int curImgPos = 0;
                            for(int i = 0; i < msgInfoList.size() ; i++){
                                MsgInfo msg = msgInfoList.get(i);
                                JSONObject jsonObject = ChatUtil.parseLinkPayload(msg);
                                ImageMsgInfo imageMsgInfo = new ImageMsgInfo(jsonObject);

                                // Messages with no thumb, origin or local path are skipped, and
                                // curImgPos counts only kept ones. If the loaded messages are a
                                // text message, image A and the tapped image B, B is index 2 in
                                // msgInfoList but pager position 1.
                                if(jsonObject != null && (!TextUtils.isEmpty(imageMsgInfo.thumb) || !TextUtils.isEmpty(imageMsgInfo.origin) || !TextUtils.isEmpty(imageMsgInfo.local))){

                                    String url;
                                    // An existing local file is preferred for the full image;
                                    // otherwise the origin URL is used, which may itself be empty.
                                    if(!TextUtils.isEmpty(imageMsgInfo.local) && FileUtils.fileExists(imageMsgInfo.local)){
                                        url = "file://" + imageMsgInfo.local;
                                    }else
                                        url = imageMsgInfo.origin;

                                    // The id is the index in msgInfoList, so ids skip the numbers
                                    // of non-image messages.
                                    imgUris.add(new ImgUri(i+"", imageMsgInfo.thumb, url, 0));
                                    // If the tapped message is not among the loaded ones, the
                                    // pager opens at position 0.
                                    if(msgInfo.f_msgId == msg.f_msgId) {
                                        initImgPosition = curImgPos;
                                    }
                                    curImgPos++;
                                }
                            }
                            HeadPagerActivity.launchImg(context, initImgPosition, false, imgUris);
                        }

                    }
                }
            }
        }
    };

    /**
     * Switches tap handling with load state: no click during loading or after failure,
     * CENTER_INSIDE for the placeholder, and CENTER_CROP with the pager click once a bitmap
     * arrives. A cancelled load changes nothing.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            chatImageView.setOnClickListener(null);
            chatImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            chatImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            chatImageView.setOnClickListener(null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            chatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            chatImageView.setOnClickListener(imageClickListener);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Sizes the bubble from the payload's width, height and scale, then chooses between the remote
     * thumbnail and the local file plus upload progress.
     */
    private void setImageContent(JSONObject jsonObject){
        if(jsonObject != null){
            ImageMsgInfo imageMsg = new ImageMsgInfo(jsonObject);
            ViewGroup.LayoutParams params = chatImageView.getLayoutParams();
            // All four bounds are 70% of the shared net image dimensions.
            float maxHeight = context.getResources().getDimension(R.dimen.net_img_max_height) * 0.7f;
            float maxWidth = context.getResources().getDimension(R.dimen.net_img_max_width) * 0.7f;
            float minHeight = context.getResources().getDimension(R.dimen.net_img_min_height) * 0.7f;
            float minWidth = context.getResources().getDimension(R.dimen.net_img_min_width) * 0.7f;
            // Width and height are truncated to ints. If only the minimums are broken, each short
            // side is raised on its own: with minWidth 100, a 60x200 image becomes 100x200,
            // changing its aspect ratio.
            params.width = (int) (imageMsg.width * imageMsg.scale);
            params.height = (int) (imageMsg.height * imageMsg.scale);
            if (params.width > maxWidth || params.height > maxHeight) {
                float scale;
                // Takes the smaller of the two shrink factors so both sides fit. For example, with
                // maxWidth=350 and maxHeight=280, a 700x400 image gives 0.5 for width and 0.7 for
                // height, so the result is 0.5 and the bubble becomes 350x200.
                scale = params.width > maxWidth ? maxWidth / params.width : 1.0f;
                scale = Math.min(scale, params.height > maxHeight ? maxHeight / params.height : 1.0f);
                // Compound assignment casts back to int, so scaled sizes are truncated.
                params.width *= scale;
                params.height *= scale;
            } else if(params.width < minWidth || params.height < minHeight){
                if(params.width < minWidth){
                    params.width = (int) minWidth;
                }
                if(params.height < minHeight){
                    params.height = (int) minHeight;
                }
            }
            chatImageView.setLayoutParams(params);
            if(!TextUtils.isEmpty(imageMsg.thumb)) {
                // When the tag equals the local path, the image loaded earlier from the local file
                // is kept and the thumbnail is not loaded.
                if (chatImageView.getTag() != null && chatImageView.getTag().equals(imageMsg.local)) {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    chatImageView.setTag(imageMsg.local);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    // The placeholder is shown only when a different image was tagged, so
                    // rebinding the same thumbnail does not flash it.
                    if(!imageMsg.thumb.equals(chatImageView.getTag())){
                        chatImageView.setImageResource(R.drawable.load_loading);
                    }
                    chatImageView.setTag(imageMsg.thumb);
                    imageLoader.displayImage(imageMsg.thumb, chatImageView, displayOptions, imageLoadingListener);
                }
            }
            else{
                // Without a thumbnail and not failed, the progress bar is sized to the bubble and
                // an upload is requested on this bind. At status 2 no upload starts, and only the
                // local preview is shown.
                if(itemData.msgInfo.f_status != 2){
                    ViewGroup.LayoutParams progressParams = progressBar.getLayoutParams();
                    progressParams.width = params.width;
                    progressParams.height = params.height;
                    progressBar.setLayoutParams(progressParams);
                    // optInt gives 0 when "progress" is absent, so the overlay then reads 0%.
                    int pro = jsonObject.optInt("progress");
                    progressBar.setProgress(pro);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setText(pro + "%");
                    progressText.setVisibility(View.VISIBLE);
                    ChatImageUploader.uploadChatImage(itemData.msgInfo, imageMsg.local);
                }
                String displayUrlStr = imageMsg.local;
                if(!imageMsg.local.startsWith("file://")){
                    displayUrlStr = "file://" + imageMsg.local;
                }
                if(!imageMsg.local.equals(chatImageView.getTag())){
                    chatImageView.setImageResource(R.drawable.load_loading);
                }
                chatImageView.setTag(imageMsg.local);
                imageLoader.displayImage(displayUrlStr, chatImageView, displayOptions, imageLoadingListener);
            }
        }
    }


}
