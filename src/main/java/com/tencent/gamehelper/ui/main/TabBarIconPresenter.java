/*
 * Fills a RadioGroup tab bar from a list of ButtonInfo and later marks or clears a red dot on
 * chosen tabs. updateTabIcons walks the children whose ids are named content_fragment_i. It gives
 * each one text, an icon, a tag and a visibility. Icons are drawable resources when the game uses
 * the default menu, and downloaded images otherwise: a GIF becomes one animated drawable, other
 * images become a checked/unchecked pair. The buttonId tag stored there is what showAddTipButtons
 * reads to find the msg or homepage tab, so updateTabIcons must run first or no tab is marked.
 */
package com.tencent.gamehelper.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.IdNamePair;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.BatchImageLoader;
import com.tencent.gamehelper.imagesave.ImageCacheManager;
import com.tencent.gamehelper.imagesave.ImageListCallback;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class TabBarIconPresenter {

    /**
     * Chooses which menu button showAddTipButtons acts on: MSG_BTN matches the name "msg_btn" and
     * HOMEPAGE_BTN matches "homepage_btn".
     */
    public enum AddTipBtn{
        MSG_BTN,
        HOMEPAGE_BTN,
    }

    /**
     * 更新tab工具栏
     */
    public void updateTabIcons(final MainActivity mainActivity,
                               RadioGroup mainTabBar,
                               List<ButtonInfo> buttonInfos,
                               GameItem gameItem) {
        // Any null argument leaves the tab bar exactly as it was.
        if (mainActivity == null
                || mainTabBar == null
                || gameItem == null
                || buttonInfos == null) {
            return;
        }

        Context appContext = PushManager.getInstance().getContext();
        final Resources r = appContext.getResources();
        final int rbCount = mainTabBar.getChildCount();
        // Tabs past the number of infos are hidden. For example, 5 radio buttons and 3 infos show
        // tabs 0 to 2 and set tabs 3 and 4 to GONE.
        int itemCont = Math.min(rbCount, buttonInfos.size());
        String pkgName = mainTabBar.getContext().getPackageName();
        // Width 0 with a fixed height is the target size handed to the batch loader for the two
        // state icons.
        final ImageSize imageSize = new ImageSize(0, (int)r.getDimension(R.dimen.game_bar_img_height));

        for (int i = 0; i < rbCount; i++) {//只处理存在的
            // The tab's view id is looked up by the name content_fragment_i; 0 means no such id
            // exists, so that child is skipped.
            int resId = r.getIdentifier("content_fragment_" + i, "id", pkgName);
            if (resId == 0) {
                continue;
            }

            final RadioButton button = (RadioButton) mainTabBar.findViewById(resId);
            if (i < itemCont) {
                final ButtonInfo buttonInfo = buttonInfos.get(i);
                button.setText(buttonInfo.name);
                // For a non-default menu, icon and secondIcon are image URLs; for the default
                // menu, icon is a drawable resource name.
                if (!GameMenuManager.getInstance().usesDefaultMenu(gameItem.f_gameId)) {
                    // Only the primary icon is tested, case-insensitively, for a .gif ending;
                    // secondIcon is ignored on this path.
                    if (!TextUtils.isEmpty(buttonInfo.icon) && buttonInfo.icon.toLowerCase().endsWith(".gif")) {
                        ImageCacheManager.getInstance().display(buttonInfo.icon, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // imageUri is read as a file URI; any failure here or below is
                                // caught and only printed, leaving the old icon.
                                File file = new File(URI.create(imageUri));
                                try {
                                    // The file content, not the URL suffix, decides the branch, so
                                    // a ".gif" URL holding another format is shown as a still
                                    // bitmap.
                                    String type = ImageUtil.detectImageType(new FileInputStream(file));
                                    if("gif".equals(type)){
                                        GifDrawable drawable = new GifDrawable(file);
                                        // The GIF plays once, and is rewound and stopped so it
                                        // shows its first frame until the tab is checked.
                                        drawable.setLoopCount(1);
                                        drawable.seekTo(0);
                                        drawable.stop();
                                        // The width keeps the bitmap's aspect ratio at the fixed
                                        // height. For example, a height of 60 and a 40x20 bitmap
                                        // give 60 / 20 * 40 = 120.
                                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                                            int resourceHeight = (int)(r.getDimension(R.dimen.game_bar_img_height));
                                            int realWidth = (int)((resourceHeight*1.0 / bitmap.getHeight()) * bitmap.getWidth());
                                            drawable.setBounds(0,0, realWidth, resourceHeight);
                                        } else {
                                            // Without usable bitmap dimensions the icon is drawn
                                            // as a square of the fixed height.
                                            drawable.setBounds(0, 0, (int) r.getDimension(R.dimen.game_bar_img_height), (int) r.getDimension(R.dimen.game_bar_img_height));
                                        }
                                        // setCompoundDrawables uses the bounds set above rather
                                        // than the drawable's intrinsic size.
                                        button.setCompoundDrawables(null, drawable, null, null);
                                        // Only the tab that is already checked starts animating;
                                        // the others keep showing their first frame.
                                        if(button.isChecked())
                                            drawable.start();
                                    }else{
                                        if(null != bitmap){
                                            Drawable drawable = new BitmapDrawable(bitmap);
                                            if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                                                int resourceHeight = (int)(r.getDimension(R.dimen.game_bar_img_height));
                                                int realWidth = (int)((resourceHeight*1.0 / bitmap.getHeight()) * bitmap.getWidth());
                                                drawable.setBounds(0,0, realWidth, resourceHeight);
                                            } else {
                                                drawable.setBounds(0, 0, (int) r.getDimension(R.dimen.game_bar_img_height), (int) r.getDimension(R.dimen.game_bar_img_height));
                                            }
                                            button.setCompoundDrawables(null, drawable, null, null);
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    } else {
                        // The order matters: position 0 is the unchecked icon and position 1 is
                        // the checked icon in the callback below.
                        List<String> urls = Arrays.asList(buttonInfo.icon, buttonInfo.secondIcon);
                        BatchImageLoader.getInstance().load(urls, imageSize, new ImageListCallback() {
                            @Override
                            public void onComplete(List<Bitmap> bitmapList) {
                                // onComplete is expected to deliver both bitmaps in URL order; a
                                // shorter list throws inside the callback.
                                StateListDrawable iconDraw = new StateListDrawable();
                                iconDraw.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(r, bitmapList.get(0)));
                                iconDraw.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(r, bitmapList.get(1)));
                                button.setCompoundDrawablesWithIntrinsicBounds(null, iconDraw, null, null);
                            }

                            @Override
                            public void onFailed(String reason) {

                            }
                        });
                    }
                } else {
                    // getIdentifier returns 0 when no drawable has that name.
                    Drawable iconDraw = ContextCompat.getDrawable(mainActivity, r.getIdentifier(buttonInfo.icon, "drawable", pkgName));
                    button.setCompoundDrawablesWithIntrinsicBounds(null, iconDraw, null, null);
                }

                // This tag is the id that showAddTipButtons passes to
                // GameMenuManager.getButtonInfo to learn the button's name.
                button.setTag(buttonInfo.buttonId);
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /** 判断某个会话页签的信息是否有小红点 */
    public boolean hasSessionNewMessageTip(int gameId) {
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        // The key joins the game id and role id with no separator. For example, game 20 with role
        // 123 gives "session_tab_new_message_tip_20123", and with no role it gives
        // "session_tab_new_message_tip_20".
        return GlobalPreferences.getInstance().getBoolean("session_tab_new_message_tip_" + gameId + (currentRole != null ? currentRole.f_roleId : ""));
    }

    /** 处理消息按钮添加红点逻辑 */
    public void showAddTipButtons(MainActivity mainActivity,
                                  RadioGroup mainTabBar,
                                  int gameId,
                                  boolean isAdd,
                                  AddTipBtn addTipBtn) {
        if (mainActivity == null
                || mainTabBar == null
                || addTipBtn == null) {
            return;
        }

        try {
            GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
            // Requests for any game other than the current one are dropped.
            if (currentGameItem == null || gameId != currentGameItem.f_gameId) {
                return;
            }

            Context appContext = PushManager.getInstance().getContext();
            Resources resources = appContext.getResources();
            GameMenuManager gameMenuManager = GameMenuManager.getInstance();

            // The loop bound comes from the menu's button list, not from the tab bar's child
            // count.
            int buttonCount = gameMenuManager.getButtonInfos(currentGameItem.f_gameId).size();
            for (int i = 0; i < buttonCount; ++i) {
                int resId = resources.getIdentifier("content_fragment_" + i, "id", PushManager.getInstance().getContext().getPackageName());
                if (resId == 0) {
                    continue;
                }

                RadioButton rb = (RadioButton) mainTabBar.findViewById(resId);
                // The tag is null for a tab that updateTabIcons never filled, and such a tab is
                // skipped.
                Integer id = (Integer) rb.getTag();

                if (id != null) {
                    IdNamePair buttonInfo = gameMenuManager.getButtonInfo(gameId, id);
                    if (buttonInfo != null) {
                        String name = buttonInfo.name;
                        // A tab is changed only when both its menu name and the requested
                        // AddTipBtn agree.
                        if (TextUtils.equals(name, "msg_btn") && addTipBtn == AddTipBtn.MSG_BTN) {
                            setRedPointDrawable(mainActivity, rb, isAdd);
                        } else if (TextUtils.equals(name, "homepage_btn") && addTipBtn == AddTipBtn.HOMEPAGE_BTN) {
                            setRedPointDrawable(mainActivity, rb, isAdd);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the lookup is printed, and the remaining tabs are not processed.
            e.printStackTrace();
        }
    }

    // 设置消息按钮右上角显示一个红点
    private void setRedPointDrawable(final MainActivity mainActivity, final RadioButton msgBtn, boolean isAdd) {
        if (mainActivity == null
                || msgBtn == null) {
            return;
        }
        Drawable[] compoundDrawables = msgBtn.getCompoundDrawables();
        // The array holds the left, top, right and bottom drawables; only the right slot is
        // rewritten below.
        if (compoundDrawables == null || compoundDrawables.length != 4) {
            return;
        }

        Drawable drawable;
        if (isAdd) {
            // The offset is the button size divided by 1.7. For example, a width of 180 gives an
            // offset of 105 after truncation.
            int offsetX = (int) (msgBtn.getWidth() / 1.7);
            int offsetY = (int) (msgBtn.getHeight() / 1.7);

            Context context = PushManager.getInstance().getContext();
            Resources resources = context.getResources();
            LayerDrawable layerDrawable = (LayerDrawable) resources.getDrawable(R.drawable.tabbar_red_point);
            // Negative left and top insets stretch the layer's area up and to the left beyond the
            // 15x15 bounds set next.
            layerDrawable.setLayerInset(0, -offsetX, -offsetY, 0, 0);
            layerDrawable.setBounds(0, 0, 15, 15);
            drawable = layerDrawable;
            // The dot goes in the right slot while the tab icon in the top slot and the other
            // slots are passed back unchanged.
            msgBtn.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3]);
        } else {
            // Clearing removes only the right drawable, so the tab icon stays.
            msgBtn.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
        }
    }
}
