package com.tencent.qqlive.mediaplayer.view;

import android.view.View;

import java.nio.ByteBuffer;

/**
 * The player's video view as the players and the app see it: a view that hands its render target
 * (surface or holder) to the players through IVideoViewCallBack and draws decoded frames.
 */
public interface IVideoViewBase {

	/**
	 * Surface events of the view; renderTarget is the surface or holder that was created.
	 */
	interface IVideoViewCallBack {
		void onSurfaceCreated(Object renderTarget);

		void onSurfaceChanged(Object renderTarget);

		void onSurfaceDestory(Object renderTarget);
	}

	boolean isVrEnable();

	void setVREnable(boolean enable);

	void addViewCallBack(IVideoViewCallBack callback);

	void removeViewCallBack(IVideoViewCallBack callback);

	boolean isSurfaceReady();

	void chooseDisplayView(int viewID) throws Exception;

	void setFixedSize(int width, int height);

	Object getRenderObject();

	int getViewWidth();

	int getViewHeight();

	void setSubtitleString(String text);

	void setXYaxis(int mode);

	void setVrViewPattern(int pattern);

	void setScaleParam(int offsetx, int offsety, float scale);

	void doRotate(float ax, float ay, float az);

	void drawFrame(byte[] ydata, byte[] udata, byte[] vdata, int ypitch, int upitch, int width, int height,
			float rotatevalue, boolean fliped, int mirrmode, int xyaxis) throws Exception;

	void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int ypitch, int upitch, int vpitch, int width, int height,
			float rotatevalue, boolean fliped, int mirrmode, int xyaxis) throws Exception;

	void resetView();

	boolean resetForLogo();

	View getCurrentDisplayView();

	String getSeriableNO();

	void setDegree(int degree);

	void setGypSensor(boolean enable);

	void setEnableAntDis(boolean enable);

	void setEnableVREyeControl(boolean enable);

	void setRadio(int valuex, int valuey);
}
