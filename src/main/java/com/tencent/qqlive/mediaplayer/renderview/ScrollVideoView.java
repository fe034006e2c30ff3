/*
 * Stacks three render targets in one FrameLayout: two SurfaceRenderViews and a RenderSurfaceView
 * for GL drawing. After chooseDisplayView, it shows the one picked by displayViewId. Each target's
 * SurfaceHolder callback keeps its own ready flag and passes create, change and destroy events to
 * the registered IVideoViewCallBack listeners, but only for the displayed target once
 * chooseDisplayView has ended the initializing phase. Before that, listeners hear onSurfaceCreated
 * once both plain surfaces exist, and the GL view hides itself. Sizing, scaling and frame calls go
 * to whichever target is displayed and ready, and resetView swaps targets.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.render.RenderSurfaceView;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class ScrollVideoView extends FrameLayout implements IVideoViewBase {

	private SurfaceRenderView primaryView;
	private SurfaceRenderView secondaryView;
	private RenderSurfaceView glView;
	/**
	 * Random value drawn in the constructor, used only in log lines and returned by getSeriableNO;
	 * it can be negative.
	 */
	private int serialNo = 0;
	private TextView subtitleView = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so posted
	 * subtitle updates run on that thread.
	 */
	private Handler handler = new Handler();

	private String subtitle = "";
	// Strips line-break markers and override tags from the subtitle text.
	private Runnable subtitleUpdater = new Runnable() {
		@Override
		public void run() {
			// Example: "a\Nb{\i1}c" splits on the \N marker into "a" and "b{\i1}c". The override
			// tag is then cut from the second piece, so the pieces join as "a", newline, "bc".
			String outstring = "";

			// `this` here is the Runnable itself, the same monitor setSubtitleString locks before
			// writing subtitle, so the read sees a whole assignment.
			synchronized (this) {
				String input = subtitle;
				Pattern pattern = Pattern.compile("\\\\[N|n]");
				String[] sublines = pattern.split(input);
				for (int i = 0; i < sublines.length; i++) {
					pattern = Pattern.compile("\\{\\\\[^\\}]+\\}");
					String[] validlines = pattern.split(sublines[i]);
					for (int j = 0; j < validlines.length; j++) {
						outstring += validlines[j];
					}
					if (i < sublines.length - 1)
						outstring += "\n";
				}
			}
		}
	};

	private List<IVideoViewCallBack> viewCallbacks;

	/**
	 * Each flag is set in its surface's surfaceCreated and cleared in surfaceDestroyed, whether or
	 * not that surface is displayed. The ready checks elsewhere rely on this.
	 */
	private boolean primarySurfaceReady = false;
	private boolean secondarySurfaceReady = false;
	private boolean glSurfaceReady = false;
	/**
	 * Stays true until the first chooseDisplayView call; nothing sets it back to true.
	 */
	private boolean initializing = true;
	// 1 = primary surface, 2 = secondary surface, 3 = GL surface
	private int displayViewId = 1;

	private SurfaceHolder.Callback primarySurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			primarySurfaceReady = true;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "surfaceView onsurfaceCreated, dispView: " + displayViewId + ", NO: " + serialNo);
			// During initialization the displayed id is not yet chosen. Listeners are told only
			// when both plain surfaces exist, and whichever of the two is created second fires the
			// event with its own holder.
			if (initializing) {
				if (secondarySurfaceReady && primarySurfaceReady) {
					if (viewCallbacks != null) {
						for (IVideoViewCallBack callback : viewCallbacks) {

							if (callback != null)
								callback.onSurfaceCreated(holder);
						}
					}
				}
			} else {
				if (displayViewId == 1) {
					if (viewCallbacks != null) {
						for (IVideoViewCallBack callback : viewCallbacks) {

							if (callback != null)
								callback.onSurfaceCreated(holder);
						}
					}
				}
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared before the listeners run, so a getViewWidth or getViewHeight call in the log
			// just below already returns 0 for this surface.
			primarySurfaceReady = false;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "surfaceView surfaceDestroyed, dispView: " + displayViewId + ", NO: " + serialNo);
			if (displayViewId == 1) {
				Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "callOnSurfaceChanged ::w＝" + getViewWidth() + "::h=" + getViewHeight());
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceDestory(holder);
					}
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (displayViewId == 1) {
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceChanged(holder);
					}
				}
			}

		}
	};

	/**
	 * Mirrors the primary callback for id 2; it takes part in the same both-ready check while
	 * initializing.
	 */
	private SurfaceHolder.Callback secondarySurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			secondarySurfaceReady = true;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "surfaceView_HW onsurfaceCreated, dispView: " + displayViewId + ", NO: " + serialNo);
			if (initializing) {
				if (secondarySurfaceReady && primarySurfaceReady) {
					if (viewCallbacks != null) {
						for (IVideoViewCallBack callback : viewCallbacks) {

							if (callback != null)
								callback.onSurfaceCreated(holder);
						}
					}
				}
			} else {
				if (displayViewId == 2) {
					if (viewCallbacks != null) {
						for (IVideoViewCallBack callback : viewCallbacks) {

							if (callback != null)
								callback.onSurfaceCreated(holder);
						}
					}
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			secondarySurfaceReady = false;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "surfaceView_HW surfaceDestroyed, dispView: " + displayViewId + ", NO: " + serialNo);
			if (displayViewId == 2) {
				Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "callOnSurfaceChanged ::w＝" + getViewWidth() + "::h=" + getViewHeight());
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceDestory(holder);
					}
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (displayViewId == 2) {
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceChanged(holder);
					}
				}
			}

		}
	};
	/**
	 * The GL target has no part in the initial readiness check: while initializing, its creation
	 * just hides it.
	 */
	private SurfaceHolder.Callback glSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			glSurfaceReady = true;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "GLSurfaceView surfaceCreated, dispView: " + displayViewId + ", NO: " + serialNo);
			if (initializing) {
				glView.setVisibility(View.GONE);
			} else {
				if (displayViewId == 3) {
					if (viewCallbacks != null) {
						for (IVideoViewCallBack callback : viewCallbacks) {

							if (callback != null)
								callback.onSurfaceCreated(holder);
						}
					}
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			glSurfaceReady = false;
			Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "GLSurfaceView surfaceDestroyed, dispView: " + displayViewId + ", NO: " + serialNo);
			if (displayViewId == 3) {
				Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "callOnSurfaceChanged ::w＝" + getViewWidth() + "::h=" + getViewHeight());
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceDestory(holder);
					}
				}
				// Runs after the listeners have been told, so they can act on the surface before
				// the GL view handles its destruction.
				if (glView != null) {
					glView.surfaceDestroyed(holder);
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (displayViewId == 3) {
				if (viewCallbacks != null) {
					for (IVideoViewCallBack callback : viewCallbacks) {

						if (callback != null)
							callback.onSurfaceChanged(holder);
					}
				}
			}

		}
	};

	/**
	 * Both this layout and its children are built on the application context, not on the context
	 * passed in.
	 */
	public ScrollVideoView(Context context) {
		super(context.getApplicationContext());
		Random ran = new Random();
		serialNo = ran.nextInt();
		setupViews(context.getApplicationContext(), false, false);
	}

	public ScrollVideoView(Context context, boolean isExtAudioTrack, boolean isVR) {
		super(context.getApplicationContext());
		Random ran = new Random();
		serialNo = ran.nextInt();
		setupViews(context.getApplicationContext(), isExtAudioTrack, isVR);
	}

	/**
	 * Callbacks are registered before the views are added, so the first surfaceCreated of each
	 * target is caught. The children are added in order primary, secondary, GL, so the GL view
	 * sits on top while all three are visible.
	 */
	private void setupViews(Context context, boolean isExtAudioTrack, boolean isVR) {
		// `params` sizes this layout within its parent; `params1`, centered, is shared by the
		// three children.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.gravity = Gravity.CENTER;
		primaryView = new SurfaceRenderView(context, isExtAudioTrack, isVR);
		secondaryView = new SurfaceRenderView(context, isExtAudioTrack, isVR);
		glView = new RenderSurfaceView(context, isExtAudioTrack, isVR);
		primaryView.getHolder().addCallback(primarySurfaceCallback);
		secondaryView.getHolder().addCallback(secondarySurfaceCallback);
		glView.getHolder().addCallback(glSurfaceCallback);
		setLayoutParams(params);
		addView(primaryView, params1);
		addView(secondaryView, params1);
		addView(glView, params1);
	}

	@Override
	public boolean isVrEnable() {
		return false;
	}

	@Override
	public void setVREnable(boolean isVREnable) {

	}

	@Override
	public void setSubtitleString(String text) {
		// Locks the same Runnable object the updater synchronizes on, so the text swap and its
		// read cannot interleave.
		synchronized (subtitleUpdater) {
			subtitle = text;
		}

		// Each call posts one run; runs queued before it read whatever text is current when they
		// execute, not the text they were posted for.
		handler.post(subtitleUpdater);
	}

	@Override
	public void addViewCallBack(IVideoViewBase.IVideoViewCallBack callback) {
		if (viewCallbacks == null) {
			viewCallbacks = new CopyOnWriteArrayList<IVideoViewCallBack>();
		}
		if (!viewCallbacks.contains(callback)) {
			viewCallbacks.add(callback);
		}
	}

	@Override
	public void removeViewCallBack(IVideoViewBase.IVideoViewCallBack callback) {
		if (viewCallbacks != null && viewCallbacks.contains(callback))
			viewCallbacks.remove(callback);
	}

	@Override
	public boolean isSurfaceReady() {
		return (displayViewId == 1 && primarySurfaceReady) || (displayViewId == 2 && secondarySurfaceReady)
				|| (displayViewId == 3 && glSurfaceReady);
	}

	@Override
	public void chooseDisplayView(int viewId) throws Exception {
		initializing = false;
		// Set before visibility changes, so any surface events from the targets being hidden fail
		// their callbacks' id checks and are not forwarded.
		displayViewId = viewId;
		Logger.printTag("TVK_PlayerVideoView_low.java", 0, 40, "MediaPlayerMgr", "chooseDisplayView, viewID: " + viewId);
		if (viewId == 1) {
			if (primaryView.getHolder() != null) {
				// The holder is switched to a translucent pixel format only when DecoderSelector
				// reports that hardware decoding was not requested.
				if (!DecoderSelector.hwDecodeRequested) {
					primaryView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			primaryView.setVisibility(View.VISIBLE);
			secondaryView.setVisibility(View.GONE);
			glView.setVisibility(View.GONE);
		} else if (viewId == 2) {
			if (secondaryView.getHolder() != null) {
				if (!DecoderSelector.hwDecodeRequested) {
					secondaryView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			secondaryView.setVisibility(View.VISIBLE);
			primaryView.setVisibility(View.GONE);
			glView.setVisibility(View.GONE);
		} else if (viewId == 3) {
			if (glView.getHolder() != null) {
				if (!DecoderSelector.hwDecodeRequested) {
					glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			glView.setVisibility(View.VISIBLE);
			secondaryView.setVisibility(View.GONE);
			primaryView.setVisibility(View.GONE);
		} else {
			throw new Exception("chooseView failed, not contain this view");
		}

	}

	@Override
	public void setFixedSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (displayViewId == 1 && primarySurfaceReady) {
			primaryView.setVideoSize(width, height);
			primaryView.getHolder().setFixedSize(width, height);
			primaryView.requestLayout();
		} else if (displayViewId == 2 && secondarySurfaceReady) {
			secondaryView.setVideoSize(width, height);
			secondaryView.requestLayout();
		} else if (displayViewId == 3 && glSurfaceReady) {
			glView.setSurfaceSize(width, height);
		}
	}

	@Override
	public Object getRenderObject() {
		SurfaceHolder holder = null;
		if (displayViewId == 1 && primarySurfaceReady) {
			holder = primaryView.getHolder();
		}
		if (displayViewId == 2 && secondarySurfaceReady) {
			holder = secondaryView.getHolder();
		} else if (displayViewId == 3 && glSurfaceReady) {
		}
		return holder;
	}

	@Override
	public void setXYaxis(int xyaxis) {
		primaryView.setScaleType(xyaxis);
		secondaryView.setScaleType(xyaxis);
		glView.setXYaxis(xyaxis);
		if (displayViewId == 1) {
			primaryView.requestLayout();
		} else if (displayViewId == 2) {
			secondaryView.requestLayout();
		} else if (displayViewId == 3) {
			glView.requestLayout();
		}
	}

	@Override
	public void setScaleParam(int videoWidth, int videoHeight, float rate) {
		primaryView.setVideoScale(videoWidth, videoHeight, rate);
		secondaryView.setVideoScale(videoWidth, videoHeight, rate);
		glView.setVideoSize(videoWidth, videoHeight, rate);
		if (displayViewId == 1 && primarySurfaceReady) {
			primaryView.requestLayout();
		} else if (displayViewId == 2 && secondarySurfaceReady) {
			secondaryView.requestLayout();
		} else if (displayViewId == 3 && glSurfaceReady) {
			// With no video size known, the GL view falls back to half its own size. For example,
			// a 1080x720 view gets 540x360 with the same rate, using integer division.
			if (videoWidth == 0 && videoHeight == 0) {
				glView.setVideoSize(glView.getWidth() / 2, glView.getHeight() / 2, rate);
			}
			glView.requestLayout();
		}
	}

	@Override
	public void setVrViewPattern(int viepattern) {

	}

	@Override
	public void drawFrame(byte[] data0, byte[] data1, byte[] data2, int y_stride, int uv_stride, int width, int height, float v_M1, boolean h_Mirror, int t_Tex_Idx, int colorMatrix)
			throws Exception {

		if (displayViewId == 1) {

		} else if (displayViewId == 2) {

		} else if (displayViewId == 3) {
			glView.prepareRender();
			glView.drawFrame(data0, data1, data2, y_stride, uv_stride, width, height, v_M1, h_Mirror, t_Tex_Idx, colorMatrix);
		}
	}

	@Override
	public void drawFrame(ByteBuffer data0, ByteBuffer data1, ByteBuffer data2, int y_stride, int uv_stride, int uv_stride2, int width, int height, float v_M1, boolean h_Mirror, int t_Tex_Idx,
			int colorMatrix) throws Exception {
		if (displayViewId == 1) {

		} else if (displayViewId == 2) {

		} else if (displayViewId == 3) {
			glView.prepareRender();
			glView.drawFrameBuffers(data0, data1, data2, y_stride, uv_stride, uv_stride2, width, height, v_M1, h_Mirror, t_Tex_Idx, colorMatrix);
		}
	}

	@Override
	public int getViewWidth() {
		int ret = 0;
		if (displayViewId == 1 && primarySurfaceReady) {
			ret = primaryView.getWidth();
		} else if (displayViewId == 2 && secondarySurfaceReady) {
			ret = secondaryView.getWidth();
		} else if (displayViewId == 3 && glSurfaceReady) {
			ret = glView.getWidth();
		}

		return ret;
	}

	@Override
	public int getViewHeight() {
		int ret = 0;
		if (displayViewId == 1 && primarySurfaceReady) {
			ret = primaryView.getHeight();
		} else if (displayViewId == 2 && secondarySurfaceReady) {
			ret = secondaryView.getHeight();
		} else if (displayViewId == 3 && glSurfaceReady) {
			ret = glView.getHeight();
		}
		return ret;
	}

	@Override
	public void resetView() {
		if (displayViewId == 1 && !initializing) {
			displayViewId = 2;
			if (secondaryView.getHolder() != null) {
				if (!DecoderSelector.hwDecodeRequested) {
					secondaryView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			secondaryView.setVisibility(View.VISIBLE);
			primaryView.setVisibility(View.GONE);
			glView.setVisibility(View.GONE);
		} else if (displayViewId == 2 && !initializing) {
			displayViewId = 1;
			if (primaryView.getHolder() != null) {
				if (!DecoderSelector.hwDecodeRequested) {
					primaryView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			primaryView.setVisibility(View.VISIBLE);
			secondaryView.setVisibility(View.GONE);
			glView.setVisibility(View.GONE);
		} else if (displayViewId == 3 && !initializing) {
			displayViewId = 1;
			glView.stopRender();
			if (primaryView.getHolder() != null) {
				if (!DecoderSelector.hwDecodeRequested) {
					primaryView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				}
			}
			primaryView.setVisibility(View.VISIBLE);
			glView.setVisibility(View.GONE);
			secondaryView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getCurrentDisplayView() {
		return (displayViewId == 1) ? primaryView : ((displayViewId == 2) ? secondaryView
				: (displayViewId == 3) ? glView : null);
	}

	@Override
	public void doRotate(float xRotate, float yRotate, float zRotate) {

	}

	@Override
	public String getSeriableNO() {
		return String.valueOf(serialNo);
	}

	@Override
	public void setDegree(int pattern) {

	}

	@Override
	public void setGypSensor(boolean enableGyp) {

	}

	@Override
	public void setEnableAntDis(boolean enableAntDis) {

	}

	@Override
	public void setEnableVREyeControl(boolean eyeCtrl) {

	}

	@Override
	public void setRadio(int fovy, int eyeRadio) {

	}

	@Override
	public boolean resetForLogo() {
		return true;
	}

}
