/*
 * Builds right-to-left scrolling danmaku items from chat messages for a DanmakuView. buildDanmaku
 * asks the DanmakuContext's factory for an item and fills its text from the message digest. A
 * style method then sets timing, text size, colours and priority. Resources come from the context
 * held by PushManager, and the isLive flag set through setLive is copied onto scroll-styled and
 * top-styled items.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.graphics.Color;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.ChatUtil;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 功能：构造弹幕
 */
 
public class DanmakuBuilder {
    
    private DanmakuContext danmakuContext;
    private DanmakuView danmakuView;
    /**
     * Captured once when the builder is constructed, so PushManager must already hold a context at
     * that point.
     */
    private Context context = PushManager.getInstance().getContext();
    private boolean isLive;

    public DanmakuBuilder(DanmakuContext danmakuContext, DanmakuView danmakuView){
        this.danmakuContext = danmakuContext;
        this.danmakuView = danmakuView;
    }

    public DanmakuBuilder setLive(boolean isLive){
        this.isLive = isLive;
        return this;
    }

    /**
     * The item is always created as TYPE_SCROLL_RL, and type only picks the styling: 1 or any
     * unknown value gives scroll style, 2 gives top style and 3 gives bottom style. Returns null
     * when the factory yields no item or message is null.
     */
    public BaseDanmaku buildDanmaku(MsgInfo message, int type){
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if(null == danmaku || null == message){
            return null;
        }
        danmaku.text = ChatUtil.getMessageDigest(message);
        switch (type) {
            case 1:
                danmaku = applyScrollStyle(danmaku);
                break;
            case 2:
                danmaku = applyTopStyle(danmaku);
                break;
            case 3:
                danmaku = applyBottomStyle(danmaku);
                break;
            default:
                danmaku = applyScrollStyle(danmaku);
        }
        return danmaku;
    }

    private BaseDanmaku applyBottomStyle(BaseDanmaku danmaku) {
        return danmaku;
    }

    private BaseDanmaku applyTopStyle(BaseDanmaku danmaku) {
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = isLive;
        // The item is scheduled 1200 past the view's current time, so a current time of 5000
        // becomes 6200.
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        danmaku.textSize = context.getResources().getDimension(R.dimen.textsize_21px);
        danmaku.textColor = context.getResources().getColor(R.color.live_danmaku_text_color);
        danmaku.textShadowColor = Color.TRANSPARENT;
        danmaku.borderColor = context.getResources().getColor(R.color.live_danmaku_border_color);
        return danmaku;
    }

    private BaseDanmaku applyScrollStyle(BaseDanmaku danmaku) {
        danmaku.padding = 5;
        // Priority is 0 here versus 1 in the top style, and the border stays transparent instead
        // of using the border colour resource. Everything else matches applyTopStyle.
        danmaku.priority = 0;
        danmaku.isLive = isLive;
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        danmaku.textSize = context.getResources().getDimension(R.dimen.textsize_21px);
        danmaku.textColor = context.getResources().getColor(R.color.live_danmaku_text_color);
        danmaku.textShadowColor = Color.TRANSPARENT;
        danmaku.borderColor = Color.TRANSPARENT;
        return danmaku;
    }
}
