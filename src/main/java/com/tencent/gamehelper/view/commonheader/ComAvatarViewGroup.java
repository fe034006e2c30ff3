/*
 * Avatar header block made of an image, an optional border image and a gender icon, filled from a
 * RoleInfo or by the static loaders; taps on the avatar open a moment, profile or role screen.
 * bind stores the context and stashes the RoleInfo as a view tag, and onClick reads that tag back
 * and passes it to handleAvatarClick. The static loadAvatarWithSex fetches a bitmap asynchronously
 * and sizes the target view to the bitmap's aspect ratio. It also writes a Boolean tag on its
 * third view, which setSexState later reads to decide whether the gender icon may show.
 */
package com.tencent.gamehelper.view.commonheader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.moment.MomentNavigator;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.Map;

public class ComAvatarViewGroup extends RelativeLayout implements View.OnClickListener,HeaderBindable {
    /**
     * Set in bind and used by onClick to start screens; before bind it is null, but the avatar tag
     * is also unset then, so a tap does nothing.
     */
    protected Context context;
    protected ImageView avatar;
    protected ImageView avatarBorder;
    protected ImageView sexState;

    public ComAvatarViewGroup(Context context) {
        this(context, null);
    }

    public ComAvatarViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComAvatarViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated before initViews so the findViewById lookups find the children.
        // getLayoutId runs inside this constructor, before subclass fields are set, so an override
        // must not depend on instance state.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    @Override
    public void bind(Context context, RoleInfo roleInfo) {
        setAvatarUrl(roleInfo.icon);
        if (roleInfo.showVip) {
            // This tag is what makes a tap act: without showVip the tag is cleared and onClick
            // ignores the tap, even though the listener stays attached.
            avatar.setTag(R.id.com_avatar_click, roleInfo);
        } else {
            avatar.setTag(R.id.com_avatar_click, null);
        }
        this.context = context;
        setSexState(roleInfo.sex);
        // The border shows only when the role has a non-empty border string; the border image
        // itself is not loaded here.
        setAvatarBorderVisibility(TextUtils.isEmpty(roleInfo.border) ? View.GONE : View.VISIBLE);
    }

    public void initViews() {
        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        avatarBorder = (ImageView) findViewById(R.id.avatar_border);
        sexState = (ImageView) findViewById(R.id.sex_state);
    }

    public int getLayoutId() {
        return R.layout.common_avatar_view;
    }

    /**
     * Uses the shared universal-image-loader instance with the avatar display options; unlike
     * loadAvatarWithSex, it neither resizes the view nor reads the sex query parameter.
     */
    public void setAvatarUrl(String av) {
        if (avatar != null) {
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(av, avatar, DisplayUtils.avatarOptions);
        }
    }

    /**
     * Re-enabling reattaches this view as the listener; the RoleInfo tag set in bind still decides
     * whether a tap does anything.
     */
    public void setAvatarClickable(boolean clickable) {
        if (null != avatar) {
            if (clickable) {
                avatar.setOnClickListener(this);
            } else {
                avatar.setOnClickListener(null);
            }
        }
    }

    public void setSexState(int sex) {
        if (sexState != null) {
            // The Boolean tag is written by loadAvatarWithSex when this view is passed as its
            // border argument, as loadAvatarAndSex does. A false tag hides the icon outright; a
            // true tag or no tag falls through to the sex code.
            Object isVipObj = sexState.getTag();
            if (isVipObj != null && isVipObj instanceof Boolean) {
                boolean isVip = (Boolean)isVipObj;
                if (!isVip) {
                    sexState.setVisibility(View.GONE);
                    return;
                }
            }
            // Sex code 1 shows the male icon, 2 shows the female icon, and any other value hides
            // the icon.
            if (sex == 1) {
                sexState.setVisibility(View.VISIBLE);
                sexState.setBackgroundResource(R.drawable.contact_male);
            } else if (sex == 2) {
                sexState.setVisibility(View.VISIBLE);
                sexState.setBackgroundResource(R.drawable.contact_female);
            } else {
                sexState.setVisibility(View.GONE);
            }
        }
    }

    public void setAvatarBorderVisibility(int visibility) {
        if (avatarBorder != null) {
            avatarBorder.setVisibility(visibility);
        }
    }

    public void loadAvatarAndSex(String avUrl) {
        // The argument order shifts roles: the border view becomes the image target, the avatar
        // supplies the width to copy, and the sex icon receives the visibility and Boolean tag.
        loadAvatarWithSex(avatarBorder, avatar, sexState, avUrl);
    }

    public static void loadAvatarWithBorder(final ImageView avatarView, final ImageView avatarBorder, String avUrl) {
        loadAvatarWithSex(avatarView, null, avatarBorder, avUrl);
    }

    public static void loadAvatar(final ImageView avatarView, String avUrl) {
        loadAvatarWithSex(avatarView, null, null, avUrl);
    }

    public static void loadAvatarWithSex(final ImageView avatarView, final ImageView relatedImageView, final ImageView avatarBorder, String avUrl) {
        if (avatarView == null) {
            return;
        }
        // Sex comes from the URL's sex query parameter; if it is absent or unparsable it stays 0,
        // which counts as not male.
        Map<String, ?> paramsMap = ViewUtils.parseQueryParams(avUrl);
        String sexStr = (String) paramsMap.get("sex");
        int sex = 0;
        if (sexStr != null) {
            try {
                sex = Integer.parseInt(sexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        final boolean isMale = ComAvatarViewGroup.isMale(sex);
        // The target is hidden until its bitmap arrives; the failure and cancel callbacks do
        // nothing, so in those cases it stays hidden.
        avatarView.setVisibility(View.GONE);
        if (null != avatarBorder) {
            avatarBorder.setVisibility(View.VISIBLE);
        }

        if (avUrl != null && !TextUtils.isEmpty(avUrl)) {
            MyImageLoader mMyImageLoader = MyImageLoader.getInstance(PushManager.getInstance().getContext(), MyImageLoader.Type.STEADY);
            if (mMyImageLoader != null){
                // Tagging the view with the requested URL lets onLoadingComplete drop a result
                // whose URI no longer matches, for example when the same view was reused for
                // another URL.
                avatarView.setTag(avUrl);

                mMyImageLoader.loadImage(avUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Object tag = avatarView.getTag();
                        if (imageUri != null && !TextUtils.isEmpty(imageUri) && tag != null && tag instanceof String && TextUtils.equals(imageUri, (String)tag) && bitmap != null) {
                            // Height follows the bitmap's aspect ratio, against the width copied
                            // from relatedImageView when it has params, or else the target's own
                            // width. For example, a width of 100 and a 200x300 bitmap give
                            // 100*300/200 = 150 in integer math.
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            ViewGroup.LayoutParams params = avatarView.getLayoutParams();
                            if (params != null) {
                                if (relatedImageView != null && relatedImageView.getLayoutParams() != null) {
                                    params.width = relatedImageView.getLayoutParams().width;
                                    params.height = params.width * h / w;
                                } else {
                                    params.height = params.width * h / w;
                                }
                                avatarView.setLayoutParams(params);
                                avatarView.setImageBitmap(bitmap);
                                avatarView.setVisibility(View.VISIBLE);
                                // The third view is shown only for sex 1 and gets a matching
                                // Boolean tag, which setSexState reads to hide the gender icon
                                // when the tag is false.
                                if (null != avatarBorder) {
                                    if (isMale) {
                                        avatarBorder.setVisibility(View.VISIBLE);
                                        avatarBorder.setTag(true);
                                    } else {
                                        avatarBorder.setVisibility(View.GONE);
                                        avatarBorder.setTag(false);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }


    /**
     * The border is scaled before params.width is overwritten because the ratio uses the old
     * avatar width. For example, an old width of 80 and a new width of 120 give 1.5, so a 90 px
     * border becomes 135; the compound assignment truncates to int.
     */
    public void resizeAvatar(int width, int height) {
        if (avatar != null) {
            ViewGroup.LayoutParams params = avatar.getLayoutParams();
            if (params != null) {
                if (avatarBorder != null && avatarBorder.getLayoutParams() != null) {
                    double scale = width * 1.0 / params.width;
                    ViewGroup.LayoutParams borderLayoutParams = avatarBorder.getLayoutParams();
                    borderLayoutParams.width *= scale;
                    borderLayoutParams.height *= scale;
                    avatarBorder.setLayoutParams(borderLayoutParams);
                }
                params.width = width;
                params.height = height;
                avatar.setLayoutParams(params);
            }
        }
    }

    public void setSexVisibility(int visibility) {
        if (null != sexState) {
            sexState.setVisibility(visibility);
        }
    }

    public void setSexImage(int imageRes) {
        if (null != sexState) {
            sexState.setImageResource(imageRes);
        }
    }

    /**
     * handleAvatarClick also calls this on RoleInfo.vest, where it only tests for the value 1.
     */
    public static boolean isMale(int sex) {
        return sex == 1;
    }
    @Override
    public void onClick(View v) {
        // Only the avatar's id is handled, and the RoleInfo it acts on comes from the tag set in
        // bind.
        int id = v.getId();
        switch (id) {
            case R.id.avatar:
                Object tag = v.getTag(R.id.com_avatar_click);
                if (tag != null && tag instanceof RoleInfo) {
                    RoleInfo roleInfo = (RoleInfo) tag;
                    handleAvatarClick(context, roleInfo);
                }
                break;
        }
    }

    /**
     * Chooses the destination in order: jumpType 1 opens moment or profile navigation, but only
     * from an Activity context. Next, vest 1 or a non-positive userId opens the role attribute
     * screen. Otherwise the user's home page opens.
     */
    public static void handleAvatarClick(Context context, RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        // Application contexts are rejected with a log line, so callers must pass a UI context.
        if (context instanceof Application) {
            TLog.d("ComAvatarViewGroup", "not accept applicationContext");
            return;
        }

        AccountMgr.PlatformAccountInfo loginData = AccountMgr.getInstance().getPlatformAccountInfo();
        // The own user id is 0 when no account info is available.
        long selfUserId = loginData != null ? StringUtils.parseLong(loginData.userId) : 0;
        if (roleInfo.jumpType == 1) {
            if (context instanceof Activity) {
                MomentNavigator.openMomentOrProfile((Activity) context, selfUserId, roleInfo.userId, 0, roleInfo.jumpType);
            }
            return;
        }
        if (ComAvatarViewGroup.isMale(roleInfo.vest) || roleInfo.userId <= 0) {
            RoleAttributeActivity.launch(context, roleInfo.roleId);
            return;
        }
        long roleId = roleInfo.roleId;
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // The role id is kept only when the role belongs to the current game. For example, gameId
        // 5 with current game 5 keeps it, while gameId 0 or a different game sends 0 to
        // HomePageActivity.
        if (!(roleInfo.gameId > 0 && gameItem != null && roleInfo.gameId == gameItem.f_gameId)) {
            roleId = 0;
        }
        HomePageActivity.start(context, roleInfo.userId, roleId);
    }
}
