/*
 * Shows a live-room chat item whose body is an image fetched from a URL, along with the sender's
 * avatar and name. On bind, loadImage reads the message's link payload and then either shows a
 * tap-to-load placeholder or sizes the view and starts the download. The shared loadingListener
 * updates the view as the load progresses, and records in the stored message that the image has
 * been shown once. Later taps run reloadListener, which may ask about loading on network types
 * other than 4, and then openPreview opens a pager over the chat's image messages.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomNetImgChatItemView extends ChatItemView {
    private ProgressBar loadingView;
    private ImageView imageView;
    private View contentView;
    private CircleImageView avatarView;
    /**
     * Set by every loadImage call from the bound message; the click handlers and listeners below
     * read its origin URL, so they rely on loadImage having run first.
     */
    private com.tencent.gamehelper.ui.chat.image.ImageMsgInfo imageInfo;
    private MyImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Click handler for the placeholder and for a loaded image, decided by the current network
     * type and the auto-load preference read at click time.
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The key exists only after one of the dialog buttons below has stored a choice, so
            // hasKey means the user has already answered once.
            boolean hasKey = GlobalPreferences.getInstance().hasKey("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
            boolean autoLoad = GlobalPreferences.getInstance().getBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");

            int networkType = NetTools.getInstance().getNetType();
            // On network type 4, or with auto-load on, no load is started here and only the
            // preview opens.
            if (networkType != 4 && !autoLoad) {
                if (hasKey) {
                    imageLoader.displayImage(imageInfo.origin, imageView, displayOptions, loadingListener);
                    openPreview();
                } else {
                    // First time on this path: ask the user, then load and preview whichever
                    // button is pressed, storing true for the positive button and false for the
                    // negative one.
                    final Dialog dialog = new Dialog(context, R.style.loading_dialog);
                    dialog.setContentView(R.layout.dialog_auto_load_img);

                    dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPreview();
                            imageLoader.displayImage(imageInfo.origin, imageView, displayOptions, loadingListener);
                            GlobalPreferences.getInstance().putBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI", false);
                            TGTToast.showToast(context.getString(R.string.auto_load_img_operate_success));
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPreview();
                            imageLoader.displayImage(imageInfo.origin, imageView, displayOptions, loadingListener);
                            GlobalPreferences.getInstance().putBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI", true);
                            TGTToast.showToast(context.getString(R.string.auto_load_img_operate_success));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else {
                openPreview();
            }
        }
    };
    /**
     * Shared by every displayImage call in this class, including retries, so each load of the same
     * view gets the same state changes.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String uri, View view) {
            // Taps do nothing while a load is running; onLoadingComplete or onLoadingFailed sets
            // the handler again.
            imageView.setOnClickListener(null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            try {
                MsgInfo msg = itemData.msgInfo;
                // Marks the payload with display=true and writes it back as element 3 of the first
                // inner array of f_emojiLinks, then saves the message. loadImage checks this flag,
                // so a later bind skips the placeholder and loads at once. The flag is written
                // only once, while it is absent.
                JSONObject linkObj = ChatUtil.parseLinkPayload(msg);
                if (!linkObj.has("display")) {
                    linkObj.put("display", true);

                    String emojiLinks = msg.f_emojiLinks;
                    JSONArray array = new JSONArray(emojiLinks);
                    array.optJSONArray(0).put(3, linkObj.toString());
                    msg.f_emojiLinks = array.toString();
                    MsgStorage.getInstance().update(msg, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingFailed(String imgUrl, View v, FailReason reason) {
            // After a failure, a tap retries the same origin URL through this listener.
            loadingView.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageInfo != null) {
                        imageLoader.displayImage(imageInfo.origin, imageView, displayOptions, loadingListener);
                    }
                }
            });
        }

        @Override
        public void onLoadingComplete(String imgUrl, View v, Bitmap bmp) {
            // Once loaded, the image fills its computed box with CENTER_CROP, and a tap goes
            // through reloadListener.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadingView.setVisibility(View.GONE);
            imageView.setOnClickListener(reloadListener);
        }

        @Override
        public void onLoadingCancelled(String url, View v) {
        }
    };

    private Context context;
    public LiveRoomNetImgChatItemView(Context context) {
        super(context);
        this.context = context;

        // 7dp rounded corners; images are cached in memory and on disc, with placeholder drawables
        // for the loading and failed states.
        int radius = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 7);
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.load_loading)
                .showImageOnFail(R.drawable.load_failed)
                .build();
        imageLoader = MyImageLoader.getInstance(context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_liveroom_netimg_chat_view;
    }

    @Override
    protected void bindView() {
        // Binding a missing message leaves the view as it was.
        if (itemData == null || itemData.msgInfo == null) {
            return;
        }
        // The long-click handler gets the message from this tag.
        imageView.setTag(R.id.long_click, itemData.msgInfo);
        imageView.setOnLongClickListener(longClickListener);
        // loadImage runs before the avatar and name are bound, and it also resets imageInfo for
        // this message.
        loadImage();

        final MsgInfo msg = itemData.msgInfo;
        bindAvatarGroup(RoleInfo.fromMsgInfo(msg), avatarGroup);
        // Rank 5 goes to bindStranger and keeps the default name colour; any other rank is bound
        // as a member, with the nickname set to -1, which is opaque white as an ARGB int.
        if (msg.f_fromRoleRank == 5) {
            bindStranger(msg);
        } else {
            bindMember(msg);
            nickNameGroup.setNicknameColor(-1);
        }

        contentView.setBackgroundResource(R.drawable.liveroom_msg_content_bg);
    }

    @Override
    protected void initView() {
        // findViews runs before any lookup here and before nickNameGroup and roleDescGroup are
        // styled below.
        findViews();
        avatarView = (CircleImageView)findViewById(R.id.avatar);
        avatarView.setBorderWidth(0);
        ImageView avatarBorder = (ImageView)findViewById(R.id.avatar_border);
        ImageView sex = (ImageView)findViewById(R.id.sex_state);
        ImageView avatarRelationType = (ImageView)findViewById(R.id.avatar_relationType);
        ImageView avatarTeamType = (ImageView)findViewById(R.id.avatar_teamType);
        contentLayout = (LinearLayout) findViewById(R.id.info_frame);
        imageView = (ImageView)findViewById(R.id.chat_img_left);
        loadingView = (ProgressBar) findViewById(R.id.pb_left_loading);
        contentView = findViewById(R.id.left_content_view);

        nickNameGroup.setNickNameSize(12.6f);
        roleDescGroup.setRoleDescViewSize(10.0f);
        nickNameGroup.setNicknameColor(-1);
        roleDescGroup.setRoleDescColor(-1);

        // Fixed avatar sizes in dp. Any exception, such as a missing view, stops the remaining
        // resizes and leaves those views as laid out.
        try {
            avatarView.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarView.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 30);
            avatarBorder.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sex.getLayoutParams().width = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            sex.getLayoutParams().height = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 9);
            avatarRelationType.getLayoutParams().width = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            avatarRelationType.getLayoutParams().height = (int)DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
            avatarTeamType.getLayoutParams().width = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 12.75f);
            avatarTeamType.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(PushManager.getInstance().getContext(), 9.75f);
        } catch (Exception e) {
        }
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // Each bind reparses the payload, so a recycled view always shows the current message's
        // image.
        JSONObject linkObj = ChatUtil.parseLinkPayload(itemData.msgInfo);
        imageInfo = new com.tencent.gamehelper.ui.chat.image.ImageMsgInfo(linkObj);

        int networkType = NetTools.getInstance().getNetType();
        boolean autoLoad = GlobalPreferences.getInstance().getBoolean("KEY_AUTO_LOAD_IMG_WITHOUT_WIFI");
        // The placeholder branch runs only when all three hold: the network type is not 4,
        // auto-load is off, and the payload was never marked display. It uses a fixed square size
        // and waits for a tap.
        if (networkType != 4 && !autoLoad && !linkObj.optBoolean("display")) {
            int defSize = (int) context.getResources().getDimension(R.dimen.net_img_def_size);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = defSize;
            params.height = defSize;
            imageView.setLayoutParams(params);

            imageView.setOnClickListener(reloadListener);
            imageView.setImageResource(R.drawable.load_click_to_load);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            loadingView.setVisibility(View.GONE);

        } else {
            if (imageInfo == null) {
                return;
            }
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // All four bounds are the dimension resources scaled to 70%.
            float maxHeight = ((int) context.getResources().getDimension(R.dimen.net_img_max_height)) * 0.7f;
            float maxWidth = ((int) context.getResources().getDimension(R.dimen.net_img_max_width)) * 0.7f;
            float minHeight = ((int) context.getResources().getDimension(R.dimen.net_img_min_height)) * 0.7f;
            float minWidth = ((int) context.getResources().getDimension(R.dimen.net_img_min_width)) * 0.7f;

            // Starting size is the payload's pixel size times its scale.
            params.width = (int) (imageInfo.width * imageInfo.scale);
            params.height = (int) (imageInfo.height * imageInfo.scale);

            // Too large: the sides shrink by the smaller of the two ratios, which keeps the aspect
            // ratio. Example: with bounds of 350×280 and a 700×200 image, w=0.5 and h=1, so the
            // result is 350×100.
            if (params.width > maxWidth || params.height > maxHeight) {
                /* 较大的尺寸 */
                float w = 1f;
                float h = 1f;

                if (params.width > maxWidth) {
                    w = (1f * maxWidth) / (1f * params.width);
                }

                if (params.height > maxHeight) {
                    h = (1f * maxHeight) / (1f * params.height);
                }

                float minNum = Math.min(w, h);
                // The compound assignment truncates the float product back to int.
                params.width *= minNum;
                params.height *= minNum;

            } else if (params.width < minWidth || params.height < minHeight) {
                /* 较小的尺寸 */
                if (params.width < minWidth) {
                    // This branch runs only when neither side is over its maximum. It raises each
                    // short side on its own, so the aspect ratio can change: a 50×200 image
                    // against a 100 minimum width becomes 100×200.
                    params.width = (int) minWidth;
                }

                if (params.height < minHeight) {
                    params.height = (int) minHeight;
                }
            }

            imageView.setLayoutParams(params);

            // Taps are cleared and the spinner shown until a loadingListener callback changes
            // them.
            imageView.setOnClickListener(null);
            loadingView.setVisibility(View.VISIBLE);

            //加载图片
            imageLoader.displayImage(imageInfo.origin, imageView, displayOptions, loadingListener);
        }
    }

    /**
     * 根据消息内容，打开图片浏览页
     */
    private void openPreview() {
        MsgInfo msg = itemData.msgInfo;
        // The tag holds how many messages the chat has loaded. Without an Integer tag, or with a
        // count of 0 or less, no preview opens.
        Object sizeTag = getTag(R.id.loaded_msg_size);
        if (sizeTag != null && sizeTag instanceof Integer) {
            int count = (Integer) sizeTag;
            if (count <= 0) {
                return;
            }
            List<MsgInfo> msgInfos = null;
            // A list is gathered only for message type 0 with a known roleFriendShip; ship types 9
            // and 10 use the host-message loader.
            if (msg != null && msg.f_msgType == 0) {
                RoleFriendShip ship = roleFriendShip;
                if (ship != null) {
                    if (ship.f_type == 9 || ship.f_type == 10) {
                        msgInfos = ChatMsgHelper.loadShipHostMsgsByType(ship, count, 0, 11);
                    } else {
                        msgInfos = ChatMsgHelper.loadShipMsgsByType(ship, count, 0, 11);
                    }
                }
            }
            if (msgInfos != null && msgInfos.size() > 0) {
                // The list is reversed before indexing, so idx counts positions in the reversed
                // order.
                Collections.reverse(msgInfos);
                ArrayList list = new ArrayList();
                // idx is a position among the added images, not among all messages. Example:
                // [text, image A, image B (this message)] gives s=2 but idx=1.
                int idx = 0, i = 0;
                for (int s = 0; s < msgInfos.size(); s++) {
                    MsgInfo info = msgInfos.get(s);
                    JSONObject linkObj = ChatUtil.parseLinkPayload(info);
                    com.tencent.gamehelper.ui.chat.image.ImageMsgInfo imageInfo = new com.tencent.gamehelper.ui.chat.image.ImageMsgInfo(linkObj);
                    if (linkObj != null && (!TextUtils.isEmpty(imageInfo.origin) || !TextUtils.isEmpty(imageInfo.thumb) || !TextUtils.isEmpty(imageInfo.local))) {
                        // The local file is used when its path is set and the file exists;
                        // otherwise the thumbnail URL is used.
                        String img = TextUtils.isEmpty(imageInfo.local) || !FileUtils.fileExists(imageInfo.local) ? imageInfo.thumb : "file://" + imageInfo.local;
                        // The id is the message's position s in the reversed list, so skipped
                        // messages leave gaps in the ids.
                        list.add(new ImgUri("" + s, imageInfo.origin, img, 0));
                        //添加当前的需要浏览的图片索引
                        if (msg.f_msgId == info.f_msgId) {
                            idx = i;
                        }
                        i++;
                    }
                }
                // Nothing opens when no message in the list has any image source.
                HeadPagerActivity.launchImg(context, idx, false, list);
            }
        }
    }
}
