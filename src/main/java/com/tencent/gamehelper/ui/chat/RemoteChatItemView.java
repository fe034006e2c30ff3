/*
 * Renders a chat message into a header, main text and optional tail text, driven by integer style
 * codes parsed from MsgInfo.f_style and resolved through ChatItemStyle. The infoType code decides
 * whether the avatar, nickname and description appear and whether the avatar is clickable.
 * applyTextStyle first clears state left by a previous bind, then applies default style values,
 * then per-key overrides, alignment, background, padding and emoji-parsed text. Subclasses supply
 * the layout and isRightAligned, which feeds gravity, alignment and background lookup.
 * TextBackgroundAware lets ImageLoader deliver a downloaded image as a TextView background, as a
 * nine-patch when possible.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.ChatItemStyle;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.BackgroundDrawable;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.emoji.EmojiTextView;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色消息
 */

public abstract class RemoteChatItemView extends ChatItemView {
    /**
     * These three section views are found in initView, which must run before bindView uses them.
     */
    private LinearLayout contentLayout;
    private View imageStateView;
    private View nickDescLayout;
    private Context context;

    public RemoteChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void bindView() {
        // Without item data or a MsgInfo, nothing is rebound and the view keeps its previous
        // content.
        if (itemData != null && itemData.msgInfo != null) {
            MsgInfo msgInfo = itemData.msgInfo;
            HashMap<String, Integer> tmpStyleMap = ChatUtil.parseValueMap(msgInfo.f_style);
            // A missing infoType key means code 0, which is then resolved by ChatItemStyle like
            // any other value.
            Integer infoTypeValue = tmpStyleMap.get(ChatItemStyle.get().getSimpleName("infoType"));
            if (infoTypeValue == null) {
                infoTypeValue = 0;
            }
            String infoType = ChatItemStyle.get().getInfoType(infoTypeValue, 0);
            // The header shows only for infoClick, infoUnclick or onlyAvatar. infoClick shows name
            // and description with a clickable avatar. infoUnclick shows them with an unclickable
            // avatar. onlyAvatar shows a clickable avatar without name or description.
            boolean removeHeadInfo = !("infoClick".equalsIgnoreCase(infoType) || "infoUnclick".equalsIgnoreCase(infoType) || "onlyAvatar".equalsIgnoreCase(infoType));
            if (removeHeadInfo) {
                //需要去掉头部信息，整块都隐藏
                imageStateView.setVisibility(View.GONE);
                nickDescLayout.setVisibility(View.GONE);
            } else {
                //头像和昵称描述都需要显示，后面最后确定是否需要显示
                imageStateView.setVisibility(View.VISIBLE);
                //设置头像，角色信息
                RoleInfo roleInfo = RoleInfo.fromMsgInfo(msgInfo);
                bindAvatarGroup(roleInfo, avatarGroup);
                //是否需要显示昵称和描述
                boolean showNickDesc = "infoClick".equalsIgnoreCase(infoType) || "infoUnclick".equalsIgnoreCase(infoType);
                //是否需要点击
                boolean clickable = "infoClick".equalsIgnoreCase(infoType) || "onlyAvatar".equalsIgnoreCase(infoType);
                //设置头像是否可点击
                avatarGroup.setAvatarClickable(clickable);
                if (showNickDesc) {
                    //需要昵称和描述
                    nickDescLayout.setVisibility(View.VISIBLE);
                    //设置昵称
                    nickNameGroup.bind(context, roleInfo);
                    // The online indicator is always hidden in these rows.
                    nickNameGroup.setOnlineVisibility(View.GONE);
                    //设置描述
                    roleDescGroup.bind(context, roleInfo);
                } else {
                    //不需要显示昵称和描述
                    nickDescLayout.setVisibility(View.GONE);
                }
            }

            //消息内容
            TextView contentText = contentLayout.findViewById(R.id.textView1);
            applyTextStyle(contentText, msgInfo, false);

            //尾巴消息
            TextView tailText = contentLayout.findViewById(R.id.textView2);
            // The tail message is JSON in f_extroInfo. If parsing fails it is logged and
            // tailText is hidden.
            if (!TextUtils.isEmpty(msgInfo.f_extroInfo)) {
                tailText.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject(msgInfo.f_extroInfo);
                    MsgInfo info = ChatMsgHelper.parseChatMsgJson(json, true);
                    applyTextStyle(tailText, info, true);
                } catch (JSONException e) {
                    TLog.i("RemoteChatItemView", "解析尾巴消息错误");
                    tailText.setVisibility(View.GONE);
                }
            } else {
                tailText.setVisibility(View.GONE);
            }
        }
    }


    private void resetEmojiStyle(TextView msgTextView) {
        if (msgTextView instanceof EmojiTextView) {
            //恢复emoji样式
            ((EmojiTextView) msgTextView).setAspectRatio(0, 0);
        }
    }

    /**
     * Order matters for reused views. It resets emoji ratio, any pending background load and
     * underline, then applies defaults for role 0 and type 0, then applies each f_style key.
     * Gravity, default background, padding and text come last.
     */
    private void applyTextStyle(TextView msgTextView, MsgInfo msgInfo, boolean tailMsg) {
        resetEmojiStyle(msgTextView);
        // Cancels any unfinished background load for this view. This works because
        // TextBackgroundAware's id is the view's hashCode, so a dummy with an empty URL matches
        // the earlier task. Without it, a late load could paint an old message's bubble.
        ImageLoader.getInstance().cancelDisplayTask(new TextBackgroundAware("", msgTextView));
        msgTextView.setPaintFlags(msgTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        //根据角色和消息类型识别不同的风格
        int role = 0;
        int type = 0;
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ChatItemStyle.get().getFontSize(role, type));
        msgTextView.setTextColor(Color.parseColor(ChatItemStyle.get().getFontColor(role, type)));

        HashMap<String, Integer> tmpStyleMap = ChatUtil.parseValueMap(msgInfo.f_style);
        msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        int horizontal_padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), ChatItemStyle.get().getPadding(role, type));
        // Vertical padding is fixed at 6 dp. Only horizontal padding can be changed by a style
        // key.
        int vertical_padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 6);
        String align = ChatItemStyle.get().getAlign(role, type, isRightAligned()); //left center right justify
        // Set when either background key appears, even if it resolves to nothing. In that case the
        // index-0 default background below is skipped.
        boolean textBgSetted = false;
        //样式配置
        for (Map.Entry<String, Integer> entry : tmpStyleMap.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            //设置背景
            if (ChatItemStyle.get().getSimpleName("background").equals(key)) {
                //背景图
                String url = ChatItemStyle.get().getBackground(value, role, isRightAligned());
                // The old background is cleared before the asynchronous load, so the text has no
                // bubble until the image arrives. It stays without one if the URL is empty.
                msgTextView.setBackgroundDrawable(null);
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, new TextBackgroundAware(url, msgTextView), DisplayUtils.roleOptions);
                }
                textBgSetted = true;
            } else if (ChatItemStyle.get().getSimpleName("backgroundColor").equals(key)) {
                //背景颜色
                String bgColor = ChatItemStyle.get().getBackgroundColor(value, role);
                // An empty colour string removes the background rather than falling back to the
                // default bubble.
                if (TextUtils.isEmpty(bgColor)) {
                    msgTextView.setBackgroundDrawable(null);
                } else {
                    msgTextView.setBackgroundDrawable(new BackgroundDrawable(Color.parseColor(bgColor)));
                }
                textBgSetted = true;
            } else if (ChatItemStyle.get().getSimpleName("fontColor").equals(key)) {
                //字体颜色
                msgTextView.setTextColor(Color.parseColor(ChatItemStyle.get().getFontColor(value, role)));
            } else if (ChatItemStyle.get().getSimpleName("fontSize").equals(key)) {
                //字体大小
                Integer fontSize = ChatItemStyle.get().getFontSize(value, role);
                msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            } else if (ChatItemStyle.get().getSimpleName("underline").equals(key)) {
                //下划线
                if (ChatItemStyle.get().isUnderLine(value)) {
                    // Underline is added to the existing paint flags; it is cleared above for a
                    // view that is reused.
                    msgTextView.setPaintFlags(msgTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            } else if (ChatItemStyle.get().getSimpleName("padding").equals(key)) {
                //氣泡padding
                Integer padding = ChatItemStyle.get().getPadding(value, role);
                // Replaces the default horizontal padding. The padding is applied only after the
                // loop, so the last matching key wins.
                horizontal_padding = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), padding);
            } else if (ChatItemStyle.get().getSimpleName("align").equals(key)) {
                //内容对齐
                align = ChatItemStyle.get().getAlign(value, role, isRightAligned());
            }
        }

        //设定默认样式
        if (isRightAligned()) {
            msgTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            msgTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        //设定内容的位置
        if ("left".equalsIgnoreCase(align)) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if (("right").equalsIgnoreCase(align)) {
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if ("center".equalsIgnoreCase(align)) {
            params.gravity = Gravity.CENTER;
        } else if ("justify".equalsIgnoreCase(align)) {
            params.gravity = Gravity.CENTER;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;     //处理内容充满
        }

        //默认背景
        if (!textBgSetted) {
            // Fallback bubble is background index 0 for this side. It is loaded only when neither
            // background key was present.
            msgTextView.setBackgroundDrawable(null);
            String url = ChatItemStyle.get().getBackground(0, role, isRightAligned());
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, new TextBackgroundAware(url, msgTextView), DisplayUtils.roleOptions);
            }
        }
        //文字填充
        msgTextView.setPadding(horizontal_padding, vertical_padding, horizontal_padding, vertical_padding);
        msgTextView.setLayoutParams(params);
        // Emoji images are drawn 18 dp square, the same width and height.
        int emojiWidth = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 18);
        msgTextView.setText(EmojiParser.parse(("" + msgInfo.f_content),
                msgInfo.f_emojiLinks, emojiWidth, emojiWidth));
    }

    /**
     * Chooses left or right text gravity and selects the side-specific background and alignment
     * from ChatItemStyle.
     */
    public abstract boolean isRightAligned();

    @Override
    protected void initView() {
        // findViews runs first and the section views are looked up after it.
        findViews();
        contentLayout = (LinearLayout) findViewById(R.id.msg_content_view);
        imageStateView = findViewById(R.id.tgt_image_state_view);
        nickDescLayout = findViewById(R.id.nick_desc_layout);
    }

    /**
     * Adapts a TextView to ImageLoader's ImageAware so a loaded image becomes the view's
     * background rather than its content.
     */
    public static class TextBackgroundAware implements ImageAware {

        private TextView targetView;
        private boolean hasNinePatch = false;
        private String url;

        public TextBackgroundAware(String url, TextView userTv) {
            this.url = url;
            targetView = userTv;
            // Nine-patch is detected from the name before the final dot. "bubble.9.png" gives
            // "bubble.9" and is flagged. "bubble.png" and a URL with no dot are not.
            int lastDot = url.lastIndexOf(".");
            if (lastDot != -1) {
                String temp = url.substring(0, lastDot);
                if (temp.endsWith(".9")) {
                    hasNinePatch = true;
                }
            }
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public ViewScaleType getScaleType() {
            return ViewScaleType.FIT_INSIDE;
        }

        @Override
        public View getWrappedView() {
            return targetView;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public int getId() {
            // The request id comes from the view, not from the URL.
            return targetView.hashCode();
        }

        /**
         * Drawables from the loader are set as the background unchanged, with no nine-patch
         * handling.
         */
        @Override
        public boolean setImageDrawable(Drawable drawable) {
            targetView.setBackgroundDrawable(drawable);
            return true;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // A nine-patch is used only when the URL is flagged and the bitmap carries a valid
            // chunk. Otherwise the whole bitmap is stretched as a plain BitmapDrawable.
            if (hasNinePatch && NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                // An empty Rect gives the drawable zero padding.
                NinePatchDrawable drawable = new NinePatchDrawable(PushManager.getInstance().getContext().getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                targetView.setBackgroundDrawable(drawable);
            } else {
                Drawable drawable = new BitmapDrawable(bitmap);
                targetView.setBackgroundDrawable(drawable);
            }
            return true;
        }
    }
}
