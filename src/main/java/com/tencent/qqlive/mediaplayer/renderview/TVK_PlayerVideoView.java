/*
 * Hosts one render view made by RenderViewFactory inside a FrameLayout, tracks that view's surface
 * through mViewCallBack, and passes surface events on to registered IVideoViewCallBack listeners.
 * Decoded YUV frames come in through drawFrame, which creates a render manager only once the
 * surface is ready and the view has a non-zero size: a VRRenderMgr when VR is on, otherwise a
 * GLRenderMgr. From then on each frame is fed to that manager. Rotation, pan/scale and VR settings
 * given before a manager exists are cached in fields and in mVRConfigMap, then replayed onto the
 * new manager. chooseDisplayView marks the view as used, and resetView or resetForLogo swap in a
 * fresh render view only after that and while the surface is ready.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vr.VRRenderMgr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * abstraction class for all different renderview
 * give the opengl texture render opportunity
 * key class for all videoview operation
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "TVK_PlayerVideoView.java";
    private Context mContext;
    /**
     * Drawn from Random.nextInt in both constructors, so it can be negative; it appears only in
     * log lines and in getSeriableNO.
     */
    private int mSeriableNO = 0;    // just for debug, different videoview has it's own NO
    /**
     * Current render view. chooseDisplayView replaces it when it has no size, and resetView and
     * resetForLogo replace it after it has been used.
     */
    private RenderView mDisPlayView = null;
    private RenderView mLastDisplayView = null;  // display view replaced by a reset, kept in the layout
    // until the next reset or chooseDisplayView removes it
    private IRenderMgr mRenderMgr = null;
    /**
     * True from onSurfaceCreated until onSurfaceDestroyed or a reset that replaces the view;
     * drawFrame builds no manager while it is false.
     */
    private boolean mViewIsReady = false;
    /**
     * Surface object from the latest create/change callback; given to manager constructors, and
     * returned by getRenderObject when not in VR mode.
     */
    private Object mSurfaceOrHolder;
    /**
     * Last ID accepted by chooseDisplayView. A value of 3 makes onSurfaceChanged call ensureFrame,
     * and setDegree branches on 2 and 3.
     */
    private int mDispViewID = 1;
    /**
     * Set by chooseDisplayView and cleared by each reset, so a second reset with no
     * chooseDisplayView in between only stops the manager.
     */
    private boolean mHaveUsedView = false;
    private boolean mVrEnable = false;
    private boolean mIsSupportTextureview = false;
    private boolean mIsZorderOnTop = false;
    private boolean mIsZoderMediaOverlay = false;
    /**
     * Last size seen by onSurfaceChanged; compared with incoming sizes so a repeated size is
     * ignored.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Created on the first addViewCallBack; being copy-on-write, a listener may add or remove
     * callbacks while the notify loops are iterating.
     */
    private List<IVideoViewCallBack> mVideoViewCallBackList;

    /**
     * Filled by the VR setters whether or not a manager exists, so updateVRConfig can apply the
     * same settings to any VRRenderMgr built later.
     */
    private HashMap<IRenderMgr.VRCONFIG, Object> mVRConfigMap = new HashMap<IRenderMgr.VRCONFIG, Object>();  // vr config cache map

    /**
     * Attached to every render view this class creates; each reset path sets the outgoing view's
     * callback to null before replacing it.
     */
    private RenderView.RenderCallback mViewCallBack = new RenderView.RenderCallback() {

        @Override
        public void onSurfaceChanged(Object surface, int width, int height) {
            //prevent same size call
            if (mWidth != width || mHeight != height) {
                Logger.log(FILE_NAME, 0, 40, TAG, "onViewChanged, "
                        + "NO: " + mSeriableNO + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());
                // Stored before the manager is resized, so getRenderObject returns the new surface
                // by the time listeners run.
                mWidth = width;
                mHeight = height;
                mSurfaceOrHolder = surface;

                if (mRenderMgr != null) {
                    mRenderMgr.setSize(width, height);
                }

                try {
                    // Only for display ID 3 is the manager asked to ensure a frame; an exception
                    // is logged, so listener notification below still happens.
                    if (mDispViewID == 3 &&
                            mRenderMgr != null) {
                        mRenderMgr.ensureFrame();
                    }
                } catch (Exception ex) {
                    Logger.logException(TAG, ex);
                }
                // Listeners hear about a change only when width or height actually differs, e.g.
                // 1280x720 twice gives one call.
                callOnSurfaceChanged(surface);
            }
        }

        @Override
        public void onSurfaceCreated(Object surface, int width, int height) {
            // Set first so a listener called below already sees the surface as ready in non-VR
            // mode.
            mViewIsReady = true;
            Logger.log(FILE_NAME, 0, 40, TAG, "onViewCreated, "
                    + "NO: " + mSeriableNO + ", w: " + width + ", h: " + height + ", pw: " + getWidth() + ", ph: " + getHeight());
            mSurfaceOrHolder = surface;

            // In VR mode the manager is built as soon as a surface exists, sized from the render
            // view's current width and height; the non-VR GLRenderMgr waits for the first
            // drawFrame.
            if (mVrEnable && mRenderMgr == null) {
                mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, ((View) mDisPlayView).getWidth(), ((View) mDisPlayView).getHeight());
                // Replays VR settings cached before this manager existed.
                updateVRConfig();
            }

            callOnSurfaceCreate(surface);
        }

        // Surface teardown. Because mViewIsReady is cleared and mRenderMgr is
        // dropped before listeners are told, a listener sees isSurfaceReady() false and
        // getRenderObject() null.
        @Override
        public void onSurfaceDestroyed(Object surface) {
            Logger.log(FILE_NAME, 0, 40, TAG, "surfaceDestoryed, "
                    + "NO: " + mSeriableNO);
            mViewIsReady = false;
            try {
                if (mRenderMgr != null) {
                    Logger.log(FILE_NAME, 0, 40, TAG, "onViewDestroyed, stop glrender, NO: " + mSeriableNO);
                    // A failing stop is logged and the manager is still dropped, so a later
                    // drawFrame can build a new one.
                    mRenderMgr.stop();
                }
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
            }
            mRenderMgr = null;
            callOnSurfaceDestory(surface);
        }
    };

    /**
     * Builds a view with no z-order flags and VR off.
     */
    public TVK_PlayerVideoView(Context context, boolean supportTextureView) {
        // Both the superclass and mContext get the application context, not the caller's context.
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = supportTextureView;
        Random r = new Random();
        mSeriableNO = r.nextInt();
        // TextureView arrived with API 14, so on older devices texture view support is turned off
        // whatever the caller asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsSupportTextureview = false;
        }
        initView_AfterV4();
    }

    /**
     * Same as the other constructor, with z-order, media overlay and VR flags passed through to
     * RenderViewFactory.
     */
    public TVK_PlayerVideoView(Context context, boolean supportTextureView, boolean isOnTopOf, boolean isMediaOverlay, boolean VRenabled) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mIsSupportTextureview = supportTextureView;
        mIsZorderOnTop = isOnTopOf;
        mIsZoderMediaOverlay = isMediaOverlay;
        mVrEnable = VRenabled;
        Random r = new Random();
        mSeriableNO = r.nextInt();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mIsSupportTextureview = false;
        }

        initView_AfterV4();
    }

    /**
     * Makes this layout fill its parent and adds the first render view centred and filling it,
     * with mViewCallBack attached so surface events start flowing.
     */
    private void initView_AfterV4() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        lp1.gravity = Gravity.CENTER;
        setLayoutParams(params);

        mDisPlayView = RenderViewFactory.createRenderView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
        mDisPlayView.setCallback(mViewCallBack);
        addView((View) mDisPlayView, lp1);
    }

    @Override
    public boolean isVrEnable() {
        return mVrEnable;
    }

    /**
     * Toggling VR stops and drops any current manager. Turning VR on with a ready surface builds a
     * VRRenderMgr at once, while turning it off leaves the next drawFrame to build a GLRenderMgr.
     * Passing the current value does nothing.
     */
    @Override
    public void setVREnable(boolean enable) {
        if (mVrEnable != enable) {
            if (mRenderMgr != null) {
                mRenderMgr.stop();
                mRenderMgr = null;
            }
            mVrEnable = enable;
            if (enable && mViewIsReady) {
                mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, ((View) mDisPlayView).getWidth(), ((View) mDisPlayView).getHeight());
                updateVRConfig();
            }
        }
    }

    /**
     * A callback already in the list is not added again; the notify loops skip null entries.
     */
    @Override
    public void addViewCallBack(IVideoViewCallBack callback) {
        if (mVideoViewCallBackList == null) {
            mVideoViewCallBackList = new CopyOnWriteArrayList<IVideoViewBase.IVideoViewCallBack>();
        }

        if (!mVideoViewCallBackList.contains(callback)) {
            mVideoViewCallBackList.add(callback);
        }
    }

    /**
     * Removes the callback if present; unknown callbacks or a missing list are ignored.
     */
    @Override
    public void removeViewCallBack(IVideoViewCallBack callback) {
        if (mVideoViewCallBackList != null && mVideoViewCallBackList.contains(callback)) {
            mVideoViewCallBackList.remove(callback);
        }
    }

    /**
     * Notifies every non-null listener of a new surface, in registration order.
     */
    private void callOnSurfaceCreate(Object renderTarget) {
        if (mVideoViewCallBackList != null) {
            for (IVideoViewCallBack callback : mVideoViewCallBackList) {
                if (callback != null) {
                    callback.onSurfaceCreated(renderTarget);
                }
            }
        }
    }

    /**
     * Notifies listeners of surface loss, after onSurfaceDestroyed has already cleared readiness
     * and the manager.
     */
    private void callOnSurfaceDestory(Object renderTarget) {
        if (mVideoViewCallBackList != null) {
            for (IVideoViewCallBack callback : mVideoViewCallBackList) {
                if (callback != null) {
                    callback.onSurfaceDestory(renderTarget);
                }
            }
        }
    }

    /**
     * Notifies listeners of a size change; onSurfaceChanged calls it only when the size differs.
     */
    private void callOnSurfaceChanged(Object renderTarget) {
        if (mVideoViewCallBackList != null) {
            for (IVideoViewCallBack callback : mVideoViewCallBackList) {
                if (callback != null) {
                    callback.onSurfaceChanged(renderTarget);
                }
            }
        }
    }

    /**
     * In VR mode the surface counts as ready only once the manager exists, because getRenderObject
     * then returns the manager's render target. For example, VR on with a surface but no manager
     * gives false.
     */
    @Override
    public boolean isSurfaceReady() {
        boolean ret = false;
        if (mVrEnable) {
            ret = (mViewIsReady && mRenderMgr != null);
        } else {
            ret = mViewIsReady;
        }
        return ret;
    }

    /**
     * Makes the current render view visible and marks it used. If it has no size yet, it is
     * rebuilt first, and for any ID other than 3 the call then throws. It then sets aspect and
     * opacity from the ID and keeps or drops the manager depending on VR mode.
     */
    @Override
    public void chooseDisplayView(int viewID) throws Exception {
        Logger.log(FILE_NAME, 0, 40, TAG, "chooseDisplayView, " + "viewID: " + viewID + ", NO: " + mSeriableNO + ", w: " + ((View) mDisPlayView).getWidth() + ", h: " + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
        // With reset_del_view set, resetView has already removed the old view, so only the
        // reference is cleared; otherwise the view kept by the last reset is removed now.
        if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
            // do not remove last view
            mLastDisplayView = null;
        } else {
            if (mLastDisplayView != null) {
                removeView((View) mLastDisplayView);
            }
            mLastDisplayView = null;
        }
        mHaveUsedView = true;
        ((View) mDisPlayView).setVisibility(View.VISIBLE);

        //check view size
        int width = ((View) mDisPlayView).getWidth();
        int height = ((View) mDisPlayView).getHeight();
        // A zero size, e.g. 0x0 before the first layout pass, means the render view is thrown
        // away. A new one with the same options is added and a layout is requested, and the
        // surface state is cleared until the new view reports its surface.
        if (width <= 0 || height <= 0) {
            // reset view
            Logger.log(FILE_NAME, 0, 10, TAG, "chooseDisplayView, view size is error, w: " + width + ", h: " + height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER;

            // The outgoing view's callback is cleared before it is removed from the layout.
            mDisPlayView.setCallback(null);
            try {
                if (mRenderMgr != null) {
                    Logger.log(FILE_NAME, 0, 40, TAG, "chooseDisplayView, stop glrender, NO: " + mSeriableNO);
                    mRenderMgr.stop();
                }
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
            }
            mRenderMgr = null;
            removeView((View) mDisPlayView);
            mViewIsReady = false;
            mSurfaceOrHolder = null;
            mDisPlayView = null;

            mDisPlayView = RenderViewFactory.createRenderView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
            mDisPlayView.setCallback(mViewCallBack);
            ((View) mDisPlayView).setVisibility(View.VISIBLE);

            addView((View) mDisPlayView, params);
            requestLayout();
            // ID 3 carries on with the freshly added view; other IDs stop here with an exception
            // after the rebuild.
            if (viewID != 3) {
                throw new Exception("chooseView failed, view size error");
            }
        }

        // Turns aspect adjustment on and clears any size hint set earlier through setRadio.
        mDisPlayView.setAdjustAspect(true);
        mDisPlayView.setVideoSizeHint(0, 0);
        ((View) mDisPlayView).requestFocus();
        // IDs 1 and 2 set the view non-opaque and ID 3 sets it opaque. Any other ID throws,
        // leaving mDispViewID unchanged, but the view has already been made visible and marked
        // used.
        if (viewID == 1) {
            mDisPlayView.setOpaqueVisible(false);
        } else if (viewID == 2) {
            mDisPlayView.setOpaqueVisible(false);
        } else if (viewID == 3) {
            mDisPlayView.setOpaqueVisible(true);
        } else {
            throw new Exception("chooseView failed, not contain this view");
        }
        mDispViewID = viewID;

        // 这里是切换view，要重新渲染，可以把上次的renderMgr去掉
        if (mVrEnable) {
            // In VR mode the existing manager is kept and started again.
            if (mRenderMgr != null) {
                mRenderMgr.start();
            }
        } else {
            // Outside VR the manager is stopped and dropped, so the next drawFrame builds a new
            // GLRenderMgr from the current view size.
            try {
                if (mRenderMgr != null) {
                    Logger.log(FILE_NAME, 0, 40, TAG, "chooseDisplayView, stop glrender, NO: " + mSeriableNO);
                    mRenderMgr.stop();
                }
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
            }
            mRenderMgr = null;
        }
    }

    /**
     * Passes the video size to the render view and relayouts it; a width or height of zero or less
     * is ignored.
     */
    @Override
    public void setFixedSize(int width, int height) {
        Logger.log(FILE_NAME, 0, 40, TAG, "setFixedSize, vW: " + width + ", vH: " + height + ", NO: " + mSeriableNO);
        if (width > 0 && height > 0) {
            mDisPlayView.setVideoSize(width, height);
            ((View) mDisPlayView).requestLayout();
        }
    }

    /**
     * VR mode returns the manager's render target, or null before a manager exists. Otherwise it
     * returns the stored surface, but only while the surface is ready.
     */
    @Override
    public Object getRenderObject() {
        Object renderTarget = null;
        if (mVrEnable) {
            if (mRenderMgr != null) {
                renderTarget = mRenderMgr.getRenderTarget();
            }
        } else if (mViewIsReady) {
            renderTarget = mSurfaceOrHolder;
        }
        return renderTarget;
    }

    /**
     * Width of the inner render view, which can differ from this layout's own getWidth.
     */
    @Override
    public int getViewWidth() {
        return ((View) mDisPlayView).getWidth();
    }

    /**
     * Height of the inner render view, not of this layout.
     */
    @Override
    public int getViewHeight() {
        return ((View) mDisPlayView).getHeight();
    }

    @Override
    public void setSubtitleString(String text) {
    }

    /**
     * The mode always goes to the render view's scale type. It goes to the manager as a rotation
     * when one exists, and is otherwise cached in mType. drawFrame replays mType on a new
     * GLRenderMgr, and the resets pass it to each new render view.
     */
    @Override
    public void setXYaxis(int mode) {
        mDisPlayView.setScaleType(mode);
        if (mRenderMgr != null) {
            mRenderMgr.setRotation(mode);
        } else {
            mType = mode;
        }
        ((View) mDisPlayView).requestLayout();
    }

    /**
     * Applied at once only for a VR manager. It is cached in every case, so a VRRenderMgr built
     * later gets it through updateVRConfig.
     */
    @Override
    public void setVrViewPattern(int pattern) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.setDisplayMode(pattern);
        }
        // 更新缓存
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.VRPATTERN, pattern);
        }
    }

    /**
     * The render view always gets the scale. The manager gets it when it exists; otherwise the
     * values are cached and drawFrame replays them only if they differ from 0, 0, 1.0.
     */
    @Override
    public void setScaleParam(int offsetx, int offsety, float scale) {
        mDisPlayView.setVideoScale(offsetx, offsety, scale);
        if (mRenderMgr != null) {
            mRenderMgr.setPanScale(offsetx, offsety, scale);
        } else {
            mOffsetX = offsetx;
            mOffsetY = offsety;
            mScale = scale;
        }
    }

    /**
     * Angles reach only an existing VR manager and are not cached, so calls made before the
     * manager exists have no later effect.
     */
    @Override
    public void doRotate(float ax, float ay, float az) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.setAngles(ax, ay, az);
        }
    }

    /**
     * The first frame after the surface is ready builds the manager. If the render view still has
     * no size, a layout request is posted to the UI thread and the frame is dropped. If the
     * surface object is missing, no manager is built and the frame is dropped. Each later frame
     * goes straight to feedFrame.
     */
    @Override
    public void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int ypitch, int upitch, int width, int height, float rotatevalue, boolean fliped, int mirrmode, int xyaxis)
            throws Exception {
        if (mRenderMgr == null && mViewIsReady) {
            Logger.log(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender-------------, w: " + ((View) mDisPlayView).getWidth() + ", h: " + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            // we need the view size, but the view may not be laid out yet
            int viewWidth = ((View) mDisPlayView).getWidth();
            int viewHeight = ((View) mDisPlayView).getHeight();
            if (viewWidth <= 0 || viewHeight <= 0) {
                // Forces the render view to MATCH_PARENT in both directions and asks it and this
                // layout to relayout, so a later frame can read a non-zero size.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams params = ((View) mDisPlayView).getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((View) mDisPlayView).setLayoutParams(params);
                        ((View) mDisPlayView).requestLayout();
                        ((View) mDisPlayView).requestFocus();
                        requestLayout();
                    }
                };
                ThreadPools.runOnUiThread(runnable);
                Logger.log(FILE_NAME, 0, 10, TAG, "-------------drawFrame, view size is error, w: " + viewWidth + ", h: " + viewHeight);
                // This frame is not drawn; the next call reads the size again and builds the
                // manager once layout has given it one.
                return;
            }

            if (mSurfaceOrHolder != null && viewWidth > 0 && viewHeight > 0) {
                if (mVrEnable) {
                    if (mRenderMgr == null) {// tryAgain;
                        Logger.log(FILE_NAME, 0, 40, TAG, "VRRenderMgr VRcreated  at drawframe2");
                        mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, viewWidth, viewHeight);
                        updateVRConfig();
                    }
                } else {
                    // Cached settings are replayed onto the new GLRenderMgr. For example,
                    // setScaleParam(10, 0, 1.0) before the first frame gives setPanScale(10, 0,
                    // 1.0) here, while 0, 0, 1.0 is skipped.
                    mRenderMgr = new GLRenderMgr(mSurfaceOrHolder, viewWidth, viewHeight);
                    if (mType != 0) {
                        mRenderMgr.setRotation(mType);
                    }
                    if (mOffsetX != 0 || mOffsetY != 0 || mScale != 1.f) {
                        mRenderMgr.setPanScale(mOffsetX, mOffsetY, mScale);
                    }
                }
            } else {
                Logger.log(FILE_NAME, 0, 10, TAG, "drawFrame, mSurfaceOrHolder is null");
            }
        }
        // With no manager, because the surface is not ready or a step above bailed out, the frame
        // is silently dropped.
        if (mRenderMgr != null) {
            mRenderMgr.feedFrame(ydata, udata, vdata, ypitch, upitch, width, height, rotatevalue, fliped, mirrmode, xyaxis);
        }

    }

    /**
     * ByteBuffer variant of drawFrame with the same manager creation, layout retry and settings
     * replay, ending in feedFrameBuffers instead of feedFrame.
     */
    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int ypitch, int upitch, int vpitch, int width, int height, float rotatevalue, boolean fliped, int mirrmode, int xyaxis)
            throws Exception {
        if (mRenderMgr == null && mViewIsReady) {
            Logger.log(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender-------------, w: " + ((View) mDisPlayView).getWidth() + ", h: " + ((View) mDisPlayView).getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            // we need the view size, but the view may not be laid out yet
            int viewWidth = ((View) mDisPlayView).getWidth();
            int viewHeight = ((View) mDisPlayView).getHeight();
            if (viewWidth <= 0 || viewHeight <= 0) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams params = ((View) mDisPlayView).getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ((View) mDisPlayView).setLayoutParams(params);
                        ((View) mDisPlayView).requestLayout();
                        ((View) mDisPlayView).requestFocus();

                        requestLayout();
                    }
                };
                ThreadPools.runOnUiThread(runnable);
                Logger.log(FILE_NAME, 0, 10, TAG, "-------------drawFrame, view size is error, w: " + viewWidth + ", h: " + viewHeight);
                return;
            }

            if (mSurfaceOrHolder != null && viewWidth > 0 && viewHeight > 0) {
                if (mVrEnable) {
                    if (mRenderMgr == null) {// tryAgain;
                        Logger.log(FILE_NAME, 0, 40, TAG, "VRRenderMgr VRcreated  at drawframe1");
                        mRenderMgr = new VRRenderMgr(mContext, mSurfaceOrHolder, viewWidth, viewHeight);
                        updateVRConfig();
                    }
                } else {
                    mRenderMgr = new GLRenderMgr(mSurfaceOrHolder, viewWidth, viewHeight);
                    if (mType != 0) {
                        mRenderMgr.setRotation(mType);
                    }
                    if (mOffsetX != 0 || mOffsetY != 0 || mScale != 1.f) {
                        mRenderMgr.setPanScale(mOffsetX, mOffsetY, mScale);
                    }
                }
            } else {
                Logger.log(FILE_NAME, 0, 10, TAG, "drawFrame, mSurfaceOrHolder is null");
            }
        }
        if (mRenderMgr != null) {
            mRenderMgr.feedFrameBuffers(y, u, v, 1, ypitch, upitch, width, height, rotatevalue, fliped, mirrmode, xyaxis);
        }
    }

    /**
     * Stops and drops the manager. If the surface is ready and chooseDisplayView has marked the
     * view used, a fresh render view with the same options and the cached mType takes its place.
     * The old view is either removed, when reset_del_view is set, or kept in the layout with
     * aspect adjustment off as mLastDisplayView.
     */
    @Override
    public void resetView() {
        try {
            if (mRenderMgr != null) {
                Logger.log(FILE_NAME, 0, 40, TAG, "resetView, stop glrender, NO: " + mSeriableNO);
                mRenderMgr.stop();
                mRenderMgr = null;
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
        if (mViewIsReady && mHaveUsedView) {
            // has used ,remove it
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            params.gravity = Gravity.CENTER;

            mViewIsReady = false;
            mSurfaceOrHolder = null;
            mRenderMgr = null;
            mDisPlayView.setCallback(null);

            RenderView newDisplayView = RenderViewFactory.createRenderView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
            newDisplayView.setCallback(mViewCallBack);
            ((View) newDisplayView).setVisibility(View.VISIBLE);
            newDisplayView.setAdjustAspect(true);
            newDisplayView.setScaleType(mType);
            mDisPlayView.setAdjustAspect(false);

            if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                removeView((View) mDisPlayView);
                mLastDisplayView = null;
            } else {
                // Only one old view is kept at a time; an earlier kept view is removed before the
                // current one takes its place.
                if (mLastDisplayView != null) {
                    removeView((View) mLastDisplayView);
                }
                mLastDisplayView = mDisPlayView;
            }
            addView((View) newDisplayView, params);
            mDisPlayView = newDisplayView;
        } else {
            // nothing to reset, just set it to null
            mRenderMgr = null;
        }
        // Cleared in both branches, so the new view needs another chooseDisplayView before a reset
        // will replace it.
        mHaveUsedView = false;

        Logger.log(FILE_NAME, 0, 40, TAG, "resetView , " + "NO: " + mSeriableNO);
    }

    /**
     * Set by the first allowed resetForLogo; nothing in this class clears it, so later calls skip
     * the reset.
     */
    private boolean mHaveReset = false;
    /**
     * Rotation mode cached by setXYaxis while no manager exists; 0 is not replayed.
     */
    private int mType = 0;
    /**
     * Pan/scale cached by setScaleParam; the defaults 0, 0 and 1.0 are treated as no pan or scale.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private float mScale = 1.f;

    /**
     * Returns true without doing anything when is_allow_reset_logo is off or a reset has already
     * happened. Otherwise it returns false after a reset like resetView, except that the old view
     * is always removed, whatever reset_del_view says.
     */
    @Override
    public boolean resetForLogo() {
        boolean ret = false;
        if (MediaPlayerConfig.PlayerConfig.is_allow_reset_logo) {
            if (mHaveReset) {
                Logger.log(FILE_NAME, 0, 40, TAG, "resetForLogo, reset" + mSeriableNO + ", return, mHaveReset");
                ret = true;
            } else {
                Logger.log(FILE_NAME, 0, 40, TAG, "resetForLogo, reset" + mSeriableNO + ", mHaveReset: " + mHaveReset);
                mHaveReset = true;
                try {
                    if (mRenderMgr != null) {
                        Logger.log(FILE_NAME, 0, 40, TAG, "resetForLogo, stop glrender, NO: " + mSeriableNO);
                        mRenderMgr.stop();
                        mRenderMgr = null;
                    }
                } catch (Exception ex) {
                    Logger.logException(TAG, ex);
                }
                if (mViewIsReady && mHaveUsedView) {
                    // has used ,remove it
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT);
                    params.gravity = Gravity.CENTER;

                    mViewIsReady = false;
                    mSurfaceOrHolder = null;
                    mRenderMgr = null;
                    mDisPlayView.setCallback(null);

                    RenderView newDisplayView = RenderViewFactory.createRenderView(mContext, mIsSupportTextureview, mIsZorderOnTop, mIsZoderMediaOverlay, mVrEnable);
                    newDisplayView.setCallback(mViewCallBack);
                    ((View) newDisplayView).setVisibility(View.VISIBLE);
                    newDisplayView.setAdjustAspect(true);
                    newDisplayView.setScaleType(mType);
                    mDisPlayView.setAdjustAspect(false);

                    removeView((View) mDisPlayView);
                    mLastDisplayView = null;

                    addView((View) newDisplayView, params);
                    mDisPlayView = newDisplayView;
                } else {
                    // nothing to reset, just set it to null
                    mRenderMgr = null;
                }
                mHaveUsedView = false;

                Logger.log(FILE_NAME, 0, 40, TAG, "resetForLogo , " + "NO: " + mSeriableNO);

            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns the inner render view, which changes after chooseDisplayView rebuilds or a reset.
     */
    @Override
    public View getCurrentDisplayView() {
        return (View) mDisPlayView;
    }


    /**
     * The random serial as a decimal string, possibly with a minus sign.
     */
    @Override
    public String getSeriableNO() {
        return String.valueOf(mSeriableNO);
    }


    /**
     * Acts only for a positive degree. For display ID 3 the view is made non-opaque with rotation
     * hint 0. For ID 2 the view itself is rotated and given hint 2, and a thrown exception is only
     * logged. For example, setDegree(90) with ID 1 does nothing.
     */
    @Override
    public void setDegree(int degree) {
        if (0 < degree && mDispViewID == 3) {
            mDisPlayView.setOpaqueVisible(false);
            mDisPlayView.setRotationHint(0);
        } else if (0 < degree && mDispViewID == 2) {
            // view changes must run on the main looper
            try {
                mDisPlayView.setRotation(degree);
                ((View) mDisPlayView).requestLayout();
                mDisPlayView.setRotationHint(2);
            } catch (Exception e) {
                Logger.log(FILE_NAME, 0, 40, TAG, "setdegree not in main looper ");
            }
        }
    }

    /**
     * Forwarded to the VR manager's setFlip when one exists, and cached under GYPSENSOR for
     * managers built later.
     */
    @Override
    public void setGypSensor(boolean enable) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.setFlip(enable);
        }
        // 更新配置缓存
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.GYPSENSOR, enable);

        }
    }

    /**
     * Forwarded to the VR manager's setSmooth when one exists, and cached under ANTIDIS.
     */
    @Override
    public void setEnableAntDis(boolean enable) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.setSmooth(enable);
        }
        // 更新配置缓存
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.ANTIDIS, enable);

        }
    }

    /**
     * Forwarded to the VR manager's setMirror when one exists, and cached under EYECTRL.
     */
    @Override
    public void setEnableVREyeControl(boolean enable) {
        if (mVrEnable && mRenderMgr != null) {
            mRenderMgr.setMirror(enable);
        }
        // 更新配置缓存
        if (mVRConfigMap != null) {
            mVRConfigMap.put(IRenderMgr.VRCONFIG.EYECTRL, enable);
        }
    }


    // VR相关配置更新缓存通知
    private void updateVRConfig() {
        // Runs right after each VRRenderMgr is built and replays only the keys that were set. For
        // example, setVrViewPattern(2) before the surface exists gives setDisplayMode(2) here;
        // settings never set are left at the manager's defaults.
        if (mVrEnable && mVRConfigMap != null) {
            if (mRenderMgr != null) {
                if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.VRPATTERN)) {
                    mRenderMgr.setDisplayMode((Integer) mVRConfigMap.get(IRenderMgr.VRCONFIG.VRPATTERN));
                }
                if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.GYPSENSOR)) {
                    mRenderMgr.setFlip((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.GYPSENSOR));
                }
                if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.ANTIDIS)) {
                    mRenderMgr.setSmooth((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.ANTIDIS));
                }
                if (mVRConfigMap.containsKey(IRenderMgr.VRCONFIG.EYECTRL)) {
                    mRenderMgr.setMirror((Boolean) mVRConfigMap.get(IRenderMgr.VRCONFIG.EYECTRL));
                }
                Logger.log(FILE_NAME, 0, 40, TAG, "VRConfig updated " + mVRConfigMap.toString());
            }
        }
    }

    /**
     * Passes the pair to the render view as a size hint; the next chooseDisplayView resets the
     * hint to 0, 0.
     */
    @Override
    public void setRadio(int valuex, int valuey) {
        if (mDisPlayView != null) {
            mDisPlayView.setVideoSizeHint(valuex, valuey);
        }
    }
}
