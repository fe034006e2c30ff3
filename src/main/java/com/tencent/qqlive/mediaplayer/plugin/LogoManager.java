/*
 * Downloads logo images for a video and overlays them on the player's container, scaled and placed
 * to match the video area. Events reaching onEvent become messages on a "draw_logo" handler
 * thread, which loads batches keyed by tag, picks the batch whose tag fits the video's pixel area,
 * lays its items out and shows them. When the container's display view is a SurfaceView, the logos
 * are painted onto a transparent SurfaceView of this class's own. Otherwise each logo is an
 * ImageView added on the UI thread with a short fade-in. The int state, logoShown and pendingDraw
 * are shared by the handler thread, the UI thread and the surface callbacks.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.LogoDownloadTask;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LogoManager extends PluginListener {

	static String LOG_TAG = "Mediaplayermgr";
	static String LOG_FILE = "LogoMgr.java";

	private Context context = null;
	private int scaleMode;
	/**
	 * Batches by tag, filled only for non-empty tags; selectLogos picks from it by video size.
	 */
	private HashMap<String, ArrayList<LogoItem>> logoMap;
	/**
	 * Most recent batch, used by selectLogos when no tag in logoMap fits the video size.
	 */
	private ArrayList<LogoItem> logoList;
	/**
	 * Items last laid out and shown; the ImageView path removes their views from previousContainer
	 * before showing the next set.
	 */
	ArrayList<LogoItem> displayedLogos;
	ViewGroup container;
	ViewGroup previousContainer;

	/**
	 * Container size recorded after each show; together with the video size and the container,
	 * addLogo uses it to skip a repeat show.
	 */
	int viewWidth;
	int viewHeight;
	private int videoWidth;
	private int videoHeight;

	boolean logoShown = false;
//	1 -- normal 
//	2 -- show logo
//	3 -- logo showed
//	4-- clear logo
//	5-- destroy logo
	int state = 1;

	SurfaceView surfaceView = null;
	/**
	 * surfaceReady is true between surfaceCreated and surfaceDestroyed; pendingDraw marks a
	 * surface draw that must be redone once the surface exists or a bitmap arrives.
	 */
	private boolean surfaceReady = false;
	private boolean viewAttached = false;
	private HandlerThread drawThread = null;
	private DrawHandler drawHandler;
	private boolean pendingDraw = false;

	public LogoManager(Context context) {
		this.context = context;

		// The transparent format lets areas not painted with a logo show the video beneath.
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Locked together with the not-ready branch of LOGO_SHOW2, so a deferred draw is
				// either rescheduled there or picked up here, and is not lost.
				synchronized (LogoManager.this) {
					surfaceReady = true;
					if (pendingDraw) {
						pendingDraw = false;
						if (drawHandler != null) {
							drawHandler.sendEmptyMessageDelayed(
									DrawHandler.LOGO_SHOW2, 300);
							state = 2;
						}
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Whatever was drawn goes with the surface, so a redraw is flagged for the next
				// surfaceCreated.
				surfaceReady = false;
				pendingDraw = true;
			}

		});
	}

	/**
	 * Builds one LogoItem and LogoImageView per logo and starts a download task for each, then
	 * stores the batch as logoList and, under defTag, in logoMap. It runs on the draw thread
	 * through LOGO_LOAD and creates that thread if missing, which addLogo relies on for
	 * drawHandler.
	 */
	public void downloadLogo(ArrayList<Logo> logos, String defTag) {
		HashMap<String, ArrayList<LogoItem>> map;
		ArrayList<LogoItem> list;
		Logo logo;

		boolean isLogoValid = false;
		// A batch counts only if at least one logo is shown with positive width and height;
		// otherwise logoList is dropped and nothing is loaded.
		if (logos != null && logos.size() != 0) {
			for (int i = 0; i < logos.size(); i++) {
				if (logos.get(i).isShow() && logos.get(i).getWidth() > 0 && logos.get(i).getHeight() > 0) {
					isLogoValid = true;
				}
			}
		}

		if (!isLogoValid) {
			logoList = null;
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "downloadLogo, isLogoValid");
			return;
		}

		// Reset before the tag check, so even a batch whose tag is already loaded puts the manager
		// back in state 1 with logoShown false, letting the next addLogo show again.
		logoShown = false;
		state = 1;

		if (logoMap == null)
			logoMap = new HashMap<String, ArrayList<LogoItem>>();

		// A tag already in logoMap is not downloaded twice; the existing items stay.
		if (!TextUtils.isEmpty(defTag) && logoMap.containsKey(defTag)) {
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "downloadLogo, def error, defn: " + defTag);
			return;
		}

		Logger.log(LOG_FILE, 0, 40, LOG_TAG, "downloadLogo, state error: " + state);

		list = new ArrayList<LogoManager.LogoItem>();
		// Every logo gets an item, including ones that failed the check above; bitmapCallback is
		// handed to each task, and the surface path later reads each view's bitmap through
		// getBitmap.
		for (int i = 0; i < logos.size(); i++) {
			LogoItem item = new LogoItem();
			LogoImageView imageView = new LogoImageView(context);
			logo = logos.get(i);
			item.setLogo(logo);
			item.setView(imageView);

			LogoDownloadTask task = new LogoDownloadTask(context, bitmapCallback, imageView);
			task.execute(logo.getUrl(), logo.getKey(), logo.getName(), String.valueOf(logo.getId()));

			list.add(item);
		}

		logoList = list;

		// Without a tag the batch is reachable only through logoList, while addLogo still needs
		// logoMap to be non-empty.
		if (!TextUtils.isEmpty(defTag))
			logoMap.put(defTag, list);

		if (drawThread == null) {
			drawThread = new HandlerThread("draw_logo");
			drawThread.start();
			drawHandler = new DrawHandler(drawThread.getLooper());
		}
	}

	/**
	 * Passed to each LogoDownloadTask; only onBitmapReady does anything.
	 */
	private LogoCallback bitmapCallback = new LogoCallback() {

		@Override
		public void onStateChanged(int state) {

		}

		@Override
		public void onBitmapReady(Bitmap bitmap) {
			// On the surface path, a draw that met a missing bitmap (pendingDraw) is retried 300
			// ms later if the surface exists; the ImageView path is not touched here.
			if (container != null
					&&((IVideoViewBase)container).getCurrentDisplayView() instanceof SurfaceView ) {
				if (pendingDraw && surfaceReady) {
					pendingDraw = false;
					if (drawHandler != null) {
						drawHandler.sendEmptyMessageDelayed(
								DrawHandler.LOGO_SHOW2, 300);
						state = 2;
					}

				}
			}
 		}
	};

	/**
	 * Fades one ImageView in over two timer ticks, then cancels its timer on the third; each tick
	 * is posted to the UI thread because the Timer runs on its own thread.
	 */
	private class FadeTask extends TimerTask {
		private ImageView targetView;
		private int alphaStep;
		private int tickCount = 1;
		private Timer timer = null;

		public FadeTask(ImageView imageView, int alpha, Timer timer) {
			this.targetView = imageView;
			// With alpha 100 the step is 250, so ticks 1 and 2 set 125 and 250; with alpha 40 the
			// step is 100, giving 50 and then 100.
			this.alphaStep = alpha * 250 / 100;
			this.timer = timer;
		}

		@Override
		public void run() {
			ThreadPools.runOnUiThread(new Runnable() {

				public void run() {
					if (tickCount > 2 && timer != null) {
						timer.cancel();
						Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logo timer canceld");
						return;
					}
					// Before JELLY_BEAN the older ImageView.setAlpha(int) is used, and from it on
					// setImageAlpha; both take values from 0 to 255.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						if (alphaStep > 0)
							targetView.setAlpha(alphaStep * tickCount / 2);
					} else {
						if (alphaStep > 0)
							targetView.setImageAlpha(alphaStep * tickCount / 2);
					}
					tickCount++;
				}
			});
		}
	}

	/**
	 * Attaches the overlay for the given video size and container and schedules LOGO_SHOW2 in 300
	 * ms. It runs on the draw thread through LOGO_SHOW3. The container must implement
	 * IVideoViewBase, and drawHandler must already exist from a load.
	 */
	public void addLogo(final int videoWidth, final int videoHeight,
			ViewGroup container) {
		if (container == null || videoWidth <= 0 || videoHeight <= 0
				|| container.getHeight() <= 0 || container.getWidth() <= 0) {
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, size invalid");
			return;
		}

		// Nothing has changed since the last completed show: same container, same container size
		// and same video size.
		if (logoShown && container.getWidth() == viewWidth
				&& container.getHeight() == viewHeight
				&& videoWidth == this.videoWidth
				&& videoHeight == this.videoHeight
				&& this.container == container) {
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, size invalid, not equal");
			return;
		}

		// Only tagged batches land in logoMap, so an untagged load alone never gets past this
		// check.
		if (logoMap == null || logoMap.size() == 0) {
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, logosize invalid");
			return;
		}

		// Refused while a show is scheduled, after clearLogos or after destroy; only
		// downloadLogo's reset to 1 reopens it.
		if (state == 2 || state == 5 || state == 4) {
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, state error: " + state);
			return;
		}

		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		// previousContainer keeps the old container so the ImageView path can take its views off
		// it.
		previousContainer = this.container;
		this.container = container;

		// The surface is attached only once per container; clearLogos resets viewAttached.
		if (!viewAttached || previousContainer != this.container) {
 			if (((IVideoViewBase) this.container).getCurrentDisplayView() instanceof SurfaceView) {
				ThreadPools.runOnUiThread(new Runnable() {
					public void run() {
						try {
							Logger.log(LOG_FILE, 0, 40, LOG_TAG, "initview ");
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT);
							// The surface is removed first so that addView does not fail because
							// the view already has a parent.
							if (surfaceView.getParent() instanceof ViewGroup)
								((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
							LogoManager.this.container.addView(surfaceView, lp);

							// resetForLogo's result decides whether the logo surface is placed
							// above the video surface with setZOrderMediaOverlay.
							if (((IVideoViewBase) LogoManager.this.container).resetForLogo())
								surfaceView.setZOrderMediaOverlay(true);
						} catch (Exception e) {
 						}
					}
				});
			}

			// Set at once, before the posted UI work runs, and also when the display view is not a
			// SurfaceView.
			viewAttached = true;
		}

		state = 2;
		drawHandler.sendEmptyMessageDelayed(DrawHandler.LOGO_SHOW2, 300);
	}

	/**
	 * Returns a new list holding the items of the batch chosen by video pixel area, or else a copy
	 * of logoList, or null when logoList is null. The items themselves are shared with logoMap and
	 * logoList, so layoutLogos changes them in place.
	 */
	final ArrayList<LogoItem> selectLogos() {
		String definition = "";
		ArrayList<LogoItem> list = new ArrayList<LogoItem>();

		// pick the definition whose logos match the video resolution
		if (logoMap != null && logoMap.size() > 0) {
			// Example: 1280x720 is 921600 pixels, above 854*480 = 409920 and at most 1280*720, so
			// "shd" is used if present; areas above 1920*1080, or with no matching key, fall
			// through to logoList.
			if (videoHeight * videoWidth > 0
					&& videoHeight * videoWidth <= 480 * 360) {
				definition = logoMap.containsKey("msd") ? "msd"
						: logoMap.containsKey("sd") ? "sd" : definition;
			} else if (videoHeight * videoWidth > 480 * 360
					&& videoHeight * videoWidth <= 854 * 480) {
				definition = logoMap.containsKey("hd") ? "hd"
						: logoMap.containsKey("mp4") ? "mp4" : definition;
			} else if (videoHeight * videoWidth > 854 * 480
					&& videoHeight * videoWidth <= 1280 * 720) {
				definition = logoMap.containsKey("shd") ? "shd" : definition;
			} else if (videoHeight * videoWidth > 1280 * 720
					&& videoHeight * videoWidth <= 1920 * 1080) {
				definition = logoMap.containsKey("fhd") ? "fhd" : definition;
			}
		}

		if (!TextUtils.isEmpty(definition) && logoMap != null
				&& logoMap.size() > 0) {
			list.addAll(logoMap.get(definition));
		} else {
			if (logoList != null)
				list.addAll(logoList);
			else
				list = logoList;
		}

		return list;
	}

	/**
	 * Converts each logo's video-space x, y, width and height into container pixels and stores
	 * them on its item; both show paths treat x as the distance from the container's right edge
	 * and y as the distance from its top. It reads container, videoWidth, videoHeight and
	 * scaleMode, so addLogo must have set them.
	 */
	private ArrayList<LogoItem> layoutLogos(ArrayList<LogoItem> list) {
		if (list == null || list.size() == 0)
			return list;

		// values are kept from the previous item when one can't be laid out
		float vw = 0;
		float vh = 0;
		float vx = 0;
		float vy = 0;
		int valpha = 0;

		for (int i = 0; i < list.size(); i++) {
			Logo logo = list.get(i).logo;
			if (videoHeight > 0 && videoWidth > 0 && logo != null) {
				float xratio = (float) container.getWidth()
						/ (float) videoWidth;
				float yratio = (float) container.getHeight()
						/ (float) videoHeight;
				// The container is relatively wider than the video, so the video fills the height
				// with bars at the left and right. Example: container 2000x1000 and video
				// 1000x1000 give xratio 2 and yratio 1; in the default mode a logo 100 wide at x
				// 10 gets vw 100 and vx (2000-1000)/2 + 10 = 510, which works from the right edge
				// because both bars are equal.
				if (xratio - yratio > 0.001) {
					// This reduces to videoHeight / videoWidth and is used only by mode 6.
					float screenyratio = container.getHeight()
							/ ((float) videoWidth / (float) videoHeight * container
									.getHeight());
					valpha = logo.getAlpha();
					if (scaleMode == 6) {
						vw = logo.getWidth() * yratio * screenyratio;
						vh = logo.getHeight() * yratio * screenyratio;
						vx = (container.getWidth() - videoWidth * yratio
								* screenyratio)
								/ 2
								+ logo.getX()
								* yratio * screenyratio;
						vy = logo.getY() * yratio * screenyratio;
					} else if (scaleMode == 2) {
						// Mode 2 scales by the width ratio and adds no bar offset.
						vw = xratio * logo.getWidth();
						vh = xratio * logo.getHeight();
						vx = logo.getX() * xratio;
						vy = logo.getY() * xratio;

					} else {
						vw = yratio * logo.getWidth();
						vh = yratio * logo.getHeight();
						vx = (container.getWidth() - videoWidth * yratio) / 2
								+ logo.getX() * yratio;
						vy = logo.getY() * yratio;
					}
				} else {
					// For an equal or taller container, values scale by xratio and y gets the
					// vertical bar offset; for example, container 1000x1000 and video 1000x500
					// give xratio 1 and vy = (1000-500)/2 + y.
					valpha = logo.getAlpha();
					vw = xratio * logo.getWidth();
					vh = xratio * logo.getHeight();
					vx = logo.getX() * xratio;
					vy = (container.getHeight() - videoHeight * xratio) / 2
							+ logo.getY() * xratio;
				}
			}

			// An item skipped above still has its fields overwritten, and the first such item gets
			// zeros.
			list.get(i).setAlpha(valpha);
			list.get(i).setHeight(vh);
			list.get(i).setWidth(vw);
			list.get(i).setX(vx);
			list.get(i).setY(vy);
		}

		return list;
	}

	/**
	 * Moves to state 4, removes the overlay views on the UI thread and drops all loaded batches,
	 * so addLogo refuses until downloadLogo resets the state. The view removal runs later on the
	 * UI thread, while the lists are cleared at once on the calling thread.
	 */
	public void clearLogos() {
		logoShown = false;
		state = 4;
		pendingDraw = false;
		scaleMode = 0;

		ThreadPools.runOnUiThread(new Runnable() {

			public void run() {
				try {
					if (container != null) {
						if (((IVideoViewBase) container)
										.getCurrentDisplayView() instanceof SurfaceView) {
							// On the surface path only the logo SurfaceView is removed; otherwise
							// each displayed ImageView is removed.
							container.removeView(surfaceView);
						} else {
							if (displayedLogos != null) {
								for (int i = 0; i < displayedLogos.size(); i++) {
									if (container != null)
										container.removeView(displayedLogos
												.get(i).getView());
								}
							}
						}
					}
				} catch (Exception e) {
				}

				// Cleared so that the next addLogo attaches the surface again.
				viewAttached = false;
			}
		});

		if (logoList != null) {
			logoList.clear();
			logoList = null;
		}

		if (logoMap != null) {
			logoMap.clear();
			logoMap = null;
		}
	}

	public void setScaleMode(int mode) {
		this.scaleMode = mode;
	}

	/**
	 * Turns numbered player events into DrawHandler messages, so all logo work runs in order on
	 * the draw thread. Messages are dropped while drawHandler is null, which holds until an event
	 * 2000 with logos creates it. Events not listed still send a message with what 0, which
	 * handleMessage ignores.
	 */
	@Override
	public void onEvent(int event, int arg1, int arg2, String tag, Object extra) {
		Message msg = new Message();

		switch (event) {
		case 2000:
			// A missing or empty list only drops logoList; extra is cast to an ArrayList of Logo.
			if (extra == null || ((ArrayList<Logo>) extra).size() <= 0) {
				logoList = null;
				return;
			}

			if (drawThread == null) {
				drawThread = new HandlerThread("draw_logo");
				drawThread.start();
				drawHandler = new DrawHandler(drawThread.getLooper());
			}

			msg.what = DrawHandler.LOGO_LOAD;
			LogoBatch logoBatch = new LogoBatch();
			logoBatch.logos = (ArrayList<Logo>) extra;
			logoBatch.tag = tag;
			msg.obj = logoBatch;
			break;

		case 3000:
			// arg1, arg2 and extra reach addLogo as video width, video height and container.
			msg.what = DrawHandler.LOGO_SHOW3;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = extra;
			break;

		// Events 2001 and 510 both clear.
		case 2001:
			msg.what = DrawHandler.LOGO_CLEAR;
			msg.obj = extra;
			break;

		case 1000:
			msg.what = DrawHandler.LOGO_DESTROY;
			break;
			
		case 510:
			msg.what = DrawHandler.LOGO_CLEAR;
			break;

		case 3001:
			// arg1 becomes the scaleMode that layoutLogos reads.
			msg.what = DrawHandler.LOGO_SCALE_MODE;
			msg.arg1 = arg1;
			break;
		}

		if (drawHandler != null)
			drawHandler.sendMessage(msg);
	}

	/**
	 * Runs on the draw_logo thread and carries out each queued operation; LOGO_SHOW2 is the
	 * delayed show step, which picks the ImageView or surface path from the container's current
	 * display view.
	 */
	private class DrawHandler extends Handler {
		public static final int LOGO_LOAD = 1;
		public static final int LOGO_SHOW3 = 2;
		public static final int LOGO_CLEAR = 3;
		public static final int LOGO_SCALE_MODE = 4;
		public static final int LOGO_DESTROY = 5;
		public static final int LOGO_SHOW2 = 6;

		public DrawHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGO_LOAD:
				LogoBatch logoBatch = (LogoBatch) msg.obj;
				downloadLogo(logoBatch.logos, logoBatch.tag);
				break;

			case LOGO_SHOW3:
				addLogo(msg.arg1, msg.arg2, (ViewGroup) msg.obj);
				break;

			case LOGO_SCALE_MODE:
				setScaleMode(msg.arg1);
				break;

			case LOGO_CLEAR:
				clearLogos();
				break;

			case LOGO_DESTROY:
				// Drops the views and quits the thread's looper; with drawHandler null, onEvent
				// sends nothing more.
				container = null;
				previousContainer = null;

				surfaceView = null;

				state = 5;

				if (drawThread != null) {
					drawThread.quit();
					drawHandler = null;
				}

				if (displayedLogos != null) {
					displayedLogos.clear();
					displayedLogos = null;
				}

				break;

			case LOGO_SHOW2:
				// No container, or a display view that is not a SurfaceView, takes the ImageView
				// path, which runs wholly on the UI thread.
				if (container == null
						|| !(((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView)) {
					ThreadPools.runOnUiThread(new Runnable() {
						public void run() {
							// Old views are removed from the container they were added to, before
							// previousContainer moves on to the current one.
							if (previousContainer != null
									&& displayedLogos != null) {
								for (int i = 0; i < displayedLogos.size(); i++) {
									previousContainer.removeView(displayedLogos
											.get(i).getView());
								}
 							}

							previousContainer = container;

							displayedLogos = selectLogos();

							displayedLogos = layoutLogos(displayedLogos);

							if (displayedLogos != null
									&& displayedLogos.size() > 0) {
								try {
									for (int i = 0; i < displayedLogos.size(); i++) {
										LogoItem item = displayedLogos.get(i);
										FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
												(int) item.getWidth(),
												(int) item.getHeight());
										// With TOP|RIGHT gravity, the top margin y and right
										// margin x place the logo from the top-right corner.
										lp.setMargins(0, (int) item.getY(),
												(int) item.getX(), 0);
										lp.gravity = Gravity.TOP | Gravity.RIGHT;

										// Each item gets its own Timer ticking every 20 ms
										// starting now; FadeTask cancels it after two steps.
										Timer timer = new Timer();
										FadeTask fadeTask = new FadeTask(
												item.getView(),
												item.getAlpha(), timer);
										timer.scheduleAtFixedRate(fadeTask, 0,
												20);
										Logger.log(LOG_FILE, 0, 40, LOG_TAG,
												"logoW=" + item.getWidth()
														+ "::logoH"
														+ item.getHeight()
														+ "x=" + item.getX()
														+ "y=" + item.getY());

										// A view already attached is only resized and moved
										// instead of being added again.
										if (item.getView().getParent() != null) {
 											item.getView().setLayoutParams(lp);
 										} else {
  
											container.addView(item.getView(), lp);
										}
									}
								} catch (Exception e) {
 								}
							}

							state = 3;
							logoShown = true;
							Logger.log(LOG_FILE, 0, 40, LOG_TAG,
									"logoShowImageView, done ");

							// Recorded for addLogo's repeat check.
							viewWidth = container.getWidth();
							viewHeight = container.getHeight();
						}
					});
				} else {
					// The surface path draws directly on this thread through the SurfaceHolder.
					ArrayList<LogoItem> list = layoutLogos(selectLogos());

					displayedLogos = list;

					if (surfaceReady) {
						try {
							Canvas canvas = null;
							canvas = surfaceView.getHolder().lockCanvas();
							if (canvas != null) {
								Paint pp = new Paint();
								// CLEAR wipes the previous frame to transparent, then SRC copies
								// each bitmap as it is.
								pp.setXfermode(new PorterDuffXfermode(
										PorterDuff.Mode.CLEAR));
								canvas.drawPaint(pp);
								pp.setXfermode(new PorterDuffXfermode(
										PorterDuff.Mode.SRC));

								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										LogoItem item = list.get(i);
 										
 										Bitmap bitmap = item.getView().getBitmap();
 										// A bitmap not yet present sets pendingDraw, so
 										// onBitmapReady schedules another full redraw.
 										if(bitmap == null)
 										{
 										pendingDraw = true;
 										}
 										else{
 										Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
 										// The destination mirrors x from the right edge: container
 										// width 1000, x 20 and width 100 give left 880 and right
 										// 980.
 										Rect dst = new Rect(
												(int) (container.getWidth()
														- item.getX() - item
														.getWidth()),
												(int) (item.getY()),
												(int) (container.getWidth()
														- item.getX()),
												(int) (item.getY() + item
														.getHeight()));
										Logger.log(LOG_FILE, 0, 40, LOG_TAG,
												"logoW="
														+ (int) (container
																.getWidth()
																- item.getX() - item
																.getWidth())
														+ "::logoH"
														+ (int) (item.getY())
														+ "HH="
														+ (int) (container
																.getWidth() - item
																.getX())
														+ "ww="
														+ (int) (item.getY() + item
																.getHeight()));
										Paint p = new Paint();
										// Item alpha is scaled by 255/100, so 50 gives 127.
										p.setAlpha(item.getAlpha() * 255 / 100);
										p.setFilterBitmap(true);
										canvas.drawBitmap(
												item.getView()
														.getBitmap(), rect, dst,
												p);
 
 										}
									}
								}
								surfaceView.getHolder().unlockCanvasAndPost(
										canvas);
							}
						} catch (Throwable t) {
							Logger.log(LOG_FILE, 0, 40, LOG_TAG, t.toString());
						}
					} else {
						// Rechecked under the lock shared with surfaceCreated: if the surface
						// appeared meanwhile, retry in 300 ms, else leave pendingDraw for the
						// callback.
						synchronized (LogoManager.this) {
							if (surfaceReady)
								sendEmptyMessageDelayed(LOGO_SHOW2, 300);
							else
								pendingDraw = true;
						}
					}

 					// Marked shown even when the draw was deferred or a bitmap was missing.
 					state = 3;
					logoShown = true;
					Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logoShowSurface, done ");

					viewWidth = container.getWidth();
					viewHeight = container.getHeight();
				}
			}
		}
	}

	/**
	 * One logo, its ImageView, and the container-space layout that layoutLogos computes for it.
	 */
	private class LogoItem {
		private Logo logo;
		private LogoImageView view;

		private float x = 0;
		private float y = 0;
		private float width = 0;
		private float height = 0;
		private int alpha = 0;

		public void setLogo(Logo aLogo) {
			this.logo = aLogo;
		}

		public LogoImageView getView() {
			return view;
		}

		public void setView(LogoImageView aView) {
			this.view = aView;
		}

		public float getX() {
			return x;
		}

		public void setX(float ax) {
			this.x = ax;
		}

		public float getY() {
			return y;
		}

		public void setY(float ay) {
			this.y = ay;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float awidth) {
			this.width = awidth;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float aheight) {
			this.height = aheight;
		}

		public int getAlpha() {
			return alpha;
		}

		public void setAlpha(int aalpha) {
			this.alpha = aalpha;
		}
	}

	/**
	 * Carries a batch and its tag from onEvent to LOGO_LOAD.
	 */
	private class LogoBatch {
		private ArrayList<Logo> logos;
		private String tag;
	}

	/**
	 * Callback given to each LogoDownloadTask; LogoManager acts only on onBitmapReady.
	 */
	public interface LogoCallback {
		public void onStateChanged(int state);

		public void onBitmapReady(Bitmap bitmap);
	}
}
