/*
 * Sets up a DanmakuView from the flame danmaku library for danmaku added while the video runs,
 * then controls the view's visibility, pause state and line limit. DanmuControllerBuilder supplies
 * the view, the video config and an optional line limit. setup must run before setMaxLines and
 * addDanmaku, because it creates the DanmakuContext and the DanmakuBuilder they use. setup
 * prepares the view with an empty parser, so every danmaku shown arrives through addDanmaku. A
 * cache-stuffer proxy rewrites spanned danmaku text on a background task into an icon-plus-text
 * span and asks the view to redraw it. release drops the view and context, after which the
 * view-guarded methods do nothing.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.video.ConfigVideo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.danmaku.util.IOUtils;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuController {

    private DanmakuView danmakuView;
    private ConfigVideo config;
    private DanmakuContext danmakuContext;
    private BaseDanmakuParser parser;
    private DanmakuBuilder danmakuAdapter;
    /**
     * A negative value means setup and setMaxLines pass no limit map to the context.
     */
    private int maxLines;

    private DanmakuController(DanmuControllerBuilder builder) {
        this.danmakuView = builder.view;
        this.config = builder.config;
        this.maxLines = builder.maxLines;
    }

    public void setup() {
        HashMap<Integer, Integer> maxLinesPair = null;
        // Example: maxLines 3 gives {TYPE_SCROLL_RL: 3}, and 0 still builds a map holding 0. The
        // builder's default of -1 passes null instead.
        if (maxLines >= 0) {
            maxLinesPair = new HashMap<>();
            maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines); // 滚动弹幕最大显示行数
        }

        // Overlap prevention is turned on for right-to-left scrolling danmaku only.
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        danmakuContext = DanmakuContext.create();
        // Stroke style has width 3 and duplicate texts are not merged. The 14 dp margin is
        // converted to pixels for this view's display. cacheStuffer is the proxy below that swaps
        // in image spans.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.6f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), cacheStuffer)  // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .setDanmakuMargin(DisplayUtils.dipToPx(danmakuView.getContext(), 14))
                .preventOverlapping(overlappingEnablePair);
        danmakuAdapter = new DanmakuBuilder(danmakuContext, danmakuView);
        // Live covers the plain live type and VC_LIVE_TYPE_REP. The builder gets this flag before
        // any danmaku is built.
        boolean isLive = config.f_videoType == ConfigVideo.VC_VIDEO_TYPE_LIVE ||
                config.f_videoType == ConfigVideo.VC_LIVE_TYPE_REP;
        danmakuAdapter.setLive(isLive);
        // With no stream the parser yields an empty Danmakus, so the view starts with nothing to
        // show.
        parser = createParser(null);
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Drawing starts on its own once the view finishes prepare. Without this call the
                // view would be prepared but idle.
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {

            }
        });
        // prepare runs after the callback is set, so its prepared event reaches the callback
        // above.
        danmakuView.prepare(parser, danmakuContext);
        danmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * Stores the value and rebuilds the limit map the same way setup does. It uses danmakuContext
     * directly, so it needs setup first and must not follow release.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        HashMap<Integer, Integer> maxLinesPair = null;
        if (this.maxLines >= 0) {
            maxLinesPair = new HashMap<>();
            maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, this.maxLines); // 滚动弹幕最大显示行数
        }
        danmakuContext.setMaximumLines(maxLinesPair);
    }

    /** Mode 0 hides the danmaku; any other mode shows it again. */
    public void setShowMode(int mode) {
        if (danmakuView == null) {
            return;
        }
        // The view pauses before it is hidden and is shown before it resumes, so it never keeps
        // drawing while invisible.
        if (mode == 0) {
            pause();
            danmakuView.setVisibility(android.view.View.INVISIBLE);
        } else {
            danmakuView.setVisibility(android.view.View.VISIBLE);
            resume();
        }
    }

    public void pause() {
        // Before prepare finishes there is nothing to pause, so the call is ignored.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resume() {
        // Only a prepared, paused view resumes; on a running view the call does nothing.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void release() {
        if (danmakuView != null) {
            // Nulling the view turns setShowMode, pause, resume, release and the add step of
            // addDanmaku into no-ops.
            danmakuView.release();
            danmakuView = null;
            danmakuContext = null;
        }
    }

    public void addDanmaku(MsgInfo info, int type) {
        // buildDanmaku still runs after release. A null result or a released view drops the
        // danmaku.
        BaseDanmaku danmaku = danmakuAdapter.buildDanmaku(info, type);
        if (danmaku != null && danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * A null stream gives a parser whose parse returns an empty Danmakus. Otherwise the stream
     * goes through the library's TAG_BILI loader, and that loader's data source is handed to a
     * BiliDanmukuParser. If loading throws IllegalDataException, the trace is printed and the
     * parser still gets whatever data source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser parser;
        if (stream == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return createDanmakus();
                }

                protected Danmakus createDanmakus() {
                    return new Danmakus();
                }
            };

        } else {
            // A factory that returns no loader for the tag raises NullPointerException here,
            // before the stream is touched.
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            if (loader == null) {
                throw new NullPointerException("DanmakuLoader is null");
            }

            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;

    }

    /**
     * Plain String text never passes the check below. Text that already holds an ImageSpan is
     * skipped, so the rewrite stops once a task has completed for that danmaku.
     */
    private BaseCacheStuffer.Proxy cacheStuffer = new BaseCacheStuffer.Proxy() {

        // One icon is shared by every danmaku. The first task that finds it null fetches it, and
        // later tasks reuse it. A failed fetch leaves it null, so the next task tries again.
        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned
                    && ((Spanned) danmaku.text).getSpans(0, danmaku.text.length(), ImageSpan.class).length == 0) { // 根据你的条件检查是否需要需要更新弹幕
                // The download and span building run on a low-priority background task, not in the
                // drawing call.
                ThreadManager.getInstance().postLowPriority(new Runnable() {
                    @Override
                    public void run() {
                        InputStream stream = null;
                        Drawable drawable = mDrawable;
                        if (drawable == null) {
                            try {
                                // The icon comes from a fixed address. Any failure is printed and
                                // leaves drawable null, so the danmaku keeps its original text.
                                URL url = new URL("http://www.bilibili.com/favicon.ico");
                                URLConnection urlConnection = url.openConnection();
                                stream = urlConnection.getInputStream();
                                drawable = BitmapDrawable.createFromStream(stream, "bitmap");
                                mDrawable = drawable;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed on both the success and the failure path.
                                IOUtils.closeQuietly(stream);
                            }
                        }
                        if (drawable != null) {
                            // The bounds fix the icon at 100 by 100 pixels whatever its source
                            // size.
                            int size = 100;
                            drawable.setBounds(0, 0, size, size);
                            SpannableStringBuilder spannable = buildImageSpan(drawable);
                            // Replacing the text alone does not redraw the danmaku; the view has
                            // to be told to invalidate it.
                            danmaku.text = spannable;
                            // the view may have been released while the image was loading
                            DanmakuView view = danmakuView;
                            if (view != null) {
                                view.invalidateDanmaku(danmaku, false);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    private List<String> presetTexts = Arrays.asList(
            "大傻逼",
            "你真的是想多了",
            "666",
            "主播大傻逼",
            "我要给你生猴子",
            "你咋不上天呢",
            "你怎么知道是这个样子的",
            "你他妈是全世界最帅的男人啊，你知道不"
    );
    private Random random = new Random(47);

    /**
     * The six placeholder characters of "bitmap" are covered by the ImageSpan, so the icon draws
     * in their place and the appended text follows. A semi-transparent background then spans both
     * parts. Example: 6 placeholder plus 4 appended characters give a background span from 0 to
     * 10.
     */
    private SpannableStringBuilder buildImageSpan(Drawable drawable) {
        SpannableStringBuilder spannable = new SpannableStringBuilder("bitmap");
        spannable.setSpan(new ImageSpan(drawable), 0, "bitmap".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.append("图文混排");
        spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Collects the view, config and optional line limit. build only copies them, so setup is still
     * needed afterwards.
     */
    public static class DanmuControllerBuilder {

        private DanmakuView view;
        private ConfigVideo config;
        /**
         * -1 means setup passes no limit map unless setMaxLines is called here.
         */
        private int maxLines = -1;

        public DanmuControllerBuilder(DanmakuView danmakuView, ConfigVideo config) {
            this.view = danmakuView;
            this.config = config;
        }

        public DanmuControllerBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public DanmakuController build() {
            return new DanmakuController(this);
        }
    }
}
