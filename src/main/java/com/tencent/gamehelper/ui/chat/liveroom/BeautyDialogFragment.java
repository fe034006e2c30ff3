package com.tencent.gamehelper.ui.chat.liveroom;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The anchor's beauty panel: a beauty slider (type 0) and a whitening slider (type 1), 0..100,
 * each change told to the listener at once.
 */
public class BeautyDialogFragment extends DialogFragment {

    public interface BeautyChangeListener {
        void onBeautyChanged(int progress, int type);
    }

    public int beautyProgress;
    public int whiteningProgress;
    private BeautyChangeListener listener;

    public void setBeautyListener(BeautyChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        addSlider(layout, "美颜", beautyProgress, 0);
        addSlider(layout, "美白", whiteningProgress, 1);
        return layout;
    }

    private void addSlider(LinearLayout layout, String label, int progress, final int type) {
        TextView title = new TextView(getActivity());
        title.setText(label);
        layout.addView(title);
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setMax(100);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (type == 0) {
                    beautyProgress = value;
                } else {
                    whiteningProgress = value;
                }
                if (listener != null) {
                    listener.onBeautyChanged(value, type);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(seekBar);
    }
}
