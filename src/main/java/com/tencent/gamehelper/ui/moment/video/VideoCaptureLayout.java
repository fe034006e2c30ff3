package com.tencent.gamehelper.ui.moment.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.gamehelper.utils.DisplayUtils;

/**
 * Bottom bar of the recorder: the capture button with a close button beside it while recording,
 * then retry and confirm once a clip has ended. A clip that is too short keeps the capture button.
 */
public class VideoCaptureLayout extends FrameLayout
{
    private VideoCaptureButton captureButton;
    private TextView closeView;
    private TextView retryView;
    private TextView confirmView;

    private CaptureCallback captureListener;
    private ConfirmListener confirmListener;
    private CloseListener closeListener;

    public VideoCaptureLayout(Context context)
    {
        this(context, null);
    }

    public VideoCaptureLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int buttonSize = DisplayUtils.dipToPx(context, 70);
        int margin = DisplayUtils.dipToPx(context, 40);

        captureButton = new VideoCaptureButton(context, buttonSize);
        addView(captureButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        captureButton.setCaptureListener(new CaptureCallback()
        {
            @Override
            public void onStart(int width, int height)
            {
                closeView.setVisibility(GONE);
                // The preview fills the screen, so the clip is reported in the screen's size.
                if (captureListener != null)
                    captureListener.onStart(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels);
            }

            @Override
            public void onTooShort(long recordTime)
            {
                closeView.setVisibility(VISIBLE);
                if (captureListener != null)
                    captureListener.onTooShort(recordTime);
            }

            @Override
            public void onEnd(long recordTime)
            {
                showConfirm(true);
                if (captureListener != null)
                    captureListener.onEnd(recordTime);
            }

            @Override
            public void onZoom(float zoom)
            {
                if (captureListener != null)
                    captureListener.onZoom(zoom);
            }
        });

        closeView = createButton(context, "\u00D7", Gravity.CENTER_VERTICAL | Gravity.LEFT, margin);
        closeView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (closeListener != null)
                    closeListener.onClose();
            }
        });
        retryView = createButton(context, "重拍", Gravity.CENTER_VERTICAL | Gravity.LEFT, margin);
        retryView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConfirm(false);
                if (confirmListener != null)
                    confirmListener.onRetry();
            }
        });
        confirmView = createButton(context, "确定", Gravity.CENTER_VERTICAL | Gravity.RIGHT, margin);
        confirmView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (confirmListener != null)
                    confirmListener.onConfirm();
            }
        });
        showConfirm(false);
    }

    private TextView createButton(Context context, String text, int gravity, int margin)
    {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(view, params);
        return view;
    }

    private void showConfirm(boolean confirm)
    {
        captureButton.setVisibility(confirm ? GONE : VISIBLE);
        closeView.setVisibility(confirm ? GONE : VISIBLE);
        retryView.setVisibility(confirm ? VISIBLE : GONE);
        confirmView.setVisibility(confirm ? VISIBLE : GONE);
    }

    public void setMinDuration(int value)
    {
        captureButton.setMinDuration(value);
    }

    public void setMaxDuration(int value)
    {
        captureButton.setMaxDuration(value);
    }

    public void setMode(int mode)
    {
        captureButton.setMode(mode);
    }

    public void setCaptureDisabled(boolean disabled)
    {
        captureButton.setCaptureDisabled(disabled);
    }

    public void setCaptureListener(CaptureCallback callback)
    {
        captureListener = callback;
    }

    public void setConfirmListener(ConfirmListener listener)
    {
        confirmListener = listener;
    }

    public void setCloseListener(CloseListener listener)
    {
        closeListener = listener;
    }
}
