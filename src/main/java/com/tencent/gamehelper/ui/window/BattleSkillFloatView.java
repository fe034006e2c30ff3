/*
 * Shows a small draggable icon in a floating window. Tapping it either pops up a guide panel built
 * from a JSON object or opens the main window, depending on the against_skill flag. initView sets
 * the icon size and starting position and wires the touch and click handlers. show(purposeData)
 * builds or refreshes the panel through initGuideView and bindData, places the icon with
 * updatePosition and holds off info pulls for ten minutes. ensurePopupWindow creates the
 * PopupWindow lazily and hosts guideView in it. Several AuxiliaryStatus flags decide which
 * sections of the panel are visible.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.honor_img.AuxiliaryStatus;
import com.tencent.stat.StatService;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class BattleSkillFloatView extends FloatView
{
    private int touchPhase = 0;  //在0和1之间交替，为0时才移动悬浮窗
    private int iconSize = 0;
    /**
     * Pixel height of the system status bar, left at 0 when the platform dimen is not found;
     * subtracted from raw screen Y so positions are measured below the status bar.
     */
    private int statusBarHeight = 0;
    private PopupWindow popupWindow = null;
    private View guideView = null;
    private View anchorView = null;
    /**
     * Top-left of the icon square. It starts at a default from initView and is overwritten while
     * dragging, so updatePosition puts the icon back where it was last dragged.
     */
    private int posX = 0;
    private int posY = 0;
    /**
     * Earliest time in ms at which a click may ask HelperService to re-pull info; show sets it ten
     * minutes ahead, and each click that triggers a pull sets it 30 seconds ahead.
     */
    private long nextPullTime = 0L;

    private TextView jiadianTitle = null;  //加点
    private TextView jiadianContent = null;
    private TextView chuzhaoTitle = null;  //出招
    private TextView chuzhaoContent = null;
    private TextView chuzhuangTitle = null;  //出装
    private TextView chuzhuangContent = null;
    private LinearLayout heroAvatarLayout = null;  //英雄头像行
    /**
     * Five fixed avatar slots; bindData fills as many as the aimHero array provides and clears the
     * rest.
     */
    private CircleImageView heroAvatars[] = new CircleImageView[5];
    private RelativeLayout equipAllLayout = null;  //装备
    private RelativeLayout equip1Layout = null;  //左边装备
    private CircleImageView equipAvatar1 = null;
    private TextView equipName1 = null;
    private TextView equipType1 = null;
    private RelativeLayout equip2Layout = null;  //右边装备
    private CircleImageView equipAvatar2 = null;
    private TextView equipName2 = null;
    private TextView equipType2 = null;
    private Button battleInfoButton = null;

    public BattleSkillFloatView(Context context) {
        super(context);
        initView();
    }

    @Override
    public View createView() {
        return LayoutInflater.from(context).inflate(R.layout.float_small_view_smoba, null);
    }

    /**
     * Needs view to be non-null, because it looks up circleImageView in it and attaches the
     * listeners to it; the constructor calls it right after super(context).
     */
    public void initView()
    {
        // Icon edge in pixels for 35 dp, used as both window width and height and as the offset
        // that centres the icon under the finger.
        iconSize = DisplayUtils.dipToPx(context, 35);

        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Looks up the platform status_bar_height dimen by name; an id of 0 means not found.
        int statusBarResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarResId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarResId);
        }

        // Default position is 70% across and 5% down the screen, e.g. 756, 96 on a 1080x1920
        // display.
        posX = (int)(screenWidth * 0.7);
        posY = (int)(screenHeight * 0.05) + 0;

        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.circleImageView);
        // Makes the avatar fill the icon square; the LinearLayout params type implies its parent
        // in the layout is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        circleImageView.setLayoutParams(params);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The phase flips on every event, including DOWN and UP, so only every second
                // event moves the window: events 1, 2, 3, 4 give phases 1, 0, 1, 0, so events 2
                // and 4 move it.
                touchPhase = (touchPhase + 1) % 2;

                if (touchPhase == 0)
                {
                    // Centres the icon on the finger, e.g. raw X 500 with iconSize 105 gives posX
                    // 500 - 52 = 448 through integer division; Y also drops the status bar height.
                    posX = (int)(event.getRawX() - iconSize / 2);
                    posY = (int)(event.getRawY() - iconSize / 2 - statusBarHeight);
                    floatWindow.moveTo(iconSize, iconSize, posX, posY);
                }

                // When the finger lifts or the gesture is cancelled in portrait, the main window
                // is shown with false; in landscape nothing happens here.
                if (((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) &&
                    (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
                {
                    floatWindow.showMainWindow(false);
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires on a tap.
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (AuxiliaryStatus.getFlag(context, "against_skill", false))
                {
                    // Any exception from building or showing the popup is swallowed, so a failed
                    // show still lets the pull and the statistics event below run.
                    try {
                        ensurePopupWindow();
                        // Anchors the popup to the left edge, shifted right by the icon width and
                        // up by the status bar height.
                        popupWindow.showAtLocation(view, Gravity.LEFT, iconSize, 0 - statusBarHeight);
                    } catch (Exception e) {}
                } else {
                    floatWindow.showMainWindow(true);
                }

                // Throttles re-pull requests to at most one service start per 30 s after a click,
                // and none within ten minutes of show.
                if (System.currentTimeMillis() > nextPullTime) {
                    Intent intent = new Intent(context, HelperService.class);
                    intent.putExtra("rePullInfo", true);
                    context.startService(intent);
                    nextPullTime = System.currentTimeMillis() + 30 * 1000L;
                }

                // Reports a click statistics event tagged with the fixed gameId 20001.
                Properties props = GameStatReporter.createBaseProperties("530");
                props.put("gameId", 20001);
                StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22520", props);
            }
        });
    }

    /**
     * Pass null to re-place the icon without touching the guide panel; non-null data builds or
     * rebinds the panel content.
     */
    public void show(JSONObject purposeData)
    {
        if (purposeData != null) {
            initGuideView(purposeData);
        }

        updatePosition();
        // For example, show at time t blocks click pulls until after t + 600000 ms.
        nextPullTime = System.currentTimeMillis() + 10 * 60 * 1000L;
        Properties props = GameStatReporter.createBaseProperties("530");
        props.put("gameId", 20001);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), "22526", props);
    }

    /**
     * Builds the popup once; later calls reuse it and give it the current guideView as content.
     */
    private void ensurePopupWindow()
    {
        // guideView is detached from any earlier parent before first use, since a view can have
        // only one parent and the popup must host it.
        if (popupWindow == null) {
            if ((guideView != null) && (guideView.getParent() != null) && (guideView.getParent() instanceof ViewGroup)) {
                ViewGroup parent = (ViewGroup)guideView.getParent();
                parent.removeView(guideView);
            }

            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable with a non-null transparent background let a touch
            // outside the panel, or Back, dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            // setAttachedInDecor exists from API 22; false lets the popup ignore the parent
            // window's decor frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                popupWindow.setAttachedInDecor(false);
            }

        }
        // Rebinds only when guideView differs from the current content; guideView is inflated
        // once, so after the first call this normally does nothing.
        if (popupWindow.getContentView() != guideView) {
            popupWindow.setContentView(guideView);
        }
    }

    /**
     * Inflates battle_skill_guide and caches its child views only on the first call; later calls
     * just bind new data into the same views.
     */
    private void initGuideView(JSONObject purposeData) {
        if (guideView == null)
        {
            guideView = LayoutInflater.from(context).inflate(R.layout.battle_skill_guide, null);

            jiadianTitle = (TextView) guideView.findViewById(R.id.jiadian_title);
            jiadianContent = (TextView) guideView.findViewById(R.id.jiadian_content);

            chuzhaoTitle = (TextView) guideView.findViewById(R.id.chuzhao_title);
            chuzhaoContent = (TextView) guideView.findViewById(R.id.chuzhao_content);

            chuzhuangTitle = (TextView) guideView.findViewById(R.id.chuzhuang_title);
            chuzhuangContent = (TextView) guideView.findViewById(R.id.chuzhuang_content);

            heroAvatarLayout = (LinearLayout) guideView.findViewById(R.id.ll_hero_avatar);
            heroAvatars[0] = (CircleImageView) guideView.findViewById(R.id.hero_avatar_1);
            heroAvatars[1] = (CircleImageView) guideView.findViewById(R.id.hero_avatar_2);
            heroAvatars[2] = (CircleImageView) guideView.findViewById(R.id.hero_avatar_3);
            heroAvatars[3] = (CircleImageView) guideView.findViewById(R.id.hero_avatar_4);
            heroAvatars[4] = (CircleImageView) guideView.findViewById(R.id.hero_avatar_5);

            equipAllLayout = (RelativeLayout) guideView.findViewById(R.id.rl_equip_all);
            equip1Layout = (RelativeLayout) guideView.findViewById(R.id.rl_equip_1);
            equipAvatar1 = (CircleImageView) guideView.findViewById(R.id.equip_avatar_1);
            equipName1 = (TextView) guideView.findViewById(R.id.equip_name_1);
            equipType1 = (TextView) guideView.findViewById(R.id.equip_type_1);
            equip2Layout = (RelativeLayout) guideView.findViewById(R.id.rl_equip_2);
            equipAvatar2 = (CircleImageView) guideView.findViewById(R.id.equip_avatar_2);
            equipName2 = (TextView) guideView.findViewById(R.id.equip_name_2);
            equipType2 = (TextView) guideView.findViewById(R.id.equip_type_2);
            battleInfoButton = (Button) guideView.findViewById(R.id.bt_battle_info);
        }

        bindData(purposeData);
    }

    private void bindData(JSONObject jsonObject)
    {
        // Set again on each bind: a finger lift anywhere on the panel closes the popup, and
        // returning true claims the gesture so the lift reaches this listener.
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });

        // Each text section shows only when its flag is on and its field is non-empty; optString
        // returns an empty string for a missing key, so an absent field hides the section.
        String introduction = jsonObject.optString("introduction");  //介绍
        if (AuxiliaryStatus.getFlag(context, "hero_jiadian", false) && !TextUtils.isEmpty(introduction))
        {
            jiadianTitle.setVisibility(View.VISIBLE);
            jiadianContent.setVisibility(View.VISIBLE);
            jiadianContent.setText(introduction);
        } else {
            jiadianTitle.setVisibility(View.GONE);
            jiadianContent.setVisibility(View.GONE);
        }

        String queue = jsonObject.optString("queue");  //出招
        if (AuxiliaryStatus.getFlag(context, "hero_chuzhao", false) && !TextUtils.isEmpty(queue))
        {
            chuzhaoTitle.setVisibility(View.VISIBLE);
            chuzhaoContent.setVisibility(View.VISIBLE);
            chuzhaoContent.setText(queue);
        } else {
            chuzhaoTitle.setVisibility(View.GONE);
            chuzhaoContent.setVisibility(View.GONE);
        }

        // With hero_chuzhuang off, the title, reason text, hero row and equipment block are all
        // hidden whatever the data holds.
        if (!AuxiliaryStatus.getFlag(context, "hero_chuzhuang", false)) {
            chuzhuangTitle.setVisibility(View.GONE);
            chuzhuangContent.setVisibility(View.GONE);
            heroAvatarLayout.setVisibility(View.GONE);
            equipAllLayout.setVisibility(View.GONE);
        } else {
            // All four parts are made visible first; each part below hides itself again when its
            // own data is missing.
            chuzhuangTitle.setVisibility(View.VISIBLE);
            chuzhuangContent.setVisibility(View.VISIBLE);
            heroAvatarLayout.setVisibility(View.VISIBLE);
            equipAllLayout.setVisibility(View.VISIBLE);

            String causeContent = jsonObject.optString("equipReason");  //出装说明
            if (TextUtils.isEmpty(causeContent)) {
                chuzhuangContent.setVisibility(View.GONE);
            } else {
                chuzhuangContent.setVisibility(View.VISIBLE);
                chuzhuangContent.setText(causeContent);
            }

            JSONArray champions = jsonObject.optJSONArray("aimHero");  //英雄头像
            if ((champions != null) && (champions.length() > 0))
            {
                heroAvatarLayout.setVisibility(View.VISIBLE);
                // Fills slots in order and clears the rest, e.g. 3 heroes load slots 0-2 and clear
                // slots 3-4; entries past the fifth are ignored.
                for (int i = 0; i < heroAvatars.length; i++) {
                    if (i < champions.length())
                    {
                        JSONObject obj = champions.optJSONObject(i);
                        String url = obj.optString("heroIcon");
                        ImageLoader.getInstance().displayImage(url, heroAvatars[i]);
                    }
                    else
                    {
                        heroAvatars[i].setImageDrawable(null);
                    }
                }
            }
            else
            {
                heroAvatarLayout.setVisibility(View.GONE);
            }

            JSONArray equipList = jsonObject.optJSONArray("equipInfo");  //装备
            if ((equipList != null) && (equipList.length() > 0))
            {
                equipAllLayout.setVisibility(View.VISIBLE);

                // Only the first two entries are shown; optJSONObject(1) is null for a one-item
                // array, which hides the second slot, and an empty object hides its slot too.
                JSONObject firstObj = equipList.optJSONObject(0);  //第一件装备
                if ((firstObj != null) && (firstObj.length() > 0))
                {
                    equip1Layout.setVisibility(View.VISIBLE);
                    String url = firstObj.optString("equipIcon");
                    ImageLoader.getInstance().displayImage(url, equipAvatar1);

                    String name = firstObj.optString("szTitle");
                    equipName1.setText(name);
                    String tag = firstObj.optString("szCate");
                    equipType1.setText(tag);
                }
                else
                {
                    equip1Layout.setVisibility(View.GONE);
                }

                JSONObject secondObj = equipList.optJSONObject(1);  //第二件装备
                if ((secondObj != null) && (secondObj.length() > 0))
                {
                    equip2Layout.setVisibility(View.VISIBLE);
                    String url = secondObj.optString("equipIcon");
                    ImageLoader.getInstance().displayImage(url, equipAvatar2);

                    String name = secondObj.optString("szTitle");
                    equipName2.setText(name);
                    String tag = secondObj.optString("szCate");
                    equipType2.setText(tag);
                }
                else
                {
                    equip2Layout.setVisibility(View.GONE);
                }
            }
            else
            {
                equipAllLayout.setVisibility(View.GONE);
            }
        }

        // The battle-info button appears only when an anchor view was set before this bind;
        // tapping it closes the popup and opens the main window.
        if (anchorView == null)  //战绩按钮
        {
            battleInfoButton.setVisibility(View.GONE);
        }
        else
        {
            battleInfoButton.setVisibility(View.VISIBLE);
            battleInfoButton.setOnClickListener(new Button.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    floatWindow.showMainWindow(true);
                }
            });
        }
    }

    /**
     * Does nothing if the popup was never built or is already hidden.
     */
    public void dismissPopup()
    {
        if ((popupWindow != null) && (popupWindow.isShowing())) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only checked for null in bindData, so it takes effect on the next show(data) call.
     */
    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    /**
     * Places the icon square at the stored posX, posY.
     */
    public void updatePosition() {
        floatWindow.showAt(iconSize, iconSize, posX, posY);
    }

}
